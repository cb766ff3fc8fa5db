package com.ralrobex.champions.fragments;

import static com.ralrobex.champions.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.LoginActivity;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.Caregiver;
import com.ralrobex.champions.utility.SharedPrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteCaregiverFragmentTest {

    @Before
    public void setUp() throws Exception {
        Social.freshDatabase();
    }

    /**
     * Reads the signed-in user's sent invitations from the server. The reply's msg field is itself
     * a JSON string, so it is parsed a second time to reach the data array.
     */
    private static JSONArray sent() throws Exception {
        JSONObject r = Social.post("get-my-sent-invitations/", "token", SharedPrefsHelper.getLoginToken());
        return new JSONObject(r.getString("msg")).getJSONArray("data");
    }

    /**
     * Tag 9 is the invite-caregiver page. Callers wait until this returns non-null before they
     * touch its views.
     */
    private static View page(MainActivity a) {
        return Social.page(a, 9);
    }

    /**
     * Opens the add dialog, fills the three fields and presses done. The looper must idle after
     * the first click, or getLatestDialog would not yet see the new dialog. The dialog is returned
     * so a caller can check that it stays open when the input is refused.
     */
    private static Dialog invite(MainActivity a, String first, String last, String email) {
        page(a).findViewById(R.id.addCaregiver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.firstName)).setText(first);
        ((EditText) d.findViewById(R.id.lastName)).setText(last);
        ((EditText) d.findViewById(R.id.email)).setText(email);
        d.findViewById(R.id.doneDialogCaregiver).performClick();
        return d;
    }

    /**
     * Builds row i straight from the adapter with no recycled view, so the row can be read even if
     * the ListView has not laid it out.
     */
    private static View row(MainActivity a, int i) {
        ListView lv = page(a).findViewById(R.id.listviewCaregiver);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Returns an empty string when the latest dialog has no standard message view, so a failed
     * check shows a readable difference instead of a NullPointerException.
     */
    private static String alert() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    @Test
    public void invitesFollowsAndDeletesCaregivers() throws Exception {
        Social.signIn("patient.cg@example.org");
        BluConDataBaseHelper db = BluConDataBaseHelper.getInstance();
        MainActivity a = Social.open(R.id.nav_invite_caregiver);
        await(() -> page(a) != null);

        invite(a, "Kim", "Park", "kim@example.org");
        await(() -> db.getCaregiverDetails().size() == 1);
        invite(a, "Bo", "Ray", "bo@example.org");
        await(() -> db.getCaregiverDetails().size() == 2);
        // The server keeps invitations in the order they were sent: Kim at index 0 and Bo at index
        // 1.
        assertEquals(2, sent().length());
        assertEquals("kim@example.org", sent().getJSONObject(0).getString("receiver_user_email"));
        assertEquals("Bo", sent().getJSONObject(1).getString("caregiver_first_name"));
        View r0 = row(a, 0);
        // The row shows initials, the first letter of each name: "Kim" and "Park" give "KP".
        assertEquals("KP", Social.text(r0, R.id.txtFirstLastName));
        assertEquals("Invited", Social.text(r0, R.id.invited));

        // Kim accepts in the caregiver's app; the page asks the server again each time it is built.
        Social.post("accept-invitation/", "email", "kim@example.org");
        // Rebuilding the page makes it fetch again, which is how it learns of the acceptance.
        a.loadCurrentFragment(9);
        await(() -> page(a) != null && "Accepted".equals(db.getCaregiverDetails().get(0).getStatus()));
        SwitchCompat follow = row(a, 0).findViewById(R.id.followSwitch);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertTrue(follow.isChecked());
        // Clicking the checked switch unfollows. The change must reach both the local row and the
        // server's record of the invitation.
        follow.performClick();
        await(() -> "Unfollow".equals(db.getCaregiverDetails().get(0).getPatient_action()));
        assertEquals("Unfollow", sent().getJSONObject(0).getString("patient_action"));

        // Removes Bo's invitation in row 1. After the confirm dialog, it is gone from both the
        // table and the server, and an alert shows the deleted message.
        row(a, 1).findViewById(R.id.deleteImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.continueDialog).performClick();
        await(() -> db.getCaregiverDetails().size() == 1);
        assertEquals(1, sent().length());
        assertEquals(a.getString(R.string.invitationHasBeenDeleted), alert());
    }

    @Test
    public void refusesBadEmailSixthInviteAndExpiredSession() throws Exception {
        Social.signIn("patient.cg5@example.org");
        BluConDataBaseHelper db = BluConDataBaseHelper.getInstance();
        MainActivity a = Social.open(R.id.nav_invite_caregiver);
        await(() -> page(a) != null);

        // An invalid address is refused with a message and the invite dialog stays open. The
        // dialog is dismissed by hand so that later lookups of the latest dialog find the right
        // one.
        Dialog d = invite(a, "Al", "Bee", "not-an-email");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.enterValidEmailMsg), alert());
        assertTrue(d.isShowing());
        d.dismiss();

        // Five invitations are sent directly to the server, bypassing the page. The rebuilt page
        // must then pull all of them in.
        for (int i = 1; i <= 5; i++) {
            Social.post("send-invitation", "token", SharedPrefsHelper.getLoginToken(), "careGiver_email", "c" + i + "@example.org",
                    "caregiver_first_name", "C", "caregiver_last_name", "" + i);
        }
        a.loadCurrentFragment(9);
        await(() -> page(a) != null && db.getCaregiverDetails().size() == 5);
        // The adapter is awaited separately from the table, so the add button is pressed only once
        // five rows are shown.
        await(() -> ((ListView) page(a).findViewById(R.id.listviewCaregiver)).getAdapter().getCount() == 5);
        // With five invitations already sent, pressing add shows the limit message, and the server
        // still holds exactly five.
        page(a).findViewById(R.id.addCaregiver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.reachMaxLimit), alert());
        assertEquals(5, sent().length());

        // With an unknown token the page starts the sign-in activity and shows the session-expired
        // toast.
        SharedPrefsHelper.setLoginToken("expired");
        a.loadCurrentFragment(9);
        boolean[] signIn = {false};
        // Each poll drains every started intent, since other activities may be started first. The
        // flag keeps a match that an earlier poll already found.
        await(() -> {
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
                signIn[0] |= i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
            return signIn[0];
        });
        assertEquals(a.getString(R.string.sessionExpiredMsg), ShadowToast.getTextOfLatestToast());
        // The local caregiver rows survive the expired session.
        List<Caregiver> kept = db.getCaregiverDetails();
        assertEquals(5, kept.size());
    }
}
