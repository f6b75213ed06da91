/*
 * Submits the stored user's province and city to the server off the main thread. A progress dialog
 * shows first. The outcome then opens the city info screen or shows a failure toast.
 * doInBackground returns "true" on result code 0, the server message on another code, and null
 * when no user is stored or any step throws.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.sdk.uis.school.EgameCityInfoActivity;
import com.branovex.sdk.uis.school.EgameCityRegActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.L;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;

import org.json.JSONObject;

public class SubmitCityTask extends AsyncTask<String, String, String> {

	private EgameCityRegActivity activity;
	private String cityName;
	private String provinceName;
	private ProgressDialog progressDialog;

	public SubmitCityTask(EgameCityRegActivity activity, String provinceName,
			String cityName) {
		// A null or empty name leaves the field null; otherwise every occurrence of the suffix
		// character is removed, not only a trailing one.
		if (cityName != null && !"".equals(cityName)) {
			this.cityName = cityName.replace("市", "");
		}
		if (provinceName != null && !"".equals(provinceName)) {
			this.provinceName = provinceName.replace("省", "");
		}
		this.activity = activity;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在提交");
		progressDialog.setMessage("请稍候");
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			UserInfo user = PreferenceUtil.getUserInfo(activity);
			if (user != null) {
				// The URL is built twice, once for the request and once for the debug log, so both
				// calls need the same arguments.
				String httpString = HttpConnect.getHttpString(Urls
						.submitCity(provinceName, cityName, user.getUserID(),
								activity));
				L.d(Urls.submitCity(provinceName, cityName, user.getUserID(),
						activity));
				JSONObject json = new JSONObject(httpString);
				JSONObject result = json.getJSONObject("result");
				String ret = result.optString("resultcode");
				if (ret.equals("0")) {
					return "true";
				} else {
					// A failure code without a message yields an empty string, which onPostExecute
					// treats like null.
					return result.optString("resultmsg", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			progressDialog.dismiss();
		} catch (Exception e1) {

		}
		if (TextUtils.isEmpty(result)) {
			DialogUtil.toast(activity, "个人城市信息保存失败，请重新提交");
		} else {
			if (result.equals("true")) {
				Toast.makeText(activity, "个人城市信息已保存", Toast.LENGTH_LONG).show();
				// The registration screen is finished before the city screen starts, and the
				// trimmed names go along as extras.
				activity.finish();

				// 跳转城市PK榜
				Intent intent = new Intent(activity, EgameCityInfoActivity.class);
				intent.putExtra("provinceName", provinceName);
				intent.putExtra("cityName", cityName);
				activity.startActivity(intent);

			} else {
				L.d(result);
				DialogUtil.toast(activity, "个人城市信息保存失败，请重新提交");
			}
		}
	}

}
