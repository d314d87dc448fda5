/*
 * Builds fixed-layout command packets for a wearable band and hands each one off as an Android
 * broadcast, so nothing here talks to Bluetooth directly. Callers get the shared object through
 * getInstance, which must have stored a Context before any send, because sendData broadcasts
 * through the static appContext. Each builder fills a byte array with a header byte, a zero byte,
 * a length byte, a fill byte, a command byte and then its payload, and passes the array to
 * sendData. The time and date builders read a Calendar and pack its fields into single bytes.
 */
package app.band.command;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class BleCommander {
    public static final String LOG_TAG = "";
    /**
     * Set only by the first getInstance call that finds it null, and never replaced after that.
     * sendData calls through it inside its try block, so while it is null a send ends as a
     * silently dropped packet.
     */
    public static Context appContext;

    /* 指令和参数前的固定填充值 */
    private static final byte HEADER_COMMAND_APP = (byte) 0xAB;                                 // 命令包头
    private static final byte HEADER_DATA = 0x00;                                               // 数据包头

    /**
     * Written at index 3 of every packet this class builds.
     */
    private static final byte FILL_BYTE = (byte) 0xFF;

    /**
     * Command codes go at index 4; sendSettings writes its code as a literal instead of using one
     * of these.
     */
    private static final byte CMD_USER_FEATURE = 0x31;
    private static final byte CMD_SYNC_TIME = (byte) 0x93;
    private static final byte CMD_CTRL_FUNCTIONS = (byte) 0x94;
    private static final byte CMD_SYNC_DATA = 0x51;

    public static BleCommander instance;

    /**
     * Synchronized so that concurrent first calls create only one instance. The context argument
     * is kept only when none is stored yet, so a later call with a different Context does not
     * replace it.
     */
    public static synchronized BleCommander getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new BleCommander();
        }
        return instance;
    }


    /**
     * Wraps the bytes in an Intent under a fixed action and extra key and broadcasts it through
     * the stored context. Any exception from the broadcast is dropped, so the caller gets no
     * signal that the packet did not go out.
     */
    public final void sendData(byte[] data) {
        Intent intent = new Intent("com.wakeup.ourtoken.ACTION_SEND_DATA_TO_BLE");
        intent.putExtra("com.wakeup.ourtoken.EXTRA_SEND_DATA_TO_BLE", data);
        try {
            appContext.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }


    public void sendSettings(int alternateClock, int ledControl, int expandDetection, int screenStyle, int extraOption) {   // 发送用户设置信息
        // Index 2 holds the total length minus 3, here 11 − 3 = 8. Each int argument is cut to its
        // low byte by the cast, so a value of 300 (0x12C) is sent as 0x2C.
        byte[] data = new byte[11];
        data[0] = HEADER_COMMAND_APP;
        data[1] = HEADER_DATA;
        data[2] = 0x08;
        data[3] = FILL_BYTE;
        data[4] = 0x76;
        data[5] = (byte) 0x80;
        data[6] = (byte) alternateClock;
        data[7] = (byte) ledControl;
        data[8] = (byte) expandDetection;
        data[9] = (byte) screenStyle;
        data[10] = (byte) extraOption;
        sendData(data);
    }

    public void sendEmptyCommandC() {
        sendData(new byte[]{});
    }

    public void sendVersionRequest() {
        sendData(new byte[]{});
    }

    public void sendSwitchCommand(int userSettings) {
        sendData(new byte[]{});
    }

    public void sendSecondHrSwitch(int secondHrSwitch) {
        sendData(new byte[]{});
    }

    public void sendOriginalDataSwitch(int originalDataSwitch) {
        sendData(new byte[]{});
    }


    public void sendCtrlFunctions(int negativeSwitch, int continuousDetection, int influenzaDetection, int continuousDetectionMode) {  // 发送用户设置信息
        // Same layout as sendSettings with four payload bytes: 10 bytes in total, so the length
        // byte is 7.
        byte[] data = new byte[10];
        data[0] = HEADER_COMMAND_APP;
        data[1] = HEADER_DATA;
        data[2] = 0x07;
        data[3] = FILL_BYTE;
        data[4] = CMD_CTRL_FUNCTIONS;
        data[5] = (byte) 0x80;
        data[6] = (byte) negativeSwitch;
        data[7] = (byte) continuousDetection;
        data[8] = (byte) influenzaDetection;
        data[9] = (byte) continuousDetectionMode;
        sendData(data);
    }

    public void sendCurrentTime() {
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(System.currentTimeMillis());
        int year = calendarNow.get(Calendar.YEAR);
        // Calendar months are zero-based, so January (0) is sent as 1.
        int month = calendarNow.get(Calendar.MONTH) + 1;
        int day = calendarNow.get(Calendar.DAY_OF_MONTH);
        int hour = calendarNow.get(Calendar.HOUR_OF_DAY);
        int minute = calendarNow.get(Calendar.MINUTE);
        int second = calendarNow.get(Calendar.SECOND);

        // 14 bytes with a length byte of 0x0B = 14 − 3. Index 6 is never assigned, so it goes out
        // as 0 and the year sits at indexes 7 and 8.
        byte[] data = new byte[14];
        data[0] = HEADER_COMMAND_APP;
        data[1] = HEADER_DATA;
        data[2] = 0x0B;
        data[3] = FILL_BYTE;
        data[4] = CMD_SYNC_TIME;    // 同步当前时间
        data[5] = (byte) 0x80;
        // The year is sent big-endian across two bytes: a value of 0x1234 becomes 0x12 and then
        // 0x34.
        data[7] = (byte) ((year & 0xFF00) >> 8);
        data[8] = (byte) (year & 0xFF);
        data[9] = (byte) (month & 0xFF);
        data[10] = (byte) (day & 0xFF);
        data[11] = (byte) (hour & 0xFF);
        data[12] = (byte) (minute & 0xFF);
        data[13] = (byte) (second & 0xFF);
        sendData(data);
    }

    public void sendUserFeature(int language, int uiStyle) {
        // A shorter packet with no byte after the command code. language and uiStyle take indexes
        // 5 and 6, each cut to its low byte.
        byte[] data = new byte[7];
        data[0] = HEADER_COMMAND_APP;
        data[1] = HEADER_DATA;
        data[2] = 0x04;
        data[3] = FILL_BYTE;
        data[4] = CMD_USER_FEATURE;
        data[5] = (byte) language;
        data[6] = (byte) uiStyle;
        sendData(data);
    }

    public void sendEmptyCommandL(int userSettings) {
        sendData(new byte[]{});
    }

    public void sendDate(long dateLong) {
        Log.i(LOG_TAG, "syncData: ");
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTimeInMillis(dateLong);
        int year = calendarDate.get(Calendar.YEAR);
        int month = calendarDate.get(Calendar.MONTH) + 1;
        int day = calendarDate.get(Calendar.DAY_OF_MONTH);
        int hour = calendarDate.get(Calendar.HOUR_OF_DAY);
        int minute = calendarDate.get(Calendar.MINUTE);
        int second = calendarDate.get(Calendar.SECOND);
        // The payload length. The array is this plus 3, so 12 bytes in all, and it ends at index
        // 11 with the minute; index 6 stays 0.
        byte syncDataLength = 9;
        byte[] data = new byte[syncDataLength + 3];
        data[0] = HEADER_COMMAND_APP;
        data[1] = HEADER_DATA;
        data[2] = syncDataLength;
        data[3] = FILL_BYTE;
        data[4] = CMD_SYNC_DATA;    // 同步日期、时间
        data[5] = (byte) 0x80;
        // The year shrinks to one byte as an offset from 2000, so a year of 2000 + n is sent as n.
        // The cast keeps only the low 8 bits of the result.
        data[7] = (byte) (year - 2000);
        data[8] = (byte) month;
        data[9] = (byte) day;
        data[10] = (byte) hour;
        data[11] = (byte) minute;
        sendData(data);
    }

    public void sendSleepDate(long dateLong) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(dateLong);
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        byte[] data = {};

        Log.e("sleep", year + "==" + month + "===" + day);
        sendData(data);
    }

    public void sendHealthTips(int healthTips) {
        sendData(new byte[]{});
    }
}
