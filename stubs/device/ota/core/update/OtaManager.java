// Stand-in for the OTA chip vendor's update library (not served). It cuts the firmware image into
// packets and hands each command and data packet, the packet count and the progress to the
// screen's handler, in the messages OTAActivity handles.
package device.ota.core.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;

public class OtaManager {

    public static final int MSG_COMMAND = 1000;
    public static final int MSG_MAX = 1002;
    public static final int MSG_PROGRESS = 1003;
    public static final int MSG_DATA = 1004;
    public static final int PACKET_SIZE = 16;

    public final Handler handler;
    public boolean running;
    public byte[] lastNotification;

    public OtaManager(Context context, Handler handler) {
        this.handler = handler;
    }

    public void prepare(boolean resume) {
        running = true;
    }

    /** Sends the image; 0 when every packet went out, -1 when stopped before. */
    public int startUpgrade(byte[] image, int mode) {
        int packets = (image.length + PACKET_SIZE - 1) / PACKET_SIZE;
        post(MSG_MAX, packets, null);
        for (int i = 0; i < packets; i++) {
            if (!running) {
                return -1;
            }
            byte[] data = Arrays.copyOfRange(image, i * PACKET_SIZE, Math.min(image.length, (i + 1) * PACKET_SIZE));
            // command: start-of-packet marker, packet index, packet length
            post(MSG_COMMAND, i, new byte[]{(byte) 0x01, (byte) (i >> 8), (byte) i, (byte) data.length});
            post(MSG_DATA, i, data);
            post(MSG_PROGRESS, i + 1, null);
        }
        return 0;
    }

    public void handleNotification(byte[] data, int channel) {
        lastNotification = data;
    }

    public void stop() {
        running = false;
    }

    private void post(int what, int arg2, Object obj) {
        Message msg = Message.obtain(handler);
        msg.arg1 = what;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
