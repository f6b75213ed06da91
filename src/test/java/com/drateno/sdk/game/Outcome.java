/*
 * Test listener that appends each callback's word to result, so repeated or mixed callbacks show
 * up in the order they came.
 */
package com.drateno.sdk.game;

/** Records what a payment reported. */
public class Outcome implements Drateno4GameSmsPayListener {
    public String result = "";

    @Override public void onSuccess() {
        result += "success";
    }

    @Override public void onFailed() {
        result += "failed";
    }

    @Override public void onCanceled() {
        result += "canceled";
    }
}
