/*
 * Collects a province and a school and submits them. The province row opens a picker with request
 * 1, and the school row opens a picker with request 2, which needs the chosen cityId.
 * onActivityResult tells the replies apart by result code, stores the id and name, and refreshes
 * the labels. Submit runs SubmitSchoolTask only when both ids are non-zero. Values handed in by
 * the intent act as a starting selection, and choosing a new province clears the school.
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

import com.branovex.tasks.SubmitSchoolTask;
import com.branovex.utils.common.L;

/**
 * 省市和学校有层级关系
 * 
 * 省市都可以点进去选择，学校需要先选择完省市才行。
 */
public class EgameSchoolRegActivity extends Activity implements View.OnClickListener {
	private Button egame_school_reg;
	private TextView egame_school_tv_city;
	private TextView egame_school_tv_school;
	private Activity activity;
	RelativeLayout egame_school_rl_city;
	RelativeLayout egame_school_rl_school;
	/**
	 * 0 means nothing is chosen; every check in onClick compares against it.
	 */
	private int cityId;//市区id
	private String cityName;//市区名称
	private int schoolId;//学校id
	private String schoolName;//学校名称
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("egame_school_reg", "layout", getPackageName()));
		activity = this;
		initView();
		initEvent();
		initData();
	}

	public void initView() {
		egame_school_tv_city = (TextView)findViewById(getResources().getIdentifier("egame_school_tv_city", "id", getPackageName()));
		egame_school_tv_school = (TextView)findViewById(getResources().getIdentifier("egame_school_tv_school", "id", getPackageName()));
		egame_school_reg = (Button)findViewById(getResources().getIdentifier("egame_school_reg", "id", getPackageName()));
		egame_school_rl_city = (RelativeLayout)findViewById(getResources().getIdentifier("egame_school_rl_city", "id", getPackageName()));
		egame_school_rl_school = (RelativeLayout)findViewById(getResources().getIdentifier("egame_school_rl_school", "id", getPackageName()));
	}

	public void initEvent() {
		egame_school_reg.setOnClickListener(this);
		egame_school_rl_city.setOnClickListener(this);
		egame_school_rl_school.setOnClickListener(this);
	}

	public void initData(){
		cityName=getIntent().getStringExtra("provinceName");
		cityId=getIntent().getIntExtra("cityId", 0);
		schoolName=getIntent().getStringExtra("schoolName");
		schoolId=getIntent().getIntExtra("schoolId", 0);
		
		// The school label is filled only when a valid province came in too, so a school is never
		// shown without its province. The ids themselves are kept even when the labels are not
		// set.
		if(cityName!=null&&!"".equals(cityName)&&cityId!=0){
		  egame_school_tv_city.setText(cityName);
			if(schoolName!=null&&!"".equals(schoolName)&&schoolId!=0){
			  egame_school_tv_school.setText(schoolName);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==egame_school_reg){
			// Province is checked before school, so with neither chosen the user sees the province
			// prompt.
			if(cityId!=0){
				if(schoolId!=0){
					new SubmitSchoolTask(this,schoolId,cityName,schoolName,cityId).execute();
				}else{
					Toast.makeText(EgameSchoolRegActivity.this, "请选择学校", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(EgameSchoolRegActivity.this, "请先选择您学校所在省", Toast.LENGTH_SHORT).show();
			}
		}else if(v==egame_school_rl_city){
			//进入选择省界面
			L.d("省市");
			Intent intent_city = new Intent(EgameSchoolRegActivity.this,EgameSchoolSelectProvinceActivity.class);
			startActivityForResult(intent_city, 1);
		}else if(v==egame_school_rl_school){
			if(cityId!=0){
				//进入选择学校界面
				Intent intent_school = new Intent(EgameSchoolRegActivity.this,EgameSchoolSelectSchoolActivity.class);
				// The school picker needs the city id to fetch its letters and schools.
				intent_school.putExtra("cityId", cityId);
				startActivityForResult(intent_school, 2);
			}else{
				Toast.makeText(EgameSchoolRegActivity.this, "请先选择您学校所在省", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pickers reply with result codes 1 and 2, not RESULT_OK. Leaving a picker with Back
		// yields RESULT_CANCELED and null data, so neither branch runs and the current choice
		// stays. The request code is not consulted.
		if(data!=null&&resultCode==1){
			L.d(data.getStringExtra("name"));
			L.d(data.getStringExtra("id"));
			// The id arrives as a string extra and is parsed here; a missing or non-numeric id
			// throws NumberFormatException.
			cityId=Integer.parseInt(data.getStringExtra("id"));
			cityName=data.getStringExtra("name");
			egame_school_tv_city.setText(cityName);
			// A new province invalidates the school, so the school id goes back to 0 and the label
			// to its placeholder, and a fresh school pick is needed before submit.
			egame_school_tv_school.setText("所在学校");
			schoolId=0;
			schoolName="";
		}else if(data!=null&&resultCode==2){
			L.d(data.getStringExtra("schoolName"));
			L.d(data.getStringExtra("schoolId"));
			schoolId=Integer.parseInt(data.getStringExtra("schoolId"));
			schoolName=data.getStringExtra("schoolName");
			egame_school_tv_school.setText(schoolName);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation first and is consumed. Any other key keeps its usual action.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AlertDialog alert_exit = new AlertDialog.Builder(EgameSchoolRegActivity.this).setTitle("退出").setMessage("亲，选择完学校即可参赛，确定退出么？").setPositiveButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					activity.finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			alert_exit.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
