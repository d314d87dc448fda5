/*
 * Forwards status, count, sensor, motion and pairing events to a single Listener through a lazily
 * created shared instance. Each notify method calls the matching Listener method directly on the
 * caller's thread and does nothing while no listener is set.
 */
package app.bracelet;

// 事件分发器
public class EventDispatcher {

    public interface Listener {
        void onStatusChanged(int status);
        void onCountChanged(int count);
        void onSensorData(float temperature, int pressureHigh, int pressureLow, int spo);
        void onMotionData(int month, int step, int cal);
        void onPairState(int paired, int mode);
    }

    public static EventDispatcher instance;
    /**
     * Only one listener is held: setListener replaces the previous one, and passing null stops all
     * delivery.
     */
    public Listener listener;

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void notifyStatusChanged(int status) {
        if (listener != null) listener.onStatusChanged(status);
    }

    public void notifyCountChanged(int count) {
        if (listener != null) listener.onCountChanged(count);
    }

    public void notifySensorData(float temperature, int pressureHigh, int pressureLow, int spo) {
        if (listener != null) listener.onSensorData(temperature, pressureHigh, pressureLow, spo);
    }

    public void notifyMotionData(int month, int step, int cal) {
        if (listener != null) listener.onMotionData(month, step, cal);
    }

    public void notifyPairState(int paired, int mode) {
        if (listener != null) listener.onPairState(paired, mode);
    }

    public void setEnabled(boolean enabled) {
    }
}
