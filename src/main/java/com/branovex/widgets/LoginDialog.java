/*
 * Holds three layouts (login, forgotten password and register) in one dialog and shows exactly one
 * at a time through show. Each action checks its input with checkPhone and RegexChk before it
 * starts its task. Registering takes two steps on the same button. While mCode is null it requests
 * a code. showRegisterCodeEdit then stores the code and relabels the button, which from then on
 * compares what is typed with mCode and opens CommonUserRegisterDialog.
 */
package com.branovex.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branovex.config.RegexChk;
import com.branovex.tasks.GetPasswordTask;
import com.branovex.tasks.GetValidateCodeTask;
import com.branovex.tasks.UserLoginTask;
import com.branovex.utils.ui.DialogUtil;
import com.branovex.utils.ui.Utils;

/**
 * The community login: account and password (UserLoginTask), a forgotten password
 * (GetPasswordTask) and registering a phone (GetValidateCodeTask, then CommonUserRegisterDialog).
 * What is typed is checked before it is sent.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
	private View mLoginLayout;
	private View mForgetLayout;
	private View mRegisterLayout;
	private EditText mAccount;
	private EditText mPassword;
	private EditText mForgetAccount;
	private EditText mRegisterPhone;
	private EditText mRegisterCode;
	private Button mGetCheckCode;
	/**
	 * Null until a code arrives; whether it is null decides what the get_check_code button does.
	 */
	private String mCode;

	public LoginDialog(Context context) {
		super(context);
	}

	private View view(String name) {
		return findViewById(getContext().getResources().getIdentifier(name, "id",
				getContext().getPackageName()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContext().getResources().getIdentifier("egame_login",
				"layout", getContext().getPackageName()));
		mLoginLayout = view("login_layout");
		mForgetLayout = view("forget_pwd_layout");
		mRegisterLayout = view("register_layout");
		mAccount = (EditText) view("account");
		mPassword = (EditText) view("password");
		mForgetAccount = (EditText) view("forget_account");
		mRegisterPhone = (EditText) view("register_phone");
		mRegisterCode = (EditText) view("register_code");
		mGetCheckCode = (Button) view("get_check_code");
		// All six buttons share this listener, and onClick tells them apart by comparing the
		// clicked view with fresh lookups.
		for (String name : new String[] { "login", "register", "forget_password",
				"get_pwd", "get_cancel", "get_check_code" }) {
			view(name).setOnClickListener(this);
		}
		showLogin();
	}

	private void show(View layout) {
		// Only the layout passed is visible and the other two are GONE, so any other view passed
		// hides all three.
		mLoginLayout.setVisibility(layout == mLoginLayout ? View.VISIBLE : View.GONE);
		mForgetLayout.setVisibility(layout == mForgetLayout ? View.VISIBLE : View.GONE);
		mRegisterLayout.setVisibility(layout == mRegisterLayout ? View.VISIBLE : View.GONE);
	}

	public void showLogin() {
		show(mLoginLayout);
	}

	/** The register form, asking for the phone's verification code. */
	public void showRegister() {
		// Clearing mCode makes the button request a code again, so each opening of the form starts
		// over.
		mCode = null;
		mRegisterCode.setText("");
		mRegisterCode.setVisibility(View.GONE);
		mGetCheckCode.setText("获取验证码");
		show(mRegisterLayout);
	}

	/** The code has been sent: it is filled in and the button now registers. */
	public void showRegisterCodeEdit(String code) {
		mCode = code;
		mRegisterCode.setVisibility(View.VISIBLE);
		// The received code is filled in, so register can be pressed at once.
		mRegisterCode.setText(code);
		mGetCheckCode.setText("注册");
		show(mRegisterLayout);
	}

	/** Says what is wrong with a phone number, or returns true when it is one. */
	private boolean checkPhone(String phone) {
		// An empty number and a malformed number get different toasts; false stops the caller.
		if (phone.length() == 0) {
			DialogUtil.toast(getContext(), "请输入手机号码");
			return false;
		}
		if (!RegexChk.checkCellPhone(phone)) {
			DialogUtil.toast(getContext(), "请输入正确的11位手机号码");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == view("login")) {
			// The account must be a phone number; it is trimmed, the password is not.
			String account = mAccount.getText().toString().trim();
			String password = mPassword.getText().toString();
			if (!checkPhone(account)) {
				return;
			}
			if (password.length() == 0) {
				DialogUtil.toast(getContext(), "请输入密码");
			} else if (!RegexChk.checkPw(password)) {
				DialogUtil.toast(getContext(), "密码为6-25位字母或数字");
			} else {
				// Utils.getIMSI returns null when there is no SIM, and that value is passed on as
				// it is.
				new UserLoginTask(this, account, password, Utils.getIMSI(getContext())).execute();
			}
		} else if (v == view("register")) {
			showRegister();
		} else if (v == view("forget_password")) {
			show(mForgetLayout);
		} else if (v == view("get_cancel")) {
			showLogin();
		} else if (v == view("get_pwd")) {
			String phone = mForgetAccount.getText().toString().trim();
			if (checkPhone(phone)) {
				new GetPasswordTask(this, phone).execute();
			}
		} else if (v == mGetCheckCode) {
			String phone = mRegisterPhone.getText().toString().trim();
			if (!checkPhone(phone)) {
				return;
			}
			// A null mCode means no code has arrived yet, so this press requests one.
			if (mCode == null) {
				new GetValidateCodeTask(this, phone).execute();
			} else if (mRegisterCode.getText().toString().trim().length() == 0) {
				DialogUtil.toast(getContext(), "请输入验证码");
			} else if (!mCode.equals(mRegisterCode.getText().toString().trim())) {
				DialogUtil.toast(getContext(), "验证码不正确");
			} else {
				// This dialog closes before the gender dialog opens, so only one is on screen.
				dismiss();
				new CommonUserRegisterDialog(getContext(), phone).show();
			}
		}
	}
}
