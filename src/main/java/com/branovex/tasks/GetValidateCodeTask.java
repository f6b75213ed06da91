/*
 * Requests an SMS verification code for a phone number on behalf of LoginDialog and moves the
 * dialog to its code entry step. doInBackground calls the server and, on resultcode "0", takes the
 * digits inside the first pair of square brackets in the validateCode field. onPostExecute then
 * branches on the result. "true" shows a toast and passes the code to showRegisterCodeEdit. A
 * message saying the number is already registered opens a dialog offering login or a different
 * number. Any other message is shown as a toast.
 */
package com.branovex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.config.Urls;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.ui.DialogUtil;
import com.branovex.widgets.LoginDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GetValidateCodeTask extends AsyncTask<String, String, String> {
    private LoginDialog mLoginDialog;
    private ProgressDialog mProgressDialog;
    private String mPhone;
    /**
     * Set only when a bracketed number is found, and read in onPostExecute.
     */
    private String mCode;

    public GetValidateCodeTask(LoginDialog loginDialog, String phone) {
        super();
        this.mLoginDialog = loginDialog;
        this.mPhone = phone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // A failure here is swallowed and leaves mProgressDialog null; the later dismiss then
            // throws and is ignored, so the task still runs.
            mProgressDialog = DialogUtil.getProgressDialog(mLoginDialog.getContext(), "获取验证码，请稍候...");
            mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected String doInBackground(String... params) {
        String sResult = null;
        try {
            String sJson = HttpConnect.getHttpString(Urls.getValidateCodeTask(mLoginDialog.getContext(), mPhone));
            JSONObject obj = new JSONObject(sJson);
            JSONObject result = obj.getJSONObject("result");
            String resultcode = result.optString("resultcode");
            if (resultcode.equals("0")) {
                // For example, "abc[4821]xyz" gives "4821", and "[12][34]" gives only "12"; a
                // value with no brackets or with "[ab]" gives the failure message.
                Pattern p = Pattern.compile("\\[(\\d+)\\]");
                Matcher m = p.matcher(obj.optString("validateCode"));
                List<String> list = new ArrayList<String>();
                if (m.find()) {
                    list.add(m.group(1));
                }
                // The list holds at most one element, so only its emptiness decides the outcome.
                if (list.size() > 0) {
                    mCode = list.get(0);
                    sResult = "true";
                } else {
                    sResult = "获取验证码失败, 请重试";
                }
            } else {
                // An empty or missing message gives "", which shows the network error toast.
                sResult = result.optString("resultmsg", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sResult;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(result)) {
            DialogUtil.toast(mLoginDialog.getContext(), "网络异常, 请稍候再试");
        } else if (result.equals("true")) {
            DialogUtil.toast(mLoginDialog.getContext(), "验证码已经通过短信发送到您的手机，请查收");
            mLoginDialog.showRegisterCodeEdit(mCode);
        } else if (result.indexOf("已经注册") >= 0) {
            new AlertDialog.Builder(mLoginDialog.getContext()).setIcon(android.R.drawable.ic_dialog_map).setMessage("该手机号已注册, 请直接登录或者重新更换手机号").setPositiveButton("直接登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Switches the dialog to its login view.
                    mLoginDialog.showLogin();
                }
            }).setNegativeButton("更换手机号", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Returns to the registration view so the user can enter another number.
                    mLoginDialog.showRegister();
                }
            }).show();
        } else {
            DialogUtil.toast(mLoginDialog.getContext(), result);
        }
    }
}
