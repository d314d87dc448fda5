package app.bracelet;

// 事件分发器
public class EventDispatcher {

    public interface Listener {
        void onStatusChanged(int status);
        void onCountChanged(int count);
        void onSensorData(float xx, int i, int j, int k);
        void onMotionData(int i, int j, int timeSec);
        void onPairState(int paired, int mode);
    }

    public static EventDispatcher instance;
    public Listener listener;

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    public void notifyStatusChanged(int status) {
        if (listener != null) listener.onStatusChanged(status);
    }

    public void notifyCountChanged(int count) {
        if (listener != null) listener.onCountChanged(count);
    }

    public void notifySensorData(float xx, int i, int j, int k) {
        if (listener != null) listener.onSensorData(xx, i, j, k);
    }

    public void notifyMotionData(int i, int j, int timeSec) {
        if (listener != null) listener.onMotionData(i, j, timeSec);
    }

    public void notifyPairState(int paired, int mode) {
        if (listener != null) listener.onPairState(paired, mode);
    }

    public void setEnabled(boolean b) {
    }
}
