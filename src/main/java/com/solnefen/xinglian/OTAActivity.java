/*
 * Downloads a firmware file over HTTP when the screen opens, compares its version with the one
 * saved for the watch, and on request sends the file to the watch over Bluetooth LE. The upload
 * button writes two commands over the current connection. One second later it scans for a device
 * whose name holds a fixed fragment, connects to it, and two seconds after that hands the file
 * bytes to OtaManager on a worker thread. messageHandler is given to OtaManager, and the messages
 * it handles on the main thread carry OTA writes, progress values and the completion signal. Ack
 * and status notifications from WatchBleManager are fed back into OtaManager, and fileVersion, set
 * by the download, names the file the upload later reads.
 */
package com.solnefen.xinglian;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import ble.watch.WatchBleManager;
import ble.watch.WatchDataListener;
import app.bracelet.ApiUrls;
import app.bracelet.AppPrefs;
import app.bracelet.AuthInterceptor;
import app.util.HexUtil;
import app.bracelet.PrefsStore;
import device.ota.core.update.OtaManager;

import no.nordicsemi.android.ble.ConnectRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.ble.data.Data;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OTAActivity extends AppCompatActivity implements WatchDataListener {
    private static final String TAG = OTAActivity.class.getSimpleName();
    /**
     * Used only in connectDevice, to turn a saved or scanned address into a BluetoothDevice;
     * scanning goes through scanAdapter instead.
     */
    private BluetoothAdapter defaultAdapter;

    private OtaManager otaManager;
    private String deviceAddress;
    private WatchBleManager bleManager;
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is tied to the main looper; that is why handleMessage can touch the progress bar and show
     * a toast directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg == null) {
                return;
            }

            // arg1 selects the action and arg2 carries the number for the progress cases: 1000 and
            // 1004 pass the bytes in obj to WatchBleManager's OTA command and data writes, 1002
            // and 1003 size and move the bar, and 4 is sent by startFirmwareUpload once
            // startUpgrade returns 0.
            switch (msg.arg1) {
                case 1000:
                    byte[] cmd = (byte[]) msg.obj;
                    Log.e(TAG, "cmd->" + HexUtil.toSpacedHex(cmd));
                    bleManager.writeOtaCommand(cmd);
                    break;
                case 1004:
                    byte[] data = (byte[]) msg.obj;
                    Log.e(TAG, "data->" + HexUtil.toSpacedHex(data));
                    bleManager.writeOtaData(data);
                    break;
                case 1002:
                    int max_progress = msg.arg2;
                    Log.e(TAG, "MSG_ARG1_PROGRESS_BAR_MAX->" + max_progress);
                    progressBar.setMax(max_progress);
                    break;
                case 1003:
                    int progress = msg.arg2;
                    Log.e(TAG, "MSG_ARG1_PROGRESS_BAR_UPDATA->" + progress);
                    progressBar.setProgress(progress);
                    break;
                case 4:
                    Log.e(TAG, "MSG_OTA_COMPLETE");
                    otaManager.stop();
                    progressBar.setProgress(100);
                    Toast.makeText(OTAActivity.this, "OTA升级成功", Toast.LENGTH_LONG).show();
                    Log.e("fileurl=OTA升级成功===",fileVersion+"===");
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * The download saves the firmware here, and startFirmwareUpload rebuilds the same path from
     * fileVersion, so both rely on this folder.
     */
    private String firmwareDir = Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator")
            + "SensLinkDownload";
    /**
     * A single worker, so each downloaded body is copied to disk off OkHttp's callback thread and
     * one copy at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Empty until a download is parsed; it then holds the first two dot-separated parts of the
     * file name, for example 1.2 for 1.2.bin.
     */
    private String fileVersion = "";
    private BluetoothAdapter scanAdapter;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);

        defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        otaManager = new OtaManager(this, messageHandler);

        deviceAddress = PrefsStore.getString(this, PrefsStore.KEY_DEVICE_ADDRESS, "");
        bleManager = new WatchBleManager(this);
        bleManager.setGattCallbacks(this);
        // Connects at once only when an address was saved earlier; with the empty default, no
        // connection is attempted, but the download below still runs.
        if (!TextUtils.isEmpty(deviceAddress)) {
            connectDevice(deviceAddress);
        }
        final BluetoothManager blueManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        scanAdapter = blueManager.getAdapter();
        statusText = findViewById(R.id.status);
        uploadButton = findViewById(R.id.upload);
        progressBar = findViewById(R.id.ffuprogressBar);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored connect flag gates the whole OTA sequence; any value other than 1
                // only shows a toast.
                if (AppPrefs.getBandConnectFlag(OTAActivity.this) == 1) {
                    sendOtaCommands();
                } else {
                    Toast.makeText(OTAActivity.this, getString(R.string.no_device_matched), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The download result decides whether the upload button and progress bar are shown.
        downloadFirmware();
    }

    /**
     * Fetches the firmware with a GET that carries the saved login token as a header and passes
     * through AuthInterceptor, with a 5 second connect timeout. The call is asynchronous: a
     * failure only changes the status text, and a response is handed to executor, which saves the
     * body, derives fileVersion and updates the UI through runOnUiThread.
     */
    private void downloadFirmware() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(this))
                .build();
        String token = AppPrefs.getLoginString(this, "token");
        Request request = new Request.Builder()
                .url(ApiUrls.getDownloadOtaUrl())
                .get()
                .header("token", token)
                .build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showDownloadFailed();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the executor thread, not on OkHttp's callback thread, so the
                // copy does not hold up OkHttp's callback.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
