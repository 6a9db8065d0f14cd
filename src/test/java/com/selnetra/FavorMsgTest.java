/*
 * Drives the favourites and messaging screens end to end under Robolectric, with fixtures written
 * straight into db() or sent through Backend.api and then read back from both the screens and the
 * tables. Helpers build fixtures (post, send), open screens and wait for their replies (detail,
 * filled), and act out gestures (press, longPressAndConfirm, hold). Each test signs a member in
 * before opening screens that need one, and checks run only after a wait helper has seen the list
 * or toast that the asynchronous reply produces. settle and polls watch background work that
 * outlives a click, such as late list replies and the chat screen's poll threads.
 */
package com.selnetra;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.main.MainActivity;
import com.selnetra.model.msg.MsgInfoActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.FavorActivity;
import com.selnetra.model.user.LoginActivity;
import com.selnetra.model.user.XQDetailActivity;
import com.selnetra.server.Backend;
import com.selnetra.server.Req;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites and messages. */
public class FavorMsgTest extends AppCase {

	/** A post of the member's own, straight into the backend. */
	private static Map<String, String> post(Map<String, String> by, String description) {
		// Fills every column the post screens read; only aid and the two texts vary, and is_gk,
		// authenticate, click, is_jiedan and urgent all start at "0".
		Map<String, String> p = new HashMap<String, String>();
		p.put("cid", "1");
		p.put("aid", by.get("id"));
		p.put("description", description);
		p.put("content", description + "，详情面议");
		p.put("cityname", "北京市东城区");
		p.put("endtime", "2027-3-1");
		p.put("inputtime", "2026-12-20 10:00:00");
		p.put("yusuan", "300");
		p.put("pic", "[]");
		p.put("is_gk", "0");
		p.put("authenticate", "0");
		p.put("click", "0");
		p.put("is_jiedan", "0");
		p.put("urgent", "0");
		// Callers read "id" from the returned map, so they rely on the row db().insert returns
		// carrying its assigned id.
		return db().insert("posts", p);
	}

	private static void send(Map<String, String> from, Map<String, String> to, String content) {
		// Goes through the fsxiaoxi call rather than a direct insert, so the message gets whatever
		// fields that call fills in; any reply other than "1" fails the test at once.
		Req r = new Req();
		r.params.put("uid", from.get("id"));
		r.params.put("aid", to.get("id"));
		r.params.put("content", content);
		assertEquals("1", Backend.api("fsxiaoxi", r));
	}

