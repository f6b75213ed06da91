/*
 * Uploads a list of achievement ids and keeps them in preferences until an upload is accepted. It
 * shows no UI.
 */
package com.branovex.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.branovex.config.Urls;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.PreferenceUtil;

import org.json.JSONObject;

public class UploadAchieveTask extends AsyncTask<String, String, String> {

	private Context mContext;
	private int mGameId;
	private int mUserId;
	private String mAchieveIds;

	public UploadAchieveTask(Context context, int gameId, int userId,
			String achieveId) {
		mContext = context;
		mGameId = gameId;
		mUserId = userId;
		mAchieveIds = achieveId;

	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String httpString = HttpConnect.getHttpString(Urls.getAchive(
					mContext, mUserId, mGameId, mAchieveIds));
			JSONObject json = new JSONObject(httpString);
			JSONObject result = json.getJSONObject("result");
			String ret = result.optString("resultcode");
			// Result codes 0 and 1 map to two distinct strings, but onPostExecute clears the
			// stored ids for both alike.
			if (ret.equals("0")) {// 上传成功
				return "true";
			} else if (ret.equals("1")) {
				return "true1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any other code, a parse error or a network failure returns an empty string, never null,
		// so onPostExecute can call equals on it safely.
		return "";
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result.equals("true")) {
			PreferenceUtil.clearAchieve(mContext, mUserId);
		} else if (result.equals("true1")) {
			PreferenceUtil.clearAchieve(mContext, mUserId);
		} else {
			// Saving the ids here keeps them for a later retry.
			PreferenceUtil.saveAchieveId(mContext, mUserId, mAchieveIds);
		}
	}
}
