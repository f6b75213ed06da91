/*
 * Fetches the short-name letters for one city and passes them as an array to
 * EgameSchoolSelectSchoolActivity.initData. It shows a progress dialog while loading.
 * doInBackground returns "true", the server message, or null on failure. Unlike the province and
 * city tasks, a network failure only shows a toast and leaves the activity open.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.config.Urls;
import com.branovex.sdk.uis.school.EgameSchoolSelectSchoolActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.ui.DialogUtil;

import org.json.JSONObject;

public class GetLetterTask extends AsyncTask<String, String, String> {

	private EgameSchoolSelectSchoolActivity activity;
	private ProgressDialog progressDialog;
	//城市id
	private int cityId;
	
	/**
	 * Set only when resultcode is "0"; onPostExecute reads it only in that case.
	 */
	private String[] letterArr;

	public GetLetterTask(EgameSchoolSelectSchoolActivity activity, int cityId) {
		this.activity = activity;
		this.cityId = cityId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍候");
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = null;
		try {
			String httpString = HttpConnect
					.getHttpString(Urls.getLetters(cityId, activity));
			JSONObject jsonObject = new JSONObject(httpString);
			JSONObject result = jsonObject.getJSONObject("result");
			
			if (result.optString("resultcode").equals("0")) { 
				
				// The letters come as one comma-separated string: "A,B,C" becomes {"A","B","C"},
				// and String.split drops trailing empty pieces, so "A,B," gives two letters.
				letterArr = jsonObject.optString("shortName").split(",");
				
				strResult = "true";
			} else {
				strResult = result.optString("resultmsg", "");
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
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(result)) {
			DialogUtil.toast(activity, "网络异常, 请稍候再试");
		} else if (result.equals("true")) { 
			
			activity.initData(letterArr);
			
		} else {
			DialogUtil.toast(activity, result);
		}
	}

}
