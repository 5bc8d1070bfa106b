/*
 * Base for the app's Robolectric tests. Before each test it empties the video table, writes three
 * small MP4 files with set durations and modification times into a temporary folder, and hands
 * that folder to Phone as the device's storage. Subclasses drive the app through start, play and
 * list, which select tabs, lay out lists, fire surface callbacks and idle the main looper, so
 * posted work has run before the test asserts. play records the media player it causes, so tests
 * can check that player's state and position.
 */
package com.evtanex.video.videoplayer;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evtanex.video.videoplayer.device.Phone;
import com.evtanex.video.videoplayer.views.MainActivity;
import com.evtanex.video.videoplayer.views.PlayVideoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with three videos in its media store, Camera/beach.mp4 (newest), Camera/alps.mp4 and
 * Movies/film.mkv (oldest), and the app's database emptied as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
    /**
     * Each test gets a fresh directory, removed afterwards, so files written by one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void serveVideos() throws IOException {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Phone.DATABASE, null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("VIDEO_TABLE", null, null);
        db.close();
        // Durations are 65000, 3725000 and 1000 ms, and the timestamps descend, so sorting by date
        // puts beach first and film last.
        video("Camera/beach.mp4", 65000, 1710000000L);
        video("Camera/alps.mp4", 3725000, 1700000000L);
        video("Movies/film.mkv", 1000, 1690000000L);
        Phone.serveVideos(folder.getRoot());
    }

    /** Writes an MP4 whose movie header gives the duration, modified at the given second. */
    protected File video(String path, int durationMs, long seconds) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The ftyp box is 16 bytes: its size, its type, a major brand and a zero minor
            // version.
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            // The moov box is 116 bytes in all: its 8-byte header plus the 108-byte mvhd inside
            // it.
            out.writeInt(8 + 8 + 100);
            out.writeBytes("moov");
            out.writeInt(8 + 100);
            out.writeBytes("mvhd");
            // The mvhd fields come in order: version and flags, then creation and modification
            // times, then a timescale of 1000 units per second, so the duration that follows
            // counts milliseconds.
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt(durationMs);
            // The remaining 80 zero bytes fill mvhd to 108, since the 8 header bytes and five
            // 4-byte fields take 28.
            out.write(new byte[80]);
        }
        // The file time is in milliseconds, so 1700000000 s becomes 1700000000000.
        file.setLastModified(seconds * 1000);
        return file;
    }

    /** The file stays in the database but can no longer be read, as when it was deleted since. */
    protected void unreadable(String path) {
        // setDataSource with this path then throws the given exception, which the app sees as a
        // file it cannot play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder.getRoot(), path).getPath()),
                new FileNotFoundException(path));
    }

    protected MainActivity start(boolean overlayGranted) throws Exception {
        ShadowSettings.setCanDrawOverlays(overlayGranted);
        Phone.grantStorage();
        return (MainActivity) Phone.launch();
    }

    /** The device makes the surface, as a phone does once the view is shown. */
    protected static void createSurface(SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView.getHolder();
        // Calls surfaceCreated on every registered callback, then idles so the work they post has
        // run.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    /** The shadow of the media player created last, and the size of the videos it plays. */
    protected ShadowMediaPlayer player;
    protected MediaPlayer mediaPlayer;
    protected int videoWidth = 1920, videoHeight = 1080;

    /** Starts the app, taps the row and shows the full-screen player that the tap started. */
    protected ActivityController<PlayVideoActivity> play(int row) throws Exception {
        MainActivity main = start(true);
        list(main, 0).getChildAt(row).performClick();
        // Registered after the tap, because under Robolectric the tap only records the start
        // intent, and before the activity and its surface are built, whichever of them creates the
        // player. Each player created later overwrites these fields.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = shadow;
            // Calls made in a wrong state are emulated as a real player would handle them, rather
            // than ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            this.mediaPlayer = mediaPlayer;
            // Writes the shadow's private size fields, so the player reports videoWidth by
            // videoHeight; set these fields before play to test the orientation logic.
            ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
            ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
        });
        ActivityController<PlayVideoActivity> controller =
                Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        createSurface(controller.get().findViewById(R.id.videoSurface));
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Reads the custom view that TabAdapter.getTabView fills, since each tab carries its
            // text there.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_title)).getText().toString());
        }
        return titles;
    }

    /** Shows the tab and returns its list, laid out. */
    protected static RecyclerView list(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_view);
        // Measured and laid out at 1080 by 1920 so that the RecyclerView creates its row views;
        // without this, getChildAt finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected static List<String> names(MainActivity activity, int tab) {
        RecyclerView list = list(activity, tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_video_name)).getText().toString());
        }
        return names;
    }
}
