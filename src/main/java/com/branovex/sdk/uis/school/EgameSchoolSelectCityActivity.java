/*
 * Shows a list of names in a grid, one button per name, and returns the tapped name to the caller.
 * onCreate sizes the container and starts GetCityTask with the isprovince and province extras. The
 * grid stays empty until initData receives a non-empty list. The flag passed to initData picks the
 * result code: 1 when it is true and 2 otherwise, with the name under the key name.
 */
package com.branovex.sdk.uis.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.branovex.tasks.GetCityTask;

import java.util.ArrayList;

/**
 * 显示在一个gridview里面，
 * 
 * gridview：显示省
 * 
 *
 */
public class EgameSchoolSelectCityActivity extends Activity implements View.OnClickListener {
	private GridView egame_gv_city;
	private CitysAdapter1 citysAdapter;
	private LinearLayout egame_ll_city;
	/**
	 * initData sets this before it installs the adapter, so every click sees the value that came
	 * with the current list.
	 */
	private boolean is_province;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("egame_school_select_city", "layout", getPackageName()));
		initView();
	    Display d = getWindowManager().getDefaultDisplay();
	    // The container spans the display width and is 30 pixels shorter than the display.
	    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(d.getWidth(), d.getHeight()-30);
	    egame_ll_city.setLayoutParams(params);
		initEvent();
		new GetCityTask(this,getIntent().getBooleanExtra("isprovince", false),getIntent().getStringExtra("province")).execute();
	}

	public void initView() {
		egame_ll_city = (LinearLayout)findViewById(getResources().getIdentifier("egame_ll_city", "id", getPackageName()));
		egame_gv_city = (GridView)findViewById(getResources().getIdentifier("egame_gv_city", "id", getPackageName()));
	}

	public void initEvent() {
		// Clicks are handled by the button inside each item, so this listener does nothing.
		egame_gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	
	/**
	 * 初始化市区信息
	 * 
	 * @param list
	 */
	public void initData(ArrayList<String> list,boolean isprovince){
		is_province=isprovince;
		// A null or empty list leaves any earlier adapter in place.
		if(list!=null&&list.size()>0){
			citysAdapter=new CitysAdapter1(list, this);
			egame_gv_city.setAdapter(citysAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	public class CitysAdapter1 extends BaseAdapter{

		private Context context;
		private ArrayList<String> data;
		private LayoutInflater inflater;
		public CitysAdapter1(ArrayList<String> list,Context context){
			data=list;
			this.context=context;
			inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public final int getCount() {
			return data.size();
		}

		@Override
		public final Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String city=data.get(position);
			// A new item view is inflated for every position and convertView is not reused, so
			// each view gets its own listener bound to its city.
			View view = inflater.inflate(getResources().getIdentifier("egame_school_select_city_item", "layout", getPackageName()), null);
			Button cityButton = (Button)view.findViewById(getResources().getIdentifier("egame_school_bt_city", "id", getPackageName()));
			cityButton.setText(city);
			cityButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both branches send the same extra and differ only in result code; neither
					// sends an id.
					if(is_province){
						Intent intent = new Intent();
						intent.putExtra("name", city);
						EgameSchoolSelectCityActivity.this.setResult(1, intent);
					}else{
						Intent intent = new Intent();
						intent.putExtra("name", city);
						EgameSchoolSelectCityActivity.this.setResult(2, intent);
					}
					EgameSchoolSelectCityActivity.this.finish();
				}
			});
			return view;
		}

		
	}
}
