package com.zenteno.sdk.union.bridge;

/** Set by the game on a plugin; notify calls reach it on the calling thread. */
public interface OnSDKPluginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String msg);

    void onPaySuccess();

    void onPayCancel();

    void onPayFailed(String msg);
}
