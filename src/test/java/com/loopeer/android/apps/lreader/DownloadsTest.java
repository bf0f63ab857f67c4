/*
 * Exercises the app's own DownloadManager singleton, not the system one, against the shared test
 * server and ShelfTest.HeldServer. Each test enqueues requests, then polls the download rows
 * through ShelfTest.row by title and column until column 7, the status, reaches the expected
 * state. Titles are the row keys, so each test gives its rows distinct titles. setUp starts the
 * server and makes a fresh temp directory that request() uses as the destination. Covered are
 * network waits, HTTP failures, the default destination, resuming a cut fetch with a Range header,
 * deleting a running row and the filtered cursor the audio pane reads.
 */
package com.loopeer.android.apps.lreader;

import static com.loopeer.android.apps.lreader.ShelfTest.count;
import static com.loopeer.android.apps.lreader.ShelfTest.path;
import static com.loopeer.android.apps.lreader.ShelfTest.row;
import static com.loopeer.android.apps.lreader.ShelfTest.setWifi;
import static com.loopeer.android.apps.lreader.ShelfTest.translated;
import static com.loopeer.android.apps.lreader.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.loopeer.android.apps.lreader.ui.activities.DownloadCursorLoader;
import com.loopeer.android.providers.downloads.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The download manager's rules: network waits, failures, destinations, deletion, item rows. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private static final String EPUB = "http://lib.periodicals.example/files/book2.epub";

    private Application app;
    private DownloadManager manager;
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        manager = DownloadManager.getInstance(app);
        // A new temp directory per test keeps file names from colliding across tests.
        dir = Files.createTempDirectory("dl").toFile();
    }

    @Test
    public void rowsWaitForTheirNetworkAndRunWhenItComes() throws Exception {
        setWifi(false);
        manager.enqueue(request("wifi").setQueuedForWIfi(true));
        waitFor(() -> row("wifi", 7) == DownloadManager.STATUS_PAUSED);
        // With Wi-Fi off, a row queued for Wi-Fi pauses with PAUSED_QUEUED_FOR_WIFI rather than
        // failing.
        assertEquals(DownloadManager.PAUSED_QUEUED_FOR_WIFI, reason("wifi"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The unrestricted row is enqueued only after the active network is removed, so it pauses
        // waiting for any network.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.enqueue(request("any").setQueuedForWIfi(false));
        waitFor(() -> row("any", 7) == DownloadManager.STATUS_PAUSED);
        assertEquals(DownloadManager.PAUSED_WAITING_FOR_NETWORK, reason("any"));

        setWifi(true);
        // Turning Wi-Fi on is followed by the connectivity broadcast, which the paused rows react
        // to.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> row("wifi", 7) == DownloadManager.STATUS_SUCCESSFUL && row("any", 7) == DownloadManager.STATUS_SUCCESSFUL);
        // Fetches the file straight from the server, to compare byte for byte with what the
        // manager stored.
        byte[] served = served(EPUB);
        assertArrayEquals(served, Files.readAllBytes(new File(path("wifi")).toPath()));
        // Once done, columns 10 and 12 both equal the served length, so the total and the written
        // count agree.
        assertEquals(served.length, row("wifi", 10));
        assertEquals(served.length, row("wifi", 12));
    }

    @Test
    public void aFailedFetchReportsFailedWithTheHttpCode() throws Exception {
        manager.enqueue(new DownloadManager.Request("http://lib.periodicals.example/files/none.epub")
                .setDestinationDir(dir.getPath(), "none.epub").setTitle("none"));
        waitFor(() -> row("none", 7) == DownloadManager.STATUS_FAILED);
        // The reason column carries the HTTP status, 404, for the failed fetch.
        assertEquals(404, reason("none"));
    }

    @Test
    public void aRowWithoutDestinationGoesToTheAppsFilesAndItsLocalUriNamesIt() throws Exception {
        manager.enqueue(new DownloadManager.Request("http://lib.periodicals.example/files/book1.png").setTitle("cover"));
        waitFor(() -> row("cover", 7) == DownloadManager.STATUS_SUCCESSFUL);
        // With no destination set, the file lands under the app's files directory.
        assertTrue(path("cover"), path("cover").startsWith(app.getFilesDir().getPath()));
        assertTrue(new File(path("cover")).length() > 0);
        Cursor cursor = translated("cover", "'placeholder' AS local_uri");
        assertTrue(cursor.moveToFirst());
        // Column 13 reads as file: plus the stored path, not the placeholder passed into the
        // projection.
        assertEquals("file:" + path("cover"), cursor.getString(13));
        cursor.close();
    }

    @Test
    public void aFetchClosedShortOfItsLengthFailsKeepsItsBytesAndARestartResumesItWithARange() throws Exception {
        ShelfTest.HeldServer server = new ShelfTest.HeldServer();
        // cut = 512 makes the fetch end early, as the 512-byte count below confirms.
        server.cut = 512;
        long id = manager.enqueue(new DownloadManager.Request(server.url("/cut.epub"))
                .setDestinationDir(dir.getPath(), "cut.epub").setTitle("cut"));
        waitFor(() -> row("cut", 7) == DownloadManager.STATUS_FAILED);
        // Column 12 keeps the 512 bytes written before the cut, while column 10 still holds the
        // full body length.
        assertEquals(512, row("cut", 12));
        assertEquals(server.body.length, row("cut", 10));

        manager.restartDownload(id);
        waitFor(() -> row("cut", 7) == DownloadManager.STATUS_SUCCESSFUL);
        // The restart is the second request the server sees, index 1, and it asks only for the
        // bytes from 512 on.
        assertEquals("bytes=512-", server.ranges.get(1));
        // The resumed file equals the whole body, so the kept 512 bytes and the ranged rest join
        // correctly.
        assertArrayEquals(server.body, Files.readAllBytes(new File(path("cut")).toPath()));
        server.close();
    }

    @Test
    public void aDeletedRowLosesItsRunningFetchItsFileAndItsRow() throws Exception {
        ShelfTest.HeldServer server = new ShelfTest.HeldServer();
        long id = manager.enqueue(new DownloadManager.Request(server.url("/held.epub"))
                .setDestinationDir(dir.getPath(), "held.epub").setTitle("held"));
        // Waits until some bytes are on disk, so the fetch is mid-flight and the file exists when
        // the row is deleted.
        waitFor(() -> row("held", 12) > 0);
        File file = new File(path("held"));
        assertTrue(file.exists());
        // markRowDeleted returns the number of rows it marked, one here.
        assertEquals(1, manager.markRowDeleted(id));
        // Releasing the held response lets the fetch proceed; the row count and the file are then
        // polled until both are gone.
        server.release();
        waitFor(() -> count(null) == 0);
        waitFor(() -> !file.exists());
        server.close();
    }

    @Test
    public void chapterRowsComeInTheOrderTheAudioPaneReads() throws Exception {
        // Two chapters share resource AU0001 and type mp3; the third row has another resource id,
        // so the loader must leave it out.
        manager.enqueue(request("第1集").setDescription("1").setResourceId("AU0001").setResouceType("mp3"));
        manager.enqueue(request("第2集").setDescription("2").setResourceId("AU0001").setResouceType("mp3"));
        manager.enqueue(request("other").setDescription("1").setResourceId("AU0002").setResouceType("mp3"));
        waitFor(() -> row("第1集", 7) == 8 && row("第2集", 7) == 8);
        // loadInBackground is called directly, giving the loader's cursor without a LoaderManager.
        Cursor cursor = new DownloadCursorLoader(app, "mp3", "AU0001").loadInBackground();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // The first row is the chapter with description 1, the order the audio pane reads in.
        assertEquals("1", cursor.getString(1));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, cursor.getInt(2));
        assertEquals("AU0001", cursor.getString(3));
        assertEquals(path("第1集"), cursor.getString(4).replace("file:", ""));
        assertEquals("第1集", cursor.getString(6));
        assertEquals(cursor.getLong(7), cursor.getLong(8));
        cursor.close();
    }

    private DownloadManager.Request request(String title) {
        // Each title also names its file and is the key row() and path() find the row by, so
        // titles must differ within a test.
        return new DownloadManager.Request(EPUB).setDestinationDir(dir.getPath(), title + ".epub").setTitle(title);
    }

    private static int reason(String title) {
        // Column 13, the reason, narrowed to int to compare with the reason constants and HTTP
        // codes.
        return (int) row(title, 13);
    }

    private static byte[] served(String address) throws Exception {
        // Reads the whole stream in 8 KB chunks until read returns -1.
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
