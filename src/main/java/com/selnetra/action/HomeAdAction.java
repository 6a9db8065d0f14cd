/*
 * Requests the apiindex endpoint by POST with no parameters and expects a JSON array of ad
 * objects. Each element is converted to a HomeAdBean, and the listener receives a
 * List<HomeAdBean>. Only the no-argument execute sends anything; the overload that takes
 * RequestParams is empty. Transport failures are logged and their code is passed to onFailed.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.HomeAdBean;
import com.selnetra.frame.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeAdAction extends BaseAction {

	/**
	 * Created once with the action and shared by every response it parses.
	 */
	private Gson gson = new Gson();
	
	private onHttpBackListener httpBackListener = new onHttpBackListener() {

		@Override
		public void onSuccess(int code, String msg) {
			System.out.println("--msgCode->" + code);
			System.out.println("--msg->" + msg);
			JSONArray array;
			try {
				// "[]" gives an empty list; a body that is not a JSON array throws, and the catch
				// below sends onData(null) instead of onFailed.
				array = new JSONArray(msg);

				int length = array.length();
				List<HomeAdBean> lists = new ArrayList<HomeAdBean>();
				HomeAdBean bean = new HomeAdBean();
				for (int i = 0; i < length; i++) {
					// Each element is read back as its JSON text and given to Gson, so an array of
					// three objects yields three beans in server order.
					bean = gson.fromJson(array.getString(i), HomeAdBean.class);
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
			System.out.println("--errCode->" + errCode);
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
		// Sends no request parameters (params is null), so the endpoint receives no form fields.
		postData(POST,"http://api.service.example//index.php/apiindex/apiindex",
				null, httpBackListener);
		System.out.println("http://api.service.example//index.php/apiindex/apiindex");
		setHttpBackListener(httpBackListener);

	}

	@Override
	public void execute(RequestParams params,
			onActionBackListener actionBackListener) {

	}

}
