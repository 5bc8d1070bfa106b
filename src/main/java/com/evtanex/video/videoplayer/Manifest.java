/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evtanex.video.videoplayer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evtanex.video.videoplayer.permission.C2D_MESSAGE";
    }
}
