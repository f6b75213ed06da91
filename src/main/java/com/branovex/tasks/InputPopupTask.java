/*
 * Submits user-entered content, together with a call-service value and a user ID, and reports the
 * outcome to a ProgressListener. showProgress is called before the request. After it, hideProgress
 * and then setTaskResult are each called once, with a success flag and a message for the user.
 */
package com.branovex.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.branovex.config.Urls;
import com.branovex.utils.common.HttpConnect;
import com.branovex.widgets.ProgressListener;

import org.json.JSONObject;

public class InputPopupTask extends AsyncTask<String, Integer, String> {
    private Context mContext;
    private ProgressListener mListener;
    private String mCallService;
    private String mContent;
    private String mUserID;

    public InputPopupTask(Context context, ProgressListener listener, String callService, String content, String userID) {
        super();
        this.mContext = context;
        this.mListener = listener;
        this.mCallService = callService;
        this.mContent = content;
        this.mUserID = userID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.showProgress("数据提交中…");
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays null on any failure, which onPostExecute reports as a network error.
        String resultcode = null;
        try {
            String sJson = HttpConnect.getHttpString(Urls.submitInput(mContext, mCallService, mContent, mUserID));
            JSONObject obj = new JSONObject(sJson);
            // A response without "result" leaves resultcode null; a missing resultcode makes
            // getString throw, with the same effect.
            if (obj.has("result")) {
                JSONObject jObject = obj.getJSONObject("result");
                resultcode = jObject.getString("resultcode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mListener.hideProgress();
        if (result == null) {
            mListener.setTaskResult(false, "网络异常，请稍候重试！");
        } else if (result.equals("0")) {
            mListener.setTaskResult(true, "数据提交成功");
        } else {
            mListener.setTaskResult(false, "网络异常，请稍候重试！");
        }
    }
}
