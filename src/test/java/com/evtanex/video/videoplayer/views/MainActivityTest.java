package com.evtanex.video.videoplayer.views;

import com.evtanex.video.videoplayer.RunningApp;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends RunningApp {

    @Test
    public void startShowsAllVideosAndOneTabPerFolder() throws Exception {
        MainActivity activity = start(true);
        assertEquals(Arrays.asList("All video (3)", "Camera (2)", "Movies (1)"), tabTitles(activity));
        assertEquals(Arrays.asList("alps.mp4", "beach.mp4", "film.mkv"), names(activity, 0));
        assertEquals(Arrays.asList("film.mkv"), names(activity, 2));
    }
}
