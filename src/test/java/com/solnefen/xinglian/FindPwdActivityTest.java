/*
 * Tests the password-reset screen against the test server: first a full reset using a code taken
 * from the server's mail log. It then checks the toasts for an unknown mailbox, a mismatched
 * confirmation, a wrong code and each empty or invalid field.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FindPwdActivityTest extends AppTest {

    private FindPwdActivity activity;

    /**
     * Sets all four fields at once, so each case fully replaces the previous case's input.
     */
    private void fill(String mailbox, String pwd, String confirm, String code) {
        activity.mailboxEdit.setText(mailbox);
        activity.passwordEdit.setText(pwd);
        activity.confirmPasswordEdit.setText(confirm);
        activity.codeEdit.setText(code);
    }

    @Test
    public void resetsThePasswordWithTheMailedCode() throws Exception {
        addUser("alice", "secret1", "alice@mail.test");
        activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        fill("alice@mail.test", "newpass1", "newpass1", "");
        activity.sendCodeButton.performClick();
        // The button is disabled at once, before anything arrives from the server.
        assertFalse(activity.sendCodeButton.isEnabled());
        waitFor(() -> !serverLog("mail.log").isEmpty());
        // mailedCode takes the last code logged for this mailbox.
        activity.codeEdit.setText(mailedCode("alice@mail.test"));
        activity.confirmButton.performClick();
        waitFor(activity::isFinishing);
        // The reset is checked on the server's stored user, not on the phone.
        assertEquals("newpass1", server.users.get("alice").pwd);
    }

    @Test
    public void unknownMailboxAndWrongInputAreReported() {
        activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        fill("nobody@mail.test", "newpass1", "newpass2", "123456");
        activity.sendCodeButton.performClick();
        waitForToast("mailbox not registered");
        // The focus-loss listeners are called directly. The mismatch (newpass1 vs newpass2) toasts
        // at once, while the code's toast is awaited with waitForToast.
        activity.confirmPasswordEdit.getOnFocusChangeListener().onFocusChange(activity.confirmPasswordEdit, false);
        assertEquals(activity.getString(R.string.pwd_match_error), ShadowToast.getTextOfLatestToast());
        activity.codeEdit.getOnFocusChangeListener().onFocusChange(activity.codeEdit, false);
        waitForToast(activity.getString(R.string.code_error));

        // Each row holds mailbox, password, confirmation, code and the name of the expected
        // string. The toast is read right after the click with no waiting, so each message must be
        // shown synchronously by the click.
        String[][] cases = {
                {"", "newpass1", "newpass1", "1", "mailbox_empty_error"},
                {"m@x", "", "newpass1", "1", "pwd_empty_error"},
                {"m@x", "new", "new", "1", "pwd_length_error"},
                {"m@x", "newpass1", "newpass2", "1", "pwd_match_error"},
                {"m@x", "newpass1", "newpass1", "", "code_empty_error"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            activity.confirmButton.performClick();
            // The name is resolved to its id at runtime and also labels a failing assert.
            int id = activity.getResources().getIdentifier(c[4], "string", activity.getPackageName());
            assertEquals(c[4], activity.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // Input that passes the local checks still gets the unknown-mailbox toast, and the screen
        // stays open.
        fill("m@x", "newpass1", "newpass1", "123456");
        activity.confirmButton.performClick();
        waitForToast("mailbox not registered");
        assertFalse(activity.isFinishing());
    }
}
