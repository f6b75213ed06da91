/*
 * Lets the logged-in user save privacy choices and change the password; each is sent as a URL
 * built by Urls and run by a task. Saving reads four settings as 1 or 0. The password change is
 * checked on the device first: the original is given, the new one passes RegexChk.checkPw and the
 * confirmation matches. Results come back through saveHideResult and modifyPasswdResult, which
 * toast the outcome, while showProgress and hideProgress share the one mProgress dialog.
 */
package com.branovex.sdk.uis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.branovex.beans.UserInfo;
import com.branovex.config.RegexChk;
import com.branovex.config.Urls;
import com.branovex.tasks.HideSettingTask;
import com.branovex.tasks.ModifyPasswdTask;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.utils.ui.DialogUtil;

/**
 * Privacy settings (who sees the home page and may send messages, whether age and location show)
 * and the password change, for the logged-in user.
 */
public class HideSettingActivity extends Activity implements View.OnClickListener {
	private ProgressDialog mProgress;
	private EditText mOriginal;
	private EditText mNew;
	private EditText mConfirm;

	/**
	 * Ids are resolved by name at runtime with getIdentifier, and onClick compares against fresh
	 * lookups made here.
	 */
	private View view(String name) {
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("egame_hide", "layout", getPackageName()));
		mOriginal = (EditText) view("originalPassword");
		mNew = (EditText) view("newPassword");
		mConfirm = (EditText) view("confirmPassword");
		view("save").setOnClickListener(this);
		view("modify").setOnClickListener(this);
	}

	/** 1 when the first choice of a setting (anyone, or shown) is checked, else 0. */
	private int choice(String name) {
		// The radio button's id is the setting's name plus Rhr, e.g. choice("myAge") reads
		// myAgeRhr.
		return ((RadioButton) view(name + "Rhr")).isChecked() ? 1 : 0;
	}

	private String userId() {
		UserInfo user = PreferenceUtil.getUserInfo(this);
		// With no stored user the id sent is "0".
		return user == null ? "0" : String.valueOf(user.getUserID());
	}

	@Override
	public void onClick(View v) {
		// Only save and modify have this listener, so every click that is not save is the password
		// change.
		if (v == view("save")) {
			new HideSettingTask(this).execute(Urls.saveHide(this, choice("myHomepage"),
					choice("sendMesage"), choice("myAge"), choice("mySite"), userId()));
			return;
		}
		String original = mOriginal.getText().toString();
		String newPasswd = mNew.getText().toString();
		// The first failing check toasts its message and nothing is sent.
		if (original.length() == 0) {
			DialogUtil.toast(this, "请输入原密码");
		} else if (!RegexChk.checkPw(newPasswd)) {
			DialogUtil.toast(this, "新密码为6-25位字母或数字");
		} else if (!newPasswd.equals(mConfirm.getText().toString())) {
			DialogUtil.toast(this, "两次输入的新密码不一致");
		} else {
			new ModifyPasswdTask(this).execute(Urls.modifyPassword(this, userId(),
					original, newPasswd));
		}
	}

	public void showProgress(int resId) {
		mProgress = DialogUtil.getProgressDialog(this, getString(resId));
		mProgress.show();
	}

	public void hideProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	public void saveHideResult(String resultCode) {
		DialogUtil.toast(this, "0".equals(resultCode) ? "隐私设置已保存" : "保存失败，请稍候再试");
	}

	public void modifyPasswdResult(String resultCode, String resultMessage) {
		// "0" means success, and clearing the three fields makes the next change start empty;
		// otherwise the server's message is shown, or a generic one when it is empty.
		if ("0".equals(resultCode)) {
			DialogUtil.toast(this, "密码修改成功");
			mOriginal.setText("");
			mNew.setText("");
			mConfirm.setText("");
		} else {
			DialogUtil.toast(this, resultMessage.length() > 0 ? resultMessage : "密码修改失败，请稍候再试");
		}
	}
}
