/*
 * Posts the given parameters to the wcorder endpoint and relays the raw reply string, unparsed, or
 * the failure code to the caller's listener.
 */
package com.selnetra.action;

import com.loopj.android.http.RequestParams;
import com.selnetra.frame.base.BaseAction;

/**
 * 显示已完成的订单
 */
public class WCOrderAction extends BaseAction{

	
	private onHttpBackListener httpBackListener = new onHttpBackListener() {
		
		@Override
		public void onSuccess(int msgCode, String msg) {
			System.out.println("-order-msg->"+msg);
			actionBackListener.onData(msg);
		}
		
		@Override
		public void onProgress(long progress, long total) {
			
		}
		
		@Override
		public void onFailed(int msgCode) {
			actionBackListener.onFailed(msgCode);
		}
	};
	
	@Override
	public void execute(onActionBackListener actionBackListener) {
		
	}

	@Override
	public void execute(RequestParams params,
			onActionBackListener actionBackListener) {
		// Stored before postData since the callbacks forward through this field. A second call on
		// the same instance replaces it for any pending reply.
		this.actionBackListener = actionBackListener;
		postData(POST, "http://api.app.example//index.php/apiindex/wcorder", params, httpBackListener);
	}

}
