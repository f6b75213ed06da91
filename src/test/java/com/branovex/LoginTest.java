/*
 * Tests of logging in and registering from the SDK's dialogs. An EGame call made with nobody
 * logged in shows LoginDialog, or a register dialog when the SIM's phone is known. After a
 * successful login or registration, the screen the call asked for, or the school registration
 * screen, opens. Helpers find dialog views by resource name and type into them. awaitStart polls
 * for the next started activity, keeps it in started and checks its class.
 */
package com.branovex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.branovex.beans.UserInfo;
import com.branovex.sdk.control.EGame;
import com.branovex.sdk.uis.EgameWebActivity;
import com.branovex.sdk.uis.school.EgameSchoolRegActivity;
import com.branovex.utils.common.PreferenceUtil;
import com.branovex.widgets.CommonUserRegisterDialog;
import com.branovex.widgets.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.branovex.Community.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Set by awaitStart, so a test can read extras of the intent it waited for.
	 */
	private Intent started;

	/**
	 * Ids are looked up by name in the dialog context's package, so the tests need no R class for
	 * these views.
	 */
	private static View v(Dialog d, String id) {
		return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
	}

	private static void type(Dialog d, String id, String text) {
		((EditText) v(d, id)).setText(text);
	}

	private void awaitStart(Class<?> cls) throws Exception {
		// The lambda stores each polled intent, so the one that ends the wait is the one checked.
		waitFor(() -> (started = next()) != null);
		assertEquals(cls.getName(), started.getComponent().getClassName());
	}

	@Test
	public void noSimLogsInThroughTheDialogAndResumesTheAction() throws Exception {
		start(null);
		EGame.viewRankList();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LoginDialog);
		// Input checks run in order and toast at once, so no wait is needed: empty phone, then not
		// 11 digits, then a password outside 6 to 25 letters or digits.
		v(d, "login").performClick();
		assertEquals("请输入手机号码", toast());
		type(d, "account", "1330000001");
		v(d, "login").performClick();
		assertEquals("请输入正确的11位手机号码", toast());
		type(d, "account", "13300000011");
		type(d, "password", "12");
		v(d, "login").performClick();
		assertEquals("密码为6-25位字母或数字", toast());
		// 999999 passes the local checks but the server rejects it, so the error toast arrives
		// asynchronously.
		type(d, "password", "999999");
		v(d, "login").performClick();
		waitFor(() -> toast().equals("帐号或密码错误"));
		// With the right password, the login resumes viewRankList: the web screen opens on "rank",
		// and the user the server returned is cached.
		type(d, "password", "111111");
		v(d, "login").performClick();
		awaitStart(EgameWebActivity.class);
		assertEquals("rank", started.getStringExtra("page"));
		assertEquals("小林", PreferenceUtil.getUserInfo(d.getContext()).getNickname());
	}

	@Test
	public void dialogRetrievesPasswordAndRegistersANewPhone() throws Exception {
		start(null);
		EGame.enterPk();
		LoginDialog d = (LoginDialog) ShadowDialog.getLatestDialog();
		// Forgot-password swaps in its layout, and get_pwd asks the server to text a code.
		v(d, "forget_password").performClick();
		assertEquals(View.VISIBLE, v(d, "forget_pwd_layout").getVisibility());
		type(d, "forget_account", "13300000012");
		v(d, "get_pwd").performClick();
		waitFor(() -> toast().startsWith("验证码已经通过短信发送"));
		v(d, "register").performClick();
		// 13300000012 is already registered, so asking for a code brings up an alert. The wait
		// skips the progress dialog, which is also an AlertDialog.
		type(d, "register_phone", "13300000012");
		v(d, "get_check_code").performClick();
		waitFor(() -> {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			return a != null && !(a instanceof ProgressDialog) && a.isShowing();
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A condition that is already true just idles the main looper once, letting the positive
		// button's handling finish.
		waitFor(() -> true);
		assertEquals(View.VISIBLE, v(d, "login_layout").getVisibility());

		v(d, "register").performClick();
		// For a new phone the code field appears. An empty code and a wrong one are rejected
		// locally.
		type(d, "register_phone", "13300000021");
		v(d, "get_check_code").performClick();
		waitFor(() -> v(d, "register_code").getVisibility() == View.VISIBLE);
		type(d, "register_code", "");
		v(d, "get_check_code").performClick();
		assertEquals("请输入验证码", toast());
		type(d, "register_code", "000");
		v(d, "get_check_code").performClick();
		assertEquals("验证码不正确", toast());
		// Once showRegisterCodeEdit has been called with "123456", the same button opens
		// CommonUserRegisterDialog, which requires a gender before it registers.
		d.showRegisterCodeEdit("123456");
		v(d, "get_check_code").performClick();
		Dialog r = ShadowDialog.getLatestDialog();
		assertTrue(r instanceof CommonUserRegisterDialog);
		v(r, "register_done").performClick();
		assertEquals("请选择性别", toast());
		((RadioButton) v(r, "radio_gril")).setChecked(true);
		v(r, "register_done").performClick();
		awaitStart(EgameSchoolRegActivity.class);
		assertEquals("13300000021", PreferenceUtil.getUserInfo(d.getContext()).getPhoneNumber());
	}

	@Test
	public void simLooksUpItsPhoneRegistersThenLogsStraightIn() throws Exception {
		// For this SIM, startEGame looks up the phone on the server and shows the register dialog
		// instead of LoginDialog.
		start("460030912121003");
		EGame.startEGame();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonUserRegisterDialog);
		Dialog r = ShadowDialog.getLatestDialog();
		((RadioButton) v(r, "radio_boy")).setChecked(true);
		v(r, "register_done").performClick();
		awaitStart(EgameSchoolRegActivity.class);

		// init reloads the cached user, so enterPkSM now opens its page straight away.
		EGame.init(EGame.getContext());
		EGame.enterPkSM();
		assertEquals("PKSM", next().getStringExtra("page"));

		// The cached user holds a different SIM, so viewMoreGame logs in again first. Afterwards
		// the cached user carries the device's IMSI.
		PreferenceUtil.saveUserInfo(EGame.getContext(), new UserInfo(10001, "13300000011", "小林", "460030912121001", "13300000011"));
		EGame.init(EGame.getContext());
		EGame.viewMoreGame();
		awaitStart(EgameWebActivity.class);
		assertEquals("moreGame", started.getStringExtra("page"));
		assertEquals("460030912121003", PreferenceUtil.getUserInfo(EGame.getContext()).getImsi());
	}

	@Test
	public void registeringAPhoneTwiceSaysWhatTheServerSays() throws Exception {
		start(null);
		// The dialog is built directly for a phone the server already has. The server's message is
		// toasted and the dialog stays open.
		Dialog r = new CommonUserRegisterDialog(EGame.getContext(), "13300000013");
		r.show();
		((RadioButton) v(r, "radio_boy")).setChecked(true);
		v(r, "register_done").performClick();
		waitFor(() -> toast().equals("该手机号已经注册"));
		assertTrue(r.isShowing());
	}

	@Test
	public void unknownSimFallsBackToTheLoginDialog() throws Exception {
		// The server knows no phone for this SIM, so after the lookup the login dialog is shown.
		start("460039999999999");
		EGame.provinceHot();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
	}
}
