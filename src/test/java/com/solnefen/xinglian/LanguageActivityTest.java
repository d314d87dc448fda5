/*
 * Checks the language switches: turning one on opens a confirm dialog, cancel turns the switch
 * back off and saves nothing, and confirm stores the language code, restarts MainActivity in a
 * cleared task and changes the strings that later activities load. The current language's switch
 * stays on and stops taking clicks.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.bracelet.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LanguageActivityTest extends AppTest {

    @Test
    public void confirmedLanguageIsSavedAndApplied() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        activity.chineseSwitch.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(activity.chineseSwitch.isChecked());
        // Cancelling leaves the saved language at its starting value.
        assertEquals("", AppPrefs.getLanguage(app));

        activity.chineseSwitch.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("zh", AppPrefs.getLanguage(app));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the old activity stack, so no screen built with the
        // previous language stays behind.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An activity built after "zh" was saved resolves the login string in Chinese.
        assertEquals("登录", login.getString(R.string.login));
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Being unclickable, the current language's switch can't be turned off on its own.
        assertTrue(again.chineseSwitch.isChecked() && !again.chineseSwitch.isClickable());

        again.englishSwitch.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("en", AppPrefs.getLanguage(app));
        // Switching back to "en" takes effect for the next activity in the same way.
        assertEquals("Log in", Robolectric.buildActivity(LoginActivity.class).setup().get().getString(R.string.login));
    }
}
