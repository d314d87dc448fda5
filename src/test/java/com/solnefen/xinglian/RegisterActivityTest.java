/*
 * Tests of the sign-up screen against the test server. Sending a code mails it and disables the
 * button for a 60-second countdown, and a valid submit registers the user and closes the screen.
 * Fields are checked when they lose focus and again on submit. Submit applies its rules in a fixed
 * order and toasts only the first one that fails.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

    private RegisterActivity activity;

    /**
     * Stores the activity in the field so fill and leave act on it.
     */
    private RegisterActivity open() {
        return activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void fill(String mailbox, String account, String pwd, String confirm, String code) {
        activity.mailboxInput.setText(mailbox);
        activity.accountInput.setText(account);
        activity.passwordInput.setText(pwd);
        activity.confirmPasswordInput.setText(confirm);
        activity.codeInput.setText(code);
    }

    /**
     * Runs the field's focus-loss check directly, without moving focus.
     */
    private void leave(EditText field) {
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    @Test
    public void registersWithTheMailedCodeAndCloses() throws Exception {
        open();
        fill("new@mail.test", "newbie", "secret1", "secret1", "");
        activity.sendCodeButton.performClick();
        // The button is disabled as soon as a code is requested.
        assertFalse(activity.sendCodeButton.isEnabled());
        // The test waits until the server's mail log has an entry, so a code exists before
        // mailedCode reads it.
        waitFor(() -> !serverLog("mail.log").isEmpty());
        idleFor(1000);
        // One second into the countdown, the label shows 59 seconds left.
        assertEquals(activity.getString(R.string.reget) + "(59s)", activity.sendCodeButton.getText().toString());
        // After sixty more seconds, the countdown has ended and the button is back to its first
        // label.
        idleFor(60000);
        assertTrue(activity.sendCodeButton.isEnabled());
        assertEquals(activity.getString(R.string.get_code), activity.sendCodeButton.getText().toString());

        activity.codeInput.setText(mailedCode("new@mail.test"));
        activity.registerButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals("new@mail.test", server.users.get("newbie").mailbox);
        assertEquals("secret1", server.users.get("newbie").pwd);
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        open();
        // The server is made unreachable after the screen opens. Submit must then toast a network
        // error and keep the screen open.
        serverUnreachable();
        fill("new@mail.test", "newbie", "secret1", "secret1", "123456");
        activity.registerButton.performClick();
        waitForToast(activity.getString(R.string.network_error));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void focusChecksReportTakenNamesAndWrongInput() throws Exception {
        // alice already exists with this mailbox, so both the mailbox check and the account check
        // fail on focus loss.
        addUser("alice", "secret1", "alice@mail.test");
        open();
        fill("alice@mail.test", "alice", "secret1", "secret2", "000000");
        leave(activity.mailboxInput);
        waitForToast(activity.getString(R.string.mailbox_registered));
        leave(activity.accountInput);
        waitForToast("account already exists");
        // The password checks run locally, so their toasts are read at once, while the mailbox,
        // account and code checks wait on the server.
        leave(activity.confirmPasswordInput);
        assertEquals(activity.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());
        // A 3-character password fails pwd_rule before the match check runs, even though the
        // confirm field still differs.
        activity.passwordInput.setText("abc");
        leave(activity.confirmPasswordInput);
        assertEquals(activity.getString(R.string.pwd_rule), ShadowToast.getTextOfLatestToast());
        leave(activity.codeInput);
        waitForToast(activity.getString(R.string.auth_code_error));
    }

    @Test
    public void submitChecksItsRulesInOrder() {
        open();
        // Each row holds mailbox, account, password, confirm, code and the name of the expected
        // toast string. Each row fails the rule that comes after those it satisfies. The
        // 13-character confirm shows the length rule also covers the confirm field.
        String[][] cases = {
                {"", "a", "secret1", "secret1", "1", "pls_input_mailbox"},
                {"m@x", "", "secret1", "secret1", "1", "pls_enter_username"},
                {"m@x", "a", "", "secret1", "1", "pls_enter_pwd"},
                {"m@x", "a", "abc", "abc", "1", "pwd_rule"},
                {"m@x", "a", "secret1", "secret1234567", "1", "pwd_rule"},
                {"m@x", "a", "secret1", "secret2", "1", "pwd_not_same"},
                {"m@x", "a", "secret1", "secret1", "", "pls_enter_code"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3], c[4]);
            activity.registerButton.performClick();
            // Looks the string up by name, so the table can hold names instead of resource ids.
            int id = activity.getResources().getIdentifier(c[5], "string", activity.getPackageName());
            assertEquals(c[5], activity.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // This input passes every local check, so the request reaches the server, whose reply is
        // the wrong-code error.
        fill("m@x", "a", "sec ret1", "secret1", "123456");
        activity.registerButton.performClick();
        waitForToast("wrong verification code");
        assertFalse(activity.isFinishing());
    }
}
