/*
 * Holds one immunity reading with its level and time as public fields, which the getters also
 * return. toString prints the time through TimeFormat.formatTime instead of as the raw long.
 */
package app.band.data;

import app.util.TimeFormat;

public class ImmunityRecord {

    public float immunity;
    public int level;
    public long timeInMillis;

    public ImmunityRecord(float immunity, int level, long timeInMillis) {
        this.immunity = immunity;
        this.level = level;
        this.timeInMillis = timeInMillis;
    }

    public float getImmunity() {
        return immunity;
    }

    public int getLevel() {
        return level;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    @Override
    public String toString() {
        return "ImmunityRecord{" +
                "immunity=" + immunity +
                ", level=" + level +
                ", timeInMillis=" + TimeFormat.formatTime(timeInMillis) +
                '}';
    }
}
