/*
 * Sends a POST with the caller's RequestParams to the addxuqiu endpoint, logs the status code and
 * the body, and hands the raw body to onData; a failure code goes to onFailed unchanged.
 */
package com.selnetra.action;

import com.loopj.android.http.RequestParams;
import com.selnetra.frame.base.BaseAction;

public class DepAddTDAction extends BaseAction{
	
	private onHttpBackListener httpBackListener = new onHttpBackListener() {
		
		@Override
		public void onSuccess(int code, String msg) {
			System.out.println("--msg->" + msg);
			System.out.println("--msgCode->" + code);
			actionBackListener.onData(msg);

		}
		
		@Override
		public void onProgress(long count, long total) {
			// This is long integer division, so 512 of 1024 prints 0; it only prints 1 once count
			// reaches total.
			System.out.println("--pgs->"+count/total);

			
		}
		
		@Override
		public void onFailed(int errCode) {
			actionBackListener.onFailed(errCode);

		}
	};

	@Override
	public void execute(onActionBackListener actionBackListener) {

	}

	/**
	 * Only this overload sends a request; the listener is stored first because the callback reads
	 * it on response.
	 */
	@Override
	public void execute(RequestParams params,
			onActionBackListener actionBackListener) {
		this.actionBackListener = actionBackListener;
		postData(POST, "http://api.service.example//index.php/apiindex/addxuqiu", params, httpBackListener);

	}

}
