/*
 * Uploads the user's best score for a game, along with a hashed check key, and keeps a failed
 * score in preferences so a later run can send it again.
 */
package com.branovex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branovex.config.Urls;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.common.SecretUtilTools;
import com.branovex.utils.ui.DialogUtil;

import org.json.JSONObject;

public class UploadScoreTask extends AsyncTask<String, String, String> {

	private Context mContext;
	private int mGameId;
	private int mUserId;
	private int mScore;

	public UploadScoreTask(Context context, int gameId, int userId, int score) {
		mContext = context;
		mGameId = gameId;
		mUserId = userId;
		int savedScore = PreferenceUtil.getSaveScore(mContext, mUserId);
		// Sends whichever is higher, the stored unsent score or the new one. For example, 800
		// stored and 500 new uploads 800.
		mScore = savedScore > score ? savedScore : score;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// String concatenation, not addition, because the first operand is a String. User 12,
			// game 34 and score 560 give "1234560", which goes through
			// SecretUtilTools.encryptForMD5 before it is sent.
			String key = String.valueOf(mUserId) + mGameId + mScore;
			String httpString = HttpConnect.getHttpString(Urls
					.getUploadScore(mContext, mUserId, mGameId, mScore,
							SecretUtilTools.encryptForMD5(key)));
			JSONObject json = new JSONObject(httpString);
			JSONObject result = json.getJSONObject("result");
			String ret = result.optString("resultcode");
			if (ret.equals("0")) {
				return "true";
			} else {
				return result.optString("resultmsg", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null from an exception and an empty message both lead to the same save-for-retry path as
		// a server failure.
		if (TextUtils.isEmpty(result)) {
			DialogUtil.toastLong(mContext, "成绩提交失败，已保存，下次再为您上传");
			PreferenceUtil.saveScore(mContext, mUserId, mScore);
		} else {
			if (result.equals("true")) {
				DialogUtil.toastLong(mContext, "成功上传" + mScore + "分至达人榜");
				// The stored score is cleared only once the server reports code 0.
				PreferenceUtil.clearScore(mContext, mUserId);
			} else {
				DialogUtil.toastLong(mContext, "成绩提交失败，已保存，下次再为您上传");
				PreferenceUtil.saveScore(mContext, mUserId, mScore);
			}
		}
	}

}
