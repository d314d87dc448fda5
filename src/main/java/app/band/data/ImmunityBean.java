/*
 * Holds only a timestamp in milliseconds. It is set in the constructor, has no setter, and changes
 * only if the public field is assigned.
 */
package app.band.data;

import app.util.TimeUtil;

public class ImmunityBean {
    public long timeInMillis;

    public ImmunityBean(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    /**
     * Renders the time with the pattern yyyy-MM-dd HH:mm:ss through TimeUtil.
     */
    @Override
    public String toString() {
        return "MianyiBean{" +
                "timeInMillis=" + TimeUtil.formatWithPattern(timeInMillis, "yyyy-MM-dd HH:mm:ss") +
                '}';
    }
}
