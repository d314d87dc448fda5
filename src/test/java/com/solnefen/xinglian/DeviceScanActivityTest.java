/*
 * Feeds one band twice to the activity's registered scan callbacks through Robolectric's Bluetooth
 * shadows and checks it is listed once. It then clicks the row and checks the stored address and
 * name, the started RecService, the stopped scan and the finishing screen.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import app.bracelet.AppPrefs;
import app.bracelet.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceScanActivityTest extends AppTest {

    @Test
    public void pickingAScannedBandStoresItAndStartsTheService() {
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(band).setName("Band");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(activity.bluetoothAdapter).getLeScanCallbacks()) {
            // The same band arrives with two rssi readings, so the second must update its row, not
            // add one.
            callback.onLeScan(band, -60, new byte[0]);
            callback.onLeScan(band, -50, new byte[0]);
        }
        idleFor(0);
        ListView list = activity.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Band  C0:11:22:33:44:55", list.getAdapter().getItem(0));

        // The item click reaches pickDevice through the list's listener.
        shadowOf(list).performItemClick(0);
        assertEquals("C0:11:22:33:44:55", PrefsStore.getString(app, PrefsStore.KEY_DEVICE_ADDRESS, ""));
        assertEquals("Band", PrefsStore.getStringOrEmpty(app, "device_name"));
        assertEquals("C0:11:22:33:44:55", AppPrefs.getMsBandInfo(app, "bandMac"));
        assertEquals(RecService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No callbacks left shows the scan was stopped.
        assertTrue(shadowOf(activity.bluetoothAdapter).getLeScanCallbacks().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
