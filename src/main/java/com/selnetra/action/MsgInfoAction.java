/*
 * Posts the caller's params and parses a JSON-array reply into MsgBean objects. Unlike the
 * early-delivery pattern, the callback has a single onData call after the try. lists is set to
 * null when parsing fails, so that call carries either the beans or null. An empty array "[]"
 * delivers an empty list.
 */
package com.selnetra.action;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.selnetra.bean.MsgBean;
import com.selnetra.frame.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取消息详情
 */
public class MsgInfoAction extends BaseAction {
    @Override
    public void execute(onActionBackListener actionBackListener) {

    }

    @Override
    public void execute(RequestParams params, onActionBackListener actionBackListener) {
        // Set before postData so the callback, which reads this field, has a target.
        this.actionBackListener = actionBackListener;
        int method = POST;
        String url = "http://app.example//index.php/apiindex/xiaoxiinfo";
        // The caller's params are sent as given.
        postData(method, url, params, httpBackListener);
    }
    private onHttpBackListener httpBackListener = new onHttpBackListener() {
        @Override
        public void onProgress(long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(int requestCode, String result) {
            System.out.println("--msg->" + result);
            List<MsgBean> lists=new ArrayList<MsgBean>();
            try{
                // Throws JSONException for any body that is not a JSON array.
                JSONArray jsonArray=new JSONArray(result);
                int len=jsonArray.length();
                Gson gson=new Gson();
                for(int i=0;i<len;i++){
                    // Each element's JSON text is mapped by Gson; three elements give three beans
                    // in order.
                    MsgBean bean= gson.fromJson(jsonArray.getString(i), MsgBean.class);
                    lists.add(bean);
                }
            }catch (JSONException e){
                e.printStackTrace();
                // Replacing the list with null lets the single delivery below report the parse
                // failure.
                lists = null;
            }
            // Reached on both paths, so the listener is called exactly once per successful HTTP
            // reply.
            actionBackListener.onData(lists);
        }

        @Override
        public void onFailed(int requestCode) {
            // Forwards only the request code.
            actionBackListener.onFailed(requestCode);
        }
    };
}
