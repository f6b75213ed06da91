/*
 * Lets the user pick a province and city and submit them with SubmitCityTask. The pair comes from
 * the "province" and "city" extras, or, when either is missing or empty, from a location fix. The
 * two pick rows open EgameSchoolSelectCityActivity for a result, and onActivityResult writes the
 * choice back into provinceName and cityName. Those two fields are the shared state read by the
 * submit tap and the city row, and both demand a province first. Back asks before leaving, and
 * onDestroy stops the location client.
 */
package com.branovex.sdk.uis.school;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.branovex.tasks.SubmitCityTask;
import com.branovex.utils.common.L;

public class EgameCityRegActivity extends Activity implements View.OnClickListener {
	RelativeLayout egame_city_rl_province;
	RelativeLayout egame_city_rl_city;
	private TextView egame_city_tv_city;
	private TextView egame_city_tv_province;
	private Button egame_school_reg;
	private String cityName; // 用户所选城市
	private String provinceName; // 用户所选省份
	/**
	 * Stays null unless initCity ran, which is why onDestroy checks it before stopping.
	 */
	private LocationClient mLocationClient = null;
	/**
	 * Holds this screen so the dialog listener in onKeyDown can finish it.
	 */
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("egame_city_reg",
				"layout", getPackageName()));
		activity = this;
		initView();
		initEvent();
		initData();

		String province = getIntent().getStringExtra("province");
		String city = getIntent().getStringExtra("city");
		// The screen is prefilled only when both values are non-empty; a province without a city
		// still triggers a location lookup.
		if (province == null || "".equals(province) || city == null
				|| "".equals(city)) {
			initCity();
		} else {
			provinceName = province;
			cityName = city;
			egame_city_tv_city.setText(city);
			egame_city_tv_province.setText(province);
		}
	}

	private void initCity() {
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2);
		option.setProdName("com.branovex");
		mLocationClient.setLocOption(option);
		// When a fix arrives, this callback overwrites both names and both labels; a null location
		// leaves them unchanged.
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation location) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					String city = location.getCity();
					String province = location.getProvince();
					provinceName = province;
					cityName = city;
					egame_city_tv_city.setText(city);
					egame_city_tv_province.setText(province);
				}
			}
		});

		// For the client just built above, this branch normally starts location updates.
		if (mLocationClient != null) {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			} else {
				mLocationClient.start();
			}
		}
	}

	public void initView() {
		egame_city_tv_city = (TextView) findViewById(getResources()
				.getIdentifier("egame_city_tv_city", "id", getPackageName()));
		egame_city_tv_province = (TextView) findViewById(getResources()
				.getIdentifier("egame_city_tv_province", "id",
						getPackageName()));
		egame_school_reg = (Button) findViewById(getResources().getIdentifier(
				"egame_school_reg", "id", getPackageName()));
		egame_city_rl_city = (RelativeLayout) findViewById(getResources()
				.getIdentifier("egame_city_rl_city", "id", getPackageName()));
		egame_city_rl_province = (RelativeLayout) findViewById(getResources()
				.getIdentifier("egame_city_rl_province", "id",
						getPackageName()));
	}

	public void initEvent() {
		egame_school_reg.setOnClickListener(this);
		egame_city_rl_province.setOnClickListener(this);
		egame_city_rl_city.setOnClickListener(this);
	}

	public void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v == egame_school_reg) {
			if (provinceName == null || "".equals(provinceName)) {
				Toast.makeText(this, "请先选择您所在省", Toast.LENGTH_SHORT).show();
				return;
			}
			if (cityName == null || "".equals(cityName)) {
				Toast.makeText(this, "请选择您所在城市", Toast.LENGTH_SHORT).show();
				return;
			}
			new SubmitCityTask(this, provinceName, cityName).execute();
		} else if (v == egame_city_rl_province) {
			Intent intent = new Intent(EgameCityRegActivity.this,
					EgameSchoolSelectCityActivity.class);
			intent.putExtra("isprovince", true);
			intent.putExtra("province", "");
			startActivityForResult(intent, 1);
		} else if (v == egame_city_rl_city) {
			if (provinceName == null || "".equals(provinceName)) {
				Toast.makeText(this, "请先选择您所在省", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(EgameCityRegActivity.this,
					EgameSchoolSelectCityActivity.class);
			intent.putExtra("isprovince", false);
			intent.putExtra("province", provinceName);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == 1) {
			L.d(data.getStringExtra("name"));
			provinceName = data.getStringExtra("name");
			egame_city_tv_city.setText("所在城市");
			egame_city_tv_province.setText(provinceName);
			cityName = "";
		} else if (data != null && resultCode == 2) {
			cityName = data.getStringExtra("name");
			egame_city_tv_city.setText(cityName);
		}
	}

	/**
	 * Back asks for confirmation first and is consumed. Any other key keeps its usual action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 点击了返回键
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("亲，选择完城市即可参赛，确定退出么？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									activity.finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		
		super.onDestroy();
	}
}
