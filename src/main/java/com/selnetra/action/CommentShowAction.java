/*
 * Sends a POST with the caller's RequestParams to the showpf endpoint and expects a JSON array of
 * comment objects. Each element is converted to a CommentBean, and the listener receives a
 * List<CommentBean>. Transport failures pass their code to onFailed.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.CommentBean;
import com.selnetra.frame.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentShowAction extends BaseAction{
	
	private Gson gson;
	
	private onHttpBackListener httpBackListener = new onHttpBackListener() {
		
		@Override
		public void onSuccess(int code, String msg) {
			System.out.println("--msg->" + msg);
			// Gson is built on the first successful response and reused by later responses on this
			// instance.
			if(gson==null)
			 gson = new Gson();
			JSONArray array;
			List<CommentBean> lists =  new ArrayList<CommentBean>();
			CommentBean bean;
			try {
				// "[]" gives an empty list rather than null; text that is not a JSON array throws
				// here, and the listener then gets onData(null) instead of onFailed.
				array = new JSONArray(msg);
				int length = array.length();
				
				for (int i = 0; i < length; i++) {
					// Each element is read back as its JSON text and given to Gson, so an array of
					// two objects yields two beans in server order.
					bean = gson.fromJson(array.getString(i), CommentBean.class);
					lists.add(bean);
				}
				actionBackListener.onData(lists);
				
				
			} catch (JSONException e) {
				actionBackListener.onData(null);
				e.printStackTrace();
			}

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
	public void execute(RequestParams params,
			onActionBackListener actionBackListener) {
		// Set before postData because the callback reads this inherited field when the response
		// arrives.
		this.actionBackListener = actionBackListener;
		postData(POST, "http://api.service.example//index.php/apiindex/showpf", params, httpBackListener);

	}

}
