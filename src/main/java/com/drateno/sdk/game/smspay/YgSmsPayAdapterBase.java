package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import org.json.JSONObject;

/**
 * The base of the channels' SMS pay adapters. Each adapter reads its channel's pay config, the raw
 * resource drateno_4_game_pay_config_&lt;channel&gt;, where the channel is the class name after
 * YgSmsPayAdapter in lower case (YgSmsPayAdapterTom reads drateno_4_game_pay_config_tom). The
 * config holds the tip hint info (the confirm dialog's default title and message) and the
 * products by id. The confirm title and message are set in the constructor, before a subclass's
 * own fields.
 */
public abstract class YgSmsPayAdapterBase {
    private static final String TAG = "YgSmsPayAdapterBase";
    private static final String PAID_PREFERENCES = "drateno_4_game_sms_pay_paid";

    protected String mConfirmTitle;
    protected String mConfirmMessage;
    protected Dialog dialog;

    private final JSONObject mPayConfig;

    protected YgSmsPayAdapterBase() {
        String channel = getClass().getSimpleName().substring("YgSmsPayAdapter".length()).toLowerCase();
        mPayConfig = Drateno4GameBasic.getInstance().readConfig("drateno_4_game_pay_config_" + channel);
        useDefaultTip();
    }

    /**
     * Sets the confirm title and message to the config's tip hint info, where it has one.
     */
    protected void useDefaultTip() {
        JSONObject tipHintInfo = getTipHintInfoJson();
        if (null != tipHintInfo) {
            mConfirmTitle = tipHintInfo.optString(getTipTitleKey());
            mConfirmMessage = tipHintInfo.optString(getTipMessageKey());
        }
    }

    /**
     * Charges the product and reports the outcome to the listener.
     */
    public abstract void pay(Activity activity, String productId, Drateno4GameSmsPayListener listener);

    /**
     * Called before the confirm tip; false stops the payment. By default false only for a product
     * that the config doesn't hold.
     */
    public boolean onPrePay(String productId) {
        return null != getProductInfo(productId);
    }

    /**
     * Answers whether the confirm dialog is to be shown before pay.
     */
    public void showConfirmTip(Activity activity, String productId, YgIConfirmPayListener confirmPayListener) {
        if (null != confirmPayListener) {
            confirmPayListener.onResult(canAlertConfirmDialog(activity, productId));
        }
    }

    /**
     * Shows the confirm dialog (mConfirmTitle, mConfirmMessage): ok pays, cancel reports onCanceled.
     */
    public void showConfirmDialog(final Activity activity, final String productId, final Drateno4GameSmsPayListener listener) {
        closeDialog();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(mConfirmTitle)
                .setMessage(mConfirmMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        closeDialog();
                        pay(activity, productId, listener);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        closeDialog();
                        if (null != listener) {
                            listener.onCanceled();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * A non-repeatable product that is already paid needs no confirmation.
     */
    protected boolean canAlertConfirmDialog(Context context, String productId) {
        return !isPaid(context, productId);
    }

    protected void closeDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    protected JSONObject getProductInfo(String productId) {
        if (null == mPayConfig || null == productId) {
            return null;
        }
        JSONObject products = mPayConfig.optJSONObject("products");
        return null == products ? null : products.optJSONObject(productId);
    }

    protected JSONObject getTipHintInfoJson() {
        return null == mPayConfig ? null : mPayConfig.optJSONObject("tipHintInfo");
    }

    protected String getProductFeeIdKey() {
        return "feeId";
    }

    protected String getProductIsRepeatedKey() {
        return "isRepeated";
    }

    protected String getTipMessageKey() {
        return "tipMessage";
    }

    protected String getTipTitleKey() {
        return "tipTitle";
    }

    public boolean isPaid(Context context, String productId) {
        return context.getSharedPreferences(PAID_PREFERENCES, Context.MODE_PRIVATE).getBoolean(productId, false);
    }

    protected void setPaid(Context context, String productId) {
        context.getSharedPreferences(PAID_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(productId, true).commit();
    }
}
