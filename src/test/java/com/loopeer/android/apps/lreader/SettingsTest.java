/*
 * Robolectric tests of the settings screen, the update check, skins, reading statistics, pushed
 * messages and the share callbacks, plus rules for the message list. setUp fetches the
 * application, calls firstStartDone(false) and hostBindsPlayer before each test; tests that need
 * the main screen without the QR tips set PREF_USER_LEARNED_QRCODE first. HostDownloadManager
 * reports a finished download through its static localFile, with null meaning failure. push
 * broadcasts a message into the app. addShelfBook inserts a download row and then marks it
 * complete. rows forces a layout so ListView children exist, and waitForDialog polls for the
 * tagged dialog fragment.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.loopeer.android.apps.lreader.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.AboutActivity;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.MessageDetailActivity;
import com.loopeer.android.apps.lreader.ui.activities.MessagesActivity;
import com.loopeer.android.apps.lreader.ui.activities.MyInfoActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingLocationActivityBak;
import com.loopeer.android.apps.lreader.ui.activities.SkinManageActivity;
import com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity;
import com.loopeer.android.apps.lreader.ui.activities.tips.QrTipsActivity;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.wxapi.WXEntryActivity;
import com.loopeer.android.providers.downloads.Downloads;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The application context, set in setUp and used for preferences, the content resolver and
     * system services.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        firstStartDone(false);
        hostBindsPlayer();
    }

    // --- jobs ----------------------------------------------------------------------------------

    @Test
    public void settingsRowsSwitchAndOpenTheirScreens() throws Exception {
        // The version label is read straight after setup; saveScreen is called once pending work
        // has run.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("当前版本：1.0", text(settings, R.id.text_settings_version));
        idle();
        saveScreen(settings, "settings");

        // One click on each switch: push, read with a default of true, must become false, and
        // Wi-Fi auto download must become true.
        settings.findViewById(R.id.switch_setting_push).performClick();
        settings.findViewById(R.id.switch_setting_wifi).performClick();
        assertFalse(prefs().getBoolean("is_push_on", true));
        assertTrue(PrefUtils.isWifiAutoDownload(context));
        assertOpens(settings, R.id.view_settings_location, SettingLocationActivityBak.class);
        assertOpens(settings, R.id.view_settings_skin, SkinManageActivity.class);
        assertOpens(settings, R.id.view_setting_about, AboutActivity.class);
        // The welcome screen opened from settings must carry FROM_START as false; the default of
        // true makes a missing extra fail too.
        Intent welcome = assertOpens(settings, R.id.view_setting_welcome, WelcomeActivity.class);
        assertFalse(welcome.getBooleanExtra(NavUtil.Key.FROM_START, true));

        // Even with the QR tips marked learned, the guide row finishes settings and the next main
        // screen starts QrTipsActivity again.
        prefs().edit().putBoolean(MainActivity.PREF_USER_LEARNED_QRCODE, true).apply();
        settings.findViewById(R.id.view_setting_guide).performClick();
        assertTrue(settings.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(QrTipsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckAtStartOffersTheNewerVersionAndDownloadsItsPackage() throws Exception {
        // The server offers version 1.1; with the QR tips marked learned, the main screen runs its
        // update check at start and shows the update_tips text.
        TestServer.start();
        prefs().edit().putBoolean(MainActivity.PREF_USER_LEARNED_QRCODE, true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = waitForDialog(main);
        assertEquals(main.getString(R.string.update_tips, "云借阅", "1.1", "Android 4.0 及以上"),
                text(dialog.getView(), android.R.id.text1));

        // button2 accepts the update and queues a DownloadManager request; getRequest(0) is the
        // first request queued in this test.
        dialog.getView().findViewById(android.R.id.button2).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(Uri.parse("http://dps.reader.example/files/lreader-1.1.apk"), shadowOf(request).getUri());
    }

    @Test
    public void updateCheckFromSettingsSaysWhenTheInstalledVersionIsTheNewest() throws Exception {
        TestServer.start();
        // The installed versionName is set equal to the server's 1.1, so the check from settings
        // shows the up-to-date message.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.1";
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.view_setting_check_update).performClick();
        DialogFragment dialog = waitForDialog(settings);
        assertEquals("当前已是最新版本", text(dialog.getView(), android.R.id.text1));

        // versions compare part by part: 1.1.1 is newer than the server's 1.1
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.1.1";
        // A new settings screen is built so the changed versionName is read again.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.view_setting_check_update).performClick();
        assertEquals("当前已是最新版本", text(waitForDialog(settings).getView(), android.R.id.text1));
    }

    @Test
    @Config(shadows = HostDownloadManager.class)
    public void skinsDayNightApplyAtOnceAndTheAddTileDownloadsAndAppliesTheExternalSkin() throws Exception {
        SkinManageActivity skins = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        GridLayout grid = (GridLayout) skins.findViewById(R.id.grid_publish_bar);
        // Three tiles: day, night and the add tile for the external skin; day starts checked, and
        // its text colour is saved for the later comparison.
        assertEquals(3, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.image_skin_checked).getVisibility());
        int dayText = ((TextView) grid.getChildAt(0).findViewById(R.id.text_skin)).getCurrentTextColor();

        // Picking the night tile moves the check mark and changes the window background and the
        // tile text colours at once, without reopening the screen.
        grid.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.image_skin_checked).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.image_skin_checked).getVisibility());
        int night = background(skins);
        assertEquals(0xFF22252B, night);
        assertEquals(0xFFB4B9C0, ((TextView) grid.getChildAt(0).findViewById(R.id.text_skin)).getCurrentTextColor());
        idle();
        saveScreen(skins, "skins_night");
        // the next screen opened comes up in the chosen skin
        assertEquals(night, background(Robolectric.buildActivity(SettingActivity.class).setup().get()));

        // Back on day, the title bar returns to the shell_primary colour.
        grid.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.image_skin_checked).getVisibility());
        assertEquals(dayText, ((TextView) grid.getChildAt(0).findViewById(R.id.text_skin)).getCurrentTextColor());
        assertEquals(skins.getResources().getColor(R.color.shell_primary),
                ((ColorDrawable) skins.findViewById(R.id.titlebar).getBackground()).getColor());

        // a failed download's row has no file: the dialog closes and the screen keeps its own colours
        grid.getChildAt(2).performClick();
        // localFile is set after the click but before the completion broadcast, because the query
        // only runs when that broadcast arrives. The ids 0, 1 and 2 follow the three add-tile
        // clicks.
        HostDownloadManager.localFile = null;
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(skins.getResources().getColor(R.color.shell_primary),
                ((ColorDrawable) skins.findViewById(R.id.titlebar).getBackground()).getColor());

        grid.getChildAt(2).performClick();
        // getRequest(1) is the second add-tile click's request, which must point at the external
        // skin zip.
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(1);
        assertEquals(Uri.parse("https://skins.example/ExternalSkin.zip"), shadowOf(request).getUri());
        // the host's download manager finishes the download into its cache
        File zip = new File(context.getCacheDir(), "ExternalSkin.zip");
        // The zip holds a single skin.properties that sets background and text colours; the
        // assertions below read those same values back from the screen.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("skin.properties"));
            out.write("background=#FF4A3426\ntext=#FFF4E6CC\n".getBytes("UTF-8"));
        }
        // A non-null path makes query report STATUS_SUCCESSFUL with this file as the local file.
        HostDownloadManager.localFile = zip.getPath();
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        idle();
        // The external skin applies: the background comes from the properties, the skin path
        // preference stores the zip path, neither built-in tile is checked, and tile text takes
        // the skin's colour.
        assertEquals(0xFF4A3426, background(skins));
        assertEquals(zip.getPath(), PrefUtils.getSkinPath(context));
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.image_skin_checked).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.image_skin_checked).getVisibility());
        assertEquals(0xFFF4E6CC, ((TextView) grid.getChildAt(1).findViewById(R.id.text_skin)).getCurrentTextColor());

        // a later failed download keeps the skin and its kept zip
        grid.getChildAt(2).performClick();
        HostDownloadManager.localFile = null;
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 2L));
        idle();
        assertEquals(zip.getPath(), PrefUtils.getSkinPath(context));
        assertEquals(0xFF4A3426, background(skins));
    }

    @Test
    public void readingStatsComeFromTheReadingReportedAndRecentShelfKeepsTheLastSevenDays() throws Exception {
        // Two shelf books: book1 never read (recentlyDate 0), and book2 last read 10 days ago (10
        // × 86400000 ms), outside the seven days the recent shelf keeps.
        long read = addShelfBook("book1.epub", "雨后的小城", 0);
        addShelfBook("book2.epub", "星图手记", System.currentTimeMillis() - 10 * 86400000L);
        prefs().edit().putBoolean(MainActivity.PREF_USER_LEARNED_QRCODE, true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the polling lambda store the row it finds.
        View[] row = new View[1];
        waitFor(() -> (row[0] = shelfRow(main.getWindow().getDecorView(), "雨后的小城")) != null);
        // Earlier started activities are cleared so the next one is the reader opened by this
        // click.
        shadowOf(main).clearNextStartedActivities();
        row[0].performClick();
        ActivityController<FBReader> reader = Robolectric.buildActivity(FBReader.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The reader's intent must carry DOWNLOAD_ID equal to the row id returned by addShelfBook.
        assertEquals(read, reader.getIntent().getLongExtra(NavUtil.Key.DOWNLOAD_ID, 0));
        // Taking the reader through pause, stop and destroy ends the reading session, which the
        // statistics below count.
        reader.pause().stop().destroy();

        // The tab button and then the my-reading row open MyInfoActivity from the main screen's
        // next started intent.
        main.findViewById(R.id.radio_button1).performClick();
        main.findViewById(R.id.new_my_yue_re).performClick();
        Activity info = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Polls until the recent shelf shows at least one title, so the statistics have loaded
        // before they are read.
        waitFor(() -> titles(info.findViewById(R.id.recently_fr)).size() > 0);
        // the seconds just spent in the reader, counted (the fallback would say 0小时)
        assertEquals("0分钟", text(info, R.id.today_read));
        assertEquals("0.0小时", text(info, R.id.all_read));
        // One book counted as read; book2's old recently_date keeps it out of the recent list,
        // leaving a single entry.
        assertEquals("1本", text(info, R.id.book_been_readed));
        List<String> recent = titles(info.findViewById(R.id.recently_fr));
        assertEquals(1, recent.size());
        assertTrue(recent.get(0), recent.get(0).contains("雨后的小城"));
        idle();
        saveScreen(info, "myinfo");
    }

    @Test
    public void pushedMessageIsKeptNotifiedListedReadAndDeleted() throws Exception {
        // Setting up the main screen binds the push service, which Utils.hasBind must then report.
        prefs().edit().putBoolean(MainActivity.PREF_USER_LEARNED_QRCODE, true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(Utils.hasBind(context));

        push("新到期刊《城市地理》第3期，欢迎借阅");
        push("您借阅的《星图手记》将于明天到期");
        // Each kept message sends the indicator broadcast; the first notification is expected to
        // carry the later message's text.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.loopeer.android.apps.lreader.push.indicator".equals(i.getAction())));
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("您借阅的《星图手记》将于明天到期", shadowOf(notification).getContentText());
        // Tapping the notification opens MessagesActivity, which is built from that saved intent.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessagesActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<MessagesActivity> controller = Robolectric.buildActivity(MessagesActivity.class, opened).setup();
        MessagesActivity messages = controller.get();
        ListView list = rows(messages);
        // Two rows, newest first, with the unread row drawn in color_404040.
        assertEquals(2, list.getChildCount());
        assertEquals("您借阅的《星图手记》将于明天到期", text(list.getChildAt(0), R.id.text_message_content));
        assertEquals(messages.getResources().getColor(R.color.color_404040),
                ((TextView) list.getChildAt(0).findViewById(R.id.text_message_content)).getCurrentTextColor());
        idle();
        saveScreen(messages, "messages");

        // Opening a row shows its detail; after pause and resume the list redraws that row in the
        // read colour color_c7c6c6.
        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(messages).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, detailIntent).setup().get();
        assertEquals("您借阅的《星图手记》将于明天到期", text(detail, R.id.text_message_detail_content));
        controller.pause().resume();
        list = rows(messages);
        assertEquals(messages.getResources().getColor(R.color.color_c7c6c6),
                ((TextView) list.getChildAt(0).findViewById(R.id.text_message_content)).getCurrentTextColor());

        // edit: tick the read one and delete it, then check all and delete the rest
        messages.findViewById(R.id.view_titlebar_right_text).performClick();
        // Edit mode changes the right title text to the cancel label.
        assertEquals("取消", text(messages, R.id.text_titlebar_right_text));
        list = rows(messages);
        // Ticking row 0, the read message, and deleting it leaves only the earlier message in the
        // database.
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        messages.findViewById(R.id.wrapper_delete).performClick();
        assertEquals(1, Message.getFromDatabase(context).size());
        assertEquals("新到期刊《城市地理》第3期，欢迎借阅", Message.getFromDatabase(context).get(0).message);
        // rows() is called again after each click so the list's children reflect the new state
        // before the next click.
        rows(messages);
        ((CheckBox) messages.findViewById(R.id.checkbox_bottom)).performClick();
        rows(messages);
        messages.findViewById(R.id.wrapper_delete).performClick();
        assertEquals(0, Message.getFromDatabase(context).size());
    }

    @Test
    public void shareCallbacksOpenAndClose() {
        // Both share callback screens finish as soon as they are set up.
        assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    // --- rules ---------------------------------------------------------------------------------

    @Test
    public void pushSwitchedOffKeepsNothingAndNotifiesNothing() throws Exception {
        // One click turns push off; the broadcast message then leaves no row, no notification and
        // no indicator broadcast.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.switch_setting_push).performClick();
        push("不应出现的消息");
        assertEquals(0, Message.getFromDatabase(context).size());
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.loopeer.android.apps.lreader.push.indicator".equals(i.getAction())));
    }

    @Test
    public void messagesEmptyShowsTheEmptyView() {
        // With no messages, the view animator shows its android.R.id.empty child.
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        assertEquals(android.R.id.empty, ((android.widget.ViewAnimator) messages.findViewById(R.id.view_animator))
                .getCurrentView().getId());
    }

    @Test
    public void messagesEditTicksFollowTheMessagesAndSelectAllReachesRowsNotShown() {
        // Thirty messages are saved; the last assertion expects 消息29 to be the first row, since
        // that is the one left.
        for (int i = 0; i < 30; i++) {
            new Message("消息" + i, i).saveToDatabase(context);
        }
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        View edit = messages.findViewById(R.id.view_titlebar_right_text);
        edit.performClick();
        ListView list = rows(messages);
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        // scrolled away and back, the ticked row still shows its tick
        list.setSelection(29);
        rows(messages).setSelection(0);
        assertTrue(((CheckBox) rows(messages).getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        // a new edit session starts with nothing ticked
        edit.performClick();
        edit.performClick();
        messages.findViewById(R.id.wrapper_delete).performClick();
        assertEquals(30, Message.getFromDatabase(context).size());

        // all ticked, then one unticked: the rest go, also those never shown
        edit.performClick();
        ((CheckBox) messages.findViewById(R.id.checkbox_bottom)).performClick();
        rows(messages).getChildAt(0).findViewById(R.id.checkbox).performClick();
        rows(messages);
        messages.findViewById(R.id.wrapper_delete).performClick();
        assertEquals(1, Message.getFromDatabase(context).size());
        assertEquals("消息29", Message.getFromDatabase(context).get(0).message);
    }

    // --- host and helpers ----------------------------------------------------------------------

    /** The host's download manager, telling where a finished download was stored; one with no file failed. */
    @Implements(DownloadManager.class)
    public static class HostDownloadManager extends ShadowDownloadManager {
        static String localFile;

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_STATUS});
            cursor.addRow(new Object[]{localFile, localFile == null ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_SUCCESSFUL});
            return cursor;
        }
    }

    /** The push service delivers a message to the app, as its stand-in leaves to the host. */
    private void push(String message) {
        // The message is broadcast to this app's own package under EXTRA_MESSAGE, and idle() lets
        // the receiver finish before the caller checks the results.
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        idle();
    }

    /** A finished plain download on the shelf, read last at recentlyDate (0: never). */
    private long addShelfBook(String file, String title, long recentlyDate) throws Exception {
        // Copies the fixture from stubs/server/data into the files directory under a name taken
        // from the title.
        File dest = new File(context.getFilesDir(), "loopeer/epub/" + title + ".epub");
        dest.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/data", file), dest.toPath());
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("uri", "http://lib.periodicals.example/files/" + file);
        values.put("hint", dest.getPath());
        values.put("title", title);
        values.put("resource_type", "book");
        values.put("resource_id", title);
        // customer_data wraps the title as both Guid and BookName, with a 30-day loan:
        // expired_date is now plus 30 × 86400000 ms.
        values.put("customer_data", "{\"BookInfo\":{\"Guid\":\"" + title + "\",\"BookName\":\"" + title + "\",\"ExpiredDay\":30}}");
        values.put("expired_day", 30);
        values.put("borrow_date", now);
        values.put("expired_date", now + 30 * 86400000L);
        values.put("decryption", 0);
        // The row is inserted paused and the update waits until it reports STATUS_PAUSED_BY_APP,
        // so the success status is written only after the row has settled as paused.
        values.put("control", Downloads.Impl.CONTROL_PAUSED);
        Uri uri = context.getContentResolver().insert(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, values);
        waitFor(() -> status(uri) == Downloads.Impl.STATUS_PAUSED_BY_APP);
        values.clear();
        values.put("status", Downloads.Impl.STATUS_SUCCESS);
        values.put("control", Downloads.Impl.CONTROL_RUN);
        // Total and current bytes both equal the file length, so the download reads as complete.
        values.put("total_bytes", dest.length());
        values.put("current_bytes", dest.length());
        // recently_date is written only when it is positive; 0 leaves the column unset, meaning
        // never read.
        if (recentlyDate > 0) {
            values.put("recently_date", recentlyDate);
        }
        context.getContentResolver().update(uri, values, null, null);
        // The row id is the last segment of the inserted URI; the reader's DOWNLOAD_ID is compared
        // against it.
        return Long.parseLong(uri.getLastPathSegment());
    }

    private int status(Uri row) {
        // Returns 0 when the row cannot be read, so the polling caller simply keeps waiting.
        try (Cursor cursor = context.getContentResolver().query(row, new String[]{"status"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * A depth-first search for a shown shelf item, either a ShelfGridItemView or a class named
     * ShelfListItemView..., whose title contains the given text; the first match in child order
     * wins, and null means none.
     */
    private static View shelfRow(View view, String title) {
        if (view instanceof ShelfGridItemView || view.getClass().getSimpleName().startsWith("ShelfListItemView")) {
            TextView name = (TextView) view.findViewById(R.id.text_shelf_title);
            return view.isShown() && name != null && name.getText().toString().contains(title) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = shelfRow(((ViewGroup) view).getChildAt(i), title);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Collects titles only from ShelfGridItemView items, in child order; other views are searched
     * through but add nothing.
     */
    private static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        if (view instanceof ShelfGridItemView) {
            titles.add(((TextView) view.findViewById(R.id.text_shelf_title)).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return titles;
    }

    /**
     * Row 0 is the first visible row after this layout, which the tests use as the newest message.
     */
    private static ListView rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // a layout pass at the list's own size binds the rows
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /**
     * getNextStartedActivity consumes the intent, so each call checks only what that click
     * started; the intent is returned for further checks on its extras.
     */
    private static Intent assertOpens(Activity activity, int row, Class<?> screen) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Polls until the fragment tagged CustomerDialogFragment exists and has created its view,
     * since the tests read text from that view.
     */
    private static DialogFragment waitForDialog(Activity activity) throws Exception {
        DialogFragment[] dialog = new DialogFragment[1];
        waitFor(() -> (dialog[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CustomerDialogFragment")) != null
                && dialog[0].getView() != null);
        return dialog[0];
    }

    /**
     * Reads the window's decor background colour, which the skin tests expect to be a
     * ColorDrawable.
     */
    private static int background(Activity activity) {
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
