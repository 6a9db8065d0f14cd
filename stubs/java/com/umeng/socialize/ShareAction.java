package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK 6.0's ShareAction: share() hands the content to the platform,
 * here kept as the last share (readable by tests through {@link #lastShare()}), and answers
 * onResult on the main thread.
 */
public class ShareAction {

	/** What one share() handed on. */
	public static final class Share {
		public final SHARE_MEDIA platform;
		public final String title, text;
		public final UMImage image;

		Share(SHARE_MEDIA platform, String title, String text, UMImage image) {
			this.platform = platform;
			this.title = title;
			this.text = text;
			this.image = image;
		}
	}

	private static volatile Share lastShare;

	/** The content of the latest share(), or null when nothing has been shared. */
	public static Share lastShare() {
		return lastShare;
	}

	private SHARE_MEDIA platform;
	private String title, text;
	private UMImage image;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.image = image;
		return this;
	}

	/**
	 * Always reports success and opens no WeChat or QQ, whereas the SDK hands off to the platform
	 * app and may report an error or a cancel.
	 */
	public void share() {
		lastShare = new Share(platform, title, text, image);
		final UMShareListener cb = callback;
		final SHARE_MEDIA p = platform;
		if (cb != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cb.onResult(p);
				}
			});
		}
	}
}
