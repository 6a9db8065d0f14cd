package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: no newer version of the app is published
 * here, so a check answers that there is no update and shows nothing; a forced check tells the
 * update listener so on the main thread.
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Checks for an update at the user's request: there is none, and the listener hears {@link UpdateStatus#No}. */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(UpdateStatus.No, null);
				}
			});
		}
	}

	/**
	 * This and setUpdateOnlyWifi are ignored here; the SDK applies them to its next check.
	 */
	public static void setDefault() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Checks for an update: there is none, so nothing is shown. */
	public static void update(Context context) {
	}
}
