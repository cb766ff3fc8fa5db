/*
 * Drives the Share settings page under Robolectric and checks three features end to end:
 * Nightscout setup, whose status check and uploads go to the local test server; calendar export,
 * which turns glucose readings into calendar events; and the Google Fit sync switches, which must
 * survive reopening the page. Pages are opened through helpers from SettingsFragmentTest and
 * ProfileHelpAboutTest. Dialogs are picked up with ShadowDialog.getLatestDialog right after the
 * tap that shows them. Background work is waited for with TestSupport.await. The Calendar provider
 * keeps its events in a static list, so the calendar test clears it after registering the
 * provider.
 */
package com.ralrobex.champions.fragments;

import static com.ralrobex.champions.fragments.ProfileHelpAboutTest.signedIn;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.alert;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.idle;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.main;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.open;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.reading;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Share (tag 14): Nightscout, calendar export and the Google Fit sync switches. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    /** The Calendar provider: keeps the events inserted and updated. */
    public static class Calendar extends ContentProvider {
        /**
         * Slot i holds the event whose id is i + 1. The list is static, so every provider instance
         * and every test share it until it is cleared.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends, so the new event's id is the new size: the first insert gets id 1 and lands
            // at index 0.
            events.add(values);
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The id comes from the last path segment. Ids outside 1..size update nothing and
            // report 0 rows. Id 2, for example, replaces index 1.
            int id = (int) ContentUris.parseId(uri);
            if (id < 1 || id > events.size()) return 0;
            events.set(id - 1, values);
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // No query results are served; the tests only look at what was inserted or updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * The return type is inferred from the caller, so the id must name a SwitchCompat or the cast
     * fails.
     */
    static SwitchCompat sw(View page, int id) {
        return page.findViewById(id);
    }

    /** Types the URL and secret into the Nightscout dialog, saves and waits for the status check. */
    static void save(Dialog d, String url, String secret) throws Exception {
        ((EditText) d.findViewById(R.id.NSURL)).setText(url);
        ((EditText) d.findViewById(R.id.NSAPIS)).setText(secret);
        // The progress dialog is taken after the click, because only then is it the latest dialog.
        // Taking it earlier would return the Nightscout dialog itself, and the wait would never
        // end.
        d.findViewById(R.id.saveNSData).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Returns once the status check is over, whether the details were accepted or rejected.
        TestSupport.await(() -> !progress.isShowing());
    }

    @Test
    public void nightscoutStatusCheckThenNewReadingsReachItsEntries() throws Exception {
        // The trailing slash is stripped so that url + "/api/v1/entries" has a single slash and so
        // the url matches what the page later shows in tvNSUrl.
        String url = TestSupport.server().baseUrl().replaceAll("/$", ""), secret = TestSupport.server().nsSecret;
        View page = SettingsFragmentTest.row(signedIn("share@example.com"), R.id.settings_layout_share);
        // The add/edit button stays disabled until the Nightscout switch is turned on.
        assertFalse(page.findViewById(R.id.nsAddEdit).isEnabled());
        sw(page, R.id.switchNightScout).performClick();
        assertTrue(SharedPrefsHelper.getBoolean("nightScoutEnabled", false));

        page.findViewById(R.id.nsAddEdit).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // A rejected secret keeps the Nightscout dialog open and explains the failure in an alert.
        save(d, url, "wrong-secret");
        assertTrue(d.isShowing());
        assertEquals(page.getContext().getString(R.string.wrongDetailsMSG), alert());

        save(d, url, secret);
        assertFalse(d.isShowing());
        assertEquals(url, text(page, R.id.tvNSUrl));
        // The default passed is true, so this passes only if false was actually stored.
        assertFalse(SharedPrefsHelper.getBoolean("nightScoutMMOL", true));

        BluConDataBaseHelper.getInstance().addGlucoseEntry(reading(157, System.currentTimeMillis()), RuntimeEnvironment.getApplication(), true);
        // The upload happens off the test thread, so the entries are polled until the 157 reading
        // appears.
        TestSupport.await(() -> entries(url, secret).toString().contains("\"sgv\":157"));
    }

    static JSONArray entries(String url, String secret) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/api/v1/entries").openConnection();
            // The server is given the secret after UIUtil.stringToHashKey, not the typed text.
            c.setRequestProperty("API-SECRET", UIUtil.stringToHashKey(secret));
            try (InputStream in = c.getInputStream()) {
                return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any I/O or JSON failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void withTheCalendarSwitchOnANewReadingBecomesACalendarEvent() {
        // Registering under CalendarContract.AUTHORITY routes the app's calendar writes to
        // Calendar. The events list is then cleared because it is static and may hold events from
        // an earlier test.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        Calendar.events.clear();
        // Writing events needs WRITE_CALENDAR, granted here before the switch is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // Tag 14 is the Share page.
        View page = open(main(), 14);
        sw(page, R.id.switchCalender).performClick();
        assertTrue(SharedPrefsHelper.getBoolean("showOnCalender", false));

        BluConDataBaseHelper helper = BluConDataBaseHelper.getInstance();
        helper.addGlucoseEntry(reading(126, System.currentTimeMillis()), RuntimeEnvironment.getApplication(), true);
        assertEquals(1, Calendar.events.size());
        // The title shows the value with one decimal place, for example 126 becomes "126.0 mg/dL".
        assertEquals("Glucose: 126.0 mg/dL", Calendar.events.get(0).getAsString(CalendarContract.Events.TITLE));

        // The next reading updates the stored event.
        helper.addGlucoseEntry(reading(131, System.currentTimeMillis()), RuntimeEnvironment.getApplication(), true);
        // Still one event: the update replaced index 0 rather than appending.
        assertEquals(1, Calendar.events.size());
        assertEquals("Glucose: 131.0 mg/dL", Calendar.events.get(0).getAsString(CalendarContract.Events.TITLE));
    }

    @Test
    public void googleFitSyncSwitchesSurviveReopeningThePage() {
        // All eleven per-type sync switches.
        int[] types = {R.id.switchSteps, R.id.switchDistance, R.id.switchCalories, R.id.switchHeartRate, R.id.switchBmr,
                R.id.switchBodyFat, R.id.switchWeight, R.id.switchHydration, R.id.switchSleep, R.id.switchExercise,
                R.id.switchNutrition};
        MainActivity a = main();
        View page = open(a, 14);
        sw(page, R.id.switchGF).performClick();
        // Turning Google Fit on shows the sync row and checks every type switch.
        assertEquals(View.VISIBLE, page.findViewById(R.id.gfSync).getVisibility());
        for (int id : types) assertTrue(sw(page, id).isChecked());
        sw(page, R.id.switchSleep).performClick();
        sw(page, R.id.switchBmr).performClick();

        // Opening page 3 and then 14 again rebuilds the Share page from what was stored.
        open(a, 3);
        page = open(a, 14);
        assertTrue(sw(page, R.id.switchGF).isChecked());
        // Expected checked exactly when the switch is neither Sleep nor BMR, the two turned off
        // above.
        for (int id : types) assertEquals(id != R.id.switchSleep && id != R.id.switchBmr, sw(page, id).isChecked());
        // The default is true, so false proves the Sleep choice was stored.
        assertFalse(SharedPrefsHelper.getBoolean("HKCategoryTypeIdentifierSleepAnalysis", true));

        // Syncing chosen days needs both dates; with them the days are read through GoogleFitCall.
        page.findViewById(R.id.gfSync).performClick();
        idle();
        Dialog sync = ShadowDialog.getLatestDialog();
        sync.findViewById(R.id.getGFData).performClick();
        idle();
        // Get without dates is refused with pleaseSelectDate, and the sync dialog stays open.
        assertEquals(page.getContext().getString(R.string.pleaseSelectDate), alert());
        for (int date : new int[]{R.id.txtDate, R.id.txtNow}) {
            // Each date field opens a picker dialog; its Done button accepts the date it shows.
            sync.findViewById(date).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.doneDialogPicker).performClick();
            idle();
        }
        // The end date is written in yyyy-MM-dd form, for example 2024-05-01.
        assertTrue(((android.widget.TextView) sync.findViewById(R.id.txtNow)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        sync.findViewById(R.id.getGFData).performClick();
        idle();
        // With both dates set, Get closes the sync dialog.
        assertFalse(sync.isShowing());

        // All data fans out to every type switch.
        sw(page, R.id.switchAllData).performClick();
        sw(page, R.id.switchAllData).performClick();
        // After the second tap, every type switch reads unchecked, so All data pushes its own
        // state to all eleven.
        for (int id : types) assertFalse(sw(page, id).isChecked());
    }
}
