/*
 * Robolectric scenarios for the member screens: the wallet (balance, top-up through
 * PayDemoActivity, withdrawal), sharing from a post and from About, nickname and avatar editing,
 * real-name submission, feedback and About. Each test signs in a member made through the AppCase
 * helpers, drives the activities by clicks and typing, and then checks three things: the intents
 * started, the toasts shown, and the rows in db(). Toasts from network calls are awaited with
 * untilToast. Toasts raised by local input checks are read straight away with ShadowToast.
 * MediaScan and photo stand in for the media store and camera so that capture results land in real
 * files.
 */
package com.selnetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.main.MainActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.AboutActivity;
import com.selnetra.model.user.FeedBackActivity;
import com.selnetra.model.user.LoginActivity;
import com.selnetra.model.user.TDPayActivity;
import com.selnetra.model.user.UserAuthActivity;
import com.selnetra.model.user.UserInfoActivity;
import com.selnetra.server.Backend;
import com.selnetra.server.UserApi;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, share, profile, real-name, feedback and about screens, and their rules. */
public class ProfileTest extends AppCase {

	// ---------------------------------------------------------------- screens

	@Test
	public void walletShowsBalanceTopsUpAndWithdraws() throws Exception {
		// The member is seeded with a balance of 1000, which the header shows as "余   额：￥1000" and
		// which the fg_user_pay tap passes on as the "mon" extra.
		final Map<String, String> me = member("钱包");
		signIn(me);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		click(main, R.id.at_main_navibar_user);
		until("balance", () -> "余   额：￥1000".equals(text(main, R.id.view_user_head_login_money)));
		click(main, R.id.fg_user_pay);
		Intent toPay = shadowOf(main).getNextStartedActivity();
		assertEquals(TDPayActivity.class.getName(), toPay.getComponent().getClassName());
		assertEquals("1000", toPay.getStringExtra("mon"));
		c.pause().stop().destroy();

		// With a, c and d checked and then a unchecked, c and d together make the 150 shown;
		// walletGatesAndInputChecks shows that a adds 10.
		TDPayActivity pay = open(TDPayActivity.class, toPay);
		((CheckBox) pay.findViewById(R.id.a)).setChecked(true);
		((CheckBox) pay.findViewById(R.id.c)).setChecked(true);
		((CheckBox) pay.findViewById(R.id.d)).setChecked(true);
		((CheckBox) pay.findViewById(R.id.a)).setChecked(false);
		assertEquals("150", text(pay, R.id.mon));
		click(pay, R.id.chongzhi);
		Intent toAli = shadowOf(pay).getNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), toAli.getComponent().getClassName());
		assertEquals("150", toAli.getStringExtra("m"));
		// Starting the payment screen closes the top-up screen, so the same toPay intent is
		// reopened later for the withdrawal part.
		assertTrue(pay.isFinishing());

		// By default PayDemoActivity finishes at once and reports "支付未完成", and the balance stays
		// at 1000.
		assertTrue(open(PayDemoActivity.class, toAli).isFinishing());
		untilToast("支付未完成");
		assertEquals("1000", db().find("members", "id", me.get("id")).get("money"));
		// setPay(true) is a static switch, so the finally block turns it back off and later tests
		// see an unpaid default again.
		PayDemoActivity.setPay(true);
		try {
			open(PayDemoActivity.class, toAli);
			untilToast("支付成功");
		} finally {
			PayDemoActivity.setPay(false);
		}
		// A completed payment adds 150 to the balance: 1000 + 150 = 1150.
		assertEquals("1150", db().find("members", "id", me.get("id")).get("money"));

		TDPayActivity out = open(TDPayActivity.class, toPay);
		// The limit text reads 1000 from the intent's mon extra, not the 1150 now stored.
		assertEquals("本次最多提现1000元", text(out.findViewById(R.id.include_withdraw), R.id.textView2));
		click(out, R.id.view_switch_right);
		assertEquals(View.VISIBLE, out.findViewById(R.id.include_withdraw).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.include_pay).getVisibility());
		withdraw(out, "200", "pay@example.com", "张三");
		untilToast("成功");
		// Withdrawing 200 from 1150 leaves 950, and one withdrawals row records the account, the
		// name and the amount.
		assertEquals("950", db().find("members", "id", me.get("id")).get("money"));
		Map<String, String> w = db().find("withdrawals", "uid", me.get("id"));
		assertEquals("pay@example.com", w.get("Account"));
		assertEquals("张三", w.get("name"));
		assertEquals("200", w.get("money"));
		// 951 is one more than the 950 balance, so the request is refused and the balance does not
		// change.
		withdraw(out, "951", "pay@example.com", "张三");
		untilToast("申请金额大于余额！");
		assertEquals("950", db().find("members", "id", me.get("id")).get("money"));
	}

	/**
	 * Same balance check, with the avatar column null, so the header must render without an image
	 * URL.
	 */
	@Test
	public void walletShowsBalanceOfMemberWithoutAvatar() {
		Map<String, String> me = member("无头像钱包");
		me.put("avatar", null);
		signIn(me);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		click(main, R.id.at_main_navibar_user);
		until("balance", () -> "余   额：￥1000".equals(text(main, R.id.view_user_head_login_money)));
		c.pause().stop().destroy();
	}

	@Test
	public void shareFromPostAndFromAbout() {
		Map<String, String> poster = member("分享发帖人");
		signIn(member("分享者"));
		// The app gets an empty type list before the detail screen opens.
		app().setTypeLists(new ArrayList<HomeTypeBean>());
		final Map<String, String> post = post(poster.get("id"), "分享测试痛点");
		Intent in = new Intent(app(), TDDetailActivity.class).putExtra("id", post.get("id")).putExtra("type", "add");
		final TDDetailActivity detail = open(TDDetailActivity.class, in);
		until("detail", () -> "分享测试痛点".equals(text(detail, R.id.at_detail_title)));
		View pop = sharePop(detail);
		// btn2 maps to WEIXIN_CIRCLE; btn1 maps to WEIXIN and btn3 to QQ (see the other share
		// tests).
		pop.findViewById(R.id.btn2).performClick();
		assertShared(SHARE_MEDIA.WEIXIN_CIRCLE);
		untilToast(" 分享成功啦");

		AboutActivity about = open(AboutActivity.class);
		sharePop(about).findViewById(R.id.btn3).performClick();
		assertShared(SHARE_MEDIA.QQ);
		// Picking a platform also dismisses the share popup.
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void profileSetsNicknameAndAvatar() throws Exception {
		// With a null nickname, the screen falls back to "用户：" followed by the member id.
		final Map<String, String> me = member(null);
		signIn(me);
		final UserInfoActivity info = open(UserInfoActivity.class);
		assertEquals("用户：" + me.get("id"), text(info, R.id.at_user_info_nick_nickname));
		final String nick = "昵称" + me.get("id");
		nickname(info, nick);
		untilToast("修改成功");
		assertEquals(nick, text(info, R.id.at_user_info_nick_nickname));
		assertEquals(nick, app().getUserInfoBean().getNickname());
		// A confirmed nickname is written to three places: the on-screen row, the app's cached
		// user bean and the members row.
		assertEquals(nick, db().find("members", "id", me.get("id")).get("nickname"));

		click(info, R.id.at_user_info_logo);
		// The album path starts ACTION_PICK, then hands the picked Uri to a CROP activity. The
		// crop result carries the bitmap in the "data" extra, and that bitmap is uploaded.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_set_user_logo_xc).performClick();
		IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap face = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.BLUE);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		untilToast("上传成功");
		String avatar = db().find("members", "id", me.get("id")).get("avatar");
		assertFalse(avatar.isEmpty());
		// The stored avatar value is a file name under the server's Uploads/avatar directory.
		HttpURLConnection http = (HttpURLConnection) new URL("http://app.example//Uploads/avatar/" + avatar).openConnection();
		assertEquals(200, http.getResponseCode());
		assertEquals("image/png", http.getContentType());
		InputStream body = http.getInputStream();
		byte[] head = new byte[4];
		assertEquals(4, body.read(head));
		body.close();
		// The first four bytes must be the PNG signature, so the uploaded crop was stored as PNG.
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
	}

	@Test
	public void avatarCameraCancelledRecreatedOrCropWithoutImage() {
		signIn(member("头像相机"));
		// The camera path needs a media-store provider, so MediaScan is registered before the
		// popup's camera button is used.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = c.get();
		click(info, R.id.at_user_info_logo);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_set_user_logo_proj).performClick();
		IntentForResult cam = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(cam.intent, Activity.RESULT_CANCELED, null);
		// A cancelled capture must not go on to start a crop.
		assertNull(shadowOf(info).getNextStartedActivityForResult());

		click(info, R.id.at_user_info_logo);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_set_user_logo_proj).performClick();
		// The activity is recreated while the camera is out. Its request code 0 result then still
		// crops mnt/sdcard/td_tmp.jpg, so the capture path does not depend on state lost in
		// recreation.
		info = c.recreate().get();
		shadowOf(info).callOnActivityResult(0, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(new File("mnt/sdcard/td_tmp.jpg")), crop.intent.getData());
		// A crop result with return-data but no bitmap ends in "上传失败".
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("return-data", true));
		untilToast("上传失败");
	}

	@Test
	public void realNameAuthenticationIsSubmittedAndShown() throws Exception {
		final Map<String, String> me = member("认证");
		signIn(me);
		UserAuthActivity auth = open(UserAuthActivity.class);
		// The three photo slots use request codes 0, 10 and 100, which photo asserts.
		photo(auth, R.id.at_user_auth_sfz_zm, 0, Color.RED);
		photo(auth, R.id.at_user_auth_sfz_bm, 10, Color.GREEN);
		photo(auth, R.id.at_user_auth_brzp, 100, Color.BLUE);
		type(auth, R.id.at_user_auth_name, "李四");
		click(auth, R.id.at_user_auth_famale);
		type(auth, R.id.at_user_auth_idnum, "440304199003071247");
		type(auth, R.id.at_user_auth_job, "工程师");
		type(auth, R.id.at_user_auth_scly, "水电维修");
		type(auth, R.id.at_user_auth_addr, "深圳市福田区");
		click(auth, R.id.at_user_auth_submit);
		// The bad check digit is caught locally, so the toast is read at once and no renzheng row
		// exists.
		assertEquals("身份证号码校验位错误，不是有效的身份证号码", ShadowToast.getTextOfLatestToast());
		assertNull(db().find("renzheng", "uid", me.get("id")));
		type(auth, R.id.at_user_auth_idnum, "440304199003071248");
		click(auth, R.id.at_user_auth_submit);
		untilToast("添加成功");
		assertTrue(auth.isFinishing());
		Map<String, String> v = db().find("renzheng", "uid", me.get("id"));
		assertEquals("李四", v.get("xm"));
		// Tapping the female option stores xb as "1", and the ID number is stored in the age
		// column.
		assertEquals("1", v.get("xb"));
		assertEquals("440304199003071248", v.get("age"));
		assertEquals("工程师", v.get("job"));
		assertEquals("水电维修", v.get("shanchang"));
		assertEquals("深圳市福田区", v.get("adress"));
		for (String pic : new String[] { "sfz", "sfzbm", "zp" }) {
			// Each of the three pictures is saved as a non-empty file under Backend.uploads().
			assertTrue(pic, new File(Backend.uploads(), v.get(pic)).length() > 0);
		}

		final UserAuthActivity again = open(UserAuthActivity.class);
		// Reopening with a pending record shows a status dialog and fills the form read-only: the
		// ID field is disabled and submit is gone. Confirming the dialog finishes the activity.
		final AlertDialog dialog = statusDialog("实名认证中");
		until("stored data", () -> "李四".equals(text(again, R.id.at_user_auth_name)));
		assertEquals("440304199003071248", text(again, R.id.at_user_auth_idnum));
		assertEquals("深圳市福田区", text(again, R.id.at_user_auth_addr));
		assertFalse(again.findViewById(R.id.at_user_auth_idnum).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.at_user_auth_submit).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(again.isFinishing());
	}

	@Test
	public void feedbackIsStored() {
		FeedBackActivity fb = open(FeedBackActivity.class);
		type(fb, R.id.at_feedback_email, "user@example.com");
		click(fb, R.id.at_feedback_submit);
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		// System.nanoTime makes the content unique, so db().find on content returns this test's
		// row.
		String content = "反馈" + System.nanoTime();
		type(fb, R.id.at_feedback_input, content);
		click(fb, R.id.at_feedback_submit);
		untilToast("发送成功");
		assertEquals("user@example.com", db().find("feedback", "content", content).get("email"));
	}

	@Test
	public void aboutShowsVersionAndOpensWebsite() {
		// The version name is set on the shadow package manager before the activity reads it for
		// the "版本V" label.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "2.3.1";
		AboutActivity about = open(AboutActivity.class);
		assertEquals("版本V2.3.1", text(about, R.id.at_about_verson_name));
		click(about, R.id.at_about_invi);
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://vendor.example"), web.getData());
		click(about, R.id.at_about_update);
		untilToast("已是最新版本");
		// The update check shows a dialog, then closes it once it reports "已是最新版本".
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---------------------------------------------------------------- rules and branches

	@Test
	public void walletGatesAndInputChecks() {
		// Nobody is signed in here, so the wallet tap starts LoginActivity instead of
		// TDPayActivity.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.at_main_navibar_user);
		click(c.get(), R.id.fg_user_pay);
		assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
		Map<String, String> me = member("钱包规则");
		signIn(me);
		ActivityController<TDPayActivity> pc = Robolectric.buildActivity(TDPayActivity.class,
				new Intent(app(), TDPayActivity.class).putExtra("prise", "35")).setup();
		TDPayActivity pay = pc.get();
		// A "prise" extra of 35 seeds the amount field; checking f adds 500, giving 535.
		assertEquals("35", text(pay, R.id.mon));
		((CheckBox) pay.findViewById(R.id.f)).setChecked(true);
		assertEquals("535", text(pay, R.id.mon));
		type(pay, R.id.mon, "3000000000");
		((CheckBox) pay.findViewById(R.id.a)).setChecked(true);
		// 3000000000 + 10 = 3000000010 is above the int maximum of 2147483647, so the sum must not
		// overflow an int.
		assertEquals("3000000010", text(pay, R.id.mon));
		type(pay, R.id.mon, "0");
		click(pay, R.id.chongzhi);
		assertEquals("请输入正确的充值金额！", ShadowToast.getTextOfLatestToast());
		// An amount of 0 is refused with a toast, and no payment activity is started.
		assertNull(shadowOf(pay).getNextStartedActivity());
		click(pay, R.id.view_switch_right);
		pc.pause().stop().restart().start().resume();   // back from another app on 提现
		// The withdrawal pane chosen before the stop/restart cycle must still be showing
		// afterwards.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.include_withdraw).getVisibility());
		withdraw(pay, "10", "", "张三");
		assertEquals("请输入正确的账户！", ShadowToast.getTextOfLatestToast());
		withdraw(pay, "10", "pay@example.com", "");
		assertEquals("请输入正确的姓名！", ShadowToast.getTextOfLatestToast());
		// Empty account and empty name are each refused locally, so no withdrawal row is written.
		assertNull(db().find("withdrawals", "uid", me.get("id")));
	}

	@Test
	public void shareBackdropClosesWithoutSharingAndFirstButtonIsWeixin() {
		AboutActivity about = open(AboutActivity.class);
		View pop = sharePop(about);
		// Identity comparison proves the backdrop tap recorded no new share.
		ShareAction.Share before = ShareAction.lastShare();
		pop.findViewById(R.id.bgview).performClick();
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
		assertTrue(before == ShareAction.lastShare());
		sharePop(about).findViewById(R.id.btn1).performClick();
		assertShared(SHARE_MEDIA.WEIXIN);
	}

	@Test
	public void nicknameTakenEmptyOrAlreadySet() {
		// Nanotime keeps the taken nickname unique across runs.
		Map<String, String> other = member("已占用" + System.nanoTime());
		Map<String, String> me = member(null);
		signIn(me);
		UserInfoActivity info = open(UserInfoActivity.class);
		nickname(info, "");
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		nickname(info, other.get("nickname"));
		untilToast("昵称已使用");
		// A taken nickname leaves both the database column and the cached bean null.
		assertNull(db().find("members", "id", me.get("id")).get("nickname"));
		assertNull(app().getUserInfoBean().getNickname());

		signIn(other);
		click(open(UserInfoActivity.class), R.id.at_user_info_nick);
		// A member who already has a nickname gets "不能更改昵称" instead of the edit dialog.
		assertEquals("不能更改昵称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void realNameNeedsPhotosAndShowsVerifiedStatus() throws Exception {
		Map<String, String> me = member("认证规则");
		signIn(me);
		UserAuthActivity auth = open(UserAuthActivity.class);
		type(auth, R.id.at_user_auth_name, "王五");
		// A lowercase x is a valid check character (see RulesTest), so the only thing missing here
		// is the photos.
		type(auth, R.id.at_user_auth_idnum, "11010519491231002x");
		type(auth, R.id.at_user_auth_job, "设计师");
		type(auth, R.id.at_user_auth_scly, "平面设计");
		type(auth, R.id.at_user_auth_addr, "北京市");
		click(auth, R.id.at_user_auth_submit);
		assertEquals("选择身份证正面照", ShadowToast.getTextOfLatestToast());
		photo(auth, R.id.at_user_auth_sfz_zm, 0, Color.RED);
		click(auth, R.id.at_user_auth_sfz_bm);   // the camera is cancelled
		// Cancelling the back-photo camera leaves that slot empty, so the next submit names the
		// back photo.
		shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(auth, R.id.at_user_auth_submit);
		assertEquals("选择身份证背面照", ShadowToast.getTextOfLatestToast());
		assertNull(db().find("renzheng", "uid", me.get("id")));

		Map<String, String> rec = new HashMap<String, String>();
		for (String[] kv : new String[][] { { "uid", me.get("id") }, { "xm", "王五" }, { "xb", "0" }, { "age", "11010519491231002X" },
				{ "job", "设计师" }, { "shanchang", "平面设计" }, { "adress", "北京市" }, { "sfz", "a1.png" }, { "sfzbm", "a2.png" },
				{ "zp", "a3.png" }, { "state", "实名认证中" } }) {
			rec.put(kv[0], kv[1]);
		}
		// The record is inserted directly and then approved through UserApi, so the screen opens
		// on the verified status without going through the pending flow.
		db().insert("renzheng", rec);
		UserApi.approve(db(), me.get("id"));
		final UserAuthActivity again = open(UserAuthActivity.class);
		statusDialog("实名认证成功");
		until("stored data", () -> "王五".equals(text(again, R.id.at_user_auth_name)));
		// In the verified state the sex choice is disabled as well.
		assertFalse(again.findViewById(R.id.at_user_auth_male).isEnabled());
	}

	@Test
	public void feedbackEmailChecks() {
		FeedBackActivity fb = open(FeedBackActivity.class);
		type(fb, R.id.at_feedback_input, "内容");
		click(fb, R.id.at_feedback_submit);
		// Content without an email asks for the email first; a string with no dot after @ is
		// refused as malformed.
		assertEquals("请输入联系邮箱", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.at_feedback_email, "user@example");
		click(fb, R.id.at_feedback_submit);
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	private static void withdraw(TDPayActivity pay, String money, String account, String name) {
		// Fills the three withdrawal fields in order and submits; empty strings are typed as they
		// are, to test each check.
		type(pay, R.id.veiw_tdpay_withdraw_input, money);
		type(pay, R.id.veiw_tdpay_withdraw_zhanghu, account);
		type(pay, R.id.veiw_tdpay_withdraw_zhanghu_name, name);
		click(pay, R.id.veiw_tdpay_withdraw_submit);
	}

	/** A post of the given member, as the backend keeps one (a copy of seed post 1's fields). */
	private static Map<String, String> post(String aid, String description) {
		// Starts from a copy of seed post 1 so every required column has a value. Removing id lets
		// the insert assign a new one, which the returned map carries.
		Map<String, String> p = new HashMap<String, String>(db().find("posts", "id", "1"));
		p.remove("id");
		p.put("aid", aid);
		p.put("description", description);
		p.put("click", "0");
		return db().insert("posts", p);
	}

	/** Taps the action bar's 分享 and answers the shown popup's content. */
	private static View sharePop(Activity a) {
		// The share button sits in the action bar's custom view, not the activity layout.
		a.getActionBar().getCustomView().findViewById(R.id.ab_right).performClick();
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	private static void assertShared(SHARE_MEDIA platform) {
		// Every share, from any screen, must carry the same title, text and launcher icon.
		ShareAction.Share s = ShareAction.lastShare();
		assertEquals(platform, s.platform);
		assertEquals("痛点", s.title);
		assertEquals("你有痛点，这里有专业的团队为你高效快速解决！你有专业知识或技能，这里是你施展才华的平台！", s.text);
		assertEquals(R.drawable.ic_launcher, s.image.getResId());
	}

	/** Taps the nickname row and confirms the dialog with the given text. */
	private static void nickname(UserInfoActivity info, String nick) {
		click(info, R.id.at_user_info_nick);
		// Reads the dialog opened by the tap and idles the main looper so its handlers run before
		// the caller checks toasts.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.view_input)).setText(nick);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The device's media store as far as start-up uses it: at target SDK < 30 a file: Uri handed to the
	 * camera is scanned (MediaStore.scanFile) into a content: Uri of that file, which the camera writes.
	 */
	public static class MediaScan extends ContentProvider {
		/**
		 * Maps each issued content Uri to the file path the app passed in, so photo can find where
		 * to write.
		 */
		final Map<Uri, File> files = new HashMap<Uri, File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Numbers Uris from the current map size plus one, so every call in a provider
			// instance gets a new Uri, for example file/1 and then file/2.
			Uri uri = Uri.parse("content://media/external/file/" + (files.size() + 1));
			files.put(uri, new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		/**
		 * The remaining provider methods are unused here and return empty results.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private MediaScan media;

	/** Taps a photo slot, lets the camera write a JPEG where the app asked, and returns its result. */
	private void photo(Activity a, int slot, int requestCode, int colour) throws Exception {
		// JUnit makes a new instance for each test, so the provider is set up at most once per
		// test and shared by that test's photo calls.
		if (media == null) media = Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		click(a, slot);
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		assertEquals(requestCode, cam.requestCode);
		// The app's EXTRA_OUTPUT must be a Uri issued by MediaScan, otherwise the lookup gives
		// null and the stream cannot open.
		File f = media.files.get(cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data, so the app must read the image from the file it named.
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
	}

	private static AlertDialog statusDialog(final String status) {
		// Waits until the latest alert dialog exists and its message equals the expected status,
		// then returns that dialog.
		until("status " + status, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& status.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
