/*
 * Drives the main screen against a simulated band and the fake server. bandSends passes raw
 * packets in as though the band sent them, commands lists what the app wrote back, and idleFor is
 * used to let delayed steps come due. The tests then check the home tab's text, the JSON lines the
 * server stored per endpoint, the raw-data files, the TCP stream to the receiver and Bluetooth
 * reconnection. Timed records carry the band's clock taken from NOW, so the stored timestamps can
 * be predicted. Several tests trigger uploadHandler or fileHandler directly and check that the
 * main thread stays free.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.band.BandFeatures;
import app.bracelet.AppPrefs;
import app.bracelet.EventDispatcher;
import app.bracelet.NettyClient;
import com.google.android.material.tabs.TabLayout;
import com.solnefen.xinglian.webView.SensInfo;
import com.wakeup.mylibrary.service.BluetoothService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Calendar;

import vendor.server.VendorServer;

public class MainActivityTest extends AppTest {

    /**
     * Computed once when the class loads and shared by every test that builds a timed record.
     */
    private static final int[] NOW = now();

    private static int[] now() {
        Calendar c = Calendar.getInstance();
        // Year as two digits past 2000, month counted from 1 where Calendar counts from 0 (January
        // 0 becomes 1), today's day, then a fixed 10:30.
        return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 10, 30};
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A timed 0x51 record: header, sub-type, the band's clock, then the values. */
    private void timed(int length, int kind, int... values) {
        // The header always takes 11 slots, so one value gives a 12-entry packet; length is passed
        // in by the caller, not derived from values.
        int[] packet = new int[11 + values.length];
        // Byte 3 is 0xff and the type 0x51 sits at index 4, the sub-type at 5 and the five clock
        // fields at 6 to 10.
        int[] head = {0xab, 0, length, 0xff, 0x51, kind, NOW[0], NOW[1], NOW[2], NOW[3], NOW[4]};
        System.arraycopy(head, 0, packet, 0, 11);
        System.arraycopy(values, 0, packet, 11, values.length);
        bandSends(packet);
    }

    @Test
    public void mainScreenHasTwoTabsBindsTheBandAndAsksBeforeClosing() {
        pairedBand();
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        // The labels are read from each tab's custom view, not from the tab's own text.
        assertEquals("Home", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.text)).getText().toString());
        assertEquals("Mine", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.text)).getText().toString());
        // Starting the screen connects the band service to the paired address.
        assertEquals("C0:11:22:33:44:55", BluetoothService.connectedAddress);
        // pages change only through the tabs
        assertFalse(main.viewPager.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)));
        tabs.getTabAt(1).select();
        assertEquals(1, main.viewPager.getCurrentItem());

        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The psw view closes the dialog without finishing; the confirm view on the second dialog
        // finishes the screen, and the restart-main flag ends false.
        dialog.findViewById(R.id.psw).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(main.isFinishing());
        assertFalse(AppPrefs.isRestartMain(app));
    }

    @Test
    public void realtimeHeartRateIsShownUploadedAndAnswered() {
        VendorServer.User user = loggedIn("ann");
        pairedBand();
        MainActivity main = startMain();
        // A realtime heart-rate packet whose last byte, 72, is the shown value.
        bandSends(0xab, 0, 4, 0xff, 0x31, 0x09, 72);
        assertEquals("72", text(main, R.id.mTvRealtime_hrdata));
        assertEquals("Connected", text(main, R.id.mTvLinkStatus));
        // The band-connect flag is 1 once data has arrived, against 2 after a disconnect.
        assertEquals(1, AppPrefs.getBandConnectFlag(app));
        waitFor(() -> stored(user.id, "postMultiValueCommon.jsonl").contains("\"hr\":72"));
        assertTrue(stored(user.id, "postMultiValueCommon.jsonl").contains("\"bandNum\":\"C0:11:22:33:44:55\""));
        // date sync from a week back, then the two switch commands
        assertTrue(commands().get(0), commands().get(0).startsWith("(0x) AB-00-09-FF-51-80"));
        // Three commands so far: the date sync first, then the two switch commands.
        assertEquals(3, commands().size());
        idleFor(5000);
        // The fourth command, index 3, comes due after 5 s, and after a further 60 s the count is
        // 5.
        assertEquals("(0x) AB-00-04-FF-31-0A-01", commands().get(3));
        idleFor(60000);
        assertEquals(5, commands().size());

        bandSends(0xab, 0, 4, 0xff, 0x31, 0x09, 255);
        // 255 is shown as "--" rather than as a number.
        assertEquals("--", text(main, R.id.mTvRealtime_hrdata));
        // with byte 3 at 0 the parser decodes no heart rate: the packet is passed over
        bandSends(0xab, 0, 4, 0, 0x31, 0x09, 72);
        assertEquals("--", text(main, R.id.mTvRealtime_hrdata));
    }

    @Test
    public void timedHeartRateSendsTheGroupSettings() {
        loggedIn("ann");
        pairedBand();
        AppPrefs.saveGroupValue(app, "hrInterval", 10);
        AppPrefs.saveGroupValue(app, "bpInterval", 60);
        AppPrefs.saveGroupValue(app, "spo2Interval", 30);
        AppPrefs.saveGroupValue(app, "stInterval", 20);
        startMain();
        bandSends(0xab, 0, 4, 0xff, 0x31, 0x0a, 80);
        // The saved intervals hr 10, spo2 30, bp 60, st 20 appear as 0A-1E-3C-14, in that order
        // and not in the order they were saved.
        assertTrue(commands().contains("(0x) AB-00-07-FF-94-80-0A-1E-3C-14"));
        assertTrue(commands().stream().anyMatch(c -> c.startsWith("(0x) AB-00-0B-FF-93-80")));

        // once current data arrived, heart rates no longer trigger the sequence
        int before = commands().size();
        // A current-data record (type 0x51, sub-type 0x08); after it, a further heart rate adds no
        // commands.
        bandSends(0xab, 0, 0x0e, 0xff, 0x51, 0x08, 0, 0, 100, 0, 0, 20, 0, 0, 0, 0, 0);
        bandSends(0xab, 0, 4, 0xff, 0x31, 0x0a, 81);
        assertEquals(before, commands().size());
    }

    @Test
    public void measurementsReachTheHomeTabAndTheServer() {
        VendorServer.User user = loggedIn("ann");
        pairedBand();
        MainActivity main = startMain();
        // one-button measurement: heart rate, spo2, blood pressure
        bandSends(0xab, 0, 0x0a, 0xff, 0x32, 0, 70, 98, 121, 79);
        assertEquals("121/79", text(main, R.id.mTvBp));
        assertEquals("98%", text(main, R.id.mTvSpo));
        waitFor(() -> stored(user.id, "postMultiValueCommon.jsonl").contains("\"resp\":17"));
        // current steps, calories and sleep
        bandSends(0xab, 0, 0x0e, 0xff, 0x51, 0x08, 0, 0x01, 0x02, 0, 0, 90, 1, 35, 2, 10, 3);
        // Steps come from the two bytes 0x01, 0x02: 1 × 256 + 2 = 258; calories are the 90 after
        // them.
        assertEquals("258", text(main, R.id.mTvSteps));
        assertEquals("90 kcal", text(main, R.id.mTvCalorie));
        waitFor(() -> stored(user.id, "postPmCal.jsonl").contains("\"pm\":\"258\""));
        // The pairs 1,35 and 2,10 are hours and minutes: 2h10m is stored as deep sleep, and 1h35m
        // + 2h10m gives the 3h45m sum.
        waitFor(() -> stored(user.id, "postMultiValueCommon.jsonl").contains("\"sleepSum\":\"3h45m\""));
        assertTrue(stored(user.id, "postMultiValueCommon.jsonl").contains("\"sleepDeep\":\"2h10m\""));
        // immunity, battery, alarm
        bandSends(0xab, 0, 4, 0xff, 0x31, 0x41, 7);
        waitFor(() -> stored(user.id, "postMultiValueCommon.jsonl").contains("\"imm\":7"));
        bandSends(0xab, 0, 0x05, 0xff, 0x91, 0, 0, 86);
        // The last byte of the 0x91 packet, 86, is shown as the battery percentage.
        assertEquals("86%", text(main, R.id.mTvHomeBattery));
        timed(0x0b, 0x18, 5);
        // The alarm's value 5 becomes the seconds after the band's 10:30 clock, giving a start
        // time of 10:30:05 today.
        waitFor(() -> stored(user.id, "submitNewSeizure.jsonl").contains(String.format("\"timeStart\":\"20%02d-%02d-%02d 10:30:05\"", NOW[0], NOW[1], NOW[2])));
        // display-only heart rate
        bandSends(0xab, 0, 4, 0xff, 0x84, 0, 66);
        // A 0x84 packet updates the realtime field on the screen.
        assertEquals("66", text(main, R.id.mTvRealtime_hrdata));
    }

    @Test
    public void bandInfoSavesTheFirmwareVersionAndFeatures() {
        pairedBand();
        startMain();
        bandSends(0xab, 0, 0x0f, 0xff, 0x92, 0xc0, 1, 23, 4, 0, 0, 0, 0, 0, 0, 0, 11, 0);
        assertEquals("1.230", AppPrefs.getFirmwareVersion(app));
        assertTrue(BandFeatures.continuousModeOptimized);
        // One info packet sets the saved firmware string and both feature flags, one true and one
        // false.
        assertFalse(BandFeatures.extendedFeatures);
    }

    @Test
    public void periodicUploadSendsTheBufferedBatch() {
        VendorServer.User user = loggedIn("ann");
        pairedBand();
        MainActivity main = startMain();
        timed(0x0a, 0x11, 60);                  // heart rate
        timed(0x0a, 0x12, 95);                  // spo2 at the same time
        timed(0x0a, 0x13, 36, 5);               // temperature
        timed(0x0a, 0x14, 118, 76);             // blood pressure
        timed(0x0a, 0x20, 0, 0, 0, 0, 2, 88, 97, 125, 80); // hourly record
        // Two sleep records, the second with byte 3 at 0x00; the list keeps one, matching sleepId
        // 2 and sleep 1 × 256 + 44 = 300 in the batch.
        bandSends(0xab, 0, 0x0b, 0xff, 0x52, 0, NOW[0], NOW[1], NOW[2], 1, 0, 2, 1, 44);
        bandSends(0xab, 0, 0x0b, 0x00, 0x52, 0, NOW[0], NOW[1], NOW[2], 1, 0, 3, 0, 10);
        // One heart rate in hrList; the hourly record's 88 is held in hourList instead.
        assertEquals(1, main.hrList.size());
        assertEquals(1, main.sleepList.size());

        // An empty Message starts one upload pass.
        main.uploadHandler.sendMessage(new Message());
        idleFor(0);
        // the band is asked for newer records 5 s later, without holding the main thread
        assertTrue(commands().isEmpty());
        idleFor(5000);
        assertTrue(commands().size() >= 3);
        // The buffers empty once the server has taken the batch.
        waitFor(() -> main.hrList.isEmpty() && main.sleepList.isEmpty());
        String batch = stored(user.id, "postMultiValueCommon.jsonl");
        // the hourly record goes out beside the high-frequency readings
        assertTrue(batch, batch.contains("\"hr\":88") && batch.contains("\"hr\":60"));
        assertTrue(batch, batch.contains("\"spo2\":97") && batch.contains("\"bpHigh\":125") && batch.contains("\"bpLow\":80"));
        // resp 17 appears again though no packet carried it.
        assertTrue(batch, batch.contains("\"resp\":17"));
        // The bytes 36 and 5 give 36.5, shown on screen beside 36.5 × 9 / 5 + 32 = 97.7 ℉.
        assertTrue(batch, batch.contains("\"st\":36.5"));
        assertTrue(batch, batch.contains("\"bpHigh\":118"));
        assertTrue(batch, batch.contains("\"sleep\":300") && batch.contains("\"sleepId\":2"));
        assertEquals("36.5℃/97.7℉", text(main, R.id.mTvSt));
        assertEquals("118/76", text(main, R.id.mTvBp));
        // Every buffer is empty after the pass, not just the two checked above.
        assertTrue(main.spo2List.isEmpty() && main.bpList.isEmpty() && main.tempList.isEmpty() && main.hourList.isEmpty());
    }

    @Test
    public void rawPacketsAreLoggedAndFullFilesUploaded() throws Exception {
        VendorServer.User user = loggedIn("ann");
        pairedBand();
        MainActivity main = startMain();
        bandSends(0xab, 0, 4, 0xff, 0x84, 0, 66);
        File watch = new File(Environment.getExternalStorageDirectory(), "bandsync/watchData");
        File[] logs = watch.listFiles();
        assertEquals(1, logs.length);
        // A single log file holds the packet as decimal bytes: 0xab = 171, 0xff = 255, 0x84 = 132.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains(";[171, 0, 4, 255, 132, 0, 66]"));

        File full = new File(watch, "full.txt");
        // A 60001-byte file named full.txt, plus an older file already in copyData.
        Files.write(full.toPath(), new byte[60001]);
        File copied = new File(Environment.getExternalStorageDirectory(), "bandsync/copyData/old.txt");
        copied.getParentFile().mkdirs();
        Files.write(copied.toPath(), "old".getBytes());
        long start = System.currentTimeMillis();
        main.fileHandler.sendMessage(new Message());
        idleFor(0);
        // the pauses between uploads (4 s in all) are not spent on the main thread
        assertTrue(System.currentTimeMillis() - start < 2000);
        waitFor(() -> !full.exists() && !copied.exists());
        // full.txt arrives whole under upload and old.txt under uploadHistory, and both are
        // removed locally.
        assertEquals(60001, new File(server.dataDir, "users/" + user.id + "/upload/full.txt").length());
        assertEquals("old", serverLog("users/" + user.id + "/uploadHistory/old.txt"));
    }

    /** The channels NettyClient has registered so far, as its handler logs them. */
    private static long registrations() {
        // Counts log lines under the client's tag whose message is exactly "registered".
        return ShadowLog.getLogsForTag("netty长连接===").stream().filter(l -> l.msg.equals("registered")).count();
    }

    @Test
    public void packetsAreStreamedToTheReceiverWithHeartbeatsAndReconnects() throws Exception {
        VendorServer.User user = loggedIn("ann");
        pairedBand();
        startMain();
        bandSends(0xab, 0, 4, 0xff, 0x84, 0, 66);
        // type=1 carries the band packet, with the device id built from the address with dashes in
        // place of colons; type=2 messages follow.
        waitFor(() -> serverLog("tcp.log").contains("type=1 userId=" + user.id + " deviceId=C0-11-22-33-44-55 data=[171, 0, 4, 255, 132, 0, 66]"));
        waitFor(() -> serverLog("tcp.log").contains("type=2"));

        // the receiver stops: the client's own reconnect is refused while it is down
        int port = server.tcp.getLocalPort();
        long registered = registrations();
        server.stop();
        // The count grows with the client's own reconnect attempt, and its instance is cleared
        // while the server is down.
        waitFor(() -> registrations() > registered && NettyClient.instance == null);
        // it starts again: the client's retries connect again on their own, and it streams
        server = new VendorServer(server.dataDir);
        server.start(0, port);
        // the retry's connect can finish before it has started its message thread
        waitFor(() -> NettyClient.instance != null && NettyClient.instance.channel != null && NettyClient.instance.handler != null);
        bandSends(0xab, 0, 4, 0xff, 0x84, 0, 67);
        waitFor(() -> serverLog("tcp.log").contains("data=[171, 0, 4, 255, 132, 0, 67]"));
    }

    @Test
    public void repliesFromTheReceiverKeepTheConnection() throws Exception {
        loggedIn("ann");
        pairedBand();
        ServerSocket receiver = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        receiver.setSoTimeout(20000);
        // Set before startMain so the client connects to this socket instead of the fake server.
        NettyClient.port = receiver.getLocalPort();
        startMain();
        try (Socket socket = receiver.accept()) {
            socket.setSoTimeout(20000);
            // A length-delimited type-2 message; the client logs the reply it receives under the
            // tag polled below.
            SensInfo.SensMessage.newBuilder().setType(2).build().writeDelimitedTo(socket.getOutputStream());
            waitFor(() -> !ShadowLog.getLogsForTag("回复的消息：").isEmpty());
            bandSends(0xab, 0, 4, 0xff, 0x84, 0, 66);
            SensInfo.SensMessage message;
            // Reads past messages of any other type until the type-1 message carrying the band
            // packet.
            do {
                message = SensInfo.SensMessage.parseDelimitedFrom(socket.getInputStream());
            } while (message.getType() != 1);
            assertEquals("[171, 0, 4, 255, 132, 0, 66]", message.getDataList().toString());
            AppPrefs.saveRestartMain(app, false); // the receiver goes away with the test
        } finally {
            receiver.close();
        }
    }

    @Test
    public void disconnectResetsAndReconnectsUntilDataArrives() {
        pairedBand();
        MainActivity main = startMain();
        bandSends(0xab, 0, 4, 0xff, 0x31, 0x09, 72);
        // syncPending is already false once band data has arrived.
        assertFalse(main.syncPending);
        mainController.pause().resume(); // the user leaves the screen and returns
        app.sendBroadcast(new Intent("com.wakeup.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED"));
        idleFor(0);
        assertEquals("Not connected", text(main, R.id.mTvLinkStatus));
        assertEquals("--", text(main, R.id.mTvRealtime_hrdata));
        // The band-connect flag drops to 2 on disconnect.
        assertEquals(2, AppPrefs.getBandConnectFlag(app));
        assertTrue(main.syncPending && main.realtimeEnabled);
        // The service reference is released along with the connection.
        assertNull(main.service);

        idleFor(2000);
        // A scan timer and its task exist 2 s after the disconnect.
        assertTrue(main.scanTimer != null && main.scanTask != null);
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(main.bluetoothAdapter).getLeScanCallbacks()) {
            // Reports the band to every registered LE scan callback, as if a scan had found it.
            callback.onLeScan(band, -50, new byte[0]);
        }
        waitFor(() -> main.service != null);
        bandSends(0xab, 0, 4, 0xff, 0x31, 0x09, 75);
        // Data arriving after the reconnect cancels the scan timer.
        assertNull(main.scanTimer);
        assertEquals("Connected", text(main, R.id.mTvLinkStatus));
    }

    /** The user pulls the home tab down to refresh. */
    private static SwipeRefreshLayout pull(MainActivity main) throws Exception {
        SwipeRefreshLayout refresh = main.findViewById(R.id.mSwipeRefreshLayout);
        refresh.setRefreshing(true);
        // Reads the private mListener field so the screen's refresh listener can be called
        // directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    @Test
    public void homeViewGoneWhileAttachedTakesNoLateCallbacks() throws Exception {
        pairedBand();
        MainActivity main = startMain();
        pull(main);
        Fragment home = main.fragments[0];
        // Detaching destroys the fragment's view while the fragment stays with the activity.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        idleFor(2000); // the refresh would end now
        bandSends(0xab, 0, 4, 0xff, 0x84, 0, 66);
        // After the refresh delay and a new packet, the fragment is still attached with no view,
        // and the test passes only if neither step touched that view.
        assertTrue(home.getActivity() != null && home.getView() == null);
    }

    @Test
    public void readingsThatArriveDuringAnUploadWaitForTheNext() {
        loggedIn("ann");
        pairedBand();
        MainActivity main = startMain();
        timed(0x0a, 0x11, 60);
        synchronized (server) { // the server is still answering the upload
            main.uploadHandler.sendMessage(new Message());
            idleFor(0);
            // 61 arrives after the pass has started, while the lock on server is still held.
            timed(0x0a, 0x11, 61);
        }
        waitFor(() -> main.hrList.size() < 2);
        assertEquals(1, main.hrList.size());
        // 60 left with the upload; 61 stays for the next pass.
        assertEquals(61, main.hrList.get(0).get("hrFre"));
    }

    @Test
    public void unbindingTwiceThenClosingUnbindsOnce() {
        pairedBand();
        MainActivity main = startMain();
        main.disconnectBand();
        // The second call comes after the band is already unbound.
        main.disconnectBand();
        mainController.pause().stop().destroy();
        // Cleared because the activity has already been destroyed here.
        mainController = null;
        // Across both calls and destroy, serviceConnection is unbound exactly once.
        assertEquals(1, java.util.Collections.frequency(shadowOf(app).getUnboundServiceConnections(), main.serviceConnection));
    }

    @Test
    public void homeTabRefreshMeasuresWhenUnlinkedAndButtonsWork() throws Exception {
        pairedBand();
        MainActivity main = startMain();
        // Status 0 shows "Not connected" on the home tab.
        EventDispatcher.getInstance().notifyStatusChanged(0);
        idleFor(0);
        assertEquals("Not connected", text(main, R.id.mTvLinkStatus));
        // Cleared so the assertion below shows the pull itself reconnects.
        BluetoothService.connectedAddress = null;
        SwipeRefreshLayout refresh = pull(main);
        idleFor(0);
        assertEquals("C0:11:22:33:44:55", BluetoothService.connectedAddress);
        idleFor(2000);
        assertFalse(refresh.isRefreshing());
        // After 2 s the refresh indicator stops and connectedAddress is null again.
        assertNull(BluetoothService.connectedAddress);

        BluetoothService.sentCommands.clear();
        BluetoothService.connectedAddress = "C0:11:22:33:44:55";
        main.findViewById(R.id.mTest02).performClick();
        idleFor(0);
        // The mTest02 button's command ends in 00 where the command sent after connecting ends in
        // 01.
        assertTrue(commands().contains("(0x) AB-00-04-FF-31-0A-00"));
        main.findViewById(R.id.mBtnEcg).performClick();
        assertEquals(EcgActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A system ACL-connected broadcast produces the connected toast.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        idleFor(0);
        assertEquals("蓝牙已连接", ShadowToast.getTextOfLatestToast());
    }
}
