/*
 * Shows meal logs next to glucose data in three swipeable pages, with three dialog flows on top of
 * them. The search flow takes a glucose threshold, converts it to mg/dL, asks for a date range and
 * lists the meals whose readings from half an hour before to three hours after the meal went above
 * the threshold. The download flow posts a chosen date range to the server; the response comes
 * back through success or failure, which store the entries and rebuild the pages. Editing a meal
 * opens a full-screen dialog whose camera and speech actions leave the fragment and return through
 * onActivityResult, so the entry, the photo path and the dialog views are kept in fields between
 * calls.
 */
package com.ralrobex.champions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrobex.champions.R;
import com.ralrobex.champions.activity.LoginActivity;
import com.ralrobex.champions.adapter.InsightListViewAdapter;
import com.ralrobex.champions.asynctask.HttpsRequestTask;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.dialogs.CommonTimeDialog;
import com.ralrobex.champions.fragments.insights.DayInsightFragment;
import com.ralrobex.champions.fragments.insights.InsightFragment;
import com.ralrobex.champions.fragments.insights.WeekInsightFragment;
import com.ralrobex.champions.model.FoodLogEntry;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.Defines;
import com.ralrobex.champions.utility.GlucoseUtil;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SavePhoto;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTaskComplition so that the HTTPS download task started in openDownloadDialog
 * reports back to success or failure on this instance.
 */
