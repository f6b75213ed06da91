package com.drateno.sdk.game.smspay;

/**
 * The answer of an adapter's showConfirmTip: true when the confirm dialog is to be shown before
 * the payment.
 */
public interface YgIConfirmPayListener {

    void onResult(boolean result);
}
