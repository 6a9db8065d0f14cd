/*
 * Subclasses Umeng's WXCallbackActivity unchanged, so all its behaviour comes from that base
 * class.
 */
package com.selnetra.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
