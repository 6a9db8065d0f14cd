/*
 * Robolectric tests that drive the pain-point post screens end to end: creating a post through the
 * category grid, sub-category list and form; editing and deleting it from the ProjActivity list;
 * showing own and joined posts; and the refusal and picture-failure paths. Posts are inserted
 * straight into db() with post(), and the returned maps are later read to see what the backend
 * stored. The static helpers act as the user would. next() drains started intents, pick() and
 * camera() answer the picture popup with an activity result, deadline() sets the clock and the
 * date dialog, and fill() completes a form. The selnetra.location.* system properties are shared
 * JVM state, so every test that sets them clears them in a finally block.
 */
package com.selnetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetra.bean.CantuanBean;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.main.MainActivity;
import com.selnetra.model.dep.AddTDActivity;
import com.selnetra.model.dep.SecTypeActivity;
import com.selnetra.model.dep.TDInfoActivity;
import com.selnetra.model.home.ShowTypeActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.ProjActivity;
import com.selnetra.model.user.TDPayActivity;
import com.selnetra.model.user.UpdateTDInfoActivity;
import com.selnetra.server.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post a pain point, edit it, delete it, list my posts and the ones I joined. */
public class PostTest extends AppCase {

	/** The location stand-in's fix (selnetra.location.*). */
	private static final String[] FIX = {"lat", "30.2741", "lng", "120.1551", "city", "杭州市", "street", "文三路", "district", "西湖区"};

