/*
 * Shows the school handed in by the launching intent and offers two exits. The close button just
 * finishes. The change row forwards the same four extras to EgameSchoolRegActivity and then
 * finishes, so this screen does not stay behind it on the back stack. The fields are filled once
 * in onCreate and only read in onClick.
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

public class EgameSchoolInfoActivity1 extends Activity implements View.OnClickListener {
	private Button egame_bt_close;
	private TextView egame_tv_cityname;
	private TextView egame_tv_update;
	private LinearLayout egame_ll_update;
	/**
	 * These four values are copied straight from the incoming intent; the two ints fall back to 0
	 * when their extra is missing.
	 */
	String schoolName;
	String provinceName;
	int  cityId;
	int schoolId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("egame_city_info", "layout", getPackageName()));

		// Views must be looked up before listeners are attached and before onCreate writes their
		// text.
		initView();
		initEvent();
		provinceName=getIntent().getStringExtra("provinceName");
		cityId=getIntent().getIntExtra("cityId", 0);
		schoolName=getIntent().getStringExtra("schoolName");
		schoolId=getIntent().getIntExtra("schoolId", 0);
		
		egame_tv_cityname.setText("您的学校: "+schoolName);
		egame_tv_update.setText(Html.fromHtml("<u>修改所在学校</u>"));
	}

	public void initView() {
		egame_tv_cityname=(TextView)findViewById(getResources().getIdentifier("egame_tv_cityname", "id", getPackageName()));
		egame_bt_close =(Button)findViewById(getResources().getIdentifier("egame_bt_close", "id", getPackageName()));
		egame_tv_update =(TextView)findViewById(getResources().getIdentifier("egame_tv_update", "id", getPackageName()));
		egame_ll_update = (LinearLayout)findViewById(getResources().getIdentifier("egame_ll_update", "id", getPackageName()));
	}

	public void initEvent() {
		egame_bt_close.setOnClickListener(this);
		egame_ll_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==egame_bt_close){
			finish();
		}else if(v==egame_ll_update){
			Intent intent=new Intent(EgameSchoolInfoActivity1.this,EgameSchoolRegActivity.class);
			// The keys match those EgameSchoolRegActivity.initData reads, where provinceName
			// becomes its cityName.
			intent.putExtra("schoolName", schoolName);
			intent.putExtra("schoolId", schoolId);
			intent.putExtra("cityId", cityId);
			intent.putExtra("provinceName", provinceName);
			startActivity(intent);
			finish();
		}
	}


}
