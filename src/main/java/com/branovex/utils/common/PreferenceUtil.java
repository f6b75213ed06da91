package com.branovex.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.branovex.beans.UserInfo;

/**
 * What the SDK keeps on the device: the last logged-in user, the score and achievement ids that
 * are still to be uploaded (per user), the UA, the recommended-game list and the first-time flags.
 */
public class PreferenceUtil {
	private static final String NAME = "egame";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveUserInfo(Context context, UserInfo info) {
		sp(context).edit().putInt("userId", info.getUserID())
				.putString("account", info.getAccount())
				.putString("nickname", info.getNickname())
				.putString("imsi", info.getImsi())
				.putString("phone", info.getPhoneNumber()).commit();
	}

	/** The last logged-in user, or null when nobody has logged in. */
	public static UserInfo getUserInfo(Context context) {
		SharedPreferences sp = sp(context);
		int userId = sp.getInt("userId", 0);
		if (userId == 0) {
			return null;
		}
		return new UserInfo(userId, sp.getString("account", ""), sp.getString(
				"nickname", ""), sp.getString("imsi", ""), sp.getString("phone",
				""));
	}

	public static void saveScore(Context context, int userId, int score) {
		sp(context).edit().putInt("score_" + userId, score).commit();
	}

	public static int getSaveScore(Context context, int userId) {
		return sp(context).getInt("score_" + userId, 0);
	}

	public static void clearScore(Context context, int userId) {
		sp(context).edit().remove("score_" + userId).commit();
	}

	/** Keeps the comma-separated achievement ids that failed to upload. */
	public static void saveAchieveId(Context context, int userId, String ids) {
		sp(context).edit().putString("achieve_" + userId, ids).commit();
	}

	public static String getSaveAchieveIds(Context context, int userId) {
		return sp(context).getString("achieve_" + userId, "");
	}

	public static void clearAchieve(Context context, int userId) {
		sp(context).edit().remove("achieve_" + userId).commit();
	}

	public static void saveUa(Context context, String ua) {
		sp(context).edit().putString("ua", ua).commit();
	}

	public static String getUa(Context context) {
		return sp(context).getString("ua", "");
	}

	public static void saveRecommendList(Context context, String list) {
		sp(context).edit().putString("recommend", list).commit();
	}

	public static String getRecommendList(Context context) {
		return sp(context).getString("recommend", "");
	}

	/** True until the school welcome screen has been answered. */
	public static boolean isFirstSchool(Context context) {
		return sp(context).getBoolean("firstSchool", true);
	}

	public static void setFirstSchool(Context context) {
		sp(context).edit().putBoolean("firstSchool", false).commit();
	}

	/** True until the welcome pages have been seen. */
	public static boolean isFirst(Context context) {
		return sp(context).getBoolean("first", true);
	}

	/** Marks the welcome pages as seen. */
	public static void setFirst(Context context) {
		sp(context).edit().putBoolean("first", false).commit();
	}
}
