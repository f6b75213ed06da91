/*
 * Sends a prebuilt request URL, passed to execute as params[0], and gives the server's resultcode
 * to HideSettingActivity.saveHideResult. The activity's own progress indicator is shown before the
 * request and hidden before the result is delivered.
 */
package com.branovex.tasks;

import android.os.AsyncTask;

import com.branovex.sdk.uis.HideSettingActivity;
import com.branovex.utils.common.HttpConnect;

import org.json.JSONObject;

public class HideSettingTask extends AsyncTask<String, String, String> {
    private HideSettingActivity mActivity;
    /**
     * Starts as "", so any failure reaches saveHideResult as "" and not null.
     */
    private String resultCode = "";

    public HideSettingTask(HideSettingActivity activity) {
        super();
        this.mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The string resource is looked up by name at runtime; an unknown name yields id 0.
        mActivity.showProgress(mActivity.getResources().getIdentifier("egame_waitModifyHide", "string", mActivity.getPackageName()));
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String sJson = HttpConnect.getHttpString(params[0]);
            JSONObject obj = new JSONObject(sJson);
            JSONObject result = obj.getJSONObject("result");

            resultCode = result.optString("resultcode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(String result) {
        mActivity.hideProgress();
        mActivity.saveHideResult(result);
    }
}
