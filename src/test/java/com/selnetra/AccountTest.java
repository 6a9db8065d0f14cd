/*
 * Drives the account screens end to end under Robolectric against Backend and db(): each test
 * opens activities, types and clicks through inherited helpers, waits for an asynchronous outcome
 * such as a toast, an SMS in Backend.outbox or the app's login flag, then checks the stored member
 * row, shared preferences, started intents and activity results. Members from member() log in with
 * 123456 and behave as live rows, so later assertions on the same map see backend changes.
 * UMShareAPI's test account decides what a QQ or WeChat sign-in returns, and it is cleared after
 * every test.
 */
package com.selnetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.selnetra.main.MainActivity;
import com.selnetra.model.user.LoginActivity;
import com.selnetra.model.user.RegistActivity;
import com.selnetra.model.user.SetPassActivity;
import com.selnetra.model.user.SetPassActivityZF;
import com.selnetra.model.user.UserInfoActivity;
import com.selnetra.server.Backend;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in (password, auto, QQ/WeChat), reset passwords, log out. */
public class AccountTest extends AppCase {

	/**
	 * One shared generator feeds both freshPhone and the random openids, so values differ between
	 * runs.
	 */
	private static final Random RANDOM = new Random();

	@After
	public void noSignIn() {
		// With the test account cleared, a QQ or WeChat sign-in in a later test returns no account
		// unless that test sets one, which cancelledSignInLogsNobodyIn depends on.
		UMShareAPI.setTestAccount(null);
	}

	/** A phone number no member has. */
	private static String freshPhone() {
		String p;
		do {
			// "1370" plus seven zero-padded digits always gives 11 digits that match
			// StringUtil.isTell, e.g. 42 gives "13700000042"; the loop redraws until no member row
			// has it.
			p = "1370" + String.format("%07d", RANDOM.nextInt(10000000));
		} while (db().find("members", "phone", p) != null);
		return p;
	}

