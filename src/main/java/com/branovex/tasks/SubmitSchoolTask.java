/*
 * Saves the stored user's school choice on the server in the background, using the same dialog,
 * request and result handling as the city submission. The province name and school id are sent,
 * and a JSON result code of 0 maps to "true". On success the school info screen opens. Null or
 * empty results and server messages both end in the same failure toast.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.sdk.uis.school.EgameSchoolInfoActivity1;
import com.branovex.sdk.uis.school.EgameSchoolRegActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.L;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SubmitSchoolTask extends AsyncTask<String, String, String> {

	private EgameSchoolRegActivity activity;
	private ArrayList<Map<String, String>> schoollist;
	private ProgressDialog progressDialog;
	private int schoolId;
	private String provinceName;
	private String schoolName;
	private int cityId;

	public SubmitSchoolTask(EgameSchoolRegActivity activity, int schoolId,
			String provinceName, String schoolName, int cityId) {
		this.activity = activity;
		this.schoolId = schoolId;
		this.provinceName = provinceName;
		this.schoolName = schoolName;
		this.cityId = cityId;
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
			
			// With no stored user the method falls through and returns null, which shows the
			// failure toast.
			if (user != null) {
				String httpString = HttpConnect.getHttpString(Urls
						.submitSchool(provinceName, schoolId, user.getUserID(),
								activity));
				JSONObject json = new JSONObject(httpString);
				JSONObject result = json.getJSONObject("result");
				String ret = result.optString("resultcode");
				if (ret.equals("0")) {
					return "true";
				} else {
					// resultmsg defaults to an empty string, so a failure code without a message
					// still counts as failure downstream.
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
			// Wrapped in a try so that a dialog that cannot be dismissed does not stop the result
			// handling below.
			progressDialog.dismiss();
		} catch (Exception e1) {

		}
		if (TextUtils.isEmpty(result)) {
			DialogUtil.toast(activity, "学校信息保存失败，请重新提交");
		} else {
			if (result.equals("true")) {
				Toast.makeText(activity, "学校信息已保存", Toast.LENGTH_SHORT).show();
				// The registration screen is finished before the info screen starts. Its school
				// name, school id, city id and province arrive as extras.
				activity.finish();
				Intent intent = new Intent(activity,EgameSchoolInfoActivity1.class);
				intent.putExtra("schoolName", schoolName);
				intent.putExtra("schoolId", schoolId);
				intent.putExtra("cityId", cityId);
				intent.putExtra("provinceName", provinceName);
				activity.startActivity(intent);
				
			} else {
				L.d(result);
				DialogUtil.toast(activity, "学校信息保存失败，请重新提交");
			}
		}
	}

}
