/*
 * Cuts an EditText's text to mMax characters after each change, and toasts the limit when it does.
 */
package com.branovex.utils.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText's text within a number of characters, and says so when input is cut.
 */
public class MyTextWatcher implements TextWatcher {
	private Context mContext;
	private int mMax;
	private EditText mEdit;

	public MyTextWatcher(Context context, int max, EditText edit) {
		mContext = context;
		mMax = max;
		mEdit = edit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > mMax) {
			// E.g. 12 characters with max 10 drops the last 2; the edit calls afterTextChanged
			// again, where the length check now fails, and the cursor goes to the end.
			s.delete(mMax, s.length());
			mEdit.setSelection(s.length());
			DialogUtil.toast(mContext, "最多输入" + mMax + "个字");
		}
	}
}