	private static void toasted(final String text) {
		until("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// ShadowToast.showedToast matches any toast shown since the last reset, not only
				// the latest one.
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Clicks the screen's get-code button and reads the code from the SMS the gateway got for phone. */
	private static String getCode(Activity a, int button, final String phone) {
		// Counting the outbox first means an SMS from an earlier request cannot satisfy the wait.
		final int before = Backend.outbox(phone).size();
		click(a, button);
		until("SMS to " + phone, new Callable<Boolean>() {
			public Boolean call() {
				return Backend.outbox(phone).size() > before;
			}
		});
		List<String> box = Backend.outbox(phone);
		// The newest message is read and its first run of six digits is taken as the code;
		// assertTrue fails the test if there is none.
		Matcher m = Pattern.compile("(\\d{6})").matcher(box.get(box.size() - 1));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Fills the registration form (code already in), agrees and submits. */
	private static void submitRegistration(RegistActivity reg, String phone, String code, String pass, String pay) {
		type(reg, R.id.at_reg_phone, phone);
		type(reg, R.id.at_reg_yzm, code);
		type(reg, R.id.at_reg_pass, pass);
		type(reg, R.id.at_reg_confim, pass);
		type(reg, R.id.at_reg_confim_, pay);
		type(reg, R.id.at_reg_confim_2, pay);
		// click toggles the box, so it is clicked only when unchecked; clicking a checked box
		// would clear the agreement.
		if (!((CheckBox) reg.findViewById(R.id.at_reg_agree)).isChecked()) click(reg, R.id.at_reg_agree);
		click(reg, R.id.at_reg_submit);
	}

	private static void login(LoginActivity a, String phone, String pass) {
		type(a, R.id.at_login_phone, phone);
		type(a, R.id.at_login_pwd, pass);
		click(a, R.id.at_login_login_btn);
	}

	private static void waitLogin() {
		until("login", new Callable<Boolean>() {
			public Boolean call() {
				return app().isLogin();
			}
		});
	}

	private static Intent nextForResult(Activity a) {
		// getNextStartedActivityForResult consumes the recorded start, so each call returns the
		// next one; waits that only check use the peek variant instead.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void registerWithSmsCode() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.at_login_to_reg);
		Intent next = nextForResult(login);
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		RegistActivity reg = open(RegistActivity.class, next);
		String phone = freshPhone();
		type(reg, R.id.at_reg_phone, phone);
		String code = getCode(reg, R.id.at_reg_get_yzm, phone);
		// The wrong code is chosen so that it can never equal the real one.
		String wrong = code.equals("000000") ? "111111" : "000000";
		submitRegistration(reg, phone, wrong, "abc123", "654321");
		untilToast("验证码输入错误");
		// A rejected code must leave no member row behind.
		assertNull(db().find("members", "phone", phone));

		submitRegistration(reg, phone, code, "abc123", "654321");
		untilToast("注册成功");
		Map<String, String> m = db().find("members", "phone", phone);
		assertNotNull(m);
		// The row must hold both passwords as typed, and the form must close with RESULT_REG_SUC
		// and leave the phone as the app's current number.
		assertEquals("abc123", m.get("password"));
		assertEquals("654321", m.get("paypassword"));
		assertEquals(LoginActivity.RESULT_REG_SUC, shadowOf(reg).getResultCode());
		assertTrue(reg.isFinishing());
		assertEquals(phone, app().getUserTell());
	}

	@Test
	public void loginRejectsThenRemembers() {
		Map<String, String> me = member("登陆甲");
		Map<String, String> banned = member("登陆黑");
		// Writing to the returned map marks the member blacklisted on the backend, which the next
		// login must refuse.
		banned.put("blacklist", "1");
		LoginActivity a = open(LoginActivity.class);
		login(a, me.get("phone"), "999999");
		untilToast("登陆失败");
		login(a, banned.get("phone"), "123456");
		untilToast("黑名单用户");
		assertFalse(app().isLogin());

		// Both checkboxes are set before the successful login so that it saves the user, password
		// and flags checked below.
		click(a, R.id.at_login_save_pwd);
		click(a, R.id.at_login_auto_login);
		login(a, me.get("phone"), "123456");
		waitLogin();
		assertEquals(me.get("id"), app().getUserInfoBean().getUid());
		assertEquals(me.get("phone"), app().getUserInfoBean().getPhone());
		assertTrue(a.isFinishing());
		boolean sent = false;
		// All broadcasts are scanned, since ACTION_LOGIN_SUC need not be the only or the last one
		// sent.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) sent |= MainActivity.ACTION_LOGIN_SUC.equals(i.getAction());
		assertTrue(sent);
		assertTrue(prefs("user_setting").getBoolean("use_save_pass", false));
		assertTrue(prefs("user_setting").getBoolean("use_auto_login", false));
		assertEquals(me.get("phone"), prefs("user_info").getString("user_info_current_user", null));
		assertEquals("123456", prefs("user_info").getString("user_info_current_pass", null));

		LoginActivity again = open(LoginActivity.class);
		assertEquals(me.get("phone"), text(again, R.id.at_login_phone));
		assertEquals("123456", text(again, R.id.at_login_pwd));
		assertTrue(((CheckBox) again.findViewById(R.id.at_login_save_pwd)).isChecked());
	}

	private static ActivityController<MainActivity> startMain(String phone, String pass, boolean auto) {
		// Preferences are committed before the activity is built so MainActivity reads them when
		// setup() takes it through create, start and resume; the controller is returned so tests
		// can destroy it.
		prefs("user_info").edit().putString("user_info_current_user", phone).putString("user_info_current_pass", pass).commit();
		prefs("user_setting").edit().putBoolean("use_save_pass", true).putBoolean("use_auto_login", auto).commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void autoLoginOnStart() {
		Map<String, String> me = member("自动乙");
		ActivityController<MainActivity> c = startMain(me.get("phone"), "123456", true);
		toasted("自动登陆成功");
		assertTrue(app().isLogin());
		assertEquals(me.get("id"), app().getUserInfoBean().getUid());
		c.destroy();
	}

	@Test
	public void qqLoginRegistersThenSignsIn() {
		// A random openid is used so this sign-in is expected to find no linked member and go to
		// registration.
		String openid = "qq-" + RANDOM.nextInt(1000000000);
		UMShareAPI.setTestAccount(openid);
		final LoginActivity a = open(LoginActivity.class);
		click(a, R.id.at_login_thd_login_qq);
		until("register screen", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the start recorded, so nextForResult below can still read it.
				return shadowOf(a).peekNextStartedActivityForResult() != null;
			}
		});
		Intent next = nextForResult(a);
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(openid, next.getStringExtra("openid"));
		// QQ passes account_type "1"; the WeChat attempt below expects "2".
		assertEquals("1", next.getStringExtra("account_type"));
		assertFalse(app().isLogin());

		RegistActivity reg = open(RegistActivity.class, next);
		String phone = freshPhone();
		type(reg, R.id.at_reg_phone, phone);
		submitRegistration(reg, phone, getCode(reg, R.id.at_reg_get_yzm, phone), "qq1234", "123456");
		untilToast("注册成功");
		Map<String, String> m = db().find("members", "phone", phone);
		// The new row must carry the openid and type, so the next QQ sign-in with the same test
		// account logs straight into this member without opening registration.
		assertEquals(openid, m.get("openid"));
		assertEquals("1", m.get("account_type"));

		LoginActivity b = open(LoginActivity.class);
		click(b, R.id.at_login_thd_login_qq);
		waitLogin();
		assertEquals(m.get("id"), app().getUserInfoBean().getUid());
		assertTrue(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivityForResult());

		app().setLogin(false); // the same openid through WeChat is another account
		final LoginActivity w = open(LoginActivity.class);
		click(w, R.id.at_login_thd_login_wb);
		until("register screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(w).peekNextStartedActivityForResult() != null;
			}
		});
		// The same openid with account_type "2" finds no member, so it is sent to registration
		// again.
		assertEquals("2", nextForResult(w).getStringExtra("account_type"));
		assertFalse(app().isLogin());
	}

