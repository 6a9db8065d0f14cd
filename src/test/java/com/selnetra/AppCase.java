/*
 * Base for the Robolectric tests. A class-level hook starts Backend once per test class. Static
 * helpers open activities, read and set their text views, click, and drive the main looper while
 * replies arrive on other threads. Data setup goes straight to the backend's Db and login and nav
 * calls, then onto the TDApplication, so a test can sign in or fill categories without the screens
 * that normally do it. Most helpers that wait for an asynchronous result go through until.
 */
package com.selnetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.bean.UserInfoBean;
import com.selnetra.frame.app.TDApplication;
import com.selnetra.server.Backend;
import com.selnetra.server.Db;
import com.selnetra.server.Req;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, with the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	/**
	 * Runs once per subclass before its first test, so every test in the class talks to a started
	 * backend.
	 */
	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	protected static TDApplication app() {
		return (TDApplication) RuntimeEnvironment.getApplication();
	}

	protected static Db db() {
		return Backend.db();
	}

	/** Idles the main looper until the condition holds (replies arrive on loopj's threads). */
	protected static void until(String what, Callable<Boolean> condition) {
		// A wall-clock limit of 15 seconds. Each round idles the main looper first, so callbacks
		// posted by background replies run before the condition is checked.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				// Boolean.TRUE.equals treats a null answer as not yet.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The 30 ms pause gives the reply threads time to post their results.
				Thread.sleep(30);
			} catch (Exception e) {
				// Any exception from the condition, or an interrupt of the sleep, ends the wait at
				// once instead of being retried.
				throw new RuntimeException(e);
			}
		}
		// Reached only when 15 seconds pass without the condition holding; the message names what
		// was awaited.
		fail("timed out waiting for " + what);
	}

	protected static void untilToast(final String text) {
		until("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only the most recent toast counts. When the same text may already be showing,
				// tests call ShadowToast.reset first.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so the returned
		// screen has its views laid out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Row i of a list as its adapter draws it. */
	protected static View row(ListView list, int i) {
		// Passing null as convertView makes the adapter build a fresh row rather than return the
		// one on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** The Activity the screen started next, which must be of that type. */
	protected static Intent started(Activity a, Class<?> type) {
		// Takes the next started intent off Robolectric's queue, so each call consumes one start.
		// Null means the screen started nothing.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	protected static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		// Arguments are key, value pairs in order; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int k = 0; k < kv.length; k += 2) {
			r.put(kv[k], kv[k + 1]);
		}
		return r;
	}

	/** The categories as the home page leaves them on the app (for screens opened directly). */
	protected static void types() {
		// Calls nav directly and parses its JSON list. Screens opened without going through home
		// then still find category names on the app.
		List<HomeTypeBean> t = new Gson().fromJson(Backend.api("nav", new Req()),
				new TypeToken<List<HomeTypeBean>>() {}.getType());
		app().setTypeLists(t);
	}

	/**
	 * setText stands in for typing and works for any TextView, EditText included.
	 */
	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling after the click lets work the click posted to the main thread run before the test
		// goes on.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Counter for generated phones, shared by every test in the JVM.
	 */
	private static int phones = 0;

	/** A new member on the backend with the given nickname, password and pay password "123456". */
	protected static Map<String, String> member(String nickname) {
		Map<String, String> row = new HashMap<String, String>();
		String phone;
		do {
			// The counter plus a random 0 to 4999 fills four digits. For example, the third member
			// with a random part of 1200 gets 1203, giving phone 13900001203. The loop retries
			// while a member already has that phone.
			phone = "1390000" + String.format("%04d", ++phones + (int) (Math.random() * 5000));
		} while (db().find("members", "phone", phone) != null);
		row.put("phone", phone);
		row.put("password", "123456");
		row.put("paypassword", "123456");
		row.put("nickname", nickname);
		row.put("avatar", "");
		row.put("money", "1000");
		row.put("receiveCredit", "0");
		row.put("publishCredit", "0");
		// Tests read "id" off the returned row, then edit the row in place and expect the app to
		// see the change.
		return db().insert("members", row);
	}

	/** Logs the member in as the app does, from the backend's login reply. */
	protected static void signIn(Map<String, String> member) {
		// Sends the member's stored phone and password to login, then stores the parsed reply and
		// the login flag on the app. Call it before tapping anything that checks login.
		Req r = new Req();
		r.params.put("phone", member.get("phone"));
		r.params.put("pwd", member.get("password"));
		String reply = Backend.api("login", r);
		app().setUserInfoBean(new Gson().fromJson(reply, UserInfoBean.class));
		app().setLogin(true);
	}

	protected static Looper main() {
		return Looper.getMainLooper();
	}
}
