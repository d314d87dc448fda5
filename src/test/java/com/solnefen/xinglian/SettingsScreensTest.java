/*
 * Tests the tab's smaller screens by building each activity or sending a broadcast. Each test then
 * checks the saved preferences, the loaded page, the ring's progress or the started intent.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.bracelet.ApiUrls;
import app.bracelet.AppPrefs;
import cn.jpush.android.service.JPushMessageReceiver;
import com.solnefen.xinglian.fragment.CountDownView;
import com.solnefen.xinglian.webView.HealthStatisticsWebActivity;
import com.solnefen.xinglian.webView.InfoWebActivity;
import com.solnefen.xinglian.webView.SleepDiaryWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import vendor.server.VendorServer;

/** The Mine tab's smaller screens, the ECG countdown and the push receiver. */
public class SettingsScreensTest extends AppTest {

    @Test
    public void doNotDisturbShowsAndSavesItsSettings() {
        DoNotDisturbActivity activity = Robolectric.buildActivity(DoNotDisturbActivity.class).setup().get();
        // With fresh preferences, the one-time switch is off and the start time shows 0:00.
        assertFalse(activity.oneNotDisturbSwitch.isChecked());
        assertEquals("0:00", activity.startTimeEdit.getText().toString());
        activity.scheduledSwitch.setChecked(true);
        activity.startTimeEdit.setText("22:00");
        activity.endTimeEdit.setText("7:00");
        // Saving closes the screen and stores the scheduled flag as 1 and the one-time flag as 0.
        // A second instance must read the switch and both times back.
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, AppPrefs.getScheduledFlag(app));
        assertEquals(0, AppPrefs.getOneNotDisturbFlag(app));
        DoNotDisturbActivity again = Robolectric.buildActivity(DoNotDisturbActivity.class).setup().get();
        assertTrue(again.scheduledSwitch.isChecked());
        assertEquals("22:00", again.startTimeEdit.getText().toString());
        assertEquals("7:00", again.endTimeEdit.getText().toString());
    }

    @Test
    public void webScreensLoadTheirPagesForTheUser() {
        VendorServer.User user = loggedIn("ann");
        // Each web screen loads its page from the H5 base, with the user's id and token as the
        // query.
        String query = "?id=" + user.id + "&token=" + user.token;
        InfoWebActivity info = Robolectric.buildActivity(InfoWebActivity.class).setup().get();
        assertEquals(ApiUrls.getH5BaseUrl() + "/personInfo" + query, shadowOf(info.webView).getLastLoadedUrl());
        assertEquals(ApiUrls.getH5BaseUrl() + "/healthStatistics" + query, shadowOf((WebView) Robolectric
                .buildActivity(HealthStatisticsWebActivity.class).setup().get().webView).getLastLoadedUrl());
        assertEquals(ApiUrls.getH5BaseUrl() + "/sleepDiary" + query, shadowOf((WebView) Robolectric
                .buildActivity(SleepDiaryWebActivity.class).setup().get().webView).getLastLoadedUrl());
        info.findViewById(R.id.iv_info_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void ecgRunsItsCountdownThenCloses() {
        // Because frames follow the clock, the ring's progress tracks the idle time given below.
        ShadowChoreographer.setPaused(true); // a frame comes each time the clock passes one
        EcgActivity ecg = Robolectric.buildActivity(EcgActivity.class).setup().get();
        CountDownView ring = ecg.findViewById(R.id.count_down_view);
        // Half the measure time passes in 100 ms steps, and progress must be within 2 of half the
        // maximum.
        for (int t = 0; t < EcgActivity.MEASURE_MILLIS / 2; t += 100) idleFor(100);
        assertEquals(ring.maxProgress / 2, ring.progress, 2);
        assertFalse(ecg.isFinishing());
        // The inclusive bound adds one extra 100 ms step, so the ring reaches its maximum and the
        // activity finishes.
        for (int t = 0; t <= EcgActivity.MEASURE_MILLIS / 2; t += 100) idleFor(100);
        assertEquals(ring.maxProgress, ring.progress);
        assertTrue(ecg.isFinishing());
    }

    @Test
    public void openedNotificationOpensLoginWithItsTitleAndText() {
        // A received message with title and alert extras opens the login screen with both extras
        // carried over unchanged.
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "Reminder")
                .putExtra("cn.jpush.android.ALERT", "Wear your band"));
        idleFor(0);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Bundle extras = login.getExtras();
        assertEquals("Reminder", extras.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        assertEquals("Wear your band", extras.getString("cn.jpush.android.ALERT"));

        // An action extra of my_extra2 starts nothing to check, so the test looks for its line in
        // the PushMessageReceiver log.
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(JPushMessageReceiver.EXTRA_NOTIFICATION_ACTION, "my_extra2"));
        idleFor(0);
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("PushMessageReceiver").stream()
                .anyMatch(l -> l.msg.contains("按钮二")));
    }
}
