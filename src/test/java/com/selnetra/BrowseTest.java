/*
 * Tests the browsing screens against the backend's Db. Each test inserts its own members, posts,
 * categories or orders, then opens screens with start() so tearDown can destroy them. home() opens
 * MainActivity and waits for the DataPool's four tab lists, the category pages, the ads and the
 * order banner. The tab, pull and row helpers then compare what the ListViews show with the pool
 * or with the Db. Location comes from the LAT and LNG system properties, set per test and cleared
 * afterwards, and tag keeps each test's text unique in the shared data.
 */
package com.selnetra;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.frame.app.DataPool;
import com.selnetra.main.MainActivity;
import com.selnetra.model.home.SearchActivity;
import com.selnetra.model.home.ShowTypeActivity;
import com.selnetra.model.test.TDDetailActivity;
import com.selnetra.model.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing: home lists, categories, search and a post's detail. */
public class BrowseTest extends AppCase {

	/**
	 * Property keys a test sets to supply a location; tearDown clears both so the next test starts
	 * without one.
	 */
	static final String LAT = "selnetra.location.lat", LNG = "selnetra.location.lng";
	/**
	 * The nine top categories the home grid must show; home() waits for exactly this many cells.
	 */
	static final String[] SEED_NAMES = { "生活服务", "家政维修", "教育培训", "设计创意", "技术开发", "商务服务",
			"跑腿代办", "健康医疗", "法律咨询" };

	/**
	 * Every controller start() builds, kept so tearDown can destroy the screens and end their
	 * background work.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * The low eight digits of nanoTime in base 36, at most six characters; 12345678, for example,
	 * gives "7clzi". Appended to names and descriptions, it keeps one test's rows and searches
	 * from matching another's.
	 */
	private final String tag = Long.toString(System.nanoTime() % 100000000L, 36);

	@After
	public void tearDown() {
		System.clearProperty(LAT);
		System.clearProperty(LNG);
		for (ActivityController<?> c : opened) {
			// Destroying each screen also stops threads it started, such as the ad auto-advance.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void homeShowsAdsCategoriesListsAndBanner() {
		Map<String, String> me = member("首页甲" + tag);
		// An accepted order of 150, so the banner's totals include one more order.
		order(post(me, "13", "首页已成交" + tag), "150");
		Map<String, String> far = post(me, "13", "首页远处痛点" + tag);
		far.put("yusuan", "321");
		far.put("urgent", "1");
		far.put("areaid", "23.1391");   // 0.01° north of the fix: about 1.1 km
		far.put("cityid", "113.2644");
		// Set before home() opens, the location sits 0.01° south of far.
		System.setProperty(LAT, "23.1291");
		System.setProperty(LNG, "113.2644");

		MainActivity main = home();
		ViewPager ads = (ViewPager) main.findViewById(R.id.view_pgview_pager);
		// One indicator dot per ad in the pager.
		assertEquals(4, ads.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.view_pgview_viewgroup)).getChildCount());

		Map<String, GridView> cells = categoryCells(main);
		assertEquals(new HashSet<String>(Arrays.asList(SEED_NAMES)), cells.keySet());
		// Nine categories at eight cells per page: the first page holds eight and 法律咨询 sits alone
		// on the second.
		assertEquals(8, cells.get("生活服务").getAdapter().getCount());
		assertEquals(1, cells.get("法律咨询").getAdapter().getCount());

		// 热门: the rows are the hot list, description and ￥budget
		ListView list = (ListView) main.findViewById(R.id.fg_home_hot_list);
		// The position is looked up in the pool rather than assumed, because other tests' posts
		// share the list.
		int i = indexOf(pool().getTdLists(), far.get("id"));
		assertEquals(pool().getTdLists().size(), list.getAdapter().getCount());
		assertEquals("首页远处痛点" + tag, rowText(list, i, R.id.adp_list_home_title));
		assertEquals("￥321", rowText(list, i, R.id.adp_list_home_money));

