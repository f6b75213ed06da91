/*
 * Lists provinces in a grid and returns the tapped one to the caller. onCreate sizes the container
 * and starts GetProvinceTask. The grid fills once initData receives a non-empty list of maps, each
 * read through the keys name and id. Tapping a province button sets result code 1 with both values
 * as string extras and finishes, which is the reply EgameSchoolRegActivity parses.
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

import com.branovex.tasks.GetProvinceTask;
import com.branovex.utils.common.L;

import java.util.ArrayList;
import java.util.Map;

/**
 * 显示在一个gridview里面，
 * 
 * gridview：显示省
 * 
 * 
 */
public class EgameSchoolSelectProvinceActivity extends Activity implements
		View.OnClickListener {
	private GridView egame_gv_city;
	private CitysAdapter citysAdapter;
	private LinearLayout egame_ll_city;
	/**
	 * Kept so the grid's item listener can look up a row by position; it is the same list the
	 * adapter holds.
	 */
	private ArrayList<Map<String, String>> cityList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("egame_school_select_province", "layout", getPackageName()));
		initView();
		Display d = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(d.getWidth(),
				d.getHeight() - 30);
		egame_ll_city.setLayoutParams(params);
		initEvent();
		new GetProvinceTask(this).execute();
	}

	public void initView() {
		egame_ll_city = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_ll_city", "id", getPackageName()));
		egame_gv_city = (GridView) findViewById(getResources().getIdentifier(
				"egame_gv_city", "id", getPackageName()));
	}

	public void initEvent() {
		egame_gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only logs the name; the selection itself is returned by the button inside each
				// item.
				L.i(cityList.get(position).get("name"));
			}
		});
	}

	/**
	 * 初始化省份信息
	 * 
	 * @param list
	 */
	public void initData(ArrayList<Map<String, String>> list) {
		cityList = list;
		// The list is stored even when null or empty, but the adapter is replaced only for a
		// non-empty one.
		if (list != null && list.size() > 0) {
			citysAdapter = new CitysAdapter(list, this);
			egame_gv_city.setAdapter(citysAdapter);
		}
	}

	@Override
	public void onClick(View v) {
	}

	public class CitysAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<Map<String, String>> data;
		private LayoutInflater inflater;

		public CitysAdapter(ArrayList<Map<String, String>> list, Context context) {
			data = list;
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			final Map<String, String> cityMap = data.get(position);
			// Every call inflates a fresh item from the shared city item layout; convertView is
			// not reused.
			View view = inflater.inflate(
					getResources().getIdentifier(
							"egame_school_select_city_item", "layout",
							getPackageName()), null);
			Button cityButton = (Button) view.findViewById(getResources()
					.getIdentifier("egame_school_bt_city", "id",
							getPackageName()));
			cityButton.setText(cityMap.get("name"));
			cityButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					L.d(cityMap.get("name"));
					Intent intent = new Intent();
					intent.putExtra("name", cityMap.get("name"));
					// The id stays a string here; the caller converts it with Integer.parseInt, so
					// it must hold a decimal integer.
					intent.putExtra("id", cityMap.get("id"));
					// Code 1 is the code the caller checks for a province, whereas a Back press
					// yields RESULT_CANCELED.
					EgameSchoolSelectProvinceActivity.this.setResult(1, intent);
					EgameSchoolSelectProvinceActivity.this.finish();
				}
			});
			return view;
		}

	}
}
