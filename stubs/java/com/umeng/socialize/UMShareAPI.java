package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK 6.0's UMShareAPI (sign-in through QQ / WeChat). No one signs in
 * on this machine, so doOauthVerify answers onCancel on the main thread, unless a test has set the
 * account that signs in with {@link #setTestAccount(String)}; then onComplete with a map holding
 * "openid" and "uid" = that account.
 */
public class UMShareAPI {

	/** The action code reported with a sign-in. */
	private static final int ACTION_AUTHORIZE = 0;

	private static final UMShareAPI instance = new UMShareAPI();
	private static volatile String testAccount;

	/** Sets the account (openid) that the next sign-ins sign in as; null means the user cancels. */
	public static void setTestAccount(String openid) {
		testAccount = openid;
	}

	public static UMShareAPI get(Context context) {
		return instance;
	}

	/**
	 * Opens no QQ or WeChat sign-in, as the SDK would. The answer depends only on the account read
	 * at the moment of this call, even if setTestAccount changes before the post runs.
	 */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final String account = testAccount;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onCancel(platform, ACTION_AUTHORIZE);
					return;
				}
				Map<String, String> data = new HashMap<String, String>();
				data.put("openid", account);
				data.put("uid", account);
				listener.onComplete(platform, ACTION_AUTHORIZE, data);
			}
		});
	}

	/** No platform app is started for a result here, so there is nothing to finish. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
