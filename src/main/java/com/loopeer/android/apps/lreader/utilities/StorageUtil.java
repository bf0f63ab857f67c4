/*
 * Static entry points for storage sizes and SD card presence that take no Context: each one builds
 * a new StorageManager on the application instance and returns what its method of the same name
 * reports.
 */
package com.loopeer.android.apps.lreader.utilities;

import com.loopeer.android.apps.lreader.LReaderApplication;

/**
 * Sizes of the internal volume and the SD card, as {@link StorageManager} finds them for the app.
 */
public class StorageUtil {

    /**
     * Nothing is kept between calls, and every public method here goes through this one.
     */
    private static StorageManager manager() {
        return new StorageManager(LReaderApplication.getInstance());
    }

    public static boolean externalMemoryAvailable() {
        return manager().externalMemoryAvailable();
    }

    public static long getTotalInternalMemorySize() {
        return manager().getTotalInternalMemorySize();
    }

    public static long getAvailableInternalMemorySize() {
        return manager().getAvailableInternalMemorySize();
    }

    public static long getTotalExternalMemorySize() {
        return manager().getTotalExternalMemorySize();
    }

    public static long getAvailableExternalMemorySize() {
        return manager().getAvailableExternalMemorySize();
    }
}
