package io.dcloud.feature.payment.weixin;

import android.os.Bundle;

/**
 * Stand-in for the app SDK's WeChat pay callback screen, which no registry serves: it takes the
 * callback intent it was opened with, answers unpaid and closes.
 */
public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setResult(RESULT_CANCELED);
        super.onCreate(savedInstanceState);
    }
}
