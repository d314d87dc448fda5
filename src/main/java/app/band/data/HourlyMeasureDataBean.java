/*
 * Holds one hourly record: steps, calory, heart rate, an extra heart rate value, blood pressure
 * high and low, and its timestamp in milliseconds. All seven fields are public and start at 0.
 * Every field has a setter, but steps and calory have no getter and are read directly. The setters
 * do no checks, so a zero left in any field cannot be told apart from a measured zero.
 */
package app.band.data;

import app.util.TimeFormat;

public class HourlyMeasureDataBean {
    public int steps;
    public int calory;
    public int heartRate;
    public int heartRateExtra;
    public int bloodPressureHigh;
    public int bloodPressureLow;
    public long timeInMillis;

    public int getHeartRateExtra() {
        return heartRateExtra;
    }

    public int getBloodPressureHigh() {
        return bloodPressureHigh;
    }

    public int getBloodPressureLow() {
        return bloodPressureLow;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setHeartRateExtra(int heartRateExtra) {
        this.heartRateExtra = heartRateExtra;
    }

    public void setBloodPressureHigh(int bloodPressureHigh) {
        this.bloodPressureHigh = bloodPressureHigh;
    }

    public void setBloodPressureLow(int bloodPressureLow) {
        this.bloodPressureLow = bloodPressureLow;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    /**
     * Prints every field on one line, with the time converted through TimeFormat.formatTime and
     * the other values printed as raw ints.
     */
    @Override
    public String toString() {
        return "HourlyMeasureDataBean{" +
                "steps=" + steps +
                ", calory=" + calory +
                ", heartRate=" + heartRate +
                "" + heartRateExtra +
                ", bloodPressure_high=" + bloodPressureHigh +
                ", bloodPressure_low=" + bloodPressureLow +
                ", timeInMillis=" + TimeFormat.formatTime(timeInMillis) +
                '}';
    }
}
