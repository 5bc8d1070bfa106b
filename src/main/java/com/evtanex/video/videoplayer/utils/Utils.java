/*
 * A static helper fills a fresh DisplayMetrics from the activity's default display and returns it,
 * so callers can read the width and height.
 */
package com.evtanex.video.videoplayer.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Utils {

    /**
     * Size of the screen the activity is shown on, in pixels.
     */
    public static DisplayMetrics getWidthHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
