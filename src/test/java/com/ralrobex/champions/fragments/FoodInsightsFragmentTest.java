/*
 * Robolectric tests of the food insights screen, each starting from a fresh database made by
 * Social.freshDatabase. seed() stores breakfast and dinner logs for the last nine days, each with
 * three glucose readings around it. The tests then read the pager's tabs through tab(), row() and
 * rows(), which build list rows straight from the adapter. The first test pages through the
 * two-day, single-day and seven-day tabs; the second searches by glucose level and edits a log
 * until the server holds it; the third downloads logs that were posted to the server first.
 * click() idles the main looper after each click, so posted work runs before the asserts.
 */
package com.ralrobex.champions.fragments;

import static com.ralrobex.champions.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralrobex.champions.fragments.Social.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.chip.ChipGroup;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FoodInsightsFragmentTest {
    /**
     * Meal type codes as stored on a log. A spinner position is the code minus one, as in
     * setSelection(BREAKFAST - 1). LUNCH is used only when a log is edited and read back.
     */
    private static final int BREAKFAST = 1, LUNCH = 2, DINNER = 3;
    private BluConDataBaseHelper db;
    /**
     * Today as the integer date from UIUtil.getCurrentDate, the form that day() and
     * UIUtil.getOlderDate take.
     */
    private final int today = UIUtil.getCurrentDate();

    @Before
    public void setUp() throws Exception {
        db = Social.freshDatabase();
    }

    /**
     * Paints an 8x8 bitmap red, compresses it to JPEG at quality 70 and returns it as Base64
     * without line breaks, so each log carries a small image that decodes.
     */
    private static String photo() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Fills every field a log needs for one meal daysAgo days back, at hour 8 for breakfast and
     * hour 19 for any other type. Time, date, millisecond and dateTime fields all come from the
     * same value t, so list and chart code see matching stamps. Each call draws a fresh random
     * UUID, so meals never share one.
     */
    private static FoodLogEntry meal(int daysAgo, int type, String what) {
        long t = TestSupport.atHour(daysAgo, type == BREAKFAST ? 8 : 19);
        FoodLogEntry e = new FoodLogEntry();
        e.setImage(photo());
        e.setDescription(what);
        e.setIngredients("oats,milk");
        e.setUUID(UUID.randomUUID().toString());
        e.setMealType(type);
        e.setMealTimeMilies(t);
        e.setMealTime(UIUtil.longToTimewithSeconds(t));
        e.setMealDate(UIUtil.longToDateGraph(t));
        e.setMealCarbs("40");
        e.setDateTime(t);
        return e;
    }

    /** Meals of two types on each of the last nine days, with readings 5 min before, 1 h and 2.5 h after. */
    private void seed() {
        for (int d = 0; d < 9; d++) {
            for (int type : new int[]{BREAKFAST, DINNER}) {
                FoodLogEntry e = meal(d, type, (type == BREAKFAST ? "Porridge " : "Pasta ") + d);
                e.setPostStatus(1);
                db.addFoodLogEntry(e);
                long t = e.getMealTimeMilies();
                // The pre-meal 110 is the baseline and the one-hour value is the peak. For
                // breakfast that gives 180 - 110 = 70, the change the first test reads; dinner
                // peaks at 140.
                reading(t - 300000L, 110);
                reading(t + 3600000L, type == BREAKFAST ? 180 : 140);
                reading(t + 9000000L, 120);
            }
        }
    }

    /**
     * Stores one reading with the application context and false as the last argument.
     * HistoryFragmentTest passes true for readings that are also posted to the server.
     */
    private void reading(long t, float mgdl) {
        GlucoseEntry g = new GlucoseEntry();
        g.setGlucoseValue(mgdl);
        g.setTimeStamp(t);
        db.addGlucoseEntry(g, RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Finds the host fragment by tag "16", moves its pager to page i and idles so the page gets
     * created. It then fetches the page by the "android:switcher:<pager id>:<position>" tag that
     * FragmentPagerAdapter gives its pages.
     */
    private static View tab(MainActivity a, int i) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("16");
        ViewPager vp = f.getView().findViewById(R.id.viewpager);
        vp.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
    }

    /**
     * Has the adapter build row i without a recycled view, so the row reflects the adapter's data
     * at call time, including after prev or next.
     */
    private static View row(View page, int i) {
        ListView lv = page.findViewById(R.id.dataList);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * A list whose adapter is not yet set counts as zero rows instead of failing.
     */
    private static int rows(View page) {
        ListView lv = page.findViewById(R.id.dataList);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /**
     * Formats a date integer with the same UIUtil call the rows use, so the expected labels follow
     * the app's own format.
     */
    private static String day(int yyyymmdd) {
        return UIUtil.getStringFromDate(String.valueOf(yyyymmdd));
    }

    /**
     * Idles the main looper after the click, so work the click posts, such as reloading a list,
     * ends before the caller asserts.
     */
    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowMealsWithTheirCurvesAndStepBackAndForth() throws Exception {
        Social.signIn("meals.fi@example.org");
        seed();
        MainActivity a = Social.open(R.id.nav_food_insights);

        // One meal type over two days.
        View ins = tab(a, 0);
        ((Spinner) ins.findViewById(R.id.mealtimeSpinner)).setSelection(BREAKFAST - 1);
        // Spinner selection callbacks are posted, so the looper is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab shows two days per page, newest first: today's and yesterday's breakfasts.
        assertEquals(2, rows(ins));
        View r = row(ins, 0);
        assertEquals(day(today), text(r, R.id.date));
        assertEquals("Porridge 0", text(r, R.id.description));
        // The two chips come from the comma-separated ingredients "oats,milk".
        assertEquals(2, ((ChipGroup) r.findViewById(R.id.chpGrpIngredients)).getChildCount());
        // 110, 180 and 70 are the baseline, peak and change made by the readings seeded around
        // each breakfast.
        assertEquals("110", text(r, R.id.glucoseValue));
        assertEquals("180", text(r, R.id.peakValue));
        assertEquals("70", text(r, R.id.changeValue));
        LineChart curve = r.findViewById(R.id.graphLayout);
        // The chart holds three data sets; the first carries the three readings seeded for this
        // meal.
        assertEquals(3, curve.getData().getDataSetCount());
        assertEquals(3, curve.getData().getDataSets().get(0).getEntryCount());
        assertEquals(day(UIUtil.getOlderDate(today, 1)), text(row(ins, 1), R.id.date));
        // Next is disabled on the page that holds today, since no later page exists.
        assertFalse(ins.findViewById(R.id.next).isEnabled());
        // Prev moves two days back: the page starts at today minus two and ends with day 3's
        // porridge.
        click(ins, R.id.prev);
        assertEquals(day(UIUtil.getOlderDate(today, 2)), text(row(ins, 0), R.id.date));
        assertEquals("Porridge 3", text(row(ins, 1), R.id.description));
        assertTrue(ins.findViewById(R.id.next).isEnabled());
        click(ins, R.id.next);
        assertEquals(day(today), text(row(ins, 0), R.id.date));

        // Every meal of one day.
        View dayTab = tab(a, 1);
        // The single-day tab opens on today. Its rows put the meal name where other tabs put a
        // date, in the order breakfast then dinner.
        assertEquals(day(today), text(dayTab, R.id.mealDate));
        assertEquals(2, rows(dayTab));
        assertEquals("Breakfast", text(row(dayTab, 0), R.id.date));
        assertEquals("Dinner", text(row(dayTab, 1), R.id.date));
        assertEquals("140", text(row(dayTab, 1), R.id.peakValue));
        // Prev moves one day back, so the dinner row now shows "Pasta 1".
        click(dayTab, R.id.prev);
        assertEquals(day(UIUtil.getOlderDate(today, 1)), text(dayTab, R.id.mealDate));
        assertEquals("Pasta 1", text(row(dayTab, 1), R.id.description));

        // One meal type over seven days.
        View week = tab(a, 2);
        ((Spinner) week.findViewById(R.id.mealtimeSpinner)).setSelection(DINNER - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Seven dinner rows for days 0 to 6, with day 6 at the last index.
        assertEquals(7, rows(week));
        assertEquals("Pasta 6", text(row(week, 6), R.id.description));
        // Prev moves seven days back. Row 0 is day 7 and row 1 is day 8. Row 2 is day 9, which has
        // no meal or readings, so its peak shows the R.string.na text.
        click(week, R.id.prev);
        assertEquals(day(UIUtil.getOlderDate(today, 7)), text(row(week, 0), R.id.date));
        assertEquals("Pasta 8", text(row(week, 1), R.id.description));
        assertEquals(a.getString(R.string.na), text(row(week, 2), R.id.peakValue));
        click(week, R.id.next);
        assertEquals("Pasta 0", text(row(week, 0), R.id.description));
    }

    @Test
    public void searchesByGlucoseLevelAndSavesAnEditedLog() throws Exception {
        Social.signIn("search.fi@example.org");
        seed();
        MainActivity a = Social.open(R.id.nav_food_insights);
        View page = Social.page(a, 16);

        // The search button opens a level dialog. A level of 160 leads on to a date-range dialog
        // whose start date defaults to 604800000 ms, that is seven days, before now.
        click(page, R.id.fabSearch);
        Dialog level = ShadowDialog.getLatestDialog();
        ((EditText) level.findViewById(R.id.edtSearchFood)).setText("160");
        click(level.getWindow().getDecorView(), R.id.search);
        Dialog range = ShadowDialog.getLatestDialog();
        assertEquals(UIUtil.longToDateStr(System.currentTimeMillis() - 604800000L), text(range.getWindow().getDecorView(), R.id.txtDate));
        click(range.getWindow().getDecorView(), R.id.search);
        View found = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView list = found.findViewById(R.id.dataList);
        // Only breakfasts peak above 160, at 180; dinners peak at 140. A range starting seven days
        // ago covers days 0 to 7, which gives eight breakfasts.
        assertEquals(8, list.getAdapter().getCount());
        for (int i = 0; i < 8; i++) assertTrue(((FoodLogEntry) list.getAdapter().getItem(i)).getDescription().startsWith("Porridge"));
        assertEquals(View.GONE, found.findViewById(R.id.noDataMsg).getVisibility());

        // Today's breakfast becomes a lunch with another description.
        View dayTab = tab(a, 1);
        // Tapping today's first row, the breakfast, opens the edit dialog. The lunch button
        // changes the meal type before done saves.
        row(dayTab, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtFoodDescription)).setText("Pancakes");
        edit.findViewById(R.id.lunch).performClick();
        edit.findViewById(R.id.doneFoodDialog).performClick();
        // The save and the upload finish asynchronously. The test first polls until today's LUNCH
        // log has the new description, then until nothing is left waiting for the server.
        await(() -> "Pancakes".equals(db.getFoodLogEntry(today, LUNCH).getDescription()));
        await(() -> db.getFoodLogEntryForServer().isEmpty());
        String uuid = db.getFoodLogEntry(today, LUNCH).getUUID();
        // The server holds one log for today, with the local UUID, the new description and meal
        // type LUNCH.
        JSONArray server = Social.post("get-food-log/", "token", SharedPrefsHelper.getLoginToken(),
                "begin_date", "" + today, "end_date", "" + today).getJSONArray("foodlogs");
        assertEquals(1, server.length());
        assertEquals(uuid, server.getJSONObject(0).getString("UUID"));
        assertEquals("Pancakes", server.getJSONObject(0).getString("description"));
        assertEquals(LUNCH, server.getJSONObject(0).getInt("mealType"));
        // Waits until Social.page returns a different view from the one captured before the edit,
        // which shows the page was rebuilt.
        await(() -> Social.page(a, 16) != page);
    }

    @Test
    public void downloadBringsTheServersLogsIn() throws Exception {
        Social.signIn("download.fi@example.org");
        // Two dinner logs for two and three days ago are built with meal() and sent to
        // add-food-log as JSON. Their UUIDs "dl-2" and "dl-3" and their ingredients "beef,carrot"
        // differ from meal()'s, so the downloaded copies can be told apart.
        JSONArray logs = new JSONArray();
        for (int d : new int[]{2, 3}) {
            FoodLogEntry e = meal(d, DINNER, "Stew " + d);
            logs.put(new JSONObject().put("image", e.getImage()).put("description", e.getDescription()).put("ingredients", "beef,carrot")
                    .put("food_rate", 0).put("UUID", "dl-" + d).put("mealType", DINNER).put("mealTimeMilies", e.getMealTimeMilies())
                    .put("mealTime", e.getMealTime()).put("mealDate", e.getMealDate()).put("mealCarbs", "30").put("dateTime", e.getDateTime()));
        }
        Social.post("add-food-log/", "token", SharedPrefsHelper.getLoginToken(), "foodlogs", new JSONObject().put("foodlogs", logs).toString());
        MainActivity a = Social.open(R.id.nav_food_insights);
        View page = Social.page(a, 16);

        // A level outside 70 to 400 mg/dL is refused before any search.
        click(page, R.id.fabSearch);
        Dialog level = ShadowDialog.getLatestDialog();
        ((EditText) level.findViewById(R.id.edtSearchFood)).setText("40");
        click(level.getWindow().getDecorView(), R.id.search);
        // With 40 entered, below the allowed range, search leaves the level dialog open.
        assertTrue(level.isShowing());
        level.dismiss();

        // The download dialog's getFIData button fetches the server's logs. The test polls until
        // both logs are in the local database between three days ago and today.
        click(page, R.id.fabDownload);
        Dialog dl = ShadowDialog.getLatestDialog();
        click(dl.getWindow().getDecorView(), R.id.getFIData);
        await(() -> db.getFoodLogEntryByDate(UIUtil.getOlderDate(today, 3), today).size() == 2);
        FoodLogEntry got = db.getFoodLogEntry(UIUtil.getOlderDate(today, 2), DINNER);
        assertEquals("dl-2", got.getUUID());
        assertEquals("Stew 2", got.getDescription());
        assertEquals("beef,carrot", got.getIngredients());
        View week = tab(a, 2);
        ((Spinner) week.findViewById(R.id.mealtimeSpinner)).setSelection(DINNER - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // In the seven-day dinner list, row 3 is three days ago, where the downloaded "Stew 3"
        // appears.
        assertEquals("Stew 3", text(row(week, 3), R.id.description));
    }
}
