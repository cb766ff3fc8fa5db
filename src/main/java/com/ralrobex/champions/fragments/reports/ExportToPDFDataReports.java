/*
 * Builds a multi-page landscape glucose report PDF with iText and writes it to a file path, all
 * from inside the constructor, which returns nothing. The sections come in a fixed order: a
 * summary page, an overlay chart, one block per day, an AGP summary, weekday statistics and hourly
 * statistics, each after the first starting on a new page. All readings of the chosen number of
 * days are read once from BluConDataBaseHelper and shared by every section. Helpers bucket them
 * into five glucose ranges, compute SD, quartiles and coefficients, and turn chart bitmaps and
 * range bars into PNG images. Several helpers sort the lists passed to them in place, and getSD
 * also rounds their timestamps, so those changes carry into later sections.
 */
package com.ralrobex.champions.fragments.reports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.ralrobex.champions.MyApplication;
import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.model.NoteEntry;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Holds only fonts and a border colour as instance state, and the report is produced during
 * construction, so creating an instance writes the file. MyApplication.appContext must already be
 * set, because catFont18Blue reads a colour resource when the fields initialise.
 */
class ExportToPDFDataReports {
    /**
     * Fonts shared by the constructor, the helpers and the page-event class; the number in each
     * name is the point size and BOLD marks the heavier variants.
     */
    private final Font subFont10 = new Font(Font.FontFamily.TIMES_ROMAN, 10);
    private final Font subFont14Bold = new Font(Font.FontFamily.TIMES_ROMAN, 14,Font.BOLD);
    private final Font subFont14 = new Font(Font.FontFamily.TIMES_ROMAN, 14,Font.NORMAL);
    private final Font subFont13 = new Font(Font.FontFamily.TIMES_ROMAN, 13,Font.NORMAL);
    private final Font subFont12 = new Font(Font.FontFamily.TIMES_ROMAN, 12);
    private final Font subFont12BOLD = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.BOLD);

    /**
     * Section-title font; its colour comes from the reportTextBlue resource through
     * MyApplication.appContext and is read once, when the instance is created.
     */
    private final Font catFont18Blue = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD,new BaseColor(MyApplication.appContext.getResources().getColor(R.color.reportTextBlue)));
    /**
     * Border colour given to every boxed cell built by getCell, getCellBlankOnlyLeft,
     * addMainColumn, addDailyColumn and the time-in-target cell, so all tables share one frame
     * colour.
     */
    private final BaseColor boxBorderColor = new BaseColor(1, 146, 251);


    /**
     * Writes the complete report to dest in one pass. chart is the overlay chart, and
     * chartImageMapDaily must hold one bitmap per entry of dateArray, keyed by that same string.
     * chartAGPBitmap is the AGP chart. dateBetween is printed after each title and split at '-'
     * for the From and To cells. days sets both the reading window (now minus days) and the
     * divisor of the CGM-active percentage.
     */
    ExportToPDFDataReports(Context context, Bitmap chart, HashMap<String, Bitmap> chartImageMapDaily, ArrayList<String> dateArray, Bitmap chartAGPBitmap, String dest, String dateBetween, int days) {
        // The size-30 bold fonts draw the large summary numbers and the coloured bullets; each
        // note category is passed its own bullet font in addValuesFromList, so categories differ
        // only by colour.
        Font calibrationCheckMark = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.BOLD, new BaseColor(MyApplication.appContext.getResources().getColor(R.color.reportTextBlue)));
        Font calibrationFont = new Font(Font.FontFamily.TIMES_ROMAN, 14,Font.NORMAL, new BaseColor(MyApplication.appContext.getResources().getColor(R.color.reportTextBlue)));
        Font calibrationCheckMark2 = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.BOLD, BaseColor.MAGENTA);
        Font foodFont = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.BOLD, new BaseColor(MyApplication.appContext.getResources().getColor(R.color.reportNotesGreen)));
        Font fastActingInsulinDot = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.BOLD, new BaseColor(MyApplication.appContext.getResources().getColor(R.color.reportNotesPink)));
        Font longActingInsulinDot = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.BOLD,new BaseColor(MyApplication.appContext.getResources().getColor(R.color.reportNotesPurple)));
        Font commentNotesDot = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.BOLD, BaseColor.BLUE);
        Font exerciseNotesDot = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.BOLD, BaseColor.GREEN);
        Font medicineNotesDot = new Font(Font.FontFamily.TIMES_ROMAN, 30, Font.BOLD,new BaseColor(MyApplication.appContext.getResources().getColor(R.color.reportNotesGreenBlue)));
        // 792 by 612 points is a letter-size sheet turned to landscape (11 by 8.5 inches at 72
        // points per inch); the fixed positions of the logo, the page number and the footer below
        // are given in this page's coordinates.
        Rectangle pagesize = new Rectangle(792,612);
        Document document = new Document(pagesize);
        BluConDataBaseHelper dbHelper = BluConDataBaseHelper.getInstance();
        try {
            //Margin for pdf page (Left,right,top,buttom)
            document.setMargins(36,36,50,50);
            // An exception anywhere below is only printed by the final catch, and the caller gets
            // no signal.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(dest));
            // From open() on, every section is added to this one document; the finally block
            // closes it again if an exception leaves it open.
            document.open();

            //For adding page header and footer.
            writer.setPageEvent(new HeaderFooterPageEvent());

            //Getting all readings of the selected number of days.
            final ArrayList<GlucoseEntry> allReadingForPDF = dbHelper.getGlucoseReading(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));

            ////-------------Add title-------------////
            Paragraph title_name = new Paragraph();
            // Both phrases go into one Paragraph, so the bold blue title and the smaller date
            // range share a line.
            title_name.add(new Phrase("Overview Report ", catFont18Blue));
            title_name.add(new Phrase("(" + dateBetween+")", subFont13));
            document.add(title_name);
            ////----------End---------////


            ////-------------Add User details and Report Header-------------////
            Paragraph userDetail = new Paragraph();
            // The logo is read from the app's assets, decoded, then re-encoded as PNG bytes,
            // because Image.getInstance takes encoded image data and not an Android Bitmap; every
            // chart below goes through the same Bitmap-to-PNG route.
            InputStream ims = context.getAssets().open("ralrobex_logo_50.png");
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image companyImage = Image.getInstance(stream.toByteArray());
            companyImage.setAlignment(Image.ALIGN_RIGHT);
            // setAbsolutePosition places the logo at x 690, y 510 in PDF points measured from the
            // bottom-left corner, near the top-right of the 792 by 612 page; the two ALIGN_RIGHT
            // calls set the same value.
            companyImage.setAbsolutePosition(690, 510);
            companyImage.setAlignment(Image.ALIGN_RIGHT);
            userDetail.add(companyImage);
            UIUtil.addEmptyLine(userDetail ,2);
            // trim removes leading and trailing spaces from each stored name part before the two
            // are joined with a single space.
            String firstName = SharedPrefsHelper.getFirstName().trim();
            String lastName = SharedPrefsHelper.getLastName().trim();
            Paragraph name = new Paragraph();
            name.add(new Phrase("Name: ", calibrationFont));
            name.add(new Phrase(firstName + " " + lastName, subFont14));
            userDetail.add(name);

            Paragraph email = new Paragraph();
            email.add(new Phrase("Email: ", calibrationFont));
            email.add(new Phrase(SharedPrefsHelper.getEmail(), subFont14));
            userDetail.add(email);

            Paragraph country = new Paragraph();
            country.add(new Phrase("Country: ", calibrationFont));
            country.add(new Phrase(SharedPrefsHelper.getCountry(), subFont14));
            userDetail.add(country);

            Paragraph glucoseUnits = new Paragraph();
            glucoseUnits.add(new Phrase("Glucose Measurement unit: ", calibrationFont));
            glucoseUnits.add(new Phrase(SharedPrefsHelper.getGlucoseUnits(), subFont14));
            userDetail.add(glucoseUnits);

            Paragraph Target_range = new Paragraph();
            Target_range.add(new Phrase("Glucose Target Range: ", calibrationFont));
            // The target range is shown in the user's display unit: getGlucoseValue prints one
            // decimal for mmol/L and a rounded whole number for any other unit.
            Target_range.add(new Phrase(getGlucoseValue(SharedPrefsHelper.getMinGlucose()) + " - " + getGlucoseValue(SharedPrefsHelper.getMaxGlucose()), subFont14));
            userDetail.add(Target_range);


            // Summary row of ten columns, filled by five cells of colspan 2: GMI, average, SD,
            // time in target and the date range.
            PdfPTable tableSummary = new PdfPTable(10);
            // GMI and the average are computed by GlucoseUtil over all readings of the period;
            // avg_glucose is kept and reused on the AGP page and in getCoefficient, which parses
            // it as a number unless it is "NA".
            final String glucuse_m_indicator = GlucoseUtil.getEstimatedA1C(allReadingForPDF);
            // calibrationCheckMark is used here for the big 30-point summary number; the label
            // under it is added in subFont12 inside the same cell.
            Paragraph glucuse_m_p = new Paragraph(glucuse_m_indicator + "% \n ", calibrationCheckMark);
            glucuse_m_p.add(new Paragraph("Glucose \n Management \n Indicator ", subFont12));
            PdfPCell glucuse_m_pCell = getCell(glucuse_m_p, 2);
            tableSummary.addCell(glucuse_m_pCell);
            final String avg_glucose = GlucoseUtil.getAverage(allReadingForPDF);
            Paragraph glucose_avg = new Paragraph(avg_glucose + "\n ", calibrationCheckMark);
            glucose_avg.add(new Paragraph(SharedPrefsHelper.getGlucoseUnits() + "\n\n", subFont12));
            glucose_avg.add(new Paragraph("Average Glucose ", subFont12));
            PdfPCell glucose_avgCell = getCell(glucose_avg, 2);
            tableSummary.addCell(glucose_avgCell);

            // Like the average above, the SD is taken over every reading of the period.
            String SD = getSD(allReadingForPDF);
            // By now getSD has sorted allReadingForPDF by timestamp and rounded each entry's
            // timestamp down to a 5-minute boundary; both changes stay for every later section,
            // which all use the same list.
            Paragraph glucose_dev = new Paragraph(SD + "\n ", calibrationCheckMark);
            glucose_dev.add(new Paragraph(SharedPrefsHelper.getGlucoseUnits() + "\n\n", subFont12));
            glucose_dev.add(new Paragraph("Standard \n Deviation", subFont12));
            PdfPCell glucose_devCell = getCell(glucose_dev, 2);
            tableSummary.addCell(glucose_devCell);

            // With no readings the bar image is replaced by plain "NA" text, because titReport
            // would otherwise draw a 30 by 100 bitmap whose five segments all have zero height.
            if (allReadingForPDF.size() > 0) {
                // Pipeline: getRangeValues gives the five percentages, titReport draws them as a
                // 30 by 100 stacked bar with rounded corners, drawTITValuesToBitmap widens it to
                // 150 pixels with labelled leaders and a caption, and the PNG is scaled to fit 110
                // by 80 points inside a two-column cell.
                float[] floats = getRangeValues(allReadingForPDF);
                ByteArrayOutputStream streamTITReport = new ByteArrayOutputStream();
                drawTITValuesToBitmap(titReport(context, floats), floats).compress(Bitmap.CompressFormat.PNG, 100, streamTITReport);
                Image imageTITReport = Image.getInstance(streamTITReport.toByteArray());
                imageTITReport.setScaleToFitHeight(false);
                imageTITReport.scaleToFit(110, 80);
                PdfPCell cell_TIT = new PdfPCell(imageTITReport);
                // Rectangle.BOX already includes the right side, so this border draws all four
                // sides, the same as the cells built by getCell.
                cell_TIT.setBorder(Rectangle.RIGHT | Rectangle.BOX);
                cell_TIT.setBorderColor(boxBorderColor);
                cell_TIT.setPadding(5f);
                cell_TIT.setColspan(2);
                cell_TIT.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(cell_TIT);
            } else {
                PdfPCell cell_TIT = new PdfPCell();
                cell_TIT.addElement(new Paragraph("NA"));
                cell_TIT.addElement(new Paragraph("Time in Target"));
                cell_TIT.setBorder(Rectangle.RIGHT | Rectangle.BOX);
                cell_TIT.setBorderColor(boxBorderColor);
                cell_TIT.setPadding(5f);
                cell_TIT.setColspan(2);
                cell_TIT.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(cell_TIT);
            }

            // Report Duration (day) from to
            final String[] split = dateBetween.split("-");
            // split[0] is the text before the first '-' and split[1] the text between the first
            // and second, so dateBetween must contain at least one '-' and its dates must not
            // contain one themselves; with no '-' at all, split[1] throws and the export stops in
            // the catch below.
            Paragraph ReportDateRange = new Paragraph("Total Days: " + days + "\n\n\n", subFont10);
            ReportDateRange.add(new Paragraph("From \n" + split[0] + "\n", subFont10));
            ReportDateRange.add(new Paragraph("To \n" + split[1], subFont10));
            PdfPCell ReportDateRangeCell = getCell(ReportDateRange, 2);
            tableSummary.addCell(ReportDateRangeCell);

            // completeRow only pads an unfinished row; with five two-column cells the ten columns
            // are already full.
            tableSummary.completeRow();

            UIUtil.addEmptyLine(userDetail, 2);
            // The summary table is nested inside userDetail, so the user lines, the table and the
            // generation details reach the document in one add call at the end of this block.
            userDetail.add(tableSummary);
            UIUtil.addEmptyLine(userDetail, 2);
            Paragraph generateDetail = new Paragraph("Reports details: ", calibrationFont);
            userDetail.add(generateDetail);
            Paragraph para =  new Paragraph();
            para.add(new Phrase("Generated on: ",subFont14Bold));
            // Build.MODEL and Build.VERSION.RELEASE describe the device that runs the export; the
            // app version below is a fixed literal, and the same literal appears again in the page
            // footer text.
            para.add(new Phrase(Build.MODEL +"\n",subFont12));
            para.add(new Phrase("OS version: ",subFont14Bold));
            para.add(new Phrase(Build.VERSION.RELEASE,subFont12));

            userDetail.add(para);
            Paragraph appVersion = new Paragraph();
            appVersion.add(new Phrase("App version: ",subFont14Bold));
            appVersion.add(new Phrase("1.3.2",subFont12));
            userDetail.add(appVersion);

            Paragraph para1 =  new Paragraph();
            para1.add(new Phrase("Generated on: ",subFont14Bold));
            // UIUtil.getCurrentDateTime is read here and again in every page footer, so the
            // printed times can differ by however long the export takes.
            para1.add(new Phrase(UIUtil.getCurrentDateTime() ,subFont12));
            userDetail.add(para1);

            document.add(userDetail);
            ////--------------------------End---------------------------------------------////


            ////-------------Add Overlay Report--------------////
            document.newPage();

            // Section titles come from string resources while the labels inside the tables are
            // English literals in this class.
            Paragraph overlayReport = new Paragraph();
            overlayReport.add(new Phrase(context.getString(R.string.dataRportsTitle) + " : " + context.getString(R.string.overlay), catFont18Blue));
            overlayReport.add(new Phrase("(" + dateBetween + ")", subFont13));
            document.add(overlayReport);

            // Each section tests allReadingForPDF rather than the bitmap passed in, so an empty
            // period prints "No data found" even when a chart bitmap was supplied.
            if(allReadingForPDF.size() > 0){
                UIUtil.addEmptyLine(document, 2);
                // Bitmap chain for the overlay chart: scale to 700 by 310, add a 70-pixel white
                // margin with the rotated unit label (giving 770 by 310), then draw ticks; the
                // non-daily tick positions in drawRulerToBitmap reach x 754.5 and y 269.5, inside
                // this 770 by 310 image.
                Bitmap chartScaled = Bitmap.createScaledBitmap(chart, 700, 310, true);
                chart = drawRulerToBitmap(drawGlucoseUnitToBitmap(chartScaled, "Glucose" + " (" + SharedPrefsHelper.getGlucoseUnits() + ")", 12, false), false);

                // chart now refers to the annotated copy built above, not to the bitmap the caller
                // passed in.
                ByteArrayOutputStream streamChart = new ByteArrayOutputStream();
                chart.compress(Bitmap.CompressFormat.PNG, 100, streamChart);
                Image image2 = Image.getInstance(streamChart.toByteArray());
                image2.setAlignment(Image.ALIGN_RIGHT);
                document.add(image2);
                ///---------------------------------------------///


            }else {
                addNoDataPara(document);
            }

            Paragraph blankPara = new Paragraph();
            UIUtil.addEmptyLine(blankPara, 2);
            document.add(blankPara);

            ////-------------Add Daily Report--------------////
            document.newPage();
            Paragraph dailyReport = new Paragraph();
            dailyReport.add(new Phrase(context.getString(R.string.dataRportsTitle) + " : " + context.getString(R.string.daily), catFont18Blue));
            dailyReport.add(new Phrase("(" + dateBetween + ")", subFont13));
            document.add(dailyReport);

            UIUtil.addEmptyLine(document, 2);
            // Daily section: one block per entry of dateArray, in the array's order; each block is
            // a chart-plus-figures table followed by the optional calibration and note lists, and
            // the blocks flow across pages wherever iText breaks them.
            if(dateArray.size() > 0){

                for (int i = 0; i < dateArray.size(); i++) {
                    ////-------------Add DAILY Graph--------------////
                    final int no_of_col = 10;
                    // Ten equal columns: the chart cell spans eight and the figures cell spans
                    // two, so the chart takes four fifths of the full text width set by
                    // setWidthPercentage(100).
                    PdfPTable tableForOneDay = new PdfPTable(no_of_col);
                    tableForOneDay.setWidthPercentage(100);
                    tableForOneDay.setSpacingBefore(0f);
                    tableForOneDay.setSpacingAfter(0f);

                    // Daily chart chain: scale this date's bitmap to 500 by 160, add a 50-pixel
                    // label margin (550 by 160), draw the daily tick set, then add a 50-pixel band
                    // with the date on top (550 by 210). The map is looked up by the dateArray
                    // string, so each date needs a bitmap under exactly that key.
                    Bitmap mChartScaled = Bitmap.createScaledBitmap(chartImageMapDaily.get(dateArray.get(i)), 500, 160, true);
                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                    Bitmap dailyChart = drawGlucoseDateToBitmap(drawRulerToBitmap(drawGlucoseUnitToBitmap(mChartScaled, "Glucose" + " (" + SharedPrefsHelper.getGlucoseUnits() + ")", 10, true), true), dateArray.get(i));
                    dailyChart.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                    Image image2 = Image.getInstance(stream2.toByteArray());
                    image2.setAlignment(Image.ALIGN_LEFT);
                    PdfPCell c1 = new PdfPCell(image2);
                    c1.setColspan(8);
                    c1.setBorder(0);
                    tableForOneDay.addCell(c1);
                    ////------------Daily Graph add completed-------////



                    ////-------------Add TIR values--------------////
                    ArrayList<GlucoseEntry> glucoseDateReading = dbHelper.getGlucose24ReadingDateWise(UIUtil.getDateFromString(dateArray.get(i)));
                    // The day's figures come from dbHelper.getGlucose24ReadingDateWise for this
                    // date rather than from allReadingForPDF. Time Below Target prints only the
                    // low share [3] and Time Above Target only the high share [1]; the very-low
                    // [4] and very-high [0] shares are not added to them.
                    float[] rangeValues = getRangeValues(glucoseDateReading);
                    // The leading newlines push the figures down inside their cell; each %.1f
                    // value is a share of that day's readings, for example 216 of 288 readings in
                    // range prints 75.0.
                    Paragraph TIRPara = new Paragraph("\n\n\n\n\n\n\n" +"Average Glucose: " + GlucoseUtil.getAverage(glucoseDateReading)+ " " + SharedPrefsHelper.getGlucoseUnits() + "\n"
                            + "\n"
                            + "Time In Target: " + String.format("%.1f",rangeValues[2]) + " %" + "\n"
                            + "\n"
                            + "Time Below Target: " + String.format("%.1f",rangeValues[3]) + " %" + "\n"
                            + "\n"
                            + "Time Above Target: " + String.format("%.1f",rangeValues[1]) + " %" + "\n\n",subFont10);
                    TIRPara.setIndentationLeft(5);
                    TIRPara.setAlignment(Element.ALIGN_RIGHT);

                    PdfPCell cellTIRPara = new PdfPCell(TIRPara);
                    cellTIRPara.setColspan(2);
                    cellTIRPara.setBorder(0);
                    tableForOneDay.addCell(cellTIRPara);

                    ////------------Addition of TIR completed-------////

                    document.add(tableForOneDay);



                    ////-------------Add Calibration if greater than 0--------------////
                    final ArrayList<GlucoseEntry> glucoseCalibratedDateReading = dbHelper.getCalibratedValue(UIUtil.getDateFromString(dateArray.get(i)));
                    // The calibration block appears only when the date has calibrated entries: a
                    // magenta bullet with a heading, then all entries on one indented line, each
                    // as its 12-hour time and calibrated value, joined by " | ".
                    if (glucoseCalibratedDateReading.size() > 0) {

                        Chunk dot = new Chunk("\u2022", calibrationCheckMark2);
                        Paragraph note_title = new Paragraph("", subFont14Bold);
                        Phrase p1 = new Phrase(" Calibration:", subFont14);
                        note_title.setIndentationLeft(5);
                        note_title.setAlignment(Element.ALIGN_LEFT);
                        note_title.add(dot);
                        note_title.add(p1);
                        document.add(note_title);

                        String calibrated_val = "";
                        for (GlucoseEntry cal_Entry : glucoseCalibratedDateReading) {
                            if (calibrated_val.length() > 0)
                                calibrated_val += " | ";
                            calibrated_val += UIUtil.longTo12Hour(cal_Entry.getTimeStamp()) + "  "
                                    + cal_Entry.getxGlucoseCalibrated();
                        }
                        Paragraph calibratedList = new Paragraph(calibrated_val, subFont12);
                        calibratedList.setIndentationLeft(20);
                        calibratedList.setAlignment(Element.ALIGN_LEFT);
                        document.add(calibratedList);

                    }

                    ////-------------Add Notes if greater than 0-----////
                    final ArrayList<NoteEntry> noteEntryFoodArray = new ArrayList<>();
                    final ArrayList<NoteEntry> noteEntryFastInsulinArray = new ArrayList<>();
                    final ArrayList<NoteEntry> noteEntryLongInsulinArray = new ArrayList<>();
                    final ArrayList<NoteEntry> noteEntryCommentArray = new ArrayList<>();
                    final ArrayList<NoteEntry> noteEntryMedicineArray = new ArrayList<>();
                    final ArrayList<NoteEntry> noteEntryExerciseArray = new ArrayList<>();
                    // All notes of the whole period are fetched again for every date and then
                    // filtered down to the current date, so this query runs once per entry of
                    // dateArray.
                    final ArrayList<NoteEntry> noteEntryDateWiseForPDF = dbHelper.getNoteEntry(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
                    if (noteEntryDateWiseForPDF.size() > 0) {
                        for (NoteEntry entry : noteEntryDateWiseForPDF) {
                            // A note is kept only when the date UIUtil.longToDateGraph gives for
                            // it equals the value UIUtil.getDateFromString gives for this
                            // dateArray entry; notes with a type value not tested below go into no
                            // list and are not printed.
                            if (UIUtil.getDateFromString(dateArray.get(i)) == UIUtil.longToDateGraph(entry.getDateAndTime())) {
                                // Note types: 0 food, 1 rapid-acting insulin, 2 long-acting insulin, 4 comment, 6 medicine, 3 exercise
                                if (entry.getNote() == 0) {
                                    noteEntryFoodArray.add(entry);
                                } else if (entry.getNote() == 1) {
                                    noteEntryFastInsulinArray.add(entry);
                                } else if (entry.getNote() == 2) {
                                    noteEntryLongInsulinArray.add(entry);
                                } else if (entry.getNote() == 4) {
                                    noteEntryCommentArray.add(entry);
                                } else if (entry.getNote() == 6) {
                                    noteEntryMedicineArray.add(entry);
                                } else if (entry.getNote() == 3) {
                                    noteEntryExerciseArray.add(entry);
                                }
                            }
                        }
                    }
                    // Categories print in this fixed order, which differs from the order of the
                    // note type numbers; addValuesFromList writes nothing for an empty list, so a
                    // kind with no notes that day gets no heading.
                    addValuesFromList("Foods", noteEntryFoodArray, foodFont, document);
                    addValuesFromList("Rapid-Acting Insulin", noteEntryFastInsulinArray, fastActingInsulinDot, document);
                    addValuesFromList("Long-Acting Insulin", noteEntryLongInsulinArray, longActingInsulinDot, document);
                    addValuesFromList("Exercise", noteEntryExerciseArray, exerciseNotesDot, document);
                    addValuesFromList("Comments", noteEntryCommentArray, commentNotesDot, document);
                    addValuesFromList("Medicine", noteEntryMedicineArray, medicineNotesDot, document);
                }
            }else {
                addNoDataPara(document);
            }

            ////-------------Add AGP Report--------------////
            document.newPage();

                Paragraph agpReport = new Paragraph();
                agpReport.add(new Phrase(context.getString(R.string.AGP_reports), catFont18Blue));
                agpReport.add(new Phrase("(" + dateBetween + ")", subFont13));
                document.add(agpReport);
                UIUtil.addEmptyLine(document, 2);

                if(allReadingForPDF.size() > 0){
                    // AGP shares use every reading of the period; index order is [0] very high,
                    // [1] high, [2] in range, [3] low, [4] very low.
                    float[] rangeValues = getRangeValues(allReadingForPDF);
                    // 39 columns: nine cells of span 4 plus three single spacer cells
                    // (4+1+4+4+4+4+4+1+4+4+1+4 = 39), which fill exactly one row.
                    final int no_of_col = 39;
                    PdfPTable agpTable = new PdfPTable(no_of_col);
                    agpTable.setWidthPercentage(100);
                    agpTable.setSpacingBefore(0f);
                    agpTable.setSpacingAfter(0f);

                    Paragraph avgGluco = new Paragraph("Avg Glucose \n\n ", subFont12);
                    avgGluco.add((new Paragraph(SharedPrefsHelper.getGlucoseUnits() + "\n\n", subFont10)));
                    avgGluco.add((new Paragraph(avg_glucose, subFont14Bold)));
                    PdfPCell c2 = getCell(avgGluco, 4);
                    agpTable.addCell(c2);
                    // Spacer cells draw only a left border, marking off the average from the range
                    // group, the range group from the variability group, and that from the
                    // CGM-active cell.
                    PdfPCell blankCell = getCellBlankOnlyLeft(new Paragraph("", subFont14));
                    agpTable.addCell(blankCell);

                    final Paragraph VeryLow$ = new Paragraph("Very Low \n\n", subFont12);
                    // The very-low and very-high limits are the fixed 54 and 250 mg/dL cutoffs of
                    // getRangeValues; toUnits converts them for display and getValue prints one
                    // decimal for mmol/L or a whole number otherwise.
                    VeryLow$.add(new Paragraph("< " + getValue(GlucoseUtil.toUnits(54f)) + " " + SharedPrefsHelper.getGlucoseUnits() + "\n\n ", subFont10));
                    VeryLow$.add((new Paragraph(String.format("%.1f",rangeValues[4]) + " %", subFont14Bold)));
                    PdfPCell c3 = getCell(VeryLow$, 4);
                    agpTable.addCell(c3);

                    final Paragraph Low$ = new Paragraph("Low \n\n ", subFont12);
                    // The Low cell is labelled "< minimum target" but counts only readings from 54
                    // mg/dL up to just below the minimum target; readings under 54 are counted in
                    // Very Low instead.
                    Low$.add(new Paragraph("< " + getValue(SharedPrefsHelper.getMinGlucose()) + " " + SharedPrefsHelper.getGlucoseUnits() + "\n\n ", subFont10));
                    Low$.add((new Paragraph(String.format("%.1f",rangeValues[3]) + " %", subFont14Bold)));
                    PdfPCell c4 = getCell(Low$, 4);
                    agpTable.addCell(c4);

                    final Paragraph InTarget$ = new Paragraph("In Target Range \n ", subFont12);
                    InTarget$.add(new Paragraph(getValue(SharedPrefsHelper.getMinGlucose()) + " - " + getValue(SharedPrefsHelper.getMaxGlucose()) + "\n\n ", subFont10));
                    InTarget$.add((new Paragraph(String.format("%.1f",rangeValues[2]) + " %", subFont14Bold)));
                    PdfPCell c5 = getCell(InTarget$, 4);
                    agpTable.addCell(c5);

                    final Paragraph High$ = new Paragraph("High \n\n ", subFont12);
                    // Likewise High counts readings above the maximum target only up to 250 mg/dL
                    // inclusive; anything above 250 goes to Very High.
                    High$.add(new Paragraph("> " + getValue(SharedPrefsHelper.getMaxGlucose()) + " " + SharedPrefsHelper.getGlucoseUnits() + "\n\n " , subFont10));
                    High$.add((new Paragraph(String.format("%.1f",rangeValues[1]) + " %", subFont14Bold)));
                    PdfPCell c6 = getCell(High$, 4);
                    agpTable.addCell(c6);

                    final Paragraph VeryHigh$ = new Paragraph("Very High \n\n ", subFont12);
                    VeryHigh$.add(new Paragraph("> " + getValue(GlucoseUtil.toUnits(250f)) + " " + SharedPrefsHelper.getGlucoseUnits() + "\n\n ", subFont10));
                    VeryHigh$.add((new Paragraph(String.format("%.1f",rangeValues[0]) + " %", subFont14Bold)));
                    PdfPCell c7 = getCell(VeryHigh$, 4);
                    agpTable.addCell(c7);

                    agpTable.addCell(getCellBlankOnlyLeft(new Paragraph("", subFont14)));

                    final Paragraph Coefficient = new Paragraph("coefficient of \nvariation \n\n ", subFont12);
                    // The coefficient of variation reuses the overall SD and average strings, SD /
                    // average * 100; for example SD 36 and average 150 give 24.0.
                    Coefficient.add(new Paragraph(getCoefficient(SD, avg_glucose)+"% \n ", subFont14Bold));
                    PdfPCell c9 = getCell(Coefficient, 4);
                    agpTable.addCell(c9);

                    //SD in mg/dl or mmol/l
                    final Paragraph SD$ = new Paragraph("SD \n " + SharedPrefsHelper.getGlucoseUnits() + "\n\n\n", subFont12);
                    SD$.add(new Paragraph(SD + "\n ", subFont14Bold));
                    PdfPCell c10 = getCell(SD$, 4);
                    agpTable.addCell(c10);

                    //Percentage time connected and used CGM
                    agpTable.addCell(getCellBlankOnlyLeft(new Paragraph("", subFont14)));
                    final Paragraph percentActive = new Paragraph("%  time CGM \n Active \n\n", subFont12);
                    percentActive.add(new Paragraph(getPercentageActive(allReadingForPDF.size(), days) + "% \n ", subFont14Bold));
                    PdfPCell agpTableCell = getCell(percentActive, 4);
                    agpTable.addCell(agpTableCell);
                    agpTable.completeRow();


                    // The AGP chart gets the same 700 by 310 scale, 70-pixel label margin and
                    // non-daily tick set as the overlay chart; the table is added before the
                    // image, so the figures sit above the chart.
                    Bitmap mChartScaled = Bitmap.createScaledBitmap(chartAGPBitmap, 700, 310, true);
                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                    chartAGPBitmap = drawRulerToBitmap(drawGlucoseUnitToBitmap(mChartScaled, "Glucose" + " (" + SharedPrefsHelper.getGlucoseUnits() + ")", 12, false), false);
                    chartAGPBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                    Image imageHourly = Image.getInstance(stream2.toByteArray());
                    imageHourly.setAlignment(Image.ALIGN_CENTER);
                    document.add(agpTable);
                    document.add(imageHourly);
                }else {
                    addNoDataPara(document);

            }


            ////-----------AGP END---------////

            ////-------------Add Avg Glucose Over Days--------------////
            document.newPage();
            Paragraph daysAvgReport = new Paragraph();
            daysAvgReport.add(new Phrase(context.getString(R.string.dailyStatsTitle), catFont18Blue));
            daysAvgReport.add(new Phrase("(" + dateBetween + ")", subFont13));
            document.add(daysAvgReport);



            if(allReadingForPDF.size() > 0){
                UIUtil.addEmptyLine(document, 2);
                // Nine columns: the label column from addMainColumn spans two, then one column per
                // weekday from Monday to Sunday, so a single row holds all seven days.
                int no_of_col = 9;
                PdfPTable tableAvgGluOverDays = new PdfPTable(no_of_col);
                tableAvgGluOverDays.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                tableAvgGluOverDays.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

                addMainColumn(tableAvgGluOverDays, false);

                ArrayList<GlucoseEntry> glucoseDayWiseMon = new ArrayList<>();
                ArrayList<GlucoseEntry> glucoseDayWiseTue = new ArrayList<>();
                ArrayList<GlucoseEntry> glucoseDayWiseWed = new ArrayList<>();
                ArrayList<GlucoseEntry> glucoseDayWiseThu = new ArrayList<>();
                ArrayList<GlucoseEntry> glucoseDayWiseFri = new ArrayList<>();
                ArrayList<GlucoseEntry> glucoseDayWiseSat = new ArrayList<>();
                ArrayList<GlucoseEntry> glucoseDayWiseSun = new ArrayList<>();
                // Readings are bucketed by the Calendar day-of-week constant that UIUtil.dayFormat
                // returns for each timestamp; a value equal to none of the seven constants matches
                // no case and is left out.
                for (GlucoseEntry dayWiseGlucoseEntry : allReadingForPDF) {
                    final int dayFormat = UIUtil.dayFormat(dayWiseGlucoseEntry.getTimeStamp());
                    switch (dayFormat) {
                        case Calendar.SUNDAY:
                            glucoseDayWiseSun.add(dayWiseGlucoseEntry);
                            break;
                        case Calendar.MONDAY:
                            glucoseDayWiseMon.add(dayWiseGlucoseEntry);
                            break;
                        case Calendar.TUESDAY:
                            glucoseDayWiseTue.add(dayWiseGlucoseEntry);
                            break;
                        case Calendar.WEDNESDAY:
                            glucoseDayWiseWed.add(dayWiseGlucoseEntry);
                            break;
                        case Calendar.THURSDAY:
                            glucoseDayWiseThu.add(dayWiseGlucoseEntry);
                            break;
                        case Calendar.FRIDAY:
                            glucoseDayWiseFri.add(dayWiseGlucoseEntry);
                            break;
                        case Calendar.SATURDAY:
                            glucoseDayWiseSat.add(dayWiseGlucoseEntry);
                            break;
                    }
                }

                // Columns are added Monday first, unlike Calendar's Sunday-first numbering; each
                // call sorts its own list and prints a column of "NA" values when that weekday has
                // no readings.
                addDailyColumn(glucoseDayWiseMon, tableAvgGluOverDays, "Mon");
                addDailyColumn(glucoseDayWiseTue, tableAvgGluOverDays, "Tue");
                addDailyColumn(glucoseDayWiseWed, tableAvgGluOverDays, "Wed");
                addDailyColumn(glucoseDayWiseThu, tableAvgGluOverDays, "Thu");
                addDailyColumn(glucoseDayWiseFri, tableAvgGluOverDays, "Fri");
                addDailyColumn(glucoseDayWiseSat, tableAvgGluOverDays, "Sat");
                addDailyColumn(glucoseDayWiseSun, tableAvgGluOverDays, "Sun");

                tableAvgGluOverDays.completeRow();
                document.add(tableAvgGluOverDays);
            }else {
                addNoDataPara(document);
            }

            ////----------------Avg Glucose Over Days complete---------////

            ////------------------Add Hourly Statists Report----------////
            document.newPage();

            Paragraph HourlyStatists = new Paragraph();
            HourlyStatists.add(new Phrase(context.getString(R.string.hourlyStatsTitle), catFont18Blue));
            HourlyStatists.add(new Phrase("(" + dateBetween + ")", subFont13));
            document.add(HourlyStatists);


            if(allReadingForPDF.size() > 0){
                UIUtil.addEmptyLine(document, 1);
                int no_of_col = 10;
                // Ten columns per row: the two-column label cell plus eight hourly columns. The
                // loop adds 24 hourly columns and a fresh label cell before the 8th and 16th hour,
                // giving three rows that each begin with labels.
                PdfPTable tableHourlyStatists = new PdfPTable(no_of_col);
                tableHourlyStatists.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                tableHourlyStatists.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                addMainColumn(tableHourlyStatists, true);
                ArrayList<GlucoseEntry> hourlyGlucoseReadingArray;

                //Adding hourly statistics for every 1 hour.
                for (int i = 0; i < 2400;) {
                    hourlyGlucoseReadingArray = new ArrayList<>();
                    for (GlucoseEntry hourlyGlucoseEntry : allReadingForPDF) {
                        final long timeStampGlucose = hourlyGlucoseEntry.getTime();
                        // A time equal to i counts in this slot; i + 100 starts the next one.
                        if (timeStampGlucose >= i && timeStampGlucose < i + 100) {
                            hourlyGlucoseReadingArray.add(hourlyGlucoseEntry);
                        }
                    }
                    //Repeat the label column at the start of each table row (8:00 and 16:00).
                    if (i == 800 || i == 1600) {
                        addMainColumn(tableHourlyStatists, true);
                    }
                    // Labels are taken before and after the step, so the last slot runs from 2300
                    // to 2400 as converted by UIUtil.convert24HourTo12.
                    final String fromHourFormat = UIUtil.convert24HourTo12(i);
                    i += 100;
                    final String toHourFormat = UIUtil.convert24HourTo12(i);
                    addDailyColumn(hourlyGlucoseReadingArray, tableHourlyStatists, fromHourFormat + "-" + "\n" +toHourFormat);
                }
                // All 24 hourly columns plus three label cells fill three complete rows of ten, so
                // completeRow adds nothing.
                tableHourlyStatists.completeRow();
                document.add(tableHourlyStatists);

            }else{
                addNoDataPara(document);

            }


            ////------------------Hourly Statists Report Complete----------////


            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On the normal path the close above has already run, so this close only happens after
            // an exception skipped it.
            if (document.isOpen()) {
                document.close();
            }
        }
    }

    /**
     * Placeholder for an empty section: five blank lines, then a centred "No data found" in the
     * title font. Any exception here is swallowed without being printed, unlike the other helpers.
     */
    private void addNoDataPara(Document document) {
        try{
            UIUtil.addEmptyLine(document , 5);
            Paragraph noDataTitle = new Paragraph("No data found",catFont18Blue);
            noDataTitle.setAlignment(Element.ALIGN_CENTER);
            document.add(noDataTitle);
        } catch (Exception e){

        }

    }

    /**
     * Appends one value column to tableType for a group of readings (a weekday or an hour) and
     * heads it with dayOfWeekName. The column holds the name, a small range bar and fifteen values
     * whose order and leading match the label lines from addMainColumn, so the two must be changed
     * together. The list is sorted in place, first by time here and then by glucose value in
     * findQuartile, and getSD rounds its timestamps.
     */
    private void addDailyColumn(ArrayList<GlucoseEntry> glucoseEntries, PdfPTable tableType, String dayOfWeekName) {
        try {
            String sd;
            final String meanAverage;
            //Sort by timestamp (in place).
            Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                @Override
                public int compare(GlucoseEntry In1, GlucoseEntry In2) {
                    return Long.compare(In1.getTimeStamp(), In2.getTimeStamp());
                }
            });

            // Shares are rounded to whole numbers for the table, so 66.7 prints as 67; after
            // rounding, the five shares can add up to 99 or 101.
            final float[] rangeValues = getRangeValues(glucoseEntries);
            final int V_High = Math.round(rangeValues[0]);
            final int High = Math.round(rangeValues[1]);
            final int InRange = Math.round(rangeValues[2]);
            final int Low = Math.round(rangeValues[3]);
            final int V_Low = Math.round(rangeValues[4]);


            // min starts at the -1 marker so the first reading always replaces it, and max starts
            // at -1 so any reading above that raises it. Both are in display units and follow the
            // calibrated baseline setting; with an empty list they stay -1 but are never printed,
            // because the NA branch is taken.
            float min = -1;
            float max = -1;
            for (int i = 0; i < glucoseEntries.size(); i++) {
                final GlucoseEntry glucoseEntry = glucoseEntries.get(i);

                float currentGlucoseValue = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
                //Baseline Value
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0){
                    currentGlucoseValue = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
                }

                if(currentGlucoseValue > max){
                    max= currentGlucoseValue;
                }
                if(min == -1 || currentGlucoseValue < min){
                    min= currentGlucoseValue;
                }
            }

            // The mini bar reuses titReport's 30 by 100 bitmap and is scaled to fit 20 by 40
            // points; unlike the summary bar it has no labels.
            Bitmap bitmap = titReport(MyApplication.appContext, rangeValues);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);
            Image image2 = Image.getInstance(stream2.toByteArray());
            image2.setScaleToFitHeight(false);
            image2.scaleToFit(20, 40);
            image2.setAlignment(Element.ALIGN_CENTER);

            final Paragraph daywise = new Paragraph(dayOfWeekName+"\n\n", subFont14Bold);
            daywise.setAlignment(Element.ALIGN_CENTER);

            //find SD, mean, quartiles and IQR
            sd = getSD(glucoseEntries);
            // getSD has already sorted the list by timestamp, and findQuartile next re-sorts it by
            // glucose value; min and max were taken before both, so neither order change affects
            // them.
            meanAverage = GlucoseUtil.getAverage(glucoseEntries);
            String[] quartile = findQuartile(glucoseEntries);

            final PdfPCell cellMC = new PdfPCell();
            cellMC.addElement(daywise);
            cellMC.addElement(image2);
            //Adding Values
            if(glucoseEntries.size() > 0){
                cellMC.addElement(getPara("\n\n"+V_High, 8.0f));
                cellMC.addElement(getPara("\n"+High, 8.8f));

                cellMC.addElement(getPara("\n"+InRange, 8.8f));
                cellMC.addElement(getPara("\n"+Low, 8.8f));
                cellMC.addElement(getPara("\n"+V_Low, 8.8f));
                cellMC.addElement(getPara("\n\n\n"+glucoseEntries.size(), 9.7f));

                cellMC.addElement(getPara("\n"+getGlucoseValue(min), 8.8f));
                cellMC.addElement(getPara("\n"+getGlucoseValue(max), 8.8f));

                cellMC.addElement(getPara("\n\n\n" +quartile[0], 9.0f));
                cellMC.addElement(getPara("\n"+ quartile[1], 8.8f));
                cellMC.addElement(getPara("\n"+quartile[2], 8.8f));
                cellMC.addElement(getPara("\n"+quartile[3], 8.8f));

                cellMC.addElement(getPara("\n\n\n"+sd, 9.7f));
                cellMC.addElement(getPara("\n"+ meanAverage, 8.8f));
                cellMC.addElement(getPara("\n"+getCoefficient(sd, meanAverage), 8.8f));
            }else {
                cellMC.addElement(getPara("\n\nNA", 8.0f));
                cellMC.addElement(getPara("\nNA", 8.8f));
                cellMC.addElement(getPara("\nNA", 8.8f));
                cellMC.addElement(getPara("\nNA", 8.8f));
                cellMC.addElement(getPara("\nNA", 8.8f));
                cellMC.addElement(getPara("\n\n\nNA", 9.7f));

                cellMC.addElement(getPara("\nNA", 8.8f));
                cellMC.addElement(getPara("\nNA", 8.8f));

                cellMC.addElement(getPara("\n\n\nNA", 9.0f));
                cellMC.addElement(getPara("\nNA", 8.8f));
                cellMC.addElement(getPara("\nNA", 8.8f));
                cellMC.addElement(getPara("\nNA", 8.8f));

                cellMC.addElement(getPara("\n\n\nNA", 9.7f));
                cellMC.addElement(getPara("\nNA", 8.8f));
                cellMC.addElement(getPara("\nNA", 8.8f));
            }

            cellMC.setBorder(Rectangle.RIGHT | Rectangle.BOX);
            cellMC.setBorderColor(boxBorderColor);
            cellMC.setBackgroundColor(BaseColor.WHITE);
            cellMC.setHorizontalAlignment(Element.ALIGN_MIDDLE);
            tableType.addCell(cellMC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the index used as the middle of a span: n is the span length plus one, then n / 2 -
     * 1 is offset by low. Examples: median(0, 10) = 12 / 2 - 1 = 5, median(0, 5) = 7 / 2 - 1 = 2,
     * median(6, 10) = 6 / 2 - 1 + 6 = 8. Callers pass a size as high, so the result can equal
     * high, which findQuartile clamps for the upper quartile.
     */
    private int median(int low, int high) {
        int n = (high - low + 1) + 1;
        return n / 2 - 1 + low;
    }


    /**
     * Returns four display strings: [0] lower quartile, [1] median, [2] upper quartile, [3] the
     * difference between the two quartiles; an empty list returns four empty strings. Each reading
     * counts by its calibrated value when the baseline setting is "calibratedValue" and that value
     * is positive, else by its raw value.
     */
    private String [] findQuartile(ArrayList<GlucoseEntry> glucoseEntries) {
        //init empty string for Q1, median (Q2), Q3 and IQR
        String [] quartile ={"","","",""};
        if (glucoseEntries.size() > 0) {

            //Sort by glucose value
            Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                @Override
                public int compare(GlucoseEntry In1, GlucoseEntry In2) {
                    float firstLeft;
                    float secondRight;
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && In1.getxGlucoseCalibrated() > 0){
                        firstLeft =In1.getxGlucoseCalibrated();
                    }else{
                        firstLeft = In1.getGlucoseValue();
                    }
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && In2.getxGlucoseCalibrated() > 0){
                        secondRight = In2.getxGlucoseCalibrated();
                    }
                    else{
                        secondRight = In2.getGlucoseValue();
                    }
                    return Float.compare(firstLeft,secondRight);
                }
            });

            // The list was sorted by the same value chosen here, so glucoseValueList is ascending
            // and the median indexes below point straight into it.
            ArrayList<Float> glucoseValueList = new ArrayList<>();
            for (GlucoseEntry glucoseEntry : glucoseEntries) {
                //Baseline Value
                float currentGlucoseValue = glucoseEntry.getGlucoseValue();
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && glucoseEntry.getxGlucoseCalibrated()>0){
                    currentGlucoseValue = glucoseEntry.getxGlucoseCalibrated();
                }
                glucoseValueList.add(currentGlucoseValue);
            }

            //find a Median of whole list
            int median = median(0, glucoseValueList.size());

            //find Q1 median of left partition
            int quartile2 = Math.round(glucoseValueList.get(median(0, median)));

            //find Q3, median of right partition (the last reading when one or two are given)
            int quartile3 = Math.round(glucoseValueList.get(Math.min(median(median + 1,//To the right of median
                    glucoseValueList.size()), glucoseValueList.size() - 1)));

            // Worked case with 10 values at indexes 0 to 9: the median index is 5, the lower
            // quartile index median(0, 5) = 2 and the upper one median(6, 10) = 8. Each picked
            // value is rounded to a whole number before toUnits converts it, and quartile[3]
            // subtracts the two rounded quartiles before converting.
            int quartile13 = Math.round(glucoseValueList.get(median));
            quartile[0]=getGlucoseValue(GlucoseUtil.toUnits(quartile2));
            quartile[1]=getGlucoseValue(GlucoseUtil.toUnits(quartile13));
            quartile[2]=getGlucoseValue(GlucoseUtil.toUnits(quartile3));
            quartile[3]=getGlucoseValue(GlucoseUtil.toUnits(quartile3-quartile2));

        }
        return quartile;
    }

    /**
     * Builds one centred value line in subFont13; f is the leading, the fixed distance between
     * baselines, which is what lines these values up with the label column.
     */
    private Paragraph getPara(String s, float f) {
        Paragraph paragraph = new Paragraph(s, subFont13);
        paragraph.setLeading(f);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        return paragraph;
    }

    /**
     * Adds the two-column label cell that starts each statistics row; isItHour picks the title and
     * one extra leading newline for the hourly table. The lines must stay in the order of the
     * values addDailyColumn adds: five range shares, count, min, max, three quartiles, IQR, SD,
     * mean and %CV.
     */
    private void addMainColumn(PdfPTable tableAvgGluOverDays, boolean isItHour) {
        String title;
        String timeInRange;
        if(isItHour) {
            title = "Hourly statistics ";
            timeInRange = "\n\n\n\n Time in Range \n";
        }else{
            title = "Daily statistics ";
            timeInRange = "\n\n\n Time in Range \n";
        }
        Paragraph mainColumn = new Paragraph(title + timeInRange
                + "\n % Very High"
                + "\n % High"
                + "\n % In Range"
                + "\n % Low"
                + "\n % Urgent Low"
                + "\n\n # Readings"
                + "\n Min "
                + "\n Max"
                + "\n\n Quartile 25"
                + "\n Median"
                + "\n Quartile 75"
                + "\n IQR"
                + "\n\n Std.Dev."
                + "\n Mean"
                + "\n %CV " + "\n ", subFont12BOLD);

        final PdfPCell cellMC = new PdfPCell();
        cellMC.addElement(mainColumn);
        cellMC.setPaddingLeft(5f);
        cellMC.setBorder(Rectangle.RIGHT | Rectangle.BOX);
        cellMC.setBorderColor(boxBorderColor);
        cellMC.setColspan(2);
        cellMC.setBackgroundColor(BaseColor.WHITE);
        tableAvgGluOverDays.addCell(cellMC);
    }

    /**
     * The percentage is glucoseRecord * 100 / (days * 288), and 288 is the number of 5-minute
     * slots in a day. Example: 1440 readings over 7 days give 1440 * 100 / (7 * 288) = 71.4. A
     * days value of 0 divides by zero, which formats as "Infinity" or "NaN".
     */
    private String getPercentageActive(int glucoseRecord, int days) {
        return String.format("%.1f", (glucoseRecord * 100f) / (days * 288));
    }

    /**
     * Parses both strings as floats, so each must be a plain number or "NA" in any case; for
     * example "1.8" and "7.2" give 25.0. An average of 0 gives Infinity or NaN after the division.
     */
    private String getCoefficient(String sd, String avg_glucose) {
        if (sd.equalsIgnoreCase("NA") || avg_glucose.equalsIgnoreCase("NA")) {
            return "NA";
        } else {
            final String format1 = String.format("%.1f", Float.parseFloat(sd) / Float.parseFloat(avg_glucose) * 100);
            return format1;
        }
    }

    /**
     * Spacer cell with only a left border in the shared colour, used between the groups of the AGP
     * table.
     */
    private PdfPCell getCellBlankOnlyLeft(Paragraph phrase) {
        PdfPCell c1 = new PdfPCell(phrase);
        c1.setBorder(Rectangle.LEFT);
        c1.setBorderColor(boxBorderColor);
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        return c1;
    }

    /**
     * Standard boxed cell: border on all four sides in boxBorderColor, 5-point padding, centred
     * content, spanning spannColomn table columns.
     */
    private PdfPCell getCell(Paragraph paragraph, int spannColomn) {
        PdfPCell c1 = new PdfPCell(paragraph);
        c1.setBorder(Rectangle.RIGHT | Rectangle.BOX);
        c1.setBorderColor(boxBorderColor);
        c1.setPadding(5f);
        c1.setColspan(spannColomn);
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        return c1;
    }

    /**
     * Returns five shares in percent in the order very high, high, in range, low, very low, and
     * all zeros for an empty list. Each reading adds step = size / 100 to its bucket, and two
     * getPercentage calls then divide by size twice: 150 of 200 readings in range give 150 * 2 =
     * 300, then 300 * 100 / 200 = 150, then 150 * 100 / 200 = 75 percent.
     */
    private float[] getRangeValues(ArrayList<GlucoseEntry> glucoseEntries) {
        float[] rangeValues = new float[5];
        // The target limits are converted to mg/dL, while raw readings and the fixed 54 and 250
        // cutoffs are used without conversion, so all bucket tests work in mg/dL whatever unit the
        // user displays.
        float minTarget = GlucoseUtil.unitsToMGDL(SharedPrefsHelper.getMinGlucose());
        float maxTarget = GlucoseUtil.unitsToMGDL(SharedPrefsHelper.getMaxGlucose());
        float veryHighPercent;
        float highPercent;
        float inRangePercent;
        float lowPercent;
        float veryLowPercent;
        if (glucoseEntries.size() > 0) {
            float step = glucoseEntries.size() / 100f;
            float veryHigh = 0f;
            float high = 0f;
            float inRange = 0f;
            float low = 0f;
            float veryLow = 0f;
            for (int i = 0; i < glucoseEntries.size(); i++) {
                final GlucoseEntry glucoseEntry = glucoseEntries.get(i);
                //Baseline Value
                float glucoseValue = glucoseEntry.getGlucoseValue();
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0) {
                    glucoseValue = glucoseEntry.getxGlucoseCalibrated();
                }
                // Above 250 is very high, above the maximum target up to 250 is high, the target
                // range includes both ends, from 54 to just below the minimum target is low, and
                // under 54 is very low. Tests run top down, so with a minimum target below 54 a
                // reading of 50 counts as in range, because that test comes first.
                if (glucoseValue > 250f) {
                    veryHigh += step;
                } else if (glucoseValue > maxTarget && glucoseValue <= 250f) {
                    high += step;
                } else if (glucoseValue >= minTarget && glucoseValue <= maxTarget) {
                    inRange += step;
                } else if (glucoseValue >= 54f && glucoseValue < minTarget) {
                    low += step;
                } else if (glucoseValue < 54f) {
                    veryLow += step;
                }
            }
            veryHighPercent = getPercentage(getPercentage(veryHigh, glucoseEntries.size()), glucoseEntries.size());
            highPercent = getPercentage(getPercentage(high, glucoseEntries.size()), glucoseEntries.size());
            inRangePercent = getPercentage(getPercentage(inRange, glucoseEntries.size()), glucoseEntries.size());
            lowPercent = getPercentage(getPercentage(low, glucoseEntries.size()), glucoseEntries.size());
            veryLowPercent = getPercentage(getPercentage(veryLow, glucoseEntries.size()), glucoseEntries.size());
        } else {
            veryHighPercent = 0f;
            highPercent = 0f;
            inRangePercent = 0f;
            lowPercent = 0f;
            veryLowPercent = 0f;
        }
        rangeValues[0] = veryHighPercent;
        rangeValues[1] = highPercent;
        rangeValues[2] = inRangePercent;
        rangeValues[3] = lowPercent;
        rangeValues[4] = veryLowPercent;
        return rangeValues;
    }

    /**
     * Page event registered on the writer, so every page gets a page number at the top and a
     * footer line; positions are absolute points on the 792 by 612 page.
     */
    private class HeaderFooterPageEvent extends PdfPageEventHelper {

        /**
         * Draws "page N" centred at x 700, y 580 near the top-right, using the document's page
         * number at the start of that page.
         */
        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            //Page number at top right
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("page " + document.getPageNumber(), subFont10), 700, 580, 0);
        }


        /**
         * Footer at y 10: the user's name in capitals centred at x 70, a fixed data-source text at
         * x 400 and the current date and time at x 700; the name is read from preferences again on
         * every page.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(SharedPrefsHelper.getFirstName().toUpperCase() + " " + SharedPrefsHelper.getLastName().toUpperCase(), subFont10), 70, 10, 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Data source: Champions 1.3.2", subFont10), 400, 10, 0);
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(UIUtil.getCurrentDateTime(), subFont10), 700, 10, 0);

        }
    }


    /**
     * Returns a copy of chart with black 1-pixel tick marks at fixed pixel positions, leaving the
     * source bitmap unchanged. is_daily picks the set drawn on the 550 by 160 daily chart,
     * otherwise the set for the 770 by 310 overlay and AGP charts; within each set the x offsets
     * differ slightly between mmol/L and other units.
     */
    private Bitmap drawRulerToBitmap(Bitmap chart, boolean is_daily) {

        Bitmap newBitmap = chart.copy(chart.getConfig(), true);
        Canvas canvas = new Canvas(newBitmap);
        int gapCell;
        float startCellX;
        float startCellY;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        // Daily glucose axis: nine horizontal ticks from y 15.5 to 118.5, about 12.75 pixels
        // apart, all ending at gapCell; long ticks start at startCellX and short ones at
        // startCellY, for mmol/L from 79 to 84 (5 pixels) and from 80 to 84 (4 pixels).
        if (is_daily) {
            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startCellX = 79f;
                startCellY = 80f;
                gapCell = 84;
            } else {
                startCellX = 70f;
                startCellY = 72f;
                gapCell = 76;
            }
            //Ticks on the glucose axis, long and short in turn
            canvas.drawLine(startCellX, 15.5f, gapCell, 15.5f, paint);
            canvas.drawLine(startCellY, 28.25f, gapCell, 28.25f, paint);
            canvas.drawLine(startCellX, 41f, gapCell, 41f, paint);
            canvas.drawLine(startCellY, 53.75f, gapCell, 53.75f, paint);
            canvas.drawLine(startCellX, 66.5f, gapCell, 66.5f, paint);
            canvas.drawLine(startCellY, 79f, gapCell, 79f, paint);
            canvas.drawLine(startCellX, 91.5f, gapCell, 91.5f, paint);
            canvas.drawLine(startCellY, 104.75f, gapCell, 104.75f, paint);
            canvas.drawLine(startCellX, 118.5f, gapCell, 118.5f, paint);

            float spaceTime;
            float headerLine;
            float headerTitle;

            //Ticks on the time axis: one long tick followed by two short ones
            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                spaceTime = 18.67f;
                headerLine = 84.5f;
            } else {
                spaceTime = 19.33f;
                headerLine = 76.5f;
            }
            // Each group draws a long tick from y 119 to 125.5 at headerLine, then two short ticks
            // to y 123 at one and two spaceTime steps further right; the first mmol/L group lands
            // at 84.5, 103.17 and 121.84. Eight groups start between 76.5 and 478.5, and a closing
            // long tick sits at 534.5, inside the 550-pixel width.
            headerTitle = headerLine + spaceTime;
            canvas.drawLine(headerLine, 119f, headerLine, 125.5f, paint);
            canvas.drawLine(headerTitle, 119f, headerTitle, 123f, paint);
            canvas.drawLine(headerTitle + spaceTime, 119f, headerTitle + spaceTime, 123f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                spaceTime = 19f;
                headerLine = 140.5f;
            } else {
                spaceTime = 19f;
                headerLine = 134.5f;
            }
            headerTitle = headerLine + spaceTime;
            canvas.drawLine(headerLine, 119f, headerLine, 125.5f, paint);
            canvas.drawLine(headerTitle, 119f, headerTitle, 123f, paint);
            canvas.drawLine(headerTitle + spaceTime, 119f, headerTitle + spaceTime, 123f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                spaceTime = 18.67f;
                headerLine = 197.5f;
            } else {
                spaceTime = 19f;
                headerLine = 191.5f;
            }
            headerTitle = headerLine + spaceTime;
            canvas.drawLine(headerLine, 119f, headerLine, 125.5f, paint);
            canvas.drawLine(headerTitle, 119f, headerTitle, 123f, paint);
            canvas.drawLine(headerTitle + spaceTime, 119f, headerTitle + spaceTime, 123f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                spaceTime = 18.67f;
                headerLine = 253.5f;
            } else {
                spaceTime = 19f;
                headerLine = 248.5f;
            }
            headerTitle = headerLine + spaceTime;
            canvas.drawLine(headerLine, 119f, headerLine, 125.5f, paint);
            canvas.drawLine(headerTitle, 119f, headerTitle, 123f, paint);
            canvas.drawLine(headerTitle + spaceTime, 119f, headerTitle + spaceTime, 123f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                spaceTime = 19f;
                headerLine = 309.5f;
            } else {
                spaceTime = 18.33f;
                headerLine = 305.5f;
            }
            headerTitle = headerLine + spaceTime;
            canvas.drawLine(headerLine, 119f, headerLine, 125.5f, paint);
            canvas.drawLine(headerTitle, 119f, headerTitle, 123f, paint);
            canvas.drawLine(headerTitle + spaceTime, 119f, headerTitle + spaceTime, 123f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                spaceTime = 18.67f;
                headerLine = 366.5f;
            } else {
                spaceTime = 19f;
                headerLine = 363.5f;
            }
            headerTitle = headerLine + spaceTime;
            canvas.drawLine(headerLine, 119f, headerLine, 125.5f, paint);
            canvas.drawLine(headerTitle, 119f, headerTitle, 123f, paint);
            canvas.drawLine(headerTitle + spaceTime, 119f, headerTitle + spaceTime, 123f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                spaceTime = 18.67f;
                headerLine = 422.5f;
            } else {
                spaceTime = 19f;
                headerLine = 420.5f;
            }
            headerTitle = headerLine + spaceTime;
            canvas.drawLine(headerLine, 119f, headerLine, 125.5f, paint);
            canvas.drawLine(headerTitle, 119f, headerTitle, 123f, paint);
            canvas.drawLine(headerTitle + spaceTime, 119f, headerTitle + spaceTime, 123f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                spaceTime = 18.67f;
                headerLine = 478.5f;
            } else {
                spaceTime = 19f;
                headerLine = 477.5f;
            }
            headerTitle = headerLine + spaceTime;
            canvas.drawLine(headerLine, 119f, headerLine, 125.5f, paint);
            canvas.drawLine(headerTitle, 119f, headerTitle, 123f, paint);
            canvas.drawLine(headerTitle + spaceTime, 119f, headerTitle + spaceTime, 123f, paint);

            canvas.drawLine(534.5f, 119f, 534.5f, 125.5f, paint);
        } else {
            // Overlay and AGP glucose axis: seventeen horizontal ticks from y 16.5 to 262, about
            // 15.3 pixels apart, alternating a long tick from startRulerX and a short one from
            // startNumX, both ending at endRulerX.
            float startRulerX;
            float startNumX;
            float endRulerX;

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startRulerX = 99f;
                startNumX = 101f;
                endRulerX = 104.5f;
            } else {
                startRulerX = 90f;
                startNumX = 93f;
                endRulerX = 96.5f;
            }

            //Ticks on the glucose axis, long and short in turn
            canvas.drawLine(startRulerX, 16.5f, endRulerX, 16.5f, paint);
            canvas.drawLine(startNumX, 31.25f, endRulerX, 31.25f, paint);
            canvas.drawLine(startRulerX, 46f, endRulerX, 46f, paint);

            canvas.drawLine(startNumX, 61.25f, endRulerX, 61.25f, paint);
            canvas.drawLine(startRulerX, 76.5f, endRulerX, 76.5f, paint);
            canvas.drawLine(startNumX, 91.75f, endRulerX, 91.75f, paint);
            canvas.drawLine(startRulerX, 107f, endRulerX, 107f, paint);

            canvas.drawLine(startNumX, 122.75f, endRulerX, 122.75f, paint);

            canvas.drawLine(startRulerX, 138.5f, endRulerX, 138.5f, paint);
            canvas.drawLine(startNumX, 153.75f, endRulerX, 153.75f, paint);
            canvas.drawLine(startRulerX, 169f, endRulerX, 169f, paint);

            canvas.drawLine(startNumX, 184.5f, endRulerX, 184.5f, paint);
            canvas.drawLine(startRulerX, 200f, endRulerX, 200f, paint);
            canvas.drawLine(startNumX, 215.5f, endRulerX, 215.5f, paint);

            canvas.drawLine(startRulerX, 231f, endRulerX, 231f, paint);
            canvas.drawLine(startNumX, 246.5f, endRulerX, 246.5f, paint);
            canvas.drawLine(startRulerX, 262f, endRulerX, 262f, paint);

            //Ticks on the time axis: one long tick followed by two short ones
            float startTimeX;
            float startTimeMinX;
            float startTimeMinYY;

            // Time axis: eight groups, each a long tick from y 263 to 269.5 at startTimeX and two
            // short ticks to y 267 spaced by startTimeMinX and startTimeMinYY, about 27 pixels;
            // the first mmol/L group lands at 104.5, 131.66 and 158.82. Group starts step by about
            // 82 pixels, and a final long tick sits at 754.5 or 754.
            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeMinX = 27.16f;
                startTimeMinYY = 27.16f;
                startTimeX = 104.5f;
            } else {
                startTimeMinX = 27.33f;
                startTimeMinYY = 27.33f;
                startTimeX = 97f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
            canvas.drawLine(startTimeX + startTimeMinX, 263f, startTimeX + startTimeMinX, 267f, paint);
            canvas.drawLine(startTimeX + startTimeMinX + startTimeMinYY, 263f, startTimeX + startTimeMinX + startTimeMinYY, 267f, paint);


            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeMinX = 27f;
                startTimeMinYY = 27f;
                startTimeX = 186f;
            } else {
                startTimeMinX = 27.33f;
                startTimeMinYY = 27.33f;
                startTimeX = 179f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
            canvas.drawLine(startTimeX + startTimeMinX, 263f, startTimeX + startTimeMinX, 267f, paint);
            canvas.drawLine(startTimeX + startTimeMinX + startTimeMinYY, 263f, startTimeX + startTimeMinX + startTimeMinYY, 267f, paint);


            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeMinX = 27f;
                startTimeMinYY = 27f;
                startTimeX = 267f;
            } else {
                startTimeMinX = 27.33f;
                startTimeMinYY = 27.33f;
                startTimeX = 261f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
            canvas.drawLine(startTimeX + startTimeMinX, 263f, startTimeX + startTimeMinX, 267f, paint);
            canvas.drawLine(startTimeX + startTimeMinX + startTimeMinYY, 263f, startTimeX + startTimeMinX + startTimeMinYY, 267f, paint);


            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeMinX = 27.33f;
                startTimeMinYY = 27.33f;
                startTimeX = 348f;
            } else {
                startTimeMinX = 27.67f;
                startTimeMinYY = 27.67f;
                startTimeX = 343f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
            canvas.drawLine(startTimeX + startTimeMinX, 263f, startTimeX + startTimeMinX, 267f, paint);
            canvas.drawLine(startTimeX + startTimeMinX + startTimeMinYY, 263f, startTimeX + startTimeMinX + startTimeMinYY, 267f, paint);


            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeMinX = 27.16f;
                startTimeMinYY = 27.16f;
                startTimeX = 430f;
            } else {
                startTimeMinX = 27.33f;
                startTimeMinYY = 27.33f;
                startTimeX = 426f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
            canvas.drawLine(startTimeX + startTimeMinX, 263f, startTimeX + startTimeMinX, 267f, paint);
            canvas.drawLine(startTimeX + startTimeMinX + startTimeMinYY, 263f, startTimeX + startTimeMinX + startTimeMinYY, 267f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeMinX = 27f;
                startTimeMinYY = 27f;
                startTimeX = 511.5f;
            } else {
                startTimeMinX = 27.33f;
                startTimeMinYY = 27.33f;
                startTimeX = 508f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
            canvas.drawLine(startTimeX + startTimeMinX, 263f, startTimeX + startTimeMinX, 267f, paint);
            canvas.drawLine(startTimeX + startTimeMinX + startTimeMinYY, 263f, startTimeX + startTimeMinX + startTimeMinYY, 267f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeMinX = 27.16f;
                startTimeMinYY = 27.16f;
                startTimeX = 592.5f;
            } else {
                startTimeMinX = 27.33f;
                startTimeMinYY = 27.33f;
                startTimeX = 590f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
            canvas.drawLine(startTimeX + startTimeMinX, 263f, startTimeX + startTimeMinX, 267f, paint);
            canvas.drawLine(startTimeX + startTimeMinX + startTimeMinYY, 263f, startTimeX + startTimeMinX + startTimeMinYY, 267f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeMinX = 27.16f;
                startTimeMinYY = 27.16f;
                startTimeX = 674f;

            } else {
                startTimeMinX = 27.33f;
                startTimeMinYY = 27.33f;
                startTimeX = 672f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
            canvas.drawLine(startTimeX + startTimeMinX, 263f, startTimeX + startTimeMinX, 267f, paint);
            canvas.drawLine(startTimeX + startTimeMinX + startTimeMinYY, 263f, startTimeX + startTimeMinX + startTimeMinYY, 267f, paint);

            if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
                startTimeX = 754.5f;
            } else {
                startTimeX = 754f;
            }
            canvas.drawLine(startTimeX, 263f, startTimeX, 269.5f, paint);
        }
        return newBitmap;
    }

    /**
     * Formats a value already in display units: one decimal for mmol/L, otherwise rounded to a
     * whole number (54.4 gives "54"); String.format uses the default locale, so the decimal
     * separator follows the device setting.
     */
    private String getValue(float startProgressGraph) {
        if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
            return String.format("%.1f", startProgressGraph);
        } else {
            return String.valueOf(Math.round(startProgressGraph));
        }
    }

    /**
     * Population standard deviation in display units. The mean is parsed from
     * GlucoseUtil.getAverage, each reading (calibrated when the baseline setting asks and the
     * value is positive) adds its squared distance from that mean, and the sum is divided by the
     * count before the square root. Readings 100 and 120 with mean 110 give (100 + 100) / 2 = 100,
     * so SD 10. An empty list returns "NA".
     */
    private String getSD(ArrayList<GlucoseEntry> glucoseEntries) {
        String sd = "NA";
        if (glucoseEntries.size() > 0) {

            //Sort by timestamp (in place).
            Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                @Override
                public int compare(GlucoseEntry in1, GlucoseEntry in2) {
                    return Long.compare(in1.getTimeStamp(), in2.getTimeStamp());
                }
            });

            double SD = 0;
            final String avg_glucose = GlucoseUtil.getAverage(glucoseEntries);
            for (int i = 0; i < glucoseEntries.size(); i++) {
                final GlucoseEntry glucoseEntry = glucoseEntries.get(i);
                //Baseline Value
                float currentGlucoseValue = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && glucoseEntry.getxGlucoseCalibrated()>0){
                    currentGlucoseValue = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
                }
                //Round the timestamp down to its 5-minute slot.
                long timeStamp = glucoseEntry.getTimeStamp();
                // Integer division drops the remainder, so 1,000,000 ms becomes 900,000; the
                // change is made on the entry objects themselves, so every list holding the same
                // entries sees it.
                glucoseEntry.setTimeStamp((timeStamp / 300000) * 300000);
                SD += getPowerWithCal(currentGlucoseValue, Float.parseFloat(avg_glucose));

            }
            // Dividing by the count rather than the count minus one gives the population form;
            // getValue then formats the result like any other glucose value.
            sd = getValue((float) Math.sqrt(SD / glucoseEntries.size()));
        }
        return sd;
    }

    private String getSD(int days_8, BluConDataBaseHelper dbHelper) {
        String sd = "NA";
        for (int day_i = 1; day_i <= days_8; day_i++) {
            ArrayList<GlucoseEntry> glucoseEntries = (ArrayList<GlucoseEntry>) dbHelper.getGlucose24ReadingDateWise(UIUtil.longToDateGraph(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(day_i - 1)));
            if (glucoseEntries.size() > 0) {

                //Sort by timestamp (in place).
                Collections.sort(glucoseEntries, new Comparator<GlucoseEntry>() {
                    @Override
                    public int compare(GlucoseEntry in1, GlucoseEntry in2) {
                        return Long.compare(in1.getTimeStamp(), in2.getTimeStamp());
                    }
                });
                double SD = 0;

                final String avg_glucose = GlucoseUtil.getAverage(glucoseEntries);
                for (int i = 0; i < glucoseEntries.size(); i++) {
                    final GlucoseEntry glucoseEntry = glucoseEntries.get(i);

                    //Baseline Value
                    float currentGlucoseValue = GlucoseUtil.toUnits(glucoseEntry.getGlucoseValue());
                    if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue") && glucoseEntry.getxGlucoseCalibrated() > 0) {
                        currentGlucoseValue = GlucoseUtil.toUnits(glucoseEntry.getxGlucoseCalibrated());
                    }

                    //Round the timestamp down to its 5-minute slot.
                    long timeStamp = glucoseEntry.getTimeStamp();
                    glucoseEntry.setTimeStamp((timeStamp / 300000) * 300000);

                    SD += getPowerWithCal(currentGlucoseValue, Float.parseFloat(avg_glucose));
                }
                sd = getValue((float) Math.sqrt(SD / glucoseEntries.size()));
            }
        }

        return sd;
    }

    /**
     * Squared difference from the mean, one term of the SD sum; 95 against a mean of 110 gives
     * 225.
     */
    private double getPowerWithCal(float currentGlucoseValue, float avgValue) {
        return Math.pow((currentGlucoseValue - avgValue), 2f);
    }

    private String getPercentageFromValue(int value, int number_N) {
        if (number_N > 0)
            return String.valueOf(Math.round((value * 100f) / number_N));
        else
            return "NA";
    }

    /**
     * Same formatting as getValue, but public; used here for the target range, min and max, and
     * the quartiles.
     */
    public String getGlucoseValue(float floatValue) {
        if (SharedPrefsHelper.getGlucoseUnits().equalsIgnoreCase(GlucoseUtil.MMOL_L)) {
            return String.format("%.1f", floatValue);
        } else {
            return String.valueOf(Math.round(floatValue));
        }
    }

    /**
     * Draws a 30 by 100 pixel stacked bar, one pixel of height per rounded percent, from top to
     * bottom very high, high, in range, low and very low, each in its own colour resource, then
     * clips it to rounded corners. Shares 2, 8, 80, 7, 3 fill rows 0-2, 2-10, 10-90, 90-97 and
     * 97-100. If the rounded shares add up to more than 100, the lowest segment is cut off at the
     * bottom edge; if less, a transparent strip remains.
     */
    private Bitmap titReport(Context context, float[] rangeValues) {
        int V_High = Math.round(rangeValues[0]);
        int High = Math.round(rangeValues[1]);
        int InRange = Math.round(rangeValues[2]);
        int Low = Math.round(rangeValues[3]);
        int V_Low = Math.round(rangeValues[4]);

        Bitmap bitmap = Bitmap.createBitmap(30, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clear background transparent
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.orange));
        paint.setAntiAlias(true);
        //Stacked bars, one per range, heights in percent
        RectF oval1 = new RectF(0, 0, canvas.getWidth(), V_High);
        RectF oval2 = new RectF(0, V_High, canvas.getWidth(), V_High + High);
        RectF oval3 = new RectF(0, V_High + High, canvas.getWidth(), V_High + High + InRange);
        RectF oval4 = new RectF(0, V_High + High + InRange, canvas.getWidth(), V_High + High + InRange + Low);
        RectF oval5 = new RectF(0, V_High + High + InRange + Low, canvas.getWidth(), V_High + High + InRange + Low + V_Low);
        canvas.drawRect(oval1, paint);
        paint.setColor(context.getResources().getColor(R.color.reportMango));
        canvas.drawRect(oval2, paint);
        paint.setColor(context.getResources().getColor(R.color.greenBar));
        canvas.drawRect(oval3, paint);
        paint.setColor(context.getResources().getColor(R.color.reportRed));
        canvas.drawRect(oval4, paint);
        paint.setColor(context.getResources().getColor(R.color.RedBar));
        canvas.drawRect(oval5, paint);
        return getRoundedBitmap(bitmap);
    }

    /**
     * Draws a rounded rectangle with a 7-pixel corner radius, then draws the source over it with
     * SRC_IN, so only pixels inside that shape remain. The source bitmap is recycled here, so
     * callers must use only the returned bitmap.
     */
    private static Bitmap getRoundedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        //A bitmap to rounded corner
        Bitmap roundPic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundPic);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        float radiusPX = 7f;
        canvas.drawRoundRect(rectF, radiusPX, radiusPX, paint);

        //Keep only the intersection of the two regions
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        //Release the source bitmap
        bitmap.recycle();
        return roundPic;
    }

    /**
     * Returns a new white bitmap widened by paddingLeft (50 daily, 70 otherwise), with chart drawn
     * to the right of that margin and gText written in the margin, rotated 90 degrees
     * counter-clockwise about the centre of its own bounds. A 500 by 160 daily chart becomes 550
     * by 160; textSize is in pixels.
     */
    private Bitmap drawGlucoseUnitToBitmap(Bitmap chart, String gText, int textSize, boolean is_daily) {

        int paddingLeft; // Amount of padding to add to the left of the image
        if (is_daily) {
            paddingLeft = 50;
        } else {
            paddingLeft = 70;
        }

        // Create a new (blank) bitmap of required size.
        Bitmap bmOverlay = Bitmap.createBitmap(chart.getWidth() + paddingLeft, chart.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bmOverlay2 = bmOverlay.copy(bmOverlay.getConfig(), true);

        Canvas overlayCanvas = new Canvas(bmOverlay2);
        overlayCanvas.drawARGB(0xFF, 255, 255, 255);
        overlayCanvas.drawBitmap(chart, paddingLeft, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // The baseline y is (bitmap height + text height) / 2, which centres the text box
        // vertically; a 160-pixel chart and 12-pixel-high text give 86.
        int y = (bmOverlay2.getHeight() + bounds.height()) / 2;

        float x = 0;
        //Draw the label vertically at the left edge
        overlayCanvas.rotate(-90, x + bounds.exactCenterX(), y + bounds.exactCenterY());
        overlayCanvas.drawText(gText, x, y, paint);
        return bmOverlay2;
    }

    /**
     * Adds a 50-pixel white band above chart and writes dateString in black 15-pixel text, with
     * its baseline at y 40 and its left edge at x 10 (30 / 3 in integer arithmetic); the chart
     * itself is drawn below, starting at y 50.
     */
    private Bitmap drawGlucoseDateToBitmap(Bitmap chart, String dateString) {

        // Create a new (blank) bitmap of required size.
        Bitmap bmOverlay = Bitmap.createBitmap(chart.getWidth(), chart.getHeight() + 50, Bitmap.Config.ARGB_8888);
        Bitmap bmOverlay2 = bmOverlay.copy(bmOverlay.getConfig(), true);

        Canvas overlayCanvas = new Canvas(bmOverlay2);
        overlayCanvas.drawARGB(0xFF, 255, 255, 255);
        overlayCanvas.drawBitmap(chart, 0, 50, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0, 0, 0));

        paint.setTextSize(15);
        Rect bounds = new Rect();
        paint.getTextBounds(dateString, 0, dateString.length(), bounds);
        int centered_padding = 30;
        overlayCanvas.drawText(dateString, centered_padding / 3, 40, paint);
        return bmOverlay2;
    }

    /**
     * Writes one note category: a heading with a bullet coloured by fontType and the category
     * name, then one indented line joining every entry's 12-hour time and UIUtil.getNoteDetail
     * text with " | ". Entries print in list order and an empty list writes nothing; a document
     * error is printed and skips only this category.
     */
    private void addValuesFromList(String category, ArrayList<NoteEntry> notesArray, Font fontType, Document document) {
        try {
            String valuesStr = "";
            if (notesArray.size() > 0) {
                Chunk note_dot = new Chunk("\u2022", fontType);
                Paragraph note_title = new Paragraph("", subFont14Bold);
                Phrase p1 = new Phrase(" "+category+":", subFont14);
                note_title.setIndentationLeft(5);
                note_title.setAlignment(Element.ALIGN_LEFT);
                note_title.add(note_dot);
                note_title.add(p1);
                document.add(note_title);
                for (NoteEntry n_entry : notesArray) {
                    if (valuesStr.length() > 0) {
                        valuesStr += " | ";
                    }
                    valuesStr += UIUtil.longTo12Hour(n_entry.getDateAndTime()) + "  "
                            + UIUtil.getNoteDetail(MyApplication.appContext, n_entry);
                }
                Paragraph noteList = new Paragraph(valuesStr, subFont12);
                noteList.setIndentationLeft(20);
                noteList.setAlignment(Element.ALIGN_LEFT);
                document.add(noteList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the rounded bar from titReport at y 15 on a white 150-pixel-wide canvas, 70 pixels
     * taller than the bar, and adds a leader line and percentage for each segment, plus a "Time in
     * Target" caption at the bar height plus 50. Leaders start 5 pixels inside the bar's right
     * edge; the very-high, in-range and very-low labels sit 15 pixels out and the high and low
     * labels 50 out, so neighbouring labels alternate between two columns.
     */
    private Bitmap drawTITValuesToBitmap(Bitmap chart, float[] rangeValues) {
        float V_H = rangeValues[0];
        float H = rangeValues[1];
        float InRange = rangeValues[2];
        float L = rangeValues[3];
        float V_L = rangeValues[4];

        //Vertical offset of the bar inside the new bitmap
        float padding = 15f;
        //Middle of each bar segment
        float VHCenter = V_H / 2 + padding;
        float HTop = V_H + padding;
        float HCenter = HTop + H / 2;
        float InRangeTop = HTop + H;
        float InRangeCenter = InRangeTop + InRange / 2;
        float LTop = InRangeTop + InRange;
        float LCenter = LTop + L / 2;
        float VLCenter = LTop + L + V_L / 2;

        // Create a new (blank) bitmap of required size.
        Bitmap bmOverlay = Bitmap.createBitmap(150, chart.getHeight() + 70, Bitmap.Config.ARGB_8888);
        Bitmap bmOverlay2 = bmOverlay.copy(bmOverlay.getConfig(), true);

        Canvas overlayCanvas = new Canvas(bmOverlay2);
        overlayCanvas.drawARGB(0xFF, 255, 255, 255);
        overlayCanvas.drawBitmap(chart, 0, 15f, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0, 0, 0));
        paint.setTextSize(15);

        float xPad = chart.getWidth() - 5;
        float lineLength = 15f;
        //line in PX
        float lineStart = xPad + lineLength;
        overlayCanvas.drawLine(xPad, VHCenter, lineStart, VHCenter, paint);

        overlayCanvas.drawText(String.format("%.1f",V_H) + "%", xPad + 20, 5f + VHCenter, paint);

        float lineStart2 = xPad + 50;
        overlayCanvas.drawLine(xPad, HCenter, lineStart2, HCenter, paint);
        overlayCanvas.drawText(String.format("%.1f",H) + "%", lineStart2, 5f + HCenter, paint);

        overlayCanvas.drawLine(xPad, InRangeCenter, lineStart, InRangeCenter, paint);
        overlayCanvas.drawText(String.format("%.1f",InRange) + "%", lineStart, 5f + InRangeCenter, paint);

        overlayCanvas.drawLine(xPad, LCenter, lineStart2, LCenter, paint);
        overlayCanvas.drawText(String.format("%.1f",L) + "%", lineStart2, 5f + LCenter, paint);

        // The very-low leader slopes 5 pixels downward and its label is moved 10 pixels down,
        // setting it below the low label just above.
        overlayCanvas.drawLine(xPad, VLCenter, lineStart, 5f + VLCenter, paint);
        overlayCanvas.drawText(String.format("%.1f",V_L) + "%", lineStart, 10f + VLCenter, paint);
        paint.setTextSize(18);
        Rect bounds = new Rect();
        paint.getTextBounds("Time in Target", 0, 14, bounds);
        overlayCanvas.drawText("Time in Target", 0, chart.getHeight() + 50, paint);
        return bmOverlay2;
    }

    /**
     * value * 100 / total in float arithmetic; a total of 0 gives Infinity or NaN, so
     * getRangeValues calls it only when the list is not empty.
     */
    private float getPercentage(float value, int total) {
        return value * 100f / total;
    }

}
