/*
 * Pages through four full-screen welcome images, using one activity instance per image. Each tap
 * starts a fresh copy of this screen with the next "index" extra and finishes the current one.
 * After the last image it calls PreferenceUtil.setFirst and opens EgameWebActivity. Back is
 * swallowed, so the pages are left only by tapping through them.
 */
package com.branovex.sdk.uis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.branovex.utils.common.PreferenceUtil;

@SuppressWarnings("deprecation")
public class WelcomeActivity extends Activity implements View.OnClickListener {
	private ImageView view;
	private int[] images;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(this);
		// With no extra the index is 0, so egame_welcome1 is shown; every later copy gets its
		// index from onClick.
		index = getIntent().getIntExtra("index", 0);
		images = new int[] {
				getResources().getIdentifier("egame_welcome1", "drawable",
						getPackageName()),
				getResources().getIdentifier("egame_welcome2", "drawable",
						getPackageName()),
				getResources().getIdentifier("egame_welcome3", "drawable",
						getPackageName()),
				getResources().getIdentifier("egame_welcome4", "drawable",
						getPackageName()) };
		view.setBackgroundResource(images[index]);
		setContentView(view);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so pressing Back here does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		index++;
		// After the fourth image the index reaches 4. PreferenceUtil.setFirst is then called and
		// the web screen opens. Otherwise the next page starts and this one closes.
		if (index >= images.length) {
			PreferenceUtil.setFirst(getApplicationContext());
			Intent intent = new Intent(WelcomeActivity.this,
					EgameWebActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(WelcomeActivity.this,
					WelcomeActivity.class);
			intent.putExtra("index", index);
			startActivity(intent);
			finish();
		}
	}

}
