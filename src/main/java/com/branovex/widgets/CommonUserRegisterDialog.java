/*
 * Asks for a gender before an account is created for the phone number. The done button needs a
 * checked radio button, then starts UserRegisterTask with the phone and "1" or "0".
 */
package com.branovex.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.branovex.tasks.UserRegisterTask;
import com.branovex.utils.ui.DialogUtil;

/**
 * Registers the phone that has no account yet: the user picks a gender and UserRegisterTask
 * creates the account.
 */
public class CommonUserRegisterDialog extends Dialog implements View.OnClickListener {
	private String mPhone;
	private RadioGroup mGender;

	public CommonUserRegisterDialog(Context context, String phone) {
		super(context);
		mPhone = phone;
	}

	/**
	 * The view id is resolved by name in the host app's package, like the layout.
	 */
	private int id(String name) {
		return getContext().getResources().getIdentifier(name, "id",
				getContext().getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContext().getResources().getIdentifier(
				"egame_common_user_register", "layout", getContext().getPackageName()));
		mGender = (RadioGroup) findViewById(id("gender_group"));
		findViewById(id("register_done")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int checked = mGender.getCheckedRadioButtonId();
		// NO_ID means no button is checked; the task waits until one is.
		if (checked == View.NO_ID) {
			DialogUtil.toast(getContext(), "请选择性别");
			return;
		}
		// radio_boy gives "1", and any other checked button gives "0".
		String gender = checked == id("radio_boy") ? "1" : "0";
		new UserRegisterTask(this, mPhone, gender).execute();
	}
}
