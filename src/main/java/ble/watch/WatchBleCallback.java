/*
 * GATT callback for the watch connection. During service discovery it looks up the NUS and OTA
 * services, stores their characteristics in the manager's public fields, and records in PrefsStore
 * whether the OTA service exists. initialize then subscribes to each notifying characteristic that
 * was found and routes every notification to its own listener method. A disconnect clears all
 * stored characteristics, so the manager's write methods stop sending.
 */
package ble.watch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import app.bracelet.PrefsStore;


import no.nordicsemi.android.ble.data.Data;

public class WatchBleCallback extends WatchBleManager.GattCallback {
    private final WatchBleManager manager;

    public WatchBleCallback(final WatchBleManager manager) {
        // GattCallback is a non-static inner class of WatchBleManager, so its constructor needs an
        // enclosing instance. The qualified super call supplies the same manager that is stored
        // below.
        manager.super();
        this.manager = manager;
    }

    @Override
    protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
        Log.e(WatchBleManager.TAG,"isRequiredServiceSupported");

        final BluetoothGattService service = gatt.getService(WatchBleManager.NUS_SERVICE_UUID);
        final BluetoothGattService otaService = gatt.getService(WatchBleManager.OTA_SERVICE_UUID);

        // If the service is missing, writeCharacteristic and notifyCharacteristic stay null, and
        // writeData then returns without sending anything.
        if(service!=null){
            Log.e(WatchBleManager.TAG,"service != null");
            manager.writeCharacteristic = service.getCharacteristic(WatchBleManager.NUS_RX_UUID);
            manager.notifyCharacteristic = service.getCharacteristic(WatchBleManager.NUS_TX_UUID);

        }
        if(otaService!=null){
             Log.e(WatchBleManager.TAG,"ota_service != null");
            manager.otaCommandCharacteristic = otaService.getCharacteristic(WatchBleManager.OTA_CHAR_UUID1);
            manager.otaDataCharacteristic = otaService.getCharacteristic(WatchBleManager.OTA_CHAR_UUID2);
            manager.otaAckCharacteristic = otaService.getCharacteristic(WatchBleManager.OTA_CHAR_UUID3);
            manager.otaStatusCharacteristic = otaService.getCharacteristic(WatchBleManager.OTA_CHAR_UUID4);

             // supportota is rewritten on every discovery, so it reflects the most recently
             // connected device.
             PrefsStore.putBoolean(manager.getManagerContext(),"supportota",true);
        }else{
            PrefsStore.putBoolean(manager.getManagerContext(),"supportota",false);

        }


        // Always returns true, so the library accepts the device even when neither service was
        // found.
        return true;




    }

    @Override
    protected void initialize() {
        Log.e(WatchBleManager.TAG,"initialize");
        if (manager.notifyCharacteristic != null){
            // Each handler is registered before its enable request is queued, so notifications
            // that arrive right after enabling already have a handler.
            manager.notificationCallback(manager.notifyCharacteristic).with(this::forwardCommand);
            manager.enableNotifications(manager.notifyCharacteristic).enqueue();
        }
        if (manager.otaAckCharacteristic != null){
            Log.e(WatchBleManager.TAG,"开启消息通知3");
            manager.notificationCallback(manager.otaAckCharacteristic).with(this::forwardAck);
            manager.enableNotifications(manager.otaAckCharacteristic).enqueue();
        }

        if (manager.otaStatusCharacteristic != null){
            Log.e(WatchBleManager.TAG,"开启消息通知4");
            manager.notificationCallback(manager.otaStatusCharacteristic).with(this::forwardStatus);
            manager.enableNotifications(manager.otaStatusCharacteristic).enqueue();
        }
    }

    @Override
    protected void onDeviceDisconnected() {
        // Every characteristic belongs to the closed connection, so all are cleared.
        manager.writeCharacteristic = null;
        manager.notifyCharacteristic = null;
        manager.otaCommandCharacteristic = null;
        manager.otaDataCharacteristic = null;
        manager.otaAckCharacteristic = null;
        manager.otaStatusCharacteristic = null;
    }

    private void forwardCommand(final BluetoothDevice device, final Data data) {
        manager.getListener().onCommandReceived(device, data);
    }
    private void forwardAck(final BluetoothDevice device, final Data data) {
        manager.getListener().onAckReceived(device, data);
    }

    private void forwardStatus(final BluetoothDevice device, final Data data) {
        manager.getListener().onStatusReceived(device, data);
    }
}
