/*
 * Pairs a float body temperature with its timestamp in milliseconds. The fields are public and
 * there are no setters.
 */
package app.band.data;

import app.util.TimeUtil;

public class BodyTempBean {
    public float bodyTemp;
    public long timeInMillis;

    /**
     * Leaves the temperature at 0.0 and the time at 0 until the fields are assigned.
     */
    public BodyTempBean() {
    }

    public BodyTempBean(float bodyTemp, long timeInMillis) {
        this.bodyTemp = bodyTemp;
        this.timeInMillis = timeInMillis;
    }

    public float getBodyTemp() {
        return bodyTemp;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    /**
     * Renders the time with the pattern yyyy/MM/dd HH:mm:ss through TimeUtil.
     */
    @Override
    public String toString() {
        return "BodyTempBean{" +
                "bodyTemp=" + bodyTemp +
                ", timeInMillis=" + TimeUtil.formatWithPattern(timeInMillis, "yyyy/MM/dd HH:mm:ss") +
                '}';
    }
}
