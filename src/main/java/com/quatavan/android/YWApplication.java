/*
 * Application subclass that forwards process creation and configuration changes to the QuataVanApi
 * singleton.
 */
package com.quatavan.android;

import android.app.Application;
import android.content.res.Configuration;

import com.quatavan.android.core.QuataVanApi;
import com.quatavan.android.utils.YWLogger;

public class YWApplication extends Application {

    public YWApplication() {
    }

    /**
     * Does the same as the no-argument constructor; the int is ignored.
     */
    public YWApplication(int i) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs after the framework's own onCreate, then logs an empty debug message.
        QuataVanApi.getInstance().onAppCreate(this);
        YWLogger.d("");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QuataVanApi.getInstance().onConfiguration(newConfig);
    }
}
