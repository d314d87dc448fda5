/*
 * Drives the group screen through its states, each shown by one container: group_ll_0 for a user
 * in no group, group_ll_1 for the create form, group_ll_2 for a request still waiting and
 * group_ll_3 for membership. Each test seeds the fake server's record of the logged-in user,
 * builds the activity and polls with waitFor until the expected container turns visible, because
 * the group lookup answers after setup returns. In the user's groups map, true marks an accepted
 * member and false a pending one, and the tests read that map back to check what the screen sent.
 */
package com.solnefen.xinglian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.bracelet.AppPrefs;
import com.solnefen.xinglian.fragment.ScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import vendor.server.VendorServer;

public class GroupInfoActivityTest extends AppTest {

    /**
     * True only for View.VISIBLE, so INVISIBLE and GONE both count as not shown.
     */
    private boolean shown(GroupInfoActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void memberSeesTheGroupAndPendingApplicantTheWait() {
        loggedIn("ann").groups.put("Wellness", true);
        GroupInfoActivity member = Robolectric.buildActivity(GroupInfoActivity.class).setup().get();
        waitFor(() -> shown(member, R.id.group_ll_3));
        assertEquals("Wellness", ((TextView) member.findViewById(R.id.group_tv_name)).getText().toString());

        // Flipping the same user's entry to false on the server makes a second, fresh activity
        // load the waiting state instead of membership.
        server.users.get("ann").groups.put("Wellness", false);
        GroupInfoActivity pending = Robolectric.buildActivity(GroupInfoActivity.class).setup().get();
        waitFor(() -> shown(pending, R.id.group_ll_2));
        assertFalse(shown(pending, R.id.group_ll_3));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        loggedIn("ann");
        // Called after loggedIn, so the failure hits the group lookup itself, which has to end in
        // the network_error toast.
        serverUnreachable();
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class).setup().get();
        waitForToast(activity.getString(R.string.network_error));
    }

    @Test
    public void createdGroupIsPending() {
        VendorServer.User user = loggedIn("ann");
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class).setup().get();
        waitFor(() -> shown(activity, R.id.group_ll_0));
        activity.findViewById(R.id.group_btn_show_create).performClick();
        assertTrue(shown(activity, R.id.group_ll_1));
        // With the name field still empty, the submit is rejected by a toast before anything
        // reaches the server.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.group_name_empty_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Runners");
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shown(activity, R.id.group_ll_2));
        assertFalse(shown(activity, R.id.group_ll_1));
        // The server records the new group under its creator as false, the same value a pending
        // applicant has.
        assertEquals(false, user.groups.get("Runners"));

        // its creator's next login takes the new group's settings
        login("ann", "secret1");
        // The value 30 differs from the 10 a Neurology member gets in LoginActivityTest, so it can
        // only have come from the newly created group's settings.
        waitFor(() -> AppPrefs.getGroupValue(app, "hrInterval") == 30);
    }

    @Test
    public void scannedGroupCodeJoinsAfterConfirming() {
        VendorServer.User user = loggedIn("ann");
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class).setup().get();
        waitFor(() -> shown(activity, R.id.group_ll_0));
        activity.findViewById(R.id.group_tv_add).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        // The dialog text below names only Neurology, the value of the g field, and leaves the x
        // field out.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "g=Neurology&x=2"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确认加入Neurology", ((TextView) dialog.findViewById(R.id.delete_tv_text)).getText().toString());
        // Confirming makes the user a full member (true), unlike creating a group, which leaves it
        // false.
        dialog.findViewById(R.id.delete_tv_confirm).performClick();
        waitFor(() -> shown(activity, R.id.group_ll_3));
        assertFalse(shown(activity, R.id.group_ll_0));
        assertEquals("Neurology", ((TextView) activity.findViewById(R.id.group_tv_name)).getText().toString());
        assertEquals(true, user.groups.get("Neurology"));
    }
}
