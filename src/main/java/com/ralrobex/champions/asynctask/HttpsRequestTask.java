/*
 * Runs one HTTP call off the main thread, chosen by an operation name, and hands the reply to an
 * OnTaskComplition callback on the main thread. The constructor fixes the name and body and logs
 * the call. onPreExecute may show a blocking progress dialog. doInBackground maps the name to a
 * URL and method, runs it with OkHttp and returns the body as text, or an empty string on any
 * exception. onPostExecute turns that text into a JSONObject and chooses success or failure. The
 * postReading operation needs two glucose id arguments passed to execute, and it routes its result
 * to the database helper.
 */
package com.ralrobex.champions.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralrobex.champions.R;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.OnTaskComplition;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * As an AsyncTask, each instance can be executed only once, so every call needs a new task.
 */
public class HttpsRequestTask extends AsyncTask<String, Void, String>
{
    /**
     * Controls whether the dialog is created in onPreExecute and guards its dismissal in
     * onPostExecute.
     */
    private boolean isProgressShow;
    private String apiName;
    private RequestBody requestBody;
    private Context mAppContext;
    private OnTaskComplition onTaskComplition;
    /**
     * Stays null unless isProgressShow is true.
     */
    private ProgressDialog dialog;

    /**
     * Static, so it is read from the "champions.server" system property once, when the class
     * loads; changing the property later does not affect these URLs. Each endpoint below is
     * appended to this base exactly as written, with or without a trailing slash.
     */
    private static String baseUrl = System.getProperty("champions.server", "https://developer.vendor.example/app-server/ios/");

    private final String signInAPI = baseUrl + "sign-in/";
    private final String signUpAPI = baseUrl + "patient-registration/";
    private final String validateTokenAPI = baseUrl + "validate-token/";
    private final String sendInvitationAPI = baseUrl + "send-invitation";
    private final String forgetPasswordAPI = baseUrl + "forgot-password/";
    private final String getInvitationAPI = baseUrl + "get-my-sent-invitations/";
    private final String postReadingAPI = baseUrl + "post-reading/";
    private final String postNotesAPI = baseUrl + "post-notes/";
    private final String updateProfileAPI = baseUrl + "update-profile/";
    private final String actionFollowAPI = baseUrl + "action-follow/";
    private final String deleteInvitationsAPI = baseUrl + "delete-invitation/";
    private final String getPatientReadingsAPI = baseUrl + "get-patient-reading/";
    private final String addHealthDataAPI = baseUrl + "add-health-data/";
    private final String addFoodLogAPI = baseUrl + "add-food-log/";
    private final String updateFoodLogAPI = baseUrl + "update-food-log-by-uuid/";
    private final String getFoodLogAPI = baseUrl + "get-food-log/";
    private final String addDBPatientAPI = baseUrl + "add-diabuddy-patient/";
    private final String getDBPatientAPI = baseUrl + "get-diabuddy-patient/";
    private final String getNearByDBAPI = baseUrl + "get-nearby-diabuddy/";
    private final String checkNickNameDBAPI = baseUrl + "check-nickname-availability/";
    private final String sendConnectRequestAPI = baseUrl + "send-connect-request/";
    private final String acknowledgeConnectRequestAPI = baseUrl + "acknowledge-connect-request/";
    private final String getDiabuddyConnectionRequestAPI = baseUrl + "get-diabuddy-connection-request/";
    private final String reportDiabuddyUserAPI = baseUrl + "report-diabuddy-user/";
    private final String sendFactoryDataAPI = baseUrl + "send-factory-data/";
    private final String getFactoryDataAPI = baseUrl + "get-factory-data";
    private final String checkFactoryDataAPI = baseUrl + "check-factory-data";
    /**
     * Public and static so other classes can read this URL without an instance; like baseUrl, it
     * is fixed at class load.
     */
    public static final String geteventsDataAPI = baseUrl + "get-events";
    private final String saveeventsDataAPI = baseUrl + "save-events";
    private final String get_battery_calibration = baseUrl + "get-battery-calibration-data/";
    private final String send_battery_calibration = baseUrl + "send-battery-calibration-data/";

    /**
     * An instance field, unlike baseUrl, so the "champions.oop" property is read again for every
     * task constructed. Only send-bytes and get-response use this base.
     */
    private final String EC2EmulatorAPIBase = System.getProperty("champions.oop", "https://203.0.113.10/algo/api/");
    private final String EC2EmulatorSentBytes = EC2EmulatorAPIBase + "send-bytes/";
    private final String EC2EmulatorGetResponse = EC2EmulatorAPIBase + "get-response/";

    /**
     * Written in doInBackground for postReading and read in onPostExecute, which runs after it.
     */
    private String begin_glucoseId, end_glucoseId;

    /**
     * Shared helper used for the call log, error logging and postReading status updates.
     */
    private BluConDataBaseHelper helper;

