/*
 * Fetches the schools of one city, filtered by a letter, and passes them to
 * EgameSchoolSelectSchoolActivity.initData. The flow matches the other list tasks: a progress
 * dialog in onPreExecute, the HTTP fetch and parsing in doInBackground, then the dialog is
 * dismissed and onPostExecute acts on the returned string. A null or empty string means failure,
 * "true" means schoollist is ready, and any other text is the server's message.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.config.Urls;
import com.branovex.sdk.uis.school.EgameSchoolSelectSchoolActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.ui.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchoolTask extends AsyncTask<String, String, String> {
    private ProgressDialog progressDialog;
    private ArrayList<Map<String, String>> schoollist;
    private EgameSchoolSelectSchoolActivity activity;
    /**
     * letter and cityId are only forwarded to Urls.getSchool to build the query.
     */
    private String letter;
    private int cityId;

    public GetSchoolTask(EgameSchoolSelectSchoolActivity activity, String letter, int cityId) {
        super();
        this.activity = activity;
        this.letter = letter;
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
        String sResult = null;
        try {
            String sJson = HttpConnect.getHttpString(Urls.getSchool(cityId, letter, activity));
            // Created before parsing, so the list exists even when the server reports an error,
            // but initData only receives it on "true".
            schoollist = new ArrayList<Map<String, String>>();

            JSONObject jsonObject = new JSONObject(sJson);
            JSONObject result = jsonObject.getJSONObject("result");
            String resultcode = result.optString("resultcode");
            if (resultcode.equals("0")) {
                // If this array is absent, an exception is thrown and the task returns null.
                JSONArray jArray = jsonObject.getJSONArray("shcoolList");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject subJsonObject = (JSONObject) jArray.get(i);
                    Map<String, String> map = new HashMap<String, String>();
                    // A bad entry does not stop the loop: its map is still added, possibly without
                    // id or name, so consumers must allow for missing keys. For example,
                    // {"schoolId":"5"} yields a map holding id "5" and no name.
                    try {
                        map.put("id", subJsonObject.getString("schoolId"));
                        map.put("name", subJsonObject.getString("schoolName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    schoollist.add(map);
                }
                sResult = "true";
            } else {
                // An empty or missing message becomes "", which is shown as the generic network
                // error.
                sResult = result.optString("resultmsg", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sResult;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Dismiss errors are ignored so the outcome is still handled.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(result)) {
            DialogUtil.toast(activity, "网络异常, 请稍候再试");
        } else if (result.equals("true")) {
            activity.initData(schoollist);
        } else {
            DialogUtil.toast(activity, result);
        }
    }
}
