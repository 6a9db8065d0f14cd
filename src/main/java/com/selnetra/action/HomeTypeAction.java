/*
 * Fetches the nav endpoint by GET with no parameters and expects a JSON array of type objects.
 * Each element is converted to a HomeTypeBean, and the listener receives a List<HomeTypeBean>.
 * Only the no-argument execute sends anything; the overload that takes RequestParams is empty.
 * Transport failures pass their code to onFailed.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.HomeTypeBean;
import com.selnetra.frame.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeTypeAction extends BaseAction {

	/**
	 * Created once with the action and shared by every response it parses.
	 */
	private Gson gson = new Gson();

	private onHttpBackListener httpBackListener = new onHttpBackListener() {

		@Override
		public void onSuccess(int code, String msg) {
			System.out.println("--msg->" + msg);
			JSONArray array;
			List<HomeTypeBean> lists = new ArrayList<HomeTypeBean>();
			HomeTypeBean bean ;
			try {
				// "[]" gives an empty list; a body that is not a JSON array throws, and the catch
				// sends onData(null) rather than onFailed.
				array = new JSONArray(msg);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					// Each element is read back as its JSON text and given to Gson, so two objects
					// produce two beans in server order.
					bean = gson.fromJson(array.getString(i), HomeTypeBean.class);
					lists.add(bean);
				}

				
				actionBackListener.onData(lists);

			} catch (JSONException e) {
				actionBackListener.onData(null);
				e.printStackTrace();
			}

		}

		@Override
		public void onFailed(int errCode) {
			actionBackListener.onFailed(errCode);

		}

		@Override
		public void onProgress(long count, long current) {
		}

	};

	@Override
	public void execute(onActionBackListener actionBackListener) {
		// Set before postData because the callback reads this inherited field when the response
		// arrives.
		this.actionBackListener = actionBackListener;
		// Uses GET rather than the POST of the other actions, with no parameters.
		postData(GET,"http://api.service.example//index.php/apiindex/nav",
				null, httpBackListener);

	}

	@Override
	public void execute(RequestParams params,
			onActionBackListener actionBackListener) {

	}

}
