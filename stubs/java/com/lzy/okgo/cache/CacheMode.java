/* Stand-in for OkGo's CacheMode (OkGo is not served by a registry): this stand-in caches nothing. */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
