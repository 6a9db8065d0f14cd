package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's UmengRegistrar: the device token of this install, "" before
 * PushAgent.enable has registered it.
 */
public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context).getString(PushAgent.KEY_TOKEN, "");
	}
}
