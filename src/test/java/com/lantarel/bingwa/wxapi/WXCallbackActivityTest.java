package com.lantarel.bingwa.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackActivityTest {

    /** WeChat opens the app's wxapi screens by name, so the manifest must export them. */
    public static Intent callback(Class<? extends Activity> screen) {
        Intent intent = new Intent().setClassName("com.lantarel.bingwa", screen.getName());
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.exported);
        return intent;
    }

    @Test
    public void entryClosesOnCallback() {
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, callback(WXEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payAnswersUnpaidAndCloses() {
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, callback(WXPayEntryActivity.class)).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }
}
