/*
 * Tests the floating-window service end to end. Each test plays a video full screen, presses the
 * floating-window button and starts the service with the intent that button sent, then works the
 * window through its views and touch events. Windows are read from Robolectric's window manager.
 * player and mediaPlayer, set in RunningApp.play, point at the player created last, which after a
 * switch or a restart is the window's new player.
 */
package com.evtanex.video.videoplayer.services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.RunningApp;
import com.evtanex.video.videoplayer.utils.Constants;
import com.evtanex.video.videoplayer.utils.PreferencesUtils;
import com.evtanex.video.videoplayer.views.MainActivity;
import com.evtanex.video.videoplayer.views.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvtaNexServiceTest extends RunningApp {

    private EvtaNexService service;
    private ServiceController<EvtaNexService> controller;

    private static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Every view currently added to the window manager, read from its Robolectric shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** Plays the first row for 2 s, then moves it to the floating window. */
    private View floatingWindow() throws Exception {
        PlayVideoActivity activity = play(0).get();
        // Two seconds of playback, so the window must continue from about 2000 ms rather than from
        // 0.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.img_floating_window).performClick();
        assertTrue(activity.isFinishing());
        Intent start = shadowOf(activity).getNextStartedService();
        // create and then startCommand with flags 0 and start id 1, as the system would deliver
        // the button's intent.
        controller = Robolectric.buildService(EvtaNexService.class, start).create().startCommand(0, 1);
        service = controller.get();
        // The window just added is the last view in the list.
        View window = windows().get(windows().size() - 1);
        createSurface(window.findViewById(R.id.videoSurface));
        return window;
    }

    private static void touch(View window, int action, float x, float y) {
        // Down and event times are 0 and there is no meta state; only the action and the position
        // vary.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatingWindowButtonKeepsPlayingTheVideoInAWindow() throws Exception {
        floatingWindow();
        // 3725000 ms is alps.mp4, the first row, so the window took over the same video at the
        // position reached full screen.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(3725000, mediaPlayer.getDuration());
        assertTrue(mediaPlayer.getCurrentPosition() >= 2000);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void windowFollowsADragAndShowsItsControlsForThreeSeconds() throws Exception {
        View window = floatingWindow();
        View close = window.findViewById(R.id.img_close);
        assertEquals(View.GONE, close.getVisibility());
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_MOVE, 150, 130);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The finger moved by +50 and +30, and the test expects the parameters to move by -50 and
        // -30, the negated drag distance.
        assertEquals(-50, params.x);
        assertEquals(-30, params.y);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The controls hide again 3 seconds after the touch.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, close.getVisibility());

        window.findViewById(R.id.img_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        window.findViewById(R.id.img_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void completionPlaysTheNextVideoAndFullScreenReturnsToThePlayer() throws Exception {
        View window = floatingWindow();
        // Completion of alps.mp4 moves on to the next row, beach.mp4, which lasts 65000 ms.
        player.invokeCompletionListener();
        idle();
        assertEquals(65000, mediaPlayer.getDuration());
        // After 1.1 s of the new video, the stored position must be at least 1000 ms.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(PreferencesUtils.getIntPreference(Constants.INT_CURRENT_POS, service, 0) >= 1000);

        window.findViewById(R.id.img_full_screen).performClick();
        Intent full = shadowOf(service).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), full.getComponent().getClassName());
        // Full screen hands the video over by id, removes the window and stops the service.
        assertEquals(2, full.getLongExtra(Constants.VIDEO_ID, 0));
        assertFalse(windows().contains(window));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closeRemovesTheWindowAndStopsTheService() throws Exception {
        View window = floatingWindow();
        window.findViewById(R.id.img_close).performClick();
        // END means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(windows().contains(window));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSecondStartReplacesTheWindowAndTheSystemStopRemovesIt() throws Exception {
        View window = floatingWindow();
        ShadowMediaPlayer first = player;
        int count = windows().size();
        // A second start command, with start id 2, must swap the window rather than add one: the
        // count stays the same, the old view is gone and the old player is released.
        controller.startCommand(0, 2);
        assertEquals(count, windows().size());
        assertFalse(windows().contains(window));
        assertEquals(ShadowMediaPlayer.State.END, first.getState());

        // Destroying the service removes the new window, releases its player and unregisters the
        // receiver for ACTION_SEND_VIDEO.
        controller.destroy();
        assertEquals(count - 1, windows().size());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(Constants.IntentAction.ACTION_SEND_VIDEO)));
    }

    @Test
    public void aVideoSentBeforeTheWindowExistsIsIgnored() {
        // Created without a start command, so no window exists when the broadcast arrives.
        Robolectric.buildService(EvtaNexService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Constants.IntentAction.ACTION_SEND_VIDEO).putExtra(Constants.VIDEO_ID, 1L));
        idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void anUnreadableNextVideoClosesTheWindowWithAMessage() throws Exception {
        floatingWindow();
        // Marked after the window has started, so only the next video, beach.mp4, fails.
        unreadable("Camera/beach.mp4");
        player.invokeCompletionListener();
        idle();
        assertEquals(service.getString(R.string.cannot_play), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tappingARowWhileTheWindowRunsSwitchesItToThatVideo() throws Exception {
        floatingWindow();
        // Robolectric's ActivityManager reports no services unless told to, so the service is
        // listed as running by hand.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), EvtaNexService.class);
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));

        MainActivity main = start(true);
        // Row 2 is film.mkv, which lasts 1000 ms. The tap must start no activity; instead the
        // window's player switches to that video and starts near 0.
        list(main, 0).getChildAt(2).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1000, mediaPlayer.getDuration());
        assertTrue(mediaPlayer.getCurrentPosition() < 100);
    }
}
