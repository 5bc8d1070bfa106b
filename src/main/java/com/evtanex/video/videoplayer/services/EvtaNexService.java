/*
 * Plays a video in a small floating window drawn over other apps, run as a started foreground
 * service. onStartCommand looks up the Video by id, restores the play flag and start position, and
 * builds the window, surface and MediaPlayer. When the surface exists the player prepares
 * asynchronously, and onPrepared sizes the surface, starts, seeks and launches a loop that saves
 * the playback position to preferences every 500 ms. An ACTION_SEND_VIDEO broadcast or the end of
 * a video swaps the source on the same player, while touches drag the window and toggle buttons
 * that close it, reopen the video in PlayVideoActivity, or pause and resume.
 */
package com.evtanex.video.videoplayer.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.database.VideoDBManager;
import com.evtanex.video.videoplayer.entities.Video;
import com.evtanex.video.videoplayer.utils.Constants;
import com.evtanex.video.videoplayer.utils.PreferencesUtils;
import com.evtanex.video.videoplayer.views.PlayVideoActivity;
import com.evtanex.video.videoplayer.widget.MyViewGroup;

import java.io.IOException;

/**
 * Service này dùng để chạy video
 */

public class EvtaNexService extends Service implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, View.OnTouchListener, View.OnClickListener, MediaPlayer.OnCompletionListener {
    /**
     * Application context set in onCreate, used for preference reads and writes from the save loop
     * and completion handler.
     */
    private Context context;

    // ID Notification
    private static final int NOTIFY_ID = 1;

    /**
     * Recreated by each createWindowVideo and set to null by the close and full-screen buttons;
     * the receiver and removeWindowVideo treat null as meaning no window is up.
     */
    private MediaPlayer player;//Player

    private SurfaceView surfaceView;//Surface để set video chuẩn bị chạy

    private MyViewGroup myViewGroup;//MyLayout của riêng mình để nó về layout cơ sở

    /**
     * Because of the bottom-right gravity set in createWindowVideo, x and y are distances from the
     * right and bottom edges; onTouch changes them to drag the window.
     */
    private WindowManager.LayoutParams mParams;//Layout của Window

    private WindowManager windowManager;//Window bay

    // View được inflate vào window
    private View mSubView;

    private ImageView imgPlay,//Nút play
            imgClose,//Nút đóng
            imgFullScreen;//Nút vào FullScreen

    /**
     * Window offsets captured at touch-down, the base from which each drag offset is subtracted.
     */
    private int xparam,//Lưu vị trí x
            yparam;//Lưu vị trí y

    /**
     * Runs the position-saving loop, created anew by each onStartCommand and started from
     * onPrepared.
     */
    private Thread thread;//Thread của service

    //Handler dùng trong Service
    private Handler handler;

