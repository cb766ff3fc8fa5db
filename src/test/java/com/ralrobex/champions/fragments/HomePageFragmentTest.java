/*
 * Robolectric tests of the home page. They cover a stored reading and event shown in mg/dL and
 * then mmol/L, the fitness access sign-in flow, and an event started and stopped until the server
 * lists it. They also cover a food log with a camera photo and spoken ingredients that is rated,
 * saved and uploaded. HomeTestSupport resets state before each test and supplies open, row, text,
 * reading, post and idle. Steps that reach the server are polled with TestSupport.await.
 */
package com.ralrobex.champions.fragments;

import static com.ralrobex.champions.fragments.HomeTestSupport.idle;
import static com.ralrobex.champions.fragments.HomeTestSupport.open;
import static com.ralrobex.champions.fragments.HomeTestSupport.post;
import static com.ralrobex.champions.fragments.HomeTestSupport.reading;
import static com.ralrobex.champions.fragments.HomeTestSupport.row;
import static com.ralrobex.champions.fragments.HomeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.EventData;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.reset();
    }

    @Test
    public void storedReadingShowsInTheUnitsTheUserChose() {
        long now = System.currentTimeMillis();
        // One reading of 180 mg/dL from a minute ago, plus a ten-minute event that ends now.
        reading(180, now - 60000);
        EventData event = new EventData();
        event.setEventName("Walk");
        event.setEventStartTimestamp(now - 600000);
        event.setEventEndTimestamp(now);
        event.setEventDateTime(now - 600000);
        BluConDataBaseHelper.getInstance().addEventData(event);

        MainActivity a = open();
        // The last-updated label shows the reading's time, and the first row pairs the event with
        // that reading.
        assertEquals(UIUtil.toShortTimeString(now - 60000), ((TextView) a.findViewById(R.id.textViewLastUpdatedTime)).getText().toString());
        assertEquals("Walk", text(row(a, 0), R.id.eventName));
        assertEquals("180", text(row(a, 0), R.id.glucoseValue));
        // After the unit switch, reloading fragment 0 redraws the row. At about 18 mg/dL per
        // mmol/L, 180 becomes 10.0.
        SharedPrefsHelper.setGlucoseUnits(GlucoseUtil.MMOL_L);
        a.loadCurrentFragment(0);
        idle();
        assertEquals("10.0", text(row(a, 0), R.id.glucoseValue));
    }

    @Test
    public void googleFitAccessIsAskedForThenTheFitnessViewShows() {
        MainActivity a = open();
        // Before access is granted, the access panel is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearFitAccess).getVisibility());
        a.findViewById(R.id.btnFitAccess).performClick();
        idle();
        // The button starts a sign-in activity for result with request code 11 and shows
        // HomePageFragment's static dialog. An OK result hides the dialog and the access panel and
        // shows the fitness view.
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, signIn.requestCode);
        assertTrue(HomePageFragment.dialog.isShowing());
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertFalse(HomePageFragment.dialog.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.linearFitAccess).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearFitnessView).getVisibility());
    }

    @Test
    public void eventStartedAndEndedIsInThePastListAndOnTheServer() throws Exception {
        String token = HomeTestSupport.signIn();
        MainActivity a = open();
        // fabEvents opens a dialog with the name already filled in. Done starts a running event,
        // listed first with a stop button.
        a.findViewById(R.id.fabEvents).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        String name = ((TextView) d.findViewById(R.id.eventName)).getText().toString();
        d.findViewById(R.id.doneDialog).performClick();
        idle();
        BluConDataBaseHelper db = BluConDataBaseHelper.getInstance();
        assertTrue(db.hasRunningEvent());
        View r = row(a, 0);
        assertEquals(name, text(r, R.id.eventName));
        assertEquals(View.VISIBLE, r.findViewById(R.id.stopEvent).getVisibility());

        // Stopping ends the event, and the row then shows an end time that starts with "End: ".
        r.findViewById(R.id.stopEvent).performClick();
        idle();
        assertFalse(db.hasRunningEvent());
        r = row(a, 0);
        assertEquals(name, text(r, R.id.eventName));
        assertTrue(text(r, R.id.eventEndTime).startsWith("End: "));
        // Polls get-events until it lists one event with this name and a positive end time.
        // Request or JSON exceptions count as not yet, so polling continues.
        TestSupport.await(() -> {
            try {
                JSONArray data = post("get-events", "token=" + token).getJSONArray("data");
                return data.length() == 1 && data.getJSONObject(0).getString("event_name").equals(name)
                        && Long.parseLong(data.getJSONObject(0).getString("end_time")) > 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void foodLogWithPhotoAndTwoIngredientsIsSavedAndSent() throws Exception {
        // Defines.ROOT_PATH keeps the external storage folder of the first test in this JVM.
        ShadowEnvironment.setExternalStorageDirectory(new File(Defines.ROOT_PATH).getParentFile().toPath());
        String token = HomeTestSupport.signIn();
        MainActivity a = open();
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the capture intent can resolve and
        // get started.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        a.findViewById(R.id.fabFoodImage).performClick();
        idle();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        // The output URI must use the app's file provider authority.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ralrobex.champions.my.package.name.provider", out.getAuthority());
        // Writes a 400 x 300 JPEG to foodLogImage.jpg under ROOT_PATH before the OK result is
        // returned, as the file the capture is expected to fill.
        try (OutputStream o = new FileOutputStream(new File(Defines.ROOT_PATH, "foodLogImage.jpg"))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();

        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtFoodDescription)).setText("Pasta");
        // Three spoken results: "tomato"; an empty string, which shows the "Please enter the
        // keyword!" toast and adds nothing; and "basil". That leaves two chips.
        speakIngredient(a, d, "tomato");
        speakIngredient(a, d, "");
        assertEquals("Please enter the keyword!", ShadowToast.getTextOfLatestToast());
        speakIngredient(a, d, "basil");
        assertEquals(2, ((ChipGroup) d.findViewById(R.id.chpGrpIngredients)).getChildCount());

        // Done opens a rating dialog. Four stars and done then store the log.
        d.findViewById(R.id.doneFoodDialog).performClick();
        idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.done).performClick();
        List<FoodLogEntry> saved = new ArrayList<>();
        // Copies today's logs into saved on each poll, because the lambda cannot assign a local,
        // and stops once exactly one exists.
        TestSupport.await(() -> {
            saved.clear();
            saved.addAll(BluConDataBaseHelper.getInstance().getFoodLogEntry(UIUtil.getCurrentDate()));
            return saved.size() == 1;
        });
        FoodLogEntry e = saved.get(0);
        assertEquals("Pasta", e.getDescription());
        // Ingredients are stored comma-joined in the order they were spoken.
        assertEquals("tomato,basil", e.getIngredients());
        assertEquals(4, e.getFood_rate());
        assertFalse(e.getImage().isEmpty());
        // The upload is polled through get-food-log until one log with the same ingredients is on
        // the server.
        TestSupport.await(() -> {
            try {
                JSONArray logs = post("get-food-log", "token=" + token).getJSONArray("foodlogs");
                return logs.length() == 1 && logs.getJSONObject(0).getString("ingredients").equals("tomato,basil");
            } catch (Exception ex) {
                return false;
            }
        });
        // By the end, the food dialog has closed.
        assertFalse(d.isShowing());
    }

    /**
     * Taps the microphone button and takes the intent it started. It returns RESULT_OK with words
     * as the only EXTRA_RESULTS entry, then idles so the dialog handles the result.
     */
    private static void speakIngredient(MainActivity a, Dialog d, String words) {
        d.findViewById(R.id.speakIngredients).performClick();
        idle();
        Intent speech = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(words))));
        idle();
    }
}
