/*
 * Base for a network action tied to a BaseActivity. The constructor creates a client and passes
 * its underlying HttpClient to the subclass's init. postData and getData send a request to the URL
 * set by setUrl, then store the caller's listener, which subclasses read through
 * getActionListener. All replies go through one shared handler, which shows a toast for status 404
 * or 500, passes other successes to analyze, and calls faild then shows a toast on failure.
 */
package com.selnetra.frame.base;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public abstract class BaseActionDemo {
	private OnActionListener actionListener;
	private BaseActivity activity;
	private AsyncHttpClient client;
	private String url;
	 public BaseActionDemo(BaseActivity activity) {
		 this.activity = activity;
		 client = new AsyncHttpClient();
		 // init runs inside the superclass constructor, before the subclass's own field
		 // initializers, so an init override must not rely on subclass fields.
		 init(client.getHttpClient());
	 }
	 
	 public final void postData(RequestParams params,OnActionListener onActionListener){
		 post(getUrl(), params);
		 // The listener is stored after the request has been handed to the client, and each call
		 // replaces the previous listener.
		 this.actionListener = onActionListener;
	 }
	 
	 public final void getData(RequestParams params,OnActionListener onActionListener){
		get(getUrl(), params);
		this.actionListener = onActionListener;
	 }

      private void post(String url,RequestParams params) {
         client.post(url, params, responseHandler);
     }
     
     private void get(String url,RequestParams params) {
     	client.get(url, params, responseHandler);
     }
      /**
       * Field initializers run before the constructor body, so this handler exists before any
       * request; every request on this instance shares it.
       */
      private ResponseHandlerInterface responseHandler = new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
           // A status of 404 or 500 only shows a toast and never reaches analyze; every other
           // status code goes to analyze.
           switch (statusCode) {
			case 404:
			      activity.ShowToast("404");
				break;
			case 500:
				 activity.ShowToast("服务器错误");
		      break;
			default:
				analyze(statusCode,responseBody);
				break;
			}
          }
          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        	  // The subclass's faild runs before the generic network-error toast is shown.
        	  faild(statusCode,responseBody);
        	  activity.ShowToast("无法连接服务器，请检查网络");
          }
      };
      
 	protected abstract void init(HttpClient client);
 	protected abstract void analyze(int statusCode, byte[] responseBody);
 	protected abstract void faild(int statusCode, byte[] responseBody);
 	
 	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public OnActionListener getActionListener() {
		return actionListener;
	}

	public interface OnActionListener {
		public void onDataReturn(Object obj);
		public void onFaildNotice();
	}
}
