/*
 * Full-screen video player: it loads a Video record by the id in the launching Intent and plays
 * its file through a MediaPlayer shown on a SurfaceView, under title and controller bars that hide
 * after five seconds. The player is created and given its source in onCreate, but it is prepared
 * only once the surface exists; onPrepared then sizes the surface, seeks to currentPos, and may
 * start playback and set the orientation. Vertical swipes change window brightness (left half) or
 * music volume (right half), horizontal swipes seek in one-second steps, and a lock button turns
 * off both the gestures and the bars. Position, play state, orientation mode and a first-start
 * flag are kept in preferences, so a recreated instance resumes from the same place.
 */
package com.evtanex.video.videoplayer.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.database.VideoDBManager;
import com.evtanex.video.videoplayer.entities.Video;
import com.evtanex.video.videoplayer.services.EvtaNexService;
import com.evtanex.video.videoplayer.utils.Constants;
import com.evtanex.video.videoplayer.utils.Converter;
import com.evtanex.video.videoplayer.utils.PreferencesUtils;
import com.evtanex.video.videoplayer.utils.Utils;

import java.io.IOException;

/**
 * Serves as its own surface, prepared, completion, touch and click listener; mappingControl and
 * setMediaPlayerData register it.
 */
public class PlayVideoActivity extends AppCompatActivity
        implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        View.OnTouchListener,
        View.OnClickListener {

    private SurfaceView videoSurface;
    /**
     * Null between onPause, which releases it, and the next surfaceCreated, which builds a new
     * one; the progress loop checks for null before using it.
     */
    private MediaPlayer player;

    /**
     * Screen size in pixels, read once in onCreate; it sets the fitted surface size, the gesture
     * step sizes and the left/right split between brightness and volume.
     */
    private DisplayMetrics widthHeight;
    /**
     * xDown/yDown anchor the current swipe direction and move to the last point when the direction
     * reverses; xPos/yPos hold the previous MOVE point.
     */
    private int xDown, yDown, xPos, yPos;
    /**
     * Direction of the last vertical and horizontal move; a change re-anchors the swipe so the
     * delta restarts from the turn.
     */
    private boolean isUpSwipe, isRightSwipe;

    private RelativeLayout videoContainer;
    private RelativeLayout layoutTitle;
    private LinearLayout layoutController;
    private ImageView imgPlayPause, imgNext, imgPrev, imgRotation, imgEvtaNex, imgBack, imgLock, imgControl;
    private TextView tvTitle, tvCurrentTime, tvTotalTime, tvControl;
    private SeekBar seekBarVideo;

    private AudioManager audioManager;
    /**
     * Brightness and volume at the swipe anchor; the swipe distance is converted to steps and
     * added to or subtracted from these.
     */
    private float brightnessTouch;
    private int volumeTouch;

    /**
     * Toggled on each touch down; the bars show only when it is true and checkLock is false.
     */
    private boolean isShowing;
    /**
     * True while locked: the controller and title stay hidden and both swipe handlers return at
     * once.
     */
    private boolean checkLock;
    /**
     * Orientation mode from preferences, default 0; mode 0 picks landscape or portrait from the
     * video shape, 2 forces landscape and 3 portrait, and other values leave orientation alone.
     */
    private int orientation;

    private Handler handler;
    private Video video;
    private long videoId;

    /**
     * Whether onPrepared starts playback; read from BOOLEAN_PLAYING, default true, and saved on
     * each play/pause tap.
     */
    private boolean isPlaying;
    /**
     * Millisecond position that onPrepared seeks to; updated by the progress loop, by swipe seeks
     * and by onCompletion.
     */
    private int currentPos;

    private Context context;

    /**
     * Five-second auto-hide for the overlay; ticks are ignored. setShowingController restarts it
     * to extend the delay, or calls onFinish directly to hide at once.
     */
    private CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            imgLock.setVisibility(View.GONE);
            layoutController.setVisibility(View.GONE);
            layoutTitle.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView, otherwise Android throws, so
        // the two calls above come first.
        setContentView(R.layout.activity_play_video);

        Log.e("LifeCycler", "onCreate");
        isShowing = true;
        isUpSwipe = true;
        isRightSwipe = true;
        context = this;
        checkLock = false;

        handler = new Handler();

        // Get Value
        orientation = PreferencesUtils.getIntPreference(Constants.INT_ORIENTATION, this, 0);
        isPlaying = PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_PLAYING, this, true);
        currentPos = PreferencesUtils.getIntPreference(Constants.INT_CURRENT_POS, this, 0);

        // A saved bundle takes precedence over the position stored in preferences.
        if (savedInstanceState != null) {
            Log.e("BUNDLE", "not null");
            currentPos = savedInstanceState.getInt(Constants.INT_CURRENT_POS);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        widthHeight = Utils.getWidthHeight(this);
        videoId = getIntent().getLongExtra(Constants.VIDEO_ID, 0);
        // An Intent without VIDEO_ID falls back to id 0.
        video = VideoDBManager.INSTANCE.getVideoById(videoId);

        // Mapping
        mappingControl();
        // Hide Sound, Brightness, Process seek
        showSoundControl(false, 0);
        showBrightnessControl(false, 0);
        showSeekControl(false, 0, true);
        // Media Player
        player = new MediaPlayer();
        // Only the data source is set here; prepare waits for surfaceCreated, because the player
        // needs a display first.
        setMediaPlayerData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("LifeCycler", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("LifeCycler", "onResume");
    }

    @Override
    protected void onStop() {
        Log.e("LifeCycler", "onStop");
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holds the value the progress loop last mirrored, which is at most about 500 ms old while
        // playing.
        outState.putInt(Constants.INT_CURRENT_POS, currentPos);
        Log.e("LifeCycler", "onSave");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoring the position is already done in onCreate from the same bundle, so nothing else
        // is read here.
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("LifeCycler", "onCreate");
    }

    /**
     * Looks up the views and wires the listeners, shows the bars (which starts the hide timer) and
     * starts the 500 ms progress loop. The same touch handler is attached to both the surface and
     * its container.
     */
    private void mappingControl() {
        videoSurface = findViewById(R.id.videoSurface);
        SurfaceHolder videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);
        videoSurface.setOnTouchListener(this);

        videoContainer = findViewById(R.id.videoSurfaceContainer);
        videoContainer.setOnTouchListener(this);

        layoutTitle = findViewById(R.id.layout_title);
        layoutController = findViewById(R.id.layout_controller);

        tvTitle = findViewById(R.id.tv_video_name);
        tvCurrentTime = findViewById(R.id.tv_time_current);
        tvTotalTime = findViewById(R.id.tv_total_time);
        tvControl = findViewById(R.id.tv_control);

        imgPlayPause = findViewById(R.id.img_play_pause);
        imgPlayPause.setOnClickListener(this);
        imgNext = findViewById(R.id.img_next);
        imgNext.setOnClickListener(this);
        imgPrev = findViewById(R.id.img_prev);
        imgPrev.setOnClickListener(this);
        imgRotation = findViewById(R.id.img_rotation);
        imgRotation.setOnClickListener(this);
        imgEvtaNex = findViewById(R.id.img_floating_window);
        imgEvtaNex.setOnClickListener(this);
        imgControl = findViewById(R.id.img_control);

        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        imgLock = findViewById(R.id.img_lock);
        imgLock.setOnClickListener(this);

        seekBarVideo = findViewById(R.id.seekbar_video);
        seekBarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the progress loop sets the bar's progress
                // programmatically with fromUser false, so its updates don't seek back into the
                // player.
                if (fromUser) {
                    player.seekTo(progress);
                    tvCurrentTime.setText(Converter.convertMilliseconds(player.getCurrentPosition()));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Show controller
        setShowingController(isShowing);
        // Handler seek
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress loop on the UI thread. runOnUiThread runs it at once here, then it
                // reposts itself every 500 ms. While playing, it stores the position under
                // INT_CURRENT_POS, which a new instance starts from, mirrors it into currentPos
                // and updates the time label and seek bar.
                if (player != null && player.isPlaying()) {
                    Log.e("THREAD", "" + player.getCurrentPosition());

                    PreferencesUtils.saveIntPreferences(Constants.INT_CURRENT_POS, player.getCurrentPosition(), context);

                    currentPos = player.getCurrentPosition();
                    tvCurrentTime.setText(Converter.convertMilliseconds(player.getCurrentPosition()));
                    seekBarVideo.setProgress(player.getCurrentPosition());

                }
                handler.postDelayed(this, 500);
            }
        });
        // Controller
        imgPlayPause.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgPrev.setOnClickListener(this);
        imgEvtaNex.setOnClickListener(this);
        imgRotation.setOnClickListener(this);
    }

    /**
     * Hiding calls onFinish directly, without waiting for the timer. Showing cancels and restarts
     * the timer, so every call gives a fresh five seconds. The lock icon is always shown, while
     * the controller and title appear only when unlocked.
     */
    private void setShowingController(boolean isShowing) {
        if (!isShowing) {
            timer.onFinish();
        } else {
            timer.cancel();
            timer.start();
            imgLock.setVisibility(View.VISIBLE);

            if (!checkLock) {
                layoutController.setVisibility(View.VISIBLE);
                layoutTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects the player to be idle (new or after reset()). A file that can't be read closes the
     * player with a message; other failures are only printed. The labels below are set either way.
     */
    private void setMediaPlayerData() {
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(video.getVideoPath());
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.cannot_play, Toast.LENGTH_SHORT).show();
            finish();
        }

        // The labels and seek range come from the database record, not the player, so they are
        // ready before prepare finishes.
        tvTitle.setText(video.getVideoName());
        tvTotalTime.setText(Converter.convertMilliseconds(video.getDuration()));
        // The seek bar range is 0 to the duration in milliseconds, matching the positions written
        // by the progress loop and used by the swipe seek.
        seekBarVideo.setMax((int) video.getDuration());
    }

    /**
     * Fits the video inside the screen while keeping its shape. With a 1080x1920 screen and a
     * 1920x1080 video, ratio_width is 0.5625 and ratio_height about 1.78, so the width becomes
     * 1080 and the height 1080/1.78, about 607. With a 1920x1080 screen and a 720x1280 video,
     * ratio_width 2.67 beats ratio_height 0.84, so the height stays 1080 and the width becomes
     * 1080*0.5625, about 607.
     */
    private void handleAspectRatio() {
        int surfaceView_Width = widthHeight.widthPixels;
        int surfaceView_Height = widthHeight.heightPixels;

        Log.e("VIDEO_WIDTH", "" + surfaceView_Width);
        Log.e("VIDEO_HEIGHT", "" + surfaceView_Height);

        float video_Width = player.getVideoWidth();
        float video_Height = player.getVideoHeight();

        Log.e("VIDEO_WIDTH", "" + video_Width);
        Log.e("VIDEO_HEIGHT", "" + video_Height);

        float ratio_width = surfaceView_Width / video_Width;
        float ratio_height = surfaceView_Height / video_Height;
        float aspectratio = video_Width / video_Height;

        ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();

        if (ratio_width > ratio_height) {
            layoutParams.width = (int) (surfaceView_Height * aspectratio);
            layoutParams.height = surfaceView_Height;
        } else {
            layoutParams.width = surfaceView_Width;
            layoutParams.height = (int) (surfaceView_Width / aspectratio);
        }

        // Only in mode 0, on the first call while BOOLEAN_SCREEN_START is true. The flag is
        // cleared at once so later prepares don't change orientation again; the other modes
        // leave it for onPrepared.
        if (orientation == 0 && PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_SCREEN_START, context, true)) {
            PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_SCREEN_START, false, context);

            if (orientation == 0) {
                Log.e("WIDTH_HEIGHT", layoutParams.width + "/" + layoutParams.height);
                player.start();
                // The fitted size keeps the video's aspect ratio, so this compares the video's own
                // shape: wider than tall requests landscape.
                if (layoutParams.width > layoutParams.height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        // The fitted size is applied in every mode, whether or not an orientation was requested.
        videoSurface.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass; nothing here acts on results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removing all handler callbacks ends the 500 ms progress loop. The player is stopped if it is
     * playing at this moment, then released; surfaceCreated makes a new one on the way back.
     */
    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        Log.e("LifeCycler", "onPause");
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player == null) {
            player = new MediaPlayer();
            setMediaPlayerData();
        }
        player.setDisplay(holder);
        try {
            player.prepare();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Order matters: size the surface, start if the stored state says playing, then seek to the
     * saved position. In mode 0, handleAspectRatio has already cleared BOOLEAN_SCREEN_START, so
     * the block below is skipped. In modes 2 and 3, the first prepare starts playback regardless
     * of isPlaying, clears the flag and requests the fixed orientation.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        handleAspectRatio();
        if (isPlaying) {
            player.start();
            imgPlayPause.setImageResource(R.drawable.ic_media_pause);
        }
        player.seekTo(currentPos);

        if (PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_SCREEN_START, this, true)) {
            Log.e("SCREEN_START", "" + PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_SCREEN_START, this, true));
            player.start();
            PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_SCREEN_START, false, this);

            if (orientation == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets to zero in memory and in preferences, so the next video's onPrepared seeks to its
        // start rather than to the old position.
        currentPos = 0;
        PreferencesUtils.saveIntPreferences(Constants.INT_CURRENT_POS, 0, this);

        video = VideoDBManager.INSTANCE.getNextVideo(video);
        videoId = video.getId();
        // reset returns the player to idle, which setDataSource requires. The following prepare
        // leads back to onPrepared, which starts the next video if isPlaying is set.
        player.reset();
        setMediaPlayerData();
        try {
            player.prepare();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("ACTION_DOWN_1", event.getRawX() + "/" + event.getRawY());
                isShowing = !isShowing;
                setShowingController(isShowing);
                xDown = (int) event.getRawX();
                yDown = (int) event.getRawY();
                xPos = (int) event.getRawX();
                yPos = (int) event.getRawY();
                // Get volume, brightness
                volumeTouch = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                brightnessTouch = lp.screenBrightness;
                // A negative window brightness means the window follows the system setting; it is
                // treated as 0 so swipe arithmetic starts from a valid 0..1 value.
                if (brightnessTouch < 0) {
                    brightnessTouch = 0;
                }
                // Touch Empty --> Hide Sound Control, Brightness, Seek Background
                showSoundControl(false, 0);
                showBrightnessControl(false, 0);
                showSeekControl(false, 0, true);
                break;

            case MotionEvent.ACTION_UP:
                // Touch Empty --> Hide Sound Control, Brightness Background
                showSoundControl(false, 0);
                showBrightnessControl(false, 0);
                showSeekControl(false, 0, true);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("ACTION_MOVE", event.getRawX() + "/" + event.getRawY());
                // Volume / Brightness / Process seek
                verticalSwipe(event);
                horizontalSwipe(event);

                yPos = (int) event.getRawY();
                xPos = (int) event.getRawX();
                setShowingController(isShowing);
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closed from onCreate (see setMediaPlayerData), the activity never ran onPause.
        handler.removeCallbacksAndMessages(null);
        // After a normal onPause the player is already released and null, so this release applies
        // only when onPause did not run.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.img_floating_window:
                // Hands the video id and current position to EvtaNexService and then leaves this
                // screen.
                Intent floatingService = new Intent(context, EvtaNexService.class);
                floatingService.putExtra(Constants.VIDEO_ID, videoId);
                floatingService.putExtra(Constants.INT_CURRENT_POS, player.getCurrentPosition());
                startService(floatingService);
                onBackPressed();
                break;

            case R.id.img_lock:
                // Locking hides the bars at once; unlocking shows them and restarts the
                // five-second timer. The alpha and icon mark the current state.
                if (checkLock) {
                    checkLock = false;
                    imgLock.setAlpha(0.6f);
                    imgLock.setImageResource(R.drawable.ic_unlock);
                    isShowing = true;
                } else {
                    checkLock = true;
                    isShowing = false;
                    imgLock.setAlpha(0.8f);
                    imgLock.setImageResource(R.drawable.ic_lock);
                }
                setShowingController(isShowing);
                break;

            // Same reload sequence as onCompletion: reset, new source, prepare. The prepared
            // callback resumes at currentPos. A source that failed leaves nothing to prepare, and
            // the screen closes.
            case R.id.img_next:
                video = VideoDBManager.INSTANCE.getNextVideo(video);
                videoId = video.getId();
                player.reset();
                setMediaPlayerData();
                try {
                    player.prepare();
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.img_play_pause:
                // The icon shows the action the next tap will take. The state is saved so that a
                // later onPrepared honours it.
                if (player.isPlaying()) {
                    imgPlayPause.setImageResource(R.drawable.ic_media_play);
                    player.pause();
                    isPlaying = false;
                } else {
                    imgPlayPause.setImageResource(R.drawable.ic_media_pause);
                    player.start();
                    isPlaying = true;
                }
                PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_PLAYING, isPlaying, this);
                break;

            case R.id.img_prev:
                // Mirror of the next-video path, using the previous record instead.
                video = VideoDBManager.INSTANCE.getPrevVideo(video);
                videoId = video.getId();
                player.reset();
                setMediaPlayerData();
                try {
                    player.prepare();
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.img_rotation:
                // Flips whatever orientation is current; the requested orientation then stays
                // fixed until changed again.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;

            default:
                break;
        }
    }

    // Touch to show Sound or Brightness Background
    private void verticalSwipe(MotionEvent event) {
        // A vertical swipe counts only while horizontal drift from the previous point is under 100
        // px and the finger is more than 20 px from the vertical anchor.
        if (checkLock) return;
        if ((Math.abs(event.getRawX() - xPos) < 100) && Math.abs(event.getRawY() - yDown) > 20) {
            // A larger raw Y means the finger moved down, which lowers the value. Turning around
            // re-reads the current volume and brightness and moves the anchor to the last point.
            if (event.getRawY() > yPos) {
                if (isUpSwipe) {
                    volumeTouch = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    brightnessTouch = lp.screenBrightness;
                    yDown = yPos;
                }
                isUpSwipe = false;

            } else {
                if (!isUpSwipe) {
                    volumeTouch = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    brightnessTouch = lp.screenBrightness;
                    yDown = yPos;
                }
                isUpSwipe = true;
            }

            if (event.getRawX() < widthHeight.widthPixels / 2) {
                // Brightness
                if (PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_SWIPE_BRIGHTNESS, this, true)) {

                    float brightness = 0;
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    showBrightnessControl(true, (int) (10 * brightness));
                    Log.e("Brightness1", "" + brightness);

                    if (brightness < 0 || brightness > 1) {
                    } else {
                        if (isUpSwipe) {
                            // The delta is counted in whole steps of 0.1. On a 1920 px tall
                            // screen, wshare is 64; dragging up 200 px from a 0.3 baseline gives
                            // 200/64 = 3 steps, so 0.6. Results are clamped to 0..1.
                            int wshare = widthHeight.heightPixels / 2 / 15; // Half the screen height split into 15 steps
                            brightness = brightnessTouch + ((int) (Math.abs(yDown - event.getRawY()) / wshare)) * 0.1f;

                            if (brightness > 1) {
                                brightness = 1;
                            }

                        } else {
                            int wshare = widthHeight.heightPixels / 2 / 15; // Half the screen height split into 15 steps
                            brightness = brightnessTouch - ((int) (Math.abs(yDown - event.getRawY()) / wshare)) * 0.1f;

                            if (brightness < 0) {
                                brightness = 0;
                            }
                        }
                    }
                    Log.e("Brightness2", "" + brightness);

                    // Displayed as 0 to 10, ten times the 0..1 brightness.
                    showBrightnessControl(true, (int) (10 * brightness));
                    // Changes only this window's brightness, not the system setting.
                    lp.screenBrightness = brightness;
                    getWindow().setAttributes(lp);
                }

            } else {
                // Sound
                if (PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_SWIPE_SOUND, this, true)) {
                    int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    showSoundControl(true, streamVolume);

                    if (streamVolume < 0 || streamVolume > streamMax) {
                    } else {
                        if (isUpSwipe) {
                            // One volume level per wshare pixels. With a 1920 px tall screen and a
                            // maximum of 15, that is 64 px; dragging down 130 px from level 5
                            // gives 130/64 = 2 levels, so 3. Results are clamped to 0..streamMax.
                            int wshare = widthHeight.heightPixels / 2 / streamMax; // One step per volume level
                            streamVolume = volumeTouch + ((int) (Math.abs(yDown - event.getRawY()) / wshare)) * 1;

                            if (streamVolume > streamMax) {
                                streamVolume = streamMax;
                            }
                        } else {
                            int wshare = widthHeight.heightPixels / 2 / streamMax; // One step per volume level
                            streamVolume = volumeTouch - ((int) (Math.abs(yDown - event.getRawY()) / wshare)) * 1;

                            if (streamVolume < 0) {
                                streamVolume = 0;
                            }
                        }
                    }
                    showSoundControl(true, streamVolume);
                    // Flags of 0 change the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                }
            }
        }
    }

    // Swipe to seek
    private void horizontalSwipe(MotionEvent event) {
        // A seek swipe counts only while the finger stays within 10 px of the vertical anchor, and
        // only when BOOLEAN_SWIPE_SEEK is on.
        if (checkLock) return;
        if (PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_SWIPE_SEEK, this, true)) {

            if (Math.abs(event.getRawY() - yDown) < 10) {
                // Reversing direction moves xDown to the previous point, so the 100 px threshold
                // is measured again from the turn.
                if (event.getRawX() > xPos) {
                    if (!isRightSwipe) {
                        isRightSwipe = false;
                        xDown = xPos;
                    }
                    isRightSwipe = true;
                } else {
                    if (isRightSwipe) {
                        isRightSwipe = false;
                        xDown = xPos;
                    }
                    isRightSwipe = false;
                }

                // Past 100 px from the anchor, every MOVE event seeks 1000 ms, so the amount
                // depends on the number of events rather than the distance. An anchor at 300 with
                // events at 405 and 410 seeks two seconds.
                if (Math.abs(event.getRawX() - xDown) > 100) {
                    // Shows the position before the step; the call after the seek shows the new
                    // one.
                    showSeekControl(true, currentPos, isRightSwipe);
                    if (isRightSwipe) {
                        // SeekBar clamps progress to 0..max, so seeking and currentPos use the
                        // clamped value from the bar.
                        seekBarVideo.setProgress(seekBarVideo.getProgress() + 1000);

                        player.seekTo(seekBarVideo.getProgress());

                        currentPos = seekBarVideo.getProgress();
                        PreferencesUtils.saveIntPreferences(Constants.INT_CURRENT_POS, currentPos, context);
                    } else {
                        seekBarVideo.setProgress(seekBarVideo.getProgress() - 1000);

                        player.seekTo(seekBarVideo.getProgress());

                        currentPos = seekBarVideo.getProgress();
                        PreferencesUtils.saveIntPreferences(Constants.INT_CURRENT_POS, currentPos, context);
                    }
                    // The new position is also saved to preferences above, so a recreated instance
                    // resumes here.
                    showSeekControl(true, currentPos, isRightSwipe);
                }
            }
        }
    }

    /**
     * Shares imgControl and tvControl with the brightness and seek overlays; the hide branches are
     * identical, so any of the three clears whichever overlay is showing.
     */
    private void showSoundControl(boolean isShow, int value) {
        if (isShow) {
            imgControl.setVisibility(View.VISIBLE);
            imgControl.setImageResource(R.drawable.ic_speaker);
            tvControl.setVisibility(View.VISIBLE);
            tvControl.setText(value + "");
        } else {
            imgControl.setVisibility(View.GONE);
            tvControl.setVisibility(View.GONE);
        }
    }

    /**
     * value is ten times the 0..1 brightness, so it reads 0 to 10.
     */
    private void showBrightnessControl(boolean isShow, int value) {
        if (isShow) {
            imgControl.setVisibility(View.VISIBLE);
            imgControl.setImageResource(R.drawable.ic_brightness);
            tvControl.setVisibility(View.VISIBLE);
            tvControl.setText(value + "");
        } else {
            imgControl.setVisibility(View.GONE);
            tvControl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a forward or rewind icon and the text position/total, with the total taken from the
     * player's duration.
     */
    private void showSeekControl(boolean isShow, int value, boolean isForward) {
        if (isShow) {
            imgControl.setVisibility(View.VISIBLE);
            if (isForward) {
                imgControl.setImageResource(R.drawable.ic_fast_forward);
            } else {
                imgControl.setImageResource(R.drawable.ic_fast_rewind);
            }
            tvControl.setVisibility(View.VISIBLE);
            tvControl.setText(Converter.convertMilliseconds(value) + "/" + Converter.convertMilliseconds(player.getDuration()));
        } else {
            imgControl.setVisibility(View.GONE);
            tvControl.setVisibility(View.GONE);
        }

    }
}
