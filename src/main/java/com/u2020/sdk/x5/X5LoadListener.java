package com.u2020.sdk.x5;

/**
 * Told when H5X5CacheWebVew has finished loading a page other than about:blank.
 */
public interface X5LoadListener {

    void onLoadFinish();
}
