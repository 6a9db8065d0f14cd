/*
 * Posts the given parameters to the jdorder endpoint and maps the JSON-array reply into OrderBean
 * objects, using one Gson kept for the life of the action. The list is delivered to the caller's
 * listener, while failure codes are printed and then forwarded.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.OrderBean;
import com.selnetra.frame.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowTaskOrderAction extends BaseAction {

	/**
	 * Created lazily on the first successful reply and reused for every later reply on this
	 * instance.
	 */
	private Gson gson;

	private onHttpBackListener httpBackListener = new onHttpBackListener() {

		@Override
		public void onSuccess(int msgCode, String msg) {
			System.out.println("--msg->" + msg);
			if (gson == null) {
				gson = new Gson();
			}
			// A reply of "[]" gives an empty list. Only a reply that is not a JSON array leads to
			// null.
			List<OrderBean> lists = new ArrayList<OrderBean>();
			try {
				JSONArray array = new JSONArray(msg);
				int size = array.length();
				for (int i = 0; i < size; i++) {
					OrderBean bean = gson.fromJson(array.getString(i),
							OrderBean.class);
					// Prints one field of each parsed order; the list itself is unaffected.
					System.out.println(bean.getSf_pf());
					lists.add(bean);
				}
				actionBackListener.onData(lists);

			} catch (JSONException e) {
				e.printStackTrace();
				actionBackListener.onData(null);
			}

		}

		@Override
		public void onProgress(long progress, long total) {

		}

		@Override
		public void onFailed(int msgCode) {
			System.out.println("--code->" + msgCode);
			actionBackListener.onFailed(msgCode);
		}
	};

	@Override
	public void execute(onActionBackListener actionBackListener) {

	}

	@Override
	public void execute(RequestParams param,
			onActionBackListener actionBackListener) {
		// Must precede postData since every callback forwards through this field.
		this.actionBackListener = actionBackListener;
		postData(POST, "http://api.app.example//index.php/apiindex/jdorder", param, httpBackListener);
	}
}
