/*
 * Shows which school ranking the user's scores go to, plus up to three schoolmates, each with a
 * name, an icon and an add-friend button. onCreate builds parallel lists of the three rows' views
 * and, when a stored user exists, starts GetSchoolFriendsTask with this screen. initData takes the
 * friend maps, fills and reveals the rows, and starts GetListIconAsyncTask with this screen.
 * initIcon then draws the loaded icons. The add buttons read friendList by position, so they
 * depend on initData having stored the list.
 */
package com.branovex.sdk.uis.school;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovex.beans.IconBeanImpl;
import com.branovex.beans.UserInfo;
import com.branovex.tasks.AddSchoolFriendTask;
import com.branovex.tasks.GetListIconAsyncTask;
import com.branovex.tasks.GetSchoolFriendsTask;
import com.branovex.utils.common.L;
import com.branovex.utils.common.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @todo 校园排行榜主界面
 */
public class EgameSchoolInfoActivity extends Activity implements
		View.OnClickListener {

	private TextView egame_tv_schoolname;
	private Button egame_bt_close;

	private ImageView egame_school_friend_icon1;
	private ImageView egame_school_friend_icon2;
	private ImageView egame_school_friend_icon3;

	private TextView egame_school_friend_name1;
	private TextView egame_school_friend_name2;
	private TextView egame_school_friend_name3;

	private Button egame_school_friend_add1;
	private Button egame_school_friend_add2;
	private Button egame_school_friend_add3;

	/**
	 * Index i of iconList, layoutList, nameList and addList all refer to the same row, in the
	 * order initView adds them. initData, initIcon and onClick all rely on that order.
	 */
	private ArrayList<ImageView> iconList;
	private ArrayList<LinearLayout> layoutList;
	private ArrayList<TextView> nameList;
	private ArrayList<Button> addList;
	/**
	 * Holds icon beans in friend order, one per shown friend; a bean with an empty icon URL keeps
	 * its row's place and loads no icon.
	 */
	private ArrayList<IconBeanImpl> iconBeanList;

	private LinearLayout egame_school_ll1;
	private LinearLayout egame_school_ll2;
	private LinearLayout egame_school_ll3;
	private int schoolId;
	private ArrayList<Map<String, String>> friendList;
	private LinearLayout egame_school_ll_title;
	/**
	 * Read from preferences in onCreate; when it is null, no friends are requested and add taps do
	 * nothing.
	 */
	private UserInfo user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("egame_school_info",
				"layout", getPackageName()));
		iconList = new ArrayList<ImageView>();
		nameList = new ArrayList<TextView>();
		addList = new ArrayList<Button>();
		layoutList = new ArrayList<LinearLayout>();
		iconBeanList = new ArrayList<IconBeanImpl>();
		initView();
		initEvent();

		String schoolName = getIntent().getStringExtra("schoolName");
		// Defaults to 0 when the "schoolId" extra is absent.
		schoolId = getIntent().getIntExtra("schoolId", 0);
		L.d("schoolId" + schoolId);
		// Only the empty string is skipped, so a null name also passes this check.
		if (!"".equals(schoolName)) {
			String str = "您的游戏分数将记录在<font color=#2b9900>" + schoolName
					+ "</font>的排行榜上。校友加油！";
			egame_tv_schoolname.setText(Html.fromHtml(str));
		}
		user = PreferenceUtil.getUserInfo(this);
		if (user != null) {
			new GetSchoolFriendsTask(EgameSchoolInfoActivity.this,
					user.getUserID(), schoolId, 0, 3).execute();
		}
	}

	public void initView() {
		egame_tv_schoolname = (TextView) findViewById(getResources()
				.getIdentifier("egame_tv_schoolname", "id", getPackageName()));
		egame_bt_close = (Button) findViewById(getResources().getIdentifier(
				"egame_bt_close", "id", getPackageName()));
		egame_school_friend_icon1 = (ImageView) findViewById(getResources()
				.getIdentifier("egame_school_friend_icon1", "id",
						getPackageName()));
		egame_school_friend_icon2 = (ImageView) findViewById(getResources()
				.getIdentifier("egame_school_friend_icon2", "id",
						getPackageName()));
		egame_school_friend_icon3 = (ImageView) findViewById(getResources()
				.getIdentifier("egame_school_friend_icon3", "id",
						getPackageName()));
		egame_school_friend_name1 = (TextView) findViewById(getResources()
				.getIdentifier("egame_school_friend_name1", "id",
						getPackageName()));
		egame_school_friend_name2 = (TextView) findViewById(getResources()
				.getIdentifier("egame_school_friend_name2", "id",
						getPackageName()));
		egame_school_friend_name3 = (TextView) findViewById(getResources()
				.getIdentifier("egame_school_friend_name3", "id",
						getPackageName()));
		egame_school_friend_add1 = (Button) findViewById(getResources()
				.getIdentifier("egame_school_friend_add1", "id",
						getPackageName()));
		egame_school_friend_add2 = (Button) findViewById(getResources()
				.getIdentifier("egame_school_friend_add2", "id",
						getPackageName()));
		egame_school_friend_add3 = (Button) findViewById(getResources()
				.getIdentifier("egame_school_friend_add3", "id",
						getPackageName()));
		egame_school_ll1 = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_school_ll1", "id", getPackageName()));
		egame_school_ll2 = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_school_ll2", "id", getPackageName()));
		egame_school_ll3 = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_school_ll3", "id", getPackageName()));
		egame_school_ll_title = (LinearLayout) findViewById(getResources()
				.getIdentifier("egame_school_ll_title", "id", getPackageName()));
		iconList.add(egame_school_friend_icon1);
		iconList.add(egame_school_friend_icon2);
		iconList.add(egame_school_friend_icon3);
		nameList.add(egame_school_friend_name1);
		nameList.add(egame_school_friend_name2);
		nameList.add(egame_school_friend_name3);
		addList.add(egame_school_friend_add1);
		addList.add(egame_school_friend_add2);
		addList.add(egame_school_friend_add3);
		layoutList.add(egame_school_ll1);
		layoutList.add(egame_school_ll2);
		layoutList.add(egame_school_ll3);
	}

	public void initEvent() {
		egame_bt_close.setOnClickListener(this);
		egame_school_friend_add1.setOnClickListener(this);
		egame_school_friend_add2.setOnClickListener(this);
		egame_school_friend_add3.setOnClickListener(this);
	}

	/**
	 * The title and each used row become visible only here, so the rows stay hidden until data
	 * arrives. With five friends only the first three are shown; with one friend, rows 2 and 3
	 * stay hidden. A null or empty list still replaces the stored friendList before returning.
	 */
	public void initData(ArrayList<Map<String, String>> friendList) {
		this.friendList = friendList;
		if (friendList == null || friendList.size() <= 0) {
			return;
		}
		egame_school_ll_title.setVisibility(View.VISIBLE);
		for (int i = 0; i < friendList.size() && i < 3; i++) {
			nameList.get(i).setText(friendList.get(i).get("userName"));
			IconBeanImpl iconBean = new IconBeanImpl(
					friendList.get(i).get("userIcon"));
			// Beans are added in row order, so bean i belongs to row i when initIcon runs.
			iconBeanList.add(iconBean);
			layoutList.get(i).setVisibility(View.VISIBLE);
		}
		// Icons load after the names are already shown; the task gets this activity and the same
		// bean list.
		new GetListIconAsyncTask(iconBeanList, this).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == egame_bt_close) {
			finish();
		}
		// Add taps need a stored user; without one they are ignored.
		if (user == null) {
			return;
		}
		// Any failure is swallowed, including a null friendList, an index past the list size, or a
		// userId that is not a number. For example, with one friend stored, get(1) throws and the
		// tap does nothing.
		try {
			// Each button maps to a fixed friend index (add1 to 0, add2 to 1, add3 to 2), and the
			// button itself is handed to the task.
			if (v == egame_school_friend_add1) {
				new AddSchoolFriendTask(this, Integer.parseInt(friendList.get(
						0).get("userId")), user.getUserID(),
						egame_school_friend_add1).execute();
			} else if (v == egame_school_friend_add2) {
				new AddSchoolFriendTask(this, Integer.parseInt(friendList.get(
						1).get("userId")), user.getUserID(),
						egame_school_friend_add2).execute();
			} else if (v == egame_school_friend_add3) {
				new AddSchoolFriendTask(this, Integer.parseInt(friendList.get(
						2).get("userId")), user.getUserID(),
						egame_school_friend_add3).execute();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets an image only for beans whose icon is non-null, so a row with no loaded icon keeps its
	 * default image. At most three icons are applied, matching the three rows.
	 */
	public void initIcon(List<IconBeanImpl> iconBeanList) {
		if (iconBeanList == null || iconBeanList.size() <= 0) {
			return;
		}
		for (int i = 0; i < iconBeanList.size() && i < 3; i++) {
			if (iconBeanList.get(i).getIcon() != null) {
				iconList.get(i).setImageDrawable(iconBeanList.get(i).getIcon());
			}
		}
	}

}
