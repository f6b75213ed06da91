/*
 * Robolectric tests of the EGame entry points. Each test brings up a device and the community
 * server through Community.start, and may cache a logged-in user through login. It then calls
 * EGame's static methods and checks what follows: toasts, stored preferences, started intents and
 * pages the server serves. Work that EGame hands to background threads is awaited with waitFor,
 * which idles the main looper between polls. The checks rely on the server's data: game 1001,
 * channel "10000001" and users such as 10004 and 10005, while user id 99 makes uploads fail.
 */
package com.branovex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.sdk.uis.EgameTestActivity;
import com.branovex.sdk.uis.EgameWebActivity;
import com.branovex.sdk.uis.school.EgameSchoolWelcomeActivity;
import com.branovex.utils.common.HttpConnect;
import com.branovex.widgets.LoginDialog;

import com.branovex.config.Const;
import com.branovex.sdk.control.EGame;
import com.branovex.utils.common.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.branovex.Community.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EGameTest {

	@Test
	public void initReadsManifestAndStoresChannelUaAndHotGames() throws Exception {
		start("460030912121001");
		assertEquals(1001, EGame.getGameId());
		assertEquals(2001, EGame.getCpId());
		assertEquals("Tower Defense", EGame.getGameName());
		// The hot-games list arrives from a background task, so the test waits for the stored
		// recommend list to hold the server's "gameList" key. Only then does it check the channel,
		// which ends up both in the "game" preferences and in a "channel" file under
		// Const.DIRECTORY.
		waitFor(() -> PreferenceUtil.getRecommendList(EGame.getContext()).contains("gameList"));
		SharedPreferences game = RuntimeEnvironment.getApplication().getSharedPreferences("game", 0);
		assertEquals("10000001", game.getString("CHANNEL", null));
		assertEquals("10000001", new String(Files.readAllBytes(new File(Const.DIRECTORY, "channel").toPath())));
		assertFalse(PreferenceUtil.getUa(EGame.getContext()).isEmpty());
	}

	@Test
	public void aChannelThatCannotBeCopiedIsStillStored() throws Exception {
		File copy = new File(Const.DIRECTORY, "channel");
		// Deleting first lets mkdirs put an empty folder where the channel file would go. The test
		// then proves the preference is still written when the file copy cannot be.
		copy.delete();
		copy.mkdirs(); // a folder in the copy's place: the copy can't be written or read
		try {
			start("460030912121001");
			waitFor(() -> PreferenceUtil.getRecommendList(EGame.getContext()).contains("gameList"));
			assertEquals("10000001", RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).getString("CHANNEL", null));
		} finally {
			// File.delete removes the folder only because it is empty, so later tests can write
			// the channel file again.
			copy.delete();
		}
	}

	/**
	 * Starts with the SIM the server knows and caches a UserInfo with the given id as the
	 * logged-in user. The id decides whether uploads succeed: 10003 to 10005 are accepted and 99
	 * is not.
	 */
	private static Context login(int userId) throws Exception {
		EgameTestActivity a = start("460030912121001");
		PreferenceUtil.saveUserInfo(a, new UserInfo(userId, "13300000015", "思远", "460030912121001", "13300000015"));
		return a;
	}

	@Test
	public void submitScoreUploadsTheBetterScoreAndKeepsAFailedOne() throws Exception {
		Context c = login(10005);
		// A saved 4500 beats the submitted 100, so 4500 is uploaded, the toast names 4500, and the
		// saved score drops to 0.
		PreferenceUtil.saveScore(c, 10005, 4500);
		EGame.submitScore(100);
		waitFor(() -> toast().equals("成功上传4500分至达人榜"));
		assertEquals(0, PreferenceUtil.getSaveScore(c, 10005));
		assertTrue(HttpConnect.getHttpString(Urls.WEB_URL + "rank.jsp?gameId=1001").contains("思远 4500"));
		// With user 99 cached, the upload of 700 fails, so submitScore keeps 700 as that user's
		// saved score for a later try.
		PreferenceUtil.saveUserInfo(c, new UserInfo(99, "x", "x", "460030912121001", "x"));
		EGame.submitScore(700);
		waitFor(() -> toast().equals("成绩提交失败，已保存，下次再为您上传"));
		assertEquals(700, PreferenceUtil.getSaveScore(c, 99));
	}

	@Test
	public void achieveUploadsWithCachedIdsAndCachesThemOnFailure() throws Exception {
		Context c = login(10004);
		EGame.startEGame();
		// Achievement 3 is cached as pending before 7 is reached. The cache for 10004 empties once
		// the upload goes through.
		PreferenceUtil.saveAchieveId(c, 10004, "3");
		EGame.achieve(7, false);
		waitFor(() -> PreferenceUtil.getSaveAchieveIds(c, 10004).isEmpty());
		// Assigning mUserInfo switches the user without touching preferences. Each failed achieve
		// then appends its id to that user's cache, comma-separated in call order: "8", then
		// "8,9".
		EGame.mUserInfo = new UserInfo(99, "x", "x", "x", "x");
		EGame.achieve(8, false);
		waitFor(() -> PreferenceUtil.getSaveAchieveIds(c, 99).equals("8"));
		EGame.achieve(9, false);
		waitFor(() -> PreferenceUtil.getSaveAchieveIds(c, 99).equals("8,9"));
	}

	@Test
	public void withNobodyLoggedInPagesLogInFirstAndResultsWait() throws Exception {
		// No SIM and no saved user, so nobody is logged in.
		start(null);
		EGame.achieve(1, false);
		EGame.challengeOver(5, "100");
		EGame.pkOver("100");
		// Calls that only report a result show no dialog and start no screen while nobody is
		// logged in.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(next());
		// Each call that opens a page shows a LoginDialog instead. Dismissing it and resetting
		// ShadowDialog means the next iteration only sees its own dialog.
		Runnable[] calls = { EGame::startEGame, EGame::viewRankList, EGame::viewMoreGame, EGame::viewMoreDeveloperGame,
				EGame::enterPk, EGame::enterPkSM, EGame::schoolPkDaren, EGame::provinceHot };
		for (Runnable call : calls) {
			call.run();
			assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
			ShadowDialog.getLatestDialog().dismiss();
			ShadowDialog.reset();
		}
		assertNull(next());
	}

	@Test
	public void pagesOpenTheWebScreenWhichHandsAMatchStartToTheGame() throws Exception {
		Context c = login(10005);
		// With setFirst called, startEGame opens the web screen directly. In MoreTest's
		// first-entry test, without it, four welcome pages come first.
		PreferenceUtil.setFirst(c);
		EGame.startEGame();
		assertNull(next().getStringExtra("page"));
		// calls[i] must line up with pages[i]: each entry point opens EgameWebActivity with that
		// "page" extra.
		Runnable[] calls = { EGame::viewRankList, EGame::viewMoreGame, EGame::viewMoreDeveloperGame, EGame::enterPk,
				EGame::enterPkSM, EGame::schoolPkDaren, EGame::provinceHot, () -> EGame.pkOver("200") };
		String[] pages = { "rank", "moreGame", "developerGame", "PK", "PKSM", "mDarenSchool", "provinceHot", "pkover" };
		for (int i = 0; i < calls.length; i++) {
			calls[i].run();
			assertEquals(pages[i], next().getStringExtra("page"));
		}
		// Built with page "mDarenSchool", the web screen loads a WEB_URL_2 address that carries
		// game 1001 and the cached user 10005.
		Intent school = new Intent(c, EgameWebActivity.class).putExtra("page", "mDarenSchool");
		WebView web = (WebView) Robolectric.buildActivity(EgameWebActivity.class, school).setup().get().findViewById(
				c.getResources().getIdentifier("web_view", "id", c.getPackageName()));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Urls.WEB_URL_2 + "mDarenSchool.jsp?gameId=1001&USERID=10005"));
		// challengeOver(5, "300") puts score=300 and resultId=5 into the challengeOver.jsp
		// address.
		EGame.challengeOver(5, "300");
		web = (WebView) Robolectric.buildActivity(EgameWebActivity.class, next()).setup().get().findViewById(web.getId());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Urls.WEB_URL + "challengeOver.jsp?gameId=1001&USERID=10005&score=300&resultId=5&"));

		// A lambda cannot assign locals, so the listener records type and resultId into this
		// array.
		int[] started = new int[2];
		EGame.setOnChallengeListener((type, resultId) -> { started[0] = type; started[1] = resultId; });
		Intent pk = new Intent(c, EgameWebActivity.class).putExtra("page", "PK");
		EgameWebActivity a = Robolectric.buildActivity(EgameWebActivity.class, pk).setup().get();
		web = (WebView) a.findViewById(web.getId());
		// The PK page is fetched again from the server to find its first egame: link, the kind of
		// link the web view's client intercepts.
		String html = HttpConnect.getHttpString(shadowOf(web).getLastLoadedUrl());
		Matcher m = Pattern.compile("href=\"(egame:[^\"]*)\"").matcher(html);
		assertTrue(m.find());
		// An ordinary page address is left to the web view (false). The egame: link, with &amp;
		// turned back into & as a browser would, is taken over (true): it calls the listener with
		// PKTYPE_PK and a positive result id, and finishes the screen.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Urls.WEB_URL + "rank.jsp"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&")));
		assertEquals(EGame.PKTYPE_PK, started[0]);
		assertTrue(started[1] > 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void testScreenButtons() throws Exception {
		// login returns the EgameTestActivity that start built, so its buttons can be clicked.
		EgameTestActivity a = (EgameTestActivity) login(10003);
		PreferenceUtil.setFirst(a);
		// pages[i - 1] is the expected extra for button i. Button 2 is checked by its upload toast
		// and button 4 by the school welcome screen, so "score" and "school" are never compared.
		String[] pages = { null, "score", "rank", "school", "mDarenSchool", "provinceHot" };
		for (int i = 1; i <= 6; i++) {
			a.findViewById(a.getResources().getIdentifier("btn" + i, "id", a.getPackageName())).performClick();
			if (i == 2) {
				waitFor(() -> toast().startsWith("成功上传"));
			} else if (i == 4) {
				assertEquals(EgameSchoolWelcomeActivity.class.getName(), next().getComponent().getClassName());
			} else {
				Intent in = next();
				assertEquals(EgameWebActivity.class.getName(), in.getComponent().getClassName());
				assertEquals(pages[i - 1], in.getStringExtra("page"));
			}
		}
	}
}
