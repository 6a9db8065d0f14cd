/*
 * Sends an SMS containing a caller-supplied verification code. It builds a gateway URL with every
 * field in the query string and posts it with no body params. The reply is handed back unparsed to
 * the listener stored in actionBackListener. Only the three-argument execute issues a request.
 */
package com.selnetra.action;

import com.loopj.android.http.RequestParams;
import com.selnetra.frame.base.BaseAction;

/**
 * 获取短信验证码
 */
public class PostYZMAction extends BaseAction {

    @Override
    public void execute(onActionBackListener actionBackListener) {

    }

    @Override
    public void execute(RequestParams params, onActionBackListener actionBackListener) {

    }

    /**
     * The caller supplies the code in yzm; this method does not generate it.
     */
    public void execute(String tell, String yzm, onActionBackListener actionBackListener) {
        this.actionBackListener = actionBackListener;
        int method = POST;
        // The code is placed inside fixed message text, which becomes the content parameter.
        String msg = "您的手机验证码为：" + yzm + "。请不要将验证码泄露给任何人【示例网】";
        // The host comes from the selnetra.sms.host system property and falls back to the built-in
        // default when the property is unset. tell and msg are concatenated into the query exactly
        // as given.
        String url = "http://" + System.getProperty("selnetra.sms.host", "203.0.113.10:8888") + "/sms.aspx?action=send" +
                "&userid=YOUR_USER_ID&account=YOUR_ACCOUNT&password=YOUR_PASSWORD" +
                "&mobile=" + tell +
                "&content=" + msg +
                "&sendTime=&extno=";
        // Params are null because every field is already in the URL.
        postData(method, url, null, httpBackListener);
    }

    private onHttpBackListener httpBackListener = new onHttpBackListener() {
        @Override
        public void onProgress(long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(int requestCode, String result) {
            System.out.println("--msg->" + result);
            // The gateway's reply text goes to the listener unparsed, so the caller must check it
            // for success.
            actionBackListener.onData(result);
        }

        @Override
        public void onFailed(int requestCode) {
            // Only the request code is forwarded on failure.
            actionBackListener.onFailed(requestCode);
        }
    };
}
