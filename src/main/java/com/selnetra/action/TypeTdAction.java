/*
 * Posts the given parameters to the listNews endpoint, parses the JSON-array reply into HomeTdBean
 * objects and passes the list to the caller's listener. Failures forward only their code.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.HomeTdBean;
import com.selnetra.frame.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TypeTdAction extends BaseAction {

	private onHttpBackListener httpBackListener = new onHttpBackListener() {

		@Override
		public void onSuccess(int msgCode, String msg) {
			System.out.println("--msg->" + msg);
			// An empty array reply yields an empty list. null is delivered only when parsing the
			// array fails.
			List<HomeTdBean> lists = new ArrayList<HomeTdBean>();
			try {
				// Throws JSONException for a reply that is not an array, and the catch turns that
				// into onData(null).
				JSONArray array = new JSONArray(msg);
				Gson gson = new Gson();
				int size = array.length();
				for (int i = 0; i < size; i++) {
					// For a reply of three objects this runs three times, and the list holds three
					// beans in reply order.
					HomeTdBean bean = gson.fromJson(array.getString(i),
							HomeTdBean.class);
					lists.add(bean);
				}
				actionBackListener.onData(lists);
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
		// Set before postData since every callback reads this field.
		this.actionBackListener = actionBackListener;
		postData(POST, "http://api.app.example//index.php/apiindex/listNews", params, httpBackListener);
	}

}
