// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException: the failure handed to
// RequestCallBack.onFailure (a network error or an HTTP error status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
