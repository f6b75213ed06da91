/*
 * Charges a product through the Apis.payUI dialog and reports the outcome to a
 * Drateno4GameSmsPayListener. onPrePay fills the shared mConfirmTitle and mConfirmMessage fields,
 * and pay later passes them to payUI, so calling onPrePay first gives the dialog its text. pay
 * skips the charge and reports success at once when the product is already recorded as paid.
 * Non-repeatable products are recorded as paid after a successful charge.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;

import com.share.android.utils.YLog;
import com.tom.pkgame.apis.Apis;
import com.tom.pkgame.apis.OnPayFinish;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import org.json.JSONObject;

public class YgSmsPayAdapterTom extends YgSmsPayAdapterBase {
    private static final String TAG = "YgSmsPayAdapterTom";

    @Override
    public void pay(final Activity activity, final String productId, final Drateno4GameSmsPayListener listener) {

        JSONObject product = getProductInfo(productId);
        JSONObject tipHintInfo = getTipHintInfoJson();

        // Returning here calls no listener method, so the caller gets no callback at all when the
        // product or the tip info is missing.
        if (product == null || tipHintInfo == null) {
            return;
        }
        final String feeId = product.optString(getProductFeeIdKey());
        // These checks only log; execution carries on with the empty or missing values.
        if (feeId == null || feeId.length() < 1) {
            YLog.e(TAG, "feeId is null");
        }
        // optInt yields 0 when the key is absent or not numeric, so a missing fee still reaches
        // payUI as 0.
        final int totalFee = product.optInt("totalFee");
        if (product.optString("totalFee").length() < 1) {
            YLog.e(TAG, "totalFee is null");
        }
        if (mConfirmTitle == null || mConfirmTitle.length() < 1) {
            YLog.e(TAG, "title is null");
        }
        if (mConfirmMessage == null || mConfirmMessage.length() < 1) {
            YLog.e(TAG, "confirmMessage is null");
        }
        // A repeatable product is never recorded as paid, so every later pay call charges it
        // again.
        final boolean isRepeat = product.optBoolean(getProductIsRepeatedKey());

        // Check the product is paid or not
        if (isPaid(activity, productId)) {
            if (null != listener) {
                listener.onSuccess();
            }
        } else {

            // The fee id string is converted to an int for the last payUI argument.
            Apis.payUI(activity, totalFee, mConfirmTitle, mConfirmMessage, new OnPayFinish() {

                @Override
                public void onPayFinish(boolean success) {
                    if (success) {
                        // Recording the product here makes the isPaid check short-circuit later
                        // calls for it.
                        if (!isRepeat) {
                            setPaid(activity, productId);
                        }
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    } else {
                        if (null != listener) {
                            listener.onFailed();
                        }
                    }
                }
            }, Integer.parseInt(feeId));
        }
    }

    /**
     * Returns false only when the product is missing. The title and message are the product's own
     * when its tip message is non-empty (the title is taken even if it is empty), else the default tip.
     */
    @Override
    public boolean onPrePay(String productId) {

        boolean success = true;
        JSONObject product = getProductInfo(productId);

        if(null != product) {
            String tipMessage = product.optString(getTipMessageKey());
            String tipTitle = product.optString(getTipTitleKey());

            if (tipMessage != null && tipMessage.length() > 0) {
                mConfirmMessage = tipMessage;
                mConfirmTitle = tipTitle;
            } else {
                useDefaultTip();
            }
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public void showConfirmTip(Activity activity, String productId, YgIConfirmPayListener confirmPayListener) {

        // Passes the result of canAlertConfirmDialog straight to the listener; a null listener
        // means nothing is reported.
        if (canAlertConfirmDialog(activity, productId)) {
            if (null != confirmPayListener) {
                confirmPayListener.onResult(true);
            }
        } else {
            if (null != confirmPayListener) {
                confirmPayListener.onResult(false);
            }
        }
    }
}
