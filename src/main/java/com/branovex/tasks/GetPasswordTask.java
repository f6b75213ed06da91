/*
 * Asks the server to text a password-recovery code to the given phone number. The owning
 * LoginDialog supplies the Context for the progress dialog, the URL builder and every toast. The
 * result is reported only as a toast: code sent, the server's message, or a network error.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.config.Urls;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.ui.DialogUtil;
import com.branovex.widgets.LoginDialog;

import org.json.JSONObject;

public class GetPasswordTask extends AsyncTask<String, String, String> {
	private LoginDialog mLoginDialog;
	private ProgressDialog mProgressDialog;
	private String mPhone;

	public GetPasswordTask(LoginDialog loginDialog, String phone) {
		super();
		mLoginDialog = loginDialog;
		mPhone = phone;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Exceptions from creating or showing the dialog are ignored, so the request still
			// runs.
			mProgressDialog = DialogUtil.getProgressDialog(mLoginDialog.getContext(), "获取帐号信息，请稍候...");
			mProgressDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			String httpString = HttpConnect.getHttpString(Urls.getFindPasswordUrl(mLoginDialog.getContext(), mPhone));

			JSONObject jsonObject = new JSONObject(httpString);
			JSONObject resultJSon = jsonObject.getJSONObject("result");
			// resultcode "0" is success; otherwise resultmsg is returned, and a missing message
			// becomes "". TextUtils.isEmpty treats "" like null, so that case shows the network
			// toast.
			if (resultJSon.optString("resultcode").equals("0")) {
				result = "true";
			} else {
				result = resultJSon.optString("resultmsg", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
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
			DialogUtil.toast(mLoginDialog.getContext(), "验证码已经通过短信发送到您的手机, 请查收");
		} else {
			DialogUtil.toast(mLoginDialog.getContext(), result);
		}
	}
}
