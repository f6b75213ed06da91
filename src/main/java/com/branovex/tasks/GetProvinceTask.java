/*
 * Loads the province list and passes it to EgameSchoolSelectProvinceActivity.initData as a list of
 * maps holding "id" and "name". It reads the same "provinceAndCityList" response as GetCityTask
 * but keeps only the province fields. A null or empty result shows a network toast and closes the
 * activity; a server message is only shown as a toast.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.config.Urls;
import com.branovex.sdk.uis.school.EgameSchoolSelectProvinceActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.ui.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProvinceTask extends AsyncTask<String, String, String> {

	private EgameSchoolSelectProvinceActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * One map per province, holding the keys "id" and "name" taken from provinceId and
	 * provinceName.
	 */
	private ArrayList<Map<String, String>> provincelist;

	public GetProvinceTask(EgameSchoolSelectProvinceActivity activity) {
		this.activity = activity;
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
			String httpString = HttpConnect.getHttpString(Urls.getProvinces(activity));
			
			// Created before parsing, so the list is empty rather than null when resultcode is not
			// "0".
			provincelist = new ArrayList<Map<String, String>>();
			JSONObject jsonObject = new JSONObject(httpString);
			JSONObject result = jsonObject.getJSONObject("result");
			if (result.optString("resultcode").equals("0")) {
				JSONArray jArray = jsonObject.getJSONArray("provinceAndCityList");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject subJsonObject = (JSONObject)jArray.get(i);
					Map<String, String> map = new HashMap<String, String>();
					try {
						// The id is stored first, so a missing provinceName leaves a map with only
						// "id": {provinceId:"1"} gives {id=1}. A missing provinceId leaves the map
						// empty.
						map.put("id", subJsonObject.getString("provinceId"));
						map.put("name", subJsonObject.getString("provinceName"));
						
					} catch (JSONException e) { 
						e.printStackTrace();
					} 
					// The map is added even when parsing failed, so the list is as long as the
					// JSON array.
					provincelist.add(map);
				}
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
			activity.finish();
		} else if (result.equals("true")) {

			activity.initData(provincelist);

		} else {
			DialogUtil.toast(activity, result);
		}
	}
}
