package com.zalterel.gpslistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import net.steamcrafted.loadtoast.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifationMangersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        NotifationMangers.canAcceptMessage = false;
        NotifationMangers.listener = null;
        // Robolectric's player plays a data source only once it has a MediaInfo for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static NotifationMangers.OnMessageListener recorder(List<String> into) {
        return new NotifationMangers.OnMessageListener() {
            public void onMessage(String packageName, String title, String message) {
                into.add("message " + packageName + "|" + title + "|" + message);
            }
            public void onMessageRemove(String packageName, String title, String message) {
                into.add("remove " + packageName + "|" + title + "|" + message);
            }
            public void onServiceState(boolean isConnected) {
                into.add("state " + isConnected);
            }
        };
    }

    static StatusBarNotification posted(String packageName, String title, String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "any")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
    }

    /** Starts the service as Android would, from the intent that startNotifationService sent. */
    static NotifationMainService started(Application app) {
        NotifationMangers.startNotifationService(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE",
                app.getPackageManager().resolveService(intent, 0).serviceInfo.permission);
        return Robolectric.buildService(NotifationMainService.class, intent).create().startCommand(0, 1).get();
    }

    /** Grants notification access as the user would on the settings screen. */
    static void grantAccess(Application app) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotifationMainService.class).flattenToString());
    }

    @Test
    public void checkPerIsTrueOnceAccessIsGranted() {
        assertFalse(NotifationMangers.checkPer(app));
        grantAccess(app);
        assertTrue(NotifationMangers.checkPer(app));
    }

    @Test
    public void goSettingOpensListenerSettingsAsNewTask() {
        NotifationMangers.goSetting(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, intent.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void startGoesForegroundAndAsksForRebind() {
        ShadowService service = shadowOf(started(app));
        assertTrue(NotifationMangers.canAcceptMessage);
        assertEquals(6234542, service.getLastForegroundNotificationId());
        Notification notification = service.getLastForegroundNotification();
        assertEquals("keeplive", notification.getChannelId());
        assertEquals("冰蛙生鲜管家", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("运行中...", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.zalterel.keeplive.notfation", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NotifationMainService.class)));
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
    }

    @Test
    public void closeStopsTheServiceAndANullIntentDoesNothing() {
        NotifationMainService service = started(app);
        NotifationMangers.closeNotifationService(app);
        assertFalse(NotifationMangers.canAcceptMessage);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());

        NotifationMainService idle = Robolectric.setupService(NotifationMainService.class);
        idle.onStartCommand(null, 0, 1);
        assertFalse(shadowOf(idle).isStoppedBySelf());
        assertEquals(0, shadowOf(idle).getLastForegroundNotificationId());
    }

    @Test
    public void latestListenerHearsConnectionState() {
        NotifationMainService service = started(app);
        service.onListenerConnected();
        List<String> replaced = new ArrayList<>();
        NotifationMangers.listenerMessage(recorder(replaced));
        NotifationMangers.listenerMessage(recorder(heard));
        service.onListenerConnected();
        service.onListenerDisconnected();
        assertEquals(List.of("state true", "state false"), heard);
        assertTrue(replaced.isEmpty());
    }

    @Test
    public void onlyOwnTitlesPlayTheirSounds() {
        NotifationMainService service = started(app);
        service.onNotificationPosted(posted("com.lantarel.bingwa", "新订单", null));
        NotifationMangers.listenerMessage(recorder(heard));
        service.onNotificationPosted(posted("com.other", "新订单", null));
        service.onNotificationPosted(posted("com.lantarel.bingwa", "新订单啦", null));
        service.onNotificationPosted(posted("com.lantarel.bingwa", null, null));
        assertTrue(players.isEmpty());

        String[] titles = {"新订单", "订单取消", "订单退款", "备货完成", "报价更新", "有新的顾客消息了"};
        int[] sounds = {R.raw.laidan, R.raw.quxiao, R.raw.tuikuan, R.raw.beihuowancheng, R.raw.gengxin, R.raw.gkxx};
        for (int i = 0; i < titles.length; i++) {
            service.onNotificationPosted(posted("com.lantarel.bingwa", titles[i], null));
            assertEquals(i + 1, players.size());
            assertEquals(sounds[i], players.get(i).getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(i).getState());
        }
        NotifationMangers.canAcceptMessage = false;
        service.onNotificationPosted(posted("com.lantarel.bingwa", "新订单", null));
        assertEquals(titles.length, players.size());
    }

    @Test
    public void postedAndRemovalsReachTheListener() {
        NotifationMainService service = started(app);
        NotifationMangers.listenerMessage(recorder(heard));
        service.onNotificationPosted(posted("com.a", "title", "text"));
        service.onNotificationRemoved(posted("com.a", "title", "text"));
        service.onNotificationRemoved(posted("com.b", null, null));
        NotifationMangers.canAcceptMessage = false;
        service.onNotificationRemoved(posted("com.c", "title", "text"));
        assertEquals(List.of("message com.a|title|text", "remove com.a|title|text", "remove com.b||"), heard);

        NotifationMangers.canAcceptMessage = true;
        // An immutable list makes the listener throw; the service must swallow it.
        NotifationMangers.listenerMessage(recorder(List.of()));
        service.onNotificationRemoved(posted("com.d", "title", "text"));
    }

    @Test
    public void testSpeaksThroughTextToSpeech() {
        new NotifationMangers().test(app);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("", tts.getLastSpokenText());
    }
}
