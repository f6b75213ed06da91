/*
 * Lets the user pick a school in two steps inside the city given by the cityId extra. onCreate
 * starts GetLetterTask and shows the letter grid, and initData(String[]) fills that grid. Tapping
 * a letter hides the grid, shows the school list and starts GetSchoolTask for that letter and
 * city, whose list reaches initData(ArrayList). Tapping the letter bar goes back to the grid, and
 * tapping a school returns its name and id as strings under result code 2. The fields schoollist
 * and activity are shared between these callbacks.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.tasks.GetLetterTask;
import com.branovex.tasks.GetSchoolTask;
import com.branovex.utils.common.L;

import java.util.ArrayList;
import java.util.Map;

/**
 * 需要传递市区id,获取字母和学校时使用到
 * 
 * 
 */
public class EgameSchoolSelectSchoolActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Set in onCreate and used by the letter buttons to start GetSchoolTask, where this would
	 * refer to the listener.
	 */
	private EgameSchoolSelectSchoolActivity activity;
	private LinearLayout egame_ll_school;
	private LetterAdapter letterAdapter;
	private GridView egame_gv_letter;
	private LinearLayout egame_school_ll_letter;
	private ListView egame_lv_school;
	private SchoolAdapter schoolAdapter;
	private TextView egame_tv_letter_name;
	/**
	 * 0 when the extra is absent; the letter bar switches views only when it is positive.
	 */
	private int cityId;
	private ArrayList<Map<String, String>> schoollist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier(
				"egame_school_select_school", "layout", getPackageName()));
		initView();
		// Assigned before any task starts and before any item can be clicked.
		activity = this;
		Display d = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(d.getWidth(),
				d.getHeight() - 30);
		egame_ll_school.setLayoutParams(params);
		cityId = getIntent().getIntExtra("cityId", 0);
		initEvent();
		new GetLetterTask(this, cityId).execute();
		// The screen starts with letters shown and schools hidden; every call site toggles the two
		// views together.
		showLetter(true);
		showSchool(false);
	}

	public void initView() {
		egame_school_ll_letter = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_school_ll_letter", "id", getPackageName()));
		egame_ll_school = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_ll_school", "id", getPackageName()));
		egame_lv_school = (ListView) findViewById(getResources().getIdentifier(
				"egame_lv_school", "id", getPackageName()));
		egame_tv_letter_name = (TextView) findViewById(getResources()
				.getIdentifier("egame_tv_letter_name", "id", getPackageName()));
		egame_gv_letter = (GridView) findViewById(getResources().getIdentifier(
				"egame_gv_letter", "id", getPackageName()));
		egame_school_ll_letter = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_school_ll_letter", "id", getPackageName()));
	}

	public void initEvent() {
		egame_school_ll_letter.setOnClickListener(this);
		egame_lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index schoollist directly, which holds because initData gives the
				// adapter the same list it stores in this field.
				String schoolName = schoollist.get(position).get("name");
				String schoolId = schoollist.get(position).get("id");
				Intent intent = new Intent();
				intent.putExtra("schoolName", schoolName);
				// The id is passed as a string; EgameSchoolRegActivity parses it, and code 2 is
				// the code it expects for a school.
				intent.putExtra("schoolId", schoolId);
				EgameSchoolSelectSchoolActivity.this.setResult(2, intent);
				EgameSchoolSelectSchoolActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化学校列表
	 * 
	 * @param schoollist
	 */
	public void initData(ArrayList<Map<String, String>> schoollist) {
		// The list is stored even when it is null or empty. An adapter is built only for a
		// non-empty list; otherwise the list view is left with no adapter, so no earlier school
		// stays shown.
		this.schoollist = schoollist;
		if (schoollist != null && schoollist.size() > 0) {
			schoolAdapter = new SchoolAdapter(schoollist, this);
		} else {
			schoolAdapter = null;
		}
		egame_lv_school.setAdapter(schoolAdapter);
	}

	/**
	 * 初始化字母表
	 * 
	 * @param letters
	 */
	public void initData(String[] letters) {
		// letters must not be null, because getCount reads its length when the grid asks for
		// items.
		letterAdapter = new LetterAdapter(letters, this);
		egame_gv_letter.setAdapter(letterAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == egame_school_ll_letter) {
			// With no valid city the views stay as they are and a toast is shown instead.
			if (cityId > 0) {
				showLetter(true);
				showSchool(false);
			} else {
				Toast.makeText(EgameSchoolSelectSchoolActivity.this, "请选择学校所在省",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showLetter(boolean bool) {
		if (bool) {
			egame_gv_letter.setVisibility(View.VISIBLE);
		} else {
			egame_gv_letter.setVisibility(View.GONE);
		}
	}

	public void showSchool(boolean bool) {
		if (bool) {
			egame_lv_school.setVisibility(View.VISIBLE);
		} else {
			egame_lv_school.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null reply is treated as a letter choice, and neither the request code nor the
		// result code is checked. The label is updated and a school search starts for that letter,
		// but unlike a letter button this does not switch the visible views.
		if (data != null) {
			String letter = data.getStringExtra("letter");
			L.d("选择了字母" + letter);
			egame_tv_letter_name.setText(letter);
			new GetSchoolTask(this, letter, cityId).execute();
		}
	}

	/**
	 * Rows show only names and have no click handling of their own; clicks go through the list
	 * view's item listener set in initEvent.
	 */
	public class SchoolAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<Map<String, String>> data;
		private LayoutInflater inflater;

		public SchoolAdapter(ArrayList<Map<String, String>> list, Context context) {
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
			final Map<String, String> schoolMap = data.get(position);
			View view = inflater.inflate(
					getResources().getIdentifier(
							"egame_school_select_school_item", "layout",
							getPackageName()), null);
			TextView schoolTextView = (TextView) view.findViewById(getResources()
					.getIdentifier("egame_tv_school_name", "id",
							getPackageName()));
			// Only the name is shown; the id is read from schoollist when the row is clicked.
			schoolTextView.setText(schoolMap.get("name"));
			return view;
		}

	}

	public class LetterAdapter extends BaseAdapter {

		private Context context;
		private String[] data;
		private LayoutInflater inflater;

		public LetterAdapter(String[] letters, Context context) {
			data = letters;
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			return data.length;
		}

		@Override
		public final Object getItem(int position) {
			return data[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Letter items reuse the city item layout and its button id.
			View view = inflater.inflate(
					getResources().getIdentifier(
							"egame_school_select_city_item", "layout",
							getPackageName()), null);
			Button letterButton = (Button) view.findViewById(getResources()
					.getIdentifier("egame_school_bt_city", "id",
							getPackageName()));
			letterButton.setText(data[position]);
			// position is final, so each button's listener keeps its own letter.
			letterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLetter(false);
					showSchool(true);
					egame_tv_letter_name.setText(data[position]);
					new GetSchoolTask(activity, data[position], cityId)
							.execute();
				}
			});
			return view;
		}

	}
}
