package ble.watch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import g.a.a.a.o0;
import g.a.a.a.q0;
import g.a.a.a.y;

import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

public class WatchBleManager extends y<WatchDataListener> {

    public static final UUID NUS_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NUS_RX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NUS_TX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    public static final UUID OTA_SERVICE_UUID = UUID.fromString("00001234-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CHAR_UUID1 = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CHAR_UUID2 = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CHAR_UUID3 = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CHAR_UUID4 = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");

    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;

    public BluetoothGattCharacteristic writeCharacteristic2;
    public BluetoothGattCharacteristic writeCharacteristic3;
    public BluetoothGattCharacteristic notifyCharacteristic2;
    public BluetoothGattCharacteristic notifyCharacteristic3;

    public final static String TAG = "g";

    public WatchBleManager(final Context context) {
        super(context);
    }

    /**
     * Returns the callback that handles service discovery, initialization and disconnect for this
     * manager.
     */
    @Override
    public y<WatchDataListener>.e_2 t0() {
        return mCallback;
    }

    /**
     * Built during field initialization with a reference to this object.
     */
    public final y<WatchDataListener>.e_2 mCallback = new WatchBleCallback(this);

    // Base-class members needed by WatchBleCallback
    Context getManagerContext() {
        return s0();
    }

    WatchDataListener getListener() {
        return g_4;
    }

    o0 notificationCallback(BluetoothGattCharacteristic characteristic) {
        return j1(characteristic);
    }

    q0 enableNotifications(BluetoothGattCharacteristic characteristic) {
        return o0(characteristic);
    }

    public void writeData(byte[] data) {
        if (writeCharacteristic == null) return;
        // Uses write-without-response. The completion callback still fires, forwarding to
        // onEventReceived.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        q0 request = n1(writeCharacteristic, data);
        request.w(this::handleWriteData);
        // Payloads over 20 bytes, the default BLE MTU payload, are split into several packets.
        if (data.length > 20) {
            request.v();
            Log.i(TAG, "split");
        }
        request.c();
    }

    public void writeData2(byte[] data) {
        if (writeCharacteristic2 == null) return;
        // For the first OTA characteristic; completions are reported as onDataSent.
        writeCharacteristic2.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        q0 request = n1(writeCharacteristic2, data);
        request.w(this::handleWriteData2);
        if (data.length > 20) {
            request.v();
            Log.i(TAG, "split");
        }
        request.c();
    }

    public void writeData3(byte[] data) {
        if (writeCharacteristic3 == null) return;
        // For the second OTA characteristic; completions are reported as onDataReceived.
        writeCharacteristic3.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        q0 request = n1(writeCharacteristic3, data);
        request.w(this::handleWriteData3);
        if (data.length > 20) {
            request.v();
            Log.i(TAG, "split");
        }
        request.c();
    }

    @Override
    public void a1(final int priority, final String message) {
        super.a1(priority, message);
        Log.i(TAG, "log->" + message);
    }

    private void handleWriteData(final BluetoothDevice device, final Data data) {
        g_4.onEventReceived(device, data);
    }

    private void handleWriteData2(final BluetoothDevice device, final Data data) {
        g_4.onDataSent(device, data);
    }

    private void handleWriteData3(final BluetoothDevice device, final Data data) {
        g_4.onDataReceived(device, data);
    }
}
