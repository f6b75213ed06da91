/*
 * Registers a user by phone number and gender, and saves the returned profile with the device
 * IMSI. A progress dialog runs over the registration dialog meanwhile. On success the dialog
 * closes. A school edition build then fetches user info, and any other build reports the login
 * straight to EGame. An empty result means a network error, and any other non-success text is
 * shown as returned.
 */
package com.branovex.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.sdk.control.EGame;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;
import com.branovex.utils.ui.Utils;

import org.json.JSONObject;

public class UserRegisterTask extends AsyncTask<String, String, String> {

	private Dialog mDialog;

	/**
	 * Can stay null if creation fails in onPreExecute, so dismissal is guarded.
	 */
	private ProgressDialog mProgressDialog;

	private String mPhone;

	private String mGender;

	public UserRegisterTask(Dialog dialog, String phone, String gender) {
		mDialog = dialog;
		mPhone = phone;
		mGender = gender;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			mProgressDialog = DialogUtil.getProgressDialog(
					mDialog.getContext(), "数据读取中, 请稍候...");

			mProgressDialog.show();
		} catch (Exception e) {

		}

	}

	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
	 * visible on the main thread.
	 */
	private String mNickname;

	@Override
	protected String doInBackground(String... arg0) {

		try {
			// Unlike the login request, this call passes 10000 as an extra argument to
			// getHttpString.
			String httpString = HttpConnect.getHttpString(
					Urls.getUserRegisterUrl(mPhone, mGender,
							mDialog.getContext()), 10000);
			JSONObject json = new JSONObject(httpString);
			JSONObject result = json.getJSONObject("result");
			// A missing resultcode defaults to 1 and so counts as failure.
			if (result.optInt("resultcode", 1) == 0) {
				int userID = json.optInt("userId", 0);
				mNickname = json.optString("nickName", "");
				// The phone number serves as both the account and the mobile number, and the IMSI
				// comes from the device rather than from the server.
				PreferenceUtil.saveUserInfo(mDialog.getContext(), new UserInfo(
						userID, mPhone, mNickname, Utils.getIMSI(mDialog
								.getContext()), mPhone));
				return "true";
			} else {
				return result.optString("resultmsg", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(result)) {
			DialogUtil.toast(mDialog.getContext(), "网络异常, 请稍候再试");
		} else {
			if (result.equals("true")) {
				DialogUtil.toast(mDialog.getContext(), "恭喜！注册成功！");
				// Two toasts queue one after the other, first the success notice and then the
				// welcome with the server nickname.
				DialogUtil.toast(mDialog.getContext(),
						mNickname + ", " + "欢迎您注册爱游戏社区");
				mDialog.dismiss();
				// 学校版
				Boolean isSchool = false; //学校版!默认false
				// 在Manifest文件中获取是否是学校版
				try {
					isSchool = mDialog
							.getContext()
							.getPackageManager()
							.getApplicationInfo(
									mDialog.getContext().getPackageName(),
									PackageManager.GET_META_DATA).metaData
							.getBoolean("schoolEdition");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The metadata lookup matches UserLoginTask. The non-school branch, though, calls
				// EGame.loginSucceed directly rather than starting a city info task.
				if (isSchool) {
					GetUserInfoTask getUserInfoTask = new GetUserInfoTask(
							mDialog.getContext(), false);
					getUserInfoTask.execute();
				} else {
					EGame.loginSucceed();
				}
			} else {
				DialogUtil.toast(mDialog.getContext(), result);
			}
		}
	}

}
