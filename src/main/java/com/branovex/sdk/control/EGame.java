/*
 * Static entry point of the SDK. `init` stores the context, reads the game id, CP id and game name
 * from manifest metadata, and starts `GetRecommendAndUaTask`. That task saves channel data, a UA
 * string and a recommendation list into preferences. Each public action works the same way. If a
 * user is held in `mUserInfo`, it opens `EgameWebActivity` with a "page" extra or starts an upload
 * task. Otherwise it stores the wanted action in `mState` (plus a score or achievement id) and
 * calls `login`, and `loginSucceed` later replays that action. `init` must run first, because
 * every method uses `mContext`.
 */
package com.branovex.sdk.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.branovex.beans.UserInfo;
import com.branovex.config.Const;
import com.branovex.config.Urls;
import com.branovex.sdk.uis.EgameWebActivity;
import com.branovex.sdk.uis.school.EgameSchoolWelcomeActivity;
import com.branovex.tasks.GetMobilePhoneTask;
import com.branovex.tasks.GetUserCityInfoTask;
import com.branovex.tasks.GetUserInfoTask;
import com.branovex.tasks.UploadAchieveTask;
import com.branovex.tasks.UploadScoreTask;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.L;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;
import com.branovex.utils.ui.Utils;
import com.branovex.widgets.LoginDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * All members are static, so one context, one held user and one pending action are shared by every
 * caller in the process.
 */
public class EGame {

	/** 提交分数 **/
	private static final byte SUBMIT_SCORE = 1;
	/** 排行榜 **/
	private static final byte RANK_LIST = 2;
	/** 更多游戏 **/
	private static final byte MORE_GAME = 3;
	/** 成就 **/
	private static final byte ACHIEVE = 4;
	/** 智趣联盟PK **/
	private static final byte PK = 5;
	/** PK神马 **/
	private static final byte PKSM = 6;
	/** 报名加入学校PK **/
	private static final byte JOIN_SCHOOL_PK = 7;
	/** 校长名校 **/
	private static final byte DAREN_SCHOOL = 8;
	/** 游戏开发者选游戏 **/
	private static final byte DEVELOPER_GAME = 9;
	/** 报名加入城市PK **/
	private static final byte JOIN_CITY_PK = 10;
	/** 校长省区PK **/
	private static final byte PROVINCE_HOT = 11;
	/** EGAME入口 **/
	private static final byte EGAME = 0;

	public static final String ACTION_RESTART_CHALLENGE = "com.branovex.sdk.ACTION_RESTART_CHALLENGE";
	public static final String ACTION_START_PK_MODEL = "com.branovex.sdk.ACTION_START_PK_MODEL";
	/** 智趣联盟PK类型 **/
	public static final int PKTYPE_PK = 0x01;
	/** 挑战赛类型 **/
	public static final int PKTYPE_CHALLENGE = 0x02;

	/**
	 * Set only by `init`; until then it is null and every method that uses it fails.
	 */
	private static Context mContext;
	private static int mGameId = 0;
	private static int cpId = 0;
	private static String gamename;
	/**
	 * Pending action that `loginSucceed` replays after a login. It is set just before `login()`
	 * when no user is held, and `init` resets it to `EGAME`, which opens the main web page.
	 */
	private static byte mState = EGAME;
	/**
	 * A non-null value is what most entry points treat as "logged in". It is set by `loginSucceed`
	 * and `submitScore`, and cleared by `init`.
	 */
	public static UserInfo mUserInfo = null;
	/**
	 * Score kept only so the `SUBMIT_SCORE` replay in `loginSucceed` can upload it.
	 */
	private static int mScoreBak = 0;
	/**
	 * Achievement id kept only for the `ACHIEVE` replay in `loginSucceed`.
	 */
	private static int mAchieveId = 0;

	public static Context getContext() {
		return mContext;
	}

	

	/**
	 * This class only stores and returns the listener; nothing here calls it.
	 */
	private static OnChallengeListener onChallengeListener;

	public static OnChallengeListener getOnChallengeListener() {
		return onChallengeListener;
	}

	/**
	 * 开始PK挑战赛监听类
	 */
	public static void setOnChallengeListener(
			OnChallengeListener onChallengeListener) {
		EGame.onChallengeListener = onChallengeListener;
	}

