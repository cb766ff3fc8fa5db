package com.ralrobex.champions.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ralrobex.champions.R;
import com.ralrobex.champions.TestSupport;
import com.ralrobex.champions.activity.MainActivity;
import com.ralrobex.champions.database.BluConDataBaseHelper;
import com.ralrobex.champions.utility.SharedPrefsHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Shared by the social tests: accounts on the server stand-in and the main screen with a page open. */
final class Social {
    private Social() {
    }

    /** Posts a form to the server stand-in and returns its JSON reply. */
    static JSONObject post(String path, String... kv) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(TestSupport.server().baseUrl() + path).post(form.build()).build();
        return new JSONObject(new OkHttpClient().newCall(req).execute().body().string());
    }

    /** Signs up (once) and signs in on the stand-in, storing what sign-in stores; returns the user id. */
    static String signIn(String email) throws Exception {
        post("patient-registration/", "email", email, "password", "pw", "first_name", "Ann", "last_name", "Lee");
        JSONObject r = post("sign-in/", "email", email, "password", "pw");
        SharedPrefsHelper.setString("user_id", r.getString("user_id"));
        SharedPrefsHelper.setEmail(email);
        SharedPrefsHelper.setString("password", "pw");
        SharedPrefsHelper.setFirstName("Ann");
        SharedPrefsHelper.setLastName("Lee");
        SharedPrefsHelper.setLoginToken(r.getString("token"));
        return r.getString("user_id");
    }

    /** Drops the database helper kept from an earlier test, so this test starts with empty tables. */
    static BluConDataBaseHelper freshDatabase() throws Exception {
        Field f = BluConDataBaseHelper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        return BluConDataBaseHelper.getInstance();
    }

    /** The view of the page shown under this tag, or null. */
    static View page(MainActivity a, int tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(String.valueOf(tag));
        return f == null ? null : f.getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Builds the main screen and opens a page from the drawer. */
    static MainActivity open(int navItem) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }
}
