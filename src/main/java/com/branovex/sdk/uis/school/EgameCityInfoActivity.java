/*
 * Shows the user's province and city, passed in as "provinceName" and "cityName" extras, with a
 * close button and an underlined link to change them. Tapping the change row opens
 * EgameCityRegActivity with the same values and closes this screen. The registration screen
 * therefore starts prefilled instead of locating the user.
 */
package com.branovex.sdk.uis.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EgameCityInfoActivity extends Activity implements View.OnClickListener {

	private TextView egame_tv_cityname;
	private Button egame_bt_close;
	private TextView egame_tv_update;
	private LinearLayout egame_ll_update;
	String cityName;
	String provinceName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("egame_city_info",
				"layout", getPackageName()));
		initView();
		initEvent();

		provinceName = getIntent().getStringExtra("provinceName");
		cityName = getIntent().getStringExtra("cityName");
		// If either extra is missing, string concatenation prints "null" in its place.
		egame_tv_cityname.setText("您的城市: " + provinceName + "  " + cityName);
		// Html.fromHtml turns the u tag into underlined text, so the label reads as a link.
		egame_tv_update.setText(Html.fromHtml("<u>修改所在地</u>"));
	}

	public void initView() {
		egame_tv_cityname = (TextView) findViewById(getResources()
				.getIdentifier("egame_tv_cityname", "id", getPackageName()));
		egame_bt_close = (Button) findViewById(getResources().getIdentifier(
				"egame_bt_close", "id", getPackageName()));
		egame_tv_update = (TextView) findViewById(getResources().getIdentifier(
				"egame_tv_update", "id", getPackageName()));
		egame_ll_update = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_ll_update", "id", getPackageName()));
	}

	public void initEvent() {
		egame_bt_close.setOnClickListener(this);
		egame_ll_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == egame_bt_close) {
			finish();
		} else if (v == egame_ll_update) {
			Intent intent = new Intent(EgameCityInfoActivity.this,
					EgameCityRegActivity.class);
			// The keys change here from provinceName/cityName to province/city, which are the
			// names EgameCityRegActivity reads.
			intent.putExtra("province", provinceName);
			intent.putExtra("city", cityName);
			startActivity(intent);
			finish();
		}
	}

}