//                        下载文件
                        try {
                            InputStream is = response.body().byteStream();
                            String fileUrl = response.headers().names().toString();
                            String string = response.header("Content-Disposition");
                            // a reply without an attached file, such as an error, downloads nothing
                            if (string == null) {
                                response.close();
                                showDownloadFailed();
                                return;
                            }
                            string.replace("attachment;filename=", "");
                            string.replace("filename*=utf-8", "");
                            // The file name comes from the second ';' part of Content-Disposition,
                            // with the filename= label and the double quotes removed; for
                            // attachment;filename=1.2.bin this gives 1.2.bin.
                            String[] arr = string.split(";");
                             if (arr.length > 1){
                                 String name = arr[1];
                                 fileUrl = name.replace("filename=","").replace("\"","");
                             }
                            Log.e("fileurl=======",fileUrl+"===");
                            File file = new File(firmwareDir);
                            // The result of mkdir is not checked; if the folder cannot be made,
                            // FileOutputStream below throws an IOException and the catch at the
                            // end reports the failure.
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            // keep only the last path segment so a server-sent name cannot leave the folder
                            File bin = new File(firmwareDir, new File(fileUrl).getName());
                            // Copies the body in 1 KB chunks; try-with-resources closes both
                            // streams even when a read or write fails, and the exception then
                            // reaches the catch below.
                            try (FileOutputStream fos = new FileOutputStream(bin);
                                 BufferedInputStream bis = new BufferedInputStream(is)) {
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = bis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                            }

                            Log.e("fileurl===na====",fileUrl+"===");
                            String[] na = fileUrl.split("\\.");
                            Log.e("fileurl===arr====",na+"===");


                            // Only the first two dot-separated parts form the version, so 1.2.bin
                            // gives 1.2, and 1.2.3.bin would give 1.2 as well.
                            fileVersion =  na[0]+"."+na[1];

                            Log.e("fileurl=NewVersion===",fileVersion+"===");
//                            和当前设备版本号对比
                            if (AppPrefs.getFirmwareVersion(OTAActivity.this).equals(fileVersion)) {
//                                已经下载最新固件
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadButton.setVisibility(View.INVISIBLE);
                                        progressBar.setVisibility(View.INVISIBLE);
                                        statusText.setText(getString(R.string.download_complete));
                                    }
                                });

                            } else {
//                                开始升级
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusText.setText(getString(R.string.download_new_too));
                                        uploadButton.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                });


                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            showDownloadFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts to the UI thread because it is called from both OkHttp's callback thread and the
     * executor's thread.
     */
    private void showDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(getString(R.string.download_failed));
            }
        });
    }

    /**
     * Both writes are queued back to back, and the one second delay before scanning is posted on
     * messageHandler, so the scan starts from the main thread.
     */
    private void sendOtaCommands() {
        bleManager.writeData(getOtaQueryCommand());
        bleManager.writeData(getOtaEnableCommand());
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScanEnabled(true);
            }
        }, 1000L);
    }

    /**
     * Start and stop use the same callback object; that shared object is what lets the stop call
     * end the scan that the start call began.
     */
    private void setScanEnabled(boolean enable) {
        if (enable) {
            scanAdapter.startLeScan(leScanCallback);
        } else {
            scanAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Each result is handled on the UI thread, and devices with no name are skipped. A match stops
     * the scan, connects, and two seconds later starts the upload, which gives the connection that
     * long to come up.
     */
    private LeScanCallback leScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(final android.bluetooth.BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device.getName() == null) {
                        return;
                    }
                    // Matching is by substring of the advertised name, so any nearby device whose
                    // name contains this fragment is accepted.
                    if (device.getName().contains("Huntersun-BLE")) {
                        String deviceName = device.getName();
                        String deviceAddress = device.getAddress();
                        Log.e("devicebean====",deviceName+"");
                        scanAdapter.stopLeScan(leScanCallback);
                        connectDevice(deviceAddress);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //切换成功升级模式
                                startFirmwareUpload();
                            }
                        }, 2000L);
                    }
                }
            });
        }
    };

    /**
     * sendOtaCommands writes this first; onCommandReceived matches replies whose bytes 0, 4 and 5
     * equal this command's first, fifth and sixth bytes.
     */
    public byte[] getOtaQueryCommand() {
        byte[] cmd = {(byte) 0xAB, (byte) 0x00, (byte) 0x04, (byte) 0xFF, (byte) 0x28, (byte) 0x80, (byte) 0x01};
        return cmd;
    }

    /**
     * Written right after the query command; the two arrays differ only in their fifth byte.
     */
    public byte[] getOtaEnableCommand() {
        byte[] cmd = {(byte) 0xAB, (byte) 0x00, (byte) 0x04, (byte) 0xFF, (byte) 0x25, (byte) 0x80, (byte) 0x01};
        return cmd;
    }

    //  连接设备
    private void connectDevice(String deviceAddress) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so this is
        // called only with a saved or scanned address.
        BluetoothDevice device = defaultAdapter.getRemoteDevice(deviceAddress);
        ConnectRequest connect = bleManager.connect(device);
        // A direct connection that gives up after 6 seconds; enqueue returns at once, and the
        // outcome arrives through the listener callbacks below, which only log it.
        connect.useAutoConnect(false);
        connect.timeout(6000L);
        connect.enqueue();
    }

    // 开始固件OTA升级
    private void startFirmwareUpload() {
        // The button is disabled before any check, so it stays unclickable even when the connect
        // check below returns early.
        uploadButton.setClickable(false);
        if (AppPrefs.getBandConnectFlag(this) != 1){
            Toast.makeText(this, getString(R.string.no_device_matched), Toast.LENGTH_LONG).show();
            return;
        }
        // A false supportota value is only logged; the upload goes on either way.
        boolean supportOTA = PrefsStore.getBoolean(this, "supportota", false);
        if (!supportOTA){
            Log.e("未发现OTA服务,请确定进入ota","===");

        }
        // Rebuilds the downloaded file's path from fileVersion, so 1.2 gives
        // SensLinkDownload/1.2.bin; the file is found only when the saved name was exactly the
        // version plus .bin.
        String path = firmwareDir + "/" + fileVersion + ".bin";
        File bin = new File(path);
        Uri fileStreamUri = null;
        // From Android N on, a content URI from FileProvider is used instead of a file URI; the
        // fixed authority has to match a provider declared for the app, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileStreamUri = FileProvider.getUriForFile(this, "com.sensomics.link.fileProvider", bin);
        } else {
            fileStreamUri = Uri.fromFile(bin);
        }
        if (fileStreamUri == null) {
            Log.e(TAG, "fileStreamUri is null");
        }

        final byte[] tmp_read = AppPrefs.loadUriBytes(this, fileStreamUri);
        Log.e(TAG,"要发送的固件包数据"+HexUtil.toSpacedHex(tmp_read));

        // A null byte array ends the upload here with only a log entry.
        if (tmp_read == null) {
            Log.e(TAG, "tmp_read is null");
            return;
        }

        // startUpgrade blocks until it finishes, so it runs on a new thread; only a return of 0
        // sends message 4 to the main thread, and any other result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "onUploadClicked" + tmp_read.length);
                otaManager.prepare(false);

                Log.e(TAG, "onUploadClicked==" + tmp_read.length);
                int response = otaManager.startUpgrade(tmp_read, 3);
                Log.e(TAG, "response:" + response);
                if (response == 0) {
                    Message msg = Message.obtain();
                    msg.arg1 = 4;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        setScanEnabled(false);
        if (bleManager != null) {
            bleManager.close();
            bleManager = null;
        }
    }

    @Override
    public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
        return WatchDataListener.super.shouldEnableBatteryLevelNotifications(device);
    }

    @Override
    public void onBatteryValueReceived(BluetoothDevice device, int value) {
        WatchDataListener.super.onBatteryValueReceived(device, value);
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        Log.i(TAG, "onDeviceConnecting");
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Log.i(TAG, "onDeviceConnected");
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        Log.i(TAG, "onDeviceDisconnecting");
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Log.i(TAG, "onDeviceDisconnected");
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        Log.i(TAG, "onLinkLossOccurred");
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        Log.i(TAG, "onDeviceReady");
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        Log.i(TAG, "onServicesDiscovered");
    }

    @Override
    public void onBonded(BluetoothDevice device) {
        Log.i(TAG, "onBonded");
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
        Log.i(TAG, "onBondingRequired");
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {
        Log.i(TAG, "onBondingFailed");
    }

    /**
     * Matches replies on bytes 0, 4 and 5 (171, 40 and 128). The hex tokens from index 9 to the
     * end are then joined in reverse order with ':', so a 12-byte reply gives t11:t10:t9.
     */
    @Override
    public void onCommandReceived(BluetoothDevice device, Data data) {
        Log.i(TAG, "onDataReceived");
        byte[] dataBytes = data.getValue();
        if (dataBytes == null) {
            return;
        }
        String dataStr = HexUtil.toSpacedHex(dataBytes);
        Log.i(TAG, "onDataReceived->" + dataStr);

        List<Integer> datalist = HexUtil.toIntList(dataBytes);

        if (null != dataStr) {
            if (datalist.get(0) == 171) {
                if (datalist.get(4) == 40) {
                    if (datalist.get(5) == 128) {
                        String[] dataStrArr = dataStr.split(" ");
                        StringBuilder version = new StringBuilder();
                        for (int i = dataStrArr.length - 1; i >= 9; i--) {
                            Log.i(TAG, dataStrArr[i]);
                            version.append(dataStrArr[i]);
                            if (i != 9) {
                                version.append(":");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        Log.i(TAG, "onError");
    }

    @Override
    public void onEventReceived(BluetoothDevice device, Data data) {
        Log.i(TAG, "onDataSent-->" + HexUtil.toSpacedHex(data.getValue()));
    }

    @Override
    public void onDataSent(BluetoothDevice device, Data data) {
        Log.i(TAG, "onDataSent1-->" + HexUtil.toSpacedHex(data.getValue()));
    }

    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        Log.i(TAG, "onDataSent2-->" + HexUtil.toSpacedHex(data.getValue()));
    }

    /**
     * Passes acknowledgement bytes to OtaManager with tag 1; together with onStatusReceived, this
     * is the only path from the watch back into the upgrade.
     */
    @Override
    public void onAckReceived(BluetoothDevice device, Data data) {
        byte[] dataBytes = data.getValue();
        if (dataBytes == null) {
            return;
        }
        String dataStr = HexUtil.toSpacedHex(dataBytes);
        Log.i(TAG, "onDataReceived3->" + dataStr);
        otaManager.handleNotification(dataBytes, 1);
    }

    /**
     * Passes status bytes to OtaManager with tag 2, the same way acknowledgements are passed with
     * tag 1.
     */
    @Override
    public void onStatusReceived(BluetoothDevice device, Data data) {
        byte[] dataBytes = data.getValue();
        if (dataBytes == null) {
            return;
        }
        String dataStr = HexUtil.toSpacedHex(dataBytes);
        Log.i(TAG, "onDataReceived4->" + dataStr);
        otaManager.handleNotification(dataBytes, 2);
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        Log.i(TAG, "onDeviceNotSupported");
    }

}
