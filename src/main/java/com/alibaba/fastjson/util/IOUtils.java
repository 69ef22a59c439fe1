package com.alibaba.fastjson.util;

/** The project's own hidden-string table (not fastjson's); it holds no text here. */
public class IOUtils {
    public static final String UA = "";
}
