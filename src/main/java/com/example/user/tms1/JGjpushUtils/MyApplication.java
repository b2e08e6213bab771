/*
 * Holds the application Context in a static field set during onCreate, so code without a Context
 * of its own can read it through getContext.
 */
package com.example.user.tms1.JGjpushUtils;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
