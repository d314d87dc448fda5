/*
 * Starts RecService on every broadcast it receives, logging the restart preference first; the
 * preference is only logged and does not decide whether the service starts.
 */
package com.solnefen.xinglian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.bracelet.AppPrefs;

public class ReceiverCall extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean restartMain = AppPrefs.isRestartMain(context);
        Log.e("ReceiverCall","===main==destroy==="+restartMain);
        context.startService(new Intent(context, RecService.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }
}
