package com.branovex.sdk.uis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branovex.beans.UserInfo;
import com.branovex.config.Urls;
import com.branovex.sdk.control.EGame;
import com.branovex.sdk.control.OnChallengeListener;
import com.branovex.utils.common.PreferenceUtil;

/**
 * Shows a community web page for the logged-in user: the "page" extra names it (none: the main
 * page), with "score" and "resultId" for the match results. The main page is first shown after
 * the welcome pages. A link to egame://start?type=T&resultId=N starts a match: it is handed to
 * EGame's OnChallengeListener and the game comes back.
 */
public class EgameWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String page = getIntent().getStringExtra("page");
		if (page == null && PreferenceUtil.isFirst(this)) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}
		setContentView(getResources().getIdentifier("egame_web", "layout", getPackageName()));
		WebView web = (WebView) findViewById(getResources().getIdentifier("web_view", "id",
				getPackageName()));
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return startChallenge(url);
			}
		});
		web.loadUrl(pageUrl(page));
	}

	private String pageUrl(String page) {
		boolean school = "mDarenSchool".equals(page) || "provinceHot".equals(page);
		UserInfo user = PreferenceUtil.getUserInfo(this);
		Intent in = getIntent();
		String url = (school ? Urls.WEB_URL_2 : Urls.WEB_URL) + (page == null ? "index" : page)
				+ ".jsp?gameId=" + EGame.getGameId() + "&USERID="
				+ (user == null ? 0 : user.getUserID());
		if (in.hasExtra("score")) {
			url += "&score=" + Uri.encode(in.getStringExtra("score"));
		}
		if (in.hasExtra("resultId")) {
			url += "&resultId=" + in.getIntExtra("resultId", 0);
		}
		return url + "&" + Urls.getLogParams(this);
	}

	/** A page's match start (type EGame.PKTYPE_PK or PKTYPE_CHALLENGE) goes to the game. */
	private boolean startChallenge(String url) {
		Uri uri = Uri.parse(url);
		if (!"egame".equals(uri.getScheme()) || !"start".equals(uri.getHost())) {
			return false;
		}
		OnChallengeListener listener = EGame.getOnChallengeListener();
		if (listener != null) {
			listener.OnChallengeStart(Integer.parseInt(uri.getQueryParameter("type")),
					Integer.parseInt(uri.getQueryParameter("resultId")));
		}
		finish();
		return true;
	}
}
