package com.umeng.update;

/** Stand-in for the Umeng update SDK's answers to an update check: the one this machine gives. */
public class UpdateStatus {

	public static final int No = 1;
}
