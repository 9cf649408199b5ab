/*
 * Walks the public Pictures and DCIM folders on a new thread and keeps the files whose names end
 * in a listed image extension. It sorts them by modification time, newest first, and posts their
 * absolute paths to the callback. The handler is bound to the main looper, so the callback runs on
 * the UI thread whichever thread called scan.
 */
package com.github.angads25.picture.cursors;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.github.angads25.picture.cursors.loadercallbacks.FileResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the image files in the public Pictures and DCIM folders (with their subfolders) on a
 * background thread and hands their paths, newest first, to the callback on the main thread.
 */
public class PhotoScanner {

    /**
     * Compared against the lower-cased file name, so IMG.JPG matches .jpg.
     */
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    public static void scan(final FileResultCallback<String> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = new ArrayList<>();
                collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
                collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // The arguments are reversed so that larger timestamps sort first.
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                final List<String> paths = new ArrayList<>();
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResultCallback(paths);
                    }
                });
            }
        }).start();
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        // listFiles gives null when the path is not a readable directory, such as a missing DCIM
        // folder, and that folder is then skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Names starting with a dot are skipped, files and folders alike, so hidden folders
            // are never searched.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                String name = child.getName().toLowerCase();
                for (String type : IMAGE_TYPES) {
                    if (name.endsWith(type)) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }
}
