package com.evtanex.video.videoplayer.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;

import com.evtanex.video.videoplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's own part, which Robolectric does not supply by itself: the media store
 * over a folder of video files, the media behind each of those files, the storage grants a user
 * gives, and the app started from its launcher entry as the home screen starts it.
 */
public class Phone {
    public static final String DATABASE = "/data/data/com.evtanex.video.videoplayer/databases/MusicSong.db";

    public static void serveVideos(File folder) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider(folder));
        for (File file : MediaStoreProvider.videoFiles(folder)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo((int) MediaStoreProvider.durationMs(file), 0));
        }
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts the manifest's launcher activity and waits until the video scan has shown the tabs.
     */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        waitForTabs(activity);
        return activity;
    }

    public static void waitForTabs(Activity activity) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        long deadline = System.currentTimeMillis() + 20000;
        while (tabs.getTabCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
