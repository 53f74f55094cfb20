/*
 * Keeps the running Application in a static field, set in onCreate, so code without a Context can
 * reach it.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.other;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static Application getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
