/*
 * Drives the activity page and the past-event list of the main screen under Robolectric, with
 * HomeTestSupport resetting state, adding glucose readings, opening MainActivity and running
 * pending work. One test moves between days on the activity page while Google Fit is installed and
 * enabled but has no data for the day. The other stores an event over recent readings. It checks
 * the event's two scores, as saved in the database and as shown on the score card, and checks that
 * they drop once higher readings fall inside the event's window.
 */
package com.ralrobex.champions.fragments;

import static com.ralrobex.champions.fragments.HomeTestSupport.idle;
import static com.ralrobex.champions.fragments.HomeTestSupport.open;
import static com.ralrobex.champions.fragments.HomeTestSupport.reading;
import static com.ralrobex.champions.fragments.HomeTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from HomeTestSupport's reset state rather
        // than from what an earlier test stored.
        HomeTestSupport.reset();
    }

    /**
     * The Fit stand-in answers a day with no data, so the page shows its no-data message and no
     * chart (the readings are drawn only behind a Fit series); the day still moves back and forth.
     */
    @Test
    public void activityPageMovesBetweenDaysWithoutFitData() {
        long now = System.currentTimeMillis();
        // One reading a minute old gives the day glucose data, so the empty page comes from the
        // missing Fit data alone.
        reading(100, now - 60000);
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        fit.applicationInfo = new ApplicationInfo();
        fit.applicationInfo.packageName = fit.packageName;
        // Registers a package under the Fit name with the shadow package manager; together with
        // the googleFit preference set next, this makes the page ask Fit for the day.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fit);
        SharedPrefsHelper.setBoolean("googleFit", true);

        MainActivity a = open();
        a.loadCurrentFragment(21);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.msgGF).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.stepsLayout).getVisibility());
        // Today is the newest day, so the forward arrow starts disabled.
        assertFalse(a.findViewById(R.id.next).isEnabled());

        a.findViewById(R.id.prev).performClick();
        idle();
        // One step back shows yesterday's date, formatted the way UIUtil formats the label.
        assertEquals(UIUtil.getStringFromDate(String.valueOf(UIUtil.getOlderDate(UIUtil.getCurrentDate(), 1))),
                ((TextView) a.findViewById(R.id.mealDate)).getText().toString());
        assertTrue(a.findViewById(R.id.next).isEnabled());
        a.findViewById(R.id.next).performClick();
        idle();
        assertEquals(UIUtil.getStringFromDate(String.valueOf(UIUtil.getCurrentDate())),
                ((TextView) a.findViewById(R.id.mealDate)).getText().toString());
        assertFalse(a.findViewById(R.id.next).isEnabled());

        // A page left before Fit answers draws nothing.
        a.findViewById(R.id.prev).performClick();
        // Removing the page with commitNow before idle() runs means any pending Fit answer arrives
        // after the fragment is gone; the test passes as long as that idle throws nothing.
        a.getSupportFragmentManager().beginTransaction().remove(a.getSupportFragmentManager().findFragmentByTag("21")).commitNow();
        idle();
    }

    @Test
    public void eventScoresFollowTheReadings() {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 3; i++) {
            // Three readings at 100, one, two and three minutes old, all inside the event window
            // set below.
            reading(100, now - i * 60000L);
        }
        EventData event = new EventData();
        event.setEventName("Run");
        // The event spans the last ten minutes (600000 ms), so readings up to ten minutes old
        // count toward it.
        event.setEventStartTimestamp(now - 600000);
        event.setEventEndTimestamp(now);
        event.setEventDateTime(now - 600000);
        BluConDataBaseHelper db = BluConDataBaseHelper.getInstance();
        db.addEventData(event);

        MainActivity a = open();
        // With every reading at 100, both scores are full.
        assertScores(a, db, "25/25", "25/25");
        row(a, 0).findViewById(R.id.showActivity).performClick();
        idle();
        // The event's chart plots the three readings, in order, as its first line data set.
        assertEquals(List.of(100f, 100f, 100f), line(ShadowDialog.getLatestDialog().findViewById(R.id.glucoseLineChart)));
        for (int i = 4; i <= 6; i++) {
            // Three readings at 300, four to six minutes old, also fall inside the window, so half
            // of the event's six readings are now high and both scores are expected to fall to 13
            // out of 25.
            reading(300, now - i * 60000L);
        }
        assertScores(a, db, "13/25", "13/25");
    }

    /** The bound row stores the scores; the list read again carries them to the score card on a row click. */
    private static void assertScores(MainActivity a, BluConDataBaseHelper db, String a1c, String inRange) {
        a.findViewById(R.id.pastEvent).performClick();
        idle();
        EventData stored = db.getEventsData(true).get(0);
        // Scores are stored as floats and compared after Math.round, so a fractional stored score
        // must round to the same text the card shows.
        assertEquals(a1c, Math.round(stored.getA1c_score()) + "/25");
        assertEquals(inRange, Math.round(stored.getTime_in_range_score()) + "/25");
        a.findViewById(R.id.pastEvent).performClick();
        row(a, 0).performClick();
        idle();
        assertEquals(a1c, ((TextView) a.findViewById(R.id.txt1)).getText().toString());
        assertEquals(inRange, ((TextView) a.findViewById(R.id.txt2)).getText().toString());
    }

    /**
     * Collects the y values of the chart's first line data set in entry order; the chart must
     * already hold line data.
     */
    private static List<Float> line(CombinedChart chart) {
        IDataSet<?> set = chart.getData().getLineData().getDataSets().get(0);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            ys.add(set.getEntryForIndex(i).getY());
        }
        return ys;
    }
}
