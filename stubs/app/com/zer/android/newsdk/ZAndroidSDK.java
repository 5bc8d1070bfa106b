package com.zer.android.newsdk;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the maker's SDK, which no registry serves. The app only starts it, once from the
 * application and once from the main screen, and reads nothing back; this stand-in does no work.
 */
public class ZAndroidSDK {

    public static void initApplication(Application application, String packageName) {
    }

    public static void init(Activity activity) {
    }
}
