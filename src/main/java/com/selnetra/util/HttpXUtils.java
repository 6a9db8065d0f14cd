/*
 * Bridges two HTTP libraries: execute copies an xUtils RequestParams into an android-async-http
 * form, posts it with one client shared by every call through the single enum constant, and
 * translates each response callback into the matching xUtils RequestCallBack method.
 */
package com.selnetra.util;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 表单提交：用 android-async-http 以 POST 提交 xUtils 的 RequestParams（含文件时为 multipart），
 * 回调都在主线程。用法：HttpXUtils.POST.execute(url, params, callBack)
 */
public enum HttpXUtils {
	POST;

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final AsyncHttpClient client = new AsyncHttpClient();

	public void execute(String url, RequestParams params, final RequestCallBack<String> callBack) {
		com.loopj.android.http.RequestParams form = new com.loopj.android.http.RequestParams();
		// Computed before copying, so progress for a request without files is reported as download
		// from the start.
		final boolean multipart = params != null && !params.getFileParams().isEmpty();
		if (params != null) {
			for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
				form.put(e.getKey(), e.getValue());
			}
			try {
				for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
					form.put(e.getKey(), e.getValue());
				}
			} catch (final FileNotFoundException e) {
				// A missing file aborts the request before anything is sent; the failure is posted
				// to the main looper so it arrives on the same thread as response callbacks.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
					}
				});
				return;
			}
		}
		client.post(url, form, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			/** 先报上传进度（只有 multipart 才有），传完后报下载进度 */
			private boolean uploading = multipart;

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				callBack.onLoading(totalSize, bytesWritten, uploading);
				// Once written bytes reach the total, later progress calls count as download; the
				// flag lives in this per-request handler, so concurrent posts never share it.
				if (bytesWritten >= totalSize) uploading = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				callBack.onSuccess(new ResponseInfo<String>(body == null ? "" : new String(body, UTF8)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				// Falls back to the status code when the error has no message, e.g. "HTTP 500".
				String msg = error != null && error.getMessage() != null ? error.getMessage() : "HTTP " + statusCode;
				callBack.onFailure(new HttpException(msg, error), msg);
			}
		});
	}
}