    //CountDownTime để ẩn Image
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Runs three seconds after the last start, with ticks unused, and hides all three
            // buttons; showingControl also calls it directly to hide them at once.
            imgFullScreen.setVisibility(View.GONE);
            imgClose.setVisibility(View.GONE);
            imgPlay.setVisibility(View.GONE);
        }
    };

    //Các điểm touch
    private int DOWN_X,
            DOWN_Y,
            MOVE_X,
            MOVE_Y;

    //Notification
    private Notification notify;
    private NotificationCompat.Builder builder;


    private Video video;//Video dữ liệu

    /**
     * isShowing flips on each touch-down; isPlaying gates the save loop and decides whether
     * onPrepared starts playback.
     */
    private boolean isShowing = false,//Set trạng thái của các nút
            isPlaying;//Set trạng thái của player
    private long videoId;//ID Video
    /**
     * Playback position in ms: the point onPrepared seeks to and the value the loop saves; reset
     * to 0 whenever a new video is loaded.
     */
    private int currentPos;

    /**
     * Surface box before any aspect fitting; measured once and kept, so each later video is fitted
     * to the same box.
     */
    private int floatingWidth = 0, floatingHeight = 0;

    //Receiver của service
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.IntentAction.ACTION_SEND_VIDEO:
                    // No window plays before onStartCommand, nor after its buttons closed it.
                    if (player == null) {
                        break;
                    }
                    // A video sent by broadcast always starts from the beginning, unlike one
                    // passed to onStartCommand with a position.
                    currentPos = 0;
                    videoId = intent.getLongExtra(Constants.VIDEO_ID, 0);
                    video = VideoDBManager.INSTANCE.getVideoById(videoId);
                    // Clearing isPlaying first makes the save loop skip getCurrentPosition while
                    // the player is stopped and reset.
                    if(player.isPlaying()){
                        isPlaying = false;
                        player.stop();
                    }
                    // reset returns the player to its idle state, the only state in which
                    // setDataSource may be called again.
                    player.reset();
                    setVideoData();
                    try {
                        // Prepares synchronously so the swap finishes inside onReceive; on failure
                        // the error is only logged and isPlaying is not set back to true.
                        player.prepare();
                        isPlaying = true;
                    } catch (IOException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Đăng kí Receiver
        context = getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.IntentAction.ACTION_SEND_VIDEO);
        // Registered once per service instance here rather than in onStartCommand, so repeated
        // starts do not register it twice; onDestroy unregisters it.
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        videoId = intent.getLongExtra(Constants.VIDEO_ID, 0);
        //Lưu lại video hiện tại vì có thể sang video khác
        video = VideoDBManager.INSTANCE.getVideoById(videoId);
        // Saved play flag; true when never saved, so playback starts by default.
        isPlaying = PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_PLAYING,context,true);
        // Position in ms to resume from, passed by whoever started the service; 0 when absent.
        currentPos = intent.getIntExtra(Constants.INT_CURRENT_POS, 0);
        Log.e("POS",currentPos+"");
        // Started again while its window is up: the new window and player replace these.
        removeWindowVideo();
        createWindowVideo();
        //Handler lưu vị trí
        handler = new Handler();
        // The Handler above is created on the main thread running onStartCommand. The loop is only
        // built here, and onPrepared starts it once the player is ready. Its first pass runs on
        // this new thread, and postDelayed then moves every later 500 ms pass onto the main
        // thread.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    currentPos = player.getCurrentPosition();
                    PreferencesUtils.saveIntPreferences(Constants.INT_CURRENT_POS,currentPos,context);
                }
                handler.postDelayed(this, 500);
            }
        });
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        // Stopped by the system rather than by its own buttons.
        removeWindowVideo();
        super.onDestroy();
    }

    // Ends the save loop, releases the player and removes the window, while they exist.
    private void removeWindowVideo() {
        // player is null once the close or full-screen button has already released it and removed
        // the window, so onDestroy does not remove the window a second time.
        if (player != null) {
            // Callbacks are cleared before release so that no saving pass calls getCurrentPosition
            // on a released player.
            handler.removeCallbacksAndMessages(null);
            player.release();
            windowManager.removeView(myViewGroup);
        }
    }

    //Hàm tạo window video
    private void createWindowVideo() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        myViewGroup = new MyViewGroup(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a non-null root, inflate attaches the layout to myViewGroup and returns that root,
        // so mSubView is myViewGroup itself.
        mSubView = inflater.inflate(R.layout.window_video_layout, myViewGroup);
        //SetLayoutParams cho Window mới
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // New LayoutParams start with x and y at 0, so with this gravity the window first appears
        // flush in the bottom-right corner.
        mParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mParams.format = PixelFormat.TRANSLUCENT;
        // TYPE_PHONE places the window above other apps. FLAG_NOT_FOCUSABLE leaves key input with
        // the app underneath and lets touches outside the window pass through, while
        // FLAG_LAYOUT_NO_LIMITS lets it be dragged partly off screen.
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowManager.addView(myViewGroup, mParams);

        //Set nghe sự kiện TouchEvent cho mSubView
        mSubView.setOnTouchListener(this);
        surfaceView = mSubView.findViewById(R.id.videoSurface);
        // Read right after addView, before any layout pass, so these may still be zero;
        // handleAspectRatio measures again in that case.
        floatingWidth = surfaceView.getWidth();
        floatingHeight = surfaceView.getHeight();
        SurfaceHolder videoHolder = surfaceView.getHolder();
        // surfaceCreated fires later on the main thread, after this method returns, so the player
        // assigned below already exists when it calls prepareAsync.
        videoHolder.addCallback(this);
        // Create video player

        player = new MediaPlayer();
        // Only sets the source; preparation starts when the surface is created.
        setVideoData();

        //Set các nút
        imgPlay = mSubView.findViewById(R.id.img_play_pause);
        imgClose = mSubView.findViewById(R.id.img_close);
        imgFullScreen = mSubView.findViewById(R.id.img_full_screen);
        // Buttons start hidden; this call must follow the findViewById calls because
        // showingControl touches all three.
        showingControl(false);

        //Set OnClick cho image
        imgPlay.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    //Set Video data cho player
    private void setVideoData() {
        // If the file can't be read, the player is left without a source and the window closes
        // with a message (onDestroy removes it).
        try {
            // The stream type must be set before the player is prepared; setDataSource needs the
            // player idle, which is why callers reset it first for a new video.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(video.getVideoPath());
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.cannot_play, Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }

    /**
     * Xử lý aspect ratio
     */

    private void handleAspectRatio() {
        // Measures the box when the stored width is still zero. Caching it keeps later videos
        // fitted to the original box rather than to a surface already resized for the previous
        // video.
        if (floatingWidth == 0 && floatingWidth == 0){
            floatingWidth = surfaceView.getWidth();
            floatingHeight = surfaceView.getHeight();

        }
        int surfaceView_Width = floatingWidth;
        int surfaceView_Height = floatingHeight;
        float video_Width = player.getVideoWidth();
        float video_Height = player.getVideoHeight();
        // Fits the video inside the box and keeps its shape, with the smaller scale factor
        // deciding which side is bound. For a 400x300 box, a 1920x1080 video gives 0.208 against
        // 0.278, so the width stays 400 and the height becomes 400 / 1.778 = 225. A 720x1280 video
        // gives 0.556 against 0.234, so the height stays 300 and the width is 300 * 0.5625 = 168.
        float ratio_width = surfaceView_Width / video_Width;
        float ratio_height = surfaceView_Height / video_Height;
        float aspectratio = video_Width / video_Height;
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

        if (ratio_width > ratio_height) {
            layoutParams.width = (int) (surfaceView_Height * aspectratio);
            layoutParams.height = surfaceView_Height;
        } else {
            layoutParams.width = surfaceView_Width;
            layoutParams.height = (int) (surfaceView_Width / aspectratio);
        }
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The display is attached before preparing, so preparation always waits for a ready
        // surface.
        player.setDisplay(surfaceHolder);
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            // No source: setVideoData has already stopped the service.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        handleAspectRatio();
        // Starts only when the saved flag allows; otherwise the player stays prepared and only
        // seeks.
        if (isPlaying) {
            player.start();
            imgPlay.setImageResource(R.drawable.ic_media_pause);
        }
        Log.e("POS",currentPos+"");

        // Seeks to the resume point from the starting intent, or to 0 for a video sent by
        // broadcast or reached by completion.
        player.seekTo(currentPos);
        // A Thread can be started only once. The loop's run posts to the handler and returns, so
        // if this runs again for a later video the thread is no longer alive; start then throws
        // IllegalThreadStateException, which is caught while the handler loop keeps running.
        if (!thread.isAlive()) {
            try {
                thread.start();
            } catch (Exception e) {
            }
        }
        createNotification();
    }


    /**
     * Tạo Notification
     */

    private void createNotification() {
        Bitmap source = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(source)
                .setAutoCancel(true);
        notify = builder.setContentTitle("Video Player")
                .setContentText("Floating Video On Screen!")
                .setAutoCancel(false)
                .build();
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        // Reusing NOTIFY_ID with startForeground replaces the one notification on each prepare and
        // keeps the service in the foreground.
        startForeground(NOTIFY_ID, notify);
    }

    /**
     * Xử lý sự kiện touch để move lại toạ độ cho window
     */

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("ACTION_DOWN_1", motionEvent.getRawX() + "/" + motionEvent.getRawY());
                // Captures the window offset and the raw screen point at touch-down; each move is
                // measured from these.
                xparam = mParams.x;
                yparam = mParams.y;
                DOWN_X = (int) motionEvent.getRawX();
                DOWN_Y = (int) motionEvent.getRawY();
                // Each touch-down toggles the buttons, so one tap shows them and the next tap
                // hides them.
                isShowing = !isShowing;
                showingControl(isShowing);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("ACTION_MOVE", motionEvent.getRawX() + "/" + motionEvent.getRawY());
                MOVE_X = ((int) motionEvent.getRawX() - DOWN_X);
                MOVE_Y = ((int) motionEvent.getRawY() - DOWN_Y);
                Log.e("ACTION_DOWN", DOWN_X + "/" + DOWN_Y);
                Log.e("ACTION_MOVE2", MOVE_X + "/" + MOVE_Y);
                updateView(MOVE_X, MOVE_Y);
                // Re-showing during a drag restarts the three-second timer, so the buttons stay up
                // while the window is being moved.
                showingControl(isShowing);
                break;
        }
        // Consuming every event keeps the MOVE events of the gesture coming to this view;
        // returning false on DOWN would end that stream.
        return true;
    }

    /**
     * Hàm update View cho Window
     */
    private void updateView(int x, int y) {
        // Subtracts because the offsets count from the right and bottom edges. With x = 100 at
        // touch-down, a 30 px drag to the right gives x = 70, so the window follows the finger.
        mParams.x = xparam - x;
        mParams.y = yparam - y;
        windowManager.updateViewLayout(myViewGroup, mParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                // The save loop is stopped before release so it never reads a released player;
                // nulling player makes the later onDestroy call to removeWindowVideo skip the
                // window already removed here.
                handler.removeCallbacksAndMessages(null);
                player.stop();
                player.release();
                player = null;
                windowManager.removeView(myViewGroup);
                stopSelf();
                break;
            case R.id.img_full_screen:
                handler.removeCallbacksAndMessages(null);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK. Only the id is passed; the position reaches preferences
                // through the save loop.
                Intent playIntent = new Intent(this, PlayVideoActivity.class);
                playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                playIntent.putExtra(Constants.VIDEO_ID, videoId);
                startActivity(playIntent);
                player.stop();
                player.release();
                player = null;
                windowManager.removeView(myViewGroup);
                stopSelf();
                break;
            case R.id.img_play_pause:
                // Resuming seeks back to currentPos, the position the save loop last read.
                if (player.isPlaying()) {
                    imgPlay.setImageResource(R.drawable.ic_media_play);
                    player.pause();
                } else {
                    imgPlay.setImageResource(R.drawable.ic_media_pause);
                    player.start();
                    player.seekTo(currentPos);
                }
                break;
        }
    }

    /**
     * Hiển hị controller
     */
    private void showingControl(boolean isShowing) {
        if (!isShowing) {
            if (timer != null) {
                // onFinish is called directly to hide the buttons at once; calling it does not
                // cancel a countdown already running.
                timer.onFinish();
            }
            imgClose.setVisibility(View.GONE);
            imgFullScreen.setVisibility(View.GONE);
            imgPlay.setVisibility(View.GONE);
        } else {
            // cancel followed by start restarts the countdown, so the buttons hide three seconds
            // after the most recent show.
            timer.cancel();
            timer.start();
            imgClose.setVisibility(View.VISIBLE);
            imgFullScreen.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.VISIBLE);
        }

    }

    //Khi video kết thúc
    @Override
    public void onCompletion(MediaPlayer mp) {
        //reset thời gian hiện tại
        currentPos = 0;
        // Clears the saved resume point so it does not point at the end of the finished video.
        PreferencesUtils.saveIntPreferences(Constants.INT_CURRENT_POS,currentPos,context);

        //lấy dữ liệu của video tiếp theo
        video = VideoDBManager.INSTANCE.getNextVideo(video);
        // videoId follows the new video, so the full-screen button opens the video now playing.
        videoId = video.getId();

        //Reset lại player
        player.reset();

        //set lại dữ liệu video mới cho player
        setVideoData();
        // The reset above is needed before setDataSource can take the new source; prepare then
        // runs synchronously inside this callback, and a failure is only logged.
        try {
            player.prepare(); //chuẩn bị cho video mới
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
