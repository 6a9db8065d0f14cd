/*
 * Posts the caller's login params and hands the raw reply string to the listener stored by
 * execute, doing no parsing of its own.
 */
package com.selnetra.action;

import com.loopj.android.http.RequestParams;
import com.selnetra.frame.base.BaseAction;

/**
 * 登陆
 */

public class LoginAction extends BaseAction {

    @Override
    public void execute(onActionBackListener actionBackListener) {

    }

    @Override
    public void execute(RequestParams params, onActionBackListener actionBackListener) {
        // Stored before posting because the callback delivers through this field at reply time.
        this.actionBackListener=actionBackListener;
        int method = POST;
        String url = "http://app.example//index.php/apiindex/login";
        // The params are sent exactly as the caller built them.
        postData(method, url, params, backListener);
    }

    private onHttpBackListener backListener = new onHttpBackListener() {
        @Override
        public void onProgress(long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(int requestCode, String result) {
            System.out.println("--msg->" + result);
            // The body is passed through as a String; interpreting it is left to the listener.
            actionBackListener.onData(result);
        }

        @Override
        public void onFailed(int requestCode) {
            // Only the request code is forwarded on failure.
            actionBackListener.onFailed(requestCode);
        }
    };
}
