package com.branovex.tasks;

import android.os.AsyncTask;

import com.branovex.beans.IconBeanImpl;
import com.branovex.sdk.uis.school.EgameSchoolInfoActivity;
import com.branovex.utils.common.HttpConnect;

import java.util.List;

/**
 * Downloads the icon of each bean in the background and hands the beans to the screen's initIcon.
 * A bean with an empty icon URL is passed over; its icon, like one that fails to load, stays null.
 */
public class GetListIconAsyncTask extends AsyncTask<String, String, List<IconBeanImpl>> {
	private List<IconBeanImpl> mList;
	private EgameSchoolInfoActivity mActivity;

	public GetListIconAsyncTask(List<IconBeanImpl> list, EgameSchoolInfoActivity activity) {
		mList = list;
		mActivity = activity;
	}

	@Override
	protected List<IconBeanImpl> doInBackground(String... params) {
		for (IconBeanImpl bean : mList) {
			if ("".equals(bean.getIconurl())) {
				continue;
			}
			try {
				bean.setIcon(HttpConnect.getHttpDrawable(bean.getIconurl()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mList;
	}

	@Override
	protected void onPostExecute(List<IconBeanImpl> result) {
		super.onPostExecute(result);
		mActivity.initIcon(result);
	}
}
