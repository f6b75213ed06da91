/*
 * Builds request URLs for the community server as plain strings and returns them to callers. Apart
 * from getHelpURL, each method joins BASE_URL, an endpoint path and its query parameters, then
 * appends the shared tracking parameters from getLogParams, and many of them log the result.
 * getLogParams reads the app version code, telephony identifiers, the stored UserInfo, channel
 * values from the "game" preferences and the UA from PreferenceUtil, so each call needs a Context
 * that can reach these. Apart from a few encoded values, parameters are concatenated exactly as
 * given.
 */
package com.branovex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.branovex.beans.UserInfo;
import com.branovex.utils.common.L;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.StringUtil;

import java.net.URLEncoder;

public class Urls {
	private static final String TAG = "URLS";
	// community.url: the server to use (CommunityServer.start() sets it to its loopback address)
	public static final String URL = System.getProperty("community.url", "http://203.0.113.13:8084");
	public static final String BASE_URL = URL + "/sns-clientV4/";
	public static final String WEB_URL = URL + "/egame-web-new/";
	public static final String WEB_URL_2 = URL + "/sns-clientV4/four/jspView/";

	public static String submitInput(Context context, String callService, String content, String userID) {
		// callService is inserted raw and followed by "&content=", so it has to supply the
		// endpoint path and open the query with "?" itself; only content goes through
		// StringUtil.encode.
		String url = BASE_URL + callService + "&content=" + StringUtil.encode(content) + "&USERID=" + userID + "&"
				+ getLogParams(context);
		L.d(TAG, "submitInput:" + url);
		return url;
	}
	
	public static String getUpdateIconUrl(Context context,String strID){
		String url = BASE_URL + "four/user/uploadIcon.json?USERID="+strID+"&" + getLogParams(context);
		L.d(TAG, "getUpdateIconUrl:" + url);
		return url;
	}
	
	public static String saveHide(Context context , int homePage,int sendMessage,int myAge,int mySite,String USERID){
		String url = BASE_URL + "four/config/privacySettings.json?USERID="+USERID+"&canSeeHomepage="+homePage+"&canSendMessage="+sendMessage+"&showAge="+myAge+"&showLocation="+mySite+"&" + getLogParams(context);
		return url;
	}
	
	/**
	 * 密码修改
	 * 
	 * @param USERID
	 *            用户ID
	 * @param oldCipher
	 *            原密码
	 * @param newCipher
	 *            新密码
	 * @return
	 */
	public static String modifyPassword(Context context, String USERID, String oldCipher, String newCipher) {
		String url = BASE_URL + "four/config/passwordModify.json?USERID=" + USERID + "&oldCipher=" + oldCipher
				+ "&newCipher=" + newCipher + "&" + getLogParams(context);
		return url;
	}

	/**
	 * 获取手机号码
	 */
	public static String getMobilePhone(Context context, String imsi) {
		String url = BASE_URL + "four/basic/getMobilePhone.json?imsi=" + imsi + "&" + getLogParams(context);
		L.d("getMobilePhone url=" + url);
		return url;
	}

	/**
	 * 找回密码
	 * 
	 * @param phone
	 *            电话号码
	 * @return
	 */
	public static String getFindPasswordUrl(Context context, String phone) {
		String url = BASE_URL + "four/user/retrievePassword.json?phone=" + phone + "&" + getLogParams(context);
		L.d("getFindPasswordUrl url=" + url);
		return url;
	}

	public static String getLoginUrl(Context context, String phone, String cipher, String imsi) {
		String url = BASE_URL + "four/user/userLogin.json?account=" + phone + "&cipher=" + cipher + "&imsi=" + imsi
				+ "&" + getLogParams(context);
		// Only the log line is masked: for cipher "abc" the log shows "&cipher=***", while the
		// returned URL still carries the value.
		L.d("getLoginUrl url=" + url.replace("&cipher=" + cipher, "&cipher=***"));
		return url;
	}

