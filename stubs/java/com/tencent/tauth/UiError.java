package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's UiError: why a QQ request failed.
 */
public class UiError {

	public String errorMessage;
}
