/*
 * Checks the device scan: scanning twice stores each video once, and videos are grouped into
 * folders by the last segment of their path.
 */
package com.evtanex.video.videoplayer.utils;

import com.evtanex.video.videoplayer.RunningApp;
import com.evtanex.video.videoplayer.database.VideoDBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FileHelperTest extends RunningApp {

    @Test
    public void aRescanStoresEachVideoOnce() {
        FileHelper.getAllVideoFromDevice(RuntimeEnvironment.getApplication());
        FileHelper.getAllVideoFromDevice(RuntimeEnvironment.getApplication());
        // There are three files on the device, so the count stays 3 after the second scan.
        assertEquals(3, VideoDBManager.INSTANCE.getVideoCount());
    }

    @Test
    public void foldersAreGroupedByTheirOwnNameWhateverTheirParent() throws Exception {
        // Backup/Camera shares its last segment with Camera, so its video joins the Camera folder.
        // That gives two folders, three Camera videos and none under Backup.
        video("Backup/Camera/old.mp4", 1000, 1600000000L);
        FileHelper.getAllVideoFromDevice(RuntimeEnvironment.getApplication());
        assertEquals(2, FileHelper.getListVideobyFolder().size());
        assertEquals(3, FileHelper.getListVideobyFolder("Camera").size());
        assertTrue(FileHelper.getListVideobyFolder("Backup").isEmpty());
    }
}
