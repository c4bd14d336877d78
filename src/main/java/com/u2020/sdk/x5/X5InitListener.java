package com.u2020.sdk.x5;

/**
 * Progress of the X5 engine's initialisation, as X5Init reports it.
 */
public interface X5InitListener {

    void onInitStart();

    void onInitFail();

    void onInitSuccess();

    void onX5CoreInstalled();
}