	/**
	 * 初始化EGAME SDK
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// State is cleared before the metadata read, but `cpId` is not, so it keeps its previous
		// value if that read fails.
		mContext = context;
		mGameId = 0;
		mState = EGAME;
		mUserInfo = null;
		mScoreBak = 0;
		gamename = null;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// `ApplicationInfo.metaData` is null when the manifest declares no meta-data, so the
			// NPE lands in the catch and the ids stay 0.
			mGameId = info.metaData.getInt("gameId");
			cpId = info.metaData.getInt("cpId");
			gamename = info.metaData.getString("gameName");
			L.d("gameId=" + mGameId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Zero doubles as "not found", so the warning also appears when the key exists with value
		// 0.
		if (mGameId == 0) {
			Toast.makeText(context, "无法读取游戏ID信息，请检查AndroidManifest.xml",
					Toast.LENGTH_SHORT).show();
		}
		// Fire-and-forget; the result of the task is not used here.
		new GetRecommendAndUaTask().execute("");
	}

	/**
	 * 返回游戏ID
	 */
	public static int getGameId() {
		return mGameId;
	}

	/**
	 * 返回游戏名称
	 */
	public static String getGameName() {
		return gamename;
	}

	/**
	 * 返回CP_ID
	 */
	public static int getCpId() {
		return cpId;
	}

	/**
	 * Decides how to log in from the SIM IMSI and the cached user. With no SIM, a cached user logs
	 * in at once, else the dialog opens. With a SIM, a cache whose IMSI matches is reused; a
	 * missing cache or a different IMSI starts `GetMobilePhoneTask`.
	 */
	private static void login() {

		UserInfo cacheinfo = PreferenceUtil.getUserInfo(mContext);
		System.out.println("getImsi");
		String imsi = Utils.getIMSI(mContext);
		System.out.println("imsi = " + imsi);
		if (TextUtils.isEmpty(imsi)) {
			L.d("当前没有手机卡，用最后一次登录的帐号信息登录");
			if (cacheinfo == null) {
				L.d("没有登录缓存信息，打开登录界面进行登录");
				// 打开登录对话框
				LoginDialog dialog = new LoginDialog(mContext);
				dialog.show();
			} else {
				L.d("有登录信息，用缓存进行登录");
				DialogUtil.toastMy(mContext, cacheinfo.getNickname()+",欢迎回来");
				loginSucceed();
			}
		}else {
			if (cacheinfo == null) {
				L.d("没有登录缓存信息，反查手机号进行登录");
				new GetMobilePhoneTask(mContext, imsi).execute();
			} else {
				L.d("有登录信息，用缓存进行登录");
				// Example: cached IMSI A with current SIM A logs in from the cache; current SIM B
				// makes a fresh lookup, so a swapped card never reuses the old account.
				if (imsi.equals(cacheinfo.getImsi())) {
					L.d("当前手机卡和上次登录手机卡一致，用最后一次登录的帐号信息登录");
					DialogUtil.toastMy(mContext, cacheinfo.getNickname()+",欢迎回来");
					loginSucceed();
				} else {
					L.d("当前手机卡和上次登录手机卡不一致，用当前手机卡登录");
					new GetMobilePhoneTask(mContext, imsi).execute();
				}
			}
		}

	}
	 /**
	  * Same decision table as `login`, but without side effects. It returns null in every case
	  * where `login` would show the dialog or start a lookup.
	  */
	 private static UserInfo getUserInfo(){
		 UserInfo cacheinfo = PreferenceUtil.getUserInfo(mContext);
			String imsi = Utils.getIMSI(mContext);
			if (TextUtils.isEmpty(imsi)) {
				L.d("当前没有手机卡，用最后一次登录的帐号信息登录");
				if (cacheinfo == null) {
					L.d("没有登录缓存信息，打开登录界面进行登录");
					return null;
				} else {
					L.d("有登录信息，用缓存进行登录");
					return cacheinfo;
				}
			}else {
				if (cacheinfo == null) {
					L.d("没有登录缓存信息，反查手机号进行登录");
					return null;
				} else {
					L.d("有登录信息，用缓存进行登录");
					if (imsi.equals(cacheinfo.getImsi())) {
						L.d("当前手机卡和上次登录手机卡一致，用最后一次登录的帐号信息登录");
						return cacheinfo;
					} else {
						L.d("当前手机卡和上次登录手机卡不一致，用当前手机卡登录");
						return null;
					}
				}
			}
	 }

