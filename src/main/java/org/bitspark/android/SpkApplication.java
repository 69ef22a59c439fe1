/*
 * Keeps the running Application in a static field set in onCreate; getInstance returns null before
 * that.
 */
package org.bitspark.android;

import android.app.Application;

public class SpkApplication extends Application {
    private static SpkApplication instance;

    public static SpkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
