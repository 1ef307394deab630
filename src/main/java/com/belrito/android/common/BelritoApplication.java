/*
 * Keeps the application Context in a static field so the static settings classes can open the
 * shared preferences file "settings", and creates the call controller when the process starts.
 */
package com.belrito.android.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrito.android.common.calls.controller.CallController;

/**
 * Gives the static settings classes their Context and creates the call controller.
 */
public class BelritoApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Usable only after onCreate has set the context; before that it is null.
     */
    public static SharedPreferences getPreferences() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        CallController.init(this);
    }
}
