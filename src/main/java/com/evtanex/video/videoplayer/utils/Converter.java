/*
 * Static helpers that turn a millisecond count into a clock string and convert between pixels and
 * dp through the screen density, where 160 dpi means one pixel per dp.
 */
package com.evtanex.video.videoplayer.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Converter {
    public static String convertMilliseconds(long milliseconds) {
        String finalTimerString = "";
        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        // 3,725,000 ms splits into 1 h, 2 min and 5 s and prints 1:02:05; under an hour the hour
        // part is dropped, so 65,000 ms prints 01:05.
        finalTimerString = finalTimerString + String.format("%02d:%02d", minutes, seconds);
        return finalTimerString;
    }

    public static int getDpFromPixel(Context context, DisplayMetrics displayMetrics, int px) {
        // At 480 dpi the factor is 480 / 160 = 3, so 300 px rounds to 100 dp; getPixelFromDp
        // multiplies by the same factor instead.
        int dp = Math.round(px / (displayMetrics.densityDpi / 160f));
        return dp;
    }

    public static int getPixelFromDp(Context context, DisplayMetrics displayMetrics, int dp) {
        int px = Math.round(dp * (displayMetrics.densityDpi / 160f));
        return px;
    }
}
