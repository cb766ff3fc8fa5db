package com.ralrobex.champions.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.model.GlucoseEntry;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.ralrobex.champions.utility.UIUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Shared by the home and activity page tests. */
final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /**
     * A fresh database helper for this test's app, and the runtime grants a user gives on a device:
     * Robolectric never answers a permission request, so a pending one would turn the next request
     * (the home page opened again) into an empty, cancelled answer.
     */
    static void reset() throws Exception {
        java.lang.reflect.Field f = BluConDataBaseHelper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.CAMERA);
    }

    static MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void reading(float mgdl, long time) {
        GlucoseEntry e = new GlucoseEntry();
        e.setGlucoseValue(mgdl);
        e.setTimeStamp(time);
        e.setDate(UIUtil.longToDateGraph(time));
        e.setGlucoseMeasurement("mg/dL");
        e.setPatchName("patch");
        BluConDataBaseHelper.getInstance().addGlucoseEntry(e, RuntimeEnvironment.getApplication(), false);
    }

    /** Signs up and in at the server stand-in and stores the session as the sign-in page does; returns the token. */
    static String signIn() throws Exception {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        post("patient-registration", "email=" + email + "&password=pw&first_name=Ann");
        JSONObject r = post("sign-in", "email=" + email + "&password=pw");
        SharedPrefsHelper.setString("user_id", r.getString("user_id"));
        SharedPrefsHelper.setLoginToken(r.getString("token"));
        SharedPrefsHelper.setEmail(email);
        return r.getString("token");
    }

    static JSONObject post(String api, String form) throws Exception {
        TestSupport.server();
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("champions.server", "http://127.0.0.1:18089/") + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static View row(MainActivity a, int position) {
        RecyclerView rv = a.findViewById(com.ralrobex.champions.R.id.recyclerView);
        idle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
