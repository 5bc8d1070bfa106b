/*
 * Holds the string keys shared across the app: preference keys read and written through
 * PreferencesUtils, and intent extra names such as VIDEO_ID and INT_CURRENT_POS. Its nested
 * IntentAction class holds the broadcast actions, such as ACTION_SEND_VIDEO, that the floating
 * player registers for. Only values are defined here.
 */
package com.evtanex.video.videoplayer.utils;

public class Constants {
    public static final String
            INT_CURRENT_POS = "INT_CURRENT_POS",
            BOOLEAN_PLAYING = "BOOLEAN_PLAYING";

    public static final String LONG_CURRENT_POSITION = "LONG_CURRENT_POSTION";
    public static final String VIDEO_ID = "VIDEO_ID";

    public static final String PREFERENCES_NAME = "VIDEO_PLAYER";
    public static final String BOOLEAN_SCREEN_START = "BOOLEAN_SCREEN_START";
    public static final String INT_SORT_ORDER = "INT_SORT_ORDER";
    public static final String INT_SORT_TYPE = "INT_SORT_TYPE";
    public static final String STRING_FOLDER_NAME = "STRING_FOLDER_NAME";

    public static final String BOOLEAN_LISTVIEW_TYPE = "BOOLEAN_LISTVIEW_TYPE";

    /**
     * A non-static inner class, but its compile-time constants are still read as
     * Constants.IntentAction.NAME with no instance.
     */
    public class IntentAction {
        public static final String ACTION_SEND_VIDEO = "ACTION_SEND_VIDEO";
        public static final String ACTION_SEND_SORT = "ACTION_SEND_SORT";
        public static final String ACTION_SEND_VIEW_CHANGED = "ACTION_SEND_VIEW_CHANGED";
    }

    public static final String INT_ORIENTATION = "INT_ORIENTATION";
    public static final String BOOLEAN_SWIPE_SEEK = "BOOLEAN_SWIPE_SEEK";
    public static final String BOOLEAN_SWIPE_BRIGHTNESS = "BOOLEAN_SWIPE_BRIGHTNESS";
    public static final String BOOLEAN_SWIPE_SOUND = "BOOLEAN_SWIPE_SOUND";

}
