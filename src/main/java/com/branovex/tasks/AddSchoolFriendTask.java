/*
 * Sends a friend request for a school contest from EgameSchoolInfoActivity. onPreExecute shows a
 * progress dialog, and doInBackground calls the add-friend URL only when a user is stored in
 * preferences. The response is reduced to "true", the server's message, or null. onPostExecute
 * dismisses the dialog and shows a toast; on success it also disables the supplied button and
 * gives it the "egame_but_select" background.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.sdk.uis.school.EgameSchoolInfoActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.L;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;

import org.json.JSONObject;

public class AddSchoolFriendTask extends AsyncTask<String, String, String> {

	private EgameSchoolInfoActivity activity;
	private ProgressDialog progressDialog;

	// 添加的好友的id
	private int friendId;

	// 当前用户id
	private int userId;

	// 按钮
	private Button button;

	public AddSchoolFriendTask(EgameSchoolInfoActivity activity, int friendId,
			int userId, Button button) {
		this.activity = activity;
		this.friendId = friendId;
		this.userId = userId;

		this.button = button;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在提交");
		progressDialog.setMessage("请稍候");
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays null when no user is stored or when the request or JSON parsing throws;
		// onPostExecute shows the generic failure toast for null.
		String strResult = null;
		try {
			UserInfo user = PreferenceUtil.getUserInfo(activity);
			if (user != null) {
				String httpString = HttpConnect.getHttpString(Urls
						.addSchoolFriend(userId, activity, friendId));

				JSONObject jsonObject = new JSONObject(httpString);
				JSONObject result = jsonObject.getJSONObject("result");
				// resultcode "0" means success; any other code returns resultmsg, or "" when it is
				// missing, which also lands in the failure branch.
				if (result.optString("resultcode").equals("0")) {
					strResult = "true";
				} else {
					strResult = result.optString("resultmsg", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// Any exception from dismissing is swallowed so that the result is still handled.
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(result)) {
			DialogUtil.toast(activity, "好友请求发送失败，请重新添加");
		} else if (result.equals("true")) {
			Toast.makeText(activity, "好友请求已发送", Toast.LENGTH_LONG).show();

			// The button stops taking clicks after one successful request, so the same friend
			// cannot be requested twice from it.
			button.setClickable(false);
			button.setBackgroundResource(activity.getResources().getIdentifier("egame_but_select",
					"drawable", activity.getPackageName()));

		} else {
			L.d(result);
			DialogUtil.toast(activity, result);
		}
	}

}
