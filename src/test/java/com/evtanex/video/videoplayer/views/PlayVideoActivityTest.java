/*
 * Tests the full-screen player. Each test taps a row through RunningApp.play, which builds the
 * activity and fires its surface, then clicks controls, swipes the surface and advances the main
 * looper to check the player's state, the views and the stored preferences. Playback follows the
 * main list's order, alps.mp4, beach.mp4, film.mkv, and wraps at both ends. player and mediaPlayer
 * refer to the player created last, so after a restart they already point at the new one.
 */
package com.evtanex.video.videoplayer.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.RunningApp;
import com.evtanex.video.videoplayer.utils.Constants;
import com.evtanex.video.videoplayer.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayVideoActivityTest extends RunningApp {

    private static String text(PlayVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(PlayVideoActivity activity, int id) {
        // Robolectric records the resource each drawable was made from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(PlayVideoActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so that work posted by the click has run before the caller checks.
        idle();
    }

    @Test
    public void tappingARowPlaysItFullScreen() throws Exception {
        PlayVideoActivity activity = play(0).get();
        assertEquals("alps.mp4", text(activity, R.id.tv_video_name));
        // 3725000 ms is 3725 s, or 1 h, 2 min and 5 s, shown as 1:02:05; the seek bar's maximum is
        // the same duration in ms.
        assertEquals("1:02:05", text(activity, R.id.tv_total_time));
        assertEquals(3725000, ((SeekBar) activity.findViewById(R.id.seekbar_video)).getMax());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // 2.1 s after the start, the current time shows 00:02, with no hour field.
        assertEquals("00:02", text(activity, R.id.tv_time_current));
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar_video)).getProgress() >= 2000);
    }

    @Test
    public void playPauseTogglesThePlayerItsIconAndTheStoredState() throws Exception {
        PlayVideoActivity activity = play(0).get();
        click(activity, R.id.img_play_pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(R.drawable.ic_media_play, icon(activity, R.id.img_play_pause));
        // Each default is the opposite of the expected value, so the check proves the preference
        // was written.
        assertFalse(PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_PLAYING, activity, true));

        click(activity, R.id.img_play_pause);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(R.drawable.ic_media_pause, icon(activity, R.id.img_play_pause));
        assertTrue(PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_PLAYING, activity, false));
    }

    @Test
    public void nextAndPreviousWrapAroundAndCompletionPlaysTheNext() throws Exception {
        PlayVideoActivity activity = play(0).get();
        // Previous from the first video wraps to the last, film.mkv, and next from there wraps
        // back to alps.mp4.
        click(activity, R.id.img_prev);
        assertEquals("film.mkv", text(activity, R.id.tv_video_name));
        click(activity, R.id.img_next);
        assertEquals("alps.mp4", text(activity, R.id.tv_video_name));
        click(activity, R.id.img_next);
        assertEquals("beach.mp4", text(activity, R.id.tv_video_name));

        // Completion of beach.mp4 plays film.mkv and stores position 0; the -1 default shows that
        // 0 was actually written.
        player.invokeCompletionListener();
        idle();
        assertEquals("film.mkv", text(activity, R.id.tv_video_name));
        assertEquals(0, PreferencesUtils.getIntPreference(Constants.INT_CURRENT_POS, activity, -1));
    }

    @Test
    public void lockRotationBackAndTheControlsTimeout() throws Exception {
        PlayVideoActivity activity = play(0).get();
        View controller = activity.findViewById(R.id.layout_controller);
        click(activity, R.id.img_lock);
        // Locking hides the controls and shows the lock icon; unlocking shows the controls again.
        assertEquals(View.GONE, controller.getVisibility());
        assertEquals(R.drawable.ic_lock, icon(activity, R.id.img_lock));
        click(activity, R.id.img_lock);
        assertEquals(View.VISIBLE, controller.getVisibility());

        // The controls hide on their own 5 seconds after they were last shown.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, controller.getVisibility());

        click(activity, R.id.img_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(activity, R.id.img_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionIsKeptAcrossRecreation() throws Exception {
        ActivityController<PlayVideoActivity> controller = play(0);
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        // Recreation builds a new SurfaceView, so its surface must be created again before
        // playback resumes.
        controller.recreate();
        createSurface(controller.get().findViewById(R.id.videoSurface));
        // Playback had reached 3100 ms, so a position of at least 3000 proves it survived the
        // recreation.
        assertTrue(mediaPlayer.getCurrentPosition() >= 3000);
    }

    @Test
    public void leavingReleasesThePausedPlayerAndComingBackResumesWhereItWas() throws Exception {
        ActivityController<PlayVideoActivity> controller = play(0);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        click(controller.get(), R.id.img_play_pause);
        ShadowMediaPlayer left = player;
        controller.pause().stop();
        // Stopping the activity releases the player.
        assertEquals(ShadowMediaPlayer.State.END, left.getState());

        controller.restart().resume();
        createSurface(controller.get().findViewById(R.id.videoSurface));
        // A new player is prepared at the old position of at least 2000 ms but not started, since
        // the video was paused before leaving.
        assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());
        assertTrue(mediaPlayer.getCurrentPosition() >= 2000);
    }

    @Test
    public void aNewlyTappedVideoStartsAtTheBeginning() throws Exception {
        play(0);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        play(1);
        // The 2.1 s reached in alps.mp4 is not applied to beach.mp4, which starts at 0.
        assertEquals(0, mediaPlayer.getCurrentPosition());
    }

    @Test
    public void anUnreadableNextVideoClosesThePlayerWithAMessage() throws Exception {
        PlayVideoActivity activity = play(0).get();
        unreadable("Camera/beach.mp4");
        // Next from alps.mp4 is beach.mp4, which was marked unreadable just before.
        click(activity, R.id.img_next);
        assertEquals(activity.getString(R.string.cannot_play), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static void swipe(PlayVideoActivity activity, float x1, float y1, float x2, float y2) {
        View surface = activity.findViewById(R.id.videoSurface);
        long now = SystemClock.uptimeMillis();
        // Both events share one time stamp; only their positions differ.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
        idle();
    }

    // The screen is 320 x 470 px: a 100 px swipe is 6 steps of brightness or volume. Paused, so
    // that only a seek moves the position.
    @Test
    public void swipesChangeBrightnessVolumeAndPosition() throws Exception {
        PlayVideoActivity activity = play(0).get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(activity, R.id.img_play_pause);

        // A vertical swipe up on the left side, at x 50 of 320, sets the brightness to 0.6.
        swipe(activity, 50, 300, 50, 200);
        assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // The same swipe on the right side, at x 300, raises the volume by 6 steps, from 5 to 11.
        swipe(activity, 300, 300, 300, 200);
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        int before = mediaPlayer.getCurrentPosition();
        // A 150 px horizontal swipe moves the position forward by exactly 1000 ms, and the paused
        // player adds nothing to it.
        swipe(activity, 50, 300, 200, 300);
        assertEquals(before + 1000, mediaPlayer.getCurrentPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_control).getVisibility());
    }

    @Test
    public void swipesDoNothingWhileTheirSettingIsOffOrTheScreenIsLocked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Written before play, so the activity starts with all three gestures off.
        PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_SWIPE_BRIGHTNESS, false, app);
        PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_SWIPE_SOUND, false, app);
        PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_SWIPE_SEEK, false, app);
        PlayVideoActivity activity = play(0).get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(activity, R.id.img_play_pause);
        int position = mediaPlayer.getCurrentPosition();

        swipe(activity, 50, 300, 50, 200);
        swipe(activity, 300, 300, 300, 200);
        swipe(activity, 50, 300, 200, 300);
        // A negative brightness means the window never overrode the system brightness.
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(position, mediaPlayer.getCurrentPosition());

        PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_SWIPE_SOUND, true, app);
        // Sound swipes are on again, but the lock still blocks the volume swipe.
        click(activity, R.id.img_lock);
        swipe(activity, 300, 300, 300, 200);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private int orientationAtStart(int mode, int videoWidth, int videoHeight) throws Exception {
        // Mode and video size are set before play, because the create listener copies videoWidth
        // and videoHeight into the new player.
        PreferencesUtils.saveIntPreferences(Constants.INT_ORIENTATION, mode, RuntimeEnvironment.getApplication());
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        return play(0).get().getRequestedOrientation();
    }

    @Test
    public void orientationModeAppliesWhenPlaybackStarts() throws Exception {
        // Modes 2 and 3 force landscape and portrait whatever the video's shape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientationAtStart(2, 1080, 1920));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientationAtStart(3, 1920, 1080));
        // Mode 0 follows the video: 1080 by 1920 gives portrait, and 1920 by 1080 gives landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientationAtStart(0, 1080, 1920));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientationAtStart(0, 1920, 1080));
        // Mode 1 leaves the orientation unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientationAtStart(1, 1920, 1080));
    }
}
