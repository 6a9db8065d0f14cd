/*
 * Fetches the hot group-order list with a POST that carries no request fields, parses the reply
 * and passes the beans to the caller's listener. execute stores the listener in the inherited
 * actionBackListener field before posting. httpBackListener reads that field only when the
 * response arrives. If execute is called again on the same instance before a reply comes back,
 * both replies go to the newer listener.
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

/**
 * 最热拼单
 */
public class HotTdAction extends BaseAction {

    @Override
    public void execute(onActionBackListener actionBackListener) {
        // Stored before postData so the listener is already in place whenever the asynchronous
        // callback fires.
        this.actionBackListener = actionBackListener;
        int method = POST;
        String url = "http://app.example//index.php/apiindex/hot";
        // Params are null because this endpoint takes no fields; the result comes back later
        // through httpBackListener.
        postData(method, url, null, httpBackListener);
    }

    @Override
    public void execute(RequestParams params, onActionBackListener actionBackListener) {

    }

    private onHttpBackListener httpBackListener = new onHttpBackListener() {
        @Override
        public void onProgress(long currentSize, long totalSize) {

        }
        @Override
        public void onSuccess(int requestCode, String result) {
            System.out.println("--msg->" + result);
            List<HomeTdBean> lists=new ArrayList<HomeTdBean>();
            try{
                 // Throws JSONException unless the whole body is a JSON array, which jumps
                 // straight to the catch.
                 JSONArray jsonArray=new JSONArray(result);
                int len=jsonArray.length();
                Gson gson=new Gson();
                for(int i=0;i<len;i++){
                    // getString yields each element's JSON text for Gson to map; an empty array
                    // "[]" delivers an empty list, not null.
                    HomeTdBean bean= gson.fromJson(jsonArray.getString(i), HomeTdBean.class);
                    lists.add(bean);
                }
                actionBackListener.onData(lists);

            }catch (JSONException e){
                // Null tells the listener the body was not an array, which is different from an
                // empty list.
                actionBackListener.onData(null);
                e.printStackTrace();
            }
        }
        @Override
        public void onFailed(int requestCode) {
            // Only the request code is forwarded; the listener gets no body on failure.
            actionBackListener.onFailed(requestCode);
        }
    };
}
