/*
 * Sends a POST with the caller's RequestParams to the showssm endpoint and converts the single
 * JSON object in the response into an SMBean for onData. Transport failures pass their code to
 * onFailed.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.SMBean;
import com.selnetra.frame.base.BaseAction;

public class GetSMInfoAction extends BaseAction{
	
	private Gson gson;
	
	private onHttpBackListener httpBackListener = new onHttpBackListener() {
		
		@Override
		public void onSuccess(int code, String msg) {
			// Gson is created on the first successful response and kept for later ones on this
			// instance.
			if(gson==null){
				gson = new Gson();
			}
			// Starts as null so that malformed JSON still reaches the listener, as onData(null)
			// rather than onFailed; callers must check for null.
			SMBean bean = null;
			try {
				bean = gson.fromJson(msg, SMBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			
			actionBackListener.onData(bean);

		}
		
		@Override
		public void onProgress(long count, long current) {
			
		}
		
		@Override
		public void onFailed(int errCode) {
			actionBackListener.onFailed(errCode);

		}
	};

	@Override
	public void execute(onActionBackListener actionBackListener) {

	}

	@Override
	public void execute(RequestParams params,onActionBackListener actionBackListener) {
		// Set before postData because the callback reads this inherited field when the response
		// arrives.
		this.actionBackListener = actionBackListener;
		postData(POST, "http://api.service.example//index.php/apiindex/showssm", params, httpBackListener);

	}

}