    /**
     * When isProgressShow is true the context builds a ProgressDialog, so it must be able to show
     * a dialog. requestBody is not used by the status and getCalorieFood operations.
     */
    public HttpsRequestTask(Context mAppContext, boolean isProgressShow, OnTaskComplition onTaskComplition,
                            String apiName, RequestBody requestBody)
    {
        this.mAppContext = mAppContext;
        this.apiName = apiName;
        this.requestBody = requestBody;
        this.isProgressShow = isProgressShow;
        this.onTaskComplition = onTaskComplition;
        helper = BluConDataBaseHelper.getInstance();
        // Logged when the task is created, so a task that is never executed still leaves an entry.
        helper.addLogEntry("API Call: " + apiName);
    }

    @Override
    protected void onPreExecute()
    {
        if(isProgressShow)
        {
            dialog = new ProgressDialog(mAppContext);
            dialog.setMessage(mAppContext.getResources().getString(R.string.pleaseWait));
            // Outside touches cannot close the dialog; it stays up until the finally block in
            // onPostExecute.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        // A new client is built for each call, with two-minute connect and read timeouts.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(2, TimeUnit.MINUTES);
        client.setReadTimeout(2, TimeUnit.MINUTES);
        Request request = null;
        try
        {
            // Computed for every operation, although only entries and status use it.
            String nightScout = SharedPrefsHelper.getString("nightScoutURL", "");
            if(!nightScout.startsWith("http")){
                nightScout = "https://" + nightScout;
            }
            // Matching is exact and case-sensitive, and the names mix camelCase and hyphenated
            // forms. A name with no case leaves request null.
            switch (apiName)
            {
                case "signIn":
                    request = new Request.Builder().url(signInAPI).post(requestBody).build();
                    break;
                case "signUp":
                    request = new Request.Builder().url(signUpAPI).post(requestBody).build();
                    break;
                case "forgetPassword":
                    request = new Request.Builder().url(forgetPasswordAPI).post(requestBody).build();
                    break;
                case "validateToken":
                    request = new Request.Builder().url(validateTokenAPI).post(requestBody).build();
                    break;
                case "sendInvitation":
                    request = new Request.Builder().url(sendInvitationAPI).post(requestBody).build();
                    break;
                case "getInvitation":
                    request = new Request.Builder().url(getInvitationAPI).post(requestBody).build();
                    break;
                case "postReading":
                    // execute must receive at least two strings for this operation. They are
                    // stored before the login check, so onPostExecute can read them even when no
                    // request is built.
                    begin_glucoseId = params[0];
                    end_glucoseId = params[1];
                    // isLogOut defaults to true, so if the flag was never stored the user counts
                    // as logged out and request stays null.
                    if (!SharedPrefsHelper.getBoolean("isLogOut", true))
                        request = new Request.Builder().url(postReadingAPI).post(requestBody).build();
                    break;
                case "postNotes":
                    if (!SharedPrefsHelper.getBoolean("isLogOut", true))
                        request = new Request.Builder().url(postNotesAPI).post(requestBody).build();
                    break;
                case "updateProfile":
                    if (!SharedPrefsHelper.getBoolean("isLogOut", true))
                        request = new Request.Builder().url(updateProfileAPI).post(requestBody).build();
                    break;
                case "actionFollow":
                    request = new Request.Builder().url(actionFollowAPI).post(requestBody).build();
                    break;
                case "deleteInvitations":
                    request = new Request.Builder().url(deleteInvitationsAPI).post(requestBody).build();
                    break;
                case "getPatientReadings":
                    request = new Request.Builder().url(getPatientReadingsAPI).post(requestBody).build();
                    break;
                case "addHealthData":
                    request = new Request.Builder().url(addHealthDataAPI).post(requestBody).build();
                    break;
                case "addFoodLog":
                    request = new Request.Builder().url(addFoodLogAPI).post(requestBody).build();
                    break;
                case "updateFoodLog":
                    request = new Request.Builder().url(updateFoodLogAPI).post(requestBody).build();
                    break;
                case "getFoodLog":
                    request = new Request.Builder().url(getFoodLogAPI).post(requestBody).build();
                    break;
                case "addDiaBuddyPatient":
                    request = new Request.Builder().url(addDBPatientAPI).post(requestBody).build();
                    break;
                case "getDiaBuddyPatient":
                    request = new Request.Builder().url(getDBPatientAPI).post(requestBody).build();
                    break;
                case "getNearByDiaBuddy":
                    request = new Request.Builder().url(getNearByDBAPI).post(requestBody).build();
                    break;
                case "checkNickName":
                    request = new Request.Builder().url(checkNickNameDBAPI).post(requestBody).build();
                    break;
                case "send-connect-request":
                    request = new Request.Builder().url(sendConnectRequestAPI).post(requestBody).build();
                    break;
                case "acknowledge-connect-request":
                    request = new Request.Builder().url(acknowledgeConnectRequestAPI).post(requestBody).build();
                    break;
                case "get-diabuddy-connection-request":
                    request = new Request.Builder().url(getDiabuddyConnectionRequestAPI).post(requestBody).build();
                    break;
                case "report-diabuddy-user":
                    request = new Request.Builder().url(reportDiabuddyUserAPI).post(requestBody).build();
                    break;
                case "sendFactoryData":
                    request = new Request.Builder().url(sendFactoryDataAPI).post(requestBody).build();
                    break;
                case "getFactoryData":
                    request = new Request.Builder().url(getFactoryDataAPI).post(requestBody).build();
                    break;
                case "checkFactoryData":
                    request = new Request.Builder().url(checkFactoryDataAPI).post(requestBody).build();
                    break;
                case "save-events":
                    request = new Request.Builder().url(saveeventsDataAPI).post(requestBody).build();
                    break;
                case "getBatteryCalibrationData":
                    request=new Request.Builder().url(get_battery_calibration).post(requestBody).build();
                    break;
                case "sendBatteryCalibrationData":
                    request = new Request.Builder().url(send_battery_calibration).post(requestBody).build();
                    break;
                case "getCalorieFood":
                    // No method is set, so the builder's default GET is used. The query is fixed
                    // and requestBody is ignored.
                    request = new Request.Builder()
                            .url("https://foodapi.calorieking.com/v1/foods?query=burger&region=us&fields=$summary,mass")
                            .header("username", "YOUR_CALORIEKING_API_KEY")
                            .header("password", "")
                            .build();
                    break;
                case "entries":
                    // The stored secret goes through UIUtil.stringToHashKey before being sent in
                    // the API-SECRET header, and the body is posted as JSON-accepting.
                    request = new Request.Builder().url(nightScout + "/api/v1/entries").header("API-SECRET", UIUtil.stringToHashKey(SharedPrefsHelper.getString("nightScoutApiSecret", "")))
                            .header("accept", "application/json")
                            .post(requestBody)
                            .build();
                    break;
                case "status":
                    // Uses the same secret header as entries but sends a GET with no body.
                    request = new Request.Builder().url(nightScout + "/api/v1/status").header("API-SECRET", UIUtil.stringToHashKey(SharedPrefsHelper.getString("nightScoutApiSecret", "")))
                            .header("accept", "application/json")
                            .get()
                            .build();
                    break;
                case "send-bytes":
                    request = new Request.Builder()
                            .url(EC2EmulatorSentBytes)
                            .post(requestBody)
                            .build();
                    break;
                case "get-response":
                    request = new Request.Builder()
                            .url(EC2EmulatorGetResponse)
                            .post(requestBody)
                            .build();
                    break;
                case "get-events":
                    request = new Request.Builder()
                            .url(geteventsDataAPI)
                            .post(requestBody)
                            .build();
                    break;
            }
            // The call blocks this background thread until the reply arrives or a timeout fires.
            // The whole body stream is read into a string, and the HTTP status is not inspected
            // here.
            return UIUtil.getResponse(client.newCall(request).execute().body().byteStream());
        } catch (Exception e)
        {
            // Any exception, including network errors and timeouts, is logged and turned into an
            // empty string, which onPostExecute reports as failure.
            helper.addLogError(e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        try
        {
            // An empty result means the background call failed, so failure is reported with an
            // empty JSONObject.
            if (!result.isEmpty())
            {
                JSONObject jsonObject;

                // Text that is not JSON, and every entries reply, is replaced by an empty object,
                // so callbacks never receive a null jsonObject. The raw entries reply is not
                // passed on.
                if (UIUtil.isJSON(result) && !apiName.equalsIgnoreCase("entries")) {
                    jsonObject = new JSONObject(result);
                } else {
                    jsonObject = new JSONObject();
                }
                // This is a case-insensitive substring test on the raw text, made even when the
                // text is not JSON. For example, a reply containing "Invalid token" reports
                // failure for every operation, postReading included.
                if (result.toUpperCase().contains("INVALID TOKEN"))
                {
                    // A null callback is allowed; in that case nothing is reported.
                    if (onTaskComplition != null)
                        onTaskComplition.failure(mAppContext, jsonObject, apiName);
                } else
                {
                    if (onTaskComplition != null)
                    {
                        // This branch runs only when a callback exists, so with a null callback
                        // the postReading database update below is skipped too.
                        switch (apiName)
                        {
                            case "postReading":
                                // Ids "0" and "0" send the result to the callback. Any other pair
                                // updates the post status of that glucose id range through the
                                // helper, and the callback is not called.
                                if (begin_glucoseId.equals("0") && end_glucoseId.equals("0"))
                                {
                                    onTaskComplition.success(mAppContext, jsonObject, apiName);
                                } else
                                {
                                    helper.updatePostStatusBasedonGlucoseId(mAppContext,jsonObject,apiName,begin_glucoseId,end_glucoseId);
                                }
                                break;
                            default:
                                onTaskComplition.success(mAppContext, jsonObject, apiName);
                                break;
                        }
                    }
                }
            } else
            {
                if (onTaskComplition != null)
                    onTaskComplition.failure(mAppContext, new JSONObject(), apiName);
            }
        } catch (Exception e)
        {
            // JSON parse errors and exceptions thrown by callbacks are logged, not rethrown, so
            // the caller may receive no callback at all.
            helper.addLogError(e);
        } finally
        {
            // The isProgressShow check comes first, so the dialog is never touched when it was not
            // created.
            if (isProgressShow && dialog.isShowing())
                dialog.dismiss();
        }
    }
}
