/*
 * Holds the result of one combined measurement: a heart rate, a second heart rate value named
 * heartRateTail, blood pressure high and low, and the timestamp in milliseconds. All five fields
 * are public ints or a long that start at 0, each with a getter and a setter. The setters store
 * their arguments unchanged, so no check ties the two pressure values or the two heart rate values
 * together.
 */
package app.band.data;

import app.util.TimeFormat;

public class OneButtonMeasurementBean {
    public int heartRate;
    public int heartRateTail;
    public int bloodPressureH;
    public int bloodPressureL;
    public long timeInMillis;

    public int getHeartRateTail() {
        return heartRateTail;
    }

    public int getBloodPressureH() {
        return bloodPressureH;
    }

    public int getBloodPressureL() {
        return bloodPressureL;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setHeartRateTail(int heartRateTail) {
        this.heartRateTail = heartRateTail;
    }

    public void setBloodPressureH(int bloodPressureH) {
        this.bloodPressureH = bloodPressureH;
    }

    public void setBloodPressureL(int bloodPressureL) {
        this.bloodPressureL = bloodPressureL;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    /**
     * Only the time is converted, through TimeFormat.formatTime; the four readings print as raw
     * ints.
     */
    @Override
    public String toString() {
        return "OneButtonMeasurementBean{" +
                "heartRate=" + heartRate +
                "" + heartRateTail +
                ", bloodPressure_h=" + bloodPressureH +
                ", bloodPressure_l=" + bloodPressureL +
                ", timeInMillis=" + TimeFormat.formatTime(timeInMillis) +
                '}';
    }
}
