// Stands in for OkGo's com.lzy.okgo.cache.CacheMode (OkGo is not served by the registry).
// The stand-in keeps no cache, so only the mode the app sets is declared.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
