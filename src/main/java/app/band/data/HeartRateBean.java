/*
 * Pairs one heart rate value with its timestamp in milliseconds and an integer type. All three
 * fields are public and start at 0. The type can be set but has no getter, and the setters store
 * their arguments unchanged.
 */
package app.band.data;

import app.util.TimeFormat;

public class HeartRateBean {
    public int heartRate;
    public long timeInMillis;
    public int type;

    public int getHeartRate() {
        return heartRate;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * Formats the time through TimeFormat.formatTime and prints type next to the rate.
     */
    @Override
    public String toString() {
        return "HeartRateBean{" +
                "heartRate=" + heartRate +
                ", timeInMillis=" + TimeFormat.formatTime(timeInMillis) +
                ", type=" + type +
                '}';
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void setType(int type) {
        this.type = type;
    }
}
