/*
 * Builds the app's video list from the device media store and groups it by folder.
 * getAllVideoFromDevice queries the external video collection, newest taken first, turns each row
 * into a Video and hands the whole list to VideoDBManager. The folder methods read the list back
 * from VideoDBManager and group videos by the name of the directory that directly holds each file.
 */
package com.evtanex.video.videoplayer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.evtanex.video.videoplayer.database.VideoDBManager;
import com.evtanex.video.videoplayer.entities.Video;
import com.evtanex.video.videoplayer.entities.VideoFolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Tại class này để lấy dữ liệu Video từ trong Storage chính của thiết bị
 */

public class FileHelper {

    /**
     * Hàm lấy dữ liệu toàn bộ Video ở trong Storage
     */
    public static void getAllVideoFromDevice(Context context) {
        List<Video> videoList = new ArrayList<>();

        // Only formats the added date for the log line below.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());

        //Thư viện media của thiết bị
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        //Sort video
        final String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";

        // Only these five columns are fetched; DATA holds the file path that Video keeps and that
        // the folder grouping splits.
        final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION};

        //Content resolver để khởi tạo cursor
        ContentResolver contentResolver = context.getContentResolver();

        //Cursor để chứa các dữ liệu của file video
        Cursor cursor = contentResolver.query(uri, projection, null, null,sortOrder);

        Log.e("DATAVIDEO","getdata");
        // A null cursor or an empty result leaves the list empty, and that empty list is still
        // passed to the database.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column indexes are looked up by name on every row; getColumnIndexOrThrow throws
                // if a column is missing from the result.
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

                long id = cursor.getInt(idColumn);
                final String title = cursor.getString(titleColumn);
                final String videoPath = cursor.getString(dataColumn);
                final long date = cursor.getLong(dateColumn);
                final long duration = cursor.getLong(durationColumn);
                // DATE_ADDED counts seconds since the epoch, so it is multiplied by 1000 for Date,
                // while the Video keeps the raw seconds.
                Date date1 = new Date(date*1000);
                Log.e("DATAVIDEO", id +" " + title + " " + videoPath + " " + sdf.format(date1) + " " + duration + " \n");
                //Lưu vào VideoList
                Video video = new Video(id,title,duration,videoPath,date);
                videoList.add(video);
            } while (cursor.moveToNext());
        }
        // Closed whether or not any rows were found.
        if (cursor != null) {
            cursor.close();
        }

        VideoDBManager.INSTANCE.addVideoToDatabase(videoList);
    }

    /**
     * Lấy dữ liệu video từng folder
     */
    public static List<VideoFolder> getListVideobyFolder() {
        // The list is consumed: videos are removed as they are grouped, so each outer pass starts
        // a new folder from the first remaining video.
        List<Video> videoList = VideoDBManager.INSTANCE.getVideoList();
        List<VideoFolder> listResult = new ArrayList<VideoFolder>();
        // The first remaining video always matches its own folder and is removed, so every pass
        // shrinks the list and the loop ends.
        while (videoList.size() > 0){
            Log.e("VIDEOPATH",videoList.size() + " index: " + 0);
            VideoFolder videoFolder = new VideoFolder();
            Log.e("VIDEOPATH",videoList.get(0).getVideoPath());
            String[] split = videoList.get(0).getVideoPath().split("/");
            // The folder is the second-to-last path segment: Movies/clip.mp4 splits into ...,
            // Movies, clip.mp4 and gives Movies.
            String supFolder = split[split.length - 2];
            Log.e("VIDEOPATH2",supFolder);
            videoFolder.setFolderName(supFolder);

            List<Video> subVideo = new ArrayList<>();
            for (int j = 0; j < videoList.size(); j++) {
                Log.e("VIDEOPATH2",j + " " + videoList.get(j).getVideoPath());
                String[] splitSup = videoList.get(j).getVideoPath().split("/");
                String cSupFolder = splitSup[splitSup.length - 2];
                Log.e("VIDEOPATH",cSupFolder);
                // Folders are matched by directory name alone, so two directories with the same
                // name end up in one group.
                if (cSupFolder.equals(supFolder)){
                    subVideo.add(videoList.get(j));
                    // Removing shifts later items down one place, so j-- makes the next pass check
                    // the element that moved into index j.
                    videoList.remove(j);
                    j--;
                }
                Log.e("VIDEOPATH","VideoSize: " + videoList.size()+ " ");
            }
            videoFolder.setVideoList(subVideo);
            listResult.add(videoFolder);
        }
        return listResult;
    }

    /**
     * Rebuilds every group and returns the video list of the first folder whose name equals
     * folderName, or a new empty list when none matches.
     */
    public static List<Video> getListVideobyFolder(final String folderName){
        List<VideoFolder> videoFolders = getListVideobyFolder();
        List<Video> videoList = new ArrayList<>();
        for (int i = 0; i < videoFolders.size(); i++) {
            // folderName must be non-null because equals is called on it.
            if (folderName.equals(videoFolders.get(i).getFolderName())){
                videoList = videoFolders.get(i).getVideoList();
                break;
            }
        }
        return videoList;
    }

}
