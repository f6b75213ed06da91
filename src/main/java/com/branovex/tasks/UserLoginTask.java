/*
 * Logs a user in with account, cipher and IMSI, and caches the returned profile. A progress dialog
 * runs over the login dialog meanwhile. On success the login dialog closes, and a follow-up task
 * starts that depends on the schoolEdition manifest meta-data flag. Failures show the server's
 * message, or a network toast when there is no result.
 */
package com.branovex.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;

import org.json.JSONObject;

public class UserLoginTask extends AsyncTask<String, String, String> {

	/**
	 * The login dialog supplies the Context for every call. It is dismissed only on success.
	 */
	private Dialog			mDialog;

	private ProgressDialog	mProgressDialog;

	private String			mAccount;

	private String			mCipher;

	private String			mImsi;

	/**
	 * Written in doInBackground and read in onPostExecute for the welcome toast.
	 */
	private String			mNickname;

	public UserLoginTask(Dialog dialog, String account, String cipher,
			String imsi) {
		mDialog = dialog;
		mAccount = account;
		mCipher = cipher;
		mImsi = imsi;
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			String httpString = HttpConnect.getHttpString(Urls.getLoginUrl(
					mDialog.getContext(), mAccount, mCipher, mImsi));
			JSONObject json = new JSONObject(httpString);
			JSONObject result = json.getJSONObject("result");
			// A missing resultcode defaults to 1, so a response without one counts as a failure.
			if (result.optInt("resultcode", 1) == 0) {
				int userID = json.optInt("userId", 0);
				mNickname = json.optString("nickName", "");
				String mobilephone = json.optString("mobilephone", "");
				// The profile is saved before returning, so the follow-up tasks started in
				// onPostExecute can read it back. userId falls back to 0 when it is absent.
				PreferenceUtil.saveUserInfo(mDialog.getContext(), new UserInfo(
						userID, mAccount, mNickname, mImsi, mobilephone));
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
	protected void onPreExecute() {
		super.onPreExecute();
		// Dialog creation failures are swallowed, which can leave mProgressDialog null; the
		// dismiss in onPostExecute is wrapped for that reason.
		try {
			mProgressDialog = DialogUtil.getProgressDialog(
					mDialog.getContext(), "数据读取中, 请稍候...");

			mProgressDialog.show();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {

		}
		if (TextUtils.isEmpty(result)) {
			DialogUtil.toast(mDialog.getContext(), " 网络异常 请检查网络");
		} else {
			if (result.equals("true")) {
				DialogUtil.toastMy(mDialog.getContext(), mNickname + ", "
						+ "欢迎回来");

				mDialog.dismiss();
				// The flag defaults to false when the package lookup throws NameNotFoundException.
				Boolean isSchool = false; // 学校版!默认false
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
				// In the school edition the general user info is fetched, otherwise the city info;
				// both tasks get false as their second argument.
				if (isSchool) {
					GetUserInfoTask getUserInfoTask = new GetUserInfoTask(
							mDialog.getContext(), false);
					getUserInfoTask.execute();
				} else {
					GetUserCityInfoTask getUserCityInfoTask = new GetUserCityInfoTask(
							mDialog.getContext(), false);
					getUserCityInfoTask.execute();
				}

			} else {
				// Server failure messages are shown to the user word for word.
				DialogUtil.toast(mDialog.getContext(), result);
			}
		}
	}
}
