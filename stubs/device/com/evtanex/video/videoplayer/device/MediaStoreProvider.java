package com.evtanex.video.videoplayer.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media store, which Robolectric lacks: it answers queries on
 * MediaStore.Video.Media.EXTERNAL_CONTENT_URI with one row per video file under one folder, newest
 * first, each column computed from the file. Read-only.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList("mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov");
    private static final int MOOV = 0x6d6f6f76, MVHD = 0x6d766864;

    private final File root;

    public MediaStoreProvider(File root) {
        this.root = root;
    }

    /**
     * The video files under root, sorted by path; a file's id is its index here plus one.
     */
    public static List<File> videoFiles(File root) {
        List<File> result = new ArrayList<>();
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    result.addAll(videoFiles(child));
                } else {
                    String name = child.getName().toLowerCase(Locale.ROOT);
                    if (VIDEO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1))) {
                        result.add(child.getAbsoluteFile());
                    }
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Duration from the MP4 movie header (moov/mvhd), or 0 where the file has none.
     */
    public static long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return findMovieHeader(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static long findMovieHeader(RandomAccessFile in, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return 0;
            }
            if (type == MOOV) {
                return findMovieHeader(in, pos + header, pos + size);
            }
            if (type == MVHD) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            pos += size;
        }
        return 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = videoFiles(root);
        List<File> newestFirst = new ArrayList<>(files);
        newestFirst.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : newestFirst) {
            long id = files.indexOf(file) + 1;
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = column(projection[c], id, file);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object column(String name, long id, File file) {
        switch (name) {
            case MediaStore.Video.Media._ID:
                // The device's store keeps a row id fixed once a file is added. Here a new file
                // whose path sorts earlier shifts the ids of the files after it.
                return id;
            case MediaStore.Video.Media.DISPLAY_NAME:
                return file.getName();
            case MediaStore.Video.Media.DATA:
                return file.getPath();
            case MediaStore.Video.Media.DATE_ADDED:
                // The device's store records when the item was first added. Here the file's
                // last-modified time in seconds stands in for it.
                return file.lastModified() / 1000;
            case MediaStore.Video.Media.DATE_TAKEN:
                return file.lastModified();
            case MediaStore.Video.Media.DURATION:
                return durationMs(file);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, where the device's store gives a type for its own uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }
}
