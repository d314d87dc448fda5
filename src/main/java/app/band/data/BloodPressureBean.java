/*
 * Pairs one blood pressure reading, a high and a low value, with its timestamp in milliseconds and
 * an integer type. All four fields are public and start at 0. Each has a setter, and type is the
 * only field without a getter. No setter checks that high is above low or that the values fall in
 * any range.
 */
package app.band.data;

import app.util.TimeFormat;

public class BloodPressureBean {
    public int bloodPressureHigh;
    public int bloodPressureLow;
    public long timeInMillis;

    public int type;

    public int getBloodPressureHigh() {
        return bloodPressureHigh;
    }

    public int getBloodPressureLow() {
        return bloodPressureLow;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setBloodPressureHigh(int bloodPressureHigh) {
        this.bloodPressureHigh = bloodPressureHigh;
    }

    public void setBloodPressureLow(int bloodPressureLow) {
        this.bloodPressureLow = bloodPressureLow;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The timestamp is printed through TimeFormat.formatTime rather than as raw milliseconds, so
     * the log shows a readable time.
     */
    @Override
    public String toString() {
        return "BloodPressureBean{" +
                "bloodPressureHigh=" + this.bloodPressureHigh +
                ", bloodPressureLow=" + this.bloodPressureLow +
                ", timeInMillis=" + TimeFormat.formatTime(this.timeInMillis) +
                ", type=" + this.type +
                '}';
    }
}
