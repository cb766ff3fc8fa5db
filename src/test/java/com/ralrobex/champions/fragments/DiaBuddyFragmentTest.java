/*
 * Exercises the DiaBuddy pages end to end under Robolectric: the list and map page found by tag 18
 * and the profile page by tag 19. Social signs users in, opens MainActivity and posts to the
 * server, and TestSupport's await polls until a condition holds. Helpers set the device location,
 * type a nickname to trigger the availability check, fill the profile form, and read the listed
 * users and the map. Several users share one phone: signing in again and rewriting the DiaBuddy
 * preferences makes whoever was set up last the phone's user. Tests cover saving profiles, the
 * nearby list and map, connect requests, SMS, reporting, the own sheet, the search radius and
 * loading a profile from the server.
 */
package com.ralrobex.champions.fragments;

import static com.ralrobex.champions.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralrobex.champions.fragments.Social.page;
import static com.ralrobex.champions.fragments.Social.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.model.DBPatient;
import com.ralrobex.champions.utility.SharedPrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaBuddyFragmentTest {

    /** The device's position as the network provider reports it, with location permission granted. */
    private static void at(double lat, double lon) {
        // Grants fine location permission and sets the network provider's last known location;
        // saved profiles, listed distances and the map camera then follow this position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /** Types a nickname and moves the focus on, which asks the server whether it is free. */
    private static String nick(View p, String name) throws Exception {
        TextView warn = p.findViewById(R.id.nickNameWarning);
        // Clearing the warning first makes the await below wait for a fresh answer rather than
        // return the previous nickname's text.
        warn.setText("");
        EditText nick = p.findViewById(R.id.edtNickName);
        nick.requestFocus();
        nick.setText(name);
        // Moving focus off the nickname field is what starts the check; the returned text is
        // whichever availability message the page then shows.
        p.findViewById(R.id.edtPhoneNo).requestFocus();
        await(() -> warn.getText().length() > 0);
        return warn.getText().toString();
    }

    private static void fillProfile(View p, String phone, int sport) {
        ((EditText) p.findViewById(R.id.edtPhoneNo)).setText(phone);
        ((EditText) p.findViewById(R.id.edtAddress)).setText("1 High Street");
        ((Spinner) p.findViewById(R.id.dropDownDiabeticType)).setSelection(sport);
        // Idling the main looper lets the spinner's selection callback run before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<DBPatient> listed(MainActivity a) {
        ListView lv = page(a, 18).findViewById(R.id.listDiaBuddies);
        List<DBPatient> l = new java.util.ArrayList<>();
        // The adapter is checked on each pass, so a list not yet filled yields an empty list
        // rather than an exception; callers poll this through await.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) l.add((DBPatient) lv.getAdapter().getItem(i));
        return l;
    }

    private static int rowOf(MainActivity a, String nick) {
        List<DBPatient> l = listed(a);
        // Matching is exact and case-sensitive; -1 means the nickname is not listed yet.
        for (int i = 0; i < l.size(); i++) if (l.get(i).getNick_name().equals(nick)) return i;
        return -1;
    }

    /** The map the DiaBuddy page's map fragment hands out. */
    private static GoogleMap map(MainActivity a) {
        // The one-slot array lets the lambda hand the map out; m[0] is read right after
        // getMapAsync, so a map comes back only if the callback ran during that call, otherwise
        // null.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentByTag("18").getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        return m[0];
    }

    @Test
    public void twoProfilesSavedThroughThePageAreListedAsNearbyUsers() throws Exception {
        // signIn returns the new user's patient id, which is later compared with the listed row.
        String idA = Social.signIn("runner.db@example.org");
        at(51.5007, -0.1246);
        MainActivity a = Social.open(R.id.nav_dia_buddy);
        // DiaBuddy is off: its dialog leads to the profile page.
        Dialog off = ShadowDialog.getLatestDialog();
        off.findViewById(R.id.button_ok).performClick();
        await(() -> page(a, 19) != null);
        View p = page(a, 19);
        ((SwitchCompat) p.findViewById(R.id.dbSwitch)).setChecked(true);
        // The first user takes "Runner51"; the second user's "runner51" is refused below, so the
        // test expects the check to ignore case.
        assertEquals(a.getString(R.string.nickNameAvailable), nick(p, "Runner51"));
        // Index 2 of the type spinner is expected to be saved as "Running".
        fillProfile(p, "7700900123", 2);
        p.findViewById(R.id.ccp).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(16);
        assertEquals("United Kingdom (+44)", text(p, R.id.ccp));
        // The number is verified with the code the text message (the stand-in's log) brings.
        p.findViewById(R.id.btnVerify).performClick();
        ((EditText) p.findViewById(R.id.editTextOtp)).setText(TestSupport.sentCode());
        // Confirming with the code carried by the sent message marks the number verified.
        p.findViewById(R.id.btnOtpConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.phoneNoVerified), text(p, R.id.phoneNoVerifyWarning));
        p.findViewById(R.id.buttonSave).performClick();
        await(() -> page(a, 18) != null);
        // Reads the saved profile back with the login token and checks the nickname, type, country
        // code and the latitude taken from at().
        JSONObject saved = Social.post("get-diabuddy-patient/", "token", SharedPrefsHelper.getLoginToken()).getJSONObject("data");
        assertEquals("Runner51", saved.getString("nick_name"));
        assertEquals("Running", saved.getJSONObject("details_json").getString("diabatic_type"));
        assertEquals("+44", saved.getJSONObject("details_json").getString("country_code"));
        assertEquals(51.5007, saved.getDouble("latitude"), 1e-6);

        // A second user on this phone: the taken nickname is refused, another one is saved.
        String idB = Social.signIn("swimmer.db@example.org");
        // Clearing the stored nickname keeps the first user's name off the form; the page still
        // shows the switch enabled for this user.
        SharedPrefsHelper.setString("dbNickName", "");
        at(51.52, -0.10);
        a.loadCurrentFragment(19);
        // loadCurrentFragment builds a new page, so the await also waits for a view other than p.
        await(() -> page(a, 19) != null && page(a, 19) != p);
        View q = page(a, 19);
        assertTrue(((SwitchCompat) q.findViewById(R.id.dbSwitch)).isChecked());
        assertEquals(a.getString(R.string.nickNameNotAvailable), nick(q, "runner51"));
        assertEquals(a.getString(R.string.nickNameAvailable), nick(q, "Swimmer51"));
        fillProfile(q, "7700900456", 4);
        // The first user's verification does not cover this new number.
        q.findViewById(R.id.buttonSave).performClick();
        assertEquals(a.getString(R.string.phoneNoNotVerified), ShadowToast.getTextOfLatestToast());
        q.findViewById(R.id.btnVerify).performClick();
        ((EditText) q.findViewById(R.id.editTextOtp)).setText(TestSupport.sentCode());
        q.findViewById(R.id.btnOtpConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        q.findViewById(R.id.buttonSave).performClick();
        await(() -> page(a, 18) != null);
        page(a, 18).findViewById(R.id.listView).performClick();
        // Tapping the list button fetches nearby users; the await lasts until both profiles are
        // listed.
        await(() -> listed(a).size() == 2);
        assertEquals(View.VISIBLE, page(a, 18).findViewById(R.id.diaBuddyLayout).getVisibility());
        ListView lv = page(a, 18).findViewById(R.id.listDiaBuddies);
        View rowA = lv.getAdapter().getView(rowOf(a, "Runner51"), null, lv);
        assertEquals(idA, listed(a).get(rowOf(a, "Runner51")).getPatient_id());
        // The two positions differ by 0.0193° of latitude and 0.0246° of longitude, about 2.15 km
        // and 1.70 km here, giving about 2.74 km or 1.7 miles; the pattern needs the leading space
        // and one decimal.
        assertTrue(text(rowA, R.id.distance).matches(" \\(1\\.\\d mi\\)"));
        assertEquals(View.VISIBLE, rowA.findViewById(R.id.connect).getVisibility());
        View rowB = lv.getAdapter().getView(rowOf(a, "Swimmer51"), null, lv);
        assertEquals(idB, listed(a).get(rowOf(a, "Swimmer51")).getPatient_id());
        // The row for this phone's own user, Swimmer51, shows no connect button, unlike Runner51's
        // row.
        assertEquals(View.GONE, rowB.findViewById(R.id.connect).getVisibility());
        // On the map the other user is a marker with their details; this phone's user is "You", and the camera is on them.
        java.util.Map<String, Marker> pins = new java.util.HashMap<>();
        // Markers are keyed by title; the own user is titled "You" rather than by nickname, so
        // exactly two keys are expected.
        for (Marker m : map(a).markers) pins.put(m.getTitle(), m);
        assertEquals(java.util.Set.of("Runner51", "You"), pins.keySet());
        assertEquals(51.5007, pins.get("Runner51").getPosition().latitude, 1e-6);
        assertTrue(pins.get("Runner51").getSnippet().contains("Running"));
        // The camera sits on the second user's position set by at(51.52, -0.10).
        assertEquals(51.52, map(a).camera.latitude, 1e-6);
    }

    /** Signs in and saves a DiaBuddy profile on the server stand-in as another phone would, keeping it on this one too. */
    private static String buddy(String email, String nick, double lat, double lon) throws Exception {
        // Each call replaces the stored DiaBuddy preferences, so the buddy called last is this
        // phone's user; every buddy gets the same phone number and country code.
        String id = Social.signIn(email);
        Social.post("add-diabuddy-patient/", "token", SharedPrefsHelper.getLoginToken(), "nick_name", nick, "enabled", "1",
                "latitude", "" + lat, "longitude", "" + lon, "details_json",
                "{\"diabatic_type\":\"Cycling\",\"country_code\":\"+61\",\"phone_no\":\"412345678\",\"Diabuddy_service\":\"Moral support\"}");
        SharedPrefsHelper.setBoolean("dbEnabled", true);
        SharedPrefsHelper.setString("dbNickName", nick);
        SharedPrefsHelper.setString("dbPhoneNo", "412345678");
        SharedPrefsHelper.setString("DBCountryCode", "+61");
        SharedPrefsHelper.setString("dbLat", "" + lat);
        SharedPrefsHelper.setString("dbLong", "" + lon);
        return id;
    }

    @Test
    public void connectRequestIsAcceptedAndAUserReported() throws Exception {
        // Climber33 is set up last, so it is this phone's user and sends the request to Cyclist33.
        String idC = buddy("cyclist.db@example.org", "Cyclist33", -33.86, 151.21);
        String idD = buddy("climber.db@example.org", "Climber33", -33.87, 151.20);
        MainActivity a = Social.open(R.id.nav_dia_buddy);
        await(() -> page(a, 18) != null);
        page(a, 18).findViewById(R.id.listView).performClick();
        await(() -> rowOf(a, "Cyclist33") >= 0);
        ListView lv = page(a, 18).findViewById(R.id.listDiaBuddies);
        lv.getAdapter().getView(rowOf(a, "Cyclist33"), null, lv).findViewById(R.id.connect).performClick();
        await(() -> "Connect request sent.".equals(ShadowToast.getTextOfLatestToast()));
        // After the request, the Cyclist33 row's status turns Pending.
        await(() -> "Pending".equals(listed(a).get(rowOf(a, "Cyclist33")).getStatus()));

        // The other user sees the request among the connections and accepts it.
        buddy("cyclist.db@example.org", "Cyclist33", -33.86, 151.21);
        // Calling buddy again for Cyclist33 made it this phone's user; old is kept so the await
        // can tell the reloaded page apart.
        View old = page(a, 18);
        a.loadCurrentFragment(18);
        await(() -> page(a, 18) != null && page(a, 18) != old);
        page(a, 18).findViewById(R.id.connect_list).performClick();
        ListView received = page(a, 18).findViewById(R.id.listInvitations);
        // The request from Climber33 is the only received invitation.
        await(() -> received.getAdapter() != null && received.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, page(a, 18).findViewById(R.id.connectionLayout).getVisibility());
        View req = received.getAdapter().getView(0, null, received);
        assertEquals("Climber33", text(req, R.id.nickName));
        assertEquals(View.VISIBLE, req.findViewById(R.id.acceptDeclineLayout).getVisibility());
        req.findViewById(R.id.accept).performClick();
        // Accepting turns the first invitation's status to Accepted, after which its row shows the
        // follow switch turned on.
        await(() -> "Accepted".equals(((DBPatient) received.getAdapter().getItem(0)).getStatus()));
        View accepted = received.getAdapter().getView(0, null, received);
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.followLayout).getVisibility());
        assertTrue(((SwitchCompat) accepted.findViewById(R.id.switchFollow)).isChecked());
        // Signs in as Climber33 only to get a token, then checks from the sender's side that the
        // sent request is Accepted and points at Cyclist33's id.
        JSONObject sent = Social.post("get-diabuddy-connection-request/", "token", Social.post("sign-in/", "email", "climber.db@example.org", "password", "pw").getString("token"));
        assertEquals("Accepted", sent.getJSONArray("sent_request").getJSONObject(0).getString("status"));
        assertEquals(idC, sent.getJSONArray("sent_request").getJSONObject(0).getString("patient_id"));

        // In the list the accepted contact can now be sent an SMS, or reported.
        page(a, 18).findViewById(R.id.listView).performClick();
        await(() -> rowOf(a, "Climber33") >= 0 && "Accepted".equals(listed(a).get(rowOf(a, "Climber33")).getStatus()));
        ListView list = page(a, 18).findViewById(R.id.listDiaBuddies);
        int d = rowOf(a, "Climber33");
        View row = list.getAdapter().getView(d, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.openSMS).getVisibility());
        row.findViewById(R.id.openSMS).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS address joins the stored country code and phone number, "+61" and "412345678".
        assertEquals("smsto:+61412345678", sms.getDataString());

        // An item click on the accepted contact's row opens the details dialog titled with that
        // nickname.
        list.performItemClick(row, d, d);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Climber33", text(details.getWindow().getDecorView(), R.id.title));
        details.findViewById(R.id.buttonReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.edtReportReason)).setText("Rude messages");
        report.findViewById(R.id.buttonReport).performClick();
        await(() -> "The user has been reported.".equals(ShadowToast.getTextOfLatestToast()));
        // The server's private reports list is read by reflection, and its last entry must be this
        // report.
        Field f = TestSupport.server().getClass().getDeclaredField("reports");
        f.setAccessible(true);
        JSONObject last = (JSONObject) ((List<?>) f.get(TestSupport.server())).get(((List<?>) f.get(TestSupport.server())).size() - 1);
        assertEquals(idD, last.getString("reported_id"));
        assertEquals("Rude messages", last.getString("reason"));
        // The report is filed by Cyclist33, this phone's user, against Climber33.
        assertEquals(idC, last.getString("reported_by"));
    }

    @Test
    public void ownSensorDetailsRadiusAndProfileLoad() throws Exception {
        buddy("skater.db@example.org", "Skater35", 35.68, 139.69);
        MainActivity a = Social.open(R.id.nav_dia_buddy);
        await(() -> page(a, 18) != null);
        page(a, 18).findViewById(R.id.listView).performClick();
        await(() -> rowOf(a, "Skater35") >= 0);
        ListView lv = page(a, 18).findViewById(R.id.listDiaBuddies);
        // Clicking the own user's row opens a sheet with sensor, currency, service and price
        // fields.
        lv.performItemClick(null, rowOf(a, "Skater35"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.sensorName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView sensors = ShadowDialog.getLatestDialog().findViewById(R.id.sensorList);
        int g6 = 0;
        while (!"G6(DXG6)".equals(sensors.getAdapter().getItem(g6))) g6++;
        sensors.performItemClick(null, g6, g6);
        assertEquals("G6(DXG6)", text(sheet.getWindow().getDecorView(), R.id.sensorName));
        sheet.findViewById(R.id.currency).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        int eur = 0;
        while (!picker.getListView().getAdapter().getItem(eur).toString().startsWith("EUR")) eur++;
        shadowOf(picker).clickOnItem(eur);
        ((Spinner) sheet.findViewById(R.id.dropDownDBService)).setSelection(3);
        ((EditText) sheet.findViewById(R.id.edtSensorPrice)).setText("65");
        ((EditText) sheet.findViewById(R.id.edtPurchaseDetails)).setText("City pharmacy");
        // Spinner index 3 is expected to save as "Seller"; idling lets the selection and text
        // changes land before saving.
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.buttonSave).performClick();
        // The sheet closes once the save goes through; only then is the server copy checked.
        await(() -> !sheet.isShowing());
        JSONObject details = Social.post("get-diabuddy-patient/", "token", SharedPrefsHelper.getLoginToken())
                .getJSONObject("data").getJSONObject("details_json");
        assertEquals("DXG6", details.getString("Diabuddy_sensor"));
        assertEquals("EUR", details.getString("Diabuddy_currencyCode"));
        assertEquals("Seller", details.getString("Diabuddy_service"));
        assertEquals("65", details.getString("Diabuddy_costOfSensor"));

        // The search radius is at most 2000 miles.
        page(a, 18).findViewById(R.id.searchInMap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog radius = ShadowDialog.getLatestDialog();
        ((EditText) radius.findViewById(R.id.editTextRadius)).setText("2500");
        // 2500 is over the 2000-mile limit, so a toast asks for a valid value and nothing is
        // stored.
        radius.findViewById(R.id.doneRadius).performClick();
        assertEquals(a.getString(R.string.pleaseEnterValueMiles), ShadowToast.getTextOfLatestToast());
        ((EditText) radius.findViewById(R.id.editTextRadius)).setText("300");
        radius.findViewById(R.id.doneRadius).performClick();
        // 2000 is only getInt's fallback; reading 300 shows the accepted radius was stored.
        assertEquals(300, SharedPrefsHelper.getInt("dbRadius", 2000));

        // Without a stored nickname the profile page loads the profile from the server.
        SharedPrefsHelper.setString("dbNickName", "");
        // Clearing the stored sensor as well lets the test see it restored from the server.
        SharedPrefsHelper.setString("Diabuddy_sensor", "");
        a.loadCurrentFragment(19);
        // The await ends once the load has written the nickname back to the preferences.
        await(() -> page(a, 19) != null && "Skater35".equals(SharedPrefsHelper.getString("dbNickName", "")));
        View p = page(a, 19);
        assertEquals("Skater35", ((EditText) p.findViewById(R.id.edtNickName)).getText().toString());
        assertEquals("412345678", ((EditText) p.findViewById(R.id.edtPhoneNo)).getText().toString());
        assertEquals("DXG6", SharedPrefsHelper.getString("Diabuddy_sensor", ""));
        ((EditText) p.findViewById(R.id.edtNickName)).setText("ab");
        // A two-letter nickname is refused with the length warning.
        p.findViewById(R.id.buttonSave).performClick();
        assertEquals(a.getString(R.string.wrongNickNameLength), ShadowToast.getTextOfLatestToast());
    }
}
