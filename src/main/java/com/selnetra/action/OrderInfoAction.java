/*
 * Posts the caller's params to the order-detail endpoint and passes the raw reply string to the
 * listener stored by execute, with no parsing here.
 */
package com.selnetra.action;

import com.loopj.android.http.RequestParams;
import com.selnetra.frame.base.BaseAction;

/**
 * 获取订单详情
 */
public class OrderInfoAction extends BaseAction {
    @Override
    public void execute(onActionBackListener actionBackListener) {

    }

    @Override
    public void execute(RequestParams params, onActionBackListener actionBackListener) {
        // Stored before posting because the callback delivers through this field at reply time.
        this.actionBackListener = actionBackListener;
        int method = POST;
        String url = "http://app.example//index.php/apiindex/showorderxq";
        // The params are forwarded unchanged.
        postData(method, url, params, httpBackListener);
    }

    private onHttpBackListener httpBackListener = new onHttpBackListener() {
        @Override
        public void onProgress(long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(int requestCode, String result) {
            System.out.println("--msg->" + result);
            // The listener receives the body as an unparsed String and must interpret it itself.
            actionBackListener.onData(result);

        }

        @Override
        public void onFailed(int requestCode) {
            // Only the request code is forwarded when the request fails.
            actionBackListener.onFailed(requestCode);
        }
    };


}
