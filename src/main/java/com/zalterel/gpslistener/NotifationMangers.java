package com.zalterel.gpslistener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.speech.tts.TextToSpeech;

import androidx.core.app.NotificationManagerCompat;

import java.util.Locale;
import java.util.UUID;

/**
 * Static state shared between callers and NotifationMainService.
 */
public class NotifationMangers {

    public static boolean canAcceptMessage;

    public static OnMessageListener listener;

    public interface OnMessageListener {
        public void onMessage(String packageName, String title, String message);
        public void onMessageRemove(String packageName, String title, String message);
        public void onServiceState(boolean isConnected);
    }

    public static boolean checkPer(Context context){
        // True only when the user has granted this package notification access.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void goSetting(Context context){
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // NEW_TASK lets this start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startNotifationService(Context context){
        // Set before starting, so the service's first callbacks are not dropped.
        canAcceptMessage = true;
        Intent intent = new Intent(context, NotifationMainService.class);
        intent.setAction(NotificationListenerService.SERVICE_INTERFACE);
        context.startForegroundService(intent);
    }

    public static void closeNotifationService(Context context){
        Intent intent = new Intent(context, NotifationMainService.class);
        // The service stops itself when it receives cmd 1.
        intent.putExtra("cmd", 1);
        context.startService(intent);
        canAcceptMessage = false;
    }

    public static void listenerMessage(OnMessageListener listener) {
        // Holds only one listener: a later call replaces the earlier one, and null clears it.
        NotifationMangers.listener = listener;
    }

    private TextToSpeech tts;

    public void test(Context context){

        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Speech waits for the engine to bind, which is released when the utterance ends.
                tts.setOnUtteranceCompletedListener(id -> tts.shutdown());
                tts.setLanguage(Locale.CHINA);
                String utteranceId = UUID.randomUUID().toString();
                tts.speak("", TextToSpeech.QUEUE_FLUSH, new Bundle(), utteranceId);
            }
        });
    }

}
