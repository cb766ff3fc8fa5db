package com.ralrobex.champions.fragments;

import static com.ralrobex.champions.fragments.SettingsFragmentTest.idle;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.main;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.open;
import static com.ralrobex.champions.fragments.SettingsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Profile (tag 17), help (tag 4) and about (tag 5) from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileHelpAboutTest {

    /** Posts a form to the server stand-in and returns its JSON reply. */
    static JSONObject post(String path, String form) throws Exception {
        // Unlike the other test helpers, this one appends no slash. Replies with status 400 or
        // above are read from the error stream, so a failed call returns its JSON body instead of
        // throwing on getInputStream.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * An account on the server stand-in and what the sign-in page keeps of its reply (the sign-in
     * page itself is tested with the login area), then the main screen, which validates the token.
     */
    static MainActivity signedIn(String email) throws Exception {
        // The same convertMD5 value is used at registration and at sign-in, so the server matches
        // the two.
        String password = UIUtil.convertMD5("secret1");
        post("patient-registration/", "email=" + email + "&password=" + password
                + "&first_name=Ann&last_name=Lee&dob=1980-01-01&country=Norway");
        JSONObject user = post("sign-in/", "email=" + email + "&password=" + password);
        SharedPrefsHelper.setString("user_id", user.getString("user_id"));
        SharedPrefsHelper.setLoginToken(user.getString("token"));
        SharedPrefsHelper.setEmail(email);
        SharedPrefsHelper.setFirstName(user.getString("first_name"));
        SharedPrefsHelper.setLastName(user.getString("last_name"));
        SharedPrefsHelper.setDob(user.getString("dob"));
        SharedPrefsHelper.setCountry(user.getString("country"));
        MainActivity a = main();
        // isLogOut defaults to true here, so the wait ends only once the main screen's token check
        // has left the session signed in.
        TestSupport.await(() -> !SharedPrefsHelper.getBoolean("isLogOut", true));
        return a;
    }

    @Test
    public void profileChangeReachesTheServerAndShowsAfterReopening() throws Exception {
        MainActivity a = signedIn("profile@example.com");
        View page = open(a, 17);
        assertEquals("Ann", text(page, R.id.firstName));
        assertEquals("1980-01-01", SharedPrefsHelper.getDob());

        ((EditText) page.findViewById(R.id.firstName)).setText("Anna");
        // These fields react to touch events rather than clicks, hence touch().
        touch(page, R.id.dateOfBirth);
        Dialog years = ShadowDialog.getLatestDialog();
        // The year picker opens on the stored year, 1980. Choosing 1985 makes the server hold
        // "1985-01-01", as checked below.
        assertEquals(1980, ((NumberPicker) years.findViewById(R.id.dialogDatePicker)).getValue());
        ((NumberPicker) years.findViewById(R.id.dialogDatePicker)).setValue(1985);
        years.findViewById(R.id.doneDialogPicker).performClick();
        touch(page, R.id.countryOfResidence);
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.countryList);
        // Scans the adapter for Sweden's position. The loop has no bound, so the list must contain
        // "Sweden".
        int sweden = 0;
        while (!countries.getAdapter().getItem(sweden).equals("Sweden")) sweden++;
        shadowOf(countries).performItemClick(sweden);
        page.findViewById(R.id.updateProfile).performClick();
        // The update is awaited through setting_change reading false. The default of true keeps
        // the wait going while the flag is unset.
        TestSupport.await(() -> !SharedPrefsHelper.getBoolean("setting_change", true));

        // Signing in again returns the stored profile, which is how the server side is read back.
        JSONObject stored = post("sign-in/", "email=profile@example.com&password=" + UIUtil.convertMD5("secret1"));
        assertEquals("Anna", stored.getString("first_name"));
        assertEquals("Sweden", stored.getString("country"));
        assertEquals("1985-01-01", stored.getString("dob"));

        // Moving to tag 3 and back rebuilds the profile page from stored values; the date field
        // shows only the year.
        open(a, 3);
        page = open(a, 17);
        assertEquals("Anna", text(page, R.id.firstName));
        assertEquals("Sweden", text(page, R.id.countryOfResidence));
        assertEquals("1985", text(page, R.id.dateOfBirth));

        // Offline, the update only shows the no-internet sheet and sends nothing.
        ((EditText) page.findViewById(R.id.firstName)).setText("Offline");
        // Clearing the active network makes the page treat the device as offline.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.updateProfile).performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.internetTitle));
        assertEquals("Anna", SharedPrefsHelper.getFirstName());
    }

    static void touch(View page, int id) {
        // A single ACTION_UP event at 0,0 is sent, and the idle lets any dialog the touch opens
        // appear.
        page.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    @Test
    public void helpShowsGuidesAndMailsTheLogPdfAndRawData() throws Exception {
        // The log entry gives the report some content.
        BluConDataBaseHelper.getInstance().addLogEntry("Something to report.");
        // Defines.ROOT_PATH was fixed when the class first loaded in this JVM; the file provider's
        // root must be the same external storage, as it is in the app.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Defines.ROOT_PATH).getParent());
        MainActivity a = main();
        View page = open(a, 4);
        page.findViewById(R.id.help_layout_row_blucon_getting_started).performClick();
        idle();
        // The getting-started and connection-watch guides each have seven pages, and backToHome
        // returns to the help list between guides.
        assertEquals(7, ((ViewPager) page.findViewById(R.id.viewPagerHelp)).getAdapter().getCount());
        page.findViewById(R.id.backToHome).performClick();
        idle();
        page.findViewById(R.id.help_layout_row_blucon_icons_status).performClick();
        idle();
        page.findViewById(R.id.backToHome).performClick();
        idle();
        page.findViewById(R.id.help_layout_row_connection_watch).performClick();
        idle();
        assertEquals(7, ((ViewPager) page.findViewById(R.id.viewPagerHelp)).getAdapter().getCount());
        page.findViewById(R.id.backToHome).performClick();
        idle();

        page.findViewById(R.id.help_layout_row_report_issue).performClick();
        // Idling six virtual seconds runs the report's five-second wait, after which the mail
        // intent has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/pdf", mail.getType());
        Uri pdf = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is read back from the root path by the URI's last segment, and its first bytes
        // must be the PDF signature.
        byte[] file = Files.readAllBytes(Paths.get(Defines.ROOT_PATH, pdf.getLastPathSegment()));
        assertTrue(new String(file, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        page.findViewById(R.id.help_layout_row_export_raw_data).performClick();
        mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/zip", mail.getType());
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // A second export holds the raw data once, and not the first zip.
        page.findViewById(R.id.help_layout_row_export_raw_data).performClick();
        assertEquals("application/zip", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        // Exactly one entry is allowed. indexOf equal to lastIndexOf means the raw-data header
        // occurs at most once.
        try (ZipFile zip = new ZipFile(Defines.EXPORT_FILE + "Champions_Export_Summary.zip")) {
            List<String> names = new ArrayList<>();
            for (ZipEntry e : Collections.list(zip.entries())) names.add(e.getName());
            assertEquals(1, names.size());
            String raw = new String(zip.getInputStream(zip.getEntry(names.get(0))).readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(raw.indexOf("RAW DATA INFORMATION"), raw.lastIndexOf("RAW DATA INFORMATION"));
        }

        // Leaving the page during the report's five second wait shares nothing.
        page.findViewById(R.id.help_layout_row_report_issue).performClick();
        // Switching home before the wait ends must cancel the share: no ACTION_SEND may be among
        // the activities started.
        a.loadCurrentFragment(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_SEND, i.getAction());
    }

    @Test
    public void aboutShowsTheAppVersion() {
        View page = open(main(), 5);
        assertEquals("Version 1.3.2", text(page, R.id.aboutAppVersion));
    }
}
