/*
 * Robolectric tests that drive the reader app's shelf the way a user would: they start the main
 * screen, borrow books, magazines and audio through DownloadUtil, and check the shelf pages, the
 * provider's download rows and the files on disk. Each test calls start() first, then borrows
 * through helpers that fetch the item's JSON and confirm the borrow dialog. The returned title is
 * the key for later lookups, because row, path and idOf query the provider by title. HeldServer is
 * a loopback file server that can stall, fail or cut a download, so tests can reach running,
 * paused and failed states on purpose. ContextWithCard adds a second external files folder so the
 * storage-location test has a card to pick.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.loopeer.android.apps.lreader.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingLocationActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingLocationActivityBak;
import com.loopeer.android.apps.lreader.ui.activities.ShelfManagerActivity;
import com.loopeer.android.apps.lreader.ui.fragments.AllFragment;
import com.loopeer.android.apps.lreader.ui.fragments.MainFragment;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.providers.downloads.DownloadManager;
import com.loopeer.android.providers.downloads.Downloads;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    /**
     * Book addresses whose JSON fetch() parses; the two ids give two distinct titles, which the
     * tests rely on since every lookup is by title.
     */
    static final String BOOK1 = "http://lib.periodicals.example/GetBookDownload?b=2&id=1";
    static final String BOOK2 = "http://lib.periodicals.example/GetBookDownload?b=2&id=2";
    static final String MAGAZINE = "http://lib.periodicals.example/GetMagazineDownload?b=1&id=1";
    /**
     * AUDIO is fetched for the audio JSON, while AUDIO_QR only overwrites the fetched item's
     * request_uri in borrowAudio.
     */
    static final String AUDIO = "http://duoting.periodicals.example/api/custom/borrow/audio?id=1";
    static final String AUDIO_QR = "http://duoting.periodicals.example/a?i=1&s=7";

    /**
     * Kept so a test can recreate or tear down the same activity; activity must be reread from it
     * after recreate().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The TestServer is started and a connected Wi-Fi network is set before every test, so
        // each one begins from the same network state.
        TestServer.start();
        setWifi(true);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shelfListsEachTypeOnItsPage() throws Exception {
        start();
        ShelfFragment all = page(0);
        waitFor(() -> shownChild(all) == R.id.view_shelf_add); // the loader's first (empty) result
        all.getView().findViewById(R.id.view_shelf_add).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        // Three borrows of different types; the All page must then show all three titles.
        String book = borrowBook(BOOK1);
        String magazine = borrowMagazine();
        String audio = borrowAudio();
        waitFor(() -> titles(all).size() == 3);
        assertTrue(titles(all).containsAll(Arrays.asList(book, magazine, audio)));
        ShelfGridItemView cell = cell(all, book);
        // The prefix is compared as written in the layout text, so a changed wording in the app
        // breaks this check.
        assertTrue(text(cell, R.id.text_shelf_borrow_time).startsWith("剩余"));
        assertNotNull(((ImageView) cell.findViewById(R.id.image_shelf_thumbnail)).getDrawable());

        // swipe to Magazine, then pick Book and Audio from the bottom bar's title popup
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Pager positions 1, 2 and 3 hold the Magazine, Book and Audio pages, as the single-title
        // checks below show.
        pager.setCurrentItem(1);
        waitFor(() -> titles(page(1)).equals(Collections.singletonList(magazine)));
        // The popup's child index matches the pager index, which the assert on the next line
        // confirms for position 2.
        pickPageFromPopup(2);
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> titles(page(2)).equals(Collections.singletonList(book)));
        pickPageFromPopup(3);
        waitFor(() -> titles(page(3)).equals(Collections.singletonList(audio)));
        pager.setCurrentItem(0);
        idle();
        Thread.sleep(500); // covers arrive through Picasso
        idle();
        saveScreen(activity, "shelf");
    }

    @Test
    public void sortAndSearchRequeryTheCurrentPageAndTheSortIsRestoredOnItsPage() throws Exception {
        start();
        String first = borrowBook(BOOK1);
        String second = borrowBook(BOOK2);
        ShelfFragment all = page(0);
        // With no sort chosen the newer borrow comes first, so second precedes first.
        waitFor(() -> titles(all).equals(Arrays.asList(second, first)));
        // Marks the older book as read so a recency-of-reading sort moves it ahead of the newer
        // one.
        DownloadUtil.updateRead(idOf(first), 10, 100);

        sort(R.id.wrapper_sort_recently_date);
        waitFor(() -> titles(all).equals(Arrays.asList(first, second)));
        // The first two characters of the second title are assumed not to match the first title,
        // so the search leaves one row.
        search(second.substring(0, 2)); // on All, the page it was chosen on
        waitFor(() -> titles(all).equals(Collections.singletonList(second)));
        search("");
        waitFor(() -> titles(all).size() == 2);

        // after a restart each page restores its own choice
        restart();
        waitFor(() -> titles(page(0)).equals(Arrays.asList(first, second)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Sort position 1 is stored under the All page's key only; the magazine key stays absent,
        // and the Book page keeps the default order.
        assertEquals(1, prefs.getInt("sort_position_all", 0));
        assertFalse(prefs.contains("sort_position_magazine"));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> titles(page(2)).equals(Arrays.asList(second, first)));
    }

    @Test
    public void afterTheScreenTurnsSortAndSearchReachTheShownPage() throws Exception {
        start();
        String first = borrowBook(BOOK1);
        String second = borrowBook(BOOK2);
        DownloadUtil.updateRead(idOf(first), 10, 100);
        // Recreating the activity mimics a screen rotation; the fragment manager restores the
        // pages, so the adapter's getItem is not used to find them here.
        controller.recreate();
        activity = controller.get();
        idle();
        ShelfFragment all = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof AllFragment) all = (ShelfFragment) page;
        }
        // A final copy is needed because the lambdas below cannot capture the reassigned local
        // all.
        ShelfFragment shown = all;
        waitFor(() -> titles(shown).equals(Arrays.asList(second, first)));
        sort(R.id.wrapper_sort_recently_date);
        waitFor(() -> titles(shown).equals(Arrays.asList(first, second)));
        search(second.substring(0, 2));
        waitFor(() -> titles(shown).equals(Collections.singletonList(second)));
    }

    @Test
    public void downloadingRowShowsProgressPausesResumesAndAFailedOneRestarts() throws Exception {
        start();
        HeldServer server = new HeldServer();
        // The book's file comes from HeldServer, whose first full fetch sends a quarter and
        // stalls, so the row stays running.
        String title = borrowBook(BOOK1, server.url("/book.epub"));
        ShelfFragment all = page(0);
        // Column 7 is the translated status and column 12 the bytes so far; 2 with some bytes
        // means the stalled first quarter has arrived.
        waitFor(() -> row(title, 7) == 2 && row(title, 12) > 0);
        waitFor(() -> action(cell(all, title)) == R.drawable.ic_l_shelf_pause_white);
        assertEquals(View.VISIBLE, cell(all, title).findViewById(R.id.download_progress_wheel).getVisibility());

        // Tapping the progress area while running pauses; release() then lets the held server
        // thread finish its response.
        cell(all, title).findViewById(R.id.wrapper_shelf_progress).performClick();
        server.release();
        waitFor(() -> action(cell(all, title)) == R.drawable.ic_l_shelf_start_white);
        // Status 4 is the paused state and fewer than all 65536 bytes are on disk.
        assertEquals(4, row(title, 7));
        assertTrue(row(title, 12) < server.body.length);

        // The second tap resumes; the server records that request's Range header as ranges.get(1),
        // and the file ends at exactly the body length.
        cell(all, title).findViewById(R.id.wrapper_shelf_progress).performClick();
        waitFor(() -> cell(all, title).findViewById(R.id.wrapper_shelf_progress).getVisibility() == View.GONE);
        assertEquals(8, row(title, 7));
        assertTrue(server.ranges.get(1).startsWith("bytes="));
        assertEquals(server.body.length, new File(path(title)).length());

        // With status 404 the next fetch fails, expected as status 16; held is already true, so
        // the retry after status returns to 200 is served in full and reaches 8.
        server.status = 404;
        String failed = borrowBook(BOOK2, server.url("/book2.epub"));
        waitFor(() -> action(cell(all, failed)) == R.drawable.ic_l_shelf_start_white);
        assertEquals(16, row(failed, 7));
        server.status = 200;
        cell(all, failed).findViewById(R.id.wrapper_shelf_progress).performClick();
        waitFor(() -> row(failed, 7) == 8);
        server.close();
    }

    @Test
    public void finishedBookOpensTheReaderAndAnAudioRowItsPane() throws Exception {
        start();
        String book = borrowBook(BOOK1);
        String audio = borrowAudio();
        ShelfFragment all = page(0);
        // Status 8 is the finished state, after which tapping the cell opens the reader instead of
        // acting on the download.
        waitFor(() -> row(book, 7) == 8 && titles(all).size() == 2);
        shadowOf(activity).clearNextStartedActivities();
        cell(all, book).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(path(book), reader.getData().getPath());
        // The reader intent carries the file path as data, the type extra 1 for a book and the
        // provider id of the row.
        assertEquals(1, reader.getIntExtra("type", 0));
        assertEquals(idOf(book), reader.getLongExtra("download_id", 0));

        cell(all, audio).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_info_frag_container).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("video"));
    }

    @Test
    public void listRowsShowTheirOwnTypesViewsAndShowingAnAudioRowLeavesItsDownloadRunning() throws Exception {
        start();
        String book = borrowBook(BOOK1);
        HeldServer server = new HeldServer();
        // The audio's cover points at the held server, so that download stays in status 2 while
        // the row is shown.
        String audio = borrowAudio(server.url("/cover.jpg"));
        waitFor(() -> row(book, 7) == 8 && row(audio, 7) == 2 && row(audio, 12) > 0);
        ShelfFragment all = page(0);
        // Switching to the list layout puts the rows in android.R.id.list instead of the grid.
        all.onLayoutTogglePressed();
        ListView list = (ListView) all.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The adapter's order is not fixed here, so the audio's position is found by its title in
        // column 4.
        int first = audio.equals(((Cursor) list.getAdapter().getItem(0)).getString(4)) ? 0 : 1;
        View row = list.getAdapter().getView(first, null, list);
        // Column 13 is control; 0 there shows that building the audio row's view did not pause its
        // download.
        try (Cursor control = translated(audio, "control")) {
            assertTrue(control.moveToFirst() && control.getInt(13) == 0); // still running
        }
        // Passing the audio row back as the convert view checks that the book row resets the views
        // the audio row changed.
        row = list.getAdapter().getView(1 - first, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_shelf_source).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.text_shelf_down).getVisibility());
        // Releasing the server lets the held audio download finish so no thread stays blocked
        // after the test.
        server.release();
        waitFor(() -> row(audio, 7) == 8);
        server.close();
    }

    @Test
    public void longPressDeletesTheRowAndItsFile() throws Exception {
        start();
        String book = borrowBook(BOOK1);
        ShelfFragment all = page(0);
        waitFor(() -> row(book, 7) == 8 && titles(all).size() == 1);
        File file = new File(path(book));
        assertTrue(file.exists());
        cell(all, book).findViewById(R.id.image_shelf_thumbnail).performLongClick();
        // button2 is the button that goes on to delete here, as the empty shelf and the gone file
        // afterwards show.
        assertEquals("删除后不能恢复", clickDialogButton(activity, "CustomerDialogFragment", android.R.id.button2));
        waitFor(() -> shownChild(all) == R.id.view_shelf_add);
        assertEquals(0, count(null));
        assertFalse(file.exists());
    }

    @Test
    public void managerDeletesTickedOrAllRowsAndCleansExpiredLoans() throws Exception {
        start();
        String one = borrowBook(BOOK1);
        String two = borrowBook(BOOK2);
        String magazine = borrowMagazine();
        waitFor(() -> row(one, 7) == 8 && row(two, 7) == 8 && row(magazine, 7) == 8);
        // The bottom-right view opens ShelfManagerActivity; it is then built by hand from the
        // recorded intent, since starting an activity does not create it.
        activity.findViewById(R.id.view_bottom_right).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShelfManagerActivity.class.getName(), intent.getComponent().getClassName());
        ShelfManagerActivity manager = Robolectric.buildActivity(ShelfManagerActivity.class, intent).setup().get();
        ShelfFragment shelf = (ShelfFragment) manager.getSupportFragmentManager().findFragmentByTag("shelf_fragment");
        waitFor(() -> titles(shelf).size() == 3);

        // all checked, two rows unticked at once, then all checked again: every row is selected
        CheckBox all = (CheckBox) manager.findViewById(R.id.checkbox_bottom);
        // The bottom check box selects all; unticking two rows and tapping it again must select
        // all three, not toggle the rows.
        all.performClick();
        idle();
        ((CheckBox) cell(shelf, two).findViewById(R.id.checkbox_shelf)).performClick();
        ((CheckBox) cell(shelf, magazine).findViewById(R.id.checkbox_shelf)).performClick();
        all.performClick();
        idle();
        assertEquals(3, shelf.getSelectedIds().size());
        // A further tap clears the selection so only the row ticked next is deleted.
        all.performClick();
        idle();

        ((CheckBox) cell(shelf, one).findViewById(R.id.checkbox_shelf)).setChecked(true);
        manager.findViewById(R.id.wrapper_delete).performClick();
        clickDialogButton(manager, "CustomerDialogFragment", android.R.id.button2);
        waitFor(() -> titles(shelf).size() == 2 && count(null) == 2);

        // the magazine's loan ran out long ago
        ContentValues values = new ContentValues();
        // 86400000 ms is one day, so the loan ended a day before now and the cleanup treats this
        // row as expired.
        values.put("expired_date", System.currentTimeMillis() - 86400000L);
        activity.getContentResolver().update(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, values, "_id=?",
                new String[]{String.valueOf(idOf(magazine))});
        File magazineFile = new File(path(magazine));
        manager.findViewById(R.id.old_delete).performClick();
        assertEquals("你确定要清理过期文件吗？", clickDialogButton(manager, "CustomerDialogFragment", android.R.id.button1));
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(magazineFile.exists());
        // Cleaning removes the expired magazine; with one deleted earlier, only the second book
        // remains.
        waitFor(() -> titles(shelf).equals(Collections.singletonList(two)));

        ((CheckBox) manager.findViewById(R.id.checkbox_bottom)).setChecked(true);
        idle();
        manager.findViewById(R.id.wrapper_delete).performClick();
        clickDialogButton(manager, "CustomerDialogFragment", android.R.id.button2);
        waitFor(() -> count(null) == 0);
    }

    @Test
    @Config(shadows = ContextWithCard.class)
    public void storageLocationShowsSizesAndDecidesWhereDownloadsGo() throws Exception {
        // The card folder is set before any activity is built, because getExternalFilesDirs is
        // read from this static field.
        File card = ContextWithCard.card = java.nio.file.Files.createTempDirectory("sdcard").toFile();
        SettingLocationActivityBak bak = Robolectric.buildActivity(SettingLocationActivityBak.class).setup().get();
        assertEquals(View.VISIBLE, bak.findViewById(R.id.view_sdcard_location).getVisibility());
        assertFalse(text(bak.getWindow().getDecorView(), R.id.text_internal_location_total).isEmpty());
        assertFalse(text(bak.getWindow().getDecorView(), R.id.text_sdcard_location_remain).isEmpty());
        assertEquals(View.VISIBLE, bak.findViewById(R.id.image_internal_location_icon).getVisibility());
        bak.findViewById(R.id.view_sdcard_location).performClick();
        assertEquals(View.VISIBLE, bak.findViewById(R.id.image_sdcard_location_icon).getVisibility());
        // Tapping the card entry stores the choice, so the next download goes to the card.
        assertFalse(PrefUtils.isInternalStorage(bak));

        start();
        String onCard = borrowBook(BOOK1);
        waitFor(() -> row(onCard, 7) == 8);
        // The path is passed as the assertion message so a failure shows where the file went.
        assertTrue(path(onCard), path(onCard).startsWith(card.getAbsolutePath()));

        // The newer location screen reads the same stored choice and shows the card selected, then
        // switching to internal moves the next download off the card.
        SettingLocationActivity location = Robolectric.buildActivity(SettingLocationActivity.class).setup().get();
        assertEquals(View.VISIBLE, location.findViewById(R.id.image_sdcard_location_icon).getVisibility());
        location.findViewById(R.id.view_internal_location).performClick();
        assertEquals(View.VISIBLE, location.findViewById(R.id.image_internal_location_icon).getVisibility());
        String internal = borrowBook(BOOK2);
        waitFor(() -> row(internal, 7) == 8);
        assertFalse(path(internal), path(internal).startsWith(card.getAbsolutePath()));
        assertTrue(new File(path(internal)).length() > 0);
    }

    // --- the user's steps ----------------------------------------------------------------------

    /** The main screen after the first start's guide; the QR tips it opens are left aside. */
    private void start() {
        // clearNextStartedActivities at the end makes getNextStartedActivity in a test return only
        // activities the test itself caused.
        firstStartDone(false);
        hostBindsPlayer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        shadowOf(activity).clearNextStartedActivities();
    }

    private void restart() {
        // The old activity is torn down in order before a fresh one is built, so the new one reads
        // stored preferences anew.
        controller.pause().stop().destroy();
        start();
    }

    private ShelfFragment page(int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Switching only when needed avoids an extra idle; after a switch idle() lets the page
        // attach before its fragment is returned.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
            idle();
        }
        // The pager's adapter hands out the page fragment, so its view is the one on screen.
        return (ShelfFragment) ((MainFragment.MainPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private void pickPageFromPopup(int position) {
        activity.findViewById(R.id.segmented).performClick();
        // The popup opened by the segmented title is the latest one recorded on the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(position).performClick();
        idle();
    }

    private void sort(int option) {
        View bar = activity.findViewById(R.id.search_bar);
        ((ViewGroup) bar).getChildAt(1).performClick();
        activity.findViewById(option).performClick();
        idle();
    }

    private void search(String text) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.search_bar);
        ((EditText) bar.getChildAt(0)).setText(text);
        idle();
    }

    /** Borrows as the info pane does: DownloadUtil's dialog for the server's book, confirmed. */
    private String borrowBook(String address) throws Exception {
        return borrowBook(address, null);
    }

    private String borrowBook(String address, String fileUrl) throws Exception {
        // The JSON comes from the address as served in the test, and fileUrl, when given, points
        // the download at another server such as HeldServer.
        BookDownload book = fetch(address, BookDownload.class);
        if (fileUrl != null) {
            book.bookInfo.downloadUrl = fileUrl;
        }
        // downloadBook shows the borrow dialog, and the download starts only after confirm()
        // presses its button.
        DownloadUtil.downloadBook(activity, book, null);
        confirm();
        // The book name is the key every later lookup uses.
        return book.bookInfo.bookName;
    }

    private String borrowMagazine() throws Exception {
        MagazineDownload magazine = fetch(MAGAZINE, MagazineDownload.class);
        DownloadUtil.downloadMagazine(activity, magazine, null);
        confirm();
        return magazine.magazine.magazineName;
    }

    private String borrowAudio() throws Exception {
        return borrowAudio(null);
    }

    private String borrowAudio(String cover) throws Exception {
        VideoDownload audio = fetch(AUDIO, VideoDownload.class);
        if (cover != null) {
            audio.videoInfo.videoCover = cover;
        }
        // The QR address and unit domain are set by hand before the borrow dialog is shown.
        audio.videoInfo.request_uri = AUDIO_QR;
        audio.unitDomain = "duoting";
        DownloadUtil.downloadVideo(activity, audio, null);
        confirm();
        return audio.videoInfo.videoName;
    }

    private void confirm() {
        // button1 confirms the borrow, and the returned text must start with the borrow prompt or
        // the wrong dialog was answered.
        String tips = clickDialogButton(activity, "CustomerDialogFragment", android.R.id.button1);
        assertTrue(tips, tips.startsWith("确定借阅"));
    }

    // --- what the shelf shows ------------------------------------------------------------------

    private static int shownChild(ShelfFragment shelf) {
        // The animator's shown child tells the empty state (the add view) from the list content.
        return ((BetterViewAnimator) shelf.getView().findViewById(R.id.view_animator)).getCurrentView().getId();
    }

    /** The titles of the grid's rows, in the adapter's order. */
    private static List<String> titles(ShelfFragment shelf) {
        List<String> titles = new ArrayList<>();
        GridView grid = (GridView) shelf.getView().findViewById(R.id.gridview);
        // Returns no titles while the adapter is missing or the empty state is shown, so a size
        // check of 0 covers both.
        if (grid.getAdapter() == null || shownChild(shelf) != android.R.id.content) {
            return titles;
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Column 4 of the shelf's cursor is the title, the same index as in translated().
            titles.add(((Cursor) grid.getAdapter().getItem(i)).getString(4));
        }
        return titles;
    }

    private static ShelfGridItemView cell(ShelfFragment shelf, String title) throws Exception {
        GridView grid = (GridView) shelf.getView().findViewById(R.id.gridview);
        // GridView has children only for visible positions, so this waits until the title's
        // position has a child view.
        waitFor(() -> titles(shelf).contains(title)
                && grid.getChildCount() > titles(shelf).indexOf(title) - grid.getFirstVisiblePosition());
        int position = titles(shelf).indexOf(title);
        return (ShelfGridItemView) grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** The icon of the cell's download action: pause while running, start while paused or failed. */
    private static int action(ShelfGridItemView cell) {
        ImageView action = (ImageView) cell.findViewById(R.id.image_shelf_action_unfinished);
        // Returns 0 when the icon has no drawable; otherwise it returns the resource id the
        // drawable was made from, which can be compared to R.drawable ids.
        return action.getDrawable() == null ? 0 : shadowOf(action.getDrawable()).getCreatedFromResId();
    }

    /** A column of the provider's row for this title, as the shelf reads it; -1 without a row. */
    static long row(String title, int column) {
        // A constant literal fills column 13 so the projection has the shelf's width even when the
        // caller does not need an extra column.
        Cursor cursor = translated(title, "'placeholder' AS reason");
        try {
            // Only the first row is read, so a duplicate title gives the first match, and -1
            // stands for no such row.
            return cursor.moveToFirst() ? cursor.getLong(column) : -1;
        } finally {
            cursor.close();
        }
    }

    /** The row in the shelf's first 13 columns and one more at 13, read through the translator. */
    static Cursor translated(String title, String column) {
        // Queries the loopeer URI and wraps the cursor in the manager's translator with the
        // all-downloads base URI, so status and other columns come back as the shelf sees them;
        // the caller closes it.
        return new DownloadManager.CursorTranslator(RuntimeEnvironment.getApplication().getContentResolver().query(
                Downloads.Impl.LOOPEER_CONTENT_URI, new String[]{"_id", "_data AS local_filename", "mediaprovider_uri",
                        "destination", "title", "description", "uri", "status", "hint", "mimetype", "total_bytes",
                        "lastmod", "current_bytes", column}, "title=?", new String[]{title}, null),
                Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI);
    }

    static long idOf(String title) {
        return row(title, 0);
    }

    static String path(String title) {
        // Reads the raw _data path without translation; null when no row has the title.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, new String[]{"_data"}, "title=?", new String[]{title}, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    static int count(String where) {
        // A null where clause counts every download row, which the deletion tests use to check the
        // table is empty.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, new String[]{"_id"}, where, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    // --- helpers ---------------------------------------------------------------------------------

    static <T> T fetch(String address, Class<T> type) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token for Gson to
            // parse into the given type.
            return new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), type);
        }
    }

    static void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // One connected info of Wi-Fi or mobile type becomes the active network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The Wi-Fi entry is the same connected info, or a disconnected Wi-Fi info when mobile is
        // active, so queries by type agree with the active network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? info
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper, moving its clock on so throttled loader reloads come due. */
    static void idle() {
        // Each call moves the main looper's clock 100 ms forward and runs what came due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The host's part: a device with an SD card, the second of the app's external files folders. */
    @Implements(className = "android.app.ContextImpl")
    public static class ContextWithCard extends ShadowContextImpl {
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The first folder is the normal external files folder and the second the card, so
            // code that takes the second entry gets the card.
            return new File[]{getExternalFilesDir(type), card};
        }
    }

    /**
     * A file server on the loopback for downloads the test steers: the first full fetch sends a
     * quarter of the file, holds until {@link #release()}, then sends the rest slowly; later
     * fetches send it all (from a Range's start when asked); with {@code status} set it answers
     * that status instead; with {@code cut} set a full fetch sends that many bytes and closes.
     */
    static class HeldServer {
        /**
         * 64 KiB filled from a fixed seed, so every run sends the same bytes and file lengths can
         * be compared to body.length.
         */
        final byte[] body = new byte[64 * 1024];
        /**
         * One entry per request in arrival order, empty when no Range header came; it is
         * synchronized because each request is served on its own thread.
         */
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch released = new CountDownLatch(1);
        /**
         * Volatile since the test thread changes status and cut while server threads read them.
         */
        volatile int status = 200;
        volatile int cut;
        private final ServerSocket socket;
        /**
         * Set by the first full fetch under the object's lock, so only one response is ever held
         * back.
         */
        private boolean held;

        HeldServer() throws Exception {
            new Random(7).nextBytes(body);
            // Port 0 picks a free port, read back by url(); binding to loopback keeps the server
            // local.
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                try {
                    // Accepts until close() makes accept throw, which ends the loop; the thread is
                    // a daemon so it cannot keep the JVM alive.
                    while (true) {
                        Socket client = socket.accept();
                        new Thread(() -> serve(client)).start();
                    }
                } catch (Exception ignored) {
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        String url(String path) {
            // Builds an address on this server's port with the given path.
            return "http://lib.periodicals.example:" + socket.getLocalPort() + path;
        }

        private void serve(Socket client) {
            try (Socket s = client) {
                InputStream in = s.getInputStream();
                String range = "";
                for (String line : readHead(in)) {
                    if (line.toLowerCase().startsWith("range:")) {
                        // Keeps the header value after "range:", for example "bytes=16384-".
                        range = line.substring(6).trim();
                    }
                }
                ranges.add(range);
                OutputStream out = s.getOutputStream();
                if (status != 200) {
                    // Any status other than 200 gets an empty body and the connection closes, so
                    // the download fails.
                    out.write(("HTTP/1.1 " + status + " Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                // The start offset is the number between "bytes=" and the dash; "bytes=16384-"
                // gives 16384, a 206 reply and Content-Length 49152.
                int from = range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
                out.write(((from > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: application/epub+zip\r\nContent-Length: " + (body.length - from)
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                // With cut set, a full fetch declares the whole length but sends only cut bytes
                // and closes, giving a short download.
                if (cut > 0 && from == 0) {
                    out.write(body, 0, cut);
                    return;
                }
                boolean hold;
                synchronized (this) {
                    // Only a fetch from offset 0 before any other is held; later fetches,
                    // including resumed ones, are sent at once.
                    hold = !held && from == 0;
                    held = true;
                }
                if (hold) {
                    // The quarter is 16384 bytes; the flush makes it reach the client before the
                    // wait.
                    out.write(body, 0, body.length / 4);
                    out.flush();
                    // Waits up to 30 seconds for release(), then sends the remaining 49152 bytes
                    // in 48 chunks of 1024 with 10 ms pauses, leaving time to pause mid-transfer.
                    released.await(30, TimeUnit.SECONDS);
                    for (int i = body.length / 4; i < body.length; i += 1024) {
                        out.write(body, i, 1024);
                        out.flush();
                        Thread.sleep(10);
                    }
                    return;
                }
                // Unheld fetches send the body from the requested offset to the end in one write.
                out.write(body, from, body.length - from);
            } catch (Exception ignored) {
            }
        }

        private static List<String> readHead(InputStream in) throws Exception {
            List<String> lines = new ArrayList<>();
            StringBuilder line = new StringBuilder();
            int c;
            // Reads byte by byte until a blank line or end of stream; trim drops the carriage
            // return, and the request line is kept as the first entry.
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    String l = line.toString().trim();
                    if (l.isEmpty()) break;
                    lines.add(l);
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            return lines;
        }

        void release() {
            // Lets a held response go on; a later call has no further effect.
            released.countDown();
        }

        void close() throws Exception {
            // Closing the socket ends the accept loop; responses already being served keep
            // running.
            socket.close();
        }
    }
}
