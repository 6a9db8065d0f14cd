package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: no newer version of the app is published
 * here, so a check answers that there is no update and shows nothing.
 */
public class UmengUpdateAgent {

	public static void setDefault() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Checks for an update: there is none, so nothing is shown. */
	public static void update(Context context) {
	}
}
