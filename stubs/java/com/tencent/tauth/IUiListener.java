package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's IUiListener: the outcome of a QQ request.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
