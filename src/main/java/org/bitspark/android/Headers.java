/*
 * Holds one fixed string value as a public constant.
 */
package org.bitspark.android;

public class Headers {
    public static final String headerValue = "max624";
}
