/*
 * Listener the watch BLE code reports to. It adds to the base connection callbacks one method per
 * notification source and per completed write, each receiving the device and the raw data.
 */
package ble.watch;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

import no.nordicsemi.android.ble.data.Data;

public interface WatchDataListener extends BleManagerCallbacks {

    void onEventReceived(BluetoothDevice device, Data data);

    void onCommandReceived(BluetoothDevice device, Data data);

    void onAckReceived(BluetoothDevice device, Data data);

    void onDataReceived(BluetoothDevice device, Data data);

    void onStatusReceived(BluetoothDevice device, Data data);

    void onDataSent(BluetoothDevice device, Data data);
}
