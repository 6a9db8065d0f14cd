package com.umeng.socialize;

import java.util.EnumMap;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's PlatformConfig: keeps the app keys set for each platform.
 */
public class PlatformConfig {

	private static final Map<SHARE_MEDIA, String[]> keys = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

	public static synchronized void setWeixin(String appId, String appSecret) {
		String[] k = { appId, appSecret };
		keys.put(SHARE_MEDIA.WEIXIN, k);
		keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, k);
	}

	public static synchronized void setQQZone(String appId, String appKey) {
		keys.put(SHARE_MEDIA.QQ, new String[] { appId, appKey });
	}
}
