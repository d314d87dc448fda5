/*
 * Converts byte arrays into a spaced hex string, a dash-separated hex dump or a list of unsigned
 * ints.
 */
package app.util;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;

public class HexUtil {
    public static final char[] HEX_DIGITS =
            "0123456789ABCDEF".toCharArray();
    public static String toSpacedHex(byte[] data) {
        String str = "";
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                // Masking with 255 turns a signed byte into 0..255, so (byte) 0xFF becomes "ff"
                // rather than a negative value. The digits from toHexString are lowercase.
                String tempStr = Integer.toHexString(data[i] & 255);
                if (tempStr.length() < 2) {
                    // Single digits get a leading zero, so {0x0A, 0xFF} gives " 0a ff". A null or
                    // empty array returns null instead.
                    tempStr = " 0" + tempStr;
                } else {
                    tempStr = " " + tempStr;
                }
                str = str + tempStr;
            }
            return str;
        }
        return null;
    }
    public static List<Integer> toIntList(byte[] data) {
        List<Integer> bytes = new ArrayList<Integer>();
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                bytes.add(data[i] & 255);
            }
        }
        return bytes;
    }
    public static String characteristicToHex(BluetoothGattCharacteristic characteristic) {
        return toHexDump(characteristic.getValue());

    }

    public static String toHexDump(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        // Each byte takes three chars, minus one because there is no trailing dash. For example,
        // {0x0A, 0xFF} fills 5 chars and returns "(0x) 0A-FF", while null or empty input returns
        // an empty string.
        char[] hexChars = new char[(data.length * 3) - 1];
        for (int j = 0; j < data.length; j++) {
            int v = data[j] & 0xFF;
            hexChars[j * 3] = HEX_DIGITS[v >>> 4];
            hexChars[(j * 3) + 1] = HEX_DIGITS[v & 15];
            if (j != data.length - 1) {
                hexChars[(j * 3) + 2] = '-';
            }
        }
        return "(0x) " + new String(hexChars);
    }


}
