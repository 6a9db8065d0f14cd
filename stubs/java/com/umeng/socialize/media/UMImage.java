package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's UMImage: an image to share, here a drawable resource.
 */
public class UMImage {

	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	/** The drawable resource shared (read by tests through ShareAction.lastShare()). */
	public int getResId() {
		return resId;
	}
}
