/*
 * Stand-in for the MiCommplatform game SDK (sign-in and billing), which can't be had here.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
