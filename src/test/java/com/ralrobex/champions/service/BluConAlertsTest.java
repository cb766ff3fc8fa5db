/*
 * Checks the alerts BluConService raises when a simulated BluCon reader sends sensor data. These
 * are low and high alarms with their sounds and snooze screen, the alarm for no fresh reading,
 * spoken readings, and text notifications. setUp hosts the service through SimReader and builds
 * MainActivity. It registers the three alarm MP3s with ShadowMediaPlayer, then connects a
 * SimReader so each test can push readings through reading(). Robolectric's main looper is
 * advanced by hand: idle() runs pending work, and idleFor() moves virtual time past snooze periods
 * and replay delays.
 */
package com.ralrobex.champions.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.activity.SnoozeActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.receiver.ReadingAlertReceiver;
import com.ralrobex.champions.utility.AlarmUtil;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.SharedPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluConAlertsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller for the hosted service; tests reach the running service through get(), and
     * tearDown resets through it.
     */
    private ServiceController<BluConService> service;
    private MainActivity main;
    /**
     * The reader connected in setUp; every reading() call sends through it.
     */
    private SimReader reader;

    @Before
    public void setUp() throws Exception {
        service = SimReader.host();
        // The home page copies the sounds from the assets; each is a real MP3 the host's player may play.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home page finish its setup before the sound files under MP3_ROOT_PATH are read
        // below.
        idle();
        for (String sound : new String[]{"alarm.mp3", "alarm2.mp3", "beep.mp3"}) {
            byte[] mp3 = Files.readAllBytes(new File(Defines.MP3_ROOT_PATH + sound).toPath());
            // 0xff in the first byte plus the top three bits of the second give the eleven set
            // sync bits.
            assertTrue(sound, (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);   // MPEG frame sync
            // Each sound is registered as 1000 ms long with no preparation delay, so the shadow
            // player can play it and complete it once a second of looper time passes.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Defines.MP3_ROOT_PATH + sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Connected, as from the Connect BluCon page (BluConServiceTest).
        reader = new SimReader("BLU00200", "C0:11:22:33:44:60");
        // Idling after the search lets the connection finish before any test sends data.
        service.get().searchForBluCons();
        idle();
    }

    @After
    public void tearDown() {
        SimReader.reset(service);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void reading(int mgdl) {
        // The idle lets the service process the message and raise its alerts before the caller
        // asserts.
        reader.send('S', SimReader.sensor(3000, mgdl));
        idle();
    }

    private static void agePastReadings(int minutes) {
        // Shifts every stored reading back without moving the clock. For example, 21 minutes
        // subtracts 1,260,000 ms from each Timestamp.
        BluConDataBaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE GlucoseData SET Timestamp = Timestamp - ?",
                new Object[]{minutes * 60000L});
    }

    private Notification notification(int id) {
        // Null when that id was never posted or has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The next started activity of this class, skipping others (MainActivity starts itself on connect). */
    private Intent started(Class<?> activity) {
        // Drains the started-activity queue: intents for other classes are consumed and dropped,
        // and null comes back when the queue empties.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(activity.getName())) return i;
        }
        return null;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void lowReadingRaisesTheAlarmAndSnoozeSilencesItForTheChosenMinutes() {
        SharedPrefsHelper.setSoundOn(true);
        // Both sound and the below-low alarm must be on for a low reading to play.
        SharedPrefsHelper.setBoolean("alarmBelowLow", true);
        reading(50);
        assertTrue(BluConService.PLAYAUDIO);
        // Id 999 is the alarm notification; the snooze action used later also comes from it.
        assertNotNull(notification(999));
        MediaPlayer player = ReflectionHelpers.getStaticField(AlarmUtil.class, "mMediaPlayer");
        // A low reading plays alarm.mp3; the high test expects alarm2.mp3 instead.
        assertEquals(DataSource.toDataSource(Defines.MP3_ROOT_PATH + "alarm.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // The snooze screen is built from the intent the alarm started.
        SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class, started(SnoozeActivity.class)).setup().get();
        assertEquals(app.getString(R.string.yourGlucoseMsg) + "50 mg/dL", text(snooze.findViewById(R.id.txtReadingString)));
        ((Spinner) snooze.findViewById(R.id.spinnerSnoozeTime)).setSelection(2);
        idle();
        // Spinner position 2 is the 30-minute choice, and the label reads it back.
        assertEquals(app.getString(R.string.fors) + "30" + app.getString(R.string.minutes), text(snooze.findViewById(R.id.txtSnoozeString)));
        snooze.findViewById(R.id.btnSnooze).performClick();
        idle();
        assertTrue(snooze.isFinishing());
        assertNotNull(started(MainActivity.class));
        // Snooze silences the player, clears PLAYAUDIO and turns the sound switch off for the
        // snooze period.
        assertFalse(BluConService.PLAYAUDIO || SharedPrefsHelper.isSoundOn() || player.isPlaying());
        assertNull(notification(999));

        // Snoozed: a low reading raises no alarm until the 30 minutes have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        reading(50);
        // At 29 minutes the snooze still holds, so the low reading plays nothing.
        assertFalse(BluConService.PLAYAUDIO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // At 31 minutes the sound switch has come back on, so the next low reading plays again.
        assertTrue(SharedPrefsHelper.isSoundOn());
        reading(50);
        assertTrue(BluConService.PLAYAUDIO);
    }

    @Test
    public void highReadingRaisesTheAlarmAndStopDismissesIt() {
        SharedPrefsHelper.setSoundOn(true);
        SharedPrefsHelper.setBoolean("alarmAboveHigh", true);
        reading(300);
        assertTrue(BluConService.PLAYAUDIO);
        MediaPlayer player = ReflectionHelpers.getStaticField(AlarmUtil.class, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(Defines.MP3_ROOT_PATH + "alarm2.mp3"), shadowOf(player).getDataSource());
        SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class, started(SnoozeActivity.class)).setup().get();
        assertEquals(app.getString(R.string.yourGlucoseMsg) + "300 mg/dL", text(snooze.findViewById(R.id.txtReadingString)));

        // Stop ends the alarm without a snooze period and records the dismissal in AlarmDismissed.
        snooze.findViewById(R.id.btnStop).performClick();
        idle();
        assertTrue(snooze.isFinishing());
        assertFalse(BluConService.PLAYAUDIO || player.isPlaying());
        assertTrue(SharedPrefsHelper.getBoolean("AlarmDismissed", false));
        assertNull(notification(999));
    }

    /** The scheduled no-reading alarm (the daily averages job is scheduled beside it from the start). */
    private static ShadowAlarmManager.ScheduledAlarm readingAlarm(AlarmManager alarms) {
        // Picks the alarm whose PendingIntent targets ReadingAlertReceiver, or returns null when
        // none is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(ReadingAlertReceiver.class.getName())) return a;
        return null;
    }

    @Test
    public void oldReadingWhileConnectedRaisesTheNoReadingAlert() {
        reading(123);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = readingAlarm(alarms);
        // The no-reading alarm is due 21 minutes after the reading, within a one-second tolerance.
        assertEquals(21 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 1000);

        // 21 minutes on (the app reads the wall clock): the latest reading is that old when the alarm fires.
        agePastReadings(21);
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        Notification alert = notification(888);
        // Notification 888 is an inbox-style notice; its first line is readingAlert1.
        assertEquals(app.getString(R.string.readingAlert1), alert.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        // The next reading clears it.
        reading(124);
        assertNull(notification(888));

        // Not connected: no alarm is kept, and an old reading raises nothing.
        service.get().disconnect();
        // Disconnecting cancels the no-reading alarm.
        assertNull(readingAlarm(alarms));
        agePastReadings(21);
        // With no alarm left to fire, the receiver is called directly to show that it posts
        // nothing while disconnected.
        new ReadingAlertReceiver().onReceive(app, new Intent());
        assertNull(notification(888));
    }

    @Test
    public void speechToggleSpeaksTheLatestReading() throws Exception {
        SharedPrefsHelper.setBoolean("speechAlert", true);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ((Toolbar) main.findViewById(R.id.tool_bar_main_page)).getMenu().performIdentifierAction(R.id.mainPageMenuItemSpeechIcon, 0);
        // The toolbar's speech item also turns the sound switch on.
        assertTrue(SharedPrefsHelper.isSoundOn());
        reading(123);
        Intent speak = shadowOf(app).getNextStartedService();
        assertEquals(StickyService.class.getName(), speak.getComponent().getClassName());
        // The reading starts StickyService; it is created and given one start command with start
        // id 1.
        StickyService sticky = Robolectric.buildService(StickyService.class, speak).create().startCommand(0, 1).get();
        // The reading is spoken from the service's worker thread: wait until it has set up the speech.
        ((Thread) ReflectionHelpers.getField(sticky, "mThread")).join(5000);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A copy-on-write list is used because the create listener may run on another thread while
        // the test reads the list.
        List<ShadowMediaPlayer> beeps = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
        long start = System.currentTimeMillis();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // onInit must return within a second, so the beeps run off the calling thread.
        assertTrue("the two beeps do not hold the caller", System.currentTimeMillis() - start < 1000);
        // Each beep (a second long) plays out before the next; the second ends before the player is left.
        for (int beep = 0; beep < 2; beep++) {
            // The size stays 1 on both passes, so the second beep reuses the first player rather
            // than creating another. Advancing one second completes the 1000 ms clip.
            TestSupport.await(() -> beeps.size() == 1 && beeps.get(0).getState() == ShadowMediaPlayer.State.STARTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        TestSupport.await(() -> shadowOf(tts).getLastSpokenText() != null);
        // The spoken phrase uses the float value and upper-case units, for example 123 becomes
        // "123.0MG/DL".
        assertEquals(app.getString(R.string.yourGlucoseMsg) + "123.0MG/DL", shadowOf(tts).getLastSpokenText());
        // END means the beep player was released once speech began.
        assertEquals(ShadowMediaPlayer.State.END, beeps.get(0).getState());
        assertTrue("the engine is shut down once the phrase is spoken", shadowOf(tts).isShutdown());
    }

    @Test
    public void textNotificationsFollowTheSettingsAndAlarmsNeedTheSoundSwitch() throws Exception {
        SharedPrefsHelper.setBoolean("alarmBelowLow", true);
        // 123 then 60 is a fall of 63 mg/dL between two readings.
        reading(123);
        // Falling 63 mg/dL at once: below 70 and a fast drop, two notices; sound is off, so no alarm.
        reading(60);
        assertEquals(app.getString(R.string.yourGlucoseMsg) + "60 mg/dL, " + app.getString(R.string.below) + " 70 mg/dL",
                notification(Defines.ABOVE_BELOW_NOTI_ID).extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(app.getString(R.string.yourGlucoseMsg) + "60 mg/dL, Down",
                notification(Defines.RAPID_NOTI_ID).extras.getString(NotificationCompat.EXTRA_TEXT));
        // Sound is off, so no alarm plays even though the below-low alarm is enabled.
        assertFalse(BluConService.PLAYAUDIO);

        // Notices switched off: none; sound on: the alarm plays, and plays again after each play.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        SharedPrefsHelper.setBoolean("notifyBelow70", false);
        SharedPrefsHelper.setBoolean("notifyBelowLow", false);
        SharedPrefsHelper.setBoolean("notifyFastDrop", false);
        SharedPrefsHelper.setSoundOn(true);
        reading(50);
        assertNull(notification(Defines.ABOVE_BELOW_NOTI_ID));
        assertTrue(BluConService.PLAYAUDIO);
        MediaPlayer player = ReflectionHelpers.getStaticField(AlarmUtil.class, "mMediaPlayer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2.5 s is past the 1000 ms clip, yet it is still playing, so the alarm was started again
        // after the first play ended.
        assertTrue(player.isPlaying() && BluConService.PLAYAUDIO);

        // The alarm notification's snooze action silences it too.
        SharedPrefsHelper.setSnoozeTime(5);
        // The first action in the wearable extender is snooze; it is fired as the notification
        // would fire it.
        new NotificationCompat.WearableExtender(notification(999)).getActions().get(0).actionIntent.send();
        idle();
        assertFalse(BluConService.PLAYAUDIO || SharedPrefsHelper.isSoundOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The five minutes from setSnoozeTime have passed, so sound is on again.
        assertTrue(SharedPrefsHelper.isSoundOn());
    }
}
