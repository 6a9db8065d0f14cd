/*
 * Opens the app the way a launcher does and reports what the home screen shows. A location is
 * supplied through selnetra.location.* system properties, then Backend and MainActivity are
 * started. The run waits for the home list and the ad pager, then pulls the home page down so it
 * refetches with the location. It prints the title, order banner, category names, ad count and the
 * rows of every tab. The tabs are clicked from the fourth back to the first, so the screen rests
 * on the first tab when its decor view is drawn to a PNG. idle drives the main looper in real
 * time, because replies arrive on other threads.
 */
package com.selnetra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.bean.HomeTypeBean;
import com.selnetra.frame.app.TDApplication;
import com.selnetra.main.MainActivity;
import com.selnetra.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start here (README): the backend stand-in, then MainActivity as the launcher opens it;
 * prints what the home screen shows and writes target/home.png. Not a test (run with -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Set before Backend.start and the activity, so the values are in place whenever the
		// location is read; nothing clears them afterwards.
		System.setProperty("selnetra.location.lat", "39.9087");
		System.setProperty("selnetra.location.lng", "116.3975");
		System.setProperty("selnetra.location.city", "北京市");
		System.setProperty("selnetra.location.district", "东城区");
		System.setProperty("selnetra.location.street", "东长安街");
		Backend.start();
		// setup() brings MainActivity to resumed and visible, which starts its first requests.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TDApplication app = (TDApplication) main.getApplication();
		ListView list = (ListView) main.findViewById(R.id.fg_home_hot_list);
		ViewPager ads = (ViewPager) main.findViewById(R.id.view_pgview_pager);
		// The order banner lives in the action bar's custom view, not in the activity's layout.
		TextView banner = (TextView) main.getActionBar().getCustomView().findViewById(R.id.numcount);
		// waitFor never fails. After 20 seconds it carries on with whatever has loaded.
		waitFor(list, ads);
		pull(main.findViewById(R.id.fg_home_scroll)); // once the location is in, as a user would
		idle(2000);
		TextView title = (TextView) main.getActionBar().getCustomView().findViewById(R.id.ab_search_title);
		System.out.println("== " + title.getText() + "  " + banner.getText());
		StringBuilder types = new StringBuilder();
		for (HomeTypeBean t : app.getTypeLists()) {
			types.append(t.getNav_name()).append(' ');
		}
		System.out.println("== 分类: " + types);
		System.out.println("== 广告: " + ads.getAdapter().getCount());
		int[] tabs = { R.id.view_home_exe_1, R.id.view_home_exe_2, R.id.view_home_exe_3, R.id.view_home_exe_4 };
		int[] names = { R.id.view_home_exe_1_txt, R.id.view_home_exe_2_txt, R.id.view_home_exe_3_txt, R.id.view_home_exe_4_txt };
		// Walking the tabs backwards prints the fourth tab first and leaves the first tab showing
		// for the screenshot.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			// 1.5 seconds of idling lets the tab's list reach the adapter before its rows are
			// read.
			idle(1500);
			System.out.println("== " + ((TextView) main.findViewById(names[i])).getText());
			ListAdapter adapter = list.getAdapter();
			for (int r = 0; r < adapter.getCount(); r++) {
				// A fresh view for every position, so all rows print, not only those that fit on
				// screen.
				View row = adapter.getView(r, null, list);
				System.out.println("   " + text(row, R.id.adp_list_home_title) + "  " + text(row, R.id.adp_list_home_money)
						+ "  " + text(row, R.id.adp_list_home_nick) + "  " + text(row, R.id.adp_list_home_juli));
			}
		}
		View decor = main.getWindow().getDecorView();
		// NATIVE graphics mode makes draw paint real pixels. The size follows the 360x640dp xhdpi
		// screen set in @Config.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	private static void waitFor(ListView list, ViewPager ads) {
		// Leaves early once the list has an adapter and the pager has at least one ad.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end
				&& (list.getAdapter() == null || ads.getAdapter() == null || ads.getAdapter().getCount() == 0)) {
			idle(100);
		}
		// Two more seconds let the remaining replies, such as categories and the banner, settle.
		idle(2000);
	}

	private static void pull(View view) {
		// Advances the looper's clock by two seconds and runs what falls due. idle() instead waits
		// in real time.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // lets the list's scroll-to-top settle
		long t = SystemClock.uptimeMillis();
		// Event times come from SystemClock so the view sees one consistent gesture, starting with
		// a DOWN at (100, 50).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Fourteen moves run from y=60 to y=450 in steps of 30, each stamped y ms after the DOWN.
		// An UP follows at 500 ms, making a 400-pixel downward drag.
		for (int y = 60; y <= 450; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	private static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each round runs what is due, then sleeps 50 ms so other threads can post. An
			// interrupt ends the wait early without an error.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// Missing or hidden fields print as empty, so a hidden distance leaves a blank column.
		return t == null || t.getVisibility() != View.VISIBLE ? "" : t.getText().toString();
	}
}
