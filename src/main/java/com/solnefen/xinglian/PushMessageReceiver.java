/*
 * Handles JPush SDK callbacks for this app by overriding the JPushMessageReceiver hooks. Most
 * hooks only write their payload to the error log. The tag, alias, check-tag, mobile-number and
 * notification-settings hooks first hand the result to the base class. Tapping a notification
 * opens LoginActivity with the notification's title and text copied into the intent extras. A
 * tapped notification action button is identified by a string extra matched against three fixed
 * values. No state is kept between calls.
 */
package com.solnefen.xinglian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class PushMessageReceiver extends JPushMessageReceiver {

    /**
     * Only delegates to the base class; nothing here logs or acts on the result.
     */
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    //tag
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        // The message is logged through its string form after the base class has handled it; the
        // alias hook below does the same.
        Log.e("PushMessageReceiver","[jPushMessage] isOn:====tag==="+jPushMessage);
    }

    //alias
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.e("PushMessageReceiver","[jPushMessage] isOn:===alias==="+jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * Logs the connection state only; unlike the tag and alias hooks it does not call the base
     * class.
     */
    @Override
    public void onConnected(Context context, boolean connected) {
        Log.e("PushMessageReceiver","[onConnected] "+connected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e("PushMessageReceiver","[onCommandResult] "+cmdMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击了通知栏按钮");
        // The extra key is matched literally, so any change to its spelling makes the lookup
        // return null and take the early return below.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        // A missing action extra is logged at debug level and ends the handling; there is no
        // default button.
        if (nActionExtra == null) {
            Log.d("PushMessageReceiver", "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Exact, case-sensitive comparison: "my_extra2" reaches the second branch, while
        // "My_extra2" or any other value falls through to the undefined branch.
        if (nActionExtra.equals("my_extra1")) {
            Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e("PushMessageReceiver","[onNotificationSettingsCheck] isOn:"+isOn+",source:"+source);
    }


    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.e("PushMessageReceiver","[onNotifyMessageArrived] "+notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e("PushMessageReceiver","[onNotifyMessageDismiss] "+notificationMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.e("PushMessageReceiver","[onNotifyMessageOpened] "+notificationMessage);
        // Everything from building the intent to starting the activity runs inside the try, so any
        // Throwable, for example one from startActivity, is caught and the callback still returns
        // normally.
        try{
            //打开自定义的Activity
            Intent i = new Intent(context, LoginActivity.class);
            Bundle bundle=new Bundle();
            // The title and content are stored under the JPush extra key names, so LoginActivity
            // has to read them by these same keys; a null title or content is stored as null.
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", notificationMessage.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", notificationMessage.notificationContent);
            i.putExtras(bundle);
            // NEW_TASK is needed because the context here is not an Activity. CLEAR_TOP brings an
            // existing LoginActivity forward and finishes the activities above it instead of
            // stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }catch(Throwable throwable){

        }
    }

    /**
     * Custom (non-notification) messages are only logged; no UI is shown for them.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e("PushMessageReceiver","[onMessage] "+customMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        // The registration ID is only logged here, not stored.
        Log.e("PushMessageReceiver","[onRegister] "+registrationId);
    }
}
