package com.zalterel.gpslistener;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.lantarel.bingwa.wxapi.WXCallbackActivityTest;
import com.lantarel.bingwa.wxapi.WXEntryActivity;
import com.lantarel.bingwa.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A start for the project: Robolectric plays Android, and this the app's script layer, which calls
 * NotifationMangers. -Dtitles gives the titles of the app's own notifications to post.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifationExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        System.out.println("checkPer: " + NotifationMangers.checkPer(app));
        if (!NotifationMangers.checkPer(app)) {
            NotifationMangers.goSetting(app);
            System.out.println("goSetting started " + shadowOf(app).getNextStartedActivity());
            NotifationMangersTest.grantAccess(app);
            System.out.println("access switched on; checkPer: " + NotifationMangers.checkPer(app));
        }
        NotifationMangers.listenerMessage(NotifationMangersTest.recorder(new ArrayList<>() {
            @Override
            public boolean add(String callback) {
                System.out.println("listener heard " + callback);
                return true;
            }
        }));

        NotifationMangers.startNotifationService(app);
        Intent start = shadowOf(app).getNextStartedService();
        System.out.println("startNotifationService sent " + start);
        NotifationMainService service = Robolectric.buildService(NotifationMainService.class, start)
                .create().startCommand(0, 1).get();
        service.onListenerConnected();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        System.out.println("foreground: " + foreground.extras.getString(Notification.EXTRA_TITLE));

        for (String title : System.getProperty("titles", "新订单").split(",")) {
            StatusBarNotification posted = NotifationMangersTest.posted("com.lantarel.bingwa", title, "");
            players.clear();
            service.onNotificationPosted(posted);
            System.out.println("posted " + title + ", sound started: " + (players.isEmpty() || !players.get(0).isReallyPlaying()
                    ? "none" : app.getResources().getResourceName(players.get(0).getSourceResId())));
            service.onNotificationRemoved(posted);
        }

        NotifationMangers.closeNotifationService(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        System.out.println("closeNotifationService; stopped: " + shadowOf(service).isStoppedBySelf());

        for (Class<? extends Activity> screen : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen, WXCallbackActivityTest.callback(screen)).setup().get();
            System.out.println(screen.getSimpleName() + " answered " + shadowOf(activity).getResultCode()
                    + " (RESULT_CANCELED is 0), closed: " + activity.isFinishing());
        }
    }
}
