package com.ralrobex.champions;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for classes that have none of their own (SharedPrefsHelper,
 * the database helpers, UIUtil). It is set before any activity starts.
 */
public class MyApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
