/*
 * Robolectric test of the history screen. It stores two days of readings and notes and checks the
 * rendered list, then wipes the readings and pulls them back from the server through the date
 * dialog. It finally exports the list as CSV. shown() reads rows through the adapter in display
 * order. expected is a TreeMap with reverse key order, so its values line up with the newest-first
 * list. The database is reset with NoteFragmentTest's setup, and external storage is pointed at
 * ROOT_PATH's parent so the export lands where the test reads it.
 */
package com.ralrobex.champions.fragments;

import static com.ralrobex.champions.fragments.NoteFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.HistoryListItem;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Before
    public void freshDatabase() throws Exception {
        new NoteFragmentTest().freshDatabase();
        // Defines.ROOT_PATH was fixed by the first test of this JVM; the file provider's root must be the same
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Defines.ROOT_PATH).getParent());
    }

    /** The list's rows as the screen shows them: date, time, value or note name, second line. */
    private static List<String> shown(MainActivity a) {
        // Each row is built without a recycled view, and its four texts are joined with "|" so
        // that one string compares a whole row.
        ListView list = a.findViewById(R.id.listViewHistory);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textViewHistoryDate)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewHistoryTime)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewHistoryGlucoseValue)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewHistoryGlucoseValueXDRIP)).getText());
        }
        return rows;
    }

    @Test
    public void historyListsTwoDaysPullsFromTheServerAndExportsTheListAsCsv() throws Exception {
        NoteFragmentTest.signIn("history@example.com");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluConDataBaseHelper db = BluConDataBaseHelper.getInstance();
        // Reverse key order puts the newest time first, as the list does; each value is the string
        // shown() should produce for that row.
        TreeMap<Long, String> expected = new TreeMap<>(Collections.reverseOrder());
        // Dates in the pattern MMM dd yyyy: abbreviated month, two-digit day, four-digit year.
        SimpleDateFormat date = new SimpleDateFormat("MMM dd yyyy");
        for (int day = 1; day <= 2; day++) {
            // Hours 8, 12 and 16 on each of days 1 and 2 give six readings. With one note at hour
            // 10 per day, that makes eight rows.
            for (int hour = 8; hour <= 16; hour += 4) {
                long t = TestSupport.atHour(day, hour);
                // Each reading has its own value: day 1 at hour 8 gives 90 + 10 + 8 = 108, and day
                // 2 at hour 16 gives 126.
                float mgdl = 90 + 10 * day + hour;
                // stored as the BluCon service stores a reading, which also posts it to the server (postReading)
                db.addGlucoseEntry(new GlucoseEntry(mgdl, 0, t, UIUtil.longTo24Hour(t), UIUtil.longToDateGraph(t), GlucoseUtil.MG_DL,
                        "false", "0AH123", Defines.sensorReady, "a1b2", 0, 0, -1, "c3d4"), a, true);
                // A reading row shows the integer value, two spaces and mg/dL, with an empty
                // second line.
                expected.put(t, date.format(t) + "|" + UIUtil.toShortTimeString(t) + "|" + (int) mgdl + "  mg/dL|");
            }
            NoteEntry note = new NoteEntry();
            // A note of type 4 is expected to show as "Comment", with its comments text on the
            // second line.
            note.setNote(4);
            note.setComments("Day " + day);
            note.setDateAndTime(TestSupport.atHour(day, 10));
            db.addCommentsEntry(note, a, false);
            expected.put(TestSupport.atHour(day, 10), date.format(TestSupport.atHour(day, 10)) + "|" + UIUtil.toShortTimeString(TestSupport.atHour(day, 10)) + "|Comment|Day " + day);
        }
        // Waits until no GlucoseData row has PostStatus 0, so the upload started by the true flag
        // has finished before the local readings are wiped.
        TestSupport.await(() -> DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "GlucoseData", "PostStatus = 0") == 0);

        // The list fills asynchronously, so the test polls for the row count before comparing the
        // contents.
        a.loadCurrentFragment(2);
        idle();
        TestSupport.await(() -> shown(a).size() == expected.size());
        assertEquals(new ArrayList<>(expected.values()), shown(a));

        // the server also keeps two events, four days and one day ago; a pull from two days ago brings only the later one,
        // whose time in range of 0 the phone works out from its readings
        for (int day : new int[]{4, 1})
            NoteFragmentTest.post("save-events", "token=" + SharedPrefsHelper.getLoginToken() + "&event_id=e" + day + "&start_time=" + TestSupport.atHour(day, 9)
                    + "&end_time=" + TestSupport.atHour(day, 10) + "&event_name=Walk&glucose_avg=100&heart_rate_avg=70&total_steps=500"
                    + "&activity_avg=1&oxygen_avg=98&a1c_score=5.5&time_in_range_score=" + (day == 1 ? 0 : 80) + "&activity_score=60");
        // a new phone: the readings are kept only by the server
        db.getWritableDatabase().delete("GlucoseData", null, null);
        // Leaving for fragment 0 and coming back rebuilds the list from the emptied table, leaving
        // only the two note rows.
        a.loadCurrentFragment(0);
        idle();
        a.loadCurrentFragment(2);
        idle();
        TestSupport.await(() -> shown(a).size() == 2);
        // Pressing getHistory with no date chosen brings up a message dialog reading "Please
        // select date".
        a.findViewById(R.id.btnPullHistory).performClick();
        idle();
        Dialog pull = ShadowDialog.getLatestDialog();
        pull.findViewById(R.id.getHistory).performClick();
        idle();
        assertEquals("Please select date", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        pull.findViewById(R.id.txtDate).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // A start date two days back returns the readings of both seeded days. It also brings
        // event e1 from one day ago, but not e4 from four days ago.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -2);
        ((DatePicker) picker.findViewById(R.id.dialogDatePicker)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        picker.findViewById(R.id.doneDialogPicker).performClick();
        pull.findViewById(R.id.getHistory).performClick();
        idle();
        // After the pull, the list again equals the eight original rows, and the pull button is
        // enabled again.
        TestSupport.await(() -> shown(a).size() == expected.size());
        assertEquals(new ArrayList<>(expected.values()), shown(a));
        assertTrue(a.findViewById(R.id.btnPullHistory).isEnabled());
        // The expected time-in-range comes from the restored readings through GlucoseUtil. The
        // stored row for e1 must hold that value, not the server's 0.
        String inTarget = GlucoseUtil.getTimeInTarget(db.getGlucoseEntries());
        TestSupport.await(() -> DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "eventsData", "event_id = 'e1' AND time_in_range_score = " + inTarget) == 1);
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "eventsData", "event_id = 'e4'"));
        assertEquals("the server keeps no heart rate score", 0, DatabaseUtils.longForQuery(db.getReadableDatabase(),
                "SELECT eventHeartRateScore FROM eventsData WHERE event_id = 'e1'", null));
        // the next pull asks for a date again
        a.findViewById(R.id.btnPullHistory).performClick();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.getHistory).performClick();
        idle();
        assertEquals("Please select date", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        again.findViewById(R.id.cancelDialog).performClick();
        assertTrue(a.findViewById(R.id.btnPullHistory).isEnabled());

        // Export is followed by a call to the fragment's permission callback with grant result 0,
        // which is PackageManager.PERMISSION_GRANTED.
        a.findViewById(R.id.bg_export).performClick();
        idle();
        HistoryFragment page = (HistoryFragment) a.getSupportFragmentManager().findFragmentByTag("2");
        page.onRequestPermissionsResult(21845, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // Builds the expected CSV body from the adapter's items. Type 0 items come first as
        // day/month/year, time, integer value with mg/dL and two empty columns. Then come a blank
        // line, the note header, and the type 1 items with note name and content.
        List<String> rows = new ArrayList<>();
        ListView list = a.findViewById(R.id.listViewHistory);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            HistoryListItem item = (HistoryListItem) list.getAdapter().getItem(i);
            if (item.gethType() == 0) rows.add(item.getmDayStr() + "/" + item.getmMonthStr() + "/" + item.getmYearStr() + ","
                    + item.getmTimeStr() + "," + (int) item.getmGlucoseValueStr() + " mg/dL,,");
        }
        rows.add("");
        rows.add("Date,Time,NoteName,NoteContent");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            HistoryListItem item = (HistoryListItem) list.getAdapter().getItem(i);
            if (item.gethType() == 1) rows.add(item.getmDayStr() + "/" + item.getmMonthStr() + "/" + item.getmYearStr() + ","
                    + item.getmTimeStr() + "," + item.getmNoteName() + "," + item.getmNoteContent());
        }
        List<String> csv = Files.readAllLines(Paths.get(Defines.FILE_NAME));
        // The file opens with the sensor serial header, the serial stored with the readings, a
        // blank line and the reading header.
        assertEquals(Arrays.asList("Sensor Serial #", "0AH123", "", "Date,Time,Glucose reading,Calibrated Glucose,Is Calibrated"), csv.subList(0, 4));
        assertEquals(rows, csv.subList(4, csv.size()));
        Intent share;
        // Skips other started activities until the first ACTION_SEND intent; that share intent
        // must carry the text/csv type.
        do share = shadowOf(a).getNextStartedActivity(); while (!Intent.ACTION_SEND.equals(share.getAction()));
        assertEquals("text/csv", share.getType());
    }
}
