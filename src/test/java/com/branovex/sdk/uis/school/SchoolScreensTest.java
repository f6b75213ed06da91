/*
 * Tests of the school and city competition screens against the community server. setUp gives a
 * device, starts the server and keeps its base address. login registers a new random phone on the
 * server and caches that user. Pickers are driven in three steps: open builds the requested
 * activity, tap clicks a grid cell, and answer passes the picker's result back with receiveResult,
 * because Robolectric does not return results between activities on its own. await polls while
 * idling the main looper, and HostGeocoder stands in for Geocoder in the city test.
 */
package com.branovex.sdk.uis.school;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branovex.beans.UserInfo;
import com.branovex.sdk.control.EGame;
import com.branovex.tasks.GetUserCityInfoTask;
import com.branovex.tasks.GetUserInfoTask;
import com.branovex.utils.common.HttpConnect;
import com.branovex.utils.common.PreferenceUtil;
import com.norrivik.engine.R;
import com.norrivik.start.Start;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import server.community.CommunityServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolScreensTest {

	/** The host's geocoder: the address of the one place it knows. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Must be set before any geocoder lookup in a test that uses this shadow.
		 */
		static Address place;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Coordinates are compared exactly, so only the fix at exactly the place's latitude
			// and longitude resolves. Anything else gets an empty list.
			boolean here = place.getLatitude() == latitude && place.getLongitude() == longitude;
			return here ? Collections.singletonList(place) : Collections.<Address>emptyList();
		}
	}

	private Application app;
	private String server;

	@Before
	public void setUp() throws Exception {
		Start.giveDevice();
		server = CommunityServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** A new player on the server, cached as the device's logged-in user. */
	private int login() throws Exception {
		// nextInt(89999999) gives 0 to 89999998, plus 10000000 that is always eight digits, so the
		// phone has 11 digits, e.g. 13910000000. The random part makes a clash with a phone
		// already registered by an earlier run unlikely.
		String phone = "139" + (10000000 + new Random().nextInt(89999999));
		int id = new JSONObject(get("four/user/userRegister.json?gender=1&mobilePhone=" + phone)).getInt("userId");
		PreferenceUtil.saveUserInfo(app, new UserInfo(id, phone, "n" + id, "460030912121001", phone));
		return id;
	}

	private String get(String path) throws Exception {
		// Every server path sits under /sns-clientV4/ at the address the server returned.
		return HttpConnect.getHttpString(server + "/sns-clientV4/" + path);
	}

	private JSONObject myInfo(int id) throws Exception {
		return new JSONObject(get("four/user/myInfo.json?USERID=" + id)).getJSONObject("myInfo");
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Up to 200 polls of 25 ms each, about 5 s, idling the main looper after each sleep. The
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The next activity that a started, once it has started one. */
	private static Intent started(Activity a, Class<?> expected) throws Exception {
		// Peeking first means the intent is consumed only once it exists.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class comes from the intent's component, so the caller's expected type is
		// just a cast.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Opens the picker that request asks for and taps the cell of its grid that reads text. */
	private static Activity tap(Intent request, int gridId, String text) throws Exception {
		Activity picker = open(request);
		AdapterView<?> grid = picker.findViewById(gridId);
		await(() -> grid.getAdapter() != null);
		// Passing no convertView builds a fresh cell each time, and every cell whose text matches
		// is clicked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Button cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.egame_school_bt_city);
			if (text.equals(cell.getText().toString())) {
				cell.performClick();
			}
		}
		return picker;
	}

	/** Hands a finished picker's result back to the screen that asked for it. */
	private static void answer(Activity caller, Intent request, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	// The welcome opens the first time only; join logs in first and goes to the school competition.
	@Test
	public void welcomeOpensOnceAndJoinsTheSchoolCompetition() throws Exception {
		login();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		EGame.init(game);
		EGame.schoolPk();
		Activity welcome = open(started(game, EgameSchoolWelcomeActivity.class));
		// The welcome title is the app's label.
		assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
				text(welcome, R.id.egame_tv_school_title));
		assertEquals("Join your school's team and play for its rank.", text(welcome, R.id.egame_tv_school_content));
		click(welcome, R.id.egame_join_school);
		// Join closes the welcome, starts school registration and ends the first time, so a second
		// schoolPk starts nothing.
		assertTrue(welcome.isFinishing());
		started(game, EgameSchoolRegActivity.class);
		assertFalse(PreferenceUtil.isFirstSchool(app));
		EGame.schoolPk();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	// The welcome's other button: cancel also ends the first time, and closes the welcome.
	@Test
	public void welcomeCancelEndsTheFirstTime() throws Exception {
		Activity welcome = Robolectric.buildActivity(EgameSchoolWelcomeActivity.class).setup().get();
		click(welcome, R.id.egame_school_cancel);
		assertTrue(welcome.isFinishing());
		assertFalse(PreferenceUtil.isFirstSchool(app));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	// The province and school pickers fill the form, a missing one is named, the school is saved and shown.
	@Test
	public void schoolCompetitionSavesTheChosenSchool() throws Exception {
		int id = login();
		EgameSchoolRegActivity reg = Robolectric.buildActivity(EgameSchoolRegActivity.class).setup().get();
		// A key other than back is not handled and does not close the form.
		assertFalse(reg.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse("only back may close the form", reg.isFinishing());
		click(reg, R.id.egame_school_reg);
		// Submitting with nothing picked names the province first, and later the school.
		assertEquals("请先选择您学校所在省", ShadowToast.getTextOfLatestToast());

		click(reg, R.id.egame_school_rl_city);
		Intent request = started(reg, EgameSchoolSelectProvinceActivity.class);
		answer(reg, request, tap(request, R.id.egame_gv_city, "广东省"));
		assertEquals("广东省", text(reg, R.id.egame_school_tv_city));
		click(reg, R.id.egame_school_reg);
		assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());

		click(reg, R.id.egame_school_rl_school);
		request = started(reg, EgameSchoolSelectSchoolActivity.class);
		// Tapping letter Z fills the school list, and its first row is chosen.
		Activity picker = tap(request, R.id.egame_gv_letter, "Z");
		ListView list = picker.findViewById(R.id.egame_lv_school);
		await(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		answer(reg, request, picker);
		assertEquals("中山大学", text(reg, R.id.egame_school_tv_school));
		((EgameSchoolSelectSchoolActivity) picker).initData(new ArrayList<Map<String, String>>()); // a letter with no schools
		assertNull("no earlier school stays listed", list.getAdapter());

		click(reg, R.id.egame_school_reg);
		started(reg, EgameSchoolInfoActivity1.class);
		// The chosen school is saved on the server as schoolId 4401.
		assertEquals(4401, myInfo(id).getInt("schoolId"));
		new GetUserInfoTask(reg, true).execute();
		assertEquals("您的学校: 中山大学", text(open(started(reg, EgameSchoolInfoActivity1.class)), R.id.egame_tv_cityname));
	}

	// A location fix set on the host fills the form; the city is saved without 省/市 and shown.
	@Test
	@Config(shadows = HostGeocoder.class)
	public void cityCompetitionSavesTheLocatedCity() throws Exception {
		int id = login();
		// The place's coordinates match the fix exactly, so the shadow geocoder resolves the fix
		// to this province and city.
		HostGeocoder.place = new Address(Locale.CHINA);
		HostGeocoder.place.setLatitude(23.13);
		HostGeocoder.place.setLongitude(113.26);
		HostGeocoder.place.setAdminArea("广东省");
		HostGeocoder.place.setLocality("广州市");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// With schoolEdition false in the manifest meta-data, join leads to the city form instead
		// of the school form.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putBoolean("schoolEdition", false);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		EGame.init(game);
		click(Robolectric.buildActivity(EgameSchoolWelcomeActivity.class).setup().get(), R.id.egame_join_school);
		Activity reg = open(started(game, EgameCityRegActivity.class));
		await(() -> "广州市".equals(text(reg, R.id.egame_city_tv_city)));
		assertEquals("广东省", text(reg, R.id.egame_city_tv_province));
		click(reg, R.id.egame_school_reg);
		// The city is passed on and saved without its 省/市 suffix: 广东省 becomes 广东 and 广州市 becomes
		// 广州.
		assertEquals("广州", started(reg, EgameCityInfoActivity.class).getStringExtra("cityName"));
		assertEquals("广东", myInfo(id).getString("province"));
		assertEquals("广州", myInfo(id).getString("city"));
		new GetUserCityInfoTask(game, true).execute();
		assertEquals("您的城市: 广东  广州", text(open(started(game, EgameCityInfoActivity.class)), R.id.egame_tv_cityname));
	}

	// The city picker: the extras fill the form; a new province clears the city, which is then asked for.
	@Test
	public void cityPickerListsProvincesThenTheirCities() throws Exception {
		login();
		// The province and city extras prefill the form.
		Intent extras = new Intent(app, EgameCityRegActivity.class).putExtra("province", "江苏省").putExtra("city", "南京市");
		EgameCityRegActivity reg = Robolectric.buildActivity(EgameCityRegActivity.class, extras).setup().get();
		assertEquals("南京市", text(reg, R.id.egame_city_tv_city));
		reg.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse("only back may close the form", reg.isFinishing());

		click(reg, R.id.egame_city_rl_province);
		Intent request = started(reg, EgameSchoolSelectCityActivity.class);
		// Choosing a new province resets the city to its placeholder, so submitting asks for a
		// city.
		answer(reg, request, tap(request, R.id.egame_gv_city, "广东省"));
		assertEquals("所在城市", text(reg, R.id.egame_city_tv_city));
		click(reg, R.id.egame_school_reg);
		assertEquals("请选择您所在城市", ShadowToast.getTextOfLatestToast());

		// The city picker now lists the cities of the chosen province.
		click(reg, R.id.egame_city_rl_city);
		request = started(reg, EgameSchoolSelectCityActivity.class);
		answer(reg, request, tap(request, R.id.egame_gv_city, "深圳市"));
		assertEquals("深圳市", text(reg, R.id.egame_city_tv_city));
		assertEquals("广东省", text(reg, R.id.egame_city_tv_province));
	}

	// Up to three schoolmates with their icons; a friend request disables its button, a second is refused.
	@Test
	public void schoolFriendsAndAFriendRequest() throws Exception {
		int id = login();
		get("four/user/modifyMyInfo.json?schoolId=4401&USERID=" + id);
		Intent intent = new Intent(app, EgameSchoolInfoActivity.class).putExtra("schoolName", "中山大学").putExtra("schoolId", 4401);
		EgameSchoolInfoActivity info = Robolectric.buildActivity(EgameSchoolInfoActivity.class, intent).setup().get();
		ImageView icon3 = info.findViewById(R.id.egame_school_friend_icon3);
		// Icons load in the background, so the wait is on the third icon before names are checked.
		await(() -> icon3.getDrawable() != null);
		assertEquals(View.VISIBLE, info.findViewById(R.id.egame_school_ll_title).getVisibility());
		assertEquals("小林", text(info, R.id.egame_school_friend_name1));
		assertEquals("晓雯", text(info, R.id.egame_school_friend_name3));

		Button add = info.findViewById(R.id.egame_school_friend_add2);
		add.performClick();
		// A sent request makes its button unclickable. A second click is refused with the server's
		// already-sent message.
		await(() -> !add.isClickable());
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		add.performClick();
		await(() -> "已经发送过好友请求".equals(ShadowToast.getTextOfLatestToast()));
	}

	// School friends with one who has no icon: the next friend's icon stays in its own row.
	@Test
	public void aFriendWithoutAnIconLeavesItsRowEmpty() throws Exception {
		EgameSchoolInfoActivity info = Robolectric.buildActivity(EgameSchoolInfoActivity.class).setup().get();
		ArrayList<Map<String, String>> friends = new ArrayList<Map<String, String>>();
		// The first friend has an empty icon, so icon1 stays empty while the second friend's image
		// still lands in icon2.
		friends.add(Map.of("userName", "小林", "userIcon", ""));
		friends.add(Map.of("userName", "阿杰", "userIcon", server + "/sns-clientV4/icon/7.png"));
		info.initData(friends);
		ImageView icon2 = info.findViewById(R.id.egame_school_friend_icon2);
		await(() -> icon2.getDrawable() != null);
		assertNull(((ImageView) info.findViewById(R.id.egame_school_friend_icon1)).getDrawable());
	}
}
