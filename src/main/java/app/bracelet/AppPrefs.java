/*
 * Static helpers that keep app settings in private SharedPreferences stores, plus small
 * file-reading and toast utilities. Each setter opens a named store, writes its keys and calls
 * commit, which writes synchronously, so the value is on disk before the method returns. Each
 * getter reopens the same store and supplies its own default when the key is missing. Some stores
 * are shared: BandInfo holds both the firmware version and a band connect flag, and doNotDisturb
 * holds two flags and two times. clearUserInfo wipes the stores that the account and login setters
 * fill.
 */
package app.bracelet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppPrefs {

    public static void saveRestartMain(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences("restartMain", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isRestartMain", flag);
        editor.commit();
    }

    /**
     * Reads true until saveRestartMain has stored false, so a fresh install reports true.
     */
    public static boolean isRestartMain(Context context) {
        SharedPreferences sp = context.getSharedPreferences("restartMain", Context.MODE_PRIVATE);
        return sp.getBoolean("isRestartMain", true);
    }

    public static void saveBackPressed(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences("isBackPressed", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isBack", flag);
        editor.commit();
    }

    /**
     * The key is chosen by the caller, so any number of entries can share the groupInfo store.
     */
    public static void saveGroupValue(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("groupInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns -1 for a key that was never saved, which callers cannot tell apart from a stored -1.
     */
    public static int getGroupValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("groupInfo", Context.MODE_PRIVATE);
        return sp.getInt(key, -1);
    }

    public static void saveLanguage(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("language", value);
        editor.commit();
    }

    /**
     * Returns an empty string until saveLanguage has run.
     */
    public static String getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        return sp.getString("language", "");
    }

    /**
     * Both pairs go into one commit, so the user and password entries are written together. Values
     * are stored exactly as passed.
     */
    public static void saveAccountInfo(Context context, String userKey, String userValue, String passwordKey, String passwordValue) {
        SharedPreferences sp = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(userKey, userValue);
        editor.putString(passwordKey, passwordValue);
        editor.commit();
    }

    /**
     * Returns an empty string for a missing key, including after clearUserInfo has wiped
     * accountInfo.
     */
    public static String getAccountInfo(Context context, String key) {
        Log.e("contelog=======", context+"9999999");
        SharedPreferences sp = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Keys are free-form; FileLogger reads the "bandMac" entry from this store when it names its
     * log files.
     */
    public static void saveMsBandInfo(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("MsBandInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Shares the BandInfo store with saveBandConnectFlag; the keys differ, so the two values
     * coexist.
     */
    public static void saveFirmwareVersion(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("BandInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("firmwareVersion", value);
        editor.commit();
    }

    public static String getFirmwareVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("BandInfo", Context.MODE_PRIVATE);
        return sp.getString("firmwareVersion", "");
    }

    public static String getMsBandInfo(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("MsBandInfo", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * BingliInfo is a separate store from BandInfo, so its connectFlag does not collide with the
     * band's connectFlag of the same key name.
     */
    public static void saveBingliConnectFlag(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences("BingliInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("connectFlag", value);
        editor.commit();
    }
    public static int getBingliConnectFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("BingliInfo", Context.MODE_PRIVATE);
        return sp.getInt("connectFlag", 0);
    }

    public static void saveBandConnectFlag(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences("BandInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("connectFlag", value);
        editor.commit();
    }
    public static int getBandConnectFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("BandInfo", Context.MODE_PRIVATE);
        return sp.getInt("connectFlag", 0);
    }

    /**
     * The id is stored as an int and the token and name as strings, so read them back with
     * getLoginInt and getLoginString respectively.
     */
    public static void saveLoginInfo(Context context, String idKey, int idValue, String tokenKey, String tokenValue, String nameKey, String nameValue) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The id goes in as an int. Reading this key through getLoginString would throw
        // ClassCastException, as SharedPreferences does for a type mismatch.
        editor.putInt(idKey, idValue);
        editor.putString(tokenKey, tokenValue);
        editor.putString(nameKey, nameValue);
        editor.commit();
    }

    /**
     * The int default 0 is boxed, so the result is never null. A key that is missing or was
     * cleared reads as 0.
     */
    public static Integer getLoginInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    /**
     * The fallback is the literal text "default". FileUploader sends this as its token header when
     * no login has been saved.
     */
    public static String getLoginString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        return sp.getString(key, "default");
    }

    /**
     * Clears each of the three stores completely rather than removing single keys. Stores such as
     * groupInfo, BandInfo, MsBandInfo and doNotDisturb keep their values. Afterwards getLoginInt
     * returns 0 and getLoginString returns "default".
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences spStatus0 = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spStatus0.edit();
        editor.clear();  //清除
        editor.commit();

        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sp.edit();
        editor2.clear();
        editor2.commit();

        SharedPreferences spStatus = context.getSharedPreferences("userVersionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = spStatus.edit();
        editor1.clear();  //清除
        editor1.commit();
    }

    /**
     * Tries a filesystem path first. If UriUtils.getPath cannot resolve one, the resulting File
     * constructor or read throws, and that exception is caught, so the method falls back to the
     * content resolver stream. If that read also fails, it returns null, so callers must check for
     * null.
     */
    public static byte[] loadUriBytes(Context context,Uri uri) {
        byte[] bytes;
        try {
            String str=UriUtils.getPath(context, uri);
            bytes=readFileBytes(str);
            return bytes;
        } catch (Exception e) {
            try {
                bytes= readUriBytes(context,uri);
                return bytes;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads the stream to its end, since available() may report less than the content. Also,
     * openInputStream may return null.
     */
    public static byte[] readUriBytes(Context context,Uri uri) throws IOException {
        InputStream is= context.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Each read copies at most 4096 bytes. For example, a 10000-byte stream can arrive as
        // 4096, 4096 and 1808 bytes, and the loop stops when read returns -1.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toByteArray();
    }

    public static byte[] readFileBytes(String filename) throws IOException {
        File file = new File(filename);
        FileInputStream fis= new FileInputStream(file);
        byte[] bytes = new byte[fis.available()];
        fis.read(bytes);
        fis.close();
        return bytes;

    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread; background callers
     * should use showToastOnUiThread instead.
     */
    public static void showToast(Context context,String msg){
        Toast toast= Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToastOnUiThread(Activity activity, String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread, and otherwise posts
        // it there. This makes the method usable from network or BLE callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * doNotDisturb holds this flag, oneNotDisturbFlag and the two scheduled times. Both flags read
     * 0 until they are saved.
     */
    public static void saveScheduledFlag(Context context, int flag) {
        SharedPreferences sp = context.getSharedPreferences("doNotDisturb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("scheduledFlag", flag);
        editor.commit();
    }

    public static int getScheduledFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("doNotDisturb", Context.MODE_PRIVATE);
        return sp.getInt("scheduledFlag", 0);
    }

    /**
     * time1 becomes scheduledStartTime and time2 becomes scheduledEndTime. Read each back by
     * passing that key to getScheduledTime.
     */
    public static void saveScheduledTimes(Context context, String time1, String time2) {
        SharedPreferences sp = context.getSharedPreferences("doNotDisturb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("scheduledStartTime", time1);
        editor.putString("scheduledEndTime", time2);
        editor.commit();
    }

    public static void saveOneNotDisturbFlag(Context context, int flag) {
        SharedPreferences sp = context.getSharedPreferences("doNotDisturb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("oneNotDisturbFlag", flag);
        editor.commit();
    }

    public static int getOneNotDisturbFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("doNotDisturb", Context.MODE_PRIVATE);
        return sp.getInt("oneNotDisturbFlag", 0);
    }

    public static String getScheduledTime(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("doNotDisturb", Context.MODE_PRIVATE);
        // Either time key falls back to "0:00" when unset.
        return sp.getString(key, "0:00");
    }

    public static void saveSyncTime(Context context, long value) {
        SharedPreferences sp = context.getSharedPreferences("syncTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("syncTimeMillis", value);
        editor.commit();
    }
    /**
     * The fallback is computed at call time as now minus one week. 7*24*60*60*1000 = 604,800,000
     * ms fits in an int, so the product does not overflow before the long subtraction. For
     * example, now = 1,000,000,000,000 gives 999,395,200,000.
     */
    public static Long getSyncTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("syncTime", Context.MODE_PRIVATE);
        return sp.getLong("syncTimeMillis", (System.currentTimeMillis()) - 7*24*60*60*1000);  //一周之前
    }

}
