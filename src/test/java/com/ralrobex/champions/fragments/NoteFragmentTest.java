package com.ralrobex.champions.fragments;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.dialogs.DefaultFoodDialog;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class NoteFragmentTest {

    /** A fresh database per test: the helper's singleton would otherwise outlive the test's application. */
    @Before
    public void freshDatabase() throws Exception {
        // Clearing the static field by reflection makes the next getInstance build a new helper
        // for this test's application.
        Field f = BluConDataBaseHelper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Registers and signs in a user at the server stand-in and keeps what the app's sign-in keeps; returns user_id. */
    static String signIn(String email) throws Exception {
        // The sign-in reply supplies the user id and token, which are kept under the same
        // preference keys the app reads.
        post("patient-registration", "email=" + email + "&password=pw&first_name=Ann&last_name=Lee");
        JSONObject u = post("sign-in", "email=" + email + "&password=pw");
        SharedPrefsHelper.setString("user_id", u.getString("user_id"));
        SharedPrefsHelper.setLoginToken(u.getString("token"));
        SharedPrefsHelper.setEmail(email);
        SharedPrefsHelper.setFirstName("Ann");
        SharedPrefsHelper.setLastName("Lee");
        return u.getString("user_id");
    }

    public static JSONObject post(String path, String form) throws Exception {
        // A slash is always appended, so callers pass "sign-in", not "sign-in/".
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + path + "/").openConnection();
        c.setDoOutput(true);
        // Because doOutput is set, writing the form sends a POST. Reading the input stream then
        // returns the whole reply, parsed as one JSON object.
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog top() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Every click idles the main looper, so a dialog opened by the click is the latest one when
     * top() is called next.
     */
    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean enabled(Dialog d, int id) {
        return d.findViewById(id).isEnabled();
    }

    /** Sets a number picker as a swipe does, telling its listener. */
    private static void pick(Dialog d, int id, int value) {
        NumberPicker p = d.findViewById(id);
        p.setValue(value);
        // setValue alone does not call the picker's listener, so the shadow's listener is called
        // by hand with an old value of 0. Pickers without a listener are only set.
        if (shadowOf(p).getOnValueChangeListener() != null) shadowOf(p).getOnValueChangeListener().onValueChange(p, 0, value);
    }

    private static void select(Dialog d, int id, int position) {
        ((Spinner) d.findViewById(id)).setSelection(position);
        idle();
    }

    /** One note type: its button, how its dialog is filled when added and when edited, and the details shown after each. */
    private static final class Kind {
        /**
         * type is the note code that NoteEntry.getNote and the server's "note" field hold. button
         * opens the type's dialog from the add-note sheet.
         */
        final int type, button;
        final Consumer<Dialog> add, edit;
        final String added, edited;

        Kind(int type, int button, Consumer<Dialog> add, String added, Consumer<Dialog> edit, String edited) {
            this.type = type;
            this.button = button;
            this.add = add;
            this.added = added;
            this.edit = edit;
            this.edited = edited;
        }
    }

    /**
     * Kind for the plain-text notes. Done must stay disabled while the field is empty, the typed
     * text is the shown details, and on edit the field must come back holding the added text.
     */
    private static Kind text(int type, int button, int field, int done, String added, String edited) {
        return new Kind(type, button, d -> {
            assertFalse("empty entry refused", enabled(d, done));
            type(d, field, added);
            click(d, done);
        }, added, d -> {
            assertEquals(added, text(d, field));
            type(d, field, edited);
            click(d, done);
        }, edited);
    }

    /**
     * The picker counts half units, so the details divide by 2: added 4 gives "2.0 units", and
     * edited 25 gives "12.5 units".
     */
    private static Kind insulin(int type, int button, int added, int edited) {
        int picker = R.id.rapidAndLongPicker;
        return new Kind(type, button, d -> {
            pick(d, picker, added);
            click(d, R.id.doneRapidAndLongInsulin);
        }, added / 2f + " units", d -> {
            assertEquals(added, ((NumberPicker) d.findViewById(picker)).getValue());
            pick(d, picker, edited);
            click(d, R.id.doneRapidAndLongInsulin);
        }, edited / 2f + " units");   // half-unit steps: the insulin increment is not 1
    }

    /**
     * One Kind per tested note code: 0 to 6, and 8. Each code also sets its minute, type + 10, so
     * every row's time differs.
     */
    private final Kind[] kinds = {
            new Kind(0, R.id.viewNoteFood, d -> {
                // Food position 2 gives the "Lunch" in the details, and the button then opens the
                // food dialog on top of this one.
                select(d, R.id.noteSpinnerFoodSelection, 2);
                click(d, R.id.addFoodWithOutCalorieking);
                Dialog food = top();
                assertFalse(enabled(food, R.id.doneFoodDialog));
                type(food, R.id.foodName, "Pasta");
                type(food, R.id.noteServingsValue, "250");
                // Servings are capped at 200 grams. At 250, done stays disabled and the error
                // shows; 45 is accepted and listed as "45.0 grams".
                assertFalse("above 200 grams refused", enabled(food, R.id.doneFoodDialog));
                assertEquals("Please type a value in grams of 200 or less.", text(food, R.id.noteServingsValueError));
                type(food, R.id.noteServingsValue, "45");
                click(food, R.id.doneFoodDialog);
            }, "45.0 grams in Lunch", d -> {
                DefaultFoodDialog.dialog = null;    // as after a restart: no food added in this run
                assertEquals("45.0", text(d, R.id.noteServingsValue));
                type(d, R.id.noteServingsValue, "60");
                click(d, R.id.doneFoodDialog);
            }, "60.0 grams in Lunch"),
            insulin(1, R.id.viewNoteRapidInsulin, 4, 6),
            insulin(2, R.id.viewNoteLongInsulin, 10, 25),
            new Kind(3, R.id.viewNoteExercise, d -> {
                assertFalse(enabled(d, R.id.doneExerciseDialog));
                // Exercise position 2 reads "Medium intensity", and 1 hour 30 minutes shows as
                // "1:30". The edit changes only the intensity, to position 3, "High intensity".
                select(d, R.id.spinnerExercise, 2);
                pick(d, R.id.hourNumber, 1);
                pick(d, R.id.minNumber, 30);
                click(d, R.id.doneExerciseDialog);
            }, "Medium intensity 1:30", d -> {
                assertEquals(30, ((NumberPicker) d.findViewById(R.id.minNumber)).getValue());
                select(d, R.id.spinnerExercise, 3);
                click(d, R.id.doneExerciseDialog);
            }, "High intensity 1:30"),
            text(4, R.id.viewNoteComment, R.id.txtComment, R.id.doneComment, "Felt dizzy", "Felt fine"),
            new Kind(5, R.id.viewNoteBloodGlucose, d -> {
                assertFalse(enabled(d, R.id.doneBlood));
                type(d, R.id.noteBloodValue, "30");
                // The value is typed in mmol/L, the units set in the test, and only 2.8 to 23 is
                // accepted: 30 is refused and 7.0 is kept.
                assertFalse("above 23 mmol/L refused", enabled(d, R.id.doneBlood));
                assertEquals("Please type a value in mmol/L between 2.8 and 23.", text(d, R.id.noteBloodValueError));
                type(d, R.id.noteBloodValue, "7.0");
                click(d, R.id.doneBlood);
            }, "7.0 mmol/L", d -> {
                assertEquals("7.0", text(d, R.id.noteBloodValue));
                type(d, R.id.noteBloodValue, "5.5");
                click(d, R.id.doneBlood);
            }, "5.5 mmol/L"),
            text(6, R.id.viewNoteMedicine, R.id.txtMedicine, R.id.doneMedicine, "Metformin", "Insulin pen"),
            text(8, R.id.viewNoteDrink, R.id.txtDrink, R.id.doneDrink, "Orange juice", "Water"),
    };

    /** Each row of the notes list as "title|details|time". */
    private static List<String> rows(MainActivity a) {
        // Rows are built from the adapter without recycled views, so every row is read whether or
        // not it is on screen.
        ListView list = a.findViewById(R.id.listNote);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.NOTE)).getText() + "|" + ((TextView) row.findViewById(R.id.noteDetails)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.timeNote)).getText());
        }
        return out;
    }

    /**
     * Clicks each row whose title matches the kind's title. Only one note of each type exists
     * during the test, so exactly one sheet opens.
     */
    private static void open(MainActivity a, Kind k) {
        ListView list = a.findViewById(R.id.listNote);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.NOTE)).getText().equals(UIUtil.getNoteTitle(k.type, a))) row.performClick();
        }
        idle();
    }

    private static String row(MainActivity a, Kind k, String details) {
        // The expected row: title, details and time, for example comment type 4 gives "09:14 AM".
        // Minutes run from 10 to 18, so they always have two digits.
        return UIUtil.getNoteTitle(k.type, a) + "|" + details + "|09:" + (k.type + 10) + " AM";
    }

    /**
     * Wraps the checked exception so the call can be used inside await lambdas.
     */
    static Collection<JSONObject> serverNotes(String userId) {
        try {
            return TestSupport.server().notes(userId).values();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The field of the first server note with the given type code, or null when the server has no
     * note of that type.
     */
    private static String onServer(String userId, int type, String field) {
        for (JSONObject n : serverNotes(userId)) if (n.optInt("note") == type) return n.optString(field);
        return null;
    }

    /**
     * Opens the date dialog from the time dialog, sets the day and confirms, which leaves the time
     * dialog underneath as the latest one again.
     */
    private static void pickDate(Dialog time, Calendar day) {
        click(time, R.id.textDate);
        Dialog date = top();
        ((DatePicker) date.findViewById(R.id.dialogDatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        click(date, R.id.doneDialogPicker);
    }

    @Test
    public void eachNoteTypeIsAddedListedEditedDeletedAndUploaded() throws Exception {
        // The units are set before the activity is built, so the blood dialog takes input in
        // mmol/L.
        String userId = signIn("notes@example.com");
        SharedPrefsHelper.setGlucoseUnits(GlucoseUtil.MMOL_L);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluConDataBaseHelper db = BluConDataBaseHelper.getInstance();
        // Notes are dated yesterday. The checks below compare only day of month, hour and minute.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);

        for (Kind k : kinds) {
            a.loadCurrentFragment(8);
            idle();
            a.findViewById(R.id.fragmentAddNoteButton).performClick();
            idle();
            a.findViewById(k.button).performClick();
            idle();
            Dialog time = top();
            pickDate(time, day);
            TimePicker picker = time.findViewById(R.id.dialogTimePicker);
            picker.setHour(9);
            picker.setMinute(k.type + 10);
            // For every second kind the date is picked again after the time, which keeps the time.
            if (k.type % 2 == 1) pickDate(time, day);
            click(time, R.id.doneDialogPicker);
            // The type's own dialog opens only after the time is confirmed; the kind fills it.
            k.add.accept(top());
            idle();
        }

        List<NoteEntry> stored = db.getNoteEntry();
        assertEquals(kinds.length, stored.size());
        for (NoteEntry n : stored) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(n.getDateAndTime());
            // The comparison string has no leading zeros: yesterday's date followed by " 9:10" for
            // food and " 9:14" for comment.
            assertEquals(day.get(Calendar.DATE) + " 9:" + (n.getNote() + 10), at.get(Calendar.DATE) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            // The value is kept in mg/dL: 7.0 mmol/L × 18.0182 ≈ 126.1, with a tolerance of 0.5.
            if (n.getNote() == 5) assertEquals("stored in mg/dL", 7.0f * 18.0182f, n.getBloodGlucose(), 0.5f);
        }
        for (Kind k : kinds) assertTrue(rows(a).contains(row(a, k, k.added)));
        // Every kind must produce one note on the server.
        TestSupport.await(() -> serverNotes(userId).size() == kinds.length);

        for (Kind k : kinds) {
            open(a, k);
            Dialog sheet = top();
            assertEquals(k.added, text(sheet, R.id.noteDetails));
            // Edit on the sheet reopens the kind's dialog, filled with the stored values.
            click(sheet, R.id.edit);
            k.edit.accept(top());
            idle();
            assertTrue(rows(a).contains(row(a, k, k.edited)));
        }
        for (NoteEntry n : db.getNoteEntry()) if (n.getNote() == 5) assertEquals(5.5f * 18.0182f, n.getBloodGlucose(), 0.5f);
        // Waits for three edits to reach the server: the drink, which the server keeps in its
        // "medicine" field, the comment, and long insulin at 25 half units, stored as "12.5".
        TestSupport.await(() -> "Water".equals(onServer(userId, 8, "medicine")) && "Felt fine".equals(onServer(userId, 4, "comments"))
                && "12.5".equals(onServer(userId, 2, "LAI")));

        // After each sheet's delete, the table is empty, the page shows its empty-list text and
        // the server ends with no notes.
        for (Kind k : kinds) {
            open(a, k);
            click(top(), R.id.delete);
        }
        assertEquals(0, db.getNoteEntry().size());
        assertEquals("No notes yet. Add one with the button below.", ((TextView) a.findViewById(R.id.noNoteDataFound)).getText());
        TestSupport.await(() -> serverNotes(userId).isEmpty());
    }
}
