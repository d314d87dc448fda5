/*
 * BLE manager for the watch, built on BleManager with WatchDataListener as its callbacks type. Its
 * GATT callback, WatchBleCallback, fills the public characteristic fields on connection and clears
 * them on disconnect. The three write methods read those fields, skip sending when theirs is null,
 * and otherwise queue a no-response write that is split when longer than 20 bytes. Each kind of
 * write reports its completion to a different listener method. Package-private helpers give
 * WatchBleCallback access to protected base-class members.
 */
package ble.watch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import no.nordicsemi.android.ble.ValueChangedCallback;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.BleManager;

import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

public class WatchBleManager extends BleManager<WatchDataListener> {

    public static final UUID NUS_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NUS_RX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NUS_TX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    public static final UUID OTA_SERVICE_UUID = UUID.fromString("00001234-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CHAR_UUID1 = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CHAR_UUID2 = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CHAR_UUID3 = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CHAR_UUID4 = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");

    /**
     * Set by WatchBleCallback during service discovery and nulled on disconnect; null means no
     * connection, or the device lacks the service.
     */
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * The command and data characteristics are written by writeOtaCommand and writeOtaData. The
     * ack and status characteristics are subscribed to for notifications in
     * WatchBleCallback.initialize.
     */
    public BluetoothGattCharacteristic otaCommandCharacteristic;
    public BluetoothGattCharacteristic otaDataCharacteristic;
    public BluetoothGattCharacteristic otaAckCharacteristic;
    public BluetoothGattCharacteristic otaStatusCharacteristic;

    public final static String TAG = "g";

    public WatchBleManager(final Context context) {
        super(context);
    }

    @Override
    protected BleManager<WatchDataListener>.BleManagerGattCallback getGattCallback() {
        return mCallback;
    }

    /**
     * Built in a field initializer that passes this, giving one callback per manager;
     * getGattCallback hands it to the base class.
     */
    public final BleManager<WatchDataListener>.BleManagerGattCallback mCallback = new WatchBleCallback(this);

    /** Opens the library's protected callback base to WatchBleCallback. */
    public abstract class GattCallback extends BleManagerGattCallback {
    }

    // Base-class members needed by WatchBleCallback
    Context getManagerContext() {
        return getContext();
    }

    WatchDataListener getListener() {
        // callbacks is the base-class field that holds the listener given to the manager.
        return callbacks;
    }

    ValueChangedCallback notificationCallback(BluetoothGattCharacteristic characteristic) {
        return setNotificationCallback(characteristic);
    }

    /**
     * Redeclared here so that WatchBleCallback, in the same package, can reach the protected base
     * method through this class.
     */
    protected WriteRequest enableNotifications(BluetoothGattCharacteristic characteristic) {
        return super.enableNotifications(characteristic);
    }

    public void writeData(byte[] data) {
        if (writeCharacteristic == null) return;
        // With the no-response write type, each packet is sent without waiting for an
        // acknowledgement from the watch.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        WriteRequest request = writeCharacteristic(writeCharacteristic, data);
        // When the write completes, the written data is reported through onEventReceived.
        request.with(this::handleWriteData);
        // 20 bytes is the payload of the default 23-byte ATT MTU minus its 3-byte header. With
        // that MTU, split() sends a 45-byte array as 20, 20 and 5 bytes, while 20 bytes or fewer
        // go out as one packet.
        if (data.length > 20) {
            request.split();
            Log.i(TAG, "split");
        }
        request.enqueue();
    }

    public void writeOtaCommand(byte[] data) {
        if (otaCommandCharacteristic == null) return;
        otaCommandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        WriteRequest request = writeCharacteristic(otaCommandCharacteristic, data);
        // A completed OTA command write is reported as onDataSent.
        request.with(this::handleOtaCommandSent);
        if (data.length > 20) {
            request.split();
            Log.i(TAG, "split");
        }
        request.enqueue();
    }

    public void writeOtaData(byte[] data) {
        if (otaDataCharacteristic == null) return;
        otaDataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        WriteRequest request = writeCharacteristic(otaDataCharacteristic, data);
        // A completed OTA data write is reported as onDataReceived, not as onDataSent.
        request.with(this::handleOtaDataSent);
        if (data.length > 20) {
            request.split();
            Log.i(TAG, "split");
        }
        request.enqueue();
    }

    @Override
    public void log(final int priority, final String message) {
        // Passes each library log message on to the base class, then mirrors it to logcat under
        // tag "g" with a "log->" prefix.
        super.log(priority, message);
        Log.i(TAG, "log->" + message);
    }

    private void handleWriteData(final BluetoothDevice device, final Data data) {
        callbacks.onEventReceived(device, data);
    }

    private void handleOtaCommandSent(final BluetoothDevice device, final Data data) {
        callbacks.onDataSent(device, data);
    }

    private void handleOtaDataSent(final BluetoothDevice device, final Data data) {
        callbacks.onDataReceived(device, data);
    }
}
