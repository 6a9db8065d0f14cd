/*
 * Posts the caller's params and turns a JSON-array reply into a list of FavorXQBean for the stored
 * listener. execute sets actionBackListener first and then starts the request. The success
 * callback parses the body, so the listener gets one of three results: a filled list, an empty
 * list for "[]", or null when the body is not an array. Failures forward only the request code.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.FavorXQBean;
import com.selnetra.frame.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取收藏的拼单列表
 */
public class ListFavorTDAction extends BaseAction {
    /**
     * Created on the first successful reply and reused for every later reply handled by this
     * instance.
     */
    private Gson gson;
    @Override
    public void execute(onActionBackListener actionBackListener) {

    }

    @Override
    public void execute(RequestParams params, onActionBackListener actionBackListener) {
        // Must be set before postData, since the callback reads this field rather than the
        // argument.
        this.actionBackListener = actionBackListener;
        int method = POST;
        String url = "http://app.example//index.php/apiindex/xqsc";
        // The caller's params are sent unchanged; this method does no validation of them.
        postData(method, url, params, httpBackListener);
    }

    private onHttpBackListener httpBackListener = new onHttpBackListener() {
        @Override
        public void onProgress(long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(int requestCode, String result) {
            System.out.println("-order-msg->" + result);
            if (gson == null) {
                gson = new Gson();
            }
            List<FavorXQBean> lists = new ArrayList<>();
            try {
                // Any body that is not a JSON array, such as an object or plain text, raises
                // JSONException here.
                JSONArray array = new JSONArray(result);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    // Each element is re-read as JSON text and mapped by Gson; a two-element array
                    // gives a list of size 2.
                    FavorXQBean bean = gson.fromJson(array.getString(i), FavorXQBean.class);
                    lists.add(bean);
                }
                actionBackListener.onData(lists);
            } catch (JSONException e) {
                e.printStackTrace();
                // Null marks an unreadable body, so the listener can tell it apart from an empty
                // result list.
                actionBackListener.onData(null);
            }

        }

        @Override
        public void onFailed(int requestCode) {
            // Passes on the request code alone; no partial data is delivered on failure.
            actionBackListener.onFailed(requestCode);
        }
    };

}
