/*
 * Runs a foreground service that, when created, opens MainActivity, posts a persistent
 * notification and registers RestartReceiver for the main-activity-destroyed action.
 * RestartReceiver relaunches MainActivity when the restart preference is on and a stored login
 * token is present and not "default". On destroy the service sends a restart broadcast if that
 * same preference is on, then unregisters the receiver it registered in onCreate. ReceiverCall
 * starts this service on any broadcast it receives.
 */
package com.solnefen.xinglian;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.bracelet.AppPrefs;

public class RecService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }
    @Override
    public void onCreate(){
        super.onCreate();
        // NEW_TASK is required because a Service context has no task of its own to start the
        // activity in.
        startActivity(new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        showForegroundNotification();
        // The instance is kept in a field so onDestroy can unregister the exact receiver
        // registered here.
        restartReceiver = new RestartReceiver();
        registerReceiver(restartReceiver, new IntentFilter(MainActivityDestroyedBroadcast));
    }
    public final void showForegroundNotification(){
        Intent launchIntent;
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are required from API 26 on
            launchIntent = new Intent(this, MainActivity.class);
            // The channel ID given here must equal the ID passed to the builder below so the
            // notification is posted on this channel; IMPORTANCE_MIN keeps it as unobtrusive as
            // the system allows.
            NotificationChannel notificationChannel = new NotificationChannel("Link001",
                    "SensLink", NotificationManager.IMPORTANCE_MIN);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(getApplicationContext(), "Link001");
        } else {
            // Only the pre-O intent carries these flags; on API 26 and later the launch intent has
            // none.
            launchIntent = new Intent(this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            notificationBuilder = new Notification.Builder(getApplicationContext());
        }

        // Request code 0 and flags 0; tapping the notification opens MainActivity through this
        // PendingIntent.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
        foregroundNotification = notificationBuilder
                .setContentIntent(launchPendingIntent)
                .setSmallIcon(R.drawable.ic_berry_status)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.background_explanation))
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .build();
        // FLAG_NO_CLEAR is added after build so the notification survives a clear-all by the user.
        foregroundNotification.flags |= Notification.FLAG_NO_CLEAR;
        // ID 100 identifies this notification; startForeground requires a non-zero ID, and a
        // repeated call with the same ID replaces the notification.
        startForeground(100, foregroundNotification);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        // The preference is read at destroy time, so a change made while the service runs still
        // takes effect.
        boolean restartMain = AppPrefs.isRestartMain(getApplicationContext());
        Log.e("recservice","=====destroy==="+restartMain);
        if (restartMain){
            sendBroadcast(new Intent("com.sensomics.link.restart"));
        }

        // Unregistering after the broadcast matches the registration in onCreate; once this runs
        // the receiver can no longer relaunch MainActivity.
        unregisterReceiver(restartReceiver);
    }
    public RestartReceiver restartReceiver;
    /**
     * Action name that the IntentFilter in onCreate listens for.
     */
    private static final String MainActivityDestroyedBroadcast = "com.sensomics.link.MainActivityDestroyed";
    public Notification foregroundNotification;
    public static class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String token = AppPrefs.getLoginString(context,"token");
            // All three must hold: restart preference on, token present, and token not the literal
            // "default"; otherwise the broadcast is ignored.
            if(AppPrefs.isRestartMain(context) && token!=null && !token.equals("default"))
                context.startActivity(new Intent(context, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }

    }
}
