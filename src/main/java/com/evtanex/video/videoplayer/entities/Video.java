/*
 * Holds one video's id, name, path, duration and timestamp, all fixed at construction. Identity
 * rests on the id alone, so two instances built from the same media-store row still count as the
 * same video even if their names or paths differ.
 */
package com.evtanex.video.videoplayer.entities;

/**
 * One video of the device's media store. The timestamp is in seconds since the epoch, the
 * duration in milliseconds. Two videos are equal when their ids are, which is what
 * VideoDBManager.checkVideoExists relies on.
 */
public class Video {
    private long id;
    private String videoName;
    private long duration;
    private String videoPath;
    private long timeStamp;

    public Video(long id, String videoName, long duration, String videoPath, long timeStamp) {
        this.id = id;
        this.videoName = videoName;
        this.duration = duration;
        this.videoPath = videoPath;
        this.timeStamp = timeStamp;
    }

    public long getId() {
        return id;
    }

    public String getVideoName() {
        return videoName;
    }

    public long getDuration() {
        return duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public boolean equals(Object o) {
        // Name, path, duration and timestamp are ignored, and hashCode below hashes the same id,
        // so the two stay consistent in hash-based collections.
        return o instanceof Video && ((Video) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