	@Test
	public void cancelledSignInLogsNobodyIn() {
		LoginActivity a = open(LoginActivity.class);
		click(a, R.id.at_login_thd_login_qq);
		untilToast("授权取消");
		// Clearing recorded toasts makes the WeChat attempt show its own cancel toast instead of
		// matching the QQ one.
		ShadowToast.reset();
		click(a, R.id.at_login_thd_login_wb);
		untilToast("授权取消");
		assertFalse(app().isLogin());
		assertNull(app().getUserInfoBean());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertFalse(a.isFinishing());
	}

	@Test
	public void resetLoginPassword() {
		Map<String, String> me = member("改密丙");
		String phone = me.get("phone");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.at_login_find_pwd);
		SetPassActivity s = open(SetPassActivity.class, nextForResult(login));
		type(s, R.id.at_set_pass_phone, phone);
		String code = getCode(s, R.id.at_set_pass_get_yzm, phone);
		type(s, R.id.at_set_pass_yzm, code);
		type(s, R.id.at_set_pass_new_pass, "new789");
		click(s, R.id.at_set_pass_submit);
		untilToast("修改成功，请返回登录");
		assertEquals(LoginActivity.RESULT_UPDATEPASS_SUC, shadowOf(s).getResultCode());
		// me reflects the backend row, so the new password shows without reading the database
		// again.
		assertEquals("new789", me.get("password"));

