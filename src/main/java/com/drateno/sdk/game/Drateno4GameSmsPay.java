package com.drateno.sdk.game;

import android.app.Activity;

import com.drateno.sdk.game.smspay.YgIConfirmPayListener;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;
import com.share.android.utils.YLog;

import org.json.JSONObject;

/**
 * Starts an SMS payment through the adapter of the channel that drateno_4_game_common_config names
 * (smsPayChannel: tom, unicom or uucun; the adapter is com.drateno.sdk.game.smspay.YgSmsPayAdapter
 * with the channel's name capitalised, so a build carries only its channel's billing SDK).
 */
public class Drateno4GameSmsPay {
    private static final String TAG = "Drateno4GameSmsPay";

    private static Drateno4GameSmsPay mInstance = null;

    private YgSmsPayAdapterBase mAdapter = null;

    public static synchronized Drateno4GameSmsPay getInstance() {
        if (mInstance == null) {
            mInstance = new Drateno4GameSmsPay();
        }
        return mInstance;
    }

    /**
     * May be called from any thread; the payment runs on the main thread. An unknown product or
     * channel reports onFailed without a charge, and a product already paid reports onSuccess
     * without one. Otherwise the adapter's confirm tip decides
     * whether the confirm dialog comes before pay.
     */
    public void startPay(final Activity activity, final String productId, final Drateno4GameSmsPayListener listener) {
        Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final YgSmsPayAdapterBase adapter = getAdapter();
                if (null == adapter || !adapter.onPrePay(productId)) {
                    YLog.e(TAG, "can not pay productId=" + productId);
                    if (null != listener) {
                        listener.onFailed();
                    }
                    return;
                }
                if (adapter.isPaid(activity, productId)) {
                    if (null != listener) {
                        listener.onSuccess();
                    }
                    return;
                }
                adapter.showConfirmTip(activity, productId, new YgIConfirmPayListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            adapter.showConfirmDialog(activity, productId, listener);
                        } else {
                            adapter.pay(activity, productId, listener);
                        }
                    }
                });
            }
        });
    }

    private synchronized YgSmsPayAdapterBase getAdapter() {
        if (null == mAdapter) {
            JSONObject config = Drateno4GameBasic.getInstance().readConfig("drateno_4_game_common_config");
            String channel = null == config ? "" : config.optString("smsPayChannel");
            try {
                String name = YgSmsPayAdapterBase.class.getName().replace("Base",
                        channel.substring(0, 1).toUpperCase() + channel.substring(1));
                mAdapter = (YgSmsPayAdapterBase) Class.forName(name).newInstance();
            } catch (Exception e) {
                YLog.e(TAG, "no sms pay adapter for channel " + channel + ": " + e);
            }
        }
        return mAdapter;
    }
}
