package com.solnefen.xinglian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.band.BandFeatures;
import app.band.command.BleCommander;
import app.bracelet.AppPrefs;
import app.util.HexUtil;
import app.bracelet.EventDispatcher;
import app.bracelet.FileLogger;
import app.bracelet.LoadingDialog;
import app.bracelet.NettyClient;
import app.bracelet.PrefsStore;
import cn.jpush.android.api.JPushInterface;
import com.wakeup.mylibrary.service.BluetoothService;
import io.netty.util.concurrent.GlobalEventExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vendor.server.VendorServer;

/**
 * Runs each test against a fresh vendor server stand-in on 127.0.0.1, with the app's singletons
 * reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public VendorServer server;
    public Application app;
    public org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new VendorServer(Files.createTempDirectory("vendor").toFile());
        server.start(0, 0);
        MyApplication.serverUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/wearable";
        NettyClient.host = "127.0.0.1";
        NettyClient.port = server.tcp.getLocalPort();
        NettyClient.instance = null;
        BleCommander.instance = null;
        BleCommander.appContext = null;
        EventDispatcher.instance = null;
        LoginActivity.instance = null;
        LoadingDialog.dialog = null;
        FileLogger.appContext = app;
        FileLogger.currentLogFile = null;
        FileLogger.logWriter = null;
        BandFeatures.continuousModeOptimized = false;
        BandFeatures.extendedFeatures = false;
        BandFeatures.sleepStatsOptimized = false;
        JPushInterface.alias = null;
        JPushInterface.tags.clear();
        BluetoothService.sentCommands.clear();
        BluetoothService.connectedAddress = null;
        // ButterKnife re-enables clicks from the main looper, which a finished test no longer runs
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void stopServer() throws Exception {
        AppPrefs.saveRestartMain(app, false); // no socket reconnects once the test is over
        if (mainController != null) {
            mainController.pause().stop().destroy(); // stops its threads and timers
        }
        // a connect the screen's close cut short retries on netty's global executor: it connects,
        // then closes below
        try {
            GlobalEventExecutor.INSTANCE.awaitInactivity(20, TimeUnit.SECONDS);
        } catch (IllegalStateException neverStarted) {
            // no retry ever ran
        }
        if (NettyClient.instance != null) {
            NettyClient.instance.disconnect();
        }
        server.stop();
    }

    /** Points the app at a port nothing listens on, as when the phone has no network. */
    public static void serverUnreachable() throws java.io.IOException {
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        MyApplication.serverUrl = "http://127.0.0.1:" + free.getLocalPort() + "/wearable";
    }

    /** Idles the main looper until the condition holds, while the app's network threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A registered user, as the app's registration leaves one on the server. */
    public VendorServer.User addUser(String account, String pwd, String mailbox) {
        VendorServer.User user = new VendorServer.User();
        user.id = server.users.size() + 1;
        user.account = account;
        user.pwd = pwd;
        user.mailbox = mailbox;
        server.users.put(account, user);
        return user;
    }

    /** A user logged in on this phone, as LoginActivity leaves the stored account. */
    public VendorServer.User loggedIn(String account) {
        VendorServer.User user = addUser(account, "secret1", account + "@mail.test");
        user.token = "token-" + account;
        AppPrefs.saveAccountInfo(app, "account", account, "accountPwd", "secret1");
        AppPrefs.saveLoginInfo(app, "id", user.id, "token", user.token, "nickName", account);
        return user;
    }

    /** Logs in on the login screen, as its user types and taps. */
    public LoginActivity login(String account, String pwd) {
        LoginActivity activity = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.et_login_user)).setText(account);
        ((android.widget.EditText) activity.findViewById(R.id.et_login_pwd)).setText(pwd);
        activity.findViewById(R.id.iv_login).performClick();
        return activity;
    }

    /** A band paired on this phone, as DeviceScanActivity stores it. */
    public void pairedBand() {
        PrefsStore.putString(app, PrefsStore.KEY_DEVICE_ADDRESS, "C0:11:22:33:44:55");
        PrefsStore.putString(app, "device_name", "Band");
        AppPrefs.saveMsBandInfo(app, "bandMac", "C0:11:22:33:44:55");
    }

    /** MainActivity with the band's service bound and connected, as after pairing. */
    public MainActivity startMain() {
        BluetoothService band = org.robolectric.Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, BluetoothService.class), band.onBind(null));
        mainController = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> BluetoothService.notificationsEnabled);
        BluetoothService.sentCommands.clear();
        return mainController.get();
    }

    /** One packet from the band, as its service broadcasts it. */
    public void bandSends(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        app.sendBroadcast(new Intent("com.wakeup.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("com.wakeup.ourtoken.bluetooth.le.EXTRA_DATA", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The commands sent to the band, as hex strings. */
    public static java.util.List<String> commands() {
        java.util.List<String> list = new java.util.ArrayList<>();
        for (byte[] c : BluetoothService.sentCommands) list.add(HexUtil.toHexDump(c));
        return list;
    }

    public String stored(int userId, String file) {
        return serverLog("users/" + userId + "/" + file);
    }

    /** A file the server wrote under its data folder, "" while there is none. */
    public String serverLog(String file) {
        File f = new File(server.dataDir, file);
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The code the server mailed to this mailbox, as its user reads it. */
    public String mailedCode(String mailbox) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("to " + java.util.regex.Pattern.quote(mailbox) + ": your verification code is (\\d+)").matcher(serverLog("mail.log"));
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }
}
