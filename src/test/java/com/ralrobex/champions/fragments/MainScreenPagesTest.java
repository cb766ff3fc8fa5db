/*
 * Opens single pages of the main screen by fragment tag and checks what each page shows or where
 * it leads: plans (6), reports (10), sensor (23) followed by the oop page (15), and the algorithm
 * test page (20). Each test builds its own MainActivity through open, which first grants the
 * activity-recognition permission, then switches to the tag and idles the main looper so the
 * page's views can be found by id.
 */
package com.ralrobex.champions.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.fragments.reports.DailyGraphFragment;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenPagesTest {

    private static MainActivity open(int tag) {
        // Robolectric never answers the home page's permission request, so a second request would get empty arrays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs after setup, so it replaces whichever page setup showed. The idle that follows runs
        // the posted work that builds the new page.
        a.loadCurrentFragment(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void plansPageOnlyLeadsBackHome() {
        MainActivity a = open(6);
        a.findViewById(R.id.plansBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back from plans sets the current tag to 0 and puts the home page fragment into the
        // home frame.
        assertEquals(0, MainActivity.CURRENT_TAG);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frameLayoutHomePage) instanceof HomePageFragment);
    }

    @Test
    public void reportsPageHoldsEveryReport() {
        MainActivity a = open(10);
        TabLayout tabs = a.findViewById(R.id.reportsTabs);
        // Six report tabs; the last one, at index 5, is the data reports tab.
        assertEquals(6, tabs.getTabCount());
        assertEquals(a.getString(R.string.dataRportsTitle), tabs.getTabAt(5).getText().toString());
        // The reports fragment is found under tag "10", the same number used to open it. Its first
        // child must be the daily graph.
        ReportsFragment reports = (ReportsFragment) a.getSupportFragmentManager().findFragmentByTag("10");
        assertTrue(reports.getChildFragmentManager().getFragments().get(0) instanceof DailyGraphFragment);
    }

    @Test
    public void sensorAndOopPagesShowTheStoredSensor() {
        // Sensor type and serial are stored before the page opens, because the page reads them
        // when it is built. The patch UID is stored only afterwards, so it appears only after the
        // reading-available broadcast makes the page read again.
        SharedPrefsHelper.setString(SharedPrefsHelper.SENSOR_TYPE, Defines.LIBRE2EU);
        SharedPrefsHelper.setString(SharedPrefsHelper.PATCH_NAME, Defines.dummyLibre2EuropeLibreSN);
        MainActivity a = open(23);
        assertEquals("Sensor type: " + Defines.LIBRE2EU, text(a, R.id.sensorPageType));
        assertEquals("Serial number: " + Defines.dummyLibre2EuropeLibreSN, text(a, R.id.sensorPageSerial));
        SharedPrefsHelper.setString(SharedPrefsHelper.PATCH_UID, Defines.dummyLibre2EuropePatchUid);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.ralrobex.champions.ACTION_READING_AVAILABLE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Patch UID: " + Defines.dummyLibre2EuropePatchUid, text(a, R.id.sensorPagePatchUid));

        // Tag 15, the oop page, shows the missing-receiver text in this environment, along with
        // the same stored serial.
        a.loadCurrentFragment(15);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.oopReceiverMissing), text(a, R.id.oopReceiver));
        assertEquals("Serial number: " + Defines.dummyLibre2EuropeLibreSN, text(a, R.id.oopSerial));
    }

    @Test
    public void testAlgorithmPageSendsSensorBytesToTheAlgorithmServer() throws Exception {
        TestSupport.server();
        MainActivity a = open(20);
        ((Spinner) a.findViewById(R.id.testAlgoSensor)).setSelection(2);
        // Spinner position 2 selects the sensor whose sample is Defines.dummyLibre2USBytes, as the
        // result checks below show.
        a.findViewById(R.id.testAlgoSend).performClick();
        TestSupport.await(() -> text(a, R.id.testAlgoResult).contains("bytes"));
        assertTrue(text(a, R.id.testAlgoResult).contains(Defines.dummyLibre2USBytes));
        // The reported length is half the sample string's length, two characters per byte: a
        // 20-character sample reports 10.
        assertTrue(text(a, R.id.testAlgoResult).contains("\"length\":" + Defines.dummyLibre2USBytes.length() / 2));
    }
}
