package com.umeng.message;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng push SDK's PushAgent. enable() registers the install: its device token is
 * made once per install (a random UUID kept in the app's SharedPreferences) and answered through
 * onRegistered on the main thread. setAlias keeps the alias per type. No push message reaches this machine.
 */
public class PushAgent {

	static final String PREFS = "umeng_push", KEY_TOKEN = "device_token", KEY_ALIAS = "alias_";

	private final Context context;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Counts an app start for the push statistics; nothing is sent from here. */
	public void onAppStart() {
	}

	/**
	 * The SDK gets the token by registering with Umeng's servers. Here it is made on the device
	 * and never changes for the install.
	 */
	public void enable(final IUmengRegisterCallback callback) {
		SharedPreferences sp = prefs(context);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		final String registrationId = token;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onRegistered(registrationId);
				}
			});
		}
	}

	public boolean setAlias(String alias, String type) {
		return prefs(context).edit().putString(KEY_ALIAS + type, alias).commit();
	}
}
