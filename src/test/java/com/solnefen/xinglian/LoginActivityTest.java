/*
 * Exercises login from app start to the next screen. The privacy dialog blocks first use until it
 * is agreed to for the current version, and the form checks for an empty user name locally. A good
 * login saves the account, password and session into AppPrefs and sets the push alias and language
 * tag. It then opens the patient record form for a group member without one, pairing when no band
 * address is saved, or the keep-alive service when a band is paired. Server errors and an
 * unreachable server end the loading dialog with a toast.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import app.bracelet.AppPrefs;
import app.bracelet.PrefsStore;
import app.bracelet.LoadingDialog;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import vendor.server.VendorServer;

public class LoginActivityTest extends AppTest {

    @Test
    public void appStartCatchesUncaughtExceptions() {
        // The application object itself is installed as the default handler when the app starts,
        // and the push library is initialised too.
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(JPushInterface.initialized);
    }

    @Test
    public void privacyDialogShowsUntilAgreedForThisVersion() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The policy link opens PrivacyActivity without closing the dialog, which is closed only
        // by agreeing.
        dialog.findViewById(R.id.tv_policy).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores the privacy version, 1 here, in its own preferences file, and a later
        // launch compares against it.
        assertEquals(1, app.getSharedPreferences("isFirstInApp", Context.MODE_PRIVATE).getInt("versionCodePrivacy", -1));

        // Resetting clears the record of the latest dialog, so the null below proves the second
        // launch showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyLoginShowsItsToast() {
        // An empty user name with a valid password.
        LoginActivity activity = login("", "secret1");
        assertEquals(activity.getString(R.string.xing_lian_please_againn_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSavesTheUserAndOpensPairing() {
        VendorServer.User user = addUser("alice", "secret1", "alice@mail.test");
        // no band: the address a logout left, as read back after a restart
        PrefsStore.putString(app, PrefsStore.KEY_DEVICE_ADDRESS, new String(""));
        login("alice", "secret1");
        // The loading dialog shows right after the click and is hidden by the time the next
        // activity starts.
        assertTrue(LoadingDialog.dialog.isShowing());
        Intent next = waitForStartedActivity();
        assertFalse(LoadingDialog.dialog.isShowing());
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", AppPrefs.getAccountInfo(app, "account"));
        assertEquals("secret1", AppPrefs.getAccountInfo(app, "accountPwd"));
        assertEquals(user.id, (int) AppPrefs.getLoginInt(app, "id"));
        assertEquals(server.users.get("alice").token, AppPrefs.getLoginString(app, "token"));
        assertEquals("alice", AppPrefs.getLoginString(app, "nickName"));
        // The alias is the account name, and the tags include the device's language code.
        assertEquals("alice", JPushInterface.alias);
        assertTrue(JPushInterface.tags.contains(Locale.getDefault().getLanguage()));
    }

    @Test
    public void loginErrorShowsCodeAndMessage() {
        addUser("alice", "secret1", "alice@mail.test");
        login("alice", "wrong12");
        // The toast joins a fixed prefix, the server's error code 1 and its message with no
        // separator.
        waitForToast("error==1wrong account or password");
    }

    @Test
    public void unreachableServerEndsTheWaitWithAMessage() throws Exception {
        serverUnreachable();
        LoginActivity activity = login("alice", "secret1");
        waitForToast(activity.getString(R.string.network_error));
        assertFalse(LoadingDialog.dialog.isShowing());
    }

    @Test
    public void groupMemberWithoutPatientRecordOpensIt() {
        addUser("dora", "secret1", "dora@mail.test").groups.put("Neurology", true);
        login("dora", "secret1");
        assertEquals(InfoBingLiActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        // Each interval and switch comes from the Neurology group's settings on the fake server;
        // menuIds2 is 2 here and -1 for the Wellness member below.
        assertEquals(10, AppPrefs.getGroupValue(app, "hrInterval"));
        assertEquals(60, AppPrefs.getGroupValue(app, "bpInterval"));
        assertEquals(30, AppPrefs.getGroupValue(app, "spo2Interval"));
        assertEquals(60, AppPrefs.getGroupValue(app, "stInterval"));
        assertEquals(1, AppPrefs.getGroupValue(app, "secondHrSwitch"));
        assertEquals(2, AppPrefs.getGroupValue(app, "menuIds2"));
    }

    @Test
    public void pairedBandStartsTheKeepAliveService() {
        addUser("erin", "secret1", "erin@mail.test").groups.put("Wellness", true);
        pairedBand();
        login("erin", "secret1");
        Intent[] service = new Intent[1];
        // The array slot lets the lambda keep the started service for the assertion, and polling
        // stops at the first non-null one.
        waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(RecService.class.getName(), service[0].getComponent().getClassName());
        assertEquals(-1, AppPrefs.getGroupValue(app, "menuIds2"));
    }

    @Test
    public void savedLoginIsFilledIn() {
        loggedIn("bob");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account and password saved by the earlier login are put back into the fields.
        assertEquals("bob", activity.mEtLoginUser.getText().toString());
        assertEquals("secret1", activity.mEtLoginPwd.getText().toString());
    }
}
