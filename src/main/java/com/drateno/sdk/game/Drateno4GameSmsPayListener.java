package com.drateno.sdk.game;

/**
 * What a payment started with Drateno4GameSmsPay.startPay ends in.
 */
public interface Drateno4GameSmsPayListener {

    void onSuccess();

    void onFailed();

    void onCanceled();
}
