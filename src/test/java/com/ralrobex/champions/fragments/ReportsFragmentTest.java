package com.ralrobex.champions.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;

/**
 * The Reports page (tag 10) and its six reports, built from readings stored through
 * BluConDataBaseHelper.addGlucoseEntry, and their PDF exports.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsFragmentTest {
    private MainActivity main;
    private Fragment reports;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Defines.ROOT_PATH was fixed when Defines was first loaded; point external storage (the
        // FileProvider's external-path root) at its parent again, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(new File(Defines.ROOT_PATH).getParentFile().toPath());
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        BluConDataBaseHelper.getInstance().onSkipContinue();
        SharedPrefsHelper.setFirstName("Ann");
        SharedPrefsHelper.setLastName("Lee");
    }

    /** A sensor reading as BluConService stores it, daysAgo days back at hour:minute local time. */
    private static void reading(int daysAgo, int hour, int minute, float mgdl) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long t = c.getTimeInMillis();
        BluConDataBaseHelper.getInstance().addGlucoseEntry(new GlucoseEntry(mgdl, 0, t, UIUtil.longTo24Hour(t),
                UIUtil.longToDateGraph(t), GlucoseUtil.MG_DL, "false", "MH00ABC", Defines.sensorReady, "", 0, 0, -1, ""),
                MyApplication.appContext, false);
    }

    /**
     * Days 0-5: 40+d (very low) 02:07, 60+d (low) 07:07, 100+d and 110+d (in target) 08:07 and
     * 11:07, 200+d (high) 14:07, 300+d (very high) 20:07; 100 on days 1 and 2 at 10:00 and on day 3
     * at 16:00. Days 9-10: 100 at 10:00 and 16:07. Day 20: 40 at 04:07.
     */
    private static void readings() {
        for (int d = 0; d <= 5; d++) {
            reading(d, 2, 7, 40 + d);
            reading(d, 7, 7, 60 + d);
            reading(d, 8, 7, 100 + d);
            reading(d, 11, 7, 110 + d);
            reading(d, 14, 7, 200 + d);
            reading(d, 20, 7, 300 + d);
        }
        reading(1, 10, 0, 100);
        reading(2, 10, 0, 100);
        reading(3, 16, 0, 100);
        for (int d = 9; d <= 10; d++) {
            reading(d, 10, 0, 100);
            reading(d, 16, 7, 100);
        }
        reading(20, 4, 7, 40);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen (signed out), then Reports chosen in the drawer. */
    private void openReports() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reports, 0);
        idle();
        reports = main.getSupportFragmentManager().findFragmentByTag("10");
        assertTrue(reports instanceof ReportsFragment);
    }

    /** Selects a report's tab and returns its view. */
    private View page(int position) {
        ((TabLayout) reports.requireView().findViewById(R.id.reportsTabs)).getTabAt(position).select();
        idle();
        return reports.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.reportsPager + ":" + position).requireView();
    }

    private static void days(View page, int tab) {
        ((TabLayout) page.findViewById(R.id.hrsTabLayout)).getTabAt(tab).select();
        idle();
    }

    private static ChartData<?> data(View page, int id) {
        return ((Chart<?>) page.findViewById(id)).getData();
    }

    /** y of each entry of a data set, indexed by its x. */
    private static String ys(ChartData<?> data, int set) {
        IDataSet<?> s = data.getDataSets().get(set);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getEntryCount(); i++) {
            Entry e = s.getEntryForIndex(i);
            b.append(b.length() == 0 ? "" : " ").append((int) e.getX()).append('=').append((int) e.getY());
        }
        return b.toString();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Export PDF, then the basic or the advanced report in the selection sheet; returns the mail intent. */
    private Intent export(View page, int button) {
        page.findViewById(R.id.exportPdf).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/pdf", mail.getType());
        return mail;
    }

    /** The text of every page of the PDF, read back with OpenPDF. */
    private static String[] pdf(InputStream in) throws Exception {
        PdfReader reader = new PdfReader(in);
        String[] pages = new String[reader.getNumberOfPages()];
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        for (int i = 0; i < pages.length; i++) {
            pages[i] = extractor.getTextFromPage(i + 1).replaceAll("\\s+", " ");
        }
        reader.close();
        return pages;
    }

    private String[] attachment(Intent mail) throws Exception {
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralrobex.champions.my.package.name.provider", uri.getAuthority());
        // The provider's external_files root is external storage, where ROOT_PATH lies.
        assertEquals("/external_files/Champions/" + uri.getLastPathSegment(), uri.getPath());
        try (InputStream in = new FileInputStream(new File(Defines.ROOT_PATH, uri.getLastPathSegment()))) {
            return pdf(in);
        }
    }

    /** y of every entry of the first data set, as the report's chart holds them. */
    private static String ys(View page) {
        IDataSet<?> s = data(page, R.id.graphLayout).getDataSets().get(0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getEntryCount(); i++) {
            b.append(i == 0 ? "" : " ").append((int) s.getEntryForIndex(i).getY());
        }
        return b.toString();
    }

    @Test
    public void eachReportShowsFiguresFromTheReadingsAndFollowsTheDaysSwitch() {
        readings();
        openReports();
        TabLayout tabs = reports.requireView().findViewById(R.id.reportsTabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Data Reports", tabs.getTabAt(5).getText().toString());

        // Daily graph: today's readings, then a day picked in the date sheet.
        View graph = page(0);
        assertEquals("40 60 100 110 200 300", ys(graph));
        graph.findViewById(R.id.dateLayout).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        ((DatePicker) picker.findViewById(R.id.dialogDatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.doneDialogPicker).performClick();
        idle();
        assertEquals("42 62 102 100 112 202 302", ys(graph));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(graph, R.id.date));

        // Daily pattern: median, max and min per quarter hour (x = HHmm) over the window.
        View pattern = page(1);
        assertEquals("207=42 707=62 807=102 1000=100 1107=112 1407=202 1600=100 2007=302", ys(data(pattern, R.id.graphLayout), 0));
        assertEquals("207=45 707=65 807=105 1000=100 1107=115 1407=205 1600=100 2007=305", ys(data(pattern, R.id.graphLayout), 1));
        assertEquals("207=40 707=60 807=100 1000=100 1107=110 1407=200 1600=100 2007=300", ys(data(pattern, R.id.graphLayout), 2));
        days(pattern, 2);
        assertEquals("207=42 407=40 707=62 807=102 1000=100 1107=112 1407=202 1600=100 1607=100 2007=302", ys(data(pattern, R.id.graphLayout), 0));

        // Time in target: percent of readings > 257, 120-257, 70-120, 58-70, < 58 mg/dL.
        View target = page(2);
        assertEquals("Target Range: 70 - 120 mg/dL", text(target, R.id.txtTargetRange));
        assertEquals("4=15 3=15 2=38 1=15 0=15", ys(data(target, R.id.graphLayout), 0));
        days(target, 1);
        assertEquals("4=14 3=14 2=44 1=14 0=14", ys(data(target, R.id.graphLayout), 0));
        days(target, 2);
        assertEquals("4=14 3=14 2=43 1=14 0=16", ys(data(target, R.id.graphLayout), 0));

        // Low events: readings under the 70 mg/dL minimum per three-hour slot.
        View low = page(3);
        assertEquals("1=6 2=0 3=6 4=0 5=0 6=0 7=0 8=0 9=0", ys(data(low, R.id.graphLayout), 0));
        assertEquals("Total Events: 12", text(low, R.id.txtEventRange));
        days(low, 2);
        assertEquals("1=6 2=1 3=6 4=0 5=0 6=0 7=0 8=0 9=0", ys(data(low, R.id.graphLayout), 0));
        assertEquals("Total Events: 13", text(low, R.id.txtEventRange));

        // Estimated A1c from the mean: 134.6, 131.4 and 129.3 mg/dL.
        View a1c = page(4);
        assertEquals("6.3%(mg/dL)", text(a1c, R.id.txtReading) + text(a1c, R.id.txtPercent) + text(a1c, R.id.txtReadingUnit));
        days(a1c, 1);
        assertEquals("6.2", text(a1c, R.id.txtReading));
        days(a1c, 2);
        assertEquals("6.1", text(a1c, R.id.txtReading));

        // Data report: one overlay trace per day with readings, plus the two target lines.
        View data = page(5);
        assertEquals(6 + 2, data(data, R.id.graphLayoutOverlay).getDataSetCount());
        data.findViewById(R.id.rbDays14).performClick();
        idle();
        assertEquals(8 + 2, data(data, R.id.graphLayoutOverlay).getDataSetCount());
        data.findViewById(R.id.rbDays30).performClick();
        idle();
        assertEquals(9 + 2, data(data, R.id.graphLayoutOverlay).getDataSetCount());
        // AGP: the median, drawn last, per quarter hour (x = minutes of the day).
        ChartData<?> agp = data(data, R.id.graphLayoutAGP);
        assertEquals("Median", agp.getDataSets().get(agp.getDataSetCount() - 1).getLabel());
        assertTrue(ys(agp, agp.getDataSetCount() - 1).startsWith("127=42 247=40 427=62 487=102 600=100 "));
    }

    /** The newest PDF the data report wrote into ROOT_PATH, page by page, spaces collapsed. */
    private static String[] newestPdf() throws Exception {
        File newest = null;
        for (File f : new File(Defines.ROOT_PATH).listFiles()) {
            if (f.getName().startsWith("Ann_Lee_") && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        try (InputStream in = new FileInputStream(newest)) {
            return pdf(in);
        }
    }

    @Test
    public void pdfExportsCarryTheFiguresAndGoToMailThroughTheFileProvider() throws Exception {
        readings();
        openReports();

        // Basic report of the low events chart over 30 days.
        View low = page(3);
        days(low, 2);
        Intent mail = export(low, R.id.btnBasic);
        assertEquals("Ann's Low Glucose Events Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Low_Glucose_Event.pdf", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        String basic = String.join(" ", attachment(mail));
        assertTrue(basic, basic.contains("Low Glucose Events ANN LEE") && basic.contains("(Last 30 Days)")
                && basic.contains("Target Range: 70 - 120 mg/dL") && basic.contains("Total Events: 13"));

        // Advanced report from time in target before any day tab is chosen: the 7-day window.
        mail = export(page(2), R.id.btnAdvance);
        assertEquals("Ann's Data Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String[] pages = attachment(mail);
        assertTrue(pages[0], pages[0].contains("Name: Ann Lee") && pages[0].contains("6.3% Glucose Management Indicator 135 mg/dL Average Glucose 86 mg/dL Standard Deviation Total Days: 7"));
        String all = String.join(" ", pages);
        assertTrue(all.contains("Average Glucose: 135 mg/dL Time In Target: 33.3 % Time Below Target: 16.7 % Time Above Target: 16.7 %"));
        assertTrue(all.contains("Very Low < 54 mg/dL 15.4 % Low < 70 mg/dL 15.4 % In Target Range 70 - 120 38.5 % High > 120 mg/dL 15.4 %"));
        assertTrue(all.contains("coefficient of variation 63.7%"));
        // Hourly statistics: an hour's column holds its count, min, max, quartiles, SD, mean, CV.
        assertTrue(all.contains("8pm- 9pm 100 0 0 0 0 6 300 305 301 303 305 4 2 303 0.7"));
        assertTrue(all.contains("10am- 11am 0 0 100 0 0 2 100 100 100 100 100 0 0 100 0.0"));
        assertTrue(all.contains("4pm- 5pm 0 0 100 0 0 1 100 100 100 100 100 0 0 100 0.0"));

        // The data report exported as soon as it opens carries a daily page for each day.
        View data = page(5);
        data.findViewById(R.id.exportPdf).performClick();
        idle();
        all = String.join(" ", newestPdf());
        assertTrue(all.contains("Total Days: 7") && all.contains("Data Reports : Daily"));
        assertTrue(all.contains("time CGM Active 1.9%"));
        assertEquals(6, all.split("Time In Target: ").length - 1);
    }

    @Test
    public void withoutReadingsEachReportShowsItsEmptyState() throws Exception {
        openReports();
        assertNull(data(page(0), R.id.graphLayout));
        assertEquals(0, data(page(1), R.id.graphLayout).getEntryCount());
        assertNull(data(page(2), R.id.graphLayout));
        View low = page(3);
        assertNull(data(low, R.id.graphLayout));
        assertEquals("", text(low, R.id.txtEventRange));
        View a1c = page(4);
        assertEquals("NA", text(a1c, R.id.txtReading) + text(a1c, R.id.txtPercent) + text(a1c, R.id.txtReadingUnit));
        View data = page(5);
        assertNull(data(data, R.id.graphLayoutOverlay));
        data.findViewById(R.id.exportPdf).performClick();
        idle();
        String[] pages = newestPdf();
        assertEquals(6, pages.length);
        assertTrue(pages[0].contains("NA% Glucose Management Indicator NA mg/dL Average Glucose NA mg/dL Standard Deviation NA Time in Target"));
        for (int i = 1; i < pages.length; i++) {
            assertTrue(pages[i], pages[i].contains("No data found"));
        }
    }
}
