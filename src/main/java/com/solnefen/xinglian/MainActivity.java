/*
 * Runs the main two-tab screen and, when a band address is stored, keeps a Bluetooth LE band
 * connected, decodes its notification packets and passes the readings to listeners and to the
 * server. Connection events arrive as broadcasts in gattReceiver; a disconnect tears the service
 * down and, 2 s later, calls startReconnect, which scans and rebinds every 15 s until a data
 * packet cancels it. Each data packet is logged and forwarded to NettyClient, then dispatched on
 * byte 4, and for two groups on byte 5, to an immediate upload, an EventDispatcher notice or one
 * of six in-memory buffers. uploadThread posts a tick every 15 minutes that flushes the buffers
 * through uploadHighFrequencyData and uploadSleepDetail and then asks the band for new data, while
 * fileThread every 20 s moves and uploads files under the external bandsync folder. The buffers
 * are only appended to and trimmed on the main thread.
 */
package com.solnefen.xinglian;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.wakeup.mylibrary.service.BluetoothService;
import com.solnefen.xinglian.fragment.HomeFragment;
import com.solnefen.xinglian.fragment.MineFragment;
import com.solnefen.xinglian.util.MyViewPager;

import app.band.BandFeatures;
import app.band.command.BleCommander;
import app.band.data.ImmunityBean;
import app.band.data.BandInfo;
import app.band.data.BatteryInfo;
import app.band.data.BloodPressureBean;
import app.band.data.BodyTempBean;
import app.band.data.CurrentDataBean;
import app.band.data.ImmunityRecord;
import app.band.data.HeartRateBean;
import app.band.data.HourlyMeasureDataBean;
import app.band.data.ImmunityDataBean;
import app.band.data.OneButtonMeasurementBean;
import app.band.data.SleepData;
import app.band.data.ValueRecord;
import data.decoder.PacketParser;
import app.util.HexUtil;
import app.util.TimeFormat;
import app.bracelet.ApiUrls;
import app.bracelet.AppPrefs;
import app.bracelet.AuthInterceptor;
import app.bracelet.DeviceBean;
import app.bracelet.EventDispatcher;
import app.bracelet.FileLogger;
import app.bracelet.FileUploader;
import app.bracelet.NettyClient;
import app.bracelet.PrefsStore;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements HomeFragment.MeasureListener through connectBand and disconnectBand, which bind and
 * unbind the same serviceConnection that onCreate, the scan callback and the reconnect timer use.
 * Most fields are public and are read from several threads: the main thread, the tick threads, one
 * thread per scan result, the Timer thread and OkHttp callback threads.
 */