		// 加急 / 最新 through the tab bar
		click(main, R.id.view_home_exe_2);
		// The second tab shows the urgent list, and far was marked urgent above.
		shows(pool().getUtdLists(), list);
		assertTrue(indexOf(pool().getUtdLists(), far.get("id")) >= 0);
		assertEquals(-1, indexOf(pool().getUtdLists(), "2"));   // seed post 2 is not urgent
		click(main, R.id.view_home_exe_4);
		// far is the newest post, so it heads the list of the fourth tab.
		assertEquals("首页远处痛点" + tag, rowText(list, 0, R.id.adp_list_home_title));

		// 附近: the fix arrives after the first request, a pull refreshes with it
		pullAndWait(main);
		// The third tab shows the nearby list, which the pull has just refetched with the
		// location.
		click(main, R.id.view_home_exe_3);
		shows(pool().getNbtdLists(), list);
		i = indexOf(pool().getNbtdLists(), far.get("id"));
		assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.adp_list_home_juli).getVisibility());
		// 0.01° of latitude is about 1.11 km, shown with one decimal.
		assertEquals("距离：1.1km", rowText(list, i, R.id.adp_list_home_juli));

		// the order banner counts the accepted orders
		assertEquals(View.VISIBLE, banner(main).getVisibility());
		// doneOrders sums every state-2 order in the Db, including orders left by other tests.
		assertEquals(doneOrders(), banner(main).getText().toString());

		// row tap: login first, then the detail with id/type/shul
		tap(list, i);
		started(main, LoginActivity.class);
		signIn(me);
		tap(list, i);
		Intent detail = started(main, TDDetailActivity.class);
		// The detail gets the row's post id, type "add" and shul "0".
		assertEquals(far.get("id"), detail.getStringExtra("id"));
		assertEquals("add", detail.getStringExtra("type"));
		assertEquals("0", detail.getStringExtra("shul"));
	}

	/** The ads advance through every ad the backend has, and stop with the screen. */
	@Test
	public void adsAdvanceThroughEveryAdAndStopWithTheScreen() {
		// A fifth ad for this test only; finally removes it so other tests still see the earlier
		// count.
		Map<String, String> fifth = db().insert("ads", row("ad_img", "ad1.png"));
		// Snapshot of the live threads before home opens. Any new thread whose stack runs in
		// HomeFragment's inner classes is taken as the auto-advance loop.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		try {
			ViewPager ads = (ViewPager) home().findViewById(R.id.view_pgview_pager);
			assertEquals(5, ads.getAdapter().getCount());
			// From position 3 the next ad is position 4, the fifth, so the advance must use every
			// ad the backend returned.
			ads.setCurrentItem(3);   // as a swipe leaves it
			until("next ad", () -> ads.getCurrentItem() != 3);
			assertEquals(4, ads.getCurrentItem());
		} finally {
			db().table("ads").remove(fifth);
		}
		Thread cycle = null;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (!before.contains(e.getKey()) && Arrays.toString(e.getValue()).contains("home.HomeFragment$")) cycle = e.getKey();
		}
		assertNotNull(cycle);
		// The home controller was the first one opened; removing it keeps tearDown from destroying
		// it a second time.
		opened.remove(0).pause().stop().destroy();
		Thread t = cycle;
		// Passes only if destroying the screen lets that thread finish within the 15-second wait.
		until("auto-advance ended", () -> !t.isAlive());
	}

	/** Turning the phone rebuilds the home screen with its category pages. */
	@Test
	public void homeCategoriesSurviveRecreation() {
		home();
		// recreate() rebuilds the activity as a configuration change does, and c.get() then
		// returns the new instance.
		ActivityController<?> c = opened.get(0).recreate();
		// Polled, because the new instance's category pages fill in asynchronously.
		until("categories again", () -> categoryCells(c.get()).keySet().equals(new HashSet<String>(Arrays.asList(SEED_NAMES))));
	}

	@Test
	public void categoryGridAndLookTabOpenTheCategoryList() {
		Map<String, String> me = member("分类乙" + tag);
		// A sub-category under category 9, so its posts count toward 9's list.
		Map<String, String> sub = nav("浏览子类" + tag, "9");
		Set<String> mine = new HashSet<String>();
		List<String> newest = new ArrayList<String>();
		for (int k = 1; k <= 12; k++) {
			// Inserting at the front keeps newest first, matching the list's order. Twelve posts
			// overflow one page of 10.
			newest.add(0, post(me, sub.get("id"), "分页痛点" + k + "-" + tag).get("id"));
			mine.add(newest.get(0));
		}
		MainActivity main = home();

		// home grid: 法律咨询 is the first cell of the second page
		GridView grid = categoryCells(main).get("法律咨询");
		// Clicks the first cell of that grid page, position 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent show = started(main, ShowTypeActivity.class);
		assertEquals("9", show.getStringExtra("cid"));
		assertEquals("法律咨询", show.getStringExtra("type_name"));

		ShowTypeActivity type = start(ShowTypeActivity.class, show);
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) type.findViewById(R.id.at_main_show_type_list);
		ListView rows = (ListView) ptr.getRefreshableView();
		// The first page holds 10 rows.
		waitCount(rows, 10);
		assertEquals("法律咨询", ((TextView) type.getActionBar().getCustomView().findViewById(R.id.ab_com_title)).getText().toString());
		for (int k = 0; k < 10; k++) {   // the 10 newest of the category: ours, from its sub-category, newest first
			HomeTdBean b = (HomeTdBean) rows.getAdapter().getItem(k);
			assertEquals(newest.get(k), b.getId());
			assertEquals(b.getDescription(), rowText(rows, k, R.id.adp_list_home_title));
			assertEquals("￥100", rowText(rows, k, R.id.adp_list_home_money));
		}

		// pull-up loads the next page; past the last one it says so and keeps the rows
		int all = family("9");
		// If family("9") is 12, for example, p=1 pulls once and waits for min(12, 20)=12 rows; p=2
		// stops because 20 is not below 12.
		for (int p = 1; p * 10 < all; p++) {
			pullUp(ptr, rows);
			waitCount(rows, Math.min(all, p * 10 + 10));
		}
		assertTrue(ids(rows).containsAll(mine));
		ShadowToast.reset();
		// One pull past the last page.
		pullUp(ptr, rows);
		untilToast("暂无数据");
		// The refresh must end even though no rows came back, and the row count stays at all.
		assertFalse(ptr.isRefreshing());
		assertEquals(all, rows.getAdapter().getCount());

		// 找痛点: expanding 法律咨询 lists its sub-categories (cdnav); one opens its own list
		click(main, R.id.at_main_navibar_look);
		ListView look = (ListView) main.findViewById(R.id.fg_look_list);
		// One expandable row per top category.
		assertEquals(9, look.getAdapter().getCount());
		View top = look.getChildAt(0);   // 生活服务 opened, then scrolled away: the row re-used is folded
		top.findViewById(R.id.adp_list_look_title).performClick();
		// Expanding fetches that category's sub-categories; their list gets an adapter when the
		// reply arrives.
		until("sub-categories", () -> ((ListView) top.findViewById(R.id.adp_list_look_detail_title)).getAdapter() != null);
		shadowOf(main()).idle();
		// Scrolling one pixel past the first row's height moves it off screen, so its view is
		// recycled for another position.
		look.scrollListBy(top.getHeight() + 1);
		shadowOf(main()).idle();
		// Every row on screen, the recycled one included, must be folded.
		for (int k = 0; k < look.getChildCount(); k++) {
			assertEquals(View.GONE, look.getChildAt(k).findViewById(R.id.adp_list_look_detail).getVisibility());
		}
		look.setSelection(8);   // the row on screen, as a user taps it
		shadowOf(main()).idle();
		// A child index is the position minus the first visible position.
		View row = look.getChildAt(8 - look.getFirstVisiblePosition());
		assertEquals("法律咨询", ((TextView) row.findViewById(R.id.adp_list_look_title_name)).getText().toString());
		row.findViewById(R.id.adp_list_look_title).performClick();
		ListView subs = (ListView) row.findViewById(R.id.adp_list_look_detail_title);
		until("sub-categories", () -> subs.getAdapter() != null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.adp_list_look_detail).getVisibility());
		List<String> names = new ArrayList<String>();
		for (int k = 0; k < subs.getAdapter().getCount(); k++) {
			names.add(rowText(subs, k, R.id.adp_list_detail_title));
		}
		List<String> expected = new ArrayList<String>();
		// The names must match the Db's nav rows with pid 9, in stored order.
		for (Map<String, String> n : db().where("nav", "pid", "9")) {
			expected.add(n.get("nav_name"));
		}
		assertEquals(expected, names);
		int at = names.indexOf("浏览子类" + tag);
		subs.performItemClick(subs.getAdapter().getView(at, null, subs), at, 0);
		Intent open = started(main, ShowTypeActivity.class);
		// The sub-category opens its own list, identified by its own id and name.
		assertEquals(sub.get("id"), open.getStringExtra("cid"));
		assertEquals("浏览子类" + tag, open.getStringExtra("type_name"));
	}

	/** A category row scrolled onto another post keeps that post's counts when the first post's come late. */
	@Test
	public void reusedCategoryRowKeepsItsPostsCounts() throws InterruptedException {
		Map<String, String> me = member("复用辛" + tag);
		Map<String, String> first = post(me, "28", "先显示" + tag);
		// first has one cantuan row and then has none, so then's row should show 0 in that field.
		db().insert("cantuan", row("newsid", first.get("id"), "cantuanuserid", me.get("id"), "yusuan", "100"));
		Map<String, String> then = post(me, "28", "后显示" + tag);
		types();
		ShowTypeActivity t = start(ShowTypeActivity.class, new Intent(app(), ShowTypeActivity.class).putExtra("cid", "28"));
		ListView rows = (ListView) ((PullToRefreshBase<?>) t.findViewById(R.id.at_main_show_type_list)).getRefreshableView();
		// Waits only for first; f and n stay 0 for a post not listed.
		until("both posts", () -> rows.getAdapter() != null && ids(rows).contains(first.get("id")));
		int f = 0, n = 0;
		for (int k = 0; k < rows.getAdapter().getCount(); k++) {
			String id = ((HomeTdBean) rows.getAdapter().getItem(k)).getId();
			// Records both posts' positions in the adapter.
			f = id.equals(first.get("id")) ? k : f;
			n = id.equals(then.get("id")) ? k : n;
		}
		Map<String, String> viewer = member("复用看" + tag);
		// With a signed-in viewer, binding a row writes a clicks row for that viewer. The loop
		// below uses that row as its sign that the request reached the backend.
		signIn(viewer);
		View v = rows.getAdapter().getView(f, null, rows);   // asks for the first post's counts
		// Up to 500 rounds of 20 ms, 10 seconds in all.
		for (int w = 0; w < 500 && db().find("clicks", "uid", viewer.get("id")) == null; w++) Thread.sleep(20);
		Thread.sleep(300);   // the answer waits for the main thread
		// Rebinds the same view to then before first's reply is processed.
		rows.getAdapter().getView(n, v, rows);
		// Now first's late reply runs. The view must keep then's 0 and not show first's count.
		ShadowLooper.idleMainLooper();
		assertEquals("0", text(v, R.id.adp_list_home_ct));
	}

	@Test
	public void searchFindsPostsAndOpensOne() {
		Map<String, String> me = member("搜索丙" + tag);
		Map<String, String> a = post(me, "5", "找人做小程序" + tag);
		// b matches the search only through its content, a through its description.
		Map<String, String> b = post(me, "5", "网店装修");
		b.put("content", "需要会做小程序" + tag + "的设计师");
		signIn(me);

		SearchActivity s = start(SearchActivity.class, null);
		assertEquals("请输入搜索数据", ShadowToast.getTextOfLatestToast());   // onResume with nothing typed
		type(s, R.id.at_search_input, "小程序" + tag);
		click(s, R.id.at_search_btn);
		ListView list = (ListView) s.findViewById(R.id.at_search_list);
		waitCount(list, 2);
		assertEquals("网店装修", rowText(list, 0, R.id.adp_list_home_title));   // newest first
		assertEquals("找人做小程序" + tag, rowText(list, 1, R.id.adp_list_home_title));
		assertEquals("￥100", rowText(list, 1, R.id.adp_list_home_money));
		tap(list, 1);
		Intent i = started(s, TDDetailActivity.class);
		assertEquals(a.get("id"), i.getStringExtra("id"));

		// Cleared so the next assertion sees only a toast from this search.
		ShadowToast.reset();
		type(s, R.id.at_search_input, "没有这种痛点" + tag);
		click(s, R.id.at_search_btn);
		untilToast("暂无搜索结果");
		// The earlier results are gone from the list.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void postDetailShowsThePostAndItsPoster() {
		// types() supplies the category name the detail shows for cid 5.
		types();
		Map<String, String> poster = member("发布丁" + tag);
		// A publish credit of 4 shows as four stars on the poster's rating bar.
		poster.put("publishCredit", "4");
		Map<String, String> viewer = member("浏览戊" + tag);
		Map<String, String> open = post(poster, "5", "官网需要重做" + tag);
		open.put("yusuan", "888");
		// A JSON array of two pictures yields two image views.
		open.put("pic", "[\"p1.png\",\"p2.png\"]");
		open.put("lianxiren", "张先生");
		Map<String, String> hidden = post(poster, "5", "只给接手者看" + tag);
		// is_gk "1" keeps the contact details from anyone who has not taken the post.
		hidden.put("is_gk", "1");
		hidden.remove("pic");   // a post without pictures

		signIn(viewer);
		TDDetailActivity d = detail(open.get("id"));
		assertEquals("官网需要重做" + tag, text(d, R.id.at_detail_title));
		assertEquals("￥888", text(d, R.id.at_detail_prise));
		assertEquals("痛点分类：技术开发", text(d, R.id.at_detail_type));
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.at_detail_img_list)).getChildCount());
		assertEquals(4f, ((RatingBar) d.findViewById(R.id.show_credit)).getRating(), 0.01f);
		assertEquals("发布丁" + tag, text(d, R.id.nickname));
		// The viewer's visit counts as one view, and the count is also written to the stored row.
		assertEquals("1", text(d, R.id.at_detail_click));
		assertEquals("1", open.get("click"));
		assertEquals("联系人：张先生", text(d, R.id.at_detail_lxr));
		assertEquals("联系电话：" + poster.get("phone"), text(d, R.id.at_detail_lxtell));
		// The bottom bar shows for a viewer who is not the poster.
		assertEquals(View.VISIBLE, d.findViewById(R.id.bottom_bar).getVisibility());

		d = detail(hidden.get("id"));
		assertEquals("联系人：仅对接手者公开", text(d, R.id.at_detail_lxr));
		assertEquals("联系电话：仅对接手者公开", text(d, R.id.at_detail_lxtell));
		// Without a pic field, no image views are added.
		assertEquals(0, ((LinearLayout) d.findViewById(R.id.at_detail_img_list)).getChildCount());

		signIn(poster);   // the poster's own post: no bottom bar; their view counts too
		d = detail(open.get("id"));
		// The poster's own visit raises the count to 2.
		assertEquals("2", text(d, R.id.at_detail_click));
		assertEquals(View.GONE, d.findViewById(R.id.bottom_bar).getVisibility());

		open.put("description", "官网改版" + tag);   // back on the screen: asked again, pictures once
		// Cycles the last screen opened, the poster's detail, through pause, stop, restart and
		// resume, as leaving and coming back does.
		opened.get(opened.size() - 1).pause().stop().restart().resume();
		TDDetailActivity back = d;
		until("detail again", () -> text(back, R.id.at_detail_title).equals("官网改版" + tag));
		// Still two images: returning does not add the pictures a second time.
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.at_detail_img_list)).getChildCount());
	}

	// ---------------------------------------------------------------- rules

	/** Every list's row tap asks for a login first. */
	@Test
	public void rowTapsAskForLoginFirst() {
		// Nobody signs in during this test, so every tap should ask for a login.
		Map<String, String> p = post(member("门禁己" + tag), "28", "门禁痛点" + tag);
		types();
		ShowTypeActivity t = start(ShowTypeActivity.class, new Intent(app(), ShowTypeActivity.class).putExtra("cid", "28"));
		ListView rows = (ListView) ((PullToRefreshBase<?>) t.findViewById(R.id.at_main_show_type_list)).getRefreshableView();
		until("my post", () -> rows.getAdapter() != null && ids(rows).contains(p.get("id")));
		// Row 0, whichever post it holds: any row must ask for a login.
		tap(rows, 0);
		started(t, LoginActivity.class);

		SearchActivity s = start(SearchActivity.class, null);
		type(s, R.id.at_search_input, "门禁痛点" + tag);
		click(s, R.id.at_search_btn);
		ListView found = (ListView) s.findViewById(R.id.at_search_list);
		waitCount(found, 1);
		tap(found, 0);
		started(s, LoginActivity.class);
	}

	/**
	 * Switching tabs shows the list the pool holds for that tab (no new request), a row tap opens the
	 * post shown at that place, distances under 1 km show in metres and only on 附近; a pull fetches
	 * again.
	 */
	@Test
	public void tabsReuseThePoolAndRowsFollowTheShownList() {
		Map<String, String> me = member("切换庚" + tag);
		Map<String, String> near = post(me, "13", "附近五百米" + tag);
		// 0.005° of latitude is about 556 m, which is under 1 km, so it shows in metres.
		near.put("areaid", "23.1341");   // about 556 m from the fix
		near.put("cityid", "113.2644");
		System.setProperty(LAT, "23.1291");
		System.setProperty(LNG, "113.2644");
		signIn(me);

		MainActivity main = home();
		// Pulled after opening, so all four lists are refetched with the location.
		pullAndWait(main);
		ListView list = (ListView) main.findViewById(R.id.fg_home_hot_list);
		// Posted after the lists loaded; the tab switches below must not show it.
		Map<String, String> later = post(me, "13", "切换后才发布" + tag);
		click(main, R.id.view_home_exe_3);
		int i = indexOf(pool().getNbtdLists(), near.get("id"));
		// Reads the on-screen view, taking near's pool index as its child index.
		assertEquals("距离：556m", childText(list, i, R.id.adp_list_home_juli));
		click(main, R.id.view_home_exe_4);
		shows(pool().getNtdLists(), list);
		// later is still missing, so switching tabs did not fetch again.
		assertEquals(-1, indexOf(pool().getNtdLists(), later.get("id")));
		assertEquals("附近五百米" + tag, rowText(list, 0, R.id.adp_list_home_title));
		for (int k = 0; k < list.getChildCount(); k++) {   // re-bound rows hide the distance
			assertEquals(View.GONE, list.getChildAt(k).findViewById(R.id.adp_list_home_juli).getVisibility());
		}
		tap(list, 0);
		// The tap opens the post shown at row 0 of the current tab, not of the tab shown before.
		assertEquals(near.get("id"), started(main, TDDetailActivity.class).getStringExtra("id"));

		pullAndWait(main);
		// After a pull, the newest list is refetched and later heads it.
		assertEquals("切换后才发布" + tag, rowText(list, 0, R.id.adp_list_home_title));
		tap(list, 0);
		assertEquals(later.get("id"), started(main, TDDetailActivity.class).getStringExtra("id"));

		click(main, R.id.view_home_exe_3);   // 附近 loses its place: rows that showed a distance show posts without one
		// near loses its coordinates, so after the pull some nearby rows may have no distance.
		near.remove("areaid");
		pullAndWait(main);
		ShadowLooper.idleMainLooper();
		for (int k = 0; k < list.getChildCount(); k++) {
			// A row shows its distance exactly when the pool's post has a juli value.
			assertEquals(pool().getNbtdLists().get(k).getJuli() != null, list.getChildAt(k).findViewById(R.id.adp_list_home_juli).getVisibility() == View.VISIBLE);
		}
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity home() {
		// The intent the system uses to launch the app.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), MainActivity.class);
		MainActivity main = start(MainActivity.class, launcher);
		// Loaded means all four pool lists exist, the hot list has an adapter, all nine category
		// cells are present, the ad pager has an adapter and the banner has text.
		until("home loaded", () -> !Arrays.asList(lists()).contains(null)
				&& ((ListView) main.findViewById(R.id.fg_home_hot_list)).getAdapter() != null
				&& categoryCells(main).size() == SEED_NAMES.length
				&& ((ViewPager) main.findViewById(R.id.view_pgview_pager)).getAdapter() != null
				&& banner(main).getText().length() > 0);
		return main;
	}

	private static TextView banner(Activity main) {
		return (TextView) main.getActionBar().getCustomView().findViewById(R.id.numcount);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// A null intent becomes a plain explicit intent for the type; the controller is recorded
		// for tearDown.
		ActivityController<T> c = Robolectric.buildActivity(type,
				intent != null ? intent : new Intent(app(), type)).setup();
		opened.add(c);
		return c.get();
	}

	private TDDetailActivity detail(String id) {
		// The detail opens with type "add", as a row tap on the home list sends it.
		TDDetailActivity d = start(TDDetailActivity.class,
				new Intent(app(), TDDetailActivity.class).putExtra("id", id).putExtra("type", "add"));
		// Loaded once the title has any text.
		until("detail", () -> text(d, R.id.at_detail_title).length() > 0);
		return d;
	}

	/** Pulls the home page down and waits for the four lists to come again. */
	private void pullAndWait(MainActivity main) {
		// A refresh counts as done only when each of the four lists is replaced by a new object
		// and the pull has ended. Lists are compared by identity, so a refetch with equal contents
		// still counts.
		Object[] before = lists();
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) main.findViewById(R.id.fg_home_scroll);
		drag(ptr, 1);
		// The drag must have started a refresh.
		assertTrue(ptr.isRefreshing());
		until("refresh", () -> {
			Object[] now = lists();
			for (int k = 0; k < 4; k++) {
				if (now[k] == null || now[k] == before[k]) return false;
			}
			return !ptr.isRefreshing();
		});
	}

	private static Object[] lists() {
		DataPool p = pool();
		// In tab order: hot, urgent, nearby, newest.
		return new Object[] { p.getTdLists(), p.getUtdLists(), p.getNbtdLists(), p.getNtdLists() };
	}

	private static DataPool pool() {
		return app().getDataPool();
	}

	/** Scrolls a category list to its end and pulls it up. */
	private void pullUp(PullToRefreshBase<?> ptr, ListView rows) {
		// Selecting the last row puts the list at its end before the upward drag.
		rows.setSelection(rows.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		drag(ptr, -1);
		assertTrue(ptr.isRefreshing());
	}

	/** A finger drag of 300dp on the view, down (1) or up (-1). */
	private static void drag(View v, int dir) {
		// Density converts dp to pixels; at density 2, for example, a downward drag passes y, y+80
		// and y+680.
		float d = v.getResources().getDisplayMetrics().density;
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		float[] ys = { y, y + dir * 40 * d, y + dir * 340 * d };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < acts.length; k++) {
			// Events are 10 ms apart, and Math.min(k, 2) puts the UP at the last MOVE's position.
			// Each event is recycled after dispatch.
			MotionEvent e = MotionEvent.obtain(t, t + 10 * k, acts[k], x, ys[Math.min(k, 2)], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The category cells of the home grid pages, by name. */
	private static Map<String, GridView> categoryCells(Activity main) {
		// Cells are keyed by name, so a name repeated on two pages keeps the later page's grid.
		Map<String, GridView> cells = new LinkedHashMap<String, GridView>();
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.fg_home_type_pager);
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView g = (GridView) pager.getChildAt(p).findViewById(R.id.fg_home_type_grid);
			// Pages with no grid or adapter yet add nothing, so the map grows as pages load.
			for (int k = 0; g != null && g.getAdapter() != null && k < g.getAdapter().getCount(); k++) {
				cells.put(((TextView) g.getAdapter().getView(k, null, g).findViewById(R.id.adp_home_type_name))
						.getText().toString(), g);
			}
		}
		return cells;
	}

	private static void waitCount(ListView list, int n) {
		// Waits for an exact count, not at least n rows.
		until(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** The list shows the pool's list for the tab, row by row. */
	private static void shows(List<HomeTdBean> pool, ListView list) {
		assertNotNull(pool);
		assertEquals(pool.size(), list.getAdapter().getCount());
		for (int k = 0; k < pool.size(); k++) {
			// Compares descriptions row by row, using fresh adapter views.
			assertEquals(pool.get(k).getDescription(), rowText(list, k, R.id.adp_list_home_title));
		}
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** The text in the list's own (laid out, recycled) row view. */
	private static String childText(ListView list, int i, int id) {
		// Idles first so layout and pending binds have run on the real child views.
		ShadowLooper.idleMainLooper();
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	private static void tap(ListView list, int i) {
		// Clicks with a fresh row view and id 0, then idles so the started activity is queued.
		list.performItemClick(row(list, i), i, 0);
		ShadowLooper.idleMainLooper();
	}

	private static Set<String> ids(ListView list) {
		Set<String> s = new HashSet<String>();
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			s.add(((HomeTdBean) list.getAdapter().getItem(k)).getId());
		}
		return s;
	}

	private static int indexOf(List<HomeTdBean> l, String id) {
		for (int k = 0; k < l.size(); k++) {
			// Returns -1 when the post is absent; id must not be null.
			if (id.equals(l.get(k).getId())) return k;
		}
		return -1;
	}

	/** Posts in a category and its direct sub-categories. */
	private static int family(String cid) {
		// Only direct sub-categories count; deeper levels are left out.
		int n = db().where("posts", "cid", cid).size();
		for (Map<String, String> s : db().where("nav", "pid", cid)) {
			n += db().where("posts", "cid", s.get("id")).size();
		}
		return n;
	}

	private static String doneOrders() {
		List<Map<String, String>> done = db().where("orders", "state", "2");
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, String> o : done) {
			// cjmoney is parsed as a BigDecimal, so a non-numeric value throws.
			sum = sum.add(new BigDecimal(o.get("cjmoney")));
		}
		// One order of 150 gives "已完成:1 金额:150", and 150.50 prints as 150.5. A zero sum prints
		// "0".
		return "已完成:" + done.size() + " 金额:" + (sum.signum() == 0 ? "0" : sum.stripTrailingZeros().toPlainString());
	}

	private static Map<String, String> nav(String name, String pid) {
		// A category row under parent pid; the returned row carries its new id.
		return db().insert("nav", row("nav_name", name, "pid", pid,
				"nav_pic", "http://api.service.example//Uploads/pictures/nav1.png"));
	}

	private static Map<String, String> post(Map<String, String> owner, String cid, String description) {
		// Defaults: a budget of 100 shown as "￥100", public contacts, not urgent, not taken, an
		// empty picture array and no clicks. tel is the owner's phone, which the detail shows.
		return db().insert("posts", row("cid", cid, "aid", owner.get("id"), "description", description,
				"content", "详细说明：" + description, "cityname", "广州市天河区", "endtime", "2027-6-30",
				"inputtime", "2026-12-20 10:00:00", "lianxiren", "联系人", "tel", owner.get("phone"), "qq", "12345",
				"type", "1", "yusuan", "100", "authenticate", "0", "pic", "[]", "is_gk", "0", "click", "0",
				"is_jiedan", "0", "urgent", "0"));
	}

	/** An accepted order on the post. */
	private static void order(Map<String, String> post, String money) {
		// Marks the post as taken on its live row.
		post.put("is_jiedan", "1");
		// State "2" is what doneOrders counts, and the owner is both uid and jiedanid.
		db().insert("orders", row("newsid", post.get("id"), "uid", post.get("aid"), "jiedanid", post.get("aid"),
				"cjmoney", money, "state", "2", "sf_pf", "1", "fb_pf", "1", "addtime", "2026-12-21 10:00:00"));
	}

}