	/**
	 * 用户注册
	 * 
	 * @param phone
	 *            电话号码
	 * @param gender
	 *            性别
	 * @return
	 */
	public static String getUserRegisterUrl(String phone, String gender, Context context) {
		String url = BASE_URL + "four/user/userRegister.json?mobilePhone=" + phone + "&gender=" + gender + "&"
				+ getLogParams(context);
		L.d("getUserRegisterUrl url=" + url);
		return url;
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phone
	 *            电话号码
	 * @return
	 */
	public static String getValidateCodeTask(Context context, String phone) {
		String url = BASE_URL + "four/action/getValidateCode.json?phone=" + phone + "&" + getLogParams(context);
		L.d("getValidateCodeTask url=" + url);
		return url;
	}

	/**
	 * 获取我的信息Url
	 * 
	 * @param userId
	 * @return
	 */
	public static String getUserInfoUrl(Context context, int userId) {
		String url = BASE_URL + "four/user/myInfo.json?USERID=" + userId + "&" + getLogParams(context);
		L.d("getUserInfoUrl url=" + url);
		return url;
	}

	/**
	 * 上传分数
	 * 
	 * @param context
	 * @param userId
	 * @param gameId
	 * @param score
	 * @return
	 */
	public static String getUploadScore(Context context, int userId, int gameId, int score) {
		String url = BASE_URL + "SDK/game/uploadScore.json?USERID=" + userId + "&gameId=" + gameId + "&score=" + score
				+ "&" + getLogParams(context);
		L.d("getUploadScore url=" + url);
		return url;
	}

	/**
	 * 上传分数
	 * 
	 * @param context
	 * @param userId
	 * @param gameId
	 * @param score
	 * @param code
	 * @return
	 */
	public static String getUploadScore(Context context, int userId, int gameId, int score, String code) {
		// Differs from the four-argument overload by calling commitScore.json instead of
		// uploadScore.json and by adding the code parameter.
		String url = BASE_URL + "SDK/game/commitScore.json?USERID=" + userId + "&gameId=" + gameId + "&score=" + score
				+ "&code=" + code + "&" + getLogParams(context);
		L.d("getUploadScore url=" + url);
		return url;
	}

	/**
	 * 达成成就
	 * 
	 * @param context
	 * @param userId
	 * @param gameId
	 * @param achiveId
	 * @return
	 */
	public static String getAchive(Context context, int userId, int gameId, String achiveId) {
		String url = BASE_URL + "SDK/game/reachAchieve.json?gameId=" + gameId + "&USERID=" + userId + "&achieveId="
				+ achiveId + "&" + getLogParams(context);
		L.d("getAchive url=" + url);
		return url;
	}

	/**
	 * 进入客服中心链接
	 * 
	 * @return
	 */
	public static String getHelpURL() {
		// A fixed address that uses neither BASE_URL nor getLogParams, so it needs no Context.
		String url = "http://wapgame.example/c/tohelp";
		return url;
	}

	/**
	 * 进入客服服务软件更新Url
	 * 
	 * @return
	 */
	public static String CheckUAAndUpdate(Context context, String model, String os, String vga, String alias,
			String version, String imsi, String brand) {
		// Only model passes through URLEncoder.encode; the other values are inserted as given.
		String url = BASE_URL + "four/basic/softupdate.json?model=" + URLEncoder.encode(model) + "&os=" + os + "&vga="
				+ vga + "&version=" + version + "&alias=" + alias + "&imsi=" + imsi + "&brand=" + brand + "&"
				+ getLogParams(context);
		L.d(TAG, "CheckUAAndUpdate:" + url);
		return url;
	}

	/**
	 * 获取首页推荐游戏列表 /sns-clientV4/four/game/getGameListByHot.json?
	 * startIndex=0&pageSize=10 &UA=终端终端号
	 * 
	 * @param ua
	 *            终端号
	 * @return
	 */
	public static String getRecommendGameUrl(Context context, String ua) {
		String url = BASE_URL + "four/game/getGameListByHot.json?startIndex=0&pageSize=10&UA=" + ua + "&"
				+ getLogParams(context);
		L.d(TAG, "getRecommendGameUrl:" + url);
		return url;
	}

	/**
	 * 返回参数
	 * 
	 * @param context
	 * @return
	 */
	public static String getLogParams(Context context) {
		// Stays 0 when the package lookup throws NameNotFoundException, so LOGVERSION=0 shows that
		// the version could not be read.
		int version = 0;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
			version = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Appending "" turns a null subscriber id into the text "null" rather than leaving it
		// empty.
		String imsi = telManager.getSubscriberId() + "";

		// Not converted here; StringBuilder.append writes a null String as "null" as well.
		String meid = telManager.getDeviceId();
		UserInfo info = PreferenceUtil.getUserInfo(context);
		String userid = "0";
		String phonenum = "00000000000";
		// Without stored user info the defaults are kept: LOGUSERID=0 and a PHONENUM of eleven
		// zeros.
		if (info != null) {
			userid = info.getUserID() + "";
			phonenum = info.getPhoneNumber();
		}

		SharedPreferences sp = context.getSharedPreferences("game", Context.MODE_PRIVATE);
		// Missing keys give empty strings, which leaves "&CHANNEL=&SUBCHANNEL=" with no values.
		String channel = sp.getString("CHANNEL", "");
		String subchannel = sp.getString("SUBCHANNEL", "");

		String ua = PreferenceUtil.getUa(context);
		String fromer = "10030102";
		StringBuilder sb = new StringBuilder();
		// The result begins with "&", while the callers above already add their own "&" before
		// calling this method.
		sb.append("&LOGUSERID=").append(userid).append("&LOGUA=").append(ua).append("&CHANNEL=").append(channel)
				.append("&SUBCHANNEL=").append(subchannel).append("&LOGIMSI=").append(imsi).append("&LOGMEID=")
				.append(meid).append("&PHONENUM=").append(phonenum).append("&FROMER=").append(fromer)
				.append("&LOGVERSION=").append(version);
		return sb.toString();
	}

	public static String getCitys(Context context) {
		// Calls the same endpoint as getProvinces, and the two differ only in fetchCityFlag (0
		// here, 1 there).
		String url = BASE_URL + "four/basic/provinceAndCityList.json?fetchCityFlag=0&" + getLogParams(context);
		return url;
	}

	public static String getProvinces(Context context) {
		String url = BASE_URL + "four/basic/provinceAndCityList.json?fetchCityFlag=1&" + getLogParams(context);
		return url;
	}

	/**
	 * 获取学校字母
	 * 
	 * @param cityId
	 * @return
	 */
	public static String getLetters(int cityId, Context context) {
		// The cityId argument is sent under the provinceId parameter name.
		String url = BASE_URL + "four/basic/schoolInitial.json?provinceId=" + cityId + "&" + getLogParams(context);
		return url;
	}

	public static String getSchool(int provinceId, String letter, Context context) {
		String url = BASE_URL + "four/basic/shcoolList.json?provinceId=" + provinceId + "&schoolInitial=" + letter + "&"
				+ getLogParams(context);
		return url;
	}

	public static String submitSchool(String provinceName, int schoolID, int USERID, Context context) {
		String url = BASE_URL + "four/user/modifyMyInfo.json?USERID=" + USERID + "&schoolId=" + schoolID + "&"
				+ getLogParams(context);
		return url;
	}
	
	public static String submitCity(String provinceName, String cityName,int USERID, Context context){
		// Province and city names go through URLEncoder.encode, so non-ASCII names reach the query
		// percent-encoded.
		String url = BASE_URL + "four/user/modifyMyInfo.json?USERID=" + USERID +"&province=" + URLEncoder.encode(provinceName) + "&city=" + URLEncoder.encode(cityName) + "&" + getLogParams(context);
		return url;
	}
	
	public static String getUserInfo(int USERID , Context context){
		// Builds the same myInfo.json URL as getUserInfoUrl, but takes the arguments in the other
		// order and does not log.
		String url = BASE_URL+"four/user/myInfo.json?USERID="+USERID+"&" + getLogParams(context);
		return url;
	}
	
	public static String getSchoolFriend(int USERID ,Context context,int schoolId,int startIndex,int pageSize){
		// startIndex and pageSize are passed straight through for paging, and nothing here checks
		// that they are not negative.
		String url = BASE_URL + "SDK/daRRen/schoolFriendsList.json?USERID=" +USERID+ "&schoolId=" + schoolId + "&startIndex=" + startIndex + "&pageSize=" + pageSize + "&"
		+ getLogParams(context);
		return url;
	}
	
	public static String addSchoolFriend(int myId,Context context,int friendId){
		// The requesting user goes in as USERID and the target as friendId.
		String url = BASE_URL + "four/user/requestAddFriend.json?friendId="+friendId+"&USERID=" +myId + "&" + getLogParams(context);
		return url;
	}
}
