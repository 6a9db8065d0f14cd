// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: only the members this
// app calls or overrides. com.selnetra.util.HttpXUtils calls them on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public RequestCallBack() {
	}

	/** Progress in bytes; isUploading is true while the request body is being sent. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
