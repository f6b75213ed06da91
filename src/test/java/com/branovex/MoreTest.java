/*
 * Tests of the more, hide-setting, recommend and welcome screens. Each test builds the activity
 * with Robolectric after Community.start, then clicks views found by resource name. It checks the
 * intents started, the results set, the toasts shown and whether the screen finishes.
 */
package com.branovex;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.branovex.beans.UserInfo;
import com.branovex.sdk.control.EGame;
import com.branovex.sdk.uis.EgameWebActivity;
import com.branovex.sdk.uis.HideSettingActivity;
import com.branovex.sdk.uis.MoreActivity;
import com.branovex.sdk.uis.RecomFriendActivity;
import com.branovex.sdk.uis.WelcomeActivity;
import com.branovex.utils.common.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.branovex.Community.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private static View v(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	@Test
	public void moreScreenOpensItsRowsAndReturnsProductListAndExit() throws Exception {
		start(null);
		// A new MoreActivity shows its title bar.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(View.VISIBLE, v(more, "top_title").getVisibility());
		v(more, "hideSetting").performClick();
		assertEquals(HideSettingActivity.class.getName(), next().getComponent().getClassName());
		v(more, "help").performClick();
		// Help opens an ACTION_VIEW intent rather than an SDK screen.
		assertEquals(Intent.ACTION_VIEW, next().getAction());
		v(more, "recommend").performClick();
		assertEquals(RecomFriendActivity.class.getName(), next().getComponent().getClassName());
		// productList ends the screen with result type "more". A second instance is needed for
		// exit, because the first one is already finishing.
		v(more, "productList").performClick();
		assertEquals("more", shadowOf(more).getResultIntent().getStringExtra("type"));
		assertTrue(more.isFinishing());
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		v(more, "exit").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
		assertEquals("exit", shadowOf(more).getResultIntent().getStringExtra("type"));
	}

	@Test
	public void hideSettingSavesPrivacyAndChangesThePassword() throws Exception {
		start(null);
		HideSettingActivity h = Robolectric.buildActivity(HideSettingActivity.class).setup().get();
		// User 10004's password on the server is 444444, which the checks below rely on.
		PreferenceUtil.saveUserInfo(h, new UserInfo(10004, "13300000014", "大伟", "", "13300000014"));
		((RadioButton) v(h, "myAgeJhy")).setChecked(true);
		v(h, "save").performClick();
		waitFor(() -> toast().equals("隐私设置已保存"));
		// Each row holds the original, new and confirm fields plus the expected toast. The checks
		// run locally in this order: empty original, new password outside 6 to 25 characters,
		// confirm not matching.
		String[][] cases = { { "", "abc123", "abc123", "请输入原密码" }, { "444444", "ab", "ab", "新密码为6-25位字母或数字" },
				{ "444444", "abc123", "abc124", "两次输入的新密码不一致" } };
		for (String[] c : cases) {
			((EditText) v(h, "originalPassword")).setText(c[0]);
			((EditText) v(h, "newPassword")).setText(c[1]);
			((EditText) v(h, "confirmPassword")).setText(c[2]);
			v(h, "modify").performClick();
			assertEquals(c[3], toast());
		}
		((EditText) v(h, "originalPassword")).setText("999999");
		((EditText) v(h, "confirmPassword")).setText("abc123");
		v(h, "modify").performClick();
		waitFor(() -> toast().equals("原密码错误"));
		((EditText) v(h, "originalPassword")).setText("444444");
		v(h, "modify").performClick();
		waitFor(() -> toast().equals("密码修改成功"));
		// A successful change clears the new-password field.
		assertEquals("", ((EditText) v(h, "newPassword")).getText().toString());
	}

	@Test
	public void recommendToAFriendSharesTheGame() throws Exception {
		start(null);
		RecomFriendActivity r = Robolectric.buildActivity(RecomFriendActivity.class).setup().get();
		EditText text = (EditText) r.findViewById(com.norrivik.engine.R.id.com_facebook_tooltip_bubble_view_bottom_pointer);
		// The share text is filled in beforehand with the game's name in 《》 and a path containing
		// its id 1001.
		assertTrue(text.getText().toString().contains("《Tower Defense》") && text.getText().toString().contains("/1001/"));
		View send = r.findViewById(com.norrivik.engine.R.id.com_facebook_tooltip_bubble_view_top_pointer);
		// Send wraps an ACTION_SEND-style intent carrying the field's text in a chooser.
		send.performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
		text.setText(new String(new char[130]).replace('\0', 'a'));
		// The field keeps at most 120 of the 130 characters set.
		assertEquals(120, text.length());
		text.setText("");
		// With empty text, send starts nothing.
		send.performClick();
		assertNull(next());
		r.findViewById(com.norrivik.engine.R.id.com_facebook_tooltip_bubble_view_text_body).performClick();
		assertTrue(r.isFinishing());
	}

	@Test
	public void firstEntryShowsTheFourWelcomePagesThenTheWebPage() throws Exception {
		start(null);
		// The user is assigned directly and setFirst is never called, so this is a first entry.
		EGame.mUserInfo = new UserInfo(10001, "13300000011", "小林", "", "13300000011");
		EGame.startEGame();
		// The web screen built from startEGame's intent finishes at once and starts the first
		// welcome page.
		assertTrue(Robolectric.buildActivity(EgameWebActivity.class, next()).setup().get().isFinishing());
		Intent in = next();
		// Each of the four welcome pages swallows back, and a click on its content finishes it and
		// starts the next page. The fourth page leads back to the web screen.
		for (int page = 0; page < 4; page++) {
			assertEquals(WelcomeActivity.class.getName(), in.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(WelcomeActivity.class, in).setup().get();
			assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
			((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
			assertTrue(a.isFinishing());
			in = next();
		}
		Activity web = Robolectric.buildActivity(EgameWebActivity.class, in).setup().get();
		WebView view = (WebView) v(web, "web_view");
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("/egame-web-new/index.jsp?gameId=1001&USERID=0"));
	}
}
