/*
 * Drives downloads for DownloadProvider rows. kick queues at most one pending scan on a cached
 * pool; scan reads unfinished and deleted rows, purges deleted rows that have no task, stops tasks
 * of deleted or paused rows, and otherwise sets each row's status from its control flag,
 * connectivity and Wi-Fi setting, starting a Task when it may run. A Task reads its row, fetches
 * the URL over HTTP, resuming with Range when the file holds the saved bytes, streams into the
 * file with throttled progress writes, and records a final status. On ending, a task leaves
 * mRunning under the worker's lock and kicks another scan, so the row is seen again without its
 * task.
 */
package com.loopeer.android.providers.downloads;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the rows of {@link DownloadProvider} in the app's process: each runnable row is fetched
 * over HTTP into its file on a pool thread, its progress and status written back through the
 * provider. A scan after every change starts, pauses and purges rows.
 */
class DownloadWorker {
    /**
     * Each progress write notifies observers, so it happens at most once per this interval.
     */
    private static final long PROGRESS_INTERVAL_MS = 300;
    /**
     * Applies to the connect and to each read on its own; a stalled read throws an IOException,
     * which ends as a data error unless the task was stopped.
     */
    private static final int TIMEOUT_MS = 20000;

    private final DownloadProvider mProvider;
    private final Context mContext;
    private final SystemFacade mSystemFacade;
    /**
     * Row ids with a live Task; a concurrent map because tasks remove themselves on pool threads
     * while a scan reads it.
     */
    private final Map<Long, Task> mRunning = new ConcurrentHashMap<Long, Task>();
    /**
     * True while a scan is queued but has not started.
     */
    private final AtomicBoolean mScanQueued = new AtomicBoolean();
    /**
     * A cached pool gives every running download its own thread, plus one for a scan; daemon
     * threads do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        }
    });

    DownloadWorker(DownloadProvider provider, Context context) {
        mProvider = provider;
        mContext = context;
        mSystemFacade = new RealSystemFacade(context);
        // Rows waiting for a network, or for Wi-Fi, are looked at again when it changes.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                kick();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void kick() {
        // For example, three kicks before the queued scan starts give one scan; the flag is
        // cleared before scanning, so a kick during a scan queues another and changes made
        // mid-scan are still seen.
        if (mScanQueued.compareAndSet(false, true)) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mScanQueued.set(false);
                    scan();
                }
            });
        }
    }

    /**
     * Synchronized so two scans never interleave and a task cannot leave mRunning while a scan is
     * deciding about its row.
     */
    private synchronized void scan() {
        SQLiteDatabase db = mProvider.getDatabase();
        // Columns by position: 0 id, 1 status, 2 control, 3 deleted, 4 allowed network types, 5
        // _data. Rows are picked when their status is numerically below STATUS_SUCCESS, and
        // deleted rows of any status.
        Cursor cursor = db.query(Downloads.Impl.TABLE, new String[]{Downloads.Impl._ID, Downloads.Impl.COLUMN_STATUS,
                        Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.COLUMN_DELETED,
                        Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES, Downloads.Impl._DATA},
                Downloads.Impl.COLUMN_STATUS + "<? OR " + Downloads.Impl.COLUMN_DELETED + "=1",
                new String[]{String.valueOf(Downloads.Impl.STATUS_SUCCESS)}, null, null, null);
        // Connectivity is read once per scan and used for every row.
        NetworkInfo network = mSystemFacade.getActiveNetworkInfo(Process.myUid());
        boolean networkUp = network != null && network.isConnected();
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int status = cursor.getInt(1);
                Task task = mRunning.get(id);
                if (cursor.getInt(3) == 1) {
                    // A deleted row with a live task is only stopped here; the task's own finally
                    // kicks again, and that scan, finding no task, removes the file and the row.
                    if (task != null) {
                        task.stop();
                    } else {
                        if (cursor.getString(5) != null) {
                            new File(cursor.getString(5)).delete();
                        }
                        // Deleting straight in the database, not through the provider's delete,
                        // brings no kick, so the notification is sent by hand.
                        db.delete(Downloads.Impl.TABLE, Downloads.Impl._ID + "=?", new String[]{String.valueOf(id)});
                        mProvider.notifyChange();
                    }
                    continue;
                }
                boolean paused = cursor.getInt(2) == Downloads.Impl.CONTROL_PAUSED;
                // A row with a task keeps its status; a pause only stops the task, and the scan
                // after the task ends marks the row paused-by-app.
                if (task != null) {
                    if (paused) {
                        task.stop();
                    }
                    continue;
                }
                int newStatus;
                // The order decides which waiting status wins: paused before no network before
                // Wi-Fi only; a paused row with no network becomes paused-by-app.
                if (paused) {
                    newStatus = Downloads.Impl.STATUS_PAUSED_BY_APP;
                } else if (!networkUp) {
                    newStatus = Downloads.Impl.STATUS_WAITING_FOR_NETWORK;
                } else if (cursor.getInt(4) == DownloadManager.NETWORK_WIFI && !NetUtils.isWifiConnected(mContext)) {
                    newStatus = Downloads.Impl.STATUS_QUEUED_FOR_WIFI;
                } else {
                    newStatus = Downloads.Impl.STATUS_RUNNING;
                    // The task enters mRunning here, under the scan's lock, so a later scan sees
                    // it and never starts a second one for the same row.
                    task = new Task(id);
                    mRunning.put(id, task);
                }
                // A scan that changes nothing for a row writes nothing, and so sends no
                // notification for it.
                if (newStatus != status) {
                    ContentValues values = new ContentValues();
                    values.put(Downloads.Impl.COLUMN_STATUS, newStatus);
                    mProvider.write(id, values);
                }
                if (task != null) {
                    // Runs on its own pool thread after the status write, so the row already reads
                    // as running when the first bytes arrive.
                    mExecutor.execute(task);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private class Task implements Runnable {
        private final long mId;
        /**
         * Volatile because the scan thread sets it while the download loop on the pool thread
         * reads it.
         */
        private volatile boolean mStopped;

        Task(long id) {
            mId = id;
        }

        /** Ends the fetch after the bytes in hand; the row keeps what was written so far. */
        void stop() {
            mStopped = true;
        }

        @Override
        public void run() {
            try {
                download();
            } catch (IOException e) {
                // An IOException after a stop is not recorded, so a paused or deleted row is left
                // for the next scan instead of being marked failed.
                if (!mStopped) {
                    finish(Downloads.Impl.STATUS_HTTP_DATA_ERROR, null);
                }
            } finally {
                // Not while a scan holds rows read before this task's last write: it would start the row again.
                synchronized (DownloadWorker.this) {
                    mRunning.remove(mId);
                }
                // Kicking after removal lets the next scan see the row with no task: a paused row
                // becomes paused-by-app and a deleted one is purged.
                kick();
            }
        }

        private void download() throws IOException {
            String url;
            String path;
            long current;
            Cursor cursor = mProvider.getDatabase().query(Downloads.Impl.TABLE, new String[]{Downloads.Impl.COLUMN_URI,
                    Downloads.Impl._DATA, Downloads.Impl.COLUMN_CURRENT_BYTES}, Downloads.Impl._ID + "=?",
                    new String[]{String.valueOf(mId)}, null, null, null);
            try {
                // The row was removed before the task began; the finally block still clears the
                // task and kicks.
                if (!cursor.moveToFirst()) {
                    return;
                }
                url = cursor.getString(0);
                path = cursor.getString(1);
                current = cursor.getLong(2);
            } finally {
                cursor.close();
            }
            if (path == null) {
                File dir = new File(mContext.getFilesDir(), "downloads");
                dir.mkdirs();
                path = new File(dir, mId + "-" + new File(new URL(url).getPath()).getName()).getAbsolutePath();
            }
            File file = new File(path);
            // The saved byte count is trusted only if the file's length equals it; a row saying
            // 5000 whose file holds 4096 starts again from byte 0 without a Range.
            if (current != file.length()) {
                current = 0;
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (current > 0) {
                // Resuming at 5000 bytes sends "bytes=5000-".
                connection.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = connection.getResponseCode();
            // Only 206 appends; a 200 to a Range request carries the whole body, so counting
            // restarts at 0 and the stream below overwrites the file.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                current = 0;
            }
            if (code != HttpURLConnection.HTTP_OK && !append) {
                // A code of 400 or more is stored as the status itself; any other code besides 200
                // and 206 ends as a data error.
                finish(code >= 400 ? code : Downloads.Impl.STATUS_HTTP_DATA_ERROR, null);
                return;
            }
            long length = connection.getContentLength();
            // Resuming at 5000 with a Content-Length of 3000 gives a total of 8000; an unknown
            // length gives -1.
            long total = length < 0 ? -1 : current + length;
            ContentValues values = new ContentValues();
            values.put(Downloads.Impl._DATA, path);
            values.put(Downloads.Impl.COLUMN_MIME_TYPE, connection.getContentType());
            values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
            values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
            // Zero rows matched means the row was deleted meanwhile, so the file is never opened.
            if (mProvider.write(mId, values) == 0) {
                return;
            }

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            long lastWrite = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The stop flag is checked before each read, so the bytes already read are written
                // out before the loop ends.
                while (!mStopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = mSystemFacade.currentTimeMillis();
                    // lastWrite starts at 0, so progress is written after the first chunk.
                    if (now - lastWrite >= PROGRESS_INTERVAL_MS) {
                        lastWrite = now;
                        if (!writeProgress(current)) {
                            // The row is gone, and its file with it.
                            return;
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stopped task keeps its bytes and leaves the status for the next scan to set.
            if (mStopped) {
                writeProgress(current);
                return;
            }
            // With an unknown total of -1 this never applies, so such a body succeeds at whatever
            // length it ends.
            if (current < total) {
                // Closed before the length the server gave: it fails like a dropped connection, keeping its bytes.
                writeProgress(current);
                throw new EOFException("closed at " + current + " of " + total + " bytes");
            }
            values = new ContentValues();
            // Total becomes the real byte count, replacing -1 when the server gave no length.
            values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, current);
            values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
            // An EPUB that is not a plain zip came encrypted: the reader decrypts it first.
            values.put(ExtraColumn.COLUMN_DECRYPTION, path.endsWith(".epub") && !isZip(file) ? 1 : 0);
            finish(Downloads.Impl.STATUS_SUCCESS, values);
        }

        private boolean isZip(File file) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                // Zip files begin with 'P' then 'K'; an empty file reads -1 and counts as not a
                // zip.
                return in.read() == 'P' && in.read() == 'K';
            } finally {
                in.close();
            }
        }

        private boolean writeProgress(long current) {
            ContentValues values = new ContentValues();
            values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
            // False when the row is gone, which ends the download loop.
            return mProvider.write(mId, values) > 0;
        }

        /**
         * Status and modification time go out in one write, together with any final column values
         * passed in.
         */
        private void finish(int status, ContentValues values) {
            if (values == null) {
                values = new ContentValues();
            }
            values.put(Downloads.Impl.COLUMN_STATUS, status);
            values.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, mSystemFacade.currentTimeMillis());
            mProvider.write(mId, values);
        }
    }
}
