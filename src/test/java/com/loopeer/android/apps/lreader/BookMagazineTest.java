/*
 * Drives MainActivity's scan pane end to end under Robolectric. Each test feeds a library address
 * through scan, waits for the pane's BetterViewAnimator to settle on its content, list or empty
 * child, and then checks the text, buttons, dialogs and reader intent that follow. setUp starts
 * the shared test server, turns Wi-Fi on and marks the first start as done before the activity is
 * built, so every test begins on a ready main screen. Borrowing runs through the TAG dialog, and
 * on mobile data also the TAG2 one; the button text then moves from borrow through downloading to
 * read. The library helper stands up extra servers for slow or bookless answers.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.loopeer.android.apps.lreader.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.api.entities.Article;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.providers.downloads.Downloads;
import com.root.StatisticalBean;
import com.root.StatisticalUtil;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookMagazineTest {
    /**
     * Book and magazine addresses as a scan would read them; they differ in path and in the b and
     * id parameters, and the tests below expect them to yield 雨后的小城 and 城市地理.
     */
    private static final String BOOK = "http://lib.periodicals.example/GetBookDownload?b=2&id=1";
    private static final String MAGAZINE = "http://lib.periodicals.example/GetMagazineDownload?b=1&id=1";

    /**
     * TAG finds the borrow and renew confirmation dialog; TAG2 finds the follow-up asked when only
     * mobile data is up, as borrowBookOnMobileDataWaitsForWifiThenDownloads shows.
     */
    private static final String TAG = CustomerDialogFragment.TAG;
    private static final String TAG2 = CustomerDialogFragment.TAG2;

    /**
     * Rebuilt in setUp for each test; answersArrivingAfterTheUserLeftAreDropped builds its own
     * activity instead so it can destroy that one.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // The server has to be running before any scan, since every pane below loads from it.
        TestServer.start();
        // With Wi-Fi on, borrowing asks only the TAG dialog; the mobile-data test switches it off
        // to reach TAG2.
        ShelfTest.setWifi(true);
        // the guide was seen; the QR tips' intent is left unrun (no update check to answer)
        firstStartDone(false);
        // the host binds MainActivity's player service
        activity = ShellTest.main();
    }

    /**
     * Native graphics gives the decoded cover real pixels, which the centre-pixel check below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookInfoShowsTheServersBook() throws Exception {
        View pane = scan(activity, BOOK);
        waitForChild(pane, R.id.scrollview_content);
        assertEquals("雨后的小城", text(pane, R.id.text_bookinfo_name));
        // The size goes through Formatter.formatFileSize with the same context, so the expected 3
        // KB string follows whatever locale the test runs in.
        assertEquals("作者：林远\n类别：散文\n出版社信息：晨光出版社\n来自：城东公共图书馆\n文件大小："
                + Formatter.formatFileSize(activity, 3 * 1024), text(pane, R.id.text_bookinfo_subtitle));
        assertTrue(text(pane, R.id.text_bookinfo_note).contains("一座南方小城在雨后的黄昏里慢慢醒来。"));
        waitForText(pane, R.id.btn_bookinfo, "借阅");
        // the cover arrives from the server in place of the grey placeholder
        ImageView cover = (ImageView) pane.findViewById(R.id.image_bookinfo_thumb);
        // Polls until the centre pixel of the drawable's bitmap no longer has the placeholder's
        // colour, so the test cannot pass on the placeholder alone.
        waitFor(() -> {
            Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) != 0xFFC8CDD2;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // Picasso's fade-in
        saveScreen(activity, "bookinfo");
    }

    @Test
    public void unknownBookOrNoServerShowsTheEmptyView() throws Exception {
        // The empty view names the id it could not find, so its text must contain 999.
        View pane = scan(activity, "http://lib.periodicals.example/GetBookDownload?b=2&id=999");
        waitForChild(pane, android.R.id.empty);
        assertTrue(text(pane, android.R.id.empty).contains("999"));
        // a library that can't be reached: the empty view, and no book
        View unreachable = scan(activity, "http://nolib.periodicals.example/GetBookDownload?b=2&id=1");
        waitForChild(unreachable, android.R.id.empty);
        // The name field stays the empty string, so no book was shown for the unreachable host.
        assertEquals("", text(unreachable, R.id.text_bookinfo_name));
        // a library whose answer succeeds but carries no book: the empty view
        View none = scan(activity, library("{\"Code\":\"1\",\"Message\":\"\"}", 0) + "/GetBookDownload?b=2&id=1");
        // Code 1 with no BookInfo object still lands on the empty view rather than the content.
        waitForChild(none, android.R.id.empty);
    }

    @Test
    public void answersArrivingAfterTheUserLeftAreDropped() throws Exception {
        // A separate activity, so this test can destroy it while the shared one from setUp is left
        // alone.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Answers only after 1000 ms, long enough for both scans to go out before the activity is
        // torn down.
        String slow = library("{\"Code\":\"1\",\"Message\":\"\",\"BookInfo\":{\"Guid\":\"BK9\"},\"Magazine\":{\"Guid\":\"MG9\"}}", 1000);
        scan(main.get(), slow + "/GetBookDownload?b=2&id=9");
        scan(main.get(), slow + "/GetMagazineDownload?b=1&id=9");
        main.pause().stop().destroy(); // the user leaves before the answers arrive
        // 2000 ms outlasts the 1000 ms delay, so both answers have arrived by now.
        Thread.sleep(2000);
        // Runs the work those answers posted; with no assertion, the check is that delivering them
        // to the destroyed activity raises no exception.
        idle();
    }

    @Test
    public void borrowBookOnMobileDataWaitsForWifiThenDownloads() throws Exception {
        // Wi-Fi is off before the scan, so the borrow takes the mobile-data path.
        ShelfTest.setWifi(false);
        View pane = scan(activity, BOOK);
        waitForChild(pane, R.id.scrollview_content);
        waitForText(pane, R.id.btn_bookinfo, "借阅");
        pane.findViewById(R.id.btn_bookinfo).performClick();
        // The confirmation text is formatted from the title, the 30-day loan, the library and a
        // further count, 5 for this book.
        assertEquals(activity.getString(R.string.borrow_book_tips, "雨后的小城", 30, "城东公共图书馆", 5),
                clickDialogButton(activity, TAG, android.R.id.button1));
        // only mobile data: asked again, and told to wait for Wi-Fi
        assertEquals(activity.getString(R.string.dialog_wifi_text), clickDialogButton(activity, TAG2, android.R.id.button1));
        // The download is enqueued but held, so the button stays at 0% while no Wi-Fi is up.
        waitForText(pane, R.id.btn_bookinfo, "下载中 0%");
        Thread.sleep(1000);
        idle();
        // A second of real time plus an idle pass shows the download does not start on its own
        // without Wi-Fi.
        assertEquals("下载中 0%", text(pane, R.id.btn_bookinfo));
        ShelfTest.setWifi(true);
        // Switching Wi-Fi on is followed by the connectivity broadcast, which is what the held
        // download reacts to.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForText(pane, R.id.btn_bookinfo, "阅读");
    }

    @Test
    public void readOpensTheReaderOnTheDownloadedFile() throws Exception {
        View pane = borrowBook();
        // Drops intents started earlier, so the next started activity is the one this read click
        // launches.
        shadowOf(activity).clearNextStartedActivities();
        pane.findViewById(R.id.btn_bookinfo).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // type 1 marks a book here, against 2 for the magazine below.
        assertEquals(1, reader.getIntExtra("type", 0));
        StatisticalBean bean = (StatisticalBean) reader.getSerializableExtra("BEAN");
        assertEquals(StatisticalUtil.DS_ReadOfflineBook, bean.event);
        assertEquals("BK0001", bean.resourceGuid);
        assertEquals("雨后的小城", bean.resourceName);
        // the reader opens the downloaded file and shows its text
        FBReader book = Robolectric.buildActivity(FBReader.class, reader).setup().get();
        idle();
        assertFalse(book.isFinishing());
        // The first page's text sits in the first TextView of the content view's first child; this
        // walk depends on that layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) book.findViewById(android.R.id.content)).getChildAt(0);
        String page = ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(page, page.contains("火车在傍晚到站"));
    }

    @Test
    public void renewRestartsAnExpiredLoan() throws Exception {
        View pane = borrowBook();
        // the loan ran out: it was borrowed longer ago than its 30 days
        ContentValues values = new ContentValues();
        // 31 days back passes the 30-day loan by one day; the update has no selection, so it
        // touches every download row.
        values.put("borrow_date", System.currentTimeMillis() - 31 * 86400000L);
        activity.getContentResolver().update(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, values, null, null);
        // Once the loan has run out the button offers renew; confirming it brings back read.
        waitForText(pane, R.id.btn_bookinfo, "续借");
        pane.findViewById(R.id.btn_bookinfo).performClick();
        clickDialogButton(activity, TAG, android.R.id.button1);
        waitForText(pane, R.id.btn_bookinfo, "阅读");
    }

    @Test
    public void magazineInfoListsArticlesBorrowsAndReads() throws Exception {
        View pane = scan(activity, MAGAZINE);
        // Magazines land on the list child rather than the scroll view the book uses.
        waitForChild(pane, android.R.id.list);
        assertEquals("城市地理", text(pane, R.id.text_bookinfo_name));
        // Only the first three lines of the subtitle are checked.
        assertTrue(text(pane, R.id.text_bookinfo_subtitle).startsWith("分类：人文地理\n期数：2016年第3期\n来自：城东公共图书馆"));
        ListView list = (ListView) pane.findViewById(android.R.id.list);
        assertEquals(4, list.getCount()); // the header and three articles
        // Position 0 is the header, so position 2 is the second article.
        assertEquals("老街的早市", ((Article) list.getItemAtPosition(2)).title);
        waitForText(pane, R.id.btn_bookinfo, "借阅");
        pane.findViewById(R.id.btn_bookinfo).performClick();
        // Same confirmation dialog with the magazine's string, carrying 3 where the book's carried
        // 5.
        assertEquals(activity.getString(R.string.borrow_magazine_tips, "城市地理", 30, "城东公共图书馆", 3),
                clickDialogButton(activity, TAG, android.R.id.button1));
        waitForText(pane, R.id.btn_bookinfo, "阅读");
        shadowOf(activity).clearNextStartedActivities();
        pane.findViewById(R.id.btn_bookinfo).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // type 2 marks a magazine.
        assertEquals(2, reader.getIntExtra("type", 0));
        // The data URI points at the downloaded file, which must be non-empty.
        assertTrue(new File(reader.getData().getPath()).length() > 0);
        StatisticalBean bean = (StatisticalBean) reader.getSerializableExtra("BEAN");
        assertEquals(StatisticalUtil.DS_ReadOfflineMagazine, bean.event);
        assertEquals("MG0001", bean.resourceGuid);
        // Year and issue match the 2016年第3期 shown in the subtitle.
        assertEquals(2016, bean.year);
        assertEquals(3, bean.issue);
    }

    @Test
    public void titleIconsCloseThePaneAndScanAgain() throws Exception {
        View pane = scan(activity, BOOK);
        waitForChild(pane, R.id.scrollview_content);
        // The left title icon hides the pane but keeps the view, so the same pane is reused below.
        pane.findViewById(R.id.view_titlebar_left).performClick();
        assertEquals(View.GONE, pane.getVisibility());
        pane.findViewById(R.id.view_titlebar_right).performClick();
        // The right icon starts a new scan; scanned delivers the magazine address as its result,
        // and the same pane switches to the magazine's list.
        scanned(activity, MAGAZINE);
        waitForChild(pane, android.R.id.list);
        assertEquals("城市地理", text(pane, R.id.text_bookinfo_name));
    }

    // --- helpers -------------------------------------------------------------------------------

    private View borrowBook() throws Exception {
        // Shared by the read and renew tests: scan, borrow on Wi-Fi, and return once the download
        // is done and the button reads 阅读.
        View pane = scan(activity, BOOK);
        waitForChild(pane, R.id.scrollview_content);
        waitForText(pane, R.id.btn_bookinfo, "借阅");
        pane.findViewById(R.id.btn_bookinfo).performClick();
        clickDialogButton(activity, TAG, android.R.id.button1);
        waitForText(pane, R.id.btn_bookinfo, "阅读");
        return pane;
    }

    /** A library on a port of its own that answers every request with json after delay ms. */
    private static String library(String json, long delay) throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps it local; the
        // backlog of 50 lets both scans of the slow test queue up.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accept loop; each client gets its own thread, so one delayed answer does not hold up the
        // next connection.
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> {
                        try (Socket s = client) {
                            // Header lines are read up to the blank line; a client that closes
                            // first makes readLine return null, and the exception that follows is
                            // swallowed below.
                            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                            while (!in.readLine().isEmpty()) ;
                            Thread.sleep(delay);
                            // No Content-Length is sent; Connection: close lets the client read
                            // the body until the try-with-resources closes the socket.
                            s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n"
                                    + "Connection: close\r\n\r\n" + json).getBytes(StandardCharsets.UTF_8));
                        } catch (Exception ignored) {
                        }
                    }).start();
                } catch (Exception e) {
                    // An exception from accept ends the loop and the thread.
                    return;
                }
            }
        });
        // Daemon, so a server still blocked in accept does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        // The base uses the same host name as the fixed addresses with this server's port; callers
        // append the path.
        return "http://lib.periodicals.example:" + socket.getLocalPort();
    }

    private void waitForChild(View pane, int id) throws Exception {
        BetterViewAnimator animator = (BetterViewAnimator) pane.findViewById(R.id.view_animator);
        // Polls until the animator's current child has the given id; the content, list or empty id
        // tells which way the load went.
        waitFor(() -> animator.getCurrentView().getId() == id);
    }

    private static void waitForText(View root, int id, String expected) throws Exception {
        // The second supplier hands waitFor the text shown at each check, read the same way as the
        // condition.
        waitFor(() -> text(root, id).equals(expected), () -> text(root, id));
    }
}
