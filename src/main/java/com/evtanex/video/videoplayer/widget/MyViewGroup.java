/*
 * A plain FrameLayout with only the context constructor, so it is built in code rather than
 * inflated from a layout file.
 */
package com.evtanex.video.videoplayer.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root of the floating window: window_video_layout is inflated into it and it is the view that
 * EvtaNexService adds to, moves in and removes from the WindowManager.
 */
public class MyViewGroup extends FrameLayout {

    public MyViewGroup(Context context) {
        super(context);
    }
}
