/*
 * A single enum instance that owns a SQLite database holding one table of videos. init must run
 * first: it builds the helper that every other method reads through. Each query reloads the whole
 * table, and lookups, existence checks and next/previous all scan that list in memory. Next and
 * previous wrap around the ends of the list.
 */
package com.evtanex.video.videoplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanex.video.videoplayer.entities.Video;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum VideoDBManager {
    INSTANCE;

    private static final String DB_NAME = "MusicSong.db";
    /**
     * Set by init before the helper is built, because the helper's constructor joins it with
     * DB_NAME into the file path.
     */
    public static String DB_PATH = "";
    public static final int DB_VERSION = 1;
    /**
     * Null until init runs; any query before then has no helper to use.
     */
    private DatabaseHelper databaseHelper;
    private static Context mContext;

    //video
    private static final String VIDEO_TABLE = "VIDEO_TABLE";
    private static final String VIDEO_ID = "VIDEO_ID";
    private static final String VIDEO_NAME = "VIDEO_NAME";
    private static final String VIDEO_DATA = "VIDEO_DATA";
    private static final String VIDEO_DATE = "VIDEO_DATE";
    private static final String VIDEO_DURATION = "VIDEO_DURATION";

    //add video to database
    public void addVideoToDatabase(List<Video> videoList) {
        // All inserts share one transaction, so they are committed together at the end.
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        for (Video video : videoList) {
            // Each check reloads the whole table, so a batch of n videos reads the table n times;
            // a row whose VIDEO_ID already exists makes insert return -1 instead of throwing, and
            // the loop goes on.
            if (!checkVideoExists(video)) {
                ContentValues values = new ContentValues();
                values.put(VIDEO_ID, video.getId());
                values.put(VIDEO_NAME, video.getVideoName());
                values.put(VIDEO_DATA, video.getVideoPath());
                values.put(VIDEO_DATE, video.getTimeStamp());
                values.put(VIDEO_DURATION, video.getDuration());
                sqLiteDatabase.insert(VIDEO_TABLE, null, values);
            }
        }
        // Marking the transaction successful before ending it commits the inserts; without this
        // call, endTransaction rolls all of them back.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }


    //get all video
    public List<Video> getVideoList() {
        List<Video> videoList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        // There is no ORDER BY, so rows come back in SQLite's storage order; an empty table yields
        // an empty list.
        String query = "SELECT * FROM " + VIDEO_TABLE;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(VIDEO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(VIDEO_NAME));
                    String data = cursor.getString(cursor.getColumnIndex(VIDEO_DATA));
                    long date = cursor.getLong(cursor.getColumnIndex(VIDEO_DATE));
                    long duration = cursor.getLong(cursor.getColumnIndex(VIDEO_DURATION));
                    // The constructor takes its arguments as id, name, duration, path, date, which
                    // is not the column order.
                    Video video = new Video(id, name, duration, data, date);
                    videoList.add(video);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return videoList;
    }

    //get video by id
    public Video getVideoById(long id) {
        Video videoResult = null;
        // A linear scan over a fresh copy of the table; returns null when no row has this id.
        List<Video> videoList = getVideoList();
        for (Video video : videoList) {
            if (video.getId() == id) {
                videoResult = video;
                break;
            }
        }
        return videoResult;
    }

    //get next video
    public Video getNextVideo(Video video) {
        List<Video> videoList = getVideoList();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getId() == video.getId()) {
                // Wraps from the last video to the first; with 3 videos, index 2 maps to index 0.
                // If the id is not found, the argument is returned unchanged.
                video = videoList.get(i == videoList.size() - 1 ? 0 : i + 1);
                break;
            }
        }
        return video;
    }

    //get prev video
    public Video getPrevVideo(Video video) {
        List<Video> videoList = getVideoList();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getId() == video.getId()) {
                // Wraps from the first video to the last; with 3 videos, index 0 maps to index 2.
                video = videoList.get(i == 0 ? videoList.size() - 1 : i - 1);
                break;
            }
        }
        return video;
    }

    //get video count
    public int getVideoCount() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + VIDEO_TABLE;
        // Counts by opening a cursor over every row, not with COUNT(*).
        Cursor cursor = sqLiteDatabase.rawQuery(query, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    //check video exist
    public boolean checkVideoExists(Video video) {
        boolean result = false;
        // Matching depends on Video.equals, not only on the id column.
        List<Video> videoList = VideoDBManager.INSTANCE.getVideoList();
        for (Video value : videoList) {
            if (video.equals(value)) {
                result = true;
                break;
            }
        }
        return result;
    }

    //init database
    public static void init(Context context) {
        mContext = context;
        // Only the first call builds the helper; later calls just replace the stored context.
        if (INSTANCE.databaseHelper == null) {
            // The directory is built from the package name and created if it is missing, so the
            // helper can open a file at that absolute path.
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            File file = new File(DB_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            INSTANCE.databaseHelper = new DatabaseHelper(context);
            try {
                // createDataBase opens the database readably, which makes SQLiteOpenHelper run
                // onCreate on first use; openDataBase then opens a separate read-write handle.
                // Failures are only printed, and the helper stays set.
                INSTANCE.databaseHelper.createDataBase();
                INSTANCE.databaseHelper.openDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private SQLiteDatabase sqLiteDatabase;

        public DatabaseHelper(Context context) {
            super(context, DB_PATH + DB_NAME, null, DB_VERSION);
        }

        public void createDataBase() throws IOException {
            getReadableDatabase();
        }

        public void openDataBase() throws SQLException {
            // Closes any earlier handle, and the helper's own, before opening a new direct handle.
            close();
            sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // VIDEO_ID is an INTEGER PRIMARY KEY, so it is SQLite's rowid and inserting a
            // duplicate id fails.
            String videoQuery = "CREATE TABLE IF NOT EXISTS " + VIDEO_TABLE +
                    "(" + VIDEO_ID + " INTEGER PRIMARY KEY, " +
                    VIDEO_NAME + " TEXT, " +
                    VIDEO_DATA + " TEXT, " +
                    VIDEO_DATE + " INTEGER, " +
                    VIDEO_DURATION + " INTEGER" + ")";
            try {

                sqLiteDatabase.execSQL(videoQuery);

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // A version change drops the table and recreates it empty, so every stored video is
            // lost.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE);

            onCreate(sqLiteDatabase);


        }

        @Override
        public synchronized void close() {
            // Closes the direct handle from openDataBase and then the helper's managed connection.
            if (this.sqLiteDatabase != null) {
                this.sqLiteDatabase.close();
            }
            super.close();
        }
    }
}
