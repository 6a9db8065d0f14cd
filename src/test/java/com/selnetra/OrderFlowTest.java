/*
 * Walks the order life cycle through the screens: joining a post by paying, bidding, hiring a
 * bidder, submitting and accepting work, rating, and the lists of my posts, orders, tasks and
 * bids. Fixtures are shaped like the seed post and inserted into db(), and since the maps returned
 * by insert are read again after screen actions, the tests see changes the backend makes to those
 * same rows. Each test signs in the acting member, opens a screen, waits for its list or toast,
 * then checks both the views and the tables, including balances read by money(). Several tests
 * rebind a row through getView with a recycled view to check that no earlier row's state stays on
 * it.
 */
package com.selnetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.ProjActivity;
import com.selnetra.model.user.TDPayActivity;
import com.selnetra.model.user.UserAuthActivity;
import com.selnetra.model.user.UserCommentActivity;
import com.selnetra.model.user.UserCommentListActivity;
import com.selnetra.model.user.UserOrderActivity;
import com.selnetra.model.user.UserTaskActivity;
import com.selnetra.model.user.XQDetailActivity;
import com.selnetra.server.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join, bid, hire, work an order, rate, my orders, my tasks and bids. */
public class OrderFlowTest extends AppCase {

	/** A post of owner's, shaped like the seed posts. */
	private static Map<String, String> post(Map<String, String> owner, String yusuan, String authenticate) {
		// Starts from a copy of seed post 1 so every column the screens read is present; the id is
		// dropped so the copied one is not carried into the new row.
		Map<String, String> p = new LinkedHashMap<String, String>(db().find("posts", "id", "1"));
		p.remove("id");
		p.put("aid", owner.get("id"));
		// Math.random keeps descriptions distinct, since tests match rows by description.
		p.put("description", "订单测试" + owner.get("nickname") + Math.random());
		p.put("yusuan", yusuan);
		p.put("authenticate", authenticate);
		p.put("click", "0");
		p.put("urgent", "0");
		p.put("is_jiedan", "0");
		return db().insert("posts", p);
	}

	private static Map<String, String> bid(Map<String, String> p, Map<String, String> who, String offer) {
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("newsid", p.get("id"));
		b.put("jiedanid", who.get("id"));
		b.put("jiedantime", "2026-12-14 10:00:00");
		// offer may be "", which order passes and which the bids list then shows as the post's
		// yusuan.
		b.put("offer", offer);
		return db().insert("bids", b);
	}

	/** The order addorder makes when the poster hires worker, in the given state. */
	private static Map<String, String> order(Map<String, String> p, Map<String, String> worker, String state) {
		// A bid with an empty offer goes in first, as for any hired bidder.
		bid(p, worker, "");
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("newsid", p.get("id"));
		o.put("uid", p.get("aid"));
		o.put("jiedanid", worker.get("id"));
		// cjmoney is the post's yusuan, the amount moved on acceptance; yusuan 300 takes the
		// poster from 1000 to 700 and the taker from 1000 to 1300.
		o.put("cjmoney", p.get("yusuan"));
		o.put("state", state);
		o.put("sf_pf", "0");
		o.put("fb_pf", "0");
		o.put("addtime", "2026-12-14 11:00:00");
		// Marks the post map itself, which is the row insert returned.
		p.put("is_jiedan", "1");
		return db().insert("orders", o);
	}

	private static String money(Map<String, String> m) {
		// Reads the balance from members now, not from whatever map a test holds.
		return db().find("members", "id", m.get("id")).get("money");
	}

