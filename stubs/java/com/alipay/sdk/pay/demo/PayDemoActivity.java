/*
 * Unlike the Alipay SDK, whose PayTask opens Alipay's cashier for the user to pay, this stub opens
 * nothing. The outcome depends only on setPay and on the backend's answer.
 */
package com.alipay.sdk.pay.demo;

import org.apache.http.Header;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnetra.frame.app.TDApplication;

/**
 * Stand-in for the Alipay SDK's pay screen (billing), started with the amount in yuan as extra "m".
 * No payment is made on this machine: it answers unpaid and finishes, unless a test has called
 * {@link #setPay(boolean) setPay(true)}; then it credits the amount to the logged-in member as the
 * payment service's notification to the backend would (POST uid and money to alipaynotify, which
 * answers 1), toasts the outcome and finishes.
 */
public class PayDemoActivity extends Activity {

	private static final String NOTIFY_URL = "http://api.service.example//index.php/apiindex/alipaynotify";

	private static volatile boolean pay;

	/** Whether the next payments go through (tests only). */
	public static void setPay(boolean pay) {
		PayDemoActivity.pay = pay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String money = getIntent().getStringExtra("m");
		TDApplication app = (TDApplication) getApplication();
		if (!pay || money == null || app.getUserInfoBean() == null) {
			done(false);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", app.getUserInfoBean().getUid());
		params.put("money", money);
		new AsyncHttpClient().post(NOTIFY_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				done(responseBody != null && "1".equals(new String(responseBody).trim()));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				done(false);
			}
		});
	}

	private void done(boolean paid) {
		Toast.makeText(getApplicationContext(), paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT).show();
		finish();
	}
}
