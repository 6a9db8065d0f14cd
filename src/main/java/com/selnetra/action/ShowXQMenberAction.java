/*
 * Posts the given parameters to the showjiaru endpoint and turns the JSON-array reply into a list
 * of JDRListBean for the caller's listener. A failed request only forwards its code.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.JDRListBean;
import com.selnetra.frame.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowXQMenberAction extends BaseAction{

   private onHttpBackListener httpBackListener = new onHttpBackListener() {
		
		@Override
		public void onSuccess(int msgCode, String msg) {
			System.out.println("-order-msg->"+msg);
			// Created up front so that "[]" reaches the listener as an empty list, not null.
			List<JDRListBean> data = new ArrayList<JDRListBean>();
			Gson gson = new Gson();
			try {
				// Throws if the reply is not a JSON array, and the catch then delivers null
				// instead of a list.
				JSONArray array = new JSONArray(msg);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					 // Each element is read back as JSON text and mapped separately, keeping the
					 // reply order.
					 JDRListBean bean = gson.fromJson(array.getString(i), JDRListBean.class);
					data.add(bean);
				}
				actionBackListener.onData(data);
				
			} catch (JSONException e) {
				actionBackListener.onData(null);
				e.printStackTrace();
			}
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
		// Stored before postData since both callbacks forward through this field.
		this.actionBackListener = actionBackListener;
		postData(POST, "http://api.app.example//index.php/apiindex/showjiaru", params, httpBackListener);
	}

}
