/*
 * Covers the patient-record form: submit fills the three fields on a new activity and clicks
 * submit. The tests check the validation toasts, the record the fake server stores, the flag saved
 * afterwards and the opening of pairing. A saved token the server rejects has to be replaced by a
 * fresh login before the record goes through.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.bracelet.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vendor.server.VendorServer;

public class InfoBingLiActivityTest extends AppTest {

    private InfoBingLiActivity submit(String name, String mrn, String phone) {
        InfoBingLiActivity activity = Robolectric.buildActivity(InfoBingLiActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_mrn)).setText(mrn);
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    @Test
    public void namesRecordNumberAndPhoneAreRequiredInOrder() {
        // Only the first empty field is reported, so filling one more field per call walks the
        // toasts in the order name, record number, phone.
        submit("", "", "");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        submit("Ann", "", "");
        assertEquals("请输入病历号", ShadowToast.getTextOfLatestToast());
        submit("Ann", "M-1", "");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordIsSentFlaggedAndPairingOpens() {
        VendorServer.User user = loggedIn("ann");
        submit("Ann", "M-1", "555");
        assertEquals(DeviceScanActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        // The record-connect flag reads 1 once a submission has succeeded.
        assertEquals(1, AppPrefs.getBingliConnectFlag(app));
        // stored reads the server's per-user log for that endpoint, one JSON line per request, so
        // each field is checked as a substring of the line.
        String record = stored(user.id, "updatePersonInfo.jsonl");
        assertTrue(record, record.contains("\"name\":\"Ann\"") && record.contains("\"mrn\":\"M-1\"") && record.contains("\"phone\":\"555\""));
    }

    @Test
    public void staleTokenLogsInAgainAndRetries() {
        VendorServer.User user = loggedIn("ann");
        // Replaces only the token with a value the server won't accept, keeping the id and
        // nickname valid.
        AppPrefs.saveLoginInfo(app, "id", user.id, "token", "stale", "nickName", "ann");
        submit("Ann", "M-1", "555");
        waitForStartedActivity();
        assertNotEquals("stale", AppPrefs.getLoginString(app, "token"));
        // The saved token ends up equal to the one the server issued on the retry login.
        assertEquals(server.users.get("ann").token, AppPrefs.getLoginString(app, "token"));
        assertTrue(stored(user.id, "updatePersonInfo.jsonl").contains("M-1"));
    }
}
