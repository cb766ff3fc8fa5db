/*
 * Robolectric tests of the phone side of watch sync and of the daily maintenance job, each
 * starting from the fresh database that NoteFragmentTest's setup leaves. A "/send-history" message
 * to MobileListenerService should make the app hand two data items to the Wearable data client,
 * which the Handed shadow captures as each one is marked urgent. A hand-built DataEventBuffer fed
 * to onDataChanged stands in for the watch's history and notes. Firing the DeleteAlarmReceiver
 * alarm should fill the daily, weekly and monthly average tables and prune old rows. Handed.items
 * and Events.list are static, so each test clears or sets them before use.
 */
package com.ralrobex.champions.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.fragments.NoteFragmentTest;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.receiver.DeleteAlarmReceiver;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WatchSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BluConDataBaseHelper db;

    @Before
    public void freshDatabase() throws Exception {
        // Reuses the other test class's setup, so both suites start from the same empty tables.
        new NoteFragmentTest().freshDatabase();
        // Fetched after the setup runs, so the field holds whatever helper instance that setup
        // leaves.
        db = BluConDataBaseHelper.getInstance();
    }

    /**
     * Local calendar arithmetic that keeps the current minutes and seconds, so daysAgo(2, 9) is
     * two calendar dates back at 09:mm:ss today's clock.
     */
    private static long daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    private void reading(long t, float mgdl, float calibrated, int postStatus) {
        // The timestamp also supplies the 24-hour time and graph-date columns, so rows written
        // here match the Date values that date(n) produces for the same day.
        db.addGlucoseEntry(new GlucoseEntry(mgdl, calibrated, t, UIUtil.longTo24Hour(t), UIUtil.longToDateGraph(t), GlucoseUtil.MG_DL,
                "false", "0AH123", "Ends In : ", "a1b2", postStatus, 0, -1, "c3d4"), app, false);
    }

    private long count(String table, String where) {
        // A null where counts every row of the table.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, where);
    }

    /** Records each data item the app marks urgent, as it does right before handing it to the Wearable data client. */
    @Implements(PutDataRequest.class)
    public static class Handed {
        /**
         * Static because the shadow is instantiated per request, so the test clears it before
         * acting.
         */
        static final List<PutDataRequest> items = new ArrayList<>();
        @RealObject PutDataRequest request;

        @Implementation
        protected PutDataRequest setUrgent() {
            // Recorded first, then the real setUrgent runs through the direct reflector so the
            // request is still marked urgent and the caller's chained value is unchanged.
            items.add(request);
            return reflector(Direct.class, request).setUrgent();
        }

        @ForType(PutDataRequest.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            PutDataRequest setUrgent();
        }
    }

    @Test
    @Config(shadows = Handed.class)
    public void watchsHistoryRequestSendsReadingsAndPendingNotesWhoseFailureLeavesThemUnsent() throws Exception {
        // wearFailures reads the shared log, so entries from earlier work must not count.
        ShadowLog.clear();
        Handed.items.clear();
        // Uncalibrated (0) and unposted (0), one reading for the history item to carry.
        reading(System.currentTimeMillis(), 120, 0, 0);
        NoteEntry note = new NoteEntry();
        note.setNote(4);
        note.setNoteUUID("n-1");
        note.setComments("Lunch walk");
        note.setDateAndTime(System.currentTimeMillis());
        // The last assertion expects this note still to count as mobilePostStatus 0 after the put
        // fails.
        db.addNoteEntry(note);

        // Only the path and an empty payload are supplied; the request id and source node are
        // fixed placeholders.
        Robolectric.buildService(MobileListenerService.class).create().get().onMessageReceived(new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return "/send-history"; }
            public byte[] getData() { return new byte[0]; }
            public String getSourceNodeId() { return "watch"; }
        });
        List<String> paths = new ArrayList<>();
        for (PutDataRequest item : Handed.items) paths.add(item.getUri().getPath());
        // Order is part of the check: the readings item is handed over before the notes item.
        assertEquals(Arrays.asList("/wearable", "/noteshistorydata"), paths);
        assertEquals(1, DataMap.fromByteArray(Handed.items.get(0).getData()).getDataMapArrayList("historyData").size());
        List<DataMap> notes = DataMap.fromByteArray(Handed.items.get(1).getData()).getDataMapArrayList("NotesHistory");
        assertEquals(Arrays.asList("n-1", "Lunch walk"), Arrays.asList(notes.get(0).getString("NoteId"), notes.get(0).getString("Comments")));

        // no Wear OS host: about 100 ms later each put fails in the real client (SERVICE_INVALID), which logs it
        long end = System.currentTimeMillis() + 5000;
        // Real sleeps let the client's background failure happen, and idling the main looper runs
        // what it posts; the loop ends after two failures, one per put, or after five seconds.
        while (wearFailures() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(wearFailures() >= 2);
        // The failures are logged only by the client, not as logError rows in the app's errorsLogs
        // table.
        assertEquals("the app's own path logs no error", 0, count("errorsLogs", "type = 'logError'"));
        assertEquals("still to be sent to the watch", 1, count("NotesDB", "mobilePostStatus = 0"));
    }

    private static long wearFailures() {
        // Counts client log lines mentioning both "wearable" and "SERVICE_INVALID".
        return ShadowLog.getLogsForTag("GoogleApiManager").stream()
                .filter(l -> l.msg.contains("wearable") && l.msg.contains("SERVICE_INVALID")).count();
    }

    /** A changed data item as the data layer hands it over. */
    private static DataEvent changed(PutDataMapRequest request) {
        // Converting serializes the DataMap, so getData below returns the same bytes the listener
        // would get from the data layer.
        PutDataRequest put = request.asPutDataRequest();
        DataItem item = new DataItem() {
            public Uri getUri() { return put.getUri(); }
            public byte[] getData() { return put.getData(); }
            public DataItem setData(byte[] data) { return this; }
            public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        return new DataEvent() {
            public DataItem getDataItem() { return item; }
            public int getType() { return DataEvent.TYPE_CHANGED; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
    }

    /**
     * One reading in the shape the listener reads from the watch's glucoseHistory list.
     */
    private static DataMap reading(long time, float value) {
        DataMap m = new DataMap();
        m.putFloat("reading", value);
        m.putString("readingUnit", GlucoseUtil.MG_DL);
        m.putLong("readingTime", time);
        m.putString("patchName", "0AH456");
        m.putFloat("xGlucoseValue", 0);
        m.putString("patchStatus", "Ends In : ");
        return m;
    }

    private static DataMap note(String uuid, int type, String comments, String rai, long time) {
        DataMap m = new DataMap();
        // Every remaining note field is sent as an empty string.
        for (String k : new String[]{"Food", "LAI", "Excercise", "ExcTime", "Medicine", "PatientId", "BloodGlucose", "foodName", "calories", "CarbsServings"}) {
            m.putString(k, "");
        }
        m.putString("Note", String.valueOf(type));
        m.putString("NoteId", uuid);
        m.putLong("DateAndTime", time);
        // "4.5" becomes 4.5f, which the test later reads back as the note's RAI; "0" gives 0f.
        m.putFloat("RAI", Float.parseFloat(rai));
        m.putString("Comments", comments);
        m.putString("CurrentDateTime", String.valueOf(time));
        return m;
    }

    /** The events the data layer delivers in one call. */
    private static class Events extends DataEventBuffer {
        /**
         * Static because the instance is created without running constructors or field
         * initializers, so an instance field would stay null.
         */
        static List<DataEvent> list;

        private Events() {
            // Never runs in the test; it exists only so the subclass compiles.
            super(null);
        }

        @Override
        public Iterator<DataEvent> iterator() {
            // Serves the prepared events instead of reading a data holder.
            return list.iterator();
        }
    }

    @Test
    public void listenerStoresTheWatchsHistoryAndNotes() throws Exception {
        Intent dataChanged = new Intent("com.google.android.gms.wearable.DATA_CHANGED", Uri.parse("wear://watch/noteshistorydata"));
        // Checks the manifest routes the data layer's DATA_CHANGED intent for this URI to the
        // listener.
        assertEquals(MobileListenerService.class.getName(), app.getPackageManager().queryIntentServices(dataChanged, 0).get(0).serviceInfo.name);
        long now = System.currentTimeMillis();
        PutDataMapRequest history = PutDataMapRequest.create("/historydata");
        history.getDataMap().putFloat("glucoseReading", 300);
        history.getDataMap().putInt("glucoseReadingDiff", 3);
        // Two readings five minutes apart, 280 then 300 mg/dL; 300 is the newest and must become
        // the latest entry.
        history.getDataMap().putDataMapArrayList("glucoseHistory", new ArrayList<>(Arrays.asList(reading(now - 300000, 280), reading(now, 300))));
        PutDataMapRequest notes = PutDataMapRequest.create("/noteshistorydata");
        notes.getDataMap().putDataMapArrayList("NotesHistory", new ArrayList<>(Arrays.asList(
                note("w-1", 4, "From the watch", "0", now - 60000), note("w-2", 1, "", "4.5", now))));
        List<DataEvent> events = Arrays.asList(changed(history), changed(notes));
        // DataEventBuffer wraps a DataHolder, which this JVM cannot load, so the double is made without a constructor
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // Must be set before the buffer is iterated by onDataChanged.
        Events.list = Arrays.asList(changed(history), changed(notes));
        DataEventBuffer buffer = (DataEventBuffer) unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), Events.class);

        MobileListenerService service = Robolectric.buildService(MobileListenerService.class).create().get();
        service.onDataChanged(buffer);

        List<GlucoseEntry> stored = db.getGlucoseEntries();
        assertEquals(2, stored.size());
        assertEquals(300f, db.getLatestGlucoseEntry().getGlucoseValue(), 0);
        assertEquals("1AH456", SharedPrefsHelper.getSerialNumber());
        // Taken from the history item's glucoseReadingDiff of 3.
        assertEquals(3, SharedPrefsHelper.getInt("differencePerMinute", 0));
        assertEquals("kept as posted: the watch uploads its own readings", 2, count("GlucoseData", "PostStatus = 1"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 300 mg/dL is expected above the high limit, so notification 1001 must be showing.
        assertNotNull("above the high limit", shadowOf(nm).getNotification(1001));

        // Both watch notes are stored with mobilePostStatus 3.
        assertEquals(2, count("NotesDB", "mobilePostStatus = 3"));
        assertEquals("From the watch", db.getNote("w-1").getComments());
        assertEquals(4.5f, db.getNote("w-2").getRAI(), 0);
        assertEquals(2, db.getNoteList(app).size());
    }

    private void insert(String table, String dateColumn, int date) {
        // Only the date column is set; the job must still count these rows when pruning.
        ContentValues v = new ContentValues();
        v.put(dateColumn, date);
        db.getWritableDatabase().insert(table, null, v);
    }

    private static int date(int daysAgo) {
        // Noon on that day, turned into the graph-date integer the tables store.
        return UIUtil.longToDateGraph(daysAgo(daysAgo, 12));
    }

    @Test
    public void dailyJobStartedWithTheProgramFillsAveragesAndPrunes() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm job = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Matches the alarm by the component of its saved PendingIntent intent; if several
            // match, the last one wins.
            if (DeleteAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) job = a;
        }
        assertNotNull("scheduled when the program starts", job);
        assertEquals(AlarmManager.INTERVAL_DAY, job.interval);

        // Seeds one row per table beyond each limit (200 days daily, 400 days weekly, 11 years
        // monthly) and rows within it (300 days weekly, 9 years monthly).
        insert("dailyGlucoseAvg", "daily_date", date(200));
        insert("weeklyGlucoseAvg", "weekly_date", date(400));
        insert("weeklyGlucoseAvg", "weekly_date", date(300));
        insert("monthlyGlucoseAvg", "monthly_date", date(11 * 365));
        insert("monthlyGlucoseAvg", "monthly_date", date(9 * 365));
        // Six readings: the posted one from 100 days ago should be pruned, the unposted one kept,
        // leaving 5.
        reading(daysAgo(100, 9), 150, 150, 1);
        reading(daysAgo(100, 10), 160, 160, 0);
        reading(daysAgo(2, 9), 100, 100, 1);
        reading(daysAgo(2, 10), 140, 140, 1);
        reading(daysAgo(1, 9), 120, 120, 1);
        reading(daysAgo(1, 10), 180, 180, 1);

        shadowOf(am).fireAlarm(job);
        // Runs the receiver work the alarm posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("posted rows older than 90 days pruned, unposted kept", 5, count("GlucoseData", null));
        assertEquals(0, count("GlucoseData", "Date = " + date(100) + " AND PostStatus = 1"));
        SQLiteDatabase r = db.getReadableDatabase();
        // Each row is {days ago, avg, min, max}: day 1 has 120 and 180, so avg 150; day 2 has 100
        // and 140, so avg 120.
        for (int[] day : new int[][]{{1, 150, 120, 180}, {2, 120, 100, 140}}) {
            try (Cursor c = r.rawQuery("SELECT daily_avg, daily_min, daily_max FROM dailyGlucoseAvg WHERE daily_date = ?", new String[]{"" + date(day[0])})) {
                assertTrue(c.moveToFirst());
                assertEquals(Arrays.asList((float) day[1], (float) day[2], (float) day[3]), Arrays.asList(c.getFloat(0), c.getFloat(1), c.getFloat(2)));
                assertEquals(1, c.getCount());
            }
        }
        // The seeded 200-day row falls outside the 180 days kept.
        assertEquals("one row a day, 180 days kept", 180, count("dailyGlucoseAvg", null));
        assertEquals(0, count("dailyGlucoseAvg", "daily_date < " + date(180)));
        int mondays = 0, firsts = 0;
        // Counts Mondays and 1sts over the last 199 days, the days the test expects weekly and
        // monthly rows for.
        for (int d = 199; d >= 1; d--) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(daysAgo(d, 12));
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) mondays++;
            if (c.get(Calendar.DATE) == 1) firsts++;
        }
        // The extra row is the seeded 300-day week, which is inside the 365-day limit.
        assertEquals("a week a Monday, the one older than 365 days pruned", mondays + 1, count("weeklyGlucoseAvg", null));
        assertEquals(0, count("weeklyGlucoseAvg", "weekly_date = " + date(400)));
        // The extra row is the seeded 9-year month, which is inside the 10-year limit.
        assertEquals("a month each 1st, the one older than 10 years pruned", firsts + 1, count("monthlyGlucoseAvg", null));
        assertEquals(0, count("monthlyGlucoseAvg", "monthly_date = " + date(11 * 365)));
    }
}
