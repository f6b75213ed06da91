/*
 * Charges a product through AppConnect.pay and reports the outcome to a
 * Drateno4GameSmsPayListener. Each AppConnect callback posts its work to the Drateno4GameBasic
 * handler. onStart shows a blocking progress dialog, and the other three callbacks close it.
 * onSuccess marks non-repeatable products as paid and reports success, while onResult and onError
 * both report failure. onPrePay rebuilds mConfirmMessage from a fixed prefix, the product's fee id
 * and the message saved when the adapter was built.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;

import com.google.pay.AppConnect;
import com.google.pay.FeeCallBack;
import com.share.android.utils.UIUtils;
import com.share.android.utils.YLog;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Inside payment supply UUCUN
 */
public class YgSmsPayAdapterUucun extends YgSmsPayAdapterBase {
    private static final String TAG = "YgSmsPayAdapterUucun";
    /**
     * Field initializers run after the superclass constructor, so this keeps mConfirmMessage as it
     * was when the adapter was built. onPrePay can then rebuild the message on every call without
     * stacking prefixes.
     */
    private String mInitMessage = mConfirmMessage;

    /**
     * Missing JSON keys give an empty fee id and secret key, 0 for amount and fee type, and false
     * for isRepeated.
     */
    class ProductInfo {
        String feeId;
        boolean isRepeated;
        int amount;
        int feeType;
        String secretKey;
        HashMap<String, String> argsMaps;

        ProductInfo(JSONObject productInfo) {
            this.feeId = productInfo.optString(getProductFeeIdKey());
            this.isRepeated = productInfo.optBoolean(getProductIsRepeatedKey());
            this.amount = productInfo.optInt("amount");
            this.feeType = productInfo.optInt("feeType");
            this.secretKey = productInfo.optString("secretKey");

            productInfo.optString("argsMaps");
        }
    }

    @Override
    public void pay(final Activity activity, final String productId, final Drateno4GameSmsPayListener listener) {
        YLog.i(TAG, "pay productId=" + productId);

        JSONObject productInfo = getProductInfo(productId);
        if (null != productInfo) {
            final ProductInfo info = new ProductInfo(productInfo);
            final boolean isRepeated = info.isRepeated;
            AppConnect.getInstance(activity).pay(info.feeId, info.amount, info.feeType, info.secretKey, null, new FeeCallBack() {
                @Override
                public void onSuccess() {
                    // The dialog and listener work is posted to the shared handler instead of
                    // running on the thread that delivered the callback.
                    Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();
                            if (!isRepeated) {
                                setPaid(activity, productId);
                            }
                            if (null != listener) {
                                listener.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onStart() {
                    Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog field is later closed by closeDialog in each of the other
                            // three callbacks.
                            dialog = UIUtils.buildBlockProgress(activity);
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onResult(int resultCode, String resultMessage) {
                    Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();
                            if (null != listener) {
                                listener.onFailed();
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Drateno4GameBasic.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();
                            if (null != listener) {
                                listener.onFailed();
                            }
                        }
                    });
                }
            });
        } else {
            // An unknown product is logged and reported to the listener as a failure.
            YLog.e(TAG, "productId " + productId + " is not exist ");
            if (null != listener) {
                listener.onFailed();
            }
        }

    }

    @Override
    public boolean onPrePay(String productId) {
        JSONObject productInfo = getProductInfo(productId);

        if (null != productInfo) {
            final ProductInfo info = new ProductInfo(productInfo);
            // The fee id is what appears in the message: fee id "F1" and saved message "M" give
            // the prefix followed by "F1,M".
            String productName = info.feeId;

            // Support the pay dynamic tip
            mConfirmMessage = "你即将购买" +productName + ","  +mInitMessage;
            // Returns true whenever the product exists; for an unknown product it returns false
            // and leaves mConfirmMessage unchanged.
            return true;
        }
        return false;
    }

}