public class MainActivity extends BaseActivity implements HomeFragment.MeasureListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so every instance of the activity shares it. scanLeDevice posts stopScanRunnable on
     * it, and the scan callback removes that runnable when it finds the stored address, so the 6 s
     * stop only fires when no match came in time.
     */
    public static Handler scanHandler = new Handler();

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothService service;
    public boolean leScanning;
    public boolean scanning;
    public AlertDialog dialog;
    public Runnable stopScanRunnable;
    public Timer scanTimer;
    /**
     * Created by startReconnect, then cancelled and set to null by the first data packet, so a
     * later startReconnect builds a fresh pair; onDestroy cancels whatever is still set.
     */
    public TimerTask scanTask;

    /**
     * True means the delayed sendUserFeature still has to run after the next data packet. It is set
     * again on create, resume, services discovered and disconnect. A data packet, which queues the
     * send, clears it, as do heart-rate packets.
     */
    public boolean syncPending = true;
    /**
     * Band address loaded from PrefsStore in onCreate. An empty value means no band is set up, and
     * onCreate, onResume and onDestroy each skip their band branch; scan results are compared with
     * it by exact string equality, so it must use the same format as BluetoothDevice.getAddress.
     */
    public String deviceMac;
    /**
     * Each of these points at the map most recently appended to its buffer; every packet builds a
     * fresh map, so entries already buffered are never modified. Only tempMap is read back, in the
     * one-button measurement case, to report the latest temperature.
     */
    public Map hrMap, spo2Map, bpMap, tempMap, sleepMap, hourMap;
    /**
     * Readings stay buffered until the next upload tick. The entries of a batch are removed only
     * once the server took it (code 0). A request that fails leaves them to go out again with the
     * next batch.
     */
    public List<Map> hrList = new ArrayList<>(), spo2List = new ArrayList<>(), bpList = new ArrayList<>(), tempList = new ArrayList<>(), sleepList = new ArrayList<>(), hourList = new ArrayList<>();

    /**
     * Set only in onCreate, and only when deviceMac is non-empty; the receiver and the tick
     * threads that use them are started under the same condition.
     */
    public BleCommander controller;
    public PacketParser dataParser;
    public BandInfo versionInfo;
    /**
     * Starts true and is set true again on every disconnect. The current-data packet, group 0x51
     * type 8, clears it; after that, heart-rate packets of group 0x31 types 9 and 10 still report
     * and upload the reading but send no command burst to the band.
     */
    public boolean realtimeEnabled = true;
    public MyViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;
    /**
     * Resource ids for the tab labels and icons, used in pairs: setupTabs takes titles[i] with
     * icons[i] for each icon, so both arrays must keep the same length and order.
     */
    public final int[] tabTitles = {2131689473, 2131689476};
    public final int[] tabIcons = {2131165340, 2131165341};
    /**
     * Created once with the activity and handed out as they are by TabPagerAdapter.getItem; their
     * order must follow the tab arrays, because the two linked listeners map tab i to page i.
     */
    public final Fragment[] fragments = new Fragment[]{new HomeFragment(), new MineFragment()};
    /**
     * Set in the constructor from tabTitles.length, which the field initializers have already
     * filled when the constructor body runs; with two titles, getCount returns 2.
     */
    public final int fragmentCount;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    /**
     * Assigned in the constructor because the callback reads instance fields. onServiceConnected
     * stores the service and connects to deviceMac; onServiceDisconnected only clears the field,
     * so no reconnect starts from there.
     */
    public final ServiceConnection serviceConnection;
    public BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Registered in onResume with makeGattUpdateIntentFilter, so it hears exactly the four actions
     * its branches test. registerReceiver without a handler delivers onReceive on the main thread,
     * which is why the buffer appends here and the runOnUiThread trims in the upload callbacks
     * never overlap.
     */
    public final BroadcastReceiver gattReceiver;
    /**
     * Keeps repeated onResume calls from registering the receiver twice; onDestroy unregisters it
     * and leaves the flag as it is.
     */
    public boolean gattReceiverRegistered;

    /**
     * Sleeps 900000 ms, which is 15 minutes, between empty messages to keepAliveHandler.
     * Interrupting it, as onDestroy does, throws out of the sleep into the catch and ends the loop
     * for good.
     */
    public Thread keepAliveThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(900000);
                    Message msg = new Message();
                    keepAliveHandler.sendMessage(msg);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    //定时读取数据上传
    public Thread uploadThread = new Thread(new Runnable() {
        // Same 15-minute cadence as keepAliveThread; each message makes uploadHandler flush the
        // buffers and then request fresh data from the band. It is started in onCreate and, when
        // not alive, again in onResume.
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(900000);
                    Message msg = new Message();
                    uploadHandler.sendMessage(msg);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    public Handler keepAliveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    /**
     * Handles each upload tick on the looper of the thread that built the activity, the main
     * thread that also fills the buffers, so the batch sizes counted during the upload match what
     * goes into the request body.
     */
    public Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            uploadHighFrequencyData(hrList, spo2List,
                    bpList, tempList, hourList);
            uploadSleepDetail(sleepList);
            // The band is asked 5 s later, without holding the main thread meanwhile.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.sendEmptyCommandC();
                    // Reads the previous sync time before the next statement replaces it with now,
                    // so each tick asks the band for data from the last tick onward; swapping the
                    // two would ask from the present moment.
                    controller.sendDate(AppPrefs.getSyncTime(MainActivity.this));
                    // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, computed in int, where it
                    // still fits; the request covers sleep from this time yesterday.
                    controller.sendSleepDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
                    AppPrefs.saveSyncTime(MainActivity.this, System.currentTimeMillis());
                }
            }, 5000);
        }
    };


    /**
     * Builds the callbacks that capture the activity here rather than in field initializers.
     * onCreate and onResume then decide which of them come into use, binding the service and
     * registering the receiver only when deviceMac is set.
     */
    public MainActivity() {
        fragmentCount = tabTitles.length;  //获取fragment数量
        Thread wakeupThrd = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(60000);
                        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        // Once a minute the loop checks whether the screen is interactive; if not,
                        // it takes a wake lock with ACQUIRE_CAUSES_WAKEUP, which turns the screen
                        // on, and acquire(1000) lets the lock release itself after one second.
                        if (powerManager.isInteractive()) {
                        } else {
                            wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "MSBand 5545Recorder");
                            wakeLock.acquire(1000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // If initialize fails, the method returns without connecting and nothing here
                // retries; when the reconnect timer is running it binds again within 15 s.
                service = ((BluetoothService.LocalBinder) binder).getService();  //获得一个本地的服务
                if (!service.initialize()) {
                    return;
                }
                // Connects only when an address is stored, and only then sets
                // MyApplication.isDebugMode and refreshes the options menu.
                if (!TextUtils.isEmpty(deviceMac)) {
                    service.connect(deviceMac);
                    MyApplication.isDebugMode = true;
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        // Each scan result is handled on a new thread. Only a device whose address equals the
        // stored address string triggers the bind, so both must use the same format.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice d, final int rssi, byte[] scanRecord) {
                (new Thread(new Runnable() {
                    public void run() {
                        Log.e("ppppp===", "000000");
                        DeviceBean dev = new DeviceBean();
                        dev.setDevice(d);
                        dev.setRssi(rssi);
                        // String.equals returns false for a null argument, so a missing deviceMac
                        // matches nothing. A match binds the service from this scan thread,
                        // removes the pending 6 s stop and stops the scan at once.
                        if (d.getAddress().equals(deviceMac)) {
                            Intent intent = new Intent(MainActivity.this, BluetoothService.class);
                            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                            scanning = false;
                            scanHandler.removeCallbacks(stopScanRunnable);
                            scanLeDevice(false);
                        }

                    }
                })).start();
            }
        };

        this.gattReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A connect only logs; the real setup waits for service discovery and the first
                // data packet.
                if ("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                    Log.e(TAG, "222==ACTION_GATT_CONNECTED===222");

                } else if ("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    // The service is disconnected and closed before it is unbound, listeners get
                    // status 0 and pair state 2, the watch files are moved, and both flags return
                    // to true, so the next connection repeats the delayed settings send and the
                    // heart-rate command bursts.
                    Log.e(TAG, "111==ACTION_GATT_DISCONNECTED===111");
                    service.disconnect();
                    service.close();
                    EventDispatcher.getInstance().notifyStatusChanged(0);
                    EventDispatcher.getInstance().notifyPairState(2, 0);
                    AppPrefs.saveBandConnectFlag(MainActivity.this, 2);
                    copyWatchData();
                    syncPending = true;
                    realtimeEnabled = true;
                    unbindService(serviceConnection);
                    service = null;

                    // Waits 2 s before reconnecting; the new Handler belongs to the main looper
                    // because onReceive runs there. startReconnect then scans for 6 s and rebinds
                    // every 15 s.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            startReconnect();
                        }
                    }, 2000L);
                } else if ("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    // syncPending is set before notifications are enabled, so the first data
                    // packet after discovery schedules the settings send. Without
                    // enableNotification the band sends no data packets, and the branch below
                    // never runs.
                    syncPending = true;
                    Log.e(TAG, "333==ACTION_GATT_SERVICES_DISCOVERED===333");
                    service.enableNotification();
                } else if ("com.wakeup.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                    // Value 1 is saved on every data packet, 2 on disconnect and 0 in onCreate.
                    AppPrefs.saveBandConnectFlag(MainActivity.this, 1);

                    // The settings go out 5 s after the first packet of a connection. syncPending is
                    // cleared at once, so later packets queue no second send.
                    if (syncPending) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                controller.sendUserFeature(10, 1);
                                syncPending = false;
                            }
                        }, 5000L);
                        syncPending = false;
                    }
                    // The first packet after a reconnect shows the link is up, so the 15 s rebind
                    // timer and its task are cancelled and cleared; later packets find both null
                    // and skip this.
                    if(scanTimer!=null) {
                        scanTimer.cancel();
                        scanTimer = null;
                    }
                    if(scanTask!=null) {
                        scanTask.cancel();
                        scanTask = null;
                    }
                    final byte[] receivedData = intent.getByteArrayExtra("com.wakeup.ourtoken.bluetooth.le.EXTRA_DATA");
                    Log.e(TAG, "txValue接收的数据：" + receivedData.toString());
                    Log.e(TAG, "接收的数据：" + HexUtil.toSpacedHex(receivedData));
                    // Every packet, valid or not, is written to the file log and forwarded to
                    // NettyClient as an int list before the checks below, so those two receivers
                    // also see packets that the switch ignores.
                    List<Integer> intArray = HexUtil.toIntList(receivedData);
                    FileLogger.writeLog(System.currentTimeMillis(), intArray.toString());
                    NettyClient.getInstance().sendMessage(intArray);
                    if (intArray.size() == 0) {
                        return;
                    }
                    // Only packets starting with 0xab are dispatched. The switch reads byte 4 as
                    // the group and, for groups 0x31 and 0x51, byte 5 as the type; each case casts
                    // the parse result to the bean it expects for that group and type.
                    if (intArray.get(0) != 0xab) {
                        return;
                    }
                    switch (intArray.get(4)) {  //读取标志位:4
                        case 0x31: {
                            int status = intArray.get(5);
                            switch (status) {
                                case 9: {
                                    HeartRateBean heartRate = (HeartRateBean) dataParser.parse(intArray);
                                    if (heartRate == null) {
                                        return;
                                    }
                                    int hr = heartRate.getHeartRate();
                                    long ts = heartRate.getTimeInMillis();
                                    // 255 and 0 both mean no valid reading: listeners get pair
                                    // state 0 and nothing is uploaded. Any other value sets status
                                    // 1, reports pair state 1 with the rate and uploads it right
                                    // away instead of buffering it.
                                    if (hr != 255 && hr != 0) {
                                        EventDispatcher.getInstance().notifyStatusChanged(1);
                                        EventDispatcher.getInstance().notifyPairState(1, hr);
                                        uploadHeartRate(TimeFormat.formatTime(ts), hr);
                                    } else {
                                        EventDispatcher.getInstance().notifyPairState(0, hr);
                                    }
                                    syncPending = false;
                                    if (!realtimeEnabled) {
                                        return;
                                    }
                                    // Asks for history from seven days back, since 7 * 24 * 60 *
                                    // 60 * 1000L is 604,800,000 ms. The switch command goes on now
                                    // and a main-thread handler turns it off 60 s later, so each
                                    // type-9 packet inside that minute schedules its own off
                                    // command.
                                    controller.sendDate(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L);
                                    controller.sendEmptyCommandL(1);
                                    controller.sendSwitchCommand(1);
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            controller.sendSwitchCommand(0);
                                        }
                                    }, 60000L);
                                    return;
                                }
                                case 10: {
                                    HeartRateBean heartRate = (HeartRateBean) dataParser.parse(intArray);
                                    if (heartRate == null) {
                                        return;
                                    }
                                    Log.d("heart", heartRate.toString());
                                    int hr = heartRate.getHeartRate();
                                    long ts = heartRate.getTimeInMillis();
                                    if (hr != 255 && hr != 0) {
                                        EventDispatcher.getInstance().notifyStatusChanged(1);
                                        EventDispatcher.getInstance().notifyPairState(1, hr);
                                        uploadHeartRate(TimeFormat.formatTime(ts), hr);
                                    } else {
                                        EventDispatcher.getInstance().notifyPairState(0, hr);
                                    }
                                    syncPending = false;
                                    if (!realtimeEnabled) {
                                        return;
                                    }
                                    // Unlike type 9, this type resumes from the stored sync time
                                    // and then stores now, so each type-10 packet asks only for
                                    // data since the previous one.
                                    controller.sendDate(AppPrefs.getSyncTime(MainActivity.this));
                                    AppPrefs.saveSyncTime(MainActivity.this, System.currentTimeMillis());
                                    controller.sendCurrentTime();
                                    controller.sendEmptyCommandL(1);
                                    controller.sendSleepDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
                                    // The intervals are read as hr, bp, spo2, st, but
                                    // sendCtrlFunctions receives them as hr, spo2, bp, st, so a
                                    // new value must follow the parameter order. The original-data
                                    // and second-rate switches and the health-tip command follow
                                    // the intervals in this fixed order.
                                    int hrInterval = AppPrefs.getGroupValue(MainActivity.this, "hrInterval");
                                    int bpInterval = AppPrefs.getGroupValue(MainActivity.this, "bpInterval");
                                    int spo2Interval = AppPrefs.getGroupValue(MainActivity.this, "spo2Interval");
                                    int stInterval = AppPrefs.getGroupValue(MainActivity.this, "stInterval");
                                    int originalHr = AppPrefs.getGroupValue(MainActivity.this, "originalDataSwitch");
                                    int synHr = AppPrefs.getGroupValue(MainActivity.this, "secondHrSwitch");
                                    controller.sendCtrlFunctions(hrInterval, spo2Interval, bpInterval, stInterval);
                                    controller.sendOriginalDataSwitch(originalHr);
                                    controller.sendSecondHrSwitch(synHr);
                                    controller.sendHealthTips(0);
                                    return;
                                }
                                case 17:
                                case 18: {
                                    ValueRecord spo2 = (ValueRecord) dataParser.parse(intArray);
                                    return;
                                }
                                case 33:
                                case 34: {
                                    BloodPressureBean bp = (BloodPressureBean) dataParser.parse(intArray);
                                    return;
                                }
                                // The immunity reading is uploaded on its own straight away; a
                                // null parse result is skipped without any notice.
                                case 65: {
                                    ImmunityDataBean immunity = (ImmunityDataBean) dataParser.parse(intArray);
                                    if (immunity != null) {
                                        uploadImmunity(TimeFormat.formatTime(immunity.getTimeInMillis()), immunity.getData());
                                    }
                                    return;
                                }
                                case 129: {
                                    BodyTempBean temp = (BodyTempBean) dataParser.parse(intArray);
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        // Case 50 is decimal, that is 0x32, unlike the hex labels around it. The
                        // one-button result is uploaded at once, with the bean's second heart-rate
                        // field used as spo2.
                        case 50: {
                            OneButtonMeasurementBean oneMeasurementBean = (OneButtonMeasurementBean) dataParser.parse(intArray);
                            if (oneMeasurementBean == null) {
                                return;
                            }

                            String oneMeasurementTime = TimeFormat.formatTime(oneMeasurementBean.getTimeInMillis());
                            float hr = oneMeasurementBean.getHeartRate();
                            float spo2 = oneMeasurementBean.getHeartRateTail();
                            float bph = oneMeasurementBean.getBloodPressureH();
                            float bpl = oneMeasurementBean.getBloodPressureL();
                            int oneMeasurementrespData = 0;
                            // Respiration is derived only when spo2 is non-zero. For hr 70 and
                            // spo2 98, 1.0007 - 20.3393 + 36.2336 gives 16.895, which rounds to
                            // 17; with spo2 0 it stays 0 and uploadMeasurement leaves out both
                            // spo2 and respiration.
                            if (spo2 != 0) {
                                oneMeasurementrespData = (int) Math.round(0.01429569 * hr - 0.20754424 * spo2 + 36.23355601636672);
                            }
                            // One time string serves heart rate, spo2 and blood pressure; the zero
                            // and empty strings fill the immunity and sleep parameters.
                            uploadMeasurement(oneMeasurementTime, hr, oneMeasurementTime, spo2, oneMeasurementrespData, oneMeasurementTime, bph, bpl, "", 0, "", "", "", "");
                            float st = 0;
                            // st stays 0 until a stored temperature packet, group 0x51 type 19,
                            // has set tempMap; after that the latest of those temperatures is
                            // reported with this measurement's pressures and spo2.
                            if(tempMap!=null){
                                st = (float) tempMap.get("st");
                            }
                            EventDispatcher.getInstance().notifySensorData(st, (int) bph, (int) bpl, (int) spo2);
                            return;
                        }
                        case 0x51: {
                            int status = intArray.get(5);
                            switch (status) {
                                case 8: {
                                    CurrentDataBean bean = (CurrentDataBean) dataParser.parse(intArray);
                                    if (bean == null) {
                                        return;
                                    }
                                    int steps = bean.getSteps();
                                    int calory = bean.getCalory();
                                    int sleepLight = bean.getShallowSleep();
                                    int sleepDeep = bean.getDeepSleep();
                                    int sleepawake = bean.getWakeupTimes();
                                    // Steps and calories reach listeners at once; steps, calories,
                                    // sleep minutes and wake count then go to uploadCurrentData,
                                    // which posts sleep only when light plus deep is above zero.
                                    EventDispatcher.getInstance().notifyMotionData(1, steps, calory);
                                    String time = TimeFormat.formatTime(bean.getTimeInMillis());
                                    uploadCurrentData(steps, calory, sleepLight, sleepDeep, sleepawake, time);
                                    realtimeEnabled = false;
                                    return;
                                }
                                case 24: {
                                    ImmunityBean alarmBean = (ImmunityBean) dataParser.parse(intArray);
                                    if (alarmBean == null) {
                                        return;
                                    }
                                    // The bean's time goes out as both start and end of a new
                                    // seizure record.
                                    submitSeizure(alarmBean.getTimeInMillis());
                                    return;
                                }
                                case 32: {
                                    HourlyMeasureDataBean hourBean = (HourlyMeasureDataBean) dataParser.parse(intArray);
                                    if (hourBean == null) {
                                        return;
                                    }
                                    // An hourly record keeps heart rate, spo2 and both pressures
                                    // in one map; uploadHighFrequencyData splits it into listHr,
                                    // listSpo2 and listBp by these exact keys.
                                    hourMap = new HashMap<>();
                                    hourMap.put("hourDataTime", TimeFormat.formatTime(hourBean.getTimeInMillis()));
                                    hourMap.put("hourDataHr", hourBean.getHeartRate());
                                    hourMap.put("hourDataSpo", hourBean.getHeartRateExtra());
                                    hourMap.put("hourDataBph", hourBean.getBloodPressureHigh());
                                    hourMap.put("hourDataBpl", hourBean.getBloodPressureLow());
                                    hourList.add(hourMap);
                                    return;
                                }
                                case 33: {
                                    ImmunityRecord record = (ImmunityRecord) dataParser.parse(intArray);
                                    return;
                                }
                                case 17: {
                                    HeartRateBean heartRate = (HeartRateBean) dataParser.parse(intArray);
                                    if (heartRate == null) {
                                        return;
                                    }
                                    Log.e("单机测量 心率数据", heartRate.toString());
                                    hrMap = new HashMap();
                                    // hrFreTime is also the key used to pair a heart rate with an
                                    // spo2 record of identical time text when respiration is
                                    // derived at upload.
                                    hrMap.put("hrFreTime", TimeFormat.formatTime(heartRate.getTimeInMillis()));
                                    // At upload, hrFre and spo2Fre are cast to Integer, the last
                                    // pressures to Integer and the last st to Float, so the boxed
                                    // types stored in these buffers must match those casts.
                                    hrMap.put("hrFre", heartRate.getHeartRate());
                                    hrList.add(hrMap);
                                    return;
                                }
                                case 18: {
                                    ValueRecord spo2Record = (ValueRecord) dataParser.parse(intArray);
                                    if (spo2Record == null) {
                                        return;
                                    }
                                    Log.e("单机测量 血氧数据", spo2Record.toString());
                                    spo2Map = new HashMap();
                                    spo2Map.put("spo2FreTime", TimeFormat.formatTime(spo2Record.getTimeInMillis()));
                                    spo2Map.put("spo2Fre", spo2Record.getValue());
                                    spo2List.add(spo2Map);
                                    return;
                                }
                                case 19: {
                                    Log.e("sssssss", HexUtil.toSpacedHex(receivedData));
                                    BodyTempBean bodyTempBean = (BodyTempBean) dataParser.parse(intArray);
                                    if (bodyTempBean == null) {
                                        return;
                                    }
                                    Log.e("单机测量体温", TimeFormat.formatTime(bodyTempBean.getTimeInMillis()) + "=;=" + bodyTempBean.getBodyTemp());
                                    tempMap = new HashMap<>();
                                    tempMap.put("stTime", TimeFormat.formatTime(bodyTempBean.getTimeInMillis()));
                                    // st is read back both by the one-button case and as the
                                    // latest temperature in uploadHighFrequencyData.
                                    tempMap.put("st", bodyTempBean.getBodyTemp());
                                    tempList.add(tempMap);
                                    return;
                                }
                                case 20: {
                                    BloodPressureBean bpFreBean = (BloodPressureBean) dataParser.parse(intArray);
                                    if (bpFreBean == null) {
                                        return;
                                    }
                                    Log.e("单机测量 血压数据", bpFreBean.toString());
                                    bpMap = new HashMap<>();
                                    bpMap.put("bpFreTime", TimeFormat.formatTime(bpFreBean.getTimeInMillis()));
                                    bpMap.put("bpFreHigh", bpFreBean.getBloodPressureHigh());
                                    bpMap.put("bpFreLow", bpFreBean.getBloodPressureLow());
                                    bpList.add(bpMap);
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        case 0x52: {
                            // Only sleep packets with 255 in byte 3 are buffered; any other value
                            // ends handling before parsing.
                            if (intArray.get(3) != 255) {
                                return;
                            }
                            SleepData sleepData = (SleepData) dataParser.parse(intArray);
                            //睡眠队列
                            if (sleepData == null) {
                                return;
                            }
                            sleepMap = new HashMap();
                            // These keys reach the server unchanged, because uploadSleepDetail
                            // puts the whole list into the JSON body.
                            sleepMap.put("time", TimeFormat.formatTime(sleepData.getTimeInMillis()));
                            sleepMap.put("sleepId", sleepData.getSleepId());
                            sleepMap.put("sleep", sleepData.getSleepTime());
                            sleepList.add(sleepMap);
                            Log.e("sleep===", sleepData.toString());

                            return;
                        }
                        case 0x84: {
                            HeartRateBean heartRate = (HeartRateBean) dataParser.parse(intArray);
                            if (heartRate == null) {
                                return;
                            }
                            int hr = heartRate.getHeartRate();
                            // Only updates the pair state; this group uploads nothing and sends no
                            // commands.
                            if (hr != 255 && hr != 0) {
                                EventDispatcher.getInstance().notifyPairState(1, hr);
                            } else {
                                EventDispatcher.getInstance().notifyPairState(0, hr);
                            }
                            syncPending = false;
                            return;
                        }
                        case 0x86: {
                            BodyTempBean temp = (BodyTempBean) dataParser.parse(intArray);
                            return;
                        }
                        case 0x97:
                            if (intArray.get(6) == 0) {
                                return;
                            }
                            return;
                        case 0x91: {
                            BatteryInfo batteryInfo = (BatteryInfo) dataParser.parse(intArray);
                            if (batteryInfo == null) {
                                return;
                            }
                            // The battery level only reaches listeners; it is neither stored nor
                            // uploaded here.
                            EventDispatcher.getInstance().notifyCountChanged(batteryInfo.getBatteryLevel());
                            return;
                        }
                        case 0x92: {
                            versionInfo = (BandInfo) dataParser.parse(intArray);
                            if (versionInfo == null) {
                                return;
                            }
                            // Types 11, 13, 14 and 15 set BandFeatures.continuousModeOptimized. Nothing here
                            // sets it back to false.
                            if (versionInfo.getBandType() == 11 || versionInfo.getBandType() == 13
                                    || versionInfo.getBandType() == 14 || versionInfo.getBandType() == 15) {
                                BandFeatures.continuousModeOptimized = true;
                            }
                            // The firmware code is saved as text with a 0 appended, so a code of
                            // 123 is stored as "1230".
                            String version = String.valueOf(versionInfo.getFirmwareVersionCode());
                            AppPrefs.saveFirmwareVersion(MainActivity.this, version + "0");
                            Log.e("version===", versionInfo.toString());
                            return;
                        }
                        default:
                            return;

                    }
                }
            }
        };

    }

    /**
     * Adds one custom tab per icon. Each layout_tab view is inflated without a parent and set as
     * the tab's view, and findViewById on that view finds only this tab's text and image.
     */
    public final void setupTabs(TabLayout tabs, LayoutInflater inflater, int[] titles, int[] icons) {
        for (int i = 0; i < icons.length; i++) {
            TabLayout.Tab tab = tabs.newTab();
            View view = inflater.inflate(R.layout.layout_tab, null);
            tab.setCustomView(view);
            ((TextView) view.findViewById(R.id.text)).setText(titles[i]);
            ((ImageView) view.findViewById(R.id.iv_tab)).setImageResource(icons[i]);
            tabs.addTab(tab);
        }
    }

    public final void scanLeDevice(boolean enable) {
        if (enable) {
            // A fresh stop runnable is created on each start and kept in stopScanRunnable, so the
            // scan callback can remove exactly the one that is pending. After 6000 ms it stops the
            // scan with the same callback object that started it.
            stopScanRunnable = new Runnable() {
                public void run() {
                    leScanning = false;
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            };
            scanHandler.postDelayed(stopScanRunnable, 6000);
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            // Stopping here leaves the pending stop runnable in place; callers that stop early
            // remove it themselves, as the scan callback does.
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

    }

    /**
     * Runs a 6 s scan and, alongside it, binds the service at once and then every 15000 ms until a
     * data packet cancels the timer. Because of the null checks, a second call while a task exists
     * only starts another scan, not a second timer task.
     */
    public final void startReconnect() {
        scanLeDevice(true);
        if (scanTimer == null) {
            scanTimer = new Timer();
        }

        if (scanTask == null) {
            scanTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so these binds happen off the main
                    // thread, one per period.
                    Intent intent = new Intent(MainActivity.this, BluetoothService.class);
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
            };
            if (scanTimer != null) {
                scanTimer.schedule(scanTask, 0, 15000);
            }
        }

    }


    /**
     * Lists the same four actions that gattReceiver tests, so a new branch there needs its action
     * added here as well.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.wakeup.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Builds one JSON body holding only the sections whose value is non-zero and posts it to the
     * multi-value endpoint. The body always carries the login id as text and the stored band
     * address as bandNum.
     */
    public final void uploadMeasurement(String hrTime, float hr, String spo2Time, float spo2, int resp, String bpTime, float bpHigh, float bpLow, String immTime, double imm, String sleepTime, String sleepSum, String sleepDeep, String sleepLight) {

        JSONArray listSpo2, listResp, listBp, listImm, listSleep;
        JSONObject postObj = new JSONObject();
        postObj.put("id", AppPrefs.getLoginInt(this, "id") + "");
        postObj.put("bandNum", AppPrefs.getMsBandInfo(this, "bandMac"));
        //血氧数据
        if (spo2 != 0) {
            //血氧
            JSONObject spo2Obj = new JSONObject();
            // spo2 and respiration share spo2Time and enter the body together, so respiration
            // never goes out without its spo2 reading.
            spo2Obj.put("time", spo2Time);
            spo2Obj.put("spo2", spo2);
            listSpo2 = new JSONArray();
            listSpo2.add(spo2Obj);
            postObj.put("listSpo2", listSpo2);

            //呼吸
            JSONObject respObj = new JSONObject();
            respObj.put("time", spo2Time);
            respObj.put("resp", resp);
            listResp = new JSONArray();
            listResp.add(respObj);
            postObj.put("listResp", listResp);
        }
        //血压数据
        if (bpHigh != 0) {
            // Blood pressure is included when the high value is non-zero; the low value is not
            // checked.
            JSONObject bpObj = new JSONObject();
            bpObj.put("time", bpTime);
            bpObj.put("bpHigh", bpHigh);
            bpObj.put("bpLow", bpLow);
            listBp = new JSONArray();
            listBp.add(bpObj);
            postObj.put("listBp", listBp);
        }
        //免疫
        if (imm != 0) {
            listImm = new JSONArray();
        }
        //睡眠
        if (sleepSum != "") {
            JSONObject sleepObj = new JSONObject();
            sleepObj.put("time", sleepTime);
            sleepObj.put("sleepSum", sleepSum);
            sleepObj.put("sleepDeep", sleepDeep);
            sleepObj.put("sleepLight", sleepLight);
            listSleep = new JSONArray();
            listSleep.add(sleepObj);
            postObj.put("listSleep", listSleep);
        }

        //单机测量单独接口上传数据
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(new AuthInterceptor(MainActivity.this))
                .build();
        // Each upload method builds its own OkHttpClient with a 5 s connect timeout and
        // AuthInterceptor, and adds the token header read from the login prefs at call time.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postObj.toString());
        Request request = new Request.Builder().url(ApiUrls.getPostMultiValueUrl())
                .post(body)
                .addHeader("token", AppPrefs.getLoginString(MainActivity.this, "token"))
                .build();
        // The callbacks only close the reply, so this upload has no retry and no user feedback.
        okHttpClient.newCall(request).enqueue(new Callback() {
            /**
             * 请求失败的方法
             */
            @Override
            public void onFailure(Call call, IOException e) {
            }

            /**
             * 请求成功的方法
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Reports a seizure as a form post with the same formatted time as start and end and empty
     * symptom fields. Only a reply with code 0 is logged; other replies and failures leave no
     * trace.
     */
    public final void submitSeizure(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The long is boxed to a Long, which DateFormat formats as milliseconds since the epoch in
        // the device's default time zone.
        final String date = sdf.format(time);
        OkHttpClient okHttpClient2 = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(MainActivity.this))
                .build();
        //发起请求，传入目标地址和请求体对象
        FormBody body2 = new FormBody.Builder()
                .add("id", AppPrefs.getLoginInt(this, "id") + "").add("timeStart", date).add("timeEnd", date)
                .add("symptomStandard", "").add("symptomOther", "").build();
        Request request2 = new Request.Builder().url(ApiUrls.getSubmitNewSeizureUrl()).post(body2).header("token", AppPrefs.getLoginString(MainActivity.this, "token")).build();
        okHttpClient2.newCall(request2).enqueue(new Callback() {
            /**
             * 请求失败的方法
             */
            @Override
            public void onFailure(Call call, IOException e) {
            }

            /**
             * 请求成功的方法
             */
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body and closes it; parseObject is called on the reply
                // directly, so a reply that is not a JSON object throws inside this callback.
                final int status = JSON.parseObject(response.body().string()).getIntValue("code");
                if (status == 0) {
                    Log.e("date====", date + "==code===" + status);
                }
            }
        });
    }

    /**
     * Sends one heart-rate reading as a one-element listHr to the endpoint the batch upload uses,
     * so live and buffered rates reach the server in the same shape.
     */
    public final void uploadHeartRate(String time, float hr) {
        JSONArray listHr;
        //单机测量心率
        JSONObject postObj = new JSONObject();
        postObj.put("id", AppPrefs.getLoginInt(this, "id") + "");
        postObj.put("bandNum", AppPrefs.getMsBandInfo(this, "bandMac"));
        JSONObject hrobj = new JSONObject();
        hrobj.put("time", time);
        hrobj.put("hr", hr);
        listHr = new JSONArray();
        listHr.add(hrobj);
        postObj.put("listHr", listHr);

        //单机测量单独接口上传数据
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(new AuthInterceptor(MainActivity.this))
                .build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postObj.toString());
        Request request = new Request.Builder().url(ApiUrls.getPostMultiValueUrl())
                .post(body)
                .addHeader("token", AppPrefs.getLoginString(MainActivity.this, "token"))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            /**
             * 请求失败的方法
             */
            @Override
            public void onFailure(Call call, IOException e) {
            }

            /**
             * 请求成功的方法
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });

    }

    //上传心率、血氧、血压、体温及小时数据
    public final void uploadHighFrequencyData(List<Map> hrFreList, List<Map> spo2FreList, List<Map> bpFreList, List<Map> stFreList, final List<Map> hourDataList) {

        // Merges all buffers into one JSON body: hourly records first, then high-frequency
        // readings appended to the same listHr, listSpo2 and listBp arrays, plus listResp and
        // listSt. The latest spo2, pressures and temperature go to listeners, the body is posted,
        // and an accepted reply removes exactly the sent entries from the buffers.
        JSONObject postObj = new JSONObject();
        postObj.put("id", AppPrefs.getLoginInt(this, "id") + "");
        postObj.put("bandNum", AppPrefs.getMsBandInfo(this, "bandMac"));
        // Hourly records fill listHr, listSpo2 and listBp, one entry of each per record. The
        // high-frequency entries below are added to the same lists.
        if (hourDataList != null && !hourDataList.isEmpty()) {
            JSONArray hrlistHour = new JSONArray();
            JSONArray spo2listHour = new JSONArray();
            JSONArray bplistHour = new JSONArray();
            for (int i = 0; i < hourDataList.size(); i++) {
                Map map = hourDataList.get(i);
                //心率
                JSONObject hrobj = new JSONObject();
                hrobj.put("time", map.get("hourDataTime"));
                hrobj.put("hr", map.get("hourDataHr"));
                hrlistHour.add(hrobj);
                //血氧
                JSONObject spo2 = new JSONObject();
                spo2.put("time", map.get("hourDataTime"));
                spo2.put("spo2", map.get("hourDataSpo"));
                spo2listHour.add(spo2);

                JSONObject bpobj = new JSONObject();
                bpobj.put("time", map.get("hourDataTime"));
                bpobj.put("bpHigh", map.get("hourDataBph"));
                bpobj.put("bpLow", map.get("hourDataBpl"));
                bplistHour.add(bpobj);
            }
            postObj.put("listHr", hrlistHour);
            postObj.put("listSpo2", spo2listHour);
            postObj.put("listBp", bplistHour);
        }

        //高频心率

        if (hrFreList != null && !hrFreList.isEmpty()) {
            // High-frequency heart rate. Each hr entry is compared with every spo2 entry, one pass
            // per entry. Hourly entries already in the batch stay in front.
            JSONArray hrlistHour = postObj.containsKey("listHr") ? postObj.getJSONArray("listHr") : new JSONArray();
            // listResp is rebuilt on every call and only exists when heart-rate entries are
            // buffered; spo2 records without a heart rate of identical time yield no respiration
            // entry.
            JSONArray resplistHour = new JSONArray();
            for (int i = 0; i < hrFreList.size(); i++) {
                JSONObject hrobj = new JSONObject();
                Map map = hrFreList.get(i);
                hrobj.put("time", map.get("hrFreTime"));
                hrobj.put("hr", map.get("hrFre"));
                hrlistHour.add(hrobj);

                //呼吸数据
                if (spo2FreList != null && !spo2FreList.isEmpty()) {
                    for (int j = 0; j < spo2FreList.size(); j++) {
                        Map spo2Map = spo2FreList.get(j);
                        // Times are compared as formatted text, so only readings stamped with the
                        // very same text pair up, and two spo2 records with that time give two
                        // respiration entries. For hr 80 and spo2 96 the formula gives 17.453,
                        // stored as 17.
                        if (map.get("hrFreTime").equals(spo2Map.get("spo2FreTime"))) {
                            // These casts need boxed Integers in the maps; a value of another type
                            // throws ClassCastException while the upload tick runs.
                            int hrFre = (Integer) map.get("hrFre");
                            int spo2Fre = (Integer) spo2Map.get("spo2Fre");
                            int respData = 0;
                            if (spo2Fre != 0) {
                                respData = (int) Math.round(0.01429569 * hrFre - 0.20754424 * spo2Fre + 36.23355601636672);
                            }
                            JSONObject respObj = new JSONObject();
                            respObj.put("time", spo2Map.get("spo2FreTime"));
                            respObj.put("resp", respData);
                            resplistHour.add(respObj);
                        }

                    }

                }


            }
            postObj.put("listHr", hrlistHour);
            postObj.put("listResp", resplistHour);
        }


        float spo2 = 0;
        //血氧数据
        if (spo2FreList != null && !spo2FreList.isEmpty()) {
            JSONArray spo2listHour = postObj.containsKey("listSpo2") ? postObj.getJSONArray("listSpo2") : new JSONArray();
            for (int i = 0; i < spo2FreList.size(); i++) {
                Map map = spo2FreList.get(i);

                //血氧
                JSONObject spo2Obj = new JSONObject();
                spo2Obj.put("time", map.get("spo2FreTime"));
                spo2Obj.put("spo2", map.get("spo2Fre"));
                spo2listHour.add(spo2Obj);
            }
            // The last spo2 entry, the newest appended, is kept for the listener notice below; it
            // stays 0 when no spo2 was buffered.
            spo2 = (Integer) spo2FreList.get(spo2FreList.size() - 1).get("spo2Fre");
            postObj.put("listSpo2", spo2listHour);

        }

        //血压数据
        float bph = 0;
        float bpl = 0;

        if (bpFreList != null && !bpFreList.isEmpty()) {
            // Pressure readings go after any hourly ones in listBp, and the last reading's high
            // and low are kept for listeners.
            JSONArray bplistHour = postObj.containsKey("listBp") ? postObj.getJSONArray("listBp") : new JSONArray();
            for (int i = 0; i < bpFreList.size(); i++) {
                Map map = bpFreList.get(i);
                //bp数据
                JSONObject bpObj = new JSONObject();
                bpObj.put("time", map.get("bpFreTime"));
                bpObj.put("bpHigh", map.get("bpFreHigh"));
                bpObj.put("bpLow", map.get("bpFreLow"));
                bplistHour.add(bpObj);
            }
            bph = (Integer) bpFreList.get(bpFreList.size() - 1).get("bpFreHigh");
            bpl = (Integer) bpFreList.get(bpFreList.size() - 1).get("bpFreLow");
            postObj.put("listBp", bplistHour);

        }

        //体温数据
        float stData = 0;
        if (stFreList != null && !stFreList.isEmpty()) {
            // Temperature has no hourly part, so listSt is a new array built only from the
            // buffered readings.
            JSONArray stlistHour = new JSONArray();
            for (int i = 0; i < stFreList.size(); i++) {
                Map map = stFreList.get(i);
                JSONObject stObj = new JSONObject();
                stObj.put("time", map.get("stTime"));
                stObj.put("st", map.get("st"));
                stlistHour.add(stObj);
            }
            // The last st must be a boxed Float for this cast to work.
            stData = (Float) stFreList.get(stFreList.size() - 1).get("st");

            postObj.put("listSt", stlistHour);
        }

        Log.e("单机测量==", postObj.toString());
        // The entries in this batch; readings that arrive meanwhile wait for the next one.
        final int hrSent = hrList.size(), spo2Sent = spo2List.size(), bpSent = bpList.size(), tempSent = tempList.size(), hourSent = hourDataList.size();

        // Listeners get the latest values as soon as the body is built, before the server answers
        // and whatever it answers; any buffer that was empty reports 0.
        EventDispatcher.getInstance().notifySensorData(stData, (int) bph, (int) bpl, (int) spo2);

        //单机测量单独接口上传数据
        OkHttpClient okHttpClient2 = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(new AuthInterceptor(MainActivity.this))
                .build();
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postObj.toString());
        Request request2 = new Request.Builder().url(ApiUrls.getPostMultiValueUrl())
                .post(body2)
                .addHeader("token", AppPrefs.getLoginString(MainActivity.this, "token"))
                .build();
        okHttpClient2.newCall(request2).enqueue(new Callback() {
            /**
             * 请求失败的方法
             */
            @Override
            public void onFailure(Call call, IOException e) {

            }

            /**
             * 请求成功的方法
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a batch the server took leaves the buffers, and only its own entries, on the
                // main thread that adds readings. hourDataList is the same object as hourList.
                // sleepList is cleared by uploadSleepDetail instead.
                String reply = response.body().string();
                // A status outside 2xx or any code other than 0 keeps every entry for the next
                // tick, where it is sent again together with newer readings.
                if (!response.isSuccessful() || JSON.parseObject(reply).getIntValue("code") != 0) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // subList(0, n).clear() removes the first n entries, the ones this batch
                        // sent, because readings are only ever appended at the end. If 5 heart
                        // rates were sent and 2 more arrived during the request, the list holds 7
                        // here and keeps the newest 2.
                        hrList.subList(0, hrSent).clear();
                        spo2List.subList(0, spo2Sent).clear();
                        bpList.subList(0, bpSent).clear();
                        tempList.subList(0, tempSent).clear();
                        hourDataList.subList(0, hourSent).clear();
                    }
                });
            }
        });
    }

    /**
     * Uploads one immunity value as a one-element listImm; the reply is closed unread, so a failed
     * send is not repeated.
     */
    public final void uploadImmunity(String time, float imm) {

        JSONArray listImm;
        JSONObject postObj = new JSONObject();
        postObj.put("id", AppPrefs.getLoginInt(this, "id") + "");
        postObj.put("bandNum", AppPrefs.getMsBandInfo(this, "bandMac"));
        //免疫
        JSONObject immObj = new JSONObject();
        immObj.put("time", time);
        immObj.put("imm", imm);
        listImm = new JSONArray();
        listImm.add(immObj);
        postObj.put("listImm", listImm);

        //单机测量单独接口上传数据
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(new AuthInterceptor(MainActivity.this))
                .build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postObj.toString());
        Request request = new Request.Builder().url(ApiUrls.getPostMultiValueUrl())
                .post(body)
                .addHeader("token", AppPrefs.getLoginString(MainActivity.this, "token"))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            /**
             * 请求失败的方法
             */
            @Override
            public void onFailure(Call call, IOException e) {
            }

            /**
             * 请求成功的方法
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Called with light and deep sleep in minutes. Steps and
     * calories always go to their own endpoint.
     */
    public final void uploadCurrentData(int step, int cal, int lightSleep, int deepSleep, int awake, String time) {
        //睡眠数据使用该接口上传
        JSONArray listSleep;
        JSONObject postObj = new JSONObject();
        postObj.put("id", AppPrefs.getLoginInt(this, "id") + "");
        postObj.put("bandNum", AppPrefs.getMsBandInfo(this, "bandMac"));
        // For example, lightSleep 95 and deepSleep 130 give sleepSum 225, sent as "3h45m", with deep
        // "2h10m" and light "1h35m".
        int sleepSum = lightSleep + deepSleep;
        // With no sleep minutes at all the sleep request is skipped, and only the steps and
        // calories form below is posted.
        if (sleepSum > 0) {
            int sleepSumHour = sleepSum / 60;
            int sleepSumMin = sleepSum % 60;
            int sleepDeepHour = deepSleep / 60;
            int sleepDeepMin = deepSleep % 60;
            int sleepLightHour = lightSleep / 60;
            int sleepLightMin = lightSleep % 60;
            //睡眠
            JSONObject sleepObj = new JSONObject();
            sleepObj.put("time", time);
            sleepObj.put("sleepSum", sleepSumHour + "h" + sleepSumMin + "m");
            sleepObj.put("sleepDeep", sleepDeepHour + "h" + sleepDeepMin + "m");
            sleepObj.put("sleepLight", sleepLightHour + "h" + sleepLightMin + "m");
            listSleep = new JSONArray();
            listSleep.add(sleepObj);
            postObj.put("listSleep", listSleep);

            //单机测量单独接口上传数据
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                    .addInterceptor(new AuthInterceptor(MainActivity.this))
                    .build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postObj.toString());
            Request request = new Request.Builder().url(ApiUrls.getPostMultiValueUrl())
                    .post(body)
                    .addHeader("token", AppPrefs.getLoginString(MainActivity.this, "token"))
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                /**
                 * 请求失败的方法
                 */
                @Override
                public void onFailure(Call call, IOException e) {
                }

                /**
                 * 请求成功的方法
                 */
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        }

        // 上传-步数和消耗
        OkHttpClient okHttpClient2 = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(new AuthInterceptor(MainActivity.this))
                .build();
        //发起请求，传入目标地址和请求体对象
        FormBody body2 = new FormBody.Builder()
                .add("id", AppPrefs.getLoginInt(this, "id") + "").add("time", time).add("pm", step + "").add("cal", cal + "")
                .add("bandNum", AppPrefs.getMsBandInfo(this, "bandMac")).build();
        // Steps and calories go as form fields, not JSON, to their own endpoint, turned into text
        // by string concatenation; the reply is closed unread.
        Request request2 = new Request.Builder().url(ApiUrls.getPostPmCalUrl()).post(body2).addHeader("token", AppPrefs.getLoginString(MainActivity.this, "token")).build();
        okHttpClient2.newCall(request2).enqueue(new Callback() {
            /**
             * 请求失败的方法
             */
            @Override
            public void onFailure(Call call, IOException e) {
            }

            /**
             * 请求成功的方法
             */
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close();
            }
        });


    }

    /**
     * Posts the sleep buffer itself as listSleepDetail. toString turns the body into text on this
     * thread before the request is queued, so readings appended while it runs are not in this
     * batch and stay in the list.
     */
    public final void uploadSleepDetail(List<Map> sleepDetailList) {
        JSONObject postObj = new JSONObject();
        postObj.put("id", AppPrefs.getLoginInt(this, "id") + "");
        postObj.put("bandNum", AppPrefs.getMsBandInfo(this, "bandMac"));
        //睡眠

        postObj.put("listSleepDetail", sleepDetailList);
        //单机测量单独接口上传数据
        OkHttpClient okHttpClient2 = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(new AuthInterceptor(MainActivity.this))
                .build();
        // Counting before the request fixes the batch size; with an empty buffer an empty array is
        // posted, and a successful reply then clears nothing.
        final int sleepSent = sleepDetailList.size();
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postObj.toString());
        Request request2 = new Request.Builder().url(ApiUrls.getPostMultiValueUrl())
                .post(body2)
                .addHeader("token", AppPrefs.getLoginString(MainActivity.this, "token"))
                .build();
        okHttpClient2.newCall(request2).enqueue(new Callback() {
            /**
             * 请求失败的方法
             */
            @Override
            public void onFailure(Call call, IOException e) {

            }

            /**
             * 请求成功的方法
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is logged. Only a batch the server took leaves the list, on the main
                // thread that adds to it.
                String reply = response.body().string();
                Log.e("单机测量==", reply);
                if (!response.isSuccessful() || JSON.parseObject(reply).getIntValue("code") != 0) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sleepList.subList(0, sleepSent).clear();
                    }
                });
            }
        });


    }

    /**
     * Sets up the window and tabs in every case. Only when a band address is stored does it bind
     * the service, fetch the command and parser singletons, start the tick threads, move stored
     * watch files and connect NettyClient; the GATT receiver is registered in onResume, which
     * follows.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持常亮状态

        setContentView(R.layout.activity_main);
        // A LoginActivity that is still open is finished, so going back from here cannot return to
        // it.
        if (LoginActivity.instance != null) {
            LoginActivity.instance.finish();
        }
        this.tabLayout = findViewById(R.id.tablayout);
        this.viewPager = findViewById(R.id.view_pager);
        setupTabs(tabLayout, getLayoutInflater(), tabTitles, tabIcons);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        viewPager.setAdapter(pagerAdapter);
        // With swiping disabled, pages change only through the tab bar; the two listeners keep tab
        // selection and page position in step both ways.
        viewPager.setDisableScroll(true);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));


        // A fresh session: the first data packet will schedule the settings send, and connect flag
        // 0 stays saved until a data packet saves 1.
        syncPending = true;
        AppPrefs.saveRestartMain(this, true);
        deviceMac = PrefsStore.getString(MainActivity.this, PrefsStore.KEY_DEVICE_ADDRESS, "");
        AppPrefs.saveBandConnectFlag(MainActivity.this, 0);

        if (!TextUtils.isEmpty(deviceMac)) {
            //启动蓝牙管理服务，绑定服务
            Intent gattServiceIntent = new Intent(this, BluetoothService.class);
            bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
            // controller and dataParser are set before uploadThread starts, since the delayed band
            // requests of each tick use controller.
            controller = BleCommander.getInstance(MainActivity.this);
            dataParser = PacketParser.getInstance();
            keepAliveThread.start();
            uploadThread.start();
            bluetoothAdapter = ((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // Moves watch files already present into copyData before fileThread begins its 20 s
            // upload ticks.
            copyWatchData();
            fileThread.start();
            NettyClient.getInstance().connect();

        }
    }

    /**
     * Runs after onCreate and on every return to the screen. The threads started in onCreate are
     * normally alive, so the isAlive checks skip them; syncPending is set on every resume, so the
     * next data packet re-sends the user settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(deviceMac)) {
            if(!keepAliveThread.isAlive()){
                keepAliveThread.start();
            }
            if(!uploadThread.isAlive()){
                uploadThread.start();
            }
            // The receiver is registered on the first resume only. onDestroy unregisters it.
            if (!gattReceiverRegistered) {
                registerReceiver(this.gattReceiver, makeGattUpdateIntentFilter());
                gattReceiverRegistered = true;
            }
        }
        syncPending = true;
    }

    /**
     * getItem returns the fragment instances created with the activity; with
     * BEHAVIOR_SET_USER_VISIBLE_HINT the pager reports visibility to them through
     * setUserVisibleHint.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager manager, int behavior) {
            super(manager, behavior);
        }

        @Override
        public int getCount() {
            return MainActivity.this.fragmentCount;
        }

        @Override
        public Fragment getItem(int position) {
            return MainActivity.this.fragments[position];
        }
    }

    /**
     * Part of HomeFragment.MeasureListener: binds the service, and onServiceConnected then
     * connects to deviceMac if one is stored.
     */
    @Override
    public void connectBand() {
        Intent gattServiceIntent = new Intent(this, BluetoothService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }


    /**
     * Replaces the default back action with a confirm dialog. Cancel only closes it; confirm saves
     * the restart flag as false and finishes the activity. super is not called, so the back key
     * alone never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(MainActivity.this, "你按了返回键", Toast.LENGTH_SHORT);
        dialog = new AlertDialog.Builder(this, R.style.Theme_Light_AlertDialog).create();
        View view = View.inflate(this, R.layout.dialog_confirm, null);
        TextView title = view.findViewById(R.id.tv_title);
        TextView message = view.findViewById(R.id.account);
        TextView cancel = view.findViewById(R.id.psw);
        TextView confirm = view.findViewById(R.id.confirm);
        title.setText(getString(R.string.tips));
        message.setText(getString(R.string.relogin_20));
        cancel.setText(getString(R.string.cancel));
        confirm.setText(getString(R.string.ok));
        // setView's 50 px left and right spacing insets the custom view inside the dialog window.
        dialog.setView(view, 50, 0, 50, 0);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppPrefs.saveRestartMain(MainActivity.this, false);
                finish();
            }
        });
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
       if (!TextUtils.isEmpty(deviceMac)) {

           // Pending ticks are dropped before the service is unbound, so no queued upload runs
           // after this point. A service that disconnectBand or a disconnect already unbound is
           // not unbound again.
           keepAliveHandler.removeCallbacksAndMessages(null);
           uploadHandler.removeCallbacksAndMessages(null);

           if (service != null) {
               unbindService(serviceConnection);
           }
           service = null;
           // The receiver was registered only under the same non-empty address check, so this
           // unregister matches the register in onResume.
           unregisterReceiver(this.gattReceiver);
           // Tells other components by broadcast that this screen has been destroyed.
           sendBroadcast(new Intent("com.sensomics.link.MainActivityDestroyed"));
       }
        // NettyClient is disconnected and the tick threads interrupted whether or not an address
        // was stored. Interrupting ends their sleep loops, and the queues are cleared afterwards,
        // so a tick sent just before the interrupt is dropped too.
        NettyClient.getInstance().disconnect();
        if(keepAliveThread.isAlive()){
            keepAliveThread.interrupt();
        }
        keepAliveHandler.removeCallbacksAndMessages(null);
        if (uploadThread.isAlive()) {
            uploadThread.interrupt();
        }
        uploadHandler.removeCallbacksAndMessages(null);
        if(fileThread.isAlive()) {
            fileThread.interrupt();
        }
        fileHandler.removeCallbacksAndMessages(null);
        // Stops a reconnect still in progress, so the Timer thread binds nothing after
        // destruction.
        if(scanTimer!=null) {
            scanTimer.cancel();
        }
        if(scanTask!=null) {
            scanTask.cancel();
        }
        if(service !=null) {
            service.disconnect();
            service.close();
            service = null;
        }
        // RecService is stopped on every destroy, band or not.
        stopService(new Intent(this, RecService.class));


    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Closes and unbinds only while a service is held, so repeated calls, or a call after a
     * disconnect, do nothing; service is set to null so onDestroy skips its own unbind.
     */
    @Override
    public void disconnectBand() {

        if(service !=null) {
            service.close();
            unbindService(serviceConnection);
            service = null;
        }
    }

    /**
     * Asks the band for its version; the reply comes back as a group 0x92 packet, which the
     * receiver keeps in versionInfo and saves as the firmware version.
     */
    public void version(View view) {
        controller.sendVersionRequest();
    }


    /**
     * Destination for the watch files that copyFiles moves out of bandsync/watchData;
     * uploadCopyFiles sends files from here.
     */
    public String copyDataPath = Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") + "bandsync/copyData";

    /**
     * 开启一个线程，copy数据
     */

    public void copyWatchData() {
        // Moves files out of bandsync/watchData on a new thread when the folder has any entries,
        // so onCreate and the disconnect branch do not wait on file I/O; the name list is taken on
        // the calling thread.
        final String sdPath = Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") + "bandsync/watchData";
        File watchDir = new File(sdPath);
        if (watchDir.exists()) {
            if (watchDir.list() != null && watchDir.list().length > 0) {
                final String[] files = watchDir.list();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        copyFiles(files, sdPath, copyDataPath);
                    }
                }.start();

            }
        }


    }

    /**
     * 拷贝文件到指定文件夹
     *
     * @param fileNames 文件名数组
     * @param source    源文件路径
     * @param target    目标路径
     */
    public void copyFiles(String[] fileNames, String source, String target) {
        // Moves each eligible file: a regular, non-empty file whose name does not contain "log"
        // and that has not changed for over 60 s. Any other file stays where it is; a file written
        // 30 s ago is skipped now and moved by a later call once it has been idle for a minute.
        File file = new File(target);  //不存在就创建一个目录
        if (!file.exists()) {
            // mkdirs also creates the bandsync parent when it is missing.
            file.mkdirs();
        }
        for (int i = 0; i < fileNames.length; i++) {
            File rawFile = new File(source + System.getProperty("file.separator") + fileNames[i]);
            File newF = new File(target, rawFile.getName());
            if (rawFile.isFile()) {
                if (rawFile.length() > 0) {
                    if (fileNames[i].indexOf("log") == -1) {
                        if (System.currentTimeMillis() - rawFile.lastModified() > 60000) {  //只复制超过60秒未修改的文件
                            try {
                                FileInputStream inputStream = new FileInputStream(rawFile);  //读取输入流
                                // FileOutputStream replaces an existing target with the same name,
                                // so a name moved twice keeps only the last content.
                                FileOutputStream fileOutputStream = new FileOutputStream(newF);
                                byte[] buffer = new byte[1024];
                                int byteRead;
                                while ((byteRead = inputStream.read(buffer)) != -1) {
                                    //读取数据为字节数组，将字节数组写入到输出流
                                    fileOutputStream.write(buffer, 0, byteRead);
                                }
                                inputStream.close();
                                fileOutputStream.close();
                                // The source is deleted only after both streams are closed; if any
                                // step throws, the catch skips the delete, and the file is tried
                                // again on the next call.
                                rawFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a tick every 20000 ms, 20 s, to fileHandler, which starts a new upload thread per
     * tick; the interrupt in onDestroy ends the loop.
     */
    public Thread fileThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(20000);
                    Message msg = new Message();
                    fileHandler.sendMessage(msg);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });


    /**
     * Runs on the looper of the thread that built the activity. The uploads below pause between
     * files, so each tick runs them on a thread of its own.
     */
    public Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new Thread() {
                @Override
                public void run() {
                    uploadWatchFiles();
                }
            }.start();
        }
    };

    /**
     * 上传文件
     */
    public final void uploadCopyFiles() {
        // Uploads from copyData: after a 1 s pause it hands the first listed name to FileUploader,
        // waits another second and breaks, so each call sends at most one file. An interrupt
        // during either pause skips the break and moves on to the next name.
        File file = new File(copyDataPath);
        if (file.exists()) {
            if (file.list() != null && file.list().length > 0) {
                String[] files = file.list();
                for (String str : files) {
                    try {
                        Thread.sleep(1000);
                        FileUploader.uploadCopyFile(MainActivity.this, str);
                        Thread.sleep(1000);
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 文件上传
     */

    public final void uploadWatchFiles() {
        // Finds the first file in bandsync/watchData larger than 60000 bytes, uploads it with flag
        // 1, pauses 2 s and stops, then calls uploadCopyFiles in every case. Smaller files wait
        // for later ticks or for copyWatchData; here 60000 is a size in bytes, while copyFiles
        // uses 60000 ms as an age.
        final String sdPath = Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") + "bandsync/watchData";
        File watchDir = new File(sdPath);
        if (watchDir.exists()) {
            if (watchDir.list() != null && watchDir.list().length > 0) {
                final String[] files = watchDir.list();
                for (String file : files) {
                    File rawFile = new File(sdPath + System.getProperty("file.separator") + file);
                    if (rawFile.length() > 60000) {
                        FileUploader.uploadWatchFile(MainActivity.this, file, 1);  //文件上传
                        try {
                            Thread.sleep(2000);
                            break;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }
        uploadCopyFiles();

    }
}
