/*
 * Charges a product by SMS through a shared MultiModePay subclass and turns its result codes into
 * Drateno4GameSmsPayListener calls. pay reads six string fields from the product JSON, enables
 * sending on the singleton and calls sms with a callback made by newMsgCallBack. In that callback,
 * codes 1 and 3 mean success, 2 means failure and 4 means cancel; the progress dialog is dismissed
 * whatever the code. After a successful charge the product is marked paid unless it is repeatable.
 * checkStatus loads app id, cp id, SMS fee id and IMSI into MultimodeConfig and reports whether
 * all of them were found.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.content.Context;

import com.infinit.MultimodeBilling.tools.PhoneInfoTools;
import com.infinit.multimode_billing5.net.MultimodeConfig;
import com.multimode_billing_sms.ui.MultiModePay;
import com.share.android.utils.YLog;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import org.json.JSONObject;

public class YgSmsPayAdapterUnicom extends YgSmsPayAdapterBase {
    private static final String TAG = "YgSmsPayAdapterUnicom";

    @Override
    public void pay(Activity activity, String productId, Drateno4GameSmsPayListener listener) {
        String company = null;
        String phone = null;
        String gameName = null;
        String productName = null;
        String totalFee = null;
        String feeId = null;

        JSONObject productInfo = getProductInfo(productId);
        // If the product is missing, all six values stay null and sms is still called with them.
        if (null != productInfo) {
            company = productInfo.optString("company");
            phone = productInfo.optString("phone");
            gameName = productInfo.optString("gameName");
            productName = productInfo.optString("productName");
            totalFee = productInfo.optString("totalFee");
            feeId = productInfo.optString("feeId");
        } else {
            YLog.e(TAG, "payInfo is null, productId=" + productId);
        }

        // Any exception from the SDK call is printed, and the listener is not notified in that
        // case.
        try {
            YgUnicomCustomPaySDK.getInstance().setEnableSend(true);
            YgUnicomCustomPaySDK.getInstance().sms(activity, company, phone, gameName, productName, totalFee, feeId, newMsgCallBack(activity, productId, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showConfirmTip(Activity activity, String productId, YgIConfirmPayListener confirmPayListener) {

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

    private MultiModePay.SMSCallBack newMsgCallBack(final Context context, final String productId, final Drateno4GameSmsPayListener listener) {
        return new MultiModePay.SMSCallBack() {
            @Override
            public void ButtonCLick(int flag) {
                // Button clicks are only logged: flag 1 is OK, flag 2 is cancel, and other flags
                // do nothing.
                if (flag == 1) {
                    YLog.v(TAG, "click ok");
                } else if (flag == 2) {
                    YLog.v(TAG, "click cancel");
                }
            }

            @Override
            public void SmsResult(int code, String status) {
                switch (code) {
                    // The listener hears of success before setPaid runs for the product.
                    case 1:
                    case 3:
                        YLog.v(TAG, "sms pay success");
                        if (null != listener) {
                            listener.onSuccess();
                        }

                        if (!isRepeat(productId)) {
                            setPaid(context, productId);
                        }
                        break;
                    case 2:
                        YLog.v(TAG, "sms pay faild");
                        if (null != listener) {
                            listener.onFailed();
                        }
                        break;
                    case 4:
                        YLog.v(TAG, "sms pay cancel");
                        if (null != listener) {
                            listener.onCanceled();
                        }
                        break;
                    // Unknown codes notify no listener, but the dialog below is still dismissed.
                    default:
                        break;
                }

                YgUnicomCustomPaySDK.getInstance().DismissProgressDialog();
            }

            // Re-reads the product when the result arrives; a missing product counts as not
            // repeatable, so it is marked paid on success.
            private boolean isRepeat(String productId) {
                JSONObject productInfo = getProductInfo(productId);
                boolean isRepeat = false;
                if (null != productInfo) {
                    isRepeat = productInfo.optBoolean(getProductIsRepeatedKey());
                } else {
                    YLog.e(TAG, "payInfo is null, productId=" + productId);
                }
                return isRepeat;
            }
        };
    }

    /**
     * A single lazily created instance is shared by every payment, so the setEnableSend state and
     * the progress dialog belong to that one object.
     */
    static class YgUnicomCustomPaySDK extends MultiModePay {

        private static YgUnicomCustomPaySDK mInstance = null;

        YgUnicomCustomPaySDK() {
            super();
        }

        /**
         * Creates the instance on the first call and returns the same one afterwards.
         */
        public static YgUnicomCustomPaySDK getInstance() {
            if (mInstance == null) {
                mInstance = new YgUnicomCustomPaySDK();
            }
            return mInstance;
        }

        /**
         * Returns true only when the app id, cp id and SMS fee id are all non-empty and a
         * non-empty IMSI is read. Every MultimodeConfig value set along the way stays set even
         * when the result is false, and any exception leaves the result false.
         */
        public boolean checkStatus() {
            boolean iSsuccess = false;
            YLog.d(TAG, "YgUnicomCustomPaySDK -> checkStatus()");

            Context context = Drateno4GameBasic.getInstance().getContext();

            try {
                // 判断AppId
                MultimodeConfig.setAppId(PhoneInfoTools.getAppid(context));
                MultimodeConfig.setCpId(getCpid(context));
                MultimodeConfig.setFidsms(PhoneInfoTools.getFidSms(context));
                // Each empty branch leaves iSsuccess false, so the IMSI is only read when all
                // three ids are present.
                if (MultimodeConfig.getAppId().equals("") || MultimodeConfig.getAppId() == null) {
                    // no app id configured
                } else if (MultimodeConfig.getCpId().equals("") || MultimodeConfig.getCpId() == null) {
                    // no cp id configured
                } else if (MultimodeConfig.getFidsms().equals("") || MultimodeConfig.getFidsms() == null) {
                    // no fid sms configured
                } else {
                    try {
                        // The IMSI is stored in MultimodeConfig only when it is non-empty; an
                        // exception while reading it is swallowed.
                        if (!PhoneInfoTools.getIMSI(context).equals("")) {
                            String imsi = PhoneInfoTools.getIMSI(context);
                            MultimodeConfig.setImsi(imsi);
                            iSsuccess = true;
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }

            return iSsuccess;
        }

        /**
         * Drops the first five characters of the cpId_unicom meta-data value: "abcde12345" becomes
         * "12345". Any exception, including a value shorter than five characters, is logged and
         * yields an empty string.
         */
        private String getCpid(Context context){
            String cpid = "";

            try {
                String tmpCpid = PhoneInfoTools.getMetaInfo(context, "cpId_unicom").toString();
                cpid = tmpCpid.substring(5, tmpCpid.length());
            } catch (Exception ex) {
                YLog.e(TAG,"meta-data cpId_unicom not found");
                ex.printStackTrace();
            }
            return cpid;
        }
    }
}
