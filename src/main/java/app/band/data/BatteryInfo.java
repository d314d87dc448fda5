/*
 * Holds one battery level as an int with no range check, readable through the public field or the
 * getter, and prints it as Battery{battery=N}.
 */
package app.band.data;

public class BatteryInfo {

    public int batteryLevel;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public String toString() {
        return "Battery{" +
                "battery=" + batteryLevel +
                '}';
    }
}
