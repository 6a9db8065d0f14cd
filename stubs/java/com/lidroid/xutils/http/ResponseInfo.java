// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: only the member this app reads.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	/** The response body (for String: decoded as UTF-8). */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
