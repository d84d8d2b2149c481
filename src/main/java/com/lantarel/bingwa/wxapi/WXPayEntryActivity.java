package com.lantarel.bingwa.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * Empty subclass; all payment callback handling comes from the base activity.
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