	private static TDDetailActivity detail(Map<String, String> p) {
		types();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TDDetailActivity.class);
		i.putExtra("id", p.get("id"));
		i.putExtra("type", "add");
		final TDDetailActivity a = open(TDDetailActivity.class, i);
		// The price text of "￥" plus yusuan marks the detail reply as applied.
		until("detail", () -> text(a, R.id.at_detail_prise).equals("￥" + p.get("yusuan")));
		return a;
	}

	/** Taps the button, fills the dialog's text box it opens and presses its positive button. */
	private static void dialog(Activity a, int button, String value) {
		click(a, button);
		// The dialog's view is the text box itself, so the cast fails if the button opened some
		// other dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(value);
		tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static void tap(View v) {
		ShadowToast.reset();
		v.performClick();
		// Runs only tasks already queued on the main thread; a reply still on its way is awaited
		// by the untilToast that usually follows.
		ShadowLooper.idleMainLooper();
	}

	private static ListView list(Activity a, int id, int rows) {
		final ListView lv = (ListView) a.findViewById(id);
		// Needs exactly rows entries, and a non-null adapter even when rows is 0.
		until(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static UserOrderActivity orders(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserOrderActivity.class);
		// With 0 the screen opens on unfinished orders and with 1 on finished ones, as the tests
		// below expect.
		i.putExtra("order_type", type);
		return open(UserOrderActivity.class, i);
	}

	@Test
	public void joinPaysWithPayPasswordAndShowsInMyGroups() {
		Map<String, String> poster = member("团主"), joiner = member("团员"), poor = member("穷团员");
		Map<String, String> p = post(poster, "150", "0");
		signIn(joiner);
		TDDetailActivity a = detail(p);
		// An empty password is refused before paying and a wrong one by the server, leaving the
		// balance at 1000.
		dialog(a, R.id.at_td_detail_rutuan, "");
		untilToast("请输入正确平台支付密码！");
		dialog(a, R.id.at_td_detail_rutuan, "654321");
		untilToast("支付密码错误");
		assertEquals("1000", money(joiner));
		// The right password pays yusuan, 1000 - 150 = 850, finishes the screen and stores a
		// cantuan row for the joiner.
		dialog(a, R.id.at_td_detail_rutuan, "123456");
		untilToast("入团成功");
		assertTrue(a.isFinishing());
		assertEquals("850", money(joiner));
		assertEquals(joiner.get("id"), db().find("cantuan", "newsid", p.get("id")).get("cantuanuserid"));

		ProjActivity proj = open(ProjActivity.class);
		untilToast("暂无数据");   // my posts answered (none) before the switch
		click(proj, R.id.view_switch_right);
		View r = row(list(proj, R.id.at_proj_list, 1), 0);
		assertEquals(p.get("description"), text(r, R.id.adp_order_done_title));
		assertEquals("150", text(r, R.id.adp_order_done_budget));

		// The poor member's live row is set to 100, below the 150 asked.
		db().find("members", "id", poor.get("id")).put("money", "100");
		signIn(poor);
		a = detail(p);
		dialog(a, R.id.at_td_detail_rutuan, "123456");
		untilToast("余额不足，请充值");
		// A short balance starts TDPayActivity with the price to pay and leaves the balance
		// untouched.
		assertEquals("150", started(a, TDPayActivity.class).getStringExtra("prise"));
		assertEquals("100", money(poor));
	}

	@Test
	public void bidIsStoredAndListedUnhired() {
		Map<String, String> poster = member("发布人"), bidder = member("接单人");
		Map<String, String> p = post(poster, "300", "0");
		signIn(bidder);
		TDDetailActivity a = detail(p);
		// The number typed becomes the offer stored in bids and the budget shown on the bids tab
		// of my tasks.
		dialog(a, R.id.at_td_detail_add_order, "280");
		untilToast("接单成功");
		assertTrue(a.isFinishing());
		Map<String, String> b = db().find("bids", "newsid", p.get("id"));
		assertEquals(bidder.get("id"), b.get("jiedanid"));
		assertEquals("280", b.get("offer"));

		UserTaskActivity t = open(UserTaskActivity.class);
		click(t, R.id.view_switch_right);
		View r = row(list(t, R.id.at_user_task_list, 1), 0);
		assertEquals(p.get("description"), text(r, R.id.adp_order_done_title));
		assertEquals("280", text(r, R.id.adp_order_done_budget));
	}

	@Test
	public void posterHiresABidderFromMyPosts() {
		Map<String, String> poster = member("雇主"), bidder = member("应征者");
		Map<String, String> p = post(poster, "400", "0");
		bid(p, bidder, "380");
		signIn(poster);
		ProjActivity proj = open(ProjActivity.class);
		// The hire button on the own post row records XQDetailActivity, which is then built from
		// that intent.
		tap(row(list(proj, R.id.at_proj_list, 1), 0).findViewById(R.id.btn_guyong));
		XQDetailActivity x = open(XQDetailActivity.class, started(proj, XQDetailActivity.class));
		// at_detail_qd shows the bidder count, here 1.
		assertEquals("1", text(x, R.id.at_detail_qd));
		View r = row(list(x, R.id.at_xq_detail_list, 1), 0);
		assertEquals("应征者", text(r, R.id.adp_mem_title));
		// Hiring creates an order in state "0" for the bidder and sets the post's is_jiedan to
		// "1".
		tap(r.findViewById(R.id.adp_mem_submit));
		untilToast("雇佣成功");
		Map<String, String> o = db().find("orders", "newsid", p.get("id"));
		assertEquals(bidder.get("id"), o.get("jiedanid"));
		assertEquals("0", o.get("state"));
		assertEquals("1", p.get("is_jiedan"));

		// The same order is listed for both sides, labelled by the signed-in member's role.
		r = row(list(orders(0), R.id.at_user_order_list, 1), 0);
		assertEquals("我的发布", text(r, R.id.type));
		assertEquals(p.get("description"), text(r, R.id.adp_order_doing_title));
		signIn(bidder);
		r = row(list(orders(0), R.id.at_user_order_list, 1), 0);
		assertEquals("我的接单", text(r, R.id.type));
		assertEquals("未完成", text(r, R.id.adp_order_doing_state));
	}

	@Test
	public void recycledBidderRowDropsThePreviousAvatar() throws Exception {
		Map<String, String> poster = member("头像雇主"), plain = member("无头像"), shown = member("有头像");
		Map<String, String> p = post(poster, "90", "0");
		// An 8x8 red PNG is written under the member's avatar name in the uploads folder so the
		// row can load a real bitmap.
		Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(new File(Backend.uploads(), "face" + shown.get("id") + ".png"));
		face.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shown.put("avatar", "face" + shown.get("id") + ".png");
		bid(p, plain, "80");
		bid(p, shown, "85");
		signIn(poster);
		ProjActivity proj = open(ProjActivity.class);
		tap(row(list(proj, R.id.at_proj_list, 1), 0).findViewById(R.id.btn_guyong));
		// Two bids: the plain member at row 0 and the one with an avatar at row 1.
		ListView lv = list(open(XQDetailActivity.class, started(proj, XQDetailActivity.class)), R.id.at_xq_detail_list, 2);
		View r = row(lv, 1);
		ImageView img = (ImageView) r.findViewById(R.id.adp_mem_img);
		// Waits until row 1 shows the red bitmap, checking its top-left pixel.
		until("avatar", () -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
		// Rebinding position 0 into row 1's view must replace the red avatar with the default
		// logo, since the plain member has none.
		lv.getAdapter().getView(0, r, lv);
		assertEquals(R.drawable.ic_user_info_logo, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void takerSubmitsPosterAcceptsAndMoneyMoves() {
		Map<String, String> poster = member("验收人"), taker = member("干活人");
		Map<String, String> p = post(poster, "300", "0");
		Map<String, String> o = order(p, taker, "0");
		signIn(taker);
		UserTaskActivity t = open(UserTaskActivity.class);
		ListView lv = list(t, R.id.at_user_task_list, 1);
		Button submit = (Button) row(lv, 0).findViewById(R.id.adp_user_task_submit);
		assertEquals("完成提交", submit.getText().toString());
		// Submitting moves the order to state "1"; the row is looked up again because the list
		// redraws it.
		tap(submit);
		untilToast("提交成功");
		assertEquals("1", o.get("state"));
		submit = (Button) row(lv, 0).findViewById(R.id.adp_user_task_submit);
		assertEquals("已经提交", submit.getText().toString());
		assertFalse(submit.isEnabled());

		signIn(poster);
		UserOrderActivity u = orders(0);
		View r = row(list(u, R.id.at_user_order_list, 1), 0);
		assertEquals("已提交", text(r, R.id.adp_order_doing_state));
		assertEquals(View.VISIBLE, r.findViewById(R.id.adp_list_xq_bottom).getVisibility());
		// Accepting moves the state to "2", shifts the 300 budget from poster to taker and starts
		// rating the taker.
		tap(r.findViewById(R.id.adp_list_xq_submit));
		untilToast("提交成功");
		assertEquals("2", o.get("state"));
		assertEquals("700", money(poster));
		assertEquals("1300", money(taker));
		assertEquals(taker.get("id"), started(u, UserCommentActivity.class).getStringExtra("id"));
		// The finished list now holds the post.
		r = row(list(orders(1), R.id.at_user_order_list, 1), 0);
		assertEquals(p.get("description"), text(r, R.id.adp_order_done_title));
	}

	@Test
	public void twoQuickSubmitsEachMarkTheirOwnRow() {
		Map<String, String> poster = member("双单主"), taker = member("双单工");
		Map<String, String> o1 = order(post(poster, "100", "0"), taker, "0");
		Map<String, String> o2 = order(post(poster, "200", "0"), taker, "0");
		signIn(taker);
		ListView lv = list(open(UserTaskActivity.class), R.id.at_user_task_list, 2);
		// Both are clicked before either reply returns, so each reply must mark the row it was
		// sent from, not the last one clicked.
		row(lv, 0).findViewById(R.id.adp_user_task_submit).performClick();
		row(lv, 1).findViewById(R.id.adp_user_task_submit).performClick();
		until("both submitted", () -> "1".equals(o1.get("state")) && "1".equals(o2.get("state")));
		until("both rows greyed", () -> "已经提交".equals(text(row(lv, 0), R.id.adp_user_task_submit))
				&& "已经提交".equals(text(row(lv, 1), R.id.adp_user_task_submit)));
	}

	@Test
	public void rateAMemberAndReadTheRatings() {
		Map<String, String> rated = member("被评人"), a = member("评价甲"), b = member("评价乙");
		Map<String, String> o = order(post(rated, "100", "0"), b, "2");
		signIn(a);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserCommentActivity.class);
		i.putExtra("id", rated.get("id"));
		UserCommentActivity c = open(UserCommentActivity.class, i);
		// Submitting without stars only prompts for a rating.
		tap(c.findViewById(R.id.at_comment_submit));
		untilToast("请评分");
		((RatingBar) c.findViewById(R.id.at_comment_mark)).setRating(4);
		type(c, R.id.at_comment_content, "沟通顺畅");
		tap(c.findViewById(R.id.at_comment_submit));
		untilToast("添加成功");
		assertTrue(c.isFinishing());

		// The same intent is reused for b with the order id and type "flag" added, which hides the
		// time field and sends the order id back as the result.
		signIn(b);
		i.putExtra("ddid", o.get("id"));
		i.putExtra("type", "flag");
		c = open(UserCommentActivity.class, i);
		assertEquals(View.GONE, c.findViewById(R.id.at_comment_time).getVisibility());
		((RatingBar) c.findViewById(R.id.at_comment_mark)).setRating(5);
		type(c, R.id.at_comment_content, "付款爽快");
		tap(c.findViewById(R.id.at_comment_submit));
		untilToast("添加成功");
		assertEquals(o.get("id"), shadowOf(c).getResultIntent().getStringExtra("id"));
		// b is the worker on rated's order, so this rating sets the order's sf_pf to "1".
		assertEquals("1", o.get("sf_pf"));

		i = new Intent(RuntimeEnvironment.getApplication(), UserCommentListActivity.class);
		i.putExtra("uid", rated.get("id"));
		ListView lv = list(open(UserCommentListActivity.class, i), R.id.at_comment_list_list, 2);
		// b's later rating comes first, a's second.
		View r = row(lv, 0);
		assertEquals("评价乙", text(r, R.id.adp_comment_list_name));
		assertEquals("付款爽快", text(r, R.id.adp_comment_list_name_content));
		assertEquals(5f, ((RatingBar) r.findViewById(R.id.adp_comment_list_name_mark)).getRating(), 0.01);
		r = row(lv, 1);
		assertEquals("评价甲", text(r, R.id.adp_comment_list_name));
		assertEquals(4f, ((RatingBar) r.findViewById(R.id.adp_comment_list_name_mark)).getRating(), 0.01);
	}

	@Test
	public void myOrdersSplitByState() {
		Map<String, String> me = member("订单主"), w = member("工人"), other = member("别人");
		Map<String, String> doing = post(me, "100", "0"), done = post(me, "200", "0"), taken = post(other, "300", "0");
		// Two posts of me with w hired, in states "0" and "2", and one post of other where me
		// works in state "1".
		order(doing, w, "0");
		order(done, w, "2");
		order(taken, me, "1");
		signIn(me);
		UserOrderActivity u = orders(0);
		// The unfinished list holds states "0" and "1", with the order me works on first.
		ListView lv = list(u, R.id.at_user_order_list, 2);
		View r = row(lv, 0);
		assertEquals(taken.get("description"), text(r, R.id.adp_order_doing_title));
		assertEquals("我的接单", text(r, R.id.type));
		assertEquals("已提交", text(r, R.id.adp_order_doing_state));
		assertEquals("￥300", text(r, R.id.adp_order_doing_budget));
		assertEquals(doing.get("description"), text(row(lv, 1), R.id.adp_order_doing_title));
		click(u, R.id.view_switch_right);
		lv = list(u, R.id.at_user_order_list, 1);
		assertEquals(done.get("description"), text(row(lv, 0), R.id.adp_order_done_title));
		// A finished order opens TDDetailActivity with type "done".
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent i = started(u, TDDetailActivity.class);
		assertEquals(done.get("id"), i.getStringExtra("id"));
		assertEquals("done", i.getStringExtra("type"));

		// Opening with type 1 lands on the finished list, which here holds the order me posted.
		lv = list(orders(1), R.id.at_user_order_list, 1);
		assertEquals("我的发布", text(row(lv, 0), R.id.type));
	}

	@Test
	public void recycledOrderRowsShowTheirOwnActions() {
		Map<String, String> me = member("复用订单"), w = member("复用工人"), boss = member("复用老板");
		// Three unfinished orders (two me posted, in states "1" and "0", one me works on in state
		// "0") and two finished ones me worked on, one already with sf_pf "1".
		order(post(me, "100", "0"), w, "1");
		order(post(me, "110", "0"), w, "0");
		order(post(boss, "120", "0"), me, "0");
		order(post(boss, "130", "0"), me, "2").put("sf_pf", "1");
		order(post(boss, "140", "0"), me, "2");
		signIn(me);
		ListView lv = list(orders(0), R.id.at_user_order_list, 3);
		// Row 2 is the order me posted in state "1", whose accept bar shows.
		View submitted = row(lv, 2);
		assertEquals(View.VISIBLE, submitted.findViewById(R.id.adp_list_xq_bottom).getVisibility());
		// Rebinding position 1, me's unsubmitted post, into that view must hide the bar again.
		View r = lv.getAdapter().getView(1, submitted, lv);
		assertEquals(View.GONE, r.findViewById(R.id.adp_list_xq_bottom).getVisibility());
		// Rebinding position 0, the job me works on, must restore the submit text and enable the
		// button.
		r = lv.getAdapter().getView(0, row(lv, 2), lv);
		assertEquals("完成提交", text(r, R.id.adp_user_task_submit));
		assertTrue(r.findViewById(R.id.adp_user_task_submit).isEnabled());

		lv = list(orders(1), R.id.at_user_order_list, 2);
		View open = row(lv, 0);
		assertEquals(View.VISIBLE, open.findViewById(R.id.bottom).getVisibility());
		// Rebinding the other finished order into row 0's view must hide the bottom row 0 showed.
		assertEquals(View.GONE, lv.getAdapter().getView(1, open, lv).findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void myTasksAndBidsAndDeleteABid() {
		Map<String, String> me = member("接活人"), boss = member("老板");
		Map<String, String> hired = post(boss, "500", "0"), x = post(boss, "60", "0"), y = post(boss, "70", "0");
		order(hired, me, "0");
		// Although order also adds a bid on the hired post, the bids tab is expected to list only
		// the two open bids.
		Map<String, String> bx = bid(x, me, "55");
		bid(y, me, "");
		signIn(me);
		UserTaskActivity t = open(UserTaskActivity.class);
		View r = row(list(t, R.id.at_user_task_list, 1), 0);
		assertEquals(hired.get("description"), text(r, R.id.adp_task_title));
		assertEquals("预算：￥500", text(r, R.id.adp_task_title_yusuan));
		click(t, R.id.view_switch_right);
		ListView lv = list(t, R.id.at_user_task_list, 2);
		assertEquals(y.get("description"), text(row(lv, 0), R.id.adp_order_done_title));
		// The empty offer shows the post's yusuan, 70, while the other row shows its offer of 55.
		assertEquals("70", text(row(lv, 0), R.id.adp_order_done_budget));
		assertEquals("55", text(row(lv, 1), R.id.adp_order_done_budget));
		// The listener returns true, consuming the long press, and opens the delete dialog.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		untilToast("删除成功");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(y.get("description"), text(row(lv, 0), R.id.adp_order_done_title));
		// The deleted bid is gone from the table, not just from the list.
		assertNull(db().find("bids", "id", bx.get("id")));
	}

	@Test
	public void joinedListShownAgainAfterLeavingTheApp() {
		Map<String, String> me = member("回来接活"), boss = member("回来老板");
		Map<String, String> x = post(boss, "60", "0");
		order(post(boss, "500", "0"), me, "0");
		bid(x, me, "55");
		signIn(me);
		// Built with a controller so the screen can be taken through stop and restart like leaving
		// the app.
		ActivityController<UserTaskActivity> c = Robolectric.buildActivity(UserTaskActivity.class).setup();
		list(c.get(), R.id.at_user_task_list, 1);
		click(c.get(), R.id.view_switch_right);
		list(c.get(), R.id.at_user_task_list, 1);
		// Both tabs hold one row, so the description check below tells the bids tab from the tasks
		// tab after returning.
		c.pause().stop().restart().start().resume();
		ListView lv = list(c.get(), R.id.at_user_task_list, 1);
		assertEquals(x.get("description"), text(row(lv, 0), R.id.adp_order_done_title));
	}

	@Test
	public void ownPostRepeatsAndVerificationAreRefused() {
		Map<String, String> poster = member("自营者"), other = member("重复者");
		Map<String, String> p = post(poster, "120", "0"), auth = post(poster, "90", "1");
		signIn(poster);
		TDDetailActivity a = detail(p);
		// The hidden buttons still answer taps, each with the refusal toast and no dialog.
		assertEquals(View.GONE, a.findViewById(R.id.bottom_bar).getVisibility());
		tap(a.findViewById(R.id.at_td_detail_rutuan));
		untilToast("不能承接自己发布的痛点");
		tap(a.findViewById(R.id.at_td_detail_add_order));
		untilToast("不能承接自己发布的痛点");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		signIn(other);
		a = detail(p);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar).getVisibility());
		// Joining costs 120, 1000 - 120 = 880, and the repeated join is refused without a second
		// charge.
		dialog(a, R.id.at_td_detail_rutuan, "123456");
		untilToast("入团成功");
		a = detail(p);
		dialog(a, R.id.at_td_detail_rutuan, "123456");
		untilToast("您已参团，不能重复参团");
		assertEquals("880", money(other));
		// One bid per member and post; the second, even with another offer, is refused.
		dialog(a, R.id.at_td_detail_add_order, "100");
		untilToast("接单成功");
		a = detail(p);
		dialog(a, R.id.at_td_detail_add_order, "90");
		untilToast("不能重复接单");
		assertEquals(1, db().where("bids", "newsid", p.get("id")).size());

		// auth has authenticate "1", so this member's bid is refused, UserAuthActivity is started
		// and nothing is stored.
		a = detail(auth);
		dialog(a, R.id.at_td_detail_add_order, "80");
		untilToast("此订单要求认证后才能接，请先认证");
		started(a, UserAuthActivity.class);
		assertNull(db().find("bids", "newsid", auth.get("id")));
	}

	@Test
	public void acceptanceOnlyAfterSubmissionAndRatingTheBoss() {
		Map<String, String> poster = member("审核人"), taker = member("提交人");
		Map<String, String> p = post(poster, "250", "0");
		Map<String, String> o = order(p, taker, "0");
		signIn(poster);
		View r = row(list(open(ProjActivity.class), R.id.at_proj_list, 1), 0);
		// In state "0" the poster sees neither accept nor hire on the own post, nor the accept bar
		// in orders.
		assertEquals(View.GONE, r.findViewById(R.id.adp_list_xq_submit).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.btn_guyong).getVisibility());
		r = row(list(orders(0), R.id.at_user_order_list, 1), 0);
		assertEquals(View.GONE, r.findViewById(R.id.adp_list_xq_bottom).getVisibility());

		// Setting state "1" on the live row makes the order submitted before the screen is opened
		// again.
		o.put("state", "1");
		ProjActivity proj = open(ProjActivity.class);
		r = row(list(proj, R.id.at_proj_list, 1), 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.adp_list_xq_submit).getVisibility());
		// Accepting moves 250: the poster goes from 1000 to 750 and the taker from 1000 to 1250.
		tap(r.findViewById(R.id.adp_list_xq_submit));
		untilToast("提交成功");
		assertEquals("2", o.get("state"));
		assertEquals("750", money(poster));
		assertEquals("1250", money(taker));
		// Acceptance records the rating screen first and then ProjActivity, in that order.
		UserCommentActivity c = open(UserCommentActivity.class, started(proj, UserCommentActivity.class));
		started(proj, ProjActivity.class);
		((RatingBar) c.findViewById(R.id.at_comment_mark)).setRating(3);
		// Three stars without text is enough; the comment row names the taker as bpfrid and the
		// order gets fb_pf "1".
		tap(c.findViewById(R.id.at_comment_submit));
		untilToast("添加成功");
		assertEquals("1", o.get("fb_pf"));
		assertEquals(taker.get("id"), db().find("comments", "orderid", o.get("id")).get("bpfrid"));

		signIn(taker);
		UserTaskActivity t = open(UserTaskActivity.class);
		ListView lv = list(t, R.id.at_user_task_list, 1);
		r = row(lv, 0);
		assertEquals("订单完成", text(r, R.id.adp_user_task_submit));
		// The rating is started for a result, with the poster's id, the order id and type "flag".
		tap(r.findViewById(R.id.adp_user_task_comment));
		Intent i = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(poster.get("id"), i.getStringExtra("id"));
		assertEquals(o.get("id"), i.getStringExtra("ddid"));
		assertEquals("flag", i.getStringExtra("type"));
		// populateItems rebuilds the list children so the row reflects the adapter's current data.
		shadowOf(lv).populateItems();
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.adp_user_task_comment).getVisibility());
		// Even a cancelled result that carries the order id hides that row's rating button.
		shadowOf(t).receiveResult(i, Activity.RESULT_CANCELED, new Intent().putExtra("id", o.get("id")));
		shadowOf(lv).populateItems();
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.adp_user_task_comment).getVisibility());
	}
}
