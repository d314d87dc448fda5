/*
 * Holds a generic integer value with its timestamp in milliseconds and an integer type, all public
 * and starting at 0. The type has a setter but no getter.
 */
package app.band.data;

import app.util.TimeFormat;

public class   ValueRecord {

    public int value;
    public long timeInMillis;

    public int type;

    public int getValue() {
        return value;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The output starts with the bare value and no label, followed by the formatted time and the
     * type.
     */
    @Override
    public String toString() {
        return "" + this.value + ", timeInMillis=" + TimeFormat.formatTime(this.timeInMillis) + ", type=" + this.type + '}';
    }
}