	/**
	 * 进行登录操作的后续操作
	 */
	public static void loginSucceed() {
		System.out.println("loginSucceed");
		// The cache is read again instead of trusting the caller, so if it is still empty the
		// login dialog opens again below.
		mUserInfo = PreferenceUtil.getUserInfo(mContext);
		if (mUserInfo != null) {
			System.out.println("state=" + mState);
			switch (mState) {
			case EGAME:
				System.out.println("startActivity");
				Intent extra = new Intent(mContext, EgameWebActivity.class);
				mContext.startActivity(extra);
				System.out.println("startActivity done");
				break;
			case SUBMIT_SCORE:
				new UploadScoreTask(mContext, mGameId, mUserInfo.getUserID(),
						mScoreBak).execute();
				break;
			case RANK_LIST:

				Intent intent = new Intent(mContext, EgameWebActivity.class);
				intent.putExtra("page", "rank");
				mContext.startActivity(intent);

				break;
			case MORE_GAME:
				Intent intent1 = new Intent(mContext, EgameWebActivity.class);
				intent1.putExtra("page", "moreGame");
				mContext.startActivity(intent1);
				break;
			case ACHIEVE:
				// Stored ids are joined with the new one. For example, "3,5" plus 7 gives "3,5,7",
				// and an empty store plus 7 gives "7".
				String ids = PreferenceUtil.getSaveAchieveIds(mContext,
						mUserInfo.getUserID());
				if (!TextUtils.isEmpty(ids)) {
					ids += "," + mAchieveId;
				} else {
					ids = mAchieveId + "";
				}
				new UploadAchieveTask(mContext, mGameId, mUserInfo.getUserID(),
						ids).execute();
				break;
			case PK:
				Intent intent2 = new Intent(mContext, EgameWebActivity.class);
				intent2.putExtra("page", "PK");
				mContext.startActivity(intent2);
				break;
			case PKSM:
				Intent intent3 = new Intent(mContext, EgameWebActivity.class);
				intent3.putExtra("page", "PKSM");
				mContext.startActivity(intent3);
				break;
			case JOIN_SCHOOL_PK:
				// This replay passes `mContext`, not the welcome activity that `joinSchoolPk`
				// hands to its task, because that activity was already finished before login.
				new GetUserInfoTask(mContext, true).execute();
				break;
			case DAREN_SCHOOL:
				Intent intent4 = new Intent(mContext, EgameWebActivity.class);
				intent4.putExtra("page", "mDarenSchool");
				mContext.startActivity(intent4);
				break;
			case DEVELOPER_GAME:
				Intent intentdgame = new Intent(mContext, EgameWebActivity.class);
				intentdgame.putExtra("page", "developerGame");
				mContext.startActivity(intentdgame);
				break;
			case PROVINCE_HOT:
				Intent intent6 = new Intent(mContext, EgameWebActivity.class);
				intent6.putExtra("page", "provinceHot");
				mContext.startActivity(intent6);
				break;
			case JOIN_CITY_PK:
				new GetUserCityInfoTask(mContext, true).execute();
				break;
			}
		} else {
			LoginDialog dialog = new LoginDialog(mContext);
			dialog.show();
		}
	}