	/** The next started Activity of that class (others started meanwhile are skipped). */
	private static Intent next(final Class<?> type) {
		// A one-element array lets the lambda hand the matching intent back, because a captured
		// local must be effectively final.
		final Intent[] got = new Intent[1];
		until("start of " + type.getSimpleName(), () -> {
			// Each pass drains the started-activity queue. Intents of other classes are consumed
			// and lost, so a later next() for them will not find them. Intents after the match
			// stay queued.
			for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
					got[0] = i;
					return true;
				}
			}
			// The queue emptied without a match, so the condition is false this time.
			return false;
		});
		// Set only when the condition returned true, so this is the first intent of that class.
		return got[0];
	}

	private static Map<String, String> post(Map<String, String> owner, String desc, String pic) {
		// Fixed columns make the assertions predictable. cid "14" matches the sub-category the
		// form test reaches, endtime lies far ahead, inputtime is the time the list shows, and pic
		// must be a JSON array string that pics() can parse. editPost later reads the returned map
		// to see the backend's changes.
		return db().insert("posts", row("cid", "14", "aid", owner.get("id"), "description", desc, "content", "详细：" + desc,
				"cityname", "杭州市 文三路", "endtime", "2099-1-1", "inputtime", "2026-01-02 10:00:00", "lianxiren", "赵先生",
				"tel", owner.get("phone"), "qq", "10086", "type", "1", "yusuan", "100", "authenticate", "0", "pic", pic,
				"is_gk", "0", "cityid", "120.15", "areaid", "30.27", "click", "0", "is_jiedan", "0", "urgent", "0"));
	}

	/** Clicks a button of the latest AlertDialog. */
	private static void answer(int button) {
		// After the click, idling the main looper runs the work it posted, so the dialog's effect
		// is visible to the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(main()).idle();
	}

	private static File png(int size) throws IOException {
		File f = File.createTempFile("pick", ".png");
		f.deleteOnExit();
		// Writes a size-by-size all-black RGB image. Tests later read an upload's width (800, 5)
		// to tell which picked file the backend received.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** 图片 → UserSetLogoPoup 相册 → the album answers with the file. */
	private static void pick(Activity a, File image) {
		click(a, R.id.at_td_info_d_addimg);
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.pop_set_user_logo_xc).performClick();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, req.intent.getAction());
		// The popup must be dismissed once the album item is chosen.
		assertFalse(pop.isShowing());
		// Hands the file's URI back as an OK result for the ACTION_PICK request just asserted, as
		// the album would.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	private static void choose(Activity a, int row, int item) {
		click(a, row);
		// Clicks item `item` of the list dialog that tapping `row` opened. Both are positions, not
		// stored values.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Robolectric's framework clock starts in 1970; a phone's shows the app's day, and its date dialog (made
	 * after the app's new Date() that becomes its minimum) is not earlier. Set it between now and midnight.
	 */
	private static void deviceClock() {
		Calendar end = Calendar.getInstance();
		long now = end.getTimeInMillis();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		// Targets the midpoint between now and 23:59:59 today, measured against the framework
		// clock. For example, now 10:00:00 gives a target of about 16:59:59.5. If uptimeMillis
		// already reads 05:00, the clock advances by about 11h59m59.5s. If the clock is already
		// past the target, d is at most 0 and nothing moves.
		long d = (now + end.getTimeInMillis()) / 2 - SystemClock.uptimeMillis();
		if (d > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(d));
	}

	/** Picks the deadline daysAhead from today in the date dialog; returns the text that day should give. */
	private static String deadline(Activity a, int daysAhead) {
		// Must run before the click, because the dialog takes its minimum from the clock at that
		// moment.
		deviceClock();
		click(a, R.id.at_td_info_pick_date);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		// Calendar months and DatePickerDialog months are both zero-based, so c's fields pass
		// through unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main()).idle();
		// Builds the text the way the form shows it, with a one-based month and no zero padding.
		// MONTH 2 with day 5 gives year-3-5.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** Fills the new-post form (address only when given) as a user would; returns the deadline it picked. */
	private static String fill(TDInfoActivity a, String desc, String price, String address) {
		type(a, R.id.at_td_info_s_xq, desc);
		type(a, R.id.at_td_info_d_xq, "详细：" + desc);
		type(a, R.id.at_td_info_prise, price);
		// A null address keeps whatever the form filled in itself.
		if (address != null) type(a, R.id.at_td_info_addr_city, address);
		String end = deadline(a, 10);
		type(a, R.id.at_td_info_user, "李女士");
		type(a, R.id.at_td_info_user_qq, "12345");
		// Item 1 of the type dialog. The created post then stores type "2".
		choose(a, R.id.at_td_info_chose_type, 1);
		choose(a, R.id.at_td_info_chose_zz, 1);
		// Both pay-password fields get 123456. The refusal test shows that 654321 is answered with
		// a wrong-password toast while 123456 passes on to the balance check.
		type(a, R.id.ptmm, "123456");
		type(a, R.id.ptmm_, "123456");
		return end;
	}

	private static TDInfoActivity form(String cid) {
		// Opens the form directly with a category id, skipping the grid and sub-category screens.
		return open(TDInfoActivity.class, new Intent(app(), TDInfoActivity.class).putExtra("add_td_type_id", cid));
	}

	/** The newest post of the member, once the backend has one. */
	private static Map<String, String> postOf(final Map<String, String> member) {
		// Submission finishes asynchronously, so this waits until the member has any row.
		until("post of " + member.get("nickname"), () -> !db().where("posts", "aid", member.get("id")).isEmpty());
		List<Map<String, String>> l = db().where("posts", "aid", member.get("id"));
		// The last row returned is taken as the newest one.
		return l.get(l.size() - 1);
	}

	private static List<String> pics(Map<String, String> post) {
		// Turns the pic column's JSON array of file names into a list. "[]" gives an empty list.
		return new Gson().fromJson(post.get("pic"), new TypeToken<List<String>>() {}.getType());
	}

	private static ListView projList(final ProjActivity p, final int rows) {
		final ListView l = (ListView) p.findViewById(R.id.at_proj_list);
		// Waits for the exact count. An adapter that is still loading or holds a stale list with
		// another size keeps it waiting.
		until(rows + " rows", () -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		return l;
	}

	/** The row of the list showing the post with that description, or -1. */
	private static int rowOf(ListView l, String desc) {
		// A missing adapter gives -1 at once. Items that are not HomeTdBean, such as joined-list
		// entries, never match.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof HomeTdBean && desc.equals(((HomeTdBean) o).getDescription())) return i;
		}
		return -1;
	}

	@Test
	public void postPainPointWithPictures() throws IOException {
		Map<String, String> me = member("发布者");
		signIn(me);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			// The category grid is built from these lists, so it would be empty if opened earlier.
			until("categories", () -> app().getTypeLists() != null);
			click(mc.get(), R.id.at_main_navibar_dep);
			AddTDActivity add = open(AddTDActivity.class, next(AddTDActivity.class));
			assertNull(add.getActionBar());   // its own header with the X only
			AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.at_add_td_grid);
			assertEquals(9, grid.getAdapter().getCount());
			int pos = 0;
			while (!"2".equals(((HomeTypeBean) grid.getAdapter().getItem(pos)).getId())) pos++;
			grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
			SecTypeActivity sec = open(SecTypeActivity.class, next(SecTypeActivity.class));
			final ListView subs = (ListView) sec.findViewById(R.id.at_dep_sec_list);
			until("sub-categories", () -> subs.getAdapter() != null);
			assertEquals("家电维修", ((HomeTypeBean) subs.getAdapter().getItem(1)).getNav_name());
			subs.performItemClick(row(subs, 1), 1, 1);
			Intent toInfo = next(TDInfoActivity.class);
			// Sub-category item 1 leads the form to category id "14".
			assertEquals("14", toInfo.getStringExtra("add_td_type_id"));

			// The properties must be set before the form opens so it locates from them. The
			// finally block clears them so later tests see no fix.
			for (int i = 0; i < FIX.length; i += 2) System.setProperty("selnetra.location." + FIX[i], FIX[i + 1]);
			final TDInfoActivity info = open(TDInfoActivity.class, toInfo);
			// The address is the city and street from the properties, joined by a space.
			until("address", () -> "杭州市 文三路".equals(text(info, R.id.at_td_info_addr_city)));
			assertEquals(me.get("phone"), text(info, R.id.at_td_info_user_tell));
			String end = fill(info, "空调不制冷需要上门检修", "200", null);
			// The 11-character description against a 30-character limit gives 11/30.
			assertEquals("11/30", text(info, R.id.txt_count));
			assertEquals(end, text(info, R.id.at_td_info_date));
			// Item 1 here is stored as is_gk "1".
			choose(info, R.id.at_td_info_chose_gk, 1);
			pick(info, png(4));
			pick(info, png(6));
			assertEquals(2, ((LinearLayout) info.findViewById(R.id.at_td_info_flow)).getChildCount());
			// Clearing QQ makes submit stop with a toast and nothing sent. It is then restored for
			// the real submit.
			type(info, R.id.at_td_info_user_qq, "");
			click(info, R.id.at_selnetra_info_submit);
			assertEquals("请输入联系QQ", ShadowToast.getTextOfLatestToast());
			type(info, R.id.at_td_info_user_qq, "12345");
			click(info, R.id.at_selnetra_info_submit);

			Map<String, String> p = postOf(me);
			// The success toast is awaited only after the row exists.
			untilToast("添加成功");
			assertTrue(info.isFinishing());
			String[] want = {"cid", "14", "description", "空调不制冷需要上门检修", "content", "详细：空调不制冷需要上门检修",
					"yusuan", "200", "cityname", "杭州市 文三路", "endtime", end, "lianxiren", "李女士", "tel", me.get("phone"),
					"qq", "12345", "type", "2", "authenticate", "0", "is_gk", "1"};
			// The column name is the assertion message, so a failure names the column.
			for (int i = 0; i < want.length; i += 2) assertEquals(want[i], want[i + 1], p.get(want[i]));
			// cityid holds the longitude and areaid the latitude from the lng and lat properties.
			assertEquals(120.1551, Double.parseDouble(p.get("cityid")), 1e-6);
			assertEquals(30.2741, Double.parseDouble(p.get("areaid")), 1e-6);
			List<String> pics = pics(p);
			assertEquals(2, pics.size());
			// Each stored name must be a file in the backend's upload directory, so both pictures
			// arrived.
			for (String name : pics) assertTrue(name, new File(Backend.uploads(), name).isFile());

			// The list for parent category "2" must show a post filed under sub-category "14".
			ShowTypeActivity list = open(ShowTypeActivity.class, new Intent(app(), ShowTypeActivity.class)
					.putExtra("cid", "2").putExtra("type_name", "家政维修"));
			final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.at_main_show_type_list)).getRefreshableView();
			until("post in its category's list", () -> rowOf(rows, "空调不制冷需要上门检修") >= 0);
		} finally {
			for (int i = 0; i < FIX.length; i += 2) System.clearProperty("selnetra.location." + FIX[i]);
			mc.destroy();
		}
	}

	@Test
	public void editPost() {
		Map<String, String> me = member("改帖人");
		signIn(me);
		types();
		Map<String, String> p = post(me, "旧的说明", "[\"p1.png\",\"p2.png\"]");
		// Changes the stored row under db()'s lock, the same way the other tests change rows
		// directly.
		synchronized (db()) {
			p.put("is_gk", "1");
		}
		ProjActivity proj = open(ProjActivity.class);
		ListView l = projList(proj, 1);
		// Row 0 is the only post, and its update button starts the edit screen.
		row(l, 0).findViewById(R.id.btn_update).performClick();
		Intent toEdit = next(UpdateTDInfoActivity.class);
		assertEquals("14", toEdit.getStringExtra("add_td_type_id"));
		assertEquals(p.get("id"), toEdit.getStringExtra("id"));
		final UpdateTDInfoActivity edit = open(UpdateTDInfoActivity.class, toEdit);
		until("pre-filled form", () -> "旧的说明".equals(text(edit, R.id.at_td_info_s_xq)));
		int[] ids = {R.id.txt_count, R.id.at_td_info_d_xq, R.id.at_td_info_prise, R.id.at_td_info_addr_city,
				R.id.at_td_info_date, R.id.at_td_info_user_qq, R.id.at_td_info_td_type, R.id.at_td_info_td_zz};
		// "4/30" comes from the four-character old description. The type and authentication texts
		// show type "1" and authenticate "0".
		String[] shown = {"4/30", "详细：旧的说明", "100", "杭州市 文三路", "2099-1-1", "10086", "个人痛点", "不要求认证"};
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(edit, ids[i]));
		assertEquals("赵先生", text(edit, R.id.at_td_info_user));
		assertEquals("仅对接手者公开", text(edit, R.id.at_td_info_gk_type));
		LinearLayout flow = (LinearLayout) edit.findViewById(R.id.at_td_info_flow);
		assertEquals(2, flow.getChildCount());
		// Long-clicking the first picture and confirming removes p1.png, which is why only p2.png
		// is stored later.
		flow.getChildAt(0).performLongClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, flow.getChildCount());

		type(edit, R.id.at_td_info_s_xq, "新的说明");
		type(edit, R.id.at_td_info_prise, "250");
		click(edit, R.id.at_selnetra_info_submit);
		// Waits on the live row until the backend has written the new description.
		until("edited post", () -> "新的说明".equals(p.get("description")));
		untilToast("修改成功");
		assertEquals("250", p.get("yusuan"));
		// Fields the user did not touch keep their stored values.
		assertEquals("详细：旧的说明", p.get("content"));
		assertEquals("赵先生", p.get("lianxiren"));
		assertEquals("1", p.get("is_gk"));
		assertEquals("[\"p2.png\"]", p.get("pic"));
		// Success closes both screens and starts a fresh ProjActivity, whose list must show the
		// new values.
		assertTrue(proj.isFinishing());
		assertTrue(edit.isFinishing());
		ListView again = projList(open(ProjActivity.class, next(ProjActivity.class)), 1);
		assertEquals("新的说明", text(row(again, 0), R.id.adp_list_xq_title));
		// The budget is shown as "￥：" followed by yusuan.
		assertEquals("￥：250", text(row(again, 0), R.id.adp_list_xq_budget));
	}

	/** 图片 → 拍照, and the camera answers with that result. */
	private static void camera(Activity a, int result) {
		click(a, R.id.at_td_info_d_addimg);
		// Chooses the camera item of the same popup pick() uses.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_set_user_logo_proj).performClick();
		// Answers the camera request with the given result code and no data intent.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, null);
	}

	/** Editing: 定位 locates again; a cancelled photo or unreadable pick adds nothing; a missing photo is not sent. */
	@Test
	public void editLocatesAgainAndSendsOnlyRealPictures() throws IOException {
		Map<String, String> me = member("改图人");
		signIn(me);
		types();
		Map<String, String> p = post(me, "图片要对", "[\"p1.png\"]");
		// Declared outside the try so the picture steps after the finally block can still use the
		// screen.
		final UpdateTDInfoActivity edit;
		for (int i = 0; i < FIX.length; i += 2) System.setProperty("selnetra.location." + FIX[i], FIX[i + 1]);
		try {
			edit = open(UpdateTDInfoActivity.class, new Intent(app(), UpdateTDInfoActivity.class)
					.putExtra("add_td_type_id", "14").putExtra("id", p.get("id")).putExtra("picUrl", p.get("pic")));
			until("pre-filled form", () -> "图片要对".equals(text(edit, R.id.at_td_info_s_xq)));
			type(edit, R.id.at_td_info_addr_city, "");
			// 定位 fills the cleared address from the properties at once, so it is asserted without
			// waiting.
			click(edit, R.id.at_td_info_location);
			assertEquals("杭州市 文三路", text(edit, R.id.at_td_info_addr_city));
		} finally {
			for (int i = 0; i < FIX.length; i += 2) System.clearProperty("selnetra.location." + FIX[i]);
		}
		// Registers ProfileTest.MediaScan under the MediaStore authority before any camera result
		// arrives.
		Robolectric.setupContentProvider(ProfileTest.MediaScan.class, android.provider.MediaStore.AUTHORITY);
		camera(edit, Activity.RESULT_CANCELED);
		File notImage = File.createTempFile("pick", ".png");
		notImage.deleteOnExit();
		// An empty file is not a decodable image, so the form shows a toast and adds nothing.
		pick(edit, notImage);
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		LinearLayout flow = (LinearLayout) edit.findViewById(R.id.at_td_info_flow);
		// Only the pre-filled p1.png is shown, after the cancelled photo and the failed pick.
		assertEquals(1, flow.getChildCount());
		camera(edit, Activity.RESULT_OK);
		// The photo's view tag holds its file path. Deleting the file makes its upload fail on
		// submit.
		assertTrue(new File((String) flow.getChildAt(1).getTag()).delete());   // the photo is gone by the submit
		click(edit, R.id.at_selnetra_info_submit);
		untilToast("图片上传失败");
		// The failed upload leaves the stored picture list unchanged.
		assertEquals("[\"p1.png\"]", p.get("pic"));
	}

	@Test
	public void deletePost() {
		Map<String, String> me = member("删帖人");
		signIn(me);
		final Map<String, String> gone = post(me, "要删的痛点", "[]");
		post(me, "留下的痛点", "[]");
		ProjActivity proj = open(ProjActivity.class);
		ListView l = projList(proj, 2);
		int i = rowOf(l, "要删的痛点");
		// Calls the list's long-click listener directly with the row's view and position.
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, i), i, i);
		assertEquals("是否删除我的痛点", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// In this dialog the neutral button is the one that deletes.
		answer(AlertDialog.BUTTON_NEUTRAL);
		until("post deleted", () -> db().find("posts", "id", gone.get("id")) == null);
		untilToast("删除成功！");
		// A successful delete closes the list and starts a new one, which must show only the kept
		// post.
		assertTrue(proj.isFinishing());
		ListView again = projList(open(ProjActivity.class, next(ProjActivity.class)), 1);
		assertEquals(-1, rowOf(again, "要删的痛点"));
		assertEquals(0, rowOf(again, "留下的痛点"));
	}

	@Test
	public void myPostsAndJoinedPosts() {
		Map<String, String> me = member("团员");
		Map<String, String> other = member("团长");
		signIn(me);
		post(me, "我的第一个痛点", "[]");
		post(me, "我的第二个痛点", "[]");
		Map<String, String> theirs = post(other, "别人的痛点", "[]");
		db().insert("cantuan", row("newsid", theirs.get("id"), "cantuanuserid", me.get("id"),
				"cantuantime", "2026-01-03 09:30:00", "yusuan", "100"));

		ProjActivity proj = open(ProjActivity.class);
		ListView l = projList(proj, 2);
		// The post inserted second comes first, so the list is newest first.
		assertEquals(0, rowOf(l, "我的第二个痛点"));
		View first = row(l, 1);
		assertEquals("我的第一个痛点", text(first, R.id.adp_list_xq_title));
		assertEquals("￥：100", text(first, R.id.adp_list_xq_budget));
		assertEquals("2026-01-02 10:00:00", text(first, R.id.adp_list_xq_time));
		// A post without an order keeps its update button, unlike the hired post below.
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_update).getVisibility());

		click(proj, R.id.view_switch_right);
		final ListView joined = (ListView) proj.findViewById(R.id.at_proj_list);
		// The joined list reuses the same ListView. Waiting for a CantuanBean skips the old
		// adapter, which still holds my two posts.
		until("joined list", () -> joined.getAdapter() != null && joined.getAdapter().getItem(0) instanceof CantuanBean);
		assertEquals(1, joined.getAdapter().getCount());
		View j = row(joined, 0);
		assertEquals("别人的痛点", text(j, R.id.adp_order_done_title));
		assertEquals("100", text(j, R.id.adp_order_done_budget));
		assertEquals("参团时间：2026-01-03 09:30:00", text(j, R.id.adp_td_join_time));
		joined.performItemClick(j, 0, 0);
		// Tapping a joined row opens the detail screen for that post's id.
		assertEquals(theirs.get("id"), next(TDDetailActivity.class).getStringExtra("id"));

		click(proj, R.id.view_switch_left);
		// Switching back must bring my two posts again.
		projList(proj, 2);
	}

	/** 我的参团 chosen before my posts answer still fills; back from a post, the list is the one fetched again. */
	@Test
	public void myPostsListsFollowTheirLatestAnswer() throws InterruptedException {
		Map<String, String> me = member("晚到团员");
		signIn(me);
		post(me, "先有的痛点", "[]");
		Map<String, String> theirs = post(member("晚到团长"), "参加的痛点", "[]");
		db().insert("cantuan", row("newsid", theirs.get("id"), "cantuanuserid", me.get("id"), "yusuan", "100"));
		ActivityController<ProjActivity> c;
		synchronized (db()) {   // my posts do not answer while the screen opens
			c = Robolectric.buildActivity(ProjActivity.class).setup();
		}
		Thread.sleep(300);   // they answer now, and are handled after the switch, before the joined list answers
		// Holding the lock keeps the joined list from answering until the switch and idle are
		// done. The stale my-posts answer handled then must not replace it.
		synchronized (db()) {
			c.get().findViewById(R.id.view_switch_right).performClick();
			shadowOf(main()).idle();
		}
		final ListView l = (ListView) c.get().findViewById(R.id.at_proj_list);
		// A stale my-posts answer would leave HomeTdBean items, which this condition rejects.
		until("joined list", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1 && l.getAdapter().getItem(0) instanceof CantuanBean);
		click(c.get(), R.id.view_switch_left);
		// Opens the only post, so the screen goes to the background.
		projList(c.get(), 1).performItemClick(row(l, 0), 0, 0);
		post(me, "后来的痛点", "[]");
		// Stopping and restarting stands for coming back from the post. The list must be fetched
		// again, with the post added meanwhile on top.
		c.pause().stop().restart().start().resume();
		assertEquals(0, rowOf(projList(c.get(), 2), "后来的痛点"));
	}

	@Test
	public void postFormCounterDeadlineAndPictureDelete() throws IOException {
		Map<String, String> me = member("规则人");
		signIn(me);
		types();
		TDInfoActivity a = form("13");
		// 30 characters plus five more. The field keeps the first 30, and the counter reads 30/30.
		type(a, R.id.at_td_info_s_xq, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出五个字");
		assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", text(a, R.id.at_td_info_s_xq));
		assertEquals("30/30", text(a, R.id.txt_count));
		type(a, R.id.at_td_info_s_xq, "");
		assertEquals("0/30", text(a, R.id.txt_count));

		// Taken before the dialog opens, to bound its minimum date.
		long before = System.currentTimeMillis();
		String today = deadline(a, 0);
		assertEquals(today, text(a, R.id.at_td_info_date));
		long min = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate();
		assertTrue(min >= before && min <= System.currentTimeMillis());
		deadline(a, -1);
		// Picking yesterday does not go below the minimum, so the shown date stays today.
		assertEquals(today, text(a, R.id.at_td_info_date));

		LinearLayout flow = (LinearLayout) a.findViewById(R.id.at_td_info_flow);
		pick(a, png(4));
		pick(a, png(800));   // over the size limit: shown sampled down, sent whole
		assertEquals(2, flow.getChildCount());
		flow.getChildAt(0).performLongClick();
		// The negative answer keeps the picture.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, flow.getChildCount());
		flow.getChildAt(0).performLongClick();
		assertEquals("是否删除该图片？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, flow.getChildCount());

		fill(a, "只剩一张图", "50", "杭州市 文三路");
		click(a, R.id.at_selnetra_info_submit);
		List<String> pics = pics(postOf(me));
		assertEquals(1, pics.size());
		// The 4-pixel picture was removed, so the one upload left is the 800-pixel file at full
		// width.
		assertEquals(800, ImageIO.read(new File(Backend.uploads(), pics.get(0))).getWidth());
	}

	/** A cancelled photo and an unreadable picture add nothing; a picture whose upload fails holds the post back. */
	@Test
	public void pictureCancelledUnreadableOrNotUploaded() throws IOException {
		Map<String, String> me = member("传图人");
		signIn(me);
		types();
		Robolectric.setupContentProvider(ProfileTest.MediaScan.class, MediaStore.AUTHORITY);
		TDInfoActivity a = form("13");
		LinearLayout flow = (LinearLayout) a.findViewById(R.id.at_td_info_flow);
		camera(a, Activity.RESULT_CANCELED);
		// A cancelled photo adds no view.
		assertEquals(0, flow.getChildCount());
		File empty = File.createTempFile("pick", ".png");
		empty.deleteOnExit();
		pick(a, empty);
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, flow.getChildCount());

		pick(a, png(4));
		assertTrue(new File(flow.getChildAt(0).getTag().toString()).delete());   // so its upload fails
		fill(a, "图片没传上去", "50", "杭州市 文三路");
		click(a, R.id.at_selnetra_info_submit);
		untilToast("图片上传失败");
		// The failed upload stops the post entirely, so no row exists for the member.
		assertTrue(db().where("posts", "aid", me.get("id")).isEmpty());
	}

	@Test
	public void postRefusedForPhonePayPasswordAndMoney() {
		final Map<String, String> poor = member("没钱的人");
		synchronized (db()) {
			// A zero balance, changed under the lock, makes the 300 budget unaffordable.
			poor.put("money", "0");
		}
		signIn(poor);
		types();
		TDInfoActivity a = form("13");
		fill(a, "钱不够也想发", "300", "杭州市 文三路");
		type(a, R.id.at_td_info_user_tell, "12345");
		click(a, R.id.at_selnetra_info_submit);
		// The phone format is checked on the device, so the toast is there without waiting.
		assertEquals("电话号码格式不对", ShadowToast.getTextOfLatestToast());
		type(a, R.id.at_td_info_user_tell, poor.get("phone"));
		type(a, R.id.ptmm, "654321");
		click(a, R.id.at_selnetra_info_submit);
		untilToast("支付密码错误");
		// After the backend refuses the password, the submit button can be used again.
		assertTrue(a.findViewById(R.id.at_selnetra_info_submit).isClickable());
		type(a, R.id.ptmm, "123456");
		click(a, R.id.at_selnetra_info_submit);
		untilToast("余额不足，请充值");
		Intent pay = next(TDPayActivity.class);
		// The pay screen receives the typed budget as prise and shows it.
		assertEquals("300", pay.getStringExtra("prise"));
		assertEquals("300", text(open(TDPayActivity.class, pay), R.id.mon));
		// The form stays open and nothing is stored until the balance is topped up.
		assertFalse(a.isFinishing());
		assertTrue(db().where("posts", "aid", poor.get("id")).isEmpty());
	}

	@Test
	public void hiredPostKeptAndEditAddsPicture() throws IOException {
		Map<String, String> me = member("雇主");
		signIn(me);
		types();
		final Map<String, String> hired = post(me, "已雇人的痛点", "[]");
		synchronized (db()) {
			// is_jiedan "1" together with an order row marks the post as hired.
			hired.put("is_jiedan", "1");
		}
		db().insert("orders", row("newsid", hired.get("id"), "uid", me.get("id"), "jiedanid", member("接单人").get("id"),
				"cjmoney", "100", "state", "0", "sf_pf", "0", "fb_pf", "0", "addtime", "2026-01-04 08:00:00"));
		final Map<String, String> open = post(me, "还能改的痛点", "[\"p1.png\"]");

		ProjActivity proj = open(ProjActivity.class);
		ListView l = projList(proj, 2);
		int h = rowOf(l, "已雇人的痛点");
		// A hired post shows neither the update button nor the hire button.
		assertEquals(View.GONE, row(l, h).findViewById(R.id.btn_update).getVisibility());
		assertEquals(View.GONE, row(l, h).findViewById(R.id.btn_guyong).getVisibility());
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, h), h, h);
		answer(AlertDialog.BUTTON_NEUTRAL);
		// The post has an order, so deleting it is refused and the row stays.
		untilToast("该痛点已有订单，不能删除");
		assertNotNull(db().find("posts", "id", hired.get("id")));

		// Even the refused delete closes the list and starts it again.
		proj = open(ProjActivity.class, next(ProjActivity.class));
		l = projList(proj, 2);
		row(l, rowOf(l, "还能改的痛点")).findViewById(R.id.btn_update).performClick();
		final UpdateTDInfoActivity edit = open(UpdateTDInfoActivity.class, next(UpdateTDInfoActivity.class));
		until("pre-filled form", () -> "还能改的痛点".equals(text(edit, R.id.at_td_info_s_xq)));
		pick(edit, png(5));
		assertEquals(2, ((LinearLayout) edit.findViewById(R.id.at_td_info_flow)).getChildCount());
		click(edit, R.id.at_selnetra_info_submit);
		// Waits until the live row lists both pictures.
		until("two pictures", () -> pics(open).size() == 2);
		untilToast("修改成功");
		List<String> pics = pics(open);
		// The existing picture keeps its place, and the new upload is appended. Its width of 5
		// identifies it.
		assertEquals("p1.png", pics.get(0));
		assertEquals(5, ImageIO.read(new File(Backend.uploads(), pics.get(1))).getWidth());
	}
}
