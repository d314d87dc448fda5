/*
 * Pairs a float value with its timestamp in milliseconds. Both are given to the only constructor,
 * and after that they change only if the public fields are assigned, since there are no setters.
 */
package app.band.data;

import app.util.TimeUtil;

public class ImmunityDataBean {
    public float data;
    public long timeInMillis;

    public ImmunityDataBean(float data, long timeInMillis) {
        this.data = data;
        this.timeInMillis = timeInMillis;
    }

    public float getData() {
        return data;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    /**
     * Uses the same time pattern, yyyy-MM-dd HH:mm:ss, as ImmunityBean.
     */
    @Override
    public String toString() {
        return "MianyiBean{" +
                "data=" + data +
                ", timeInMillis=" + TimeUtil.formatWithPattern(timeInMillis, "yyyy-MM-dd HH:mm:ss") +
                '}';
    }
}