	/** TDDetailActivity as the home list opens it, once the post is in. */
	private static TDDetailActivity detail(final Map<String, String> p) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TDDetailActivity.class);
		i.putExtra("id", p.get("id"));
		i.putExtra("type", "add");
		final TDDetailActivity a = open(TDDetailActivity.class, i);
		// Taps are made only after the title shows the post's description, so the detail reply has
		// been applied before any button is pressed.
		until("post detail", () -> p.get("description").equals(text(a, R.id.at_detail_title)));
		return a;
	}

	private static ListAdapter filled(final ListView list, final int rows) {
		// Waits for exactly rows entries, not at least that many; with rows 0 it still needs a
		// non-null adapter, so it shows an empty reply was handled rather than that nothing has
		// come back yet.
		until(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list.getAdapter();
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	private static void longPressAndConfirm(ListView list, int i) {
		// Calls the long-click listener directly with both position and id set to i; the delete
		// dialog it opens is then confirmed and the success toast awaited.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE), "删除成功");
	}

	/** A finger held on row i past the long-press time, then lifted. */
	private static void hold(ListView list, int i) {
		// getChildAt counts only visible children, so the position is shifted by the first visible
		// one; with positions 3 to 7 on screen, i = 5 is child 2.
		View r = list.getChildAt(i - list.getFirstVisiblePosition());
		// The row's centre in the list's own coordinates; x takes the row to start at the list's
		// left edge.
		float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper one second while the finger is down lets the list's own
		// long-press timer fire, unlike calling the listener directly.
		shadowOf(main()).idleFor(Duration.ofSeconds(1));
		// The lift must not also count as a tap; the test that uses this checks that no chat was
		// started.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(main()).idle();
	}

	/** The chat screens' poll threads now running. */
	private static Set<Thread> polls() {
		Set<Thread> s = new HashSet<Thread>();
		// Keeps every live thread with a frame of a nested or anonymous class of MsgInfoActivity
		// anywhere in its stack; threads from earlier screens are included, so callers compare
		// against a set taken beforehand.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().startsWith(MsgInfoActivity.class.getName() + "$")) s.add(t.getKey());
			}
		}
		return s;
	}

	/** Clicks and waits for a new toast with that text. */
	private static void press(View v, String toast) {
		// Clearing first means an earlier toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		v.performClick();
		untilToast(toast);
	}

	private static List<Map<String, String>> messages(String from, String to) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		// Only messages from from to to; rows with no aid are skipped since to.equals(null) is
		// false, and order is whatever db().where returns.
		for (Map<String, String> x : db().where("messages", "uid", from)) {
			if (to.equals(x.get("aid"))) {
				out.add(x);
			}
		}
		return out;
	}

	@Test
	public void favouritePostAndBidderThenListThem() {
		Map<String, String> poster = member("收藏发布者"), me = member("收藏者"), bidder = member("接手小王");
		Map<String, String> theirs = post(poster, "阳台防水补漏"), mine = post(me, "旧电脑重装系统");
		// The bid goes straight into the table so the bidders list of mine has one row without
		// using the bid screens.
		Map<String, String> bid = new HashMap<String, String>();
		bid.put("newsid", mine.get("id"));
		bid.put("jiedanid", bidder.get("id"));
		bid.put("jiedantime", "2026-12-20 11:00:00");
		bid.put("offer", "80");
		db().insert("bids", bid);
		signIn(me);
		types();

		TDDetailActivity d = detail(theirs);
		// Favouriting from the detail screen finishes it and stores a favposts row whose newsid is
		// the post.
		press(d.findViewById(R.id.at_td_detail_tell), "收藏成功");
		assertTrue(d.isFinishing());
		assertEquals(theirs.get("id"), db().where("favposts", "uid", me.get("id")).get(0).get("newsid"));

		Req r = new Req();
		r.params.put("uid", me.get("id"));
		// XQDetailActivity reads its post from the order_info extra, so the first post myxuqiu
		// returns for me, parsed as HomeTdBean, is passed in.
		HomeTdBean order = new Gson().fromJson(Backend.api("myxuqiu", r), HomeTdBean[].class)[0];
		Intent i = new Intent(RuntimeEnvironment.getApplication(), XQDetailActivity.class);
		i.putExtra("order_info", order);
		XQDetailActivity xq = open(XQDetailActivity.class, i);
		ListView bidders = (ListView) xq.findViewById(R.id.at_xq_detail_list);
		filled(bidders, 1);
		// Favouriting a bidder stores a favusers row whose jdrid is that bidder.
		press(row(bidders, 0).findViewById(R.id.adp_mem_favor), "收藏成功");
		assertEquals(bidder.get("id"), db().where("favusers", "uid", me.get("id")).get(0).get("jdrid"));

		FavorActivity f = open(FavorActivity.class);
		ListView list = (ListView) f.findViewById(R.id.at_user_order_xq_list);
		filled(list, 1);
		assertEquals("阳台防水补漏", rowText(list, 0, R.id.adp_list_xq_title));
		// Robolectric records started activities without launching them; started hands back the
		// recorded intent, here carrying the post id.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(theirs.get("id"), started(f, TDDetailActivity.class).getStringExtra("id"));

		// The right tab lists favourite members; a row's message button opens a chat keyed by the
		// member's uid.
		click(f, R.id.view_switch_right);
		filled(list, 1);
		assertEquals("接手小王", rowText(list, 0, R.id.adp_mem_title));
		row(list, 0).findViewById(R.id.adp_mem_msg).performClick();
		assertEquals(bidder.get("id"), started(f, MsgInfoActivity.class).getStringExtra("uid"));
		// Switching back must reload the posts, so the same row 0 again opens the post rather than
		// the member.
		click(f, R.id.view_switch_left);
		filled(list, 1);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(theirs.get("id"), started(f, TDDetailActivity.class).getStringExtra("id"));
	}

	/** Lets replies still on their way arrive and be handled. */
	private static void settle() throws InterruptedException {
		// Ten rounds of a real 100 ms sleep, each followed by running queued main-thread tasks,
		// about one second in all, so replies from background work can post their results and have
		// them applied.
		for (int k = 0; k < 10; k++) {
			Thread.sleep(100);
			shadowOf(main()).idle();
		}
	}

	/** A favourites list that answers after its tab was left does not replace the tab shown. */
	@Test
	public void lateFavouriteListKeepsToItsTab() throws InterruptedException {
		Map<String, String> me = member("晚到收藏者"), liked = member("晚到接手");
		db().insert("favusers", row("uid", me.get("id"), "jdrid", liked.get("id")));
		signIn(me);
		FavorActivity f = open(FavorActivity.class);   // no favourite posts yet
		ListView list = (ListView) f.findViewById(R.id.at_user_order_xq_list);
		click(f, R.id.view_switch_right);
		filled(list, 1);
		// The favourite post is added only after the first load, so the posts tab has a row to
		// show when it is asked again.
		String newsid = post(member("晚到发布者"), "晚到的需求").get("id");
		db().insert("favposts", row("uid", me.get("id"), "newsid", newsid));
		// Both clicks happen while this thread holds db()'s monitor, so any work that locks db()
		// must wait until the users tab is shown again.
		synchronized (db()) {   // the posts answer after the switch back to the users
			f.findViewById(R.id.view_switch_left).performClick();
			f.findViewById(R.id.view_switch_right).performClick();
		}
		settle();
		// Row 0 must still be the favourite member once the late posts reply has been handled.
		assertEquals("晚到接手", rowText(list, 0, R.id.adp_mem_title));

		// A fresh screen opens on the posts tab, and the two clicks are made in reverse order so
		// the users reply is the one that comes late.
		f = open(FavorActivity.class);
		list = (ListView) f.findViewById(R.id.at_user_order_xq_list);
		filled(list, 1);
		f.findViewById(R.id.view_switch_right).performClick();   // the users answer after the switch back
		f.findViewById(R.id.view_switch_left).performClick();
		settle();
		// Row 0 starting the post detail shows the list still holds the post, not the member.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(newsid, started(f, TDDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void sendReadListAndDeleteMessages() {
		Map<String, String> me = member("发信人甲"), other = member("发信人乙"), poster = member("收信人");
		Map<String, String> p = post(poster, "客厅墙面翻新");
		signIn(me);
		types();

		TDDetailActivity d = detail(p);
		click(d, R.id.at_td_detail_msg);
		// The chat is built from the recorded intent because Robolectric does not launch it.
		Intent toPoster = started(d, MsgInfoActivity.class);
		assertEquals(poster.get("id"), toPoster.getStringExtra("uid"));
		ActivityController<MsgInfoActivity> c = Robolectric.buildActivity(MsgInfoActivity.class, toPoster).setup();
		MsgInfoActivity chat = c.get();
		ListView bubbles = (ListView) chat.findViewById(R.id.at_msg_info_list);
		// The empty history has to load before anything is sent.
		filled(bubbles, 0);
		// Sending with an empty box only shows the prompt toast and stores nothing.
		press(chat.findViewById(R.id.at_msg_info_add_txt), "请输入信息");
		type(chat, R.id.at_msg_info_add_input, "你好，周末能来看看吗");
		click(chat, R.id.at_msg_info_add_txt);
		filled(bubbles, 1);
		assertEquals("你好，周末能来看看吗", rowText(bubbles, 0, R.id.adp_msg_info_right_content));
		assertEquals("", text(chat, R.id.at_msg_info_add_input));
		assertEquals("你好，周末能来看看吗", messages(me.get("id"), poster.get("id")).get(0).get("content"));
		c.destroy();

		// A second sender gives the poster two conversations of one unread message each, hence a
		// badge of 2.
		send(other, poster, "我是做墙面的，可以报价");
		signIn(poster);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mc.get();
		final TextView badge = (TextView) main.findViewById(R.id.at_main_navibar_msg_count);
		until("badge 2", () -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
		click(main, R.id.at_main_navibar_msg);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		ListView talks = (ListView) main.findViewById(R.id.fg_msg_list);
		filled(talks, 2);
		// The conversation with the later message, the one from other, is listed first.
		assertEquals("发信人乙", rowText(talks, 0, R.id.adp_list_msg_name));
		assertEquals("发信人甲", rowText(talks, 1, R.id.adp_list_msg_name));
		assertEquals("你好，周末能来看看吗", rowText(talks, 1, R.id.adp_list_msg_msg));

		// Opening row 1 starts a chat with me's uid, where the poster sees that message on the
		// left.
		talks.performItemClick(row(talks, 1), 1, 1);
		Intent toMe = started(main, MsgInfoActivity.class);
		assertEquals(me.get("id"), toMe.getStringExtra("uid"));
		c = Robolectric.buildActivity(MsgInfoActivity.class, toMe).setup();
		bubbles = (ListView) c.get().findViewById(R.id.at_msg_info_list);
		filled(bubbles, 1);
		assertEquals("你好，周末能来看看吗", rowText(bubbles, 0, R.id.adp_msg_info_left_content));
		// A long press on the bubble text opens the copy dialog; it is closed with back first so
		// getLatestAlertDialog then returns the row's delete dialog.
		row(bubbles, 0).findViewById(R.id.adp_msg_info_left_content).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();   // copy dialog left with back
		shadowOf(main()).idle();
		longPressAndConfirm(bubbles, 0);
		filled(bubbles, 0);
		// Deleting inside the chat removes the message from the table, not just from the view.
		assertTrue(messages(me.get("id"), poster.get("id")).isEmpty());
		c.destroy();

		// A real held touch on the conversation row, so the list's own gesture handling must raise
		// the delete dialog and not also start a chat.
		hold(talks, 0);
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE), "删除成功");
		assertNull(shadowOf(main).getNextStartedActivity());   // the long press opened no chat
		filled(talks, 1);
		assertEquals("发信人甲", rowText(talks, 0, R.id.adp_list_msg_name));
		// Deleting a conversation keeps the other sender's row and only sets its aiddel to "1".
		assertEquals("1", messages(other.get("id"), poster.get("id")).get(0).get("aiddel"));
		Req r = new Req();
		r.params.put("uid", poster.get("id"));
		// With one message removed in the chat and the other marked, xiaoxilist for the poster
		// answers an empty JSON array.
		assertEquals("[]", Backend.api("xiaoxilist", r));
		mc.destroy();
	}

	/** Own posts can't be favourited or messaged; a second favourite shows the server's text. */
	@Test
	public void favouriteRulesOwnPostAndTwice() {
		Map<String, String> me = member("规则收藏者"), poster = member("规则发布者");
		Map<String, String> own = post(me, "自己的痛点"), theirs = post(poster, "别人的痛点");
		signIn(me);
		types();

		TDDetailActivity d = detail(own);
		// The bar is hidden on an own post, but its buttons still answer performClick, so each
		// must only show its refusal toast, start nothing and store nothing.
		assertEquals(View.GONE, d.findViewById(R.id.bottom_bar).getVisibility());
		press(d.findViewById(R.id.at_td_detail_tell), "不能收藏自己发布的痛点");
		press(d.findViewById(R.id.at_td_detail_msg), "不能承接自己发布的痛点");
		assertNull(shadowOf(d).getNextStartedActivity());
		assertTrue(db().where("favposts", "uid", me.get("id")).isEmpty());

		d = detail(theirs);
		assertEquals(View.VISIBLE, d.findViewById(R.id.bottom_bar).getVisibility());
		press(d.findViewById(R.id.at_td_detail_tell), "收藏成功");
		// A second favourite from a fresh detail screen shows the server's already-favourited
		// text, leaves the screen open and adds no row.
		d = detail(theirs);
		press(d.findViewById(R.id.at_td_detail_tell), "已收藏");
		assertFalse(d.isFinishing());
		assertEquals(1, db().where("favposts", "uid", me.get("id")).size());
	}

	/** Bubbles run oldest first by send time (not by id or as text); mine right, theirs left. */
	@Test
	public void chatOrderAndSides() throws InterruptedException {
		Map<String, String> me = member("排序甲"), peer = member("排序乙");
		// By id the third message comes first, and as text the two-digit day sorts before the
		// one-digit day, so only ordering by parsed send time yields the asserted first, second,
		// third.
		String[][] rows = { // sender, time, text (inserted in this order)
				{ me.get("id"), "2026-12-10 09:05:00", "第三条" },
				{ peer.get("id"), "2026-12-9 18:00:00", "第一条" },
				{ me.get("id"), "2026-12-9 18:00:07", "第二条" } };
		for (String[] x : rows) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("uid", x[0]);
			m.put("aid", x[0].equals(me.get("id")) ? peer.get("id") : me.get("id"));
			m.put("content", x[2]);
			m.put("fstime", x[1]);
			// isread "1" marks the seeded messages as already read.
			m.put("isread", "1");
			m.put("uiddel", "0");
			m.put("aiddel", "0");
			db().insert("messages", m);
		}
		signIn(me);
		// Poll threads left by earlier screens are taken now so they can be removed from the later
		// count.
		Set<Thread> others = polls();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MsgInfoActivity.class);
		i.putExtra("uid", peer.get("id"));
		ActivityController<MsgInfoActivity> c = Robolectric.buildActivity(MsgInfoActivity.class, i).setup();
		ListView bubbles = (ListView) c.get().findViewById(R.id.at_msg_info_list);
		filled(bubbles, 3);
		assertEquals("第一条", rowText(bubbles, 0, R.id.adp_msg_info_left_content));
		assertEquals("第二条", rowText(bubbles, 1, R.id.adp_msg_info_right_content));
		assertEquals("第三条", rowText(bubbles, 2, R.id.adp_msg_info_right_content));
		// Spaces alone are refused like an empty box, so me still has just the two seeded messages
		// to peer.
		type(c.get(), R.id.at_msg_info_add_input, "   ");
		press(c.get().findViewById(R.id.at_msg_info_add_txt), "请输入信息");
		assertEquals(2, messages(me.get("id"), peer.get("id")).size());
		c.pause().stop().restart().resume();   // back on the chat: still one poll
		// A real wait gives any thread started by the resume time to show up in the stack dump.
		Thread.sleep(300);
		Set<Thread> mine = polls();
		mine.removeAll(others);
		// Exactly one new poll thread after stop and resume, not one per start.
		assertEquals(1, mine.size());
		c.destroy();
	}

	/**
	 * The 消息 tab needs a login; the badge counts new messages only and comes back after the tab was
	 * seen; a sender without a nickname is listed by the masked phone.
	 */
	@Test
	public void msgTabLoginGateBadgeAndNameFallback() {
		Map<String, String> me = member("角标收信人"), anon = member("");
		// The main screen is built before anyone is signed in.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mc.get();
		// Without a login the tab starts LoginActivity and the message list is never shown.
		click(main, R.id.at_main_navibar_msg);
		started(main, LoginActivity.class);
		assertNull(main.findViewById(R.id.fg_msg_list));

		signIn(me);
		// The sender has an empty nickname, and the already open screen must pick the message up
		// into its badge after signIn.
		send(anon, me, "在吗");
		final TextView badge = (TextView) main.findViewById(R.id.at_main_navibar_msg_count);
		until("badge 1", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		click(main, R.id.at_main_navibar_msg);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		ListView talks = (ListView) main.findViewById(R.id.fg_msg_list);
		filled(talks, 1);
		String phone = anon.get("phone");
		// The masked name keeps indexes 0 to 2, puts four stars over indexes 3 to 6 and keeps the
		// rest; an 11-digit number thus shows its last four digits.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), rowText(talks, 0, R.id.adp_list_msg_name));

		send(anon, me, "看到请回复");
		// After the tab was seen, a new message brings the badge back at 1, not 2, so the earlier
		// message no longer counts.
		until("badge back at 1", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		mc.destroy();
	}
}
