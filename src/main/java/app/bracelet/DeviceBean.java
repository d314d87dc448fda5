/*
 * Pairs a BluetoothDevice with an int signal-strength reading as a plain mutable holder. The
 * fields are public and can also be reached through the getters and setters, and toString prints
 * both for logging.
 */
package app.bracelet;

import android.bluetooth.BluetoothDevice;

public class DeviceBean {

    public BluetoothDevice device;
    public int rssi;

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "DeviceBean{" +
                "device=" + device +
                ", rssi=" + rssi +
                '}';
    }
}
