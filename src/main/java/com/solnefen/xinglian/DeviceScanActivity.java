/*
 * Starts a Bluetooth LE scan on creation and lists each band it finds once. When a band is picked,
 * it stops the scan, stores the band's address and name, starts RecService and closes. The devices
 * list and listAdapter's rows are filled together, so a row's position indexes its device.
 */
package com.solnefen.xinglian;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.bracelet.AppPrefs;
import app.bracelet.DeviceBean;
import app.bracelet.LocationUtil;
import app.bracelet.PrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for bands and lists them; picking one stores it as the paired band and starts RecService,
 * which opens the main screen.
 */
public class DeviceScanActivity extends BaseActivity {

    public BluetoothAdapter bluetoothAdapter;
    public final List<DeviceBean> devices = new ArrayList<>();
    public ArrayAdapter<String> listAdapter;

    /**
     * Scan results are handled on the main thread. A band seen again, matched by address, only
     * updates its rssi, so it keeps a single row.
     */
    public final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> runOnUiThread(() -> {
        for (DeviceBean bean : devices) {
            if (bean.getDevice().getAddress().equals(device.getAddress())) {
                bean.setRssi(rssi);
                return;
            }
        }
        DeviceBean bean = new DeviceBean();
        bean.setDevice(device);
        bean.setRssi(rssi);
        devices.add(bean);
        // Row text is the name, two spaces, then the address, e.g. "Band  C0:11:22:33:44:55".
        listAdapter.add(device.getName() + "  " + device.getAddress());
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        ListView listView = findViewById(R.id.device_list);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> pickDevice(devices.get(position).getDevice()));

        if (!LocationUtil.isGpsOrNetworkEnabled(this)) {
            AppPrefs.showToast(this, getString(R.string.location_off));
        }
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // The scan runs until a band is picked or the screen is destroyed.
        bluetoothAdapter.startLeScan(scanCallback);
    }

    public final void pickDevice(BluetoothDevice device) {
        bluetoothAdapter.stopLeScan(scanCallback);
        // the band's MAC address, which BluetoothService, the stream and OTA connect with
        PrefsStore.putString(this, PrefsStore.KEY_DEVICE_ADDRESS, device.getAddress());
        PrefsStore.putString(this, "device_name", device.getName());
        // The address is stored twice: under the PrefsStore key and as bandMac.
        AppPrefs.saveMsBandInfo(this, "bandMac", device.getAddress());
        startService(new Intent(this, RecService.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan also when the screen is left without a pick.
        bluetoothAdapter.stopLeScan(scanCallback);
    }
}
