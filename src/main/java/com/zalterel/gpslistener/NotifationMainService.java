package com.zalterel.gpslistener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import net.steamcrafted.loadtoast.R;

/**
 * Listens to system notifications, plays a sound for this app's own ones, and reports notifications
 * and connection changes to NotifationMangers.listener.
 */
public class NotifationMainService extends NotificationListenerService {

    private static final String TAG = "NotifationMainService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Log.i(TAG, "onListenerConnected: ");
        // With no listener registered, the state change is dropped.
        if (NotifationMangers.listener != null){
            NotifationMangers.listener.onServiceState(true);
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Log.i(TAG, "onListenerDisconnected: ");
        if (NotifationMangers.listener != null){
            NotifationMangers.listener.onServiceState(false);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        // Title and text default to "", so the listener never receives null. Listener exceptions
        // are caught so they do not escape the system callback.
        Bundle extras = sbn.getNotification().extras;
        String pname = sbn.getPackageName();
        String title = extras.getString( Notification.EXTRA_TITLE);
        String text = extras.getString( Notification.EXTRA_TEXT );
        if (title == null){
            title = "";
        }
        if (text == null){
            text = "";
        }
        if (NotifationMangers.canAcceptMessage){
            if (NotifationMangers.listener != null){
                try {
                    NotifationMangers.listener.onMessageRemove(pname, title, text);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * While canAcceptMessage is true and a listener is registered, the listener hears every posted
     * notification and the app's own titles play their sounds.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        Bundle extras = sbn.getNotification().extras;
        String pname = sbn.getPackageName();
        String title = extras.getString( Notification.EXTRA_TITLE);
        String text = extras.getString( Notification.EXTRA_TEXT );

        // Title and text default to "", so the listener never receives null and the equals and
        // contains checks below do not throw.
        if (title == null){
            title = "";
        }
        if (text == null){
            text = "";
        }
        if (NotifationMangers.canAcceptMessage){
            if (NotifationMangers.listener != null){
                try {
                    NotifationMangers.listener.onMessage(pname, title, text);
                    // Play a sound matching the notification title of the app's own messages
                    if (pname.equals("com.lantarel.bingwa")){
                        MediaPlayer mediaPlayer = null;
                        // The first five titles must match exactly. The last check uses contains,
                        // so any title holding that phrase matches.
                        if (title.equals("新订单")) {
                            mediaPlayer = MediaPlayer.create(this , R.raw.laidan);
                        }else if (title.equals("订单取消")){
                            mediaPlayer = MediaPlayer.create(this , R.raw.quxiao);
                        } else if (title.equals("订单退款")) {
                            mediaPlayer = MediaPlayer.create(this , R.raw.tuikuan);
                        } else if (title.equals("备货完成") ) {
                            mediaPlayer = MediaPlayer.create(this , R.raw.beihuowancheng);
                        } else if (title.equals("报价更新") ) {
                            mediaPlayer = MediaPlayer.create(this , R.raw.gengxin);
                        }else if (title.contains("顾客消息") ) {
                            mediaPlayer = MediaPlayer.create(this , R.raw.gkxx);
                        }

                        // A title that matches nothing leaves this null, and MediaPlayer.create
                        // also returns null when creation fails.
                        if (mediaPlayer != null) {
                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            mediaPlayer.start();
                        }

                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * cmd 1 stops the service. Any other value, including a missing extra (0), goes foreground and
     * rebinds. A null intent does neither.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int cmd = 0;
        if (intent != null){
            cmd = intent.getIntExtra( "cmd" , 0);
            if (cmd == 1){
                Log.i(TAG, "onStartCommand: ");
                stopForeground(true);
                stopSelf();
            }else{
                // This must come first: the service is started with startForegroundService, which
                // requires a startForeground call soon after.
                startForeground();
                Log.i(TAG, "onStartCommand: rebind");
                // Toggle the component off and on so the system rebinds the listener
                PackageManager pkm = getPackageManager();
                // Disabling and then re-enabling the component makes the system rebind the
                // listener. DONT_KILL_APP keeps the process alive.
                pkm.setComponentEnabledSetting(new ComponentName(this, NotifationMainService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pkm.setComponentEnabledSetting(new ComponentName(this, NotifationMainService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                requestRebind(new ComponentName(this,NotifationMainService.class));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i(TAG, "onRebind: ");
    }


    /**
     * The channel id must match the builder's. Recreating an existing channel id is harmless, and
     * startForeground needs a non-zero notification id.
     */
    private void startForeground() {
        NotificationChannel ch = new NotificationChannel("keeplive","keeplive", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannel(ch);
        Notification notification = new NotificationCompat.Builder(this,"keeplive")
                .setContentTitle("冰蛙生鲜管家")
                .setContentText("运行中...").build();
        startForeground(6234542 , notification);
        sendBroadcast(new Intent("com.zalterel.keeplive.notfation"));
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        stopForeground(true);
    }

    private Notification createNotification() {
        return new NotificationCompat.Builder(this, "")
                .setContentTitle("冰蛙生鲜管家")
                .setContentText("运行中...")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();
    }
}
