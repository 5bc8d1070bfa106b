/*
 * A mutable pair of a folder name and its video list, both null until set; the list is stored as
 * given, not copied.
 */
package com.evtanex.video.videoplayer.entities;

import java.util.List;

/**
 * The videos of one folder, named after the folder's last path segment.
 */
public class VideoFolder {
    private String folderName;
    private List<Video> videoList;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<Video> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<Video> videoList) {
        this.videoList = videoList;
    }
}
