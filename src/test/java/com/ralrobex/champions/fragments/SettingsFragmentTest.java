/*
 * Robolectric tests that drive the settings pages of the main screen by clicking their rows and
 * bottom sheets, then check both what the page shows and what SharedPrefsHelper or the database
 * now holds. The static helpers build a MainActivity, load a fragment by tag into
 * frameLayoutHomePage, click a row and take the dialog it opened, and run the main looper after
 * every click so posted UI work has finished before an assertion. Readings go into the
 * BluConDataBaseHelper singleton, which other tests also write to, so lookups select rows by their
 * exact timestamps. Reopening a page through row or open builds it again from stored values, which
 * is how persistence is checked.
 */
package com.ralrobex.champions.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Settings (tag 3), alarm settings (tag 12) and notification settings (tag 13) from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The theme row sets AppCompat's process-wide night mode; later tests start from the default. */
    @After
    public void defaultNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    static void idle() {
        // Runs every task queued on the main looper, so fragment transactions, dialog shows and
        // posted callbacks complete before the caller looks at views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume, so its first fragment is
        // attached before the looper is drained.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    static View open(MainActivity a, int tag) {
        // The returned container is searched with findViewById, so results always come from
        // whichever fragment the tag just loaded.
        a.loadCurrentFragment(tag);
        idle();
        return a.findViewById(R.id.frameLayoutHomePage);
    }

    /** Opens settings, then the page one of its rows leads to. */
    static View row(MainActivity a, int row) {
        // Settings is loaded again on each call, so calling this twice rebuilds the target page
        // and shows values read back from storage rather than the old views.
        open(a, 3).findViewById(row).performClick();
        idle();
        return a.findViewById(R.id.frameLayoutHomePage);
    }

    /** Clicks a row of the page, then a view of the bottom sheet it opens. */
    static Dialog dialog(View page, int row) {
        page.findViewById(row).performClick();
        idle();
        // If the click opened no dialog, this returns whichever dialog was created before it, so
        // callers must only pass rows that open a sheet.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** The message of the alert shown last (UIUtil.displayAlertDialog). */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed or closed latest dialog yields an empty string; a showing alert exposes its
        // text through the platform message id.
        return d.isShowing() ? String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText()) : "";
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A sensor reading as BluConService stores it. */
    static GlucoseEntry reading(float mgdl, long at) {
        // The time is stored both raw and in the two display formats UIUtil derives from it,
        // matching what the history and graphs read.
        return new GlucoseEntry(mgdl, 0, at, UIUtil.longTo24Hour(at), UIUtil.longToDateGraph(at), GlucoseUtil.MG_DL,
                "false", "3MH00TEST", "ready", "", 0, 100, -1, "");
    }

    static void collectTexts(View v, List<String> out) {
        // Depth-first walk that records each TextView's text in child order, so list rows can be
        // matched as one joined string.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void mmolUnitsChangeHowAStoredReadingShowsInHistory() throws Exception {
        // A 180 mg/dL reading one minute old, later expected to show in history in mmol/L.
        BluConDataBaseHelper.getInstance().addGlucoseEntry(reading(180, System.currentTimeMillis() - 60000), null, false);
        MainActivity a = main();
        View page = open(a, 3);
        assertEquals("mg/dL", text(page, R.id.textViewSettingsUnits));

        click(dialog(page, R.id.settings_layout_row_units_measurements), R.id.button_mmol);
        assertEquals("mmol/L", text(page, R.id.textViewSettingsUnits));
        // The default 70 - 120 mg/dL target divided by 18 gives 3.89 and 6.67, shown rounded as
        // 3.9 - 6.7.
        assertEquals("3.9 - 6.7", text(page, R.id.textViewSettingsTargetGlucoseUnits));

        ListView list = open(a, 2).findViewById(R.id.listViewHistory);
        List<String> shown = new ArrayList<>();
        // The history page loads its rows in an AsyncTask.
        TestSupport.await(() -> {
            shown.clear();
            // The adapter may still be null while the task runs; clearing first keeps repeated
            // polls from piling up old texts.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) collectTexts(list.getAdapter().getView(i, null, list), shown);
            // 180 mg/dL divided by 18 is 10.0 mmol/L, so this text appears only once the stored
            // reading is converted.
            return shown.toString().contains("10.0");
        });
    }

    /** Time in target of the stored readings taken at the given times (other tests leave rows in the shared database). */
    static String timeInTarget(long... at) {
        List<GlucoseEntry> rows = new ArrayList<>();
        // Only rows whose timestamp equals one of the given times count, so readings left by other
        // tests cannot change the percentage.
        for (GlucoseEntry e : BluConDataBaseHelper.getInstance().getGlucoseEntries())
            for (long t : at) if (e.getTimeStamp() == t) rows.add(e);
        return GlucoseUtil.getTimeInTarget(rows);
    }

    @Test
    public void newTargetRangeIsUsedByTimeInTarget() {
        BluConDataBaseHelper helper = BluConDataBaseHelper.getInstance();
        long t1 = System.currentTimeMillis() - 600000, t2 = t1 + 300000;
        helper.addGlucoseEntry(reading(100, t1), null, false);
        helper.addGlucoseEntry(reading(160, t2), null, false);
        // With the default 70 - 120 range, 100 is in target and 160 above it, so one of two
        // readings gives 50.
        assertEquals("50", timeInTarget(t1, t2));

        View page = open(main(), 3);
        Dialog d = dialog(page, R.id.settings_layout_row_target_glucose_range);
        ((NumberPicker) d.findViewById(R.id.numPickMax)).setValue(180);
        click(d, R.id.targetDone);
        assertEquals("70 - 180", text(page, R.id.textViewSettingsTargetGlucoseUnits));
        assertEquals("100", timeInTarget(t1, t2));

        // A lower limit above the upper one is refused with an alert and not stored.
        d = dialog(page, R.id.settings_layout_row_target_glucose_range);
        ((NumberPicker) d.findViewById(R.id.numPickMin)).setValue(190);
        click(d, R.id.targetDone);
        assertEquals(page.getContext().getString(R.string.wrongTargetRangeSelected), alert());
        // The refused 190 lower limit leaves the stored range exactly as the previous save left
        // it.
        assertEquals("70 - 180", SharedPrefsHelper.getGlucoseRange());
    }

    @Test
    public void languageChangeRestartsTheMainScreenInThatLanguage() {
        MainActivity a = main();
        View page = open(a, 3);
        assertEquals("Glucose units", ((TextView) ((ViewGroup) page.findViewById(R.id.settings_layout_row_units_measurements)).getChildAt(0)).getText().toString());
        Dialog d = dialog(page, R.id.settings_layout_lang_selection);
        ((Spinner) d.findViewById(R.id.spinLanguage)).setSelection(2);
        idle();
        click(d, R.id.targetDone);
        assertEquals("de", SharedPrefsHelper.getString("languageCode", ""));
        // The change starts MainActivity again and finishes the current one instead of updating
        // views in place.
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Building a new activity from the captured intent stands for the relaunch, so resources
        // now load in the stored language.
        MainActivity german = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        page = open(german, 3);
        assertEquals("Glukoseeinheiten", ((TextView) ((ViewGroup) page.findViewById(R.id.settings_layout_row_units_measurements)).getChildAt(0)).getText().toString());
        assertEquals("German", text(page, R.id.textViewLang));
    }

    @Test
    public void alarmAndNotificationSwitchesSurviveReopeningTheirPages() {
        MainActivity a = main();
        // Eight alarm switches, each expected off on a fresh page and turned on by one click.
        int[] alarms = {R.id.switchSound, R.id.switchSpeech, R.id.switchAbove250, R.id.switchAboveHigh, R.id.switchBelowLow,
                R.id.switchBelow70, R.id.switchFastRise, R.id.switchFastDrop};
        View page = row(a, R.id.settings_layout_alarm);
        for (int id : alarms) {
            assertFalse(((SwitchCompat) page.findViewById(id)).isChecked());
            page.findViewById(id).performClick();
        }
        page.findViewById(R.id.snooze_45_min).performClick();
        // The page is rebuilt from storage here, so checked switches and the 45-minute tick prove
        // the clicks were saved.
        page = row(a, R.id.settings_layout_alarm);
        for (int id : alarms) assertTrue(((SwitchCompat) page.findViewById(id)).isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.min45Tick).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.min5Tick).getVisibility());
        assertTrue(SharedPrefsHelper.isSoundOn() && SharedPrefsHelper.getBoolean("alarmFastDrop", false));

        // Sound off greys out the other alarm switches but keeps their values.
        page.findViewById(R.id.switchSound).performClick();
        // Turning sound off disables the others, yet the stored below-70 choice stays true.
        assertFalse(page.findViewById(R.id.switchBelow70).isEnabled());
        assertTrue(SharedPrefsHelper.getBoolean("alarmBelow70", false));

        // Notification switches start on, the reverse of alarms, and each click turns one off.
        int[] notes = {R.id.switchDisconnect, R.id.switchNoReading20Min, R.id.switchAbove250, R.id.switchAboveHigh,
                R.id.switchBelowLow, R.id.switchBelow70, R.id.switchFastRise, R.id.switchFastDrop};
        page = row(a, R.id.settings_layout_notification);
        for (int id : notes) {
            assertTrue(((SwitchCompat) page.findViewById(id)).isChecked());
            page.findViewById(id).performClick();
        }
        page = row(a, R.id.settings_layout_notification);
        for (int id : notes) assertFalse(((SwitchCompat) page.findViewById(id)).isChecked());
        assertFalse(SharedPrefsHelper.getBoolean("notifyNoReading20Min", true));
    }

    @Test
    public void carbohydrateInsulinScanningAndThemeChoicesAreStoredAndShown() {
        View page = open(main(), 3);
        Dialog d = dialog(page, R.id.settings_layout_row_carbohydrate_unit);
        d.findViewById(R.id.rbServings).performClick();
        ((android.widget.SeekBar) d.findViewById(R.id.chSeek)).setProgress(15);
        click(d, R.id.save);
        assertEquals("servings", SharedPrefsHelper.getCarboSelection());
        // A seek progress of 15 gives 7.5 servings, half a serving per step.
        assertEquals(7.5f, SharedPrefsHelper.getServingsValue(), 0);
        assertEquals("Servings", UIUtil.getCarboString(SharedPrefsHelper.getCarboSelection(), page.getContext()));

        d = dialog(page, R.id.settings_layout_row_insulin_dose);
        ((android.widget.SeekBar) d.findViewById(R.id.insulinSeek)).setProgress(2);
        click(d, R.id.save);
        // A seek progress of 2 gives 1.0 unit, so the insulin bar also moves in half-unit steps.
        assertEquals(1f, SharedPrefsHelper.getInsulinValue(), 0);
        assertEquals("In increments of 1.0 units", text(page, R.id.textViewSettingsInsulinDoseUnits));

        d = dialog(page, R.id.settings_layout_scanning_option);
        d.findViewById(R.id.rb_android_watch_scan).performClick();
        idle();
        click(d, R.id.scanDone);
        assertEquals("Android Watch", SharedPrefsHelper.getScanningOption());
        // Choosing the watch option stores its display name and sets the separate wearScan flag to
        // 1.
        assertEquals(1, SharedPrefsHelper.getInt("wearScan", 0));

        click(dialog(page, R.id.settings_layout_theme_selection), R.id.button_light);
        // The light button updates the row label and stores the theme choice as an int.
        assertEquals("Light", text(page, R.id.textViewTheme));
        assertEquals(111, SharedPrefsHelper.getInt("theme", 0));
    }

    /** Dark, which the theme row sets as AppCompat's night mode, gives the app theme dark colours. */
    @Test
    public void theAppThemeHasDarkColoursAtNight() {
        Context app = RuntimeEnvironment.getApplication();
        Configuration night = new Configuration(app.getResources().getConfiguration());
        // A copy of the app configuration with only the night flag forced on, so no global state
        // changes.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        TypedValue background = new TypedValue();
        // resolveRefs is true, so a colour reference in the theme is followed to its final ARGB
        // value before the comparison.
        new ContextThemeWrapper(app.createConfigurationContext(night), R.style.AppTheme).getTheme()
                .resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(0xFF121212, background.data);
    }
}