	/**
	 * 跳转到EGame主入口
	 */
	public static void startEGame() {

		// Lines up to the `mUserInfo` check only print context diagnostics and change nothing.
		if (mContext != null) {
			System.out.println("isRestricted = "+mContext.isRestricted());
		}else {
			System.out.println( "mContext = null");
		}
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			System.out.println("isFinishing = "+activity.isFinishing());
		}
		// `login()` leaves `mState` as it is, so `loginSucceed` replays whatever action was set
		// last, which is `EGAME` right after `init`.
		if (mUserInfo != null) {
			System.out.println("startActivity");
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			mContext.startActivity(intent);
		} else {
			login();
		}
	}

	/**
	 * 提交游戏分数到EGame后台
	 * 
	 * @param score
	 *            游戏分数
	 */
	public static void submitScore(int score) {
		// This path uses `getUserInfo` rather than `mUserInfo`, so a valid cached account uploads
		// with no UI and is also held for later calls.
		UserInfo info= getUserInfo();
		if(info!=null){
			mUserInfo=info;
			new UploadScoreTask(mContext, mGameId, info.getUserID(), score).execute();
		}else{
			mState = SUBMIT_SCORE;
			mScoreBak = score;
			login();
		}
	}

	/**
	 * 打开排行榜界面
	 */
	public static void viewRankList() {
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "rank");
			mContext.startActivity(intent);
		} else {
			mState = RANK_LIST;
			login();
		}
	}

	/**
	 * 提交成就ID，连同本地缓存的成就ID一起提交
	 * 
	 * @param achieve
	 *            成就ID
	 * @param showLogin
	 *            当玩家未登录时，是否主动弹出登录界面，当为true时，会主动弹出登录界面，为false时，不主动弹出
	 */
	public static void achieve(int achieve, boolean showLogin) {
	
		// When there is no user and `showLogin` is false, the achievement is dropped; nothing is
		// stored for later.
		if (mUserInfo != null) {
			String ids = PreferenceUtil.getSaveAchieveIds(mContext,
					mUserInfo.getUserID());
			if (!TextUtils.isEmpty(ids)) {
				ids += "," + achieve;
			} else {
				ids = achieve + "";
			}
			new UploadAchieveTask(mContext, mGameId, mUserInfo.getUserID(), ids)
					.execute();
		} else {
			if (showLogin) {
				mState = ACHIEVE;
				mAchieveId = achieve;
				login();
			}
		}
	}

	/**
	 * 跳转EGame更多游戏页面
	 */
	public static void viewMoreGame() {
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "moreGame");
			mContext.startActivity(intent);
		} else {
			mState = MORE_GAME;
			login();
		}
	}

	/**
	 * 跳转更多游戏开发者游戏选择界面
	 */
	public static void viewMoreDeveloperGame() {
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "developerGame");
			mContext.startActivity(intent);
		} else {
			mState = DEVELOPER_GAME;
			login();
		}
	}

	/**
	 * 跳转智趣联盟页面
	 */
	public static void enterPk() {
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "PK");
			mContext.startActivity(intent);
		} else {
			mState = PK;
			login();
		}
	}

	/**
	 * 跳转PK神马页面
	 */
	public static void enterPkSM() {
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "PKSM");
			mContext.startActivity(intent);
		} else {
			mState = PKSM;
			login();
		}
	}

	/**
	 * With no user held nothing happens, and there is no login fallback. `resultId` goes as an int
	 * extra and `score` as a string.
	 */
	public static void challengeOver(int resultId, String score) {
		L.d(resultId + "");
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "challengeOver");
			intent.putExtra("score", score);
			intent.putExtra("resultId", resultId);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 跳转PK完成页
	 * 
	 * @param score
	 *            自己得分
	 */
	public static void pkOver(String score) {
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "pkover");
			intent.putExtra("score", score);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 首次进入时跳转校长个人赛欢迎界面
	 */
	public static void schoolPk() {
		// Opens the welcome screen only while `PreferenceUtil` reports a first visit; login state
		// is not checked.
		if (PreferenceUtil.isFirstSchool(mContext)) {
			Intent intent = new Intent(mContext,
					EgameSchoolWelcomeActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 跳转校长个人赛首页
	 */
	public static void schoolPkDaren() {
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "mDarenSchool");
			mContext.startActivity(intent);
		} else {
			mState = DAREN_SCHOOL;
			login();
		}
	}

	/**
	 * 跳转校长省区PK赛首页
	 */
	public static void provinceHot() {
		if (mUserInfo != null) {
			Intent intent = new Intent(mContext, EgameWebActivity.class);
			intent.putExtra("page", "provinceHot");
			mContext.startActivity(intent);
		} else {
			mState = PROVINCE_HOT;
			login();
		}
	}

	/**
	 * 报名加入学校PK，未登录时先登录
	 */
	public static void joinSchoolPk(EgameSchoolWelcomeActivity a) {
		// When logged in, the task gets the activity itself. Otherwise the activity is finished
		// first, and the later replay runs against `mContext`.
		if (mUserInfo != null) {
			GetUserInfoTask task = new GetUserInfoTask(a, true);
			task.setActivity(a);
			task.execute();
		} else {
			mState = JOIN_SCHOOL_PK;
			a.finish();
			login();
		}
	}

	/**
	 * 报名加入城市PK，未登录时先登录
	 */
	public static void joinCityPk(EgameSchoolWelcomeActivity a) {
		if (mUserInfo != null) {
			GetUserCityInfoTask task = new GetUserCityInfoTask(a, true);
			task.setActivity(a);
			task.execute();
		} else {
			mState = JOIN_CITY_PK;
			a.finish();
			login();
		}
	}

	/**
	 * Nested static task that reads the outer static `mContext`, so `init` must set it before
	 * execute.
	 */
	static class GetRecommendAndUaTask extends
			AsyncTask<String, Integer, String> {

		SharedPreferences sharedPreferences = null;

		@Override
		protected String doInBackground(String... params) {
			try {
				// If the package lookup fails, the version is sent as "0".
				int lastVersion = 0;
				try {
					PackageInfo pInfo = mContext.getPackageManager()
							.getPackageInfo(
									mContext.getApplicationInfo().packageName,
									0);
					lastVersion = pInfo.versionCode;
				} catch (Exception e) {
					e.printStackTrace();
				}
				sharedPreferences = mContext.getSharedPreferences("game", Context.MODE_PRIVATE);
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// String concatenation turns a null subscriber id into the text "null" instead of
				// throwing.
				String imsi = telephonyManager.getSubscriberId() + "";
				String ua = URLEncoder.encode(Build.MODEL);
				String version = Build.VERSION.SDK;
				String vna = URLEncoder.encode(Build.BRAND);
				String channel = "";

				String subchannel = "";
				// The subchannel is the first line of a system file; it stays empty when the file
				// is absent or unreadable.
				try {
					File file = new File("system/etc/egame_uid.txt");
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(new FileInputStream(file)));
					subchannel = reader.readLine();
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Channel order: the bundled asset, which is also copied to Const.DIRECTORY; then
				// that copy if the asset cannot be read; then the fixed default. A channel read
				// from the asset is kept when only the copying fails.
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(mContext.getResources()
									.getAssets().open("channel.txt")));
					channel = reader.readLine();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(
									Const.DIRECTORY + "/channel")));
					writer.write(channel);
					writer.close();
					reader.close();
				} catch (IOException e) {
					// The saved copy is tried only when the asset read failed before any channel
					// was read. If that also fails, the fixed default is used.
					if ("".equals(channel)) {
						try {
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(new FileInputStream(
											Const.DIRECTORY + "/channel")));
							channel = reader.readLine();
							reader.close();
						} catch (Exception e2) {
							channel = "01345337";
						}
					}
				}
				// `commit` writes synchronously, so the channel values are stored before the
				// network requests begin.
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("CHANNEL", channel);
				edit.putString("SUBCHANNEL", subchannel);
				edit.commit();
				// The first response must be JSON. Its "defineua" is saved and then read back as a
				// parameter of the recommendation URL, so the two requests must run in this order.
				String json = HttpConnect
						.getHttpString(Urls.CheckUAAndUpdate(
								mContext,
								ua,
								version,
								Utils.getVga(mContext),
								"TP_WVGA",
								lastVersion + "",
								imsi,
								vna
								));
				// Any failure in either request or in parsing jumps to the outer catch, leaving
				// the UA or recommendation list as previously stored.
				JSONObject object = new JSONObject(json);
				String uas = object.optString("defineua");
				PreferenceUtil.saveUa(mContext, uas);
				L.d(PreferenceUtil.getUa(mContext));
				String recommendList = HttpConnect.getHttpString(Urls
						.getRecommendGameUrl(mContext,
								PreferenceUtil.getUa(mContext)));
				PreferenceUtil.saveRecommendList(mContext, recommendList);
				L.d(PreferenceUtil.getRecommendList(mContext));
				return "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null result marks failure and "" marks success, though `onPostExecute` does not
			// look at either.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

}
