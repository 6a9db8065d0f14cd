package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback: gets the device token, on the main thread.
 */
public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
