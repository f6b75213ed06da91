/*
 * Checks whether the logged-in user has a school on record, and routes the UI to match.
 * doInBackground loads the stored UserInfo, requests the user's info and reads the school name and
 * id. It returns "true" when the name is non-empty, "false" when it is empty, the server message
 * on a nonzero code, and null when there is no stored user or the request fails. onPostExecute
 * finishes the activity given to setActivity, if any, and then shows the school info, reports a
 * finished login, opens school registration or shows a toast.
 */
package com.branovex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.sdk.control.EGame;
import com.branovex.sdk.uis.school.EgameSchoolInfoActivity1;
import com.branovex.sdk.uis.school.EgameSchoolRegActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;

import org.json.JSONObject;

public class GetUserInfoTask extends AsyncTask<String, String, String> {
    private Context mContext;
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private String schoolName;
    /**
     * Filled from optInt before the name is checked, so it defaults to 0 when the field is missing
     * or not numeric.
     */
    private int schoolId;
    private boolean isShowInfo;

    public GetUserInfoTask(Context context, boolean isShowInfo) {
        super();
        this.mContext = context;
        this.isShowInfo = isShowInfo;
    }

    /**
     * Optional; when set, that activity is finished on "true" and on "false" before the next
     * screen opens.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在加载");
        progressDialog.setMessage("请稍候");
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String sResult = null;
        try {
            UserInfo user = PreferenceUtil.getUserInfo(mContext);
            // With no stored user, sResult stays null and the network error toast is shown.
            if (user != null) {
                String sJson = HttpConnect.getHttpString(Urls.getUserInfoUrl(mContext, user.getUserID()));
                JSONObject obj = new JSONObject(sJson);
                JSONObject result = obj.getJSONObject("result");
                String resultcode = result.optString("resultcode");
                if (resultcode.equals("0")) {
                    String myInfo = obj.optString("myInfo");
                    // A missing myInfo gives "", which makes this parse throw and the task return
                    // null.
                    JSONObject myInfoJson = new JSONObject(myInfo);

                    String schoolNameStr = myInfoJson.optString("school");
                    schoolId = myInfoJson.optInt("schoolId");
                    // Only the name decides the outcome; a "true" result can still carry schoolId
                    // 0.
                    if (schoolNameStr != null && !"".equals(schoolNameStr)) {
                        sResult = "true";
                        // Assigned only on success, so schoolName stays null on other outcomes.
                        schoolName = schoolNameStr;
                    } else {
                        sResult = "false";
                    }
                } else {
                    sResult = result.optString("resultmsg", "");
                }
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
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(result)) {
            DialogUtil.toast(mContext, "网络异常, 请稍候再试");
        } else if (result.equals("true")) {
            if (mActivity != null) {
                mActivity.finish();
            }
            if (isShowInfo) {
                Intent intent = new Intent(mContext, EgameSchoolInfoActivity1.class);
                intent.putExtra("schoolName", schoolName);
                intent.putExtra("schoolId", schoolId);
                // cityId is put as an empty String extra, so it must be read with getStringExtra;
                // getIntExtra would return its default.
                intent.putExtra("cityId", "");
                intent.putExtra("provinceName", "");
                mContext.startActivity(intent);
            } else {
                // On "true" without isShowInfo, the task completes the login flow instead of
                // opening a screen.
                EGame.loginSucceed();
            }
        } else if (result.equals("false")) {
            if (mActivity != null) {
                mActivity.finish();
            }
            // Registration opens whether or not an activity was set to finish.
            mContext.startActivity(new Intent(mContext, EgameSchoolRegActivity.class));
            if (!isShowInfo) {
                // The promotional toast appears only in the login flow, when isShowInfo is false.
                Toast.makeText(mContext, "加入您的校园战队赢大奖啦！", Toast.LENGTH_LONG).show();
            }
        } else {
            DialogUtil.toast(mContext, result);
        }
    }
}
