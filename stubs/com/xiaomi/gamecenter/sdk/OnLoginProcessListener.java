/*
 * Stand-in for the MiCommplatform game SDK (sign-in and billing), which can't be had here.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo miAccountInfo);
}
