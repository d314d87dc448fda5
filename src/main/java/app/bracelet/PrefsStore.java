/*
 * Reads and writes string and boolean values in one private SharedPreferences file named by
 * PREF_NAME. Writes use commit, which saves synchronously and returns whether the write succeeded,
 * and reads return the given default when the key is absent.
 */
package app.bracelet;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    /**
     * Not final, so changing it sends every later read and write to a different file.
     */
    public static String PREF_NAME = "SmartBracelet";
    /**
     * Key under which the device address is stored; NettyClient reads it when connecting.
     */
    public static String KEY_DEVICE_ADDRESS = "device_address";

    public static String getStringOrEmpty(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {

        SharedPreferences prefs
                = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs
                = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

}