		login(login, phone, "123456");
		// The old password must now fail before the new one logs in.
		untilToast("登陆失败");
		login(login, phone, "new789");
		waitLogin();
		assertEquals(me.get("id"), app().getUserInfoBean().getUid());
	}

	@Test
	public void resetPayPassword() {
		Map<String, String> me = member("改支付丁");
		signIn(me);
		UserInfoActivity info = open(UserInfoActivity.class);
		click(info, R.id.at_user_xiugai_zf);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(SetPassActivityZF.class.getName(), next.getComponent().getClassName());
		SetPassActivityZF s = open(SetPassActivityZF.class, next);
		type(s, R.id.at_set_pass_phone, me.get("phone"));
		type(s, R.id.at_set_pass_yzm, getCode(s, R.id.at_set_pass_get_yzm, me.get("phone")));
		type(s, R.id.at_set_pass_new_pass, "123456");
		click(s, R.id.at_set_pass_submit);
		// The pay password from member() is also 123456, so reusing it is refused, and the login
		// password stays unchanged throughout.
		untilToast("与原密码相同，无法修改");
		type(s, R.id.at_set_pass_new_pass, "246810");   // the same code, a new password
		click(s, R.id.at_set_pass_submit);
		untilToast("修改成功，请返回登录");
		assertEquals("246810", me.get("paypassword"));
		assertEquals("123456", me.get("password"));
	}

	@Test
	public void logoutClearsState() {
		Map<String, String> me = member("注销戊");
		signIn(me);
		// Starting with auto-login saved makes isAutoLogin true, so the logout below must clear
		// it.
		ActivityController<MainActivity> c = startMain(me.get("phone"), "123456", true);
		MainActivity main = c.get();
		assertTrue(app().isAutoLogin());
		// Opening the user tab shows the logged-in header; after logout the non-login header
		// replaces it.
		click(main, R.id.at_main_navibar_user);
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_user_head_login).getVisibility());
		click(main, R.id.fg_user_logout);
		untilToast("已注销");
		assertFalse(app().isLogin());
		assertNull(app().getUserInfoBean());
		assertFalse(app().isAutoLogin());
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_user_head_non_login).getVisibility());
		c.destroy();
	}

	// Registration rules: the form's own checks, the agreement dialog, a phone already registered.
	@Test
	public void registrationRules() {
		RegistActivity reg = open(RegistActivity.class);
		String phone = freshPhone();
		type(reg, R.id.at_reg_phone, phone);
		String code = getCode(reg, R.id.at_reg_get_yzm, phone);
		// The code was fetched with a valid phone; now the phone becomes ten digits starting with
		// 2, so the submit is stopped by the format check.
		type(reg, R.id.at_reg_phone, "2380000000");
		click(reg, R.id.at_reg_submit);
		untilToast("手机号格式不对");
		type(reg, R.id.at_reg_phone, phone);
		type(reg, R.id.at_reg_yzm, code);
		type(reg, R.id.at_reg_pass, "abc123");
		type(reg, R.id.at_reg_confim, "abc124");
		type(reg, R.id.at_reg_confim_, "111111");
		type(reg, R.id.at_reg_confim_2, "111112");
		click(reg, R.id.at_reg_submit);
		// The checks fire one at a time in this order: login password match, pay password match,
		// then agreement; each field is corrected before the next submit.
		untilToast("两次输入的密码不一致");
		type(reg, R.id.at_reg_confim, "abc123");
		click(reg, R.id.at_reg_submit);
		untilToast("两次输入的平台支付密码不一致");
		type(reg, R.id.at_reg_confim_2, "111111");
		click(reg, R.id.at_reg_submit);
		untilToast("请阅读并同意痛点协议");

		click(reg, R.id.at_reg_agreement);
		// Ticking the box inside the agreement dialog must close the dialog and tick the form's
		// own box.
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.at_reg_agree_)).performClick();
		assertFalse(d.isShowing());
		assertTrue(((CheckBox) reg.findViewById(R.id.at_reg_agree)).isChecked());
		click(reg, R.id.at_reg_submit);
		untilToast("注册成功");

		RegistActivity again = open(RegistActivity.class);
		type(again, R.id.at_reg_phone, phone);
		// A second registration for the same phone must be refused and must not overwrite the
		// stored password.
		submitRegistration(again, phone, getCode(again, R.id.at_reg_get_yzm, phone), "zzz999", "999999");
		untilToast("用户已注册，请登录或找回密码");
		assertEquals("abc123", db().find("members", "phone", phone).get("password"));
	}

	// When the countdown ends the code is destroyed on the backend and locally.
	@Test
	public void expiredCodeIsRefused() throws Exception {
		final RegistActivity reg = open(RegistActivity.class);
		// Reflection shortens the private countdown field so that expiry happens within the wait.
		java.lang.reflect.Field f = RegistActivity.class.getDeclaredField("countdown");
		f.setAccessible(true);
		f.setInt(reg, 1); // the 120 s countdown, shortened
		String phone = freshPhone();
		type(reg, R.id.at_reg_phone, phone);
		String code = getCode(reg, R.id.at_reg_get_yzm, phone);
		final String id = db().where("yzm", "tel", phone).get(0).get("id");
		until("code destroyed", new Callable<Boolean>() {
			public Boolean call() {
				// Expiry is confirmed both ways: the button shows its idle label again and the yzm
				// row is gone from the database.
				return "获取验证码".equals(text(reg, R.id.at_reg_get_yzm)) && db().find("yzm", "id", id) == null;
			}
		});
		// The once-valid code must now be refused as expired and must create no member.
		submitRegistration(reg, phone, code, "abc123", "123456");
		untilToast("验证码已过期，请重新获取");
		assertNull(db().find("members", "phone", phone));
	}

	// Login and reset rules: input checks, remember-password off, a bad saved password, same password.
	@Test
	public void loginAndResetRules() {
		Map<String, String> me = member("规则己");
		LoginActivity a = open(LoginActivity.class);
		// "1380000" has only seven digits, so the format check rejects it.
		login(a, "1380000", "123456");
		untilToast("手机号格式不对");
		login(a, me.get("phone"), "");
		untilToast("请输入密码");
		// Stale saved credentials are planted first; a login with save-password off is then
		// expected to blank both keys rather than leave them.
		prefs("user_info").edit().putString("user_info_current_user", "x").putString("user_info_current_pass", "y").commit();
		login(a, me.get("phone"), "123456");
		waitLogin();
		assertEquals("", prefs("user_info").getString("user_info_current_user", null));
		assertEquals("", prefs("user_info").getString("user_info_current_pass", null));
		// Resetting the login state by hand lets the auto-login start below begin signed out.
		app().setLogin(false);
		app().setUserInfoBean(null);

		// A wrong saved password must make the start-up auto-login fail and leave nobody signed
		// in.
		ActivityController<MainActivity> c = startMain(me.get("phone"), "000000", true);
		toasted("自动登陆失败");
		assertFalse(app().isLogin());
		c.destroy();

		SetPassActivity s = open(SetPassActivity.class);
		type(s, R.id.at_set_pass_phone, me.get("phone"));
		String code = getCode(s, R.id.at_set_pass_get_yzm, me.get("phone"));
		type(s, R.id.at_set_pass_yzm, code.equals("000000") ? "111111" : "000000");
		type(s, R.id.at_set_pass_new_pass, "123456");
		click(s, R.id.at_set_pass_submit);
		untilToast("验证码输入错误");
		type(s, R.id.at_set_pass_yzm, code);
		click(s, R.id.at_set_pass_submit);
		// With the right code, the only remaining refusal is the unchanged password, and the
		// screen stays open.
		untilToast("与原密码相同，无法修改");
		assertFalse(s.isFinishing());
	}
}
