package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can write to: [0] the internal (primary) one, [1] the SD card when
 * one is mounted. Each path is the app's own folder on that volume.
 */
public class StorageManager {
    private final String[] mVolumePaths;

    public StorageManager(Context context) {
        List<String> paths = new ArrayList<String>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        if (paths.isEmpty()) {
            paths.add(context.getFilesDir().getAbsolutePath());
        }
        mVolumePaths = paths.toArray(new String[paths.size()]);
    }

    public String[] getVolumePaths() {
        return mVolumePaths;
    }

    public boolean externalMemoryAvailable() {
        return mVolumePaths.length > 1;
    }

    public long getTotalInternalMemorySize() {
        return new File(mVolumePaths[0]).getTotalSpace();
    }

    public long getAvailableInternalMemorySize() {
        return new File(mVolumePaths[0]).getUsableSpace();
    }

    public long getTotalExternalMemorySize() {
        return externalMemoryAvailable() ? new File(mVolumePaths[1]).getTotalSpace() : 0;
    }

    public long getAvailableExternalMemorySize() {
        return externalMemoryAvailable() ? new File(mVolumePaths[1]).getUsableSpace() : 0;
    }
}
