/*
 * Downloads the full province-and-city list and passes one part of it to
 * EgameSchoolSelectCityActivity.initData. is_province chooses the part: all province names, or the
 * cities of the province given to the constructor. doInBackground fills provinceList and cityMap,
 * and onPostExecute reads them after the AsyncTask hands the result back to the UI thread. A null
 * or empty result shows a network toast and closes the activity; a server message is only shown as
 * a toast.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.config.Urls;
import com.branovex.sdk.uis.school.EgameSchoolSelectCityActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.ui.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCityTask extends AsyncTask<String, String, String> {

	private EgameSchoolSelectCityActivity activity;
	private ProgressDialog progressDialog;
	private boolean is_province;
	private String province;
	/**
	 * Maps each province name to its city names, in response order.
	 */
	private Map<String, ArrayList<String>> cityMap;
	private ArrayList<String> provinceList;

	public GetCityTask(EgameSchoolSelectCityActivity activity,
			boolean is_province, String province) {
		this.activity = activity;
		this.is_province = is_province;
		this.province = province;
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
			String httpString = HttpConnect.getHttpString(Urls
					.getCitys(activity));
			// Both collections are created before parsing, so they are empty rather than null when
			// resultcode is not "0".
			cityMap = new HashMap<String, ArrayList<String>>();
			provinceList = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(httpString);
			JSONObject result = jsonObject.getJSONObject("result");

			if (result.optString("resultcode").equals("0")) {

				JSONArray jArray = jsonObject
						.getJSONArray("provinceAndCityList");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject subJsonObject = (JSONObject) jArray.get(i);
					try {
						// An entry without provinceName is left out of provinceList, and the
						// cityMap put below fails for it too, so that province appears in neither.
						provinceList.add(subJsonObject.getString("provinceName")); 
					} catch (JSONException e2) { 
						e2.printStackTrace();
					} 
					
					ArrayList<String> list = new ArrayList<String>();
					
					// getJSONArray throws if "citys" is missing, and the outer catch then returns
					// null, so the whole load is treated as a network failure.
					JSONArray cityArray = subJsonObject.getJSONArray("citys");
					for (int j = 0; j < cityArray.length(); j++) {
						try {
							// City entries without cityName are skipped one by one;
							// [{cityName:A},{},{cityName:B}] gives [A, B].
							list.add(((JSONObject) cityArray.get(j))
									.getString("cityName"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 
					try {
						// If two entries share a province name, the later city list replaces the
						// earlier one.
						cityMap.put(subJsonObject.getString("provinceName"), list);
					} catch (JSONException e1) { 
						e1.printStackTrace();
					}
					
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

			if (is_province) {
				activity.initData(provinceList, is_province);
			} else {
				// cityMap.get returns null when the province is not a key, and initData then
				// receives null.
				activity.initData(cityMap.get(province), is_province);
			}

		} else {
			DialogUtil.toast(activity, result);
		}
	}

}
