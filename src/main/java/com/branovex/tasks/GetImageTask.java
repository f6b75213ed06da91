/*
 * Downloads a drawable from a URL off the UI thread and reports on it through a ProgressListener.
 * The listener gets showProgress before the download and hideProgress after it, then
 * setTaskResult(true, "") or setTaskResult(false, busy message). On success the image is also set
 * into the ImageView, if one was given.
 */
package com.branovex.tasks;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.branovex.utils.common.HttpConnect;
import com.branovex.widgets.ProgressListener;

public class GetImageTask extends AsyncTask<String, Integer, Drawable> {
	private ProgressListener mListener;
	private String mUrl;
	private ImageView mView;

	public GetImageTask(ProgressListener listener, String url, ImageView view) {
		mListener = listener;
		mUrl = url;
		mView = view;
	}

	@Override
	protected Drawable doInBackground(String... arg0) {
		Drawable drawable = null;
		try {
			// An exception leaves drawable null, and a null return is reported the same way, as a
			// failure.
			drawable = HttpConnect.getHttpDrawable(mUrl);
		} catch (Exception e) {
			Log.d("icon", "no pic!");
		}
		return drawable;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.showProgress("数据加载中…");
	}

	@Override
	protected void onPostExecute(Drawable result) {
		super.onPostExecute(result);
		mListener.hideProgress();
		if (result != null) {
			mListener.setTaskResult(true, "");
			// The view is optional; when it is null, success is still reported.
			if (mView != null) {
				mView.setImageDrawable(result);
			}
		} else {
			mListener.setTaskResult(false, "网络繁忙，请稍后再试");
		}

	}
}
