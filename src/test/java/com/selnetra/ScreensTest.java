/*
 * Runs under Robolectric with a member signed in. Every Activity the manifest declares is started
 * with one common intent and taken through setup, then pause, stop and destroy. MainActivity is
 * then opened, each navigation tab is clicked in turn, and the title in the action bar is checked.
 * signIn, member, app and click come from AppCase.
 */
package com.selnetra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.selnetra.bean.HomeTdBean;
import com.selnetra.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppCase {

	/** Every Activity the manifest declares opens, and each tab of the navigation bar shows its page. */
	@SuppressWarnings("unchecked")
	@Test
	public void everyDeclaredScreenAndEveryTabOpens() throws Exception {
		signIn(member("屏幕"));
		// Set before the loop, so every screen built below sees the same empty type list.
		app().setTypeLists(Collections.EMPTY_LIST);
		ActivityInfo[] declared = app().getPackageManager()
				.getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		HomeTdBean post = new HomeTdBean();
		post.setId("1");
		// Each class is loaded by the name in its manifest entry; that unchecked cast is why the
		// method suppresses warnings. A screen that throws during setup or teardown fails the
		// whole test.
		for (ActivityInfo info : declared) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
			Intent intent = new Intent(app(), type).putExtra("id", "1").putExtra("cid", "1")
					.putExtra("uid", "1").putExtra("add_td_type_id", "1").putExtra("m", "10").putExtra("picUrl", "[]").putExtra("order_info", post);
			// setup() runs create, start, postCreate, resume and visible. The next line then takes
			// the screen through its teardown as well.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
			c.pause().stop().destroy();
		}
		// Pins the manifest: adding or removing an Activity fails here until 31 is changed to
		// match.
		assertEquals(31, declared.length);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		int[] tabs = { R.id.at_main_navibar_look, R.id.at_main_navibar_msg, R.id.at_main_navibar_user,
				R.id.at_main_navibar_home };
		String[] titles = { "找痛点", "消息", "我的", "痛点网" };
		for (int i = 0; i < tabs.length; i++) {
			click(main.get(), tabs[i]);
			// The last tab (i == 3) shows a search action bar, whose title view has a different id
			// from the common bar the other three tabs use.
			int title = i == 3 ? R.id.ab_search_title : R.id.ab_com_title;
			assertEquals(titles[i], ((TextView) main.get().getActionBar().getCustomView().findViewById(title)).getText().toString());
		}
		// Checked after all four tabs were clicked.
		assertTrue(main.get().getSupportFragmentManager().getFragments().size() >= 4);
		main.destroy();
	}
}
