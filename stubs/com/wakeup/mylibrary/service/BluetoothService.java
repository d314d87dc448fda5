// Stand-in for the band vendor's BLE service (the band is a device, and its library is not served).
// It answers the calls MainActivity makes with the GATT broadcasts MainActivity listens to, and
// keeps every command that BleCommander broadcasts to the band.
package com.wakeup.mylibrary.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class BluetoothService extends Service {

    public static final String ACTION_GATT_CONNECTED = "com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_SEND_DATA_TO_BLE = "com.wakeup.ourtoken.ACTION_SEND_DATA_TO_BLE";
    public static final String EXTRA_SEND_DATA_TO_BLE = "com.wakeup.ourtoken.EXTRA_SEND_DATA_TO_BLE";

    /** Every command written to the band, oldest first. */
    public static final List<byte[]> sentCommands = new ArrayList<>();
    /** The address of the band the service is connected to, or null. */
    public static String connectedAddress;
    public static boolean notificationsEnabled;

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    public final IBinder binder = new LocalBinder();

    public final BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra(EXTRA_SEND_DATA_TO_BLE);
            if (connectedAddress != null && data != null) {
                sentCommands.add(data);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(sendReceiver, new IntentFilter(ACTION_SEND_DATA_TO_BLE));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sendReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        return true;
    }

    public boolean connect(String address) {
        connectedAddress = address;
        sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
        sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
        return true;
    }

    public void enableNotification() {
        notificationsEnabled = true;
    }

    public void disconnect() {
        connectedAddress = null;
        notificationsEnabled = false;
    }

    public void close() {
        disconnect();
    }
}
