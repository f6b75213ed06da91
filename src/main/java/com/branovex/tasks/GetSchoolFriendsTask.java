/*
 * Loads one page of a user's friends at a school from the server and hands them to
 * EgameSchoolInfoActivity. onPreExecute shows a progress dialog on the UI thread, doInBackground
 * fetches and parses the JSON into friendList, and onPostExecute dismisses the dialog and acts on
 * the returned string. That string is the only signal between the steps: null or empty means the
 * request or parsing failed, "true" means friendList is filled, and any other text is a server
 * message to show the user.
 */
package com.branovex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.config.Urls;
import com.branovex.sdk.uis.school.EgameSchoolInfoActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.ui.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：获取校园好友列表
 */
public class GetSchoolFriendsTask extends AsyncTask<String, String, String> {
    private int userId;// 用户ID
    private int schoolId;// 学校ID
    /**
     * startIndex and pageSize go unchanged into the request URL, so the caller decides which page
     * is loaded.
     */
    private int startIndex;// 请求的记录开始的index
    private int pageSize;// 请求的页大小

    private EgameSchoolInfoActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Filled on the background thread and read in onPostExecute; AsyncTask makes the background
     * writes visible to onPostExecute.
     */
    private ArrayList<Map<String, String>> friendList;

    public GetSchoolFriendsTask(EgameSchoolInfoActivity activity, int userId, int schoolId, int startIndex, int pageSize) {
        super();
        this.activity = activity;
        this.userId = userId;
        this.schoolId = schoolId;
        this.startIndex = startIndex;
        this.pageSize = pageSize;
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
            // Any failure from here on, including a body that is not JSON, goes to the catch below
            // and leaves sResult null.
            String sJson = HttpConnect.getHttpString(Urls.getSchoolFriend(userId, activity, schoolId, startIndex, pageSize));
            friendList = new ArrayList<Map<String, String>>();
            JSONObject obj = new JSONObject(sJson);
            JSONObject result = obj.getJSONObject("result");
            String resultcode = result.optString("resultcode");
            // Only a resultcode of exactly "0" counts as success; a missing code becomes ""
            // through optString and takes the message branch.
            if (resultcode.equals("0")) {
                JSONArray jArray = obj.getJSONArray("friendList");
                for (int i = 0; i < jArray.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject subJsonObject = (JSONObject) jArray.get(i);
                    // A missing reach field throws, which abandons the whole page and returns null
                    // even if earlier entries were added.
                    map.put("userId", "" + subJsonObject.getInt("reachId"));
                    map.put("userName", "" + subJsonObject.getString("reachName"));
                    map.put("userIcon", "" + subJsonObject.getString("reachIcon"));
                    friendList.add(map);
                }
                sResult = "true";
            } else {
                // An empty or missing resultmsg gives "", which onPostExecute shows as the network
                // error toast.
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
            // Errors from dismissing are swallowed so the result is still delivered.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(result)) {
            DialogUtil.toast(activity, "网络异常, 请稍候再试");
        } else if (result.equals("true")) {
            activity.initData(friendList);
        } else {
            DialogUtil.toast(activity, result);
        }
    }
}
