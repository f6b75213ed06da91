/*
 * Looks up the account tied to an IMSI and sends the user to the matching login step.
 * doInBackground returns "true", "commonUser", "false", "fail" or null, and saves either mUserInfo
 * or mPhone for onPostExecute. "true" saves the user and calls EGame.loginSucceed. "commonUser"
 * opens CommonUserRegisterDialog with the phone number. "false" shows an account-status toast,
 * "fail" opens LoginDialog, and null shows a network toast.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.sdk.control.EGame;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;
import com.branovex.widgets.CommonUserRegisterDialog;
import com.branovex.widgets.LoginDialog;

import org.json.JSONObject;

public class GetMobilePhoneTask extends AsyncTask<String, String, String> {

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private String mImsi;
	//成功时 保存用户数据
	private UserInfo mUserInfo;
	//需要注册时 保存用户手机号
	private String mPhone;

	public GetMobilePhoneTask(Context context, String imsi) {
		super();
		mContext = context;
		mImsi = imsi;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Exceptions while building or showing the progress dialog are ignored, so the request
			// still runs.
			mProgressDialog = DialogUtil.getProgressDialog(mContext, "获取帐号信息，请稍候...");
			mProgressDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		// 返回值
		String result = null;
		try {
			String httpString = HttpConnect.getHttpString(Urls.getMobilePhone(mContext, mImsi));

			JSONObject jsonObj = new JSONObject(httpString);
			JSONObject resultJson = jsonObj.getJSONObject("result");

			if (resultJson.optString("resultcode").equals("0")) {
				// 用戶ID
				int userId = jsonObj.optInt("userId", 0);
				// 用戶賬戶的狀態
				int accountStatus = jsonObj.optInt("accountStatus", 1);
				// 用戶的手機號碼
				String mobilePhone = jsonObj.optString("mobilePhone");
				// 用戶的昵稱
				String nickname = jsonObj.optString("nickName");
				// A userId of 0, which is also the default when the field is missing, means no
				// account is tied to the number; the phone is kept for registration.
				if (userId == 0) {
					mPhone = mobilePhone;
					result = "commonUser";
				} else {
					// Status 0 or 1 (1 when the field is missing) counts as a usable account, and
					// it is saved to preferences on the background thread. Status 3 leads to
					// registration, and any other value, such as 2, returns "false".
					if (accountStatus == 1 || accountStatus == 0) {
						mUserInfo = new UserInfo(userId, mobilePhone, nickname, mImsi, mobilePhone);
						PreferenceUtil.saveUserInfo(mContext, mUserInfo);
						result = "true";
					} else if (accountStatus == 3) {
						mPhone = mobilePhone;
						result = "commonUser";
					} else {
						result = "false";
					}
				}
			} else {
				// A non-zero resultcode returns "fail" and opens the login dialog, which differs
				// from the null returned when the request throws.
				result = "fail";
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
			// The whole result dispatch sits inside the try, so an exception anywhere in it shows
			// one generic error toast.
			mProgressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				DialogUtil.toast(mContext, "网络异常,请稍候再试");
			} else if (result.equals("true")) {//成功
				DialogUtil.toastMy(mContext, mUserInfo.getNickname() + "," + "欢迎回来");
				EGame.loginSucceed();
			} else if (result.equals("commonUser")) {//弹出选择注册方式页面
				CommonUserRegisterDialog dialog = new CommonUserRegisterDialog(mContext, mPhone);
				dialog.show();
			} else if (result.equals("false")) {
				DialogUtil.toast(mContext, "帐号状态异常,请联系客服");
			} else if (result.equals("fail")) {//失败，弹出登陆页面
				LoginDialog loginDialog = new LoginDialog(mContext);
				loginDialog.show();
			}
		} catch (Exception e) {
			DialogUtil.toast(mContext, "出现异常");
		}
	}
}
