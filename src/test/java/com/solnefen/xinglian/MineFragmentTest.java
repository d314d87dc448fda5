/*
 * Robolectric tests of the main screen's second tab. mine() and mineWithBand() select tab index 1,
 * settle it with idleFor(0) and return the view of fragments[1]. Each test then checks the labels
 * the tab shows, which screen each row starts, the two logout paths and the symptom report dialog.
 * Started activities are popped one at a time from the application's shadow. An intent left unread
 * after a click is returned by the next read instead of the one expected.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.bracelet.AppPrefs;
import app.bracelet.PrefsStore;
import cn.jpush.android.api.JPushInterface;
import com.google.android.material.tabs.TabLayout;
import com.solnefen.xinglian.webView.HealthStatisticsWebActivity;
import com.solnefen.xinglian.webView.InfoWebActivity;
import com.solnefen.xinglian.webView.SleepDiaryWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import vendor.server.VendorServer;

public class MineFragmentTest extends AppTest {

    /**
     * Set by mine() or mineWithBand(), so a test can check whether the activity is finishing after
     * a row click.
     */
    private MainActivity main;

    /**
     * Builds MainActivity through create, start and resume, then switches to tab index 1. The tab
     * switch is settled with idleFor(0) before fragments[1] is read, so its view exists when
     * returned.
     */
    private View mine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        idleFor(0);
        return main.fragments[1].getView();
    }

    /** The Mine tab of the main screen with a band paired. */
    private View mineWithBand() {
        // The tests that call pairedBand first take this path through startMain. The steps after
        // it match mine().
        main = startMain();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        idleFor(0);
        return main.fragments[1].getView();
    }

    /**
     * A wrong id gives a NullPointerException, and a non-text view gives a ClassCastException.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The idle before the click lets earlier work finish, and the idle after lets the click's
     * start run. If the click starts nothing, getNextStartedActivity returns null and this throws.
     */
    private String opened(View root, int id) {
        idleFor(0);
        root.findViewById(id).performClick();
        idleFor(0);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsAccountDeviceVersionAndOpensEachScreen() {
        // The account 'ann' is expected in the header and again, with its password, in the account
        // dialog.
        loggedIn("ann");
        // no band: the address a logout left, as read back after a restart
        PrefsStore.putString(app, PrefsStore.KEY_DEVICE_ADDRESS, new String(""));
        // Unlike the second test, menuIds2 is not saved here, and the sleep diary row is expected
        // to be GONE.
        View root = mine();
        assertEquals("ann", text(root, R.id.tv_user_name));
        assertEquals("None", text(root, R.id.tv_device));
        assertEquals("Not linked", text(root, R.id.tv_connect_status));
        assertEquals("V1.0", text(root, R.id.tv_version));
        assertEquals(View.GONE, root.findViewById(R.id.rl_sleep_diary).getVisibility());

        // Each opened call pops exactly one intent, so every row here must start exactly one
        // activity.
        assertEquals(OTAActivity.class.getName(), opened(root, R.id.item_OTA));
        assertEquals(DoNotDisturbActivity.class.getName(), opened(root, R.id.item_do_not_disturb));
        assertEquals(GroupInfoActivity.class.getName(), opened(root, R.id.item_user_info));
        assertEquals(InfoWebActivity.class.getName(), opened(root, R.id.info_web));
        assertEquals(HealthStatisticsWebActivity.class.getName(), opened(root, R.id.item_health_statistics));
        assertEquals(LanguageActivity.class.getName(), opened(root, R.id.item_language));
        assertEquals(PrivacyActivity.class.getName(), opened(root, R.id.item_privacy));

        // The info editor opens a dialog, not a screen. Its fields are read from the dialog's
        // decor view because they are not under root.
        root.findViewById(R.id.tv_info_editor).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        assertEquals("Account : ann", text(account.getWindow().getDecorView(), R.id.tv_account));
        assertEquals("Password : secret1", text(account.getWindow().getDecorView(), R.id.tv_accountPwd));

        // Kept last because with no band the device row starts the scan screen and finishes
        // MainActivity.
        assertEquals(DeviceScanActivity.class.getName(), opened(root, R.id.item_device));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sleepDiaryRowShowsForMenuTwoAndDeviceRowLogsOutLocally() {
        loggedIn("ann");
        pairedBand();
        // With menuIds2 set to 2, the sleep diary row is expected to be VISIBLE.
        AppPrefs.saveGroupValue(app, "menuIds2", 2);
        View root = mineWithBand();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_sleep_diary).getVisibility());
        // The expected text has two spaces between the label and the address.
        assertEquals("Band  C0:11:22:33:44:55", text(root, R.id.tv_device));
        assertEquals(SleepDiaryWebActivity.class.getName(), opened(root, R.id.rl_sleep_diary));

        idleFor(0);
        // With a band paired, the device row asks for confirmation, and the confirm view of the
        // latest dialog runs the local logout.
        root.findViewById(R.id.item_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ad_confirm).performClick();
        // The default "x" would come back if the key were removed, so an empty result shows the
        // address was overwritten with an empty string.
        assertEquals("", PrefsStore.getString(app, PrefsStore.KEY_DEVICE_ADDRESS, "x"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The mask checks only FLAG_ACTIVITY_CLEAR_TASK, so other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The local logout keeps the account name, unlike the server logout in the next test.
        assertEquals("ann", AppPrefs.getAccountInfo(app, "account"));
    }

    @Test
    public void serverLogoutClearsTheUserBandAndPush() {
        loggedIn("ann");
        pairedBand();
        // This alias must be cleared by the logout, as checked through JPushInterface.alias.
        JPushInterface.setAlias(app, 1, "ann");
        View root = mineWithBand();
        root.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ad_confirm).performClick();
        // This logout waits on the server's reply, so the test waits for the start instead of
        // reading it at once.
        Intent login = waitForStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", AppPrefs.getAccountInfo(app, "account"));
        // After logout the token is expected to read back as "default".
        assertEquals("default", AppPrefs.getLoginString(app, "token"));
        assertEquals("", PrefsStore.getStringOrEmpty(app, PrefsStore.KEY_DEVICE_ADDRESS));
        assertNull(JPushInterface.alias);
        // The server side must also drop the user's token.
        assertNull(server.users.get("ann").token);
    }

    @Test
    public void logoutEndsAfterTheUserLeftTheScreen() {
        loggedIn("ann");
        pairedBand();
        mineWithBand().findViewById(R.id.btn_logout).performClick();
        // The confirm click and the teardown of MainActivity both happen inside this block. The
        // logout reply is therefore handled after the screen is gone, and the login screen must
        // still start.
        synchronized (server) { // the server is still answering
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ad_confirm).performClick();
            mainController.pause().stop().destroy();
            mainController = null;
        }
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertEquals("", AppPrefs.getAccountInfo(app, "account"));
    }

    @Test
    public void symptomReportIsSentAndTheDialogShowsItsResult() {
        // The returned user's id is the one under which the server's stored report is read below.
        VendorServer.User user = loggedIn("ann");
        View root = mine();
        root.findViewById(R.id.item_reported).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Before submit, only the input is shown and the result view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_result).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_symptom)).setText("headache");
        dialog.findViewById(R.id.btn_submit).performClick();
        // After the reply, the dialog hides the input and shows the result.
        waitFor(() -> dialog.findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.et_symptom).getVisibility());
        // The stored report must carry the typed text in its symptomOther field.
        assertTrue(stored(user.id, "submitNewSeizure.jsonl").contains("\"symptomOther\":\"headache\""));
        dialog.findViewById(R.id.btn_close).performClick();
        // Closing dismisses this same dialog, so the latest dialog is no longer showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
