package com.lantarel.bingwa.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

/**
 * Empty subclass; all callback handling comes from the base activity.
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
