/*
 * Robolectric tests of the app's audio features, driven through MainActivity against a local
 * TestServer. Each test scans an item's address to open its info pane, and most borrow the item
 * through a confirm dialog. Many then batch-download every chapter before they play, pause, skip
 * or repeat tracks, handle phone calls and notifications, set the sleep timer or reopen the item
 * from the shelf. setUp resets shared statics, wifi and the fake media engine before the activity
 * is built. Network and download work runs off the main thread, so the tests poll with waitFor and
 * idle the main looper. Timed behaviour is reached by idling the main looper for a set length.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.loopeer.android.apps.lreader.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.support.v4.view.ViewPager;

import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.VideoActivity;
import com.loopeer.android.apps.lreader.ui.activities.VideoDownLoadActivity;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;
import com.loopeer.android.apps.lreader.ui.fragments.PlayerFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoListFrDialog;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;
import com.loopeer.android.apps.lreader.ui.views.ShelfListItemView;
import com.loopeer.android.apps.lreader.ui.views.VisualizerView;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.providers.downloads.Downloads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * The default item, number 1. Other tests use number 2 (a second item), number 3 (no chapter
     * list) and number 999 (unknown to the server).
     */
    private static final String AUDIO = "http://duoting.periodicals.example/a?i=1&s=7";
    private static final String[] CHAPTERS = {"山海故事 第1集", "山海故事 第2集", "山海故事 第3集"};
    /**
     * Every track lasts this long, so idling the main looper for TRACK_MS ends exactly one track.
     * endTrack and the track-end steps depend on this.
     */
    private static final int TRACK_MS = 3000;

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MediaPlayerService service;

    @Before
    public void setUp() {
        // The server starts first because the activity starts loading as soon as it is built.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // a new process: the app's statics start over
        VideoChildsAdapter.partentstate = android.app.DownloadManager.STATUS_FAILED;
        // These playback-mode flags are statics, so a repeat mode set by one test would otherwise
        // carry into the next.
        MainActivity.repeatEnabled = MainActivity.repeatOnceEnabled = MainActivity.nextControllerClicked = false;
        // Wifi must be reported before the activity is built, because the first loads read
        // connectivity.
        network(ConnectivityManager.TYPE_WIFI);
        // the host's media engine: every source plays for TRACK_MS
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        firstStartDone(false);
        // The player service is bound before the activity exists. Tests later call its
        // onStartCommand directly, using this instance.
        service = hostBindsPlayer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void audioInfoShowsHeaderAndChapters() throws Exception {
        View pane = scan(activity, AUDIO);
        ListView list = waitForList(pane);
        assertEquals("山海故事", text(pane, R.id.text_videoinfo_name));
        assertEquals("主播：陈默 ", text(pane, R.id.text_videoinfo_kind));
        // The list has one header row before the chapters, so three chapters give a count of 4.
        // The chapter and row helpers add 1 for the same reason.
        assertEquals(1 + CHAPTERS.length, list.getCount());
        for (int i = 0; i < CHAPTERS.length; i++) {
            assertEquals(CHAPTERS[i], chapter(list, i).Title);
        }
        assertEquals("借阅", text(pane, R.id.btn_videoinfo));
    }

    @Test
    public void unknownAudioShowsTheServersMessage() throws Exception {
        View pane = scan(activity, "http://duoting.periodicals.example/a?i=999&s=7");
        BetterViewAnimator animator = (BetterViewAnimator) pane.findViewById(R.id.view_animator);
        // The animator shows its empty child instead of the list, and that child carries the
        // server's message for item 999.
        waitFor(() -> animator.getCurrentView().getId() == android.R.id.empty);
        assertEquals("未找到该音频（编号 999）", text(pane, android.R.id.empty));
    }

    /**
     * Has no assertion: the test passes as long as borrowing, the batch-download tap and reopening
     * over a stored chapter row all finish without throwing.
     */
    @Test
    public void anItemWithNoChapterListIgnoresBatchDownloadAndItsKeptRows() throws Exception {
        String item = "http://duoting.periodicals.example/a?i=3&s=7";
        View pane = borrow(item);
        pane.findViewById(R.id.btn_videoinfo).performClick(); // no chapters to choose from yet
        idle();
        // a chapter row kept for the item: the pane opens again over it
        VideosChilds kept = new VideosChilds();
        kept.Title = "河岸来信 第1集";
        kept.Sequence = "1";
        kept.partentID = "AU0003";
        kept.FileURL = "http://duoting.periodicals.example/files/audio1-1.mp3";
        // The chapter row is stored directly through DownloadUtil. The wait below confirms that
        // the row exists before the pane is opened again.
        DownloadUtil.downloadVideoItem(kept, activity, null);
        waitFor(() -> rows("mp3") == 1);
        waitForList(scan(activity, item));
        // Gives background work half a second to post its results, then runs those posts on the
        // main looper.
        Thread.sleep(500);
        idle();
    }

    /**
     * Has no assertion: it passes if the server's answer, arriving after the activity is
     * destroyed, causes no exception.
     */
    @Test
    public void anAnswerArrivingAfterTheUserLeftIsDropped() throws Exception {
        scan(activity, AUDIO);
        controller.pause().stop().destroy();
        // Long enough for the scan's answer to come back after the destroy.
        Thread.sleep(1500);
        idle();
    }

    @Test
    public void borrowShelvesTheItemAndUnlocksItsChapters() throws Exception {
        View pane = scan(activity, AUDIO);
        ListView list = waitForList(pane);
        waitFor(() -> text(pane, R.id.btn_videoinfo).equals("借阅"));
        // Before borrowing, a chapter's download icon only shows a toast and stores no download
        // row.
        row(list, 0).findViewById(R.id.video_item_im).performClick();
        assertEquals("请先借阅", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("mp3"));

        pane.findViewById(R.id.btn_videoinfo).performClick();
        // clickDialogButton returns the dialog's message. Only its start and end are checked
        // because the middle varies.
        String tips = clickDialogButton(activity, "CustomerDialogFragment", android.R.id.button1);
        assertTrue(tips, tips.startsWith("确定借阅《山海故事》吗？借期30天，来自") && tips.endsWith("可同时借阅3部。"));
        waitFor(() -> text(pane, R.id.btn_videoinfo).equals("批量下载"));
        // Reset so the null check below proves the second tap raised no toast at all.
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.video_item_im).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("mp3"));

        pane.findViewById(R.id.view_titlebar_left).performClick();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        View audioPage = null;
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof VideoFragment) audioPage = page.getView();
        }
        // A copy that never changes, so the lambda below can capture it; audioPage itself is
        // reassigned in the loop.
        View shelf = audioPage;
        waitFor(() -> shelfRow(shelf) != null);

        // another item, not borrowed, keeps its chapters locked
        View other = scan(activity, "http://duoting.periodicals.example/a?i=2&s=7");
        ListView otherList = waitForList(other);
        waitFor(() -> text(other, R.id.text_videoinfo_name).equals("林间夜话") && text(other, R.id.btn_videoinfo).equals("借阅"));
        row(otherList, 0).findViewById(R.id.video_item_im).performClick();
        assertEquals("请先借阅", ShadowToast.getTextOfLatestToast());
        // Still 1: the locked tap on the second item added no row.
        assertEquals(1, rows("mp3"));
    }

    @Test
    public void downloadThenDeleteOneChapter() throws Exception {
        View pane = borrow();
        ListView list = (ListView) pane.findViewById(android.R.id.list);
        row(list, 0).findViewById(R.id.video_item_im).performClick();
        // 8 is the state every chapter reaches in borrowAndDownloadAll once its file is in place;
        // -1 is the state of a chapter that was never fetched.
        waitFor(() -> chapter(list, 0).downloadState == 8);
        File file = new File(chapter(list, 0).localPath);
        // The stored file must match the server's source byte for byte in length.
        assertEquals(new File("stubs/server/data/audio1-1.mp3").length(), file.length());
        assertEquals(-1, chapter(list, 1).downloadState);

        row(list, 0).findViewById(R.id.video_item_im).performClick();
        // In this dialog, button2 confirms the delete. The returned message names the chapter.
        String ask = clickDialogButton(activity, "CustomerDialogFragment", android.R.id.button2);
        assertEquals("确认删除：" + CHAPTERS[0], ask);
        assertEquals(-1, chapter(list, 0).downloadState);
        // Both the file and its download row disappear in the background, so the test waits for
        // both.
        waitFor(() -> !file.exists() && rows("mp3") == 0);
    }

    @Test
    public void batchDownloadEnqueuesTheTickedChapters() throws Exception {
        View pane = borrow();
        ListView list = (ListView) pane.findViewById(android.R.id.list);
        VideoDownLoadActivity chooser = openBatchDownload(pane);
        ListView choices = (ListView) chooser.findViewById(android.R.id.list);
        assertEquals(CHAPTERS.length, choices.getCount());
        // The check box ticks every chapter, and the tap on item 0 then unticks the first one. Of
        // three chapters, chapters 1 and 2 are left, which gives two rows and a first chapter
        // still at -1. The chooser's list has no header, so positions match the chapter indexes.
        chooser.findViewById(R.id.download_check).performClick();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        returnBatchChoice(chooser);
        waitFor(() -> chapter(list, 1).downloadState == 8 && chapter(list, 2).downloadState == 8);
        assertEquals(-1, chapter(list, 0).downloadState);
        assertEquals(2, rows("mp3"));
    }

    @Test
    public void batchDownloadGivenNoListChoosesNothing() {
        // Given an empty Bundle, the chooser must still return RESULT_OK, with an empty
        // download_count list, after select-all and confirm.
        VideoDownLoadActivity chooser = Robolectric.buildActivity(VideoDownLoadActivity.class,
                new Intent().putExtra("download_list", new Bundle())).setup().get();
        chooser.findViewById(R.id.download_check).performClick();
        chooser.findViewById(R.id.download_now).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(shadowOf(chooser).getResultIntent().getBundleExtra("download_count")
                .getParcelableArrayList("download_count").isEmpty());
    }

    @Test
    public void playPauseNextPreviousMiniBarAndTrackEnd() throws Exception {
        View pane = borrowAndDownloadAll();
        ListView list = (ListView) pane.findViewById(android.R.id.list);
        PlayerFragment player = play(list, 0);
        View container = activity.findViewById(R.id.player_info_frag_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The player must read the downloaded file, not the remote address.
        assertEquals(DataSource.toDataSource(chapter(list, 0).localPath), shadowOf(player.mMediaPlayer).getDataSource());

        // The same control toggles pause and resume.
        click(player, R.id.main_track_controller);
        assertFalse(player.mMediaPlayer.isPlaying());
        click(player, R.id.main_track_controller);
        assertTrue(player.mMediaPlayer.isPlaying());

        click(player, R.id.player_next);
        assertPlaying(player, 1);
        click(player, R.id.player_previous);
        assertPlaying(player, 0);

        click(player, R.id.player_collapse);
        // Collapsing swaps the full player for the small bar, which keeps the current chapter's
        // title.
        assertEquals(View.VISIBLE, player.smallPlayer.getVisibility());
        assertEquals(View.GONE, player.playre.getVisibility());
        assertEquals(CHAPTERS[0], text(player.smallPlayer, R.id.small_player_title));
        click(player, R.id.small_player);
        assertEquals(View.GONE, player.smallPlayer.getVisibility());
        assertEquals(View.VISIBLE, player.playre.getVisibility());

        // Running out the first track moves playback on to chapter 1 in the default mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        assertPlaying(player, 1);
    }

    @Test
    public void aShorterChapterListForgetsTheRowPlayedBefore() throws Exception {
        ListView list = (ListView) borrowAndDownloadAll().findViewById(android.R.id.list);
        // Marks row 2 as the one playing. The adapter is then replaced with a one-chapter list, so
        // the index 2 left from that tap lies past the new list's end. Tapping row 0 must still
        // mark it as playing.
        row(list, 2).findViewById(R.id.item_im).performClick();
        idle();
        ((VideoChildsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .replaceWith(new ArrayList<>(Collections.singletonList(chapter(list, 0))));
        idle();
        row(list, 0).findViewById(R.id.item_im).performClick();
        assertEquals(1, chapter(list, 0).isPlaying);
    }

    @Test
    public void lastTrackStopsUnlessRepeatedAndRepeatOneReplays() throws Exception {
        PlayerFragment player = play(borrowAndDownloadAll(), 2);
        // In the default mode, playback stops when the last chapter ends.
        endTrack();
        assertFalse(player.mMediaPlayer.isPlaying());

        // The repeat button cycles through three modes, which the label shows. In list repeat, the
        // last chapter wraps round to chapter 0. In repeat-one, chapter 0 plays again. A third
        // click returns to the default order.
        click(player, R.id.player_repeat);
        assertEquals("列表循环", text(player.getView(), R.id.player_repeat));
        // Playback stopped at the end of the track, so it is restarted before the wrap-around is
        // tested.
        click(player, R.id.main_track_controller);
        endTrack();
        assertPlaying(player, 0);

        click(player, R.id.player_repeat);
        assertEquals("单集循环", text(player.getView(), R.id.player_repeat));
        endTrack();
        assertPlaying(player, 0);

        click(player, R.id.player_repeat);
        assertEquals("顺序播放", text(player.getView(), R.id.player_repeat));
    }

    @Test
    public void aCallPausesPlaybackAndItsEndResumesIt() throws Exception {
        PlayerFragment player = play(borrowAndDownloadAll(), 0);
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.mMediaPlayer.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.mMediaPlayer.isPlaying());

        // answered
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.mMediaPlayer.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.mMediaPlayer.isPlaying());

        // paused by the user: neither an answered call nor an outgoing one starts it
        click(player, R.id.main_track_controller);
        // A call that starts while the user has paused leaves playback paused once the call ends,
        // whether the call is answered or outgoing.
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.mMediaPlayer.isPlaying());
        call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.mMediaPlayer.isPlaying());
    }

    /**
     * Sets each call state in order and idles after each one, so every transition reaches the
     * app's phone-state handling on its own.
     */
    private void call(int... states) {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        for (int state : states) {
            shadowOf(phone).setCallState(state);
            idle();
        }
    }

    @Test
    public void notificationShowsTheTitleAndItsActionsReachThePlayer() throws Exception {
        PlayerFragment player = play(borrowAndDownloadAll(), 0);
        Intent start = null;
        // Keeps the last service start with action_play. Robolectric only records started
        // services, so the test hands that intent to onStartCommand itself, with increasing start
        // ids.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if ("action_play".equals(started.getAction())) start = started;
        }
        assertEquals(MediaPlayerService.class.getName(), start.getComponent().getClassName());
        service.onStartCommand(start, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification is posted under id 1.
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals(CHAPTERS[0], shadowOf(notification).getContentTitle());

        // Action 1 of the notification toggles playback and action 2 skips to the next chapter.
        // Their saved intents are replayed through the service.
        Intent toggle = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        service.onStartCommand(toggle, 0, 2);
        assertFalse(player.mMediaPlayer.isPlaying());
        Intent next = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        service.onStartCommand(next, 0, 3);
        idle();
        assertPlaying(player, 1);

        // Destroying the activity must also cancel the notification.
        controller.pause().stop().destroy();
        assertEquals(null, shadowOf(nm).getNotification(1));
    }

    @Test
    public void playlistPlaysTheChosenChapterAndTheTimerStopsPlayback() throws Exception {
        // A two-hour track, so no track ends during the timer's minutes and only the timer can
        // stop playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2 * 60 * 60 * 1000, 0));
        PlayerFragment player = play(borrowAndDownloadAll(), 0);
        click(player, R.id.player_list);
        ListView playlist = dialogList("playlist");
        assertEquals(CHAPTERS.length, playlist.getCount());
        // The playlist has no header row, so position 2 is chapter 2. The player is then read
        // again from the activity before it is checked.
        playlist.performItemClick(playlist.getChildAt(2), 2, 2);
        idle();
        player = activity.playerFragment;
        assertPlaying(player, 2);

        // a new choice replaces the one before it
        click(player, R.id.player_timer);
        ListView timer = dialogList("timer");
        // The first choice, item 2, is replaced by item 0, which is saved under NOWTIMER.
        timer.performItemClick(timer.getChildAt(2), 2, 2);
        click(player, R.id.player_timer);
        timer = dialogList("timer");
        assertEquals("15分钟后", ((VideosChilds) timer.getItemAtPosition(0)).Title);
        timer.performItemClick(timer.getChildAt(0), 0, 0);
        assertEquals("15分钟后", PreferenceManager.getDefaultSharedPreferences(app).getString("NOWTIMER", ""));
        // At 14 of 15 minutes playback continues. The 15th minute stops it and hides the player
        // container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(player.mMediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(player.mMediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.player_info_frag_container).getVisibility());
        click(player, R.id.main_track_controller);
        // After the user resumes, 50 more minutes pass without a stop, so the timer that has run
        // out does not fire again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(50));
        assertTrue(player.mMediaPlayer.isPlaying());
    }

    @Test
    public void theTimerDialogOutlivesARotation() throws Exception {
        new VideoListFrDialog(activity, 2).show(activity.getSupportFragmentManager(), "timer"); // as the player shows it
        // After recreate, the timer dialog is looked up in the new activity's fragment manager and
        // must still save the choice.
        controller.recreate();
        activity = controller.get();
        ListView timer = dialogList("timer");
        timer.performItemClick(timer.getChildAt(1), 1, 1);
        assertEquals("30分钟后", PreferenceManager.getDefaultSharedPreferences(app).getString("NOWTIMER", ""));
    }

    @Test
    public void offlineTheShelfReopensTheItemAndPlaysIt() throws Exception {
        View pane = borrowAndDownloadAll();
        pane.findViewById(R.id.view_titlebar_left).performClick();
        assertEquals(View.GONE, pane.getVisibility());
        // Any type other than wifi leaves no active network, so the shelf and the reopened pane
        // must work from what is already stored.
        network(-1);
        View row = waitForShelfRow(activity);
        row.performClick();
        idle();
        View reopened = activity.findViewById(R.id.video_info_frag_container);
        assertEquals(View.VISIBLE, reopened.getVisibility());
        ListView list = (ListView) reopened.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 1 + CHAPTERS.length);
        // Once every chapter is downloaded, the pane's main button reads as play rather than batch
        // download.
        assertEquals("播放", text(reopened, R.id.btn_videoinfo));
        assertEquals("山海故事", text(reopened, R.id.text_videoinfo_name));
        reopened.findViewById(R.id.btn_videoinfo).performClick();
        idle();
        assertPlaying(activity.playerFragment, 0);
        // the screen turns: the app goes on, and the item plays again from its row
        activity = controller.recreate().get();
        waitForShelfRow(activity).performClick();
        idle();
        View again = activity.findViewById(R.id.video_info_frag_container);
        ListView list2 = (ListView) again.findViewById(android.R.id.list);
        waitFor(() -> list2.getCount() == 1 + CHAPTERS.length);
        again.findViewById(R.id.btn_videoinfo).performClick();
        idle();
        assertPlaying(activity.playerFragment, 0);
    }

    @Test
    public void theShelfReopensTheItemAfterABookPane() throws Exception {
        borrowAndDownloadAll().findViewById(R.id.view_titlebar_left).performClick();
        View row = waitForShelfRow(activity);
        row.performClick();
        // Opens a book pane in between. The same shelf row must then put the audio info fragment
        // back into its container.
        scan(activity, "http://lib.periodicals.example/GetBookDownload?b=2&id=1");
        row.performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.video_info_frag_container) instanceof VideoInfoFragment);
    }

    @Test
    public void visualizerCapturesArePaintedOneAtATime() throws Exception {
        PlayerFragment player = play(borrowAndDownloadAll(), 0);
        player.mVisualizer.setEnabled(false);
        // Android's Visualizer rejects a capture-size change while it is enabled, so it is turned
        // off around the change.
        player.mVisualizer.setCaptureSize(128);
        player.mVisualizer.setEnabled(true);
        // dots[0] counts circles being drawn, dots[1] is the highest count seen at once and
        // dots[2] counts finished circles. The 1 ms sleep widens the window, so overlapping draws
        // would push dots[1] above 1.
        int[] dots = new int[3]; // being drawn, most at once, drawn
        MainActivity.cacheCanvas = new Canvas(VisualizerView.bmp) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                synchronized (dots) { dots[1] = Math.max(dots[1], ++dots[0]); }
                try { Thread.sleep(1); } catch (InterruptedException e) { }
                synchronized (dots) { dots[0]--; dots[2]++; }
            }
        };
        shadowOf(player.mVisualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // i * 7 % 120 keeps every byte between 0 and 119, so none is negative.
                for (int i = 0; i < fft.length; i++) fft[i] = (byte) (i * 7 % 120);
                return Visualizer.SUCCESS;
            }
        });
        for (int i = 0; i < 4; i++) shadowOf(player.mVisualizer).triggerDataCapture();
        // Four captures must each finish 64 − 16 = 48 circles, 192 in all, and the highest count
        // seen at once must stay at 1.
        waitFor(() -> { synchronized (dots) { return dots[2] == 4 * (64 - 16); } });
        assertEquals(1, dots[1]);
    }

    @Test
    public void videoScreenPlaysAFileOrAnAddress() throws Exception {
        File file = new File(app.getFilesDir(), "clip.mp4");
        NavUtil.startVideoWatchActivity(activity, file.getPath(), true);
        // A local path is given to the VideoView as a path, and playback starts at once.
        VideoView local = videoView(shadowOf(activity).getNextStartedActivity());
        assertEquals(file.getPath(), shadowOf(local).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(local).getCurrentVideoState());

        String url = "http://duoting.periodicals.example/files/audio1-1.mp3";
        NavUtil.startVideoWatchActivity(activity, url, false);
        VideoView remote = videoView(shadowOf(activity).getNextStartedActivity());
        assertEquals(url, shadowOf(remote).getVideoURIString());
        // A remote address is given as a URI, and the end of playback finishes the video screen.
        shadowOf(remote).getOnCompletionListener().onCompletion(null);
        assertTrue(((Activity) remote.getContext()).isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lookAtThePaneAndThePlayer() throws Exception {
        View pane = borrowAndDownloadAll();
        Thread.sleep(500); // covers arrive through Picasso
        idle();
        saveScreen(activity, "audio_pane");
        PlayerFragment player = play((ListView) pane.findViewById(android.R.id.list), 0);
        // the host's capture size: a device's default is its largest
        player.mVisualizer.setEnabled(false);
        player.mVisualizer.setCaptureSize(1024);
        player.mVisualizer.setEnabled(true);
        ShadowVisualizer visualizer = shadowOf(player.mVisualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                for (int i = 0; i < fft.length; i++) fft[i] = (byte) (i * 7 % 120);
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
        // Waits until the visualizer bitmap holds any painted pixel before the player screenshot.
        waitFor(() -> painted(VisualizerView.bmp));
        Thread.sleep(300);
        idle();
        saveScreen(activity, "audio_player");
        click(player, R.id.player_collapse);
        // Gives the collapse 600 ms of main-looper time before the small bar is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        saveScreen(activity, "audio_player_mini");
    }

    // --- helpers -------------------------------------------------------------------------------

    private View borrow() throws Exception {
        return borrow(AUDIO);
    }

    /**
     * Waits for the borrow label, confirms the dialog, then waits until the button shows the
     * batch-download label, which means the item is borrowed.
     */
    private View borrow(String item) throws Exception {
        View pane = scan(activity, item);
        waitForList(pane);
        waitFor(() -> text(pane, R.id.btn_videoinfo).equals("借阅"));
        pane.findViewById(R.id.btn_videoinfo).performClick();
        clickDialogButton(activity, "CustomerDialogFragment", android.R.id.button1);
        waitFor(() -> text(pane, R.id.btn_videoinfo).equals("批量下载"));
        return pane;
    }

    /**
     * Ticks every chapter in the chooser and waits for the play label, then checks that each
     * chapter reached state 8.
     */
    private View borrowAndDownloadAll() throws Exception {
        View pane = borrow();
        ListView list = (ListView) pane.findViewById(android.R.id.list);
        VideoDownLoadActivity chooser = openBatchDownload(pane);
        chooser.findViewById(R.id.download_check).performClick();
        returnBatchChoice(chooser);
        waitFor(() -> text(pane, R.id.btn_videoinfo).equals("播放"));
        for (int i = 0; i < CHAPTERS.length; i++) {
            assertEquals(8, chapter(list, i).downloadState);
        }
        return pane;
    }

    private VideoDownLoadActivity openBatchDownload(View pane) {
        // Cleared so the peek below sees the intent from this click and not an older one.
        shadowOf(activity).clearNextStartedActivities();
        pane.findViewById(R.id.btn_videoinfo).performClick();
        // Peeking leaves the request queued; returnBatchChoice takes it later to match the result
        // to it.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(VideoDownLoadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoDownLoadActivity.class, intent).setup().get();
    }

    /**
     * Confirms the chooser and passes its result code and intent back to the main activity as the
     * answer to its request, then runs the resulting work.
     */
    private void returnBatchChoice(VideoDownLoadActivity chooser) {
        chooser.findViewById(R.id.download_now).performClick();
        assertTrue(chooser.isFinishing());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    private PlayerFragment play(View pane, int position) throws Exception {
        return play((ListView) pane.findViewById(android.R.id.list), position);
    }

    /** A tap on a chapter's row. */
    private PlayerFragment play(ListView list, int position) throws Exception {
        // Adds 1 for the header row, both as the child index and as the item position. This
        // assumes the list is not scrolled.
        list.performItemClick(list.getChildAt(position + 1), position + 1, position + 1);
        idle();
        PlayerFragment player = activity.playerFragment;
        assertPlaying(player, position);
        return player;
    }

    private void assertPlaying(PlayerFragment player, int position) {
        // Idles first so that queued player updates land before the position, title and playing
        // state are checked.
        idle();
        assertEquals(position, player.playposition);
        assertEquals(CHAPTERS[position], text(player.getView(), R.id.player_title));
        assertTrue(player.mMediaPlayer.isPlaying());
    }

    private void endTrack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
    }

    private void click(PlayerFragment player, int id) {
        player.getView().findViewById(id).performClick();
        idle();
    }

    private ListView dialogList(String tag) {
        idle();
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ListView list = (ListView) dialog.getDialog().findViewById(android.R.id.list);
        // Robolectric does not lay out the dialog, so the list is measured and laid out by hand.
        // Without this, getChildAt would find no row views to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1200);
        return list;
    }

    private ListView waitForList(View pane) throws Exception {
        BetterViewAnimator animator = (BetterViewAnimator) pane.findViewById(R.id.view_animator);
        waitFor(() -> animator.getCurrentView().getId() == android.R.id.list);
        return (ListView) pane.findViewById(android.R.id.list);
    }

    private static VideosChilds chapter(ListView list, int i) {
        return (VideosChilds) list.getItemAtPosition(i + 1);
    }

    private static View row(ListView list, int i) {
        // getChildAt counts only rows on screen, so the first visible position is subtracted. With
        // the list scrolled by two, chapter 2 becomes child 1.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private int rows(String type) {
        // Counts the download rows of one resource type that are not marked deleted. The try block
        // closes the cursor.
        try (Cursor c = app.getContentResolver().query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, new String[]{"_id"},
                "resource_type=? AND deleted=0", new String[]{type}, null)) {
            return c.getCount();
        }
    }

    private VideoView videoView(Intent intent) {
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return (VideoView) Robolectric.buildActivity(VideoActivity.class, intent).setup().get().findViewById(R.id.video_view);
    }

    /**
     * Only TYPE_WIFI gives a connected network. Any other value, such as -1, leaves wifi, mobile
     * and the active network all empty.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : null);
    }

    private static boolean painted(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Any non-zero pixel counts as painted, since an untouched bitmap holds only zero pixels.
        for (int pixel : pixels) {
            if (pixel != 0) return true;
        }
        return false;
    }
}
