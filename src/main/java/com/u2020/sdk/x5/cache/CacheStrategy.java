package com.u2020.sdk.x5.cache;

/**
 * How the interceptor keeps fetched resources.
 */
public enum CacheStrategy {
    /**
     * As the server's cache headers allow.
     */
    NORMAL,
    /**
     * Always, whatever the server's cache headers say.
     */
    FORCE
}
