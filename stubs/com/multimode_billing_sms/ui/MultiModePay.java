// Stand-in for the Unicom multimode SMS billing SDK (com.multimode_billing_sms.ui.MultiModePay): a billing service,
// so no SMS is sent. sms checks the status (checkStatus, which the app overrides) and answers unpaid (code 2) unless
// a test's own call to answerNext gives the next result code (1 or 3 paid, 2 failed, 4 cancelled).
package com.multimode_billing_sms.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class MultiModePay {

    private static int nextCode = 2;

    private boolean enableSend = false;
    private ProgressDialog progress = null;

    public interface SMSCallBack {
        void ButtonCLick(int flag);

        void SmsResult(int code, String status);
    }

    /** Test hook: the result code of the next sms. */
    public static void answerNext(int code) {
        nextCode = code;
    }

    public MultiModePay() {
    }

    public boolean checkStatus() {
        return false;
    }

    public void setEnableSend(boolean enable) {
        enableSend = enable;
    }

    public void sms(Context context, String company, String phone, String gameName, String productName,
            String totalFee, String feeId, SMSCallBack callBack) {
        int code = nextCode;
        nextCode = 2;
        if (!enableSend || !checkStatus()) {
            callBack.SmsResult(2, "status check failed");
            return;
        }
        if (code == 4) {
            callBack.ButtonCLick(2);
        } else {
            callBack.ButtonCLick(1);
            progress = ProgressDialog.show(context, productName, totalFee);
        }
        callBack.SmsResult(code, code == 1 || code == 3 ? "paid" : "not paid");
    }

    public void DismissProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }
}
