/*
 * Tests of the firmware update screen. open() stores band firmware 1.230 and a connected flag and
 * enables the adapter. It can also write a firmware file into the test server's firmware folder
 * before it starts OTAActivity. The screen compares the file's version with the band's and sets
 * the status text and the upload button from that. connectBand gives the screen's GATT the NUS and
 * OTA services and reports a connection. After that an upload is driven through the LE scan
 * callbacks, and the test checks the bytes written last.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bracelet.AppPrefs;
import ble.watch.WatchBleManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.UUID;

public class OTAActivityTest extends AppTest {

    /**
     * This is the standard client characteristic configuration descriptor UUID. Each test
     * characteristic gets one so notifications have a descriptor to write.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Pass a null name to leave the folder without a firmware file. The version in the file name
     * is compared with the stored 1.230: 1.24 is expected to count as newer and 1.230 as the same.
     */
    private OTAActivity open(String firmwareName, byte[] firmware) throws Exception {
        loggedIn("ann");
        pairedBand();
        AppPrefs.saveFirmwareVersion(app, "1.230");
        AppPrefs.saveBandConnectFlag(app, 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (firmwareName != null) {
            File dir = new File(server.dataDir, "firmware");
            dir.mkdirs();
            // The file name carries the version, and the bytes are the payload uploaded later.
            Files.write(new File(dir, firmwareName).toPath(), firmware);
        }
        return Robolectric.buildActivity(OTAActivity.class).setup().get();
    }

    /** The paired band connects to the screen with both its services. */
    private BluetoothDevice connectBand() {
        // The address must be the paired band's, so this device holds the GATT the screen opened.
        // connectBand therefore has to run after open().
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        // Services are added before the connection is reported so discovery finds them.
        shadowOf(gatt).addDiscoverableService(service(WatchBleManager.NUS_SERVICE_UUID, WatchBleManager.NUS_RX_UUID, WatchBleManager.NUS_TX_UUID));
        shadowOf(gatt).addDiscoverableService(service(WatchBleManager.OTA_SERVICE_UUID, WatchBleManager.OTA_CHAR_UUID1,
                WatchBleManager.OTA_CHAR_UUID2, WatchBleManager.OTA_CHAR_UUID3, WatchBleManager.OTA_CHAR_UUID4));
        // The one-second idle lets discovery and the characteristic lookup finish before the band
        // is returned.
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idleFor(1000);
        return band;
    }

    /**
     * Each characteristic allows write without response and notify, and carries a CCCD so
     * notifications can be enabled on it.
     */
    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    @Test
    public void newerFirmwareIsUploadedThroughTheUpdateLibrary() throws Exception {
        // Forty bytes 0 to 39 make each chunk recognisable. In 16-byte chunks that is 16 + 16 + 8,
        // so three packets, the last holding bytes 32 to 39.
        byte[] firmware = new byte[40];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) i;
        OTAActivity activity = open("1.24.bin", firmware);
        TextView status = activity.findViewById(R.id.status);
        // 1.24 is newer than 1.230, so the status shows the newer-file text and the upload button
        // is visible.
        waitFor(() -> activity.getString(R.string.download_new_too).equals(status.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upload).getVisibility());

        BluetoothDevice band = connectBand();
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);

        activity.findViewById(R.id.upload).performClick();
        idleFor(1000);
        // The band is renamed and handed to every LE scan callback the upload registered, at RSSI
        // -40 with an empty scan record.
        shadowOf(band).setName("Huntersun-BLE");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(band, -40, new byte[0]);
        }
        idleFor(2000);
        ProgressBar bar = activity.findViewById(R.id.ffuprogressBar);
        // The test waits for the upload's success toast.
        waitFor(() -> "OTA升级成功".equals(ShadowToast.getTextOfLatestToast()));
        // Progress counts packets: 40 bytes in 16-byte packets gives a max of 3, and full progress
        // means all three were written.
        assertEquals(3, bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());
        assertNotNull(shadowOf(gatt).getLatestWrittenBytes());
        byte[] last = new byte[8];
        System.arraycopy(firmware, 32, last, 0, 8);
        // The final write is the 8-byte tail, bytes 32 to 39 of the firmware.
        assertArrayEquals(last, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void disconnectDropsTheBandsOtaCharacteristics() throws Exception {
        OTAActivity activity = open("1.24.bin", new byte[8]);
        BluetoothDevice band = connectBand();
        // bleManager is a private field, so reflection reads it to reach the characteristic
        // fields.
        Field field = OTAActivity.class.getDeclaredField("bleManager");
        field.setAccessible(true);
        WatchBleManager manager = (WatchBleManager) field.get(activity);
        // This is set once the band connected and its OTA service was found.
        assertNotNull(manager.otaCommandCharacteristic);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idleFor(1000);
        // After the disconnect, all four OTA characteristics must be null.
        assertNull(manager.otaCommandCharacteristic);
        assertNull(manager.otaDataCharacteristic);
        assertNull(manager.otaAckCharacteristic);
        assertNull(manager.otaStatusCharacteristic);
    }

    @Test
    public void missingFirmwareIsReported() throws Exception {
        // No file is written, so the download fails and the status shows the failure text.
        OTAActivity activity = open(null, null);
        TextView status = activity.findViewById(R.id.status);
        waitFor(() -> activity.getString(R.string.download_failed).equals(status.getText().toString()));
    }

    @Test
    public void firmwareStreamIsReadToItsEnd() throws Exception {
        Uri uri = Uri.parse("content://firmware.test/1.24.bin");
        // available() of a sequence counts only the part it is in
        shadowOf(app.getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream(new byte[]{1, 2}), new ByteArrayInputStream(new byte[]{3, 4, 5})));
        // A reader that trusted available() would stop after the first 2 bytes. All five must come
        // back.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, AppPrefs.loadUriBytes(app, uri));
    }

    @Test
    public void sameFirmwareAsTheBandHidesTheUpload() throws Exception {
        // The file's version equals the band's, so the status says complete, and the upload button
        // and progress bar stay invisible.
        OTAActivity activity = open("1.230.bin", new byte[16]);
        TextView status = activity.findViewById(R.id.status);
        waitFor(() -> activity.getString(R.string.download_complete).equals(status.getText().toString()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.upload).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ffuprogressBar).getVisibility());
    }
}
