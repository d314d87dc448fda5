/*
 * Holds one current-activity snapshot: steps, calory, shallow and deep sleep, wake-up count, and
 * the timestamp in milliseconds. Every field is a public int or long starting at 0, with a
 * matching getter and setter. No setter checks its value, so negative or mismatched values are
 * stored unchanged. The sleep fields are independent numbers; nothing here adds them together or
 * checks them against the wake-up count.
 */
package app.band.data;

import app.util.TimeFormat;

public class CurrentDataBean {
    public int steps;
    public int calory;
    public int shallowSleep;
    public int deepSleep;
    public int wakeupTimes;
    public long timeInMillis;

    public int getCalory() {
        return calory;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public int getShallowSleep() {
        return shallowSleep;
    }

    public int getSteps() {
        return steps;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public int getWakeupTimes() {
        return wakeupTimes;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public void setShallowSleep(int shallowSleep) {
        this.shallowSleep = shallowSleep;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void setWakeupTimes(int wakeupTimes) {
        this.wakeupTimes = wakeupTimes;
    }

    /**
     * Prints all six fields; only the time is converted, through TimeFormat.formatTime, and the
     * counts print as raw ints.
     */
    @Override
    public String toString() {
        return "CurrentDataBean{" +
                "steps=" + steps +
                ", calory=" + calory +
                ", shallowSleep=" + shallowSleep +
                ", deepSleep=" + deepSleep +
                ", wakeupTimes=" + wakeupTimes +
                ", timeInMillis=" + TimeFormat.formatTime(timeInMillis) +
                '}';
    }
}
