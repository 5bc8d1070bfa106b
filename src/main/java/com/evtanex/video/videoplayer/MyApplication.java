/*
 * Runs once when the app process starts: it first prepares the local video database, then
 * initialises the imported SDK with this app and its package name.
 */
package com.evtanex.video.videoplayer;

import android.app.Application;

import com.evtanex.video.videoplayer.database.VideoDBManager;
import com.zer.android.newsdk.ZAndroidSDK;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The database manager must be ready before any screen queries it, so it is set up here
        // before anything else runs.
        VideoDBManager.INSTANCE.init(getApplicationContext());
        ZAndroidSDK.initApplication(MyApplication.this, getPackageName());

    }
}