public class FoodInsightsFragment extends Fragment implements OnTaskComplition {
    /**
     * Set in onAttach and used for dialogs, resources, permission checks and the FileProvider, so
     * every flow here needs the fragment to be attached.
     */
    Context mAppContext;
    ViewPager viewPager;
    ProgressDialog progressDialog;
    ChipGroup chpGrpIngredients;
    EditText edtFoodDescription;
    private Button breakFast, lunch, dinner, snack, drink, desert;
    /**
     * Starts from the time of day, but openFoodLogDialog overwrites it with the edited entry's
     * type and the meal buttons change it; the save handler writes whatever value it holds at that
     * moment.
     */
    private int mealType = UIUtil.getMealTypeTimeBased();
    /**
     * Photo decoded after a camera return, kept in a field so the save handler can shrink and
     * encode the same bitmap that was shown.
     */
    Bitmap theImage;
    /**
     * Entry being edited, kept so that onActivityResult can reopen the dialog for the same entry
     * after the camera returns.
     */
    FoodLogEntry foodLogEntry;
    /**
     * Filled by openCamera before the capture intent starts, and read back when the dialog reopens
     * with isNewImage set.
     */
    String currentPhotoPath;
    BluConDataBaseHelper helper;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_insights, container, false);
        // Shared database helper used here for log lines, food and glucose queries, and storing
        // downloaded entries.
        helper = BluConDataBaseHelper.getInstance();

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // Builds the pager pages before the tabs are bound below, so setupWithViewPager finds an
        // adapter that already has titles.
        addFragmentList();
        FloatingActionButton searchFab = view.findViewById(R.id.fabSearch);
        // Both floating buttons are drawn at a quarter of full opacity.
        searchFab.setAlpha(0.25F);
        searchFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSearchDialog();
            }
        });
        FloatingActionButton fabDownload = view.findViewById(R.id.fabDownload);
        fabDownload.setAlpha(0.25F);
        fabDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openDownloadDialog();
            }
        });
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Builds a new adapter each time it runs; success calls it again after a download, so the
     * three pages are recreated once the new entries are stored. The fragment and title lists are
     * parallel: index 0 is insights, 1 is day and 2 is week.
     */
    private void addFragmentList() {
        List<Fragment> mFragmentList = new ArrayList<>();
        List<String> mFragmentTitleList = new ArrayList<>();

        // Each page receives this fragment in its constructor.
        mFragmentList.add(new InsightFragment(this));
        mFragmentTitleList.add(getString(R.string.insights));
        mFragmentList.add(new DayInsightFragment(this));
        mFragmentTitleList.add(getString(R.string.day));
        mFragmentList.add(new WeekInsightFragment(this));
        mFragmentTitleList.add(getString(R.string.week));

        // Uses the child fragment manager because the pages live inside this fragment.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this.getChildFragmentManager(), mFragmentList, mFragmentTitleList);
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Opens the edit dialog for an existing entry with no new photo, so the dialog shows the
     * entry's stored Base64 image if it has one.
     */
    public void editFoodLog(FoodLogEntry foodLogEntry) {
        helper.addLogEntry("Food Insight: Edit Food log dialog opened.");
        this.openFoodLogDialog(foodLogEntry, false);
    }

    /**
     * First search step: reads a glucose value in the user's chosen units, checks it, and passes
     * it on in mg/dL to the date-range step.
     */
    private void openSearchDialog() {
        // Dialog without a title bar, built from the first search layout.
        final Dialog searchDialog = UIUtil.setDialogWithoutTitle(getActivity(), R.layout.dialog_food_search_1);
        TextView glucoseSearchMsgTxt = searchDialog.findViewById(R.id.glucoseSearchMsg);
        final EditText edtSearchFood = searchDialog.findViewById(R.id.edtSearchFood);

        Button cancelDialog = searchDialog.findViewById(R.id.cancel);
        Button searchDialogBtn = searchDialog.findViewById(R.id.search);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDialog.cancel();
            }
        });
        searchDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = edtSearchFood.getText().toString();
                if ((value == null) || (value.isEmpty())) {
                    Snackbar.make(edtSearchFood,
                            getString(R.string.pleaseEnterSearch),
                            Snackbar.LENGTH_LONG).show();
                } else {
                    float mgdlValue = 0;
                    try {
                        // The number is read in the units named in the prompt and then converted,
                        // so the range check below works in mg/dL whatever unit the user picked.
                        float unitsUsedValue = Float.parseFloat(value);
                        mgdlValue = GlucoseUtil.unitsToMGDL(unitsUsedValue);

                        // Accepts 70 to 400 mg/dL inclusive; outside that range the dialog stays
                        // open and the error text matches the user's units. Text that does not
                        // parse goes to the catch instead and gets the mg/dL message.
                        if ((mgdlValue < 70.0F) || (mgdlValue > 400.0F)) {
                            Snackbar.make(edtSearchFood,
                                    SharedPrefsHelper.getGlucoseUnits().equals(GlucoseUtil.MMOL_L) ?
                                            getString(R.string.enterCalibrationErrorMMOL) : getString(R.string.enterCalibrationErrorMGDL),
                                    Snackbar.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        helper.addLogError(e);
                        Snackbar.make(edtSearchFood,
                                getString(R.string.enterCalibrationErrorMGDL),
                                Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // Only a value that parsed and passed the range check reaches here, and it is
                    // passed on as the converted mg/dL figure, not as the typed one.
                    searchDialog.cancel();
                    openSearchByDateDialog(mgdlValue);
                }
            }
        });
        // The prompt ends with the stored unit name so the user knows which unit to type.
        glucoseSearchMsgTxt.setText(getString(R.string.glucoseSearchMsg) + SharedPrefsHelper.getGlucoseUnits());
        searchDialog.show();
    }

    /**
     * Second search step: picks a begin date and an end date, defaulting to seven days ago and
     * today, and runs the search on the click thread.
     */
    private void openSearchByDateDialog(float glucoseValue) {
        final Dialog searchByDateDialog = UIUtil.setDialogWithoutTitle(getActivity(), R.layout.dialog_food_search_2);
        final TextView mTxtDate, mTxtNow;
        mTxtDate = searchByDateDialog.findViewById(R.id.txtDate);
        mTxtNow = searchByDateDialog.findViewById(R.id.txtNow);

        // 604800000 ms is seven days, so the begin date starts one week back.
        mTxtDate.setText(UIUtil.longToDateStr(System.currentTimeMillis() - 604800000L));
        mTxtNow.setText(UIUtil.longToDateStr(System.currentTimeMillis()));

        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog datePickerDialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_datepicker);
                datePickerDialog.show();

                final DatePicker datePicker = datePickerDialog.findViewById(R.id.dialogDatePicker);
                // 2592000000 ms is thirty days, so either picker only allows dates from the last
                // thirty days up to today.
                datePicker.setMinDate(System.currentTimeMillis() - 2592000000L);
                datePicker.setMaxDate(System.currentTimeMillis());
                datePickerDialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePickerDialog.dismiss();
                        // DatePicker months count from 0, hence the +1; month and day are
                        // zero-padded, so a day of 5 becomes 05 and the text keeps a fixed
                        // year-MM-dd width.
                        int month = datePicker.getMonth() + 1;
                        String strDate = datePicker.getYear() + "-"
                                + (month < 10 ? "0" + month : month) + "-"
                                + (datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth());
                        mTxtDate.setText(strDate);
                    }
                });
            }
        });
        mTxtNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog datePickerDialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_datepicker);
                datePickerDialog.show();

                final DatePicker datePicker = datePickerDialog.findViewById(R.id.dialogDatePicker);
                datePicker.setMinDate(System.currentTimeMillis() - 2592000000L);
                datePicker.setMaxDate(System.currentTimeMillis());
                datePickerDialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePickerDialog.dismiss();
                        int month = datePicker.getMonth() + 1;
                        String strDate = datePicker.getYear() + "-"
                                + (month < 10 ? "0" + month : month) + "-"
                                + (datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth());
                        mTxtNow.setText(strDate);
                    }
                });
            }
        });
        searchByDateDialog.findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByDateDialog.dismiss();
            }
        });
        searchByDateDialog.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog field is reused across searches and is shared with the
                // download callbacks, which dismiss whatever instance it holds.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                }
                progressDialog.setMessage(mAppContext.getResources().getString(R.string.pleaseWait));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();


                String beginDate = mTxtDate.getText().toString();
                String endDate = mTxtNow.getText().toString();
                // With an empty date field an alert appears and the search dialog stays open.
                if ((beginDate.isEmpty()) || (endDate.isEmpty())) {
                    UIUtil.displayAlertDialog(getActivity(), getString(R.string.error),
                            getString(R.string.pleaseSelectDate));
                } else {
                    helper.addLogEntry("food insight search beginDate: " + beginDate);
                    helper.addLogEntry("food insight search endDate: " + endDate);

                    // Removing the dashes turns year-MM-dd into an eight-digit yyyyMMdd number
                    // that sorts in the same order as the dates, so the range can be compared as
                    // plain integers. The parse relies on the text holding only digits and dashes,
                    // as the picker writes it.
                    beginDate = beginDate.replace("-", "");
                    endDate = endDate.replace("-", "");

                    int beginDateInt = Integer.parseInt(beginDate);
                    int endDateInt = Integer.parseInt(endDate);

                    // The lookup runs synchronously, so the progress dialog and the date dialog
                    // are dismissed as soon as it returns.
                    openFoodInsightSearch(beginDateInt, endDateInt, glucoseValue);
                    progressDialog.dismiss();
                    searchByDateDialog.dismiss();
                }

            }
        });
        searchByDateDialog.show();
    }

    /**
     * Lists the meals in the date range where at least one glucose reading near the meal is above
     * the threshold. The threshold is in mg/dL and is compared with the stored reading values as
     * they are.
     */
    private void openFoodInsightSearch(int beginDateInt, int endDateInt, float glucoseValue) {
        BottomSheetDialog searchResultsDialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_food_search_3);
        ListView dataList = searchResultsDialog.findViewById(R.id.dataList);
        TextView noDataMsgTxt = searchResultsDialog.findViewById(R.id.noDataMsg);

        // The date bounds are the yyyyMMdd integers built in the previous step.
        List<FoodLogEntry> foodLogEntrySearchList = helper.getFoodLogEntryByDate(beginDateInt, endDateInt);

        List<FoodLogEntry> finalFoodLogEntrySearchArrayList = new ArrayList<>();

        for (FoodLogEntry foodLogEntry : foodLogEntrySearchList) {
            long milliseconds = foodLogEntry.getMealTimeMilies();

            // readings from half an hour before to three hours after the meal
            List<GlucoseEntry> glucoseReading = helper.getGlucoseReading((milliseconds - 1800000L), (milliseconds + 10800000L));
            // Each meal is tested against its own time window, so whether one meal is listed does
            // not depend on the others.
            for (GlucoseEntry glucoseEntry : glucoseReading) {
                float glucoseValueInDB = glucoseEntry.getGlucoseValue();
                // When the stored preference says calibrated values are the base, a positive
                // calibrated value replaces the raw one; a calibrated value of zero or below falls
                // back to the raw reading.
                if (SharedPrefsHelper.getString("baseValue", "glucoseValue").equals("calibratedValue")) {
                    if (glucoseEntry.getxGlucoseCalibrated() > 0)
                        glucoseValueInDB = glucoseEntry.getxGlucoseCalibrated();
                }

                // The comparison is strict, so a reading equal to the threshold does not count.
                // With a threshold of 180 and readings 150, 180 and 195, the first two fail and
                // 195 adds the meal and ends the loop.
                if (glucoseValueInDB > glucoseValue) {
                    finalFoodLogEntrySearchArrayList.add(foodLogEntry);
                    // The break keeps each meal in the result at most once, even when several
                    // readings pass.
                    break;
                }
            }

        }
        helper.addLogEntry("finalFoodLogEntrySearchArrayList.size(): " + finalFoodLogEntrySearchArrayList.size());
        // The no-data message shows only when no meal matched.
        noDataMsgTxt.setVisibility(finalFoodLogEntrySearchArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        InsightListViewAdapter insightListViewAdapter = new InsightListViewAdapter(this,
                R.layout.fragment_insight_item, finalFoodLogEntrySearchArrayList, false);
        dataList.setAdapter(insightListViewAdapter);
        searchResultsDialog.show();
    }

    /**
     * Download flow: uses the same date-range pickers as the search, but its button posts the
     * range to the server instead of querying the local database.
     */
    private void openDownloadDialog() {
        final Dialog downloadDialog = UIUtil.setDialogWithoutTitle(getActivity(), R.layout.dialog_fi);
        downloadDialog.show();
        final TextView mTxtDate, mTxtNow;
        mTxtDate = downloadDialog.findViewById(R.id.txtDate);
        mTxtNow = downloadDialog.findViewById(R.id.txtNow);

        mTxtDate.setText(UIUtil.longToDateStr(System.currentTimeMillis() - 604800000L));
        mTxtNow.setText(UIUtil.longToDateStr(System.currentTimeMillis()));

        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog datePickerDialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_datepicker);
                datePickerDialog.show();

                final DatePicker datePicker = datePickerDialog.findViewById(R.id.dialogDatePicker);
                datePicker.setMinDate(System.currentTimeMillis() - 2592000000L);
                datePicker.setMaxDate(System.currentTimeMillis());
                datePickerDialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePickerDialog.dismiss();
                        int month = datePicker.getMonth() + 1;
                        String strDate = datePicker.getYear() + "-"
                                + (month < 10 ? "0" + month : month) + "-"
                                + (datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth());
                        mTxtDate.setText(strDate);
                    }
                });
            }
        });
        mTxtNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog datePickerDialog = UIUtil.getBottomSheetDialog(getActivity(), R.layout.dialog_datepicker);
                datePickerDialog.show();

                final DatePicker datePicker = datePickerDialog.findViewById(R.id.dialogDatePicker);
                datePicker.setMinDate(System.currentTimeMillis() - 2592000000L);
                datePicker.setMaxDate(System.currentTimeMillis());
                datePickerDialog.findViewById(R.id.doneDialogPicker).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePickerDialog.dismiss();
                        int month = datePicker.getMonth() + 1;
                        String strDate = datePicker.getYear() + "-"
                                + (month < 10 ? "0" + month : month) + "-"
                                + (datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth());
                        mTxtNow.setText(strDate);
                    }
                });
            }
        });
        downloadDialog.findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
            }
        });
        downloadDialog.findViewById(R.id.getFIData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new progress dialog replaces the field each time, and success or failure
                // dismisses this latest one.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(mAppContext.getResources().getString(R.string.pleaseWait));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                String beginDate = mTxtDate.getText().toString();
                String endDate = mTxtNow.getText().toString();
                // Empty dates show an alert and no request is sent.
                if ((beginDate.isEmpty()) || (endDate.isEmpty())) {
                    UIUtil.displayAlertDialog(getActivity(), getString(R.string.error),
                            getString(R.string.pleaseSelectDate));
                } else {
                    helper.addLogEntry("food insight fetch beginDate: " + beginDate);
                    helper.addLogEntry("food insight fetch endDate: " + endDate);

                    beginDate = beginDate.replace("-", "");
                    endDate = endDate.replace("-", "");
                    // Dates are sent as yyyyMMdd after the dashes are removed; the login token and
                    // the user id come from shared preferences.
                    RequestBody body = new FormEncodingBuilder()
                            .add("token", SharedPrefsHelper.getLoginToken())
                            .add("patient_id", SharedPrefsHelper.getString("user_id", ""))
                            .add("platform_name", "android")
                            .add("begin_date", beginDate)
                            .add("end_date", endDate)
                            .build();
                    // The task calls back success or failure on this fragment with the
                    // "getFoodLog" tag. The date dialog closes right away, while the progress
                    // dialog stays up until the callback.
                    new HttpsRequestTask(getActivity(), false, FoodInsightsFragment.this, "getFoodLog",
                            body).execute();
                    downloadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Handles returns from the camera and from the two speech prompts; any result other than
     * RESULT_OK is dropped before the request code is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 123 is the camera request from openCamera. The edit dialog was dismissed when the camera
        // started, so it is rebuilt for the same stored entry with isNewImage set, which makes it
        // decode the photo at currentPhotoPath.
        if (requestCode == 123) {
            this.openFoodLogDialog(foodLogEntry, true);
        } else if (requestCode == 126) {
            // 126 is the description prompt: the first recognized phrase replaces the text in the
            // description field of the most recently opened dialog.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (edtFoodDescription != null)
                edtFoodDescription.setText(matches.get(0).toString());
        } else if (requestCode == 127) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // 127 is the ingredient prompt: the first recognized phrase becomes a new chip in the
            // ingredient group.
            addNewChip(matches.get(0).toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored for the dialogs and lookups that run later in this fragment.
        this.mAppContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pager adapter over a fixed list: position n returns the nth fragment and the nth title from
     * the two parallel lists, and the page count is the size of the fragment list.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList;
        private final List<String> mFragmentTitleList;

        public ViewPagerAdapter(FragmentManager manager, List<Fragment> mFragmentList,
                                List<String> mFragmentTitleList) {
            super(manager);
            this.mFragmentList = mFragmentList;
            this.mFragmentTitleList = mFragmentTitleList;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Download callback: each object in "foodlogs" becomes a FoodLogEntry that is stored in the
     * database. Fields such as mealType, mealTimeMilies and mealDate arrive as strings and are
     * parsed, while food_rate is read directly as an int.
     */
    @Override
    public void success(Context context, JSONObject inputObject, String TAG) {
        helper.addLogEntry(inputObject.toString());
        try {
            // When "success" is missing or false nothing is stored, but the finally block still
            // closes the progress dialog and rebuilds the pages.
            if (inputObject.has("success") && (inputObject.optBoolean("success"))) {
                JSONArray foodlogArray = inputObject.getJSONArray("foodlogs");
                if (foodlogArray.length() > 0) {
                    for (int i = 0; i < foodlogArray.length(); i++) {
                        JSONObject jsonObject = foodlogArray.getJSONObject(i);
                        FoodLogEntry foodLogEntry = new FoodLogEntry();
                        foodLogEntry.setImage(jsonObject.getString("image"));
                        foodLogEntry.setDescription(jsonObject.getString("description"));
                        foodLogEntry.setIngredients(jsonObject.getString("ingredients"));
                        foodLogEntry.setFood_rate(jsonObject.getInt("food_rate"));
                        foodLogEntry.setMealType(Integer.parseInt(jsonObject.getString("mealType")));
                        foodLogEntry.setUUID(jsonObject.getString("UUID"));
                        foodLogEntry.setMealTimeMilies(Long.parseLong(jsonObject.getString("mealTimeMilies")));
                        foodLogEntry.setMealTime(jsonObject.getString("mealTime"));
                        foodLogEntry.setMealDate(Integer.parseInt(jsonObject.getString("mealDate")));
                        foodLogEntry.setMealCarbs(jsonObject.getString("mealCarbs"));
                        // The dateTime stamp is set to the moment of download, not taken from the
                        // server.
                        foodLogEntry.setDateTime(System.currentTimeMillis());
                        // Downloaded entries are stored with post status 1, while entries saved
                        // from the edit dialog get 0.
                        foodLogEntry.setPostStatus(1);
                        helper.addFoodLogEntry(foodLogEntry);
                    }
                }
            }
        } catch (JSONException e) {
            helper.addLogError(e);
        } finally {
            progressDialog.dismiss();
            this.addFragmentList();
        }
    }

    /**
     * A failed request only closes the progress dialog; nothing is stored and the pages are not
     * rebuilt.
     */
    @Override
    public void failure(Context context, JSONObject inputObject, String TAG) {
        progressDialog.dismiss();

    }

    /**
     * Builds the full-screen edit dialog for one entry and binds all of its controls. The entry is
     * kept in a field so that a camera return can reopen it. With isNewImage set, the picture
     * comes from the captured file; otherwise it comes from the entry's Base64 image.
     */
    private void openFoodLogDialog(FoodLogEntry mFoodLogEntry, boolean isNewImage) {
        foodLogEntry = mFoodLogEntry;
        helper.addLogEntry("Edit Food log details dialog opened.");
        // The platform DialogWhenLarge theme without an action bar makes the dialog fill the
        // screen on small devices.
        final Dialog logDialog = new Dialog(mAppContext, android.R.style.Theme_Material_DialogWhenLarge_NoActionBar);
        logDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logDialog.setContentView(R.layout.dialog_food_log);
        logDialog.show();

        RelativeLayout foodImage;
        foodImage = logDialog.findViewById(R.id.foodImage);
        EditText edtFoodCarbs = logDialog.findViewById(R.id.edtFoodCarbs);
        ImageView speak = logDialog.findViewById(R.id.speak);
        ImageView cameraBtn = logDialog.findViewById(R.id.editFoodImage);
        ImageView speakIngredients = logDialog.findViewById(R.id.speakIngredients);

        final TextView txtMealTime = logDialog.findViewById(R.id.txtMealTime);

        breakFast = logDialog.findViewById(R.id.breakFast);
        lunch = logDialog.findViewById(R.id.lunch);
        dinner = logDialog.findViewById(R.id.dinner);
        desert = logDialog.findViewById(R.id.desert);
        drink = logDialog.findViewById(R.id.drink);
        snack = logDialog.findViewById(R.id.snack);
        edtFoodDescription = logDialog.findViewById(R.id.edtFoodDescription);
        // These views are held in fields rather than locals because the speech results in
        // onActivityResult write into them after the dialog has been shown.
        chpGrpIngredients = logDialog.findViewById(R.id.chpGrpIngredients);

        // the photo can only be replaced within two hours of the meal
        long diff = System.currentTimeMillis() - foodLogEntry.getMealTimeMilies();
        if (diff <= 7200000L) {
            cameraBtn.setVisibility(View.VISIBLE);
        } else
            cameraBtn.setVisibility(View.INVISIBLE);


        // Decoding returns null when the file cannot be read. In that case no image is shown, and
        // theImage stays null, so the save handler leaves the entry's image unchanged.
        if (isNewImage) {
            theImage = BitmapFactory.decodeFile(currentPhotoPath);
            if (theImage != null) {
                theImage = UIUtil.updateBitmap(theImage);
                foodImage.setBackground(new BitmapDrawable(getResources(), theImage));
            }
        } else if (foodLogEntry.getImage() != null && !foodLogEntry.getImage().isEmpty()) {
            Bitmap bitmap = UIUtil.base64toImage(foodLogEntry.getImage());
            foodImage.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
        // The field is reset from the entry so that saving without touching the buttons keeps the
        // entry's type.
        mealType = foodLogEntry.getMealType();
        this.setButton(foodLogEntry.getMealType());
        // The buttons map to meal types 1 breakfast, 2 lunch, 3 dinner, 4 snack, 5 drink and 6
        // desert; each click stores the type and highlights the matching button.
        breakFast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mealType = 1;
                setButton(mealType);
            }
        });

        lunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mealType = 2;
                setButton(mealType);
            }
        });
        dinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mealType = 3;
                setButton(mealType);
            }
        });
        snack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mealType = 4;
                setButton(mealType);
            }
        });
        drink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mealType = 5;
                setButton(mealType);
            }
        });
        desert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mealType = 6;
                setButton(mealType);
            }
        });

        edtFoodCarbs.setText(foodLogEntry.getMealCarbs());
        edtFoodDescription.setText(foodLogEntry.getDescription());
        String lastUsedKeywordsInputStr = foodLogEntry.getIngredients();
        // Ingredients are stored as one comma-separated string, so "rice,beans" becomes two chips;
        // an empty piece from a doubled comma is refused by addNewChip with a toast.
        if (!lastUsedKeywordsInputStr.equalsIgnoreCase("")) {
            String[] lastUsedKeywordsArray = lastUsedKeywordsInputStr.split(",");
            for (int i = 0; i < lastUsedKeywordsArray.length; i++) {
                addNewChip(lastUsedKeywordsArray[i]);
            }
        }

        // The original time text is kept so the save handler can tell whether the user changed the
        // time.
        final String timeForLog = UIUtil.longTo12Hour(foodLogEntry.getMealTimeMilies());
        txtMealTime.setText(timeForLog);

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.addLogEntry("Food Insight: Camera button clicked.");
                // The camera needs a stored email or password; when both are empty the user is
                // asked to log in instead.
                if (SharedPrefsHelper.getEmail().isEmpty() &&
                        (SharedPrefsHelper.getString("password", "").isEmpty())) {
                    try {
                        new AlertDialog.Builder(mAppContext)
                                .setTitle(getResources().getString(R.string.pleaseLogin))
                                .setMessage("")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK closes the hosting activity and starts the login
                                        // screen with CLEAR_TOP.
                                        getActivity().finish();
                                        Intent newActivity = new Intent(getActivity(),
                                                LoginActivity.class);
                                        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(newActivity);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } catch (Exception e) {
                        helper.addLogError(e);
                    }
                } else {
                    // The dialog closes as the camera starts; onActivityResult rebuilds it with
                    // the new photo when the capture returns OK.
                    openCamera();
                    logDialog.dismiss();
                }
            }
        });

        logDialog.findViewById(R.id.doneFoodDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Food Log dialog: Save clicked.");
                // Only a photo taken in this round is re-encoded; otherwise the entry keeps the
                // image string it already had.
                if (isNewImage && theImage != null) {
                    // Height and width are capped separately, so the aspect ratio is not kept:
                    // 400x300 becomes 400x100 and then 100x100, while 80x300 becomes 80x100 and
                    // keeps its width.
                    if (theImage.getHeight() > 100) {
                        theImage = Bitmap.createScaledBitmap(theImage, theImage.getWidth(), 100, true);
                    }
                    if (theImage.getWidth() > 100) {
                        theImage = Bitmap.createScaledBitmap(theImage, 100, theImage.getHeight(), true);
                    }
                    // The bitmap is compressed to JPEG at quality 70 before Base64 encoding.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    theImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);

                    byte[] b = baos.toByteArray();
                    // Base64.DEFAULT wraps its output with newline characters; these and any
                    // spaces are removed next, so the stored image is one unbroken string.
                    String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                    encodedImage = encodedImage.replace(" ", "");
                    encodedImage = encodedImage.replaceAll("\\n", "");
                    mFoodLogEntry.setImage(encodedImage);
                }

                mFoodLogEntry.setDescription(edtFoodDescription.getText().toString());
                // Ingredients are read back from the chips currently in the group, so chips
                // removed with their close icon are dropped.
                mFoodLogEntry.setIngredients(getSelections());
                mFoodLogEntry.setMealType(mealType);
                mFoodLogEntry.setDateTime(System.currentTimeMillis());
                // Meal time, date and time-with-seconds are recomputed only when the shown time
                // text differs from the original, so an unchanged time keeps the entry's exact
                // milliseconds.
                if (!timeForLog.equalsIgnoreCase(txtMealTime.getText().toString())) {
                    long milies = UIUtil.getMilliesFromTimeString(txtMealTime.getText().toString());
                    mFoodLogEntry.setMealTimeMilies(milies);
                    mFoodLogEntry.setMealDate(UIUtil.longToDateGraph(milies));
                    mFoodLogEntry.setMealTime(UIUtil.longToTimewithSeconds(milies));
                }
                mFoodLogEntry.setMealCarbs(edtFoodCarbs.getText().toString());
                // Post status 0 marks the saved entry differently from downloaded ones, which are
                // stored with 1.
                mFoodLogEntry.setPostStatus(0);

                // Saving is handed to SavePhoto along with the dialog; this handler does not close
                // the dialog itself.
                SavePhoto savePhoto = new SavePhoto(getActivity(), true, mFoodLogEntry, logDialog);
                savePhoto.execute();
            }
        });

        logDialog.findViewById(R.id.backToHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Food Log dialog: close clicked.");
                logDialog.dismiss();
            }
        });

        txtMealTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.addLogEntry("Food Log dialog Change time clicked.");
                // CommonTimeDialog receives the time text view, and the save handler later
                // compares that text with the original time.
                new CommonTimeDialog(getActivity(), txtMealTime);
            }
        });

        speak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Free-form speech prompt in the default locale; request code 126 sends the result
                // to the description field.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
                try {
                    // When no speech app can handle the intent, the start throws
                    // ActivityNotFoundException and a toast is shown instead.
                    startActivityForResult(intent, 126);
                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(getActivity(),
                            "Sorry your device not supported",
                            Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });
        speakIngredients.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
                try {
                    // Request code 127 sends the recognized phrase to a new ingredient chip.
                    startActivityForResult(intent, 127);
                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(getActivity(),
                            "Sorry your device not supported",
                            Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });
    }

    /**
     * Clears all six meal buttons and then selects one; types 1, 2, 3, 5 and 6 each have their own
     * button.
     */
    private void setButton(int mealType) {
        breakFast.setSelected(false);
        lunch.setSelected(false);
        dinner.setSelected(false);
        drink.setSelected(false);
        snack.setSelected(false);
        desert.setSelected(false);
        switch (mealType) {
            case 1:
                breakFast.setSelected(true);
                break;
            case 2:
                lunch.setSelected(true);
                break;
            case 3:
                dinner.setSelected(true);
                break;
            case 5:
                drink.setSelected(true);
                break;
            case 6:
                desert.setSelected(true);
                break;
            // Type 4 and any value outside 1 to 6 select the snack button, so an unknown stored
            // type still shows a selection.
            default:
                snack.setSelected(true);
                break;
        }
    }

    /**
     * Needs the camera permission on Android M and later; without it, the permission is requested
     * with code 13107 and the camera does not start on this click.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mAppContext.checkSelfPermission(Manifest.permission.CAMERA) != 0) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        13107);
            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(mAppContext.getPackageManager()) != null) {
                    // Every capture writes to the same file under the app's root path and replaces
                    // the previous photo; the path is kept so the dialog can decode it.
                    File photoFile = new File(Defines.ROOT_PATH + "foodLogImage.jpg");

                    currentPhotoPath = photoFile.getAbsolutePath();
                    Uri photoURI = FileProvider.getUriForFile(mAppContext,
                            mAppContext.getApplicationContext().getPackageName() +
                                    ".my.package.name.provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The camera writes straight to the FileProvider URI, so the 123 branch of
                    // onActivityResult reads the file and not the returned intent data.
                    startActivityForResult(takePictureIntent, 123);
                }
            }
        }
    }

    /**
     * Joins the text of every chip with commas in child order: chips "rice" and "beans" give
     * "rice,beans", and no chips give an empty string, matching the split in openFoodLogDialog.
     */
    private String getSelections() {
        int count = chpGrpIngredients.getChildCount();
        String keywordsString = "";
        for (int i = 0; i < count; i++) {
            Chip chip = (Chip) chpGrpIngredients.getChildAt(i);
            if (keywordsString.isEmpty())
                keywordsString = chip.getText().toString();
            else
                keywordsString = keywordsString + "," + chip.getText().toString();
        }
        return keywordsString;

    }

    /**
     * Null or empty keywords are refused with a toast, so no blank chip is created.
     */
    private void addNewChip(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            Toast.makeText(mAppContext, "Please enter the keyword!", Toast.LENGTH_LONG).show();
            return;
        }

        // The chip is inflated against the group for its layout parameters but not attached, then
        // added explicitly.
        try {
            Chip chip = (Chip) LayoutInflater.from(mAppContext)
                    .inflate(R.layout.layout_chip_entry, chpGrpIngredients, false);

            String text = keyword;
            chip.setText(text);

            chpGrpIngredients.addView(chip);

            // Checked state does not affect saving, because getSelections reads every chip in the
            // group.
            chip.setOnCheckedChangeListener(
                    (cb, isChecked) -> handleChipCheckChanged((Chip) cb, isChecked));

            // The close icon removes the chip from the group it sits in.
            chip.setOnCloseIconClickListener(v -> handleChipCloseIconClicked((Chip) v));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the view is enough, since getSelections reads the group's children at save time.
     */
    private void handleChipCloseIconClicked(Chip chip) {
        ChipGroup parent = (ChipGroup) chip.getParent();
        parent.removeView(chip);
    }

    private void handleChipCheckChanged(Chip chip, boolean isChecked) {
    }
}
