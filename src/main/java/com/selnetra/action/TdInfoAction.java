/*
 * Posts the given parameters to the xuqiuinfo endpoint and maps the reply, a single JSON object
 * rather than an array, to one HomeTdBean for the caller's listener.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.frame.base.BaseAction;

/**
 * 获取需求详情
 * 
 */
public class TdInfoAction extends BaseAction {

	private onHttpBackListener httpBackListener = new onHttpBackListener() {

		@Override
		public void onSuccess(int msgCode, String msg) {
			System.out.println("--msg->" + msg);

			Gson gson = new Gson();
			// Starts as null so that a reply Gson rejects still reaches the listener, as null,
			// instead of skipping the callback.
			HomeTdBean bean = null;
			try {
				bean = gson.fromJson(msg, HomeTdBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Called on both paths, so listeners must check for null before using the bean.
			actionBackListener.onData(bean);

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
		// Set before postData because the callbacks forward through this field.
		this.actionBackListener = actionBackListener;
		postData(POST, "http://api.app.example//index.php/apiindex/xuqiuinfo", params, httpBackListener);
	}
}
