/*
 * Shows the school-contest welcome screen and sends the player to the school or city contest.
 * onCreate must call initView before initEvent and initData, because both use the view fields that
 * initView sets. initData fills the title with the app's label and fills the body with the
 * "gamecontent" string from the application's manifest meta-data. The join button reads the
 * "schoolEdition" meta-data flag to choose between EGame.joinSchoolPk and EGame.joinCityPk. Both
 * buttons record PreferenceUtil.setFirstSchool, and only cancel closes the screen.
 */
package com.branovex.sdk.uis.school;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branovex.sdk.control.EGame;
import com.branovex.utils.common.PreferenceUtil;

public class EgameSchoolWelcomeActivity extends Activity implements
		View.OnClickListener {

	private Button bt_join_school;
	private Button egame_school_cancel;
	
	private TextView egame_tv_school_title;
	private TextView egame_tv_school_content;
	
	/**
	 * Default title, replaced in initData by the application label; it stays in place if the
	 * package lookup throws.
	 */
	private String appName = "校园争霸赛";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name with getIdentifier instead of R constants,
		// so resources with these exact names must exist in the host package; a missing name
		// yields 0.
		setContentView(getResources().getIdentifier("egame_school_welcome", "layout", getPackageName()));
		
		// 初始化View
		initView();
		// 设置监听
		initEvent();
		// 设置数据
		initData();
	}
	
	public void initView() {

		// 参加校园赛
		bt_join_school = (Button) findViewById(getResources()
				.getIdentifier("egame_join_school", "id", getPackageName()));
		// 取消
		egame_school_cancel = (Button) findViewById(getResources()
				.getIdentifier("egame_school_cancel", "id", getPackageName()));

		egame_tv_school_title = (TextView) findViewById(getResources().getIdentifier("egame_tv_school_title", "id", getPackageName()));
		egame_tv_school_content = (TextView) findViewById(getResources().getIdentifier("egame_tv_school_content", "id", getPackageName()));
		
	}

	/**
	 * 添加监听
	 * 
	 */
	public void initEvent() {

		// 参加校园赛
		bt_join_school.setOnClickListener(this);
		// 取消
		egame_school_cancel.setOnClickListener(this);

	}

	public void initData() {
		
		 try { 
			// Label lookup goes through PackageInfo.applicationInfo, so the title shows the label
			// the launcher uses.
			PackageInfo pkg = this.getPackageManager().getPackageInfo(getApplication().getPackageName(), 0); 
			appName = pkg.applicationInfo.loadLabel(getPackageManager()).toString(); 
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		 egame_tv_school_title.setText(appName);
		
		 try {
			ApplicationInfo appInfo = this.getPackageManager()
					 .getApplicationInfo(getPackageName(),
					         PackageManager.GET_META_DATA);
			// The value comes from the application's meta-data bundle, fetched with GET_META_DATA.
			String gamecontent = appInfo.metaData.getString("gamecontent");
			egame_tv_school_content.setText(gamecontent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == bt_join_school) {
			
			// 根据meta-data判断是校园版还是城市版
			Boolean schoolEdition = false;
			try {
				ApplicationInfo appInfo = this.getPackageManager()
						 .getApplicationInfo(getPackageName(),
						         PackageManager.GET_META_DATA);
				// Bundle.getBoolean returns false when the key is absent, so without this entry,
				// or if the lookup throws, the city contest is chosen.
				schoolEdition = appInfo.metaData.getBoolean("schoolEdition");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			
			if(schoolEdition) {
				EGame.joinSchoolPk(this);
			} else {
				EGame.joinCityPk(this);
			}
			
			
			// The join path records the first-visit flag but leaves this activity open.
			PreferenceUtil.setFirstSchool(this);
			
		} else if (v == egame_school_cancel) {
			
			// Cancel records the same flag as join before closing, so either button counts as
			// having seen the screen.
			PreferenceUtil.setFirstSchool(this);
			this.finish();
		} 

	}

}
