/*
 * Callback through which a plugin's exit flow passes a result code back to the game.
 */
package com.zenteno.sdk.union.api;

public interface OnExitListener {
    void onExit(int code);
}
