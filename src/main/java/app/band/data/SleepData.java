/*
 * Holds one sleep entry: an integer id, an integer sleep time, and the timestamp in milliseconds,
 * each with a getter and a setter. All three start at 0. The setters store their arguments
 * unchanged, so no rule links the id to the time.
 */
package app.band.data;

import app.util.TimeFormat;

public class SleepData {
    public int sleepId;
    public int sleepTime;
    public long timeInMillis;

    public int getSleepId() {
        return sleepId;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setSleepId(int sleepId) {
        this.sleepId = sleepId;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    /**
     * The sleepTime int is printed raw; only timeInMillis goes through TimeFormat.formatTime.
     */
    @Override
    public String toString() {
        return "SleepData{" +
                "sleepId=" + sleepId +
                ", sleepTime=" + sleepTime +
                ", timeInMillis=" + TimeFormat.formatTime(timeInMillis) +
                '}';
    }
}
