/*
 * Empties the app's external cache folder with a depth-first recursive delete. The folder itself
 * is kept.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DataCleanManager {

    /**
     * Deletes everything under the app's external cache directory when external storage is mounted.
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // A null folder, or a file that listFiles cannot list, ends the recursion for that branch.
        if (files == null) return;
        for (File f : files) {
            // Children go first, so each directory is already empty when delete runs on it.
            deleteContents(f);
            f.delete();
        }
    }
}
