/*
 * Base for one network action. A subclass's execute sets actionBackListener, then calls postData
 * with a method type, URL, parameters and an onHttpBackListener. postData builds a response
 * handler bound to the creating thread's Looper and sends a GET or POST through the shared client.
 * When the reply arrives, the handler puts back the actionBackListener that was current when that
 * request was made, then forwards the status, UTF-8 text or progress to that request's
 * onHttpBackListener.
 */
package com.selnetra.frame.base;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 动作模型，快速处理一个网络请求
 * 
 */
public abstract class BaseAction 
{

	/**
	 * postData handles only these two values; any other type sends no request, though the handler
	 * and URL are still replaced.
	 */
	public static final int GET = 1;
	public static final int POST = 0;
	/**
	 * A single client is shared by every request made on this instance. Each request gets its own
	 * response handler, which hands its reply to the listeners set when it was made, even after a
	 * later postData call has set others. Subclasses set actionBackListener before postData.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Overwritten by each postData call, so it holds the URL of the latest request, not
	 * necessarily the one a reply belongs to.
	 */
	private String url;
	private onHttpBackListener httpBackListener;
	protected onActionBackListener actionBackListener;
	//回执在创建本动作的线程上回调
	private Looper looper = Looper.myLooper();
	private AsyncHttpResponseHandler responseHandler;

    private AsyncHttpResponseHandler newResponseHandler(final onHttpBackListener httpBackListener, final onActionBackListener actionBackListener) {
        // Passing the Looper makes the library deliver these callbacks on the thread that created
        // this action.
        return new AsyncHttpResponseHandler(looper) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Restores the listener captured for this request, since a later postData may have
                // changed the field before this reply arrived.
                BaseAction.this.actionBackListener = actionBackListener;
                try {
					// Body is decoded as UTF-8; Java always supports that charset, so the catch
					// exists only because the constructor declares the checked exception.
					httpBackListener.onSuccess(i, new String(bytes, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                BaseAction.this.actionBackListener = actionBackListener;
                // Only the status code is passed on; headers, body and the throwable are dropped
                // here.
                httpBackListener.onFailed(i);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                BaseAction.this.actionBackListener = actionBackListener;
                httpBackListener.onProgress(bytesWritten,totalSize);
            }
        };
    }

    /**
     * 网络监听器
     */
    public interface onHttpBackListener{
        //请求成功会回调此方法并传入回执的信息(可以断判请求结果)
        public void onSuccess(int successCode,String info);
        //请求失败会回调此方法(服务器没打开或者请求的URL不正确)
        public void onFailed(int errorCode);
        //如果是上传文件会返回写入流或读出流的情况
        public void onProgress(long bytesWritten,long totalSize);
    }

    /**
     * Listener the caller supplies to execute; its onProgress receives only bytesWritten, so a
     * subclass that relays progress has no total size to pass on.
     */
    public interface onActionBackListener{
        public void onData(Object data);
        public void onFailed(int errorCode);
        public void onProgress(long bytesWritten);
    }
    public abstract void execute(RequestParams params,onActionBackListener onActionBackListener);
    public abstract void execute(onActionBackListener onActionBackListener);

    public void setHttpBackListener(onHttpBackListener httpBackListener){
        this.httpBackListener = httpBackListener;
    }

    //外部不可调用，只供子类使用
    protected void postData(int type,String url,RequestParams params,onHttpBackListener listener){
        setUrl(url);
        setHttpBackListener(listener);
        // The handler captures the listener arguments as they are now, so replies to earlier
        // requests still reach their own listeners.
        responseHandler = newResponseHandler(listener, actionBackListener);
        // A null params selects the overload that sends no parameters; for example type GET with
        // null calls client.get(url, handler).
        if(type == POST){
            if(params == null){
                httpPost();
            }else{
                httpPost(params);
            }
        }else if(type == GET){
            if(params == null){
                httpGet();
            }else{
                httpGet(params);
            }
        }
    }

    //提交操作
    private void httpPost(RequestParams params){
        client.post(getUrl(), params,responseHandler);
    }
    private void httpPost(){
        client.post(getUrl(), responseHandler);
    }

    //获取操作
    private void httpGet(RequestParams params){
        client.get(getUrl(), params, responseHandler);
    }
    private void httpGet(){
        client.get(getUrl(), responseHandler);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
