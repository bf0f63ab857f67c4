/*
 * Robolectric tests that drive the app's screens as a user would: they launch MainActivity with
 * the player service bound, follow each started intent into the next activity, click views and
 * press Back, then check visibility, finishing state, preferences, toasts and dialogs. The helpers
 * main, follow and back each drain the main looper after acting, so posted work has run before any
 * assertion. Each test first sets the first-start preferences, because what MainActivity starts
 * depends on them. Tests that need server replies call TestServer.start before the step that
 * fetches.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.loopeer.android.apps.lreader.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.AboutActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingActivity;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.MyHighLightActivity;
import com.loopeer.android.apps.lreader.ui.activities.MyInfoActivity;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.activities.SettingActivity;
import com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity;
import com.loopeer.android.apps.lreader.ui.activities.tips.QrTipsActivity;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The player service is bound before the activity is built, as the host would do it. The idle
     * after setup lets posted start work run, such as handing on to the guide or the QR tips,
     * before callers read the next started intent.
     */
    static MainActivity main() {
        hostBindsPlayer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * The target class is checked before the activity is built, so a wrong hand-off fails here by
     * name. An intent without a component throws a NullPointerException on getComponent().
     */
    static <T extends Activity> T follow(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Only the key-down event of Back is sent. The idle afterwards runs whatever the handler
     * posted, so visibility and toasts can be checked at once.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Finds a page by the tag format that FragmentPagerAdapter gives its fragments,
     * "android:switcher:<pager id>:<position>". Only pages the pager has already created are
     * found; for any other page, findFragmentByTag gives null and page.getView() throws.
     */
    private static View guidePage(WelcomeActivity guide, int position) {
        Fragment page = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return page.getView().findViewById(R.id.image_icon);
    }

    /**
     * A click on page 0's icon must leave the guide open. The pager then moves to pages 1, 2 and 3
     * in turn, idling after each so every page's fragment is attached before guidePage looks it
     * up. It always ends on index 3, the last of the four pages.
     */
    private static WelcomeActivity swipeToLastPage(WelcomeActivity guide) {
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        guidePage(guide, 0).performClick();
        assertFalse("only the last page closes the guide", guide.isFinishing());
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i);
            idle();
        }
        return guide;
    }

    /**
     * With the first-enter value cleared, MainActivity finishes at once and starts the guide with
     * from_start set to true. A click on the last page stores the app version as the first-enter
     * value and starts a new MainActivity, which stays open on the shelf tab.
     */
    @Test
    public void firstStartShowsTheGuideThenTheMainScreen() {
        CommonPreferences.getInstance(app()).setFirstEnterAPP("");
        MainActivity launcher = main();
        assertTrue(launcher.isFinishing());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("from_start", false));

        WelcomeActivity guide = swipeToLastPage(follow(intent, WelcomeActivity.class));
        guidePage(guide, 3).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(LReaderApplication.getInstance().getVersion(), CommonPreferences.getInstance(app()).getFirstEnterAPP());

        MainActivity main = follow(shadowOf(guide).getNextStartedActivity(), MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_shelf).getVisibility());
    }

    @Test
    public void guideFromSettingsOnlyCloses() {
        CommonPreferences.getInstance(app()).setFirstEnterAPP("0.9");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.view_setting_welcome).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The default here is true, so this passes only if SettingActivity puts from_start into
        // the intent explicitly as false.
        assertFalse(intent.getBooleanExtra("from_start", true));

        WelcomeActivity guide = swipeToLastPage(follow(intent, WelcomeActivity.class));
        guidePage(guide, 3).performClick();
        assertTrue(guide.isFinishing());
        // Opened from the settings, the last page only finishes the guide: no activity is started
        // and the stored "0.9" is left as it was.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertEquals("0.9", CommonPreferences.getInstance(app()).getFirstEnterAPP());
    }

    @Test
    public void guideRecreatedByTheSystemStillClosesFromItsLastPage() {
        CommonPreferences.getInstance(app()).setFirstEnterAPP("");
        // The guide is built directly with from_start set to true, as MainActivity would start it,
        // without going through the launcher.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("from_start", true)).setup();
        swipeToLastPage(controller.get());
        // recreate() tears the guide down and builds it again from its saved state, as the system
        // does. The idle lets the restored pager fragments attach before page 3 is looked up, and
        // the last page must still record the version.
        WelcomeActivity guide = controller.recreate().get();
        idle();
        guidePage(guide, 3).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(LReaderApplication.getInstance().getVersion(), CommonPreferences.getInstance(app()).getFirstEnterAPP());
    }

    @Test
    public void qrTipsShowOnceThenTheStartChecksForUpdates() throws Exception {
        // Guide already seen but QR tips not, so MainActivity hands on to QrTipsActivity.
        firstStartDone(false);
        MainActivity main = main();
        QrTipsActivity tips = follow(shadowOf(main).getNextStartedActivity(), QrTipsActivity.class);

        // Tapping the QR overlay starts the scanner and leaves the tips open; only the second
        // overlay closes them and stores qrcode_learned.
        tips.findViewById(R.id.qrcode_overlay).performClick();
        Intent scan = shadowOf(tips).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        tips.findViewById(R.id.view_first_overlay).performClick();
        assertTrue(tips.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("qrcode_learned", false));

        // The server is started before the second MainActivity, so that start's update check gets
        // a reply from 127.0.0.1.
        TestServer.start();
        MainActivity again = main();
        assertNull("no tips the second time", shadowOf(again).getNextStartedActivity());
        // The update reply comes back on another thread and only then posts the dialog. The loop
        // therefore sleeps in real time, up to 100 × 50 ms (about 5 s), idling each time. If the
        // dialog never appears, update is null and the next line throws.
        for (int i = 0; i < 100 && again.getFragmentManager().findFragmentByTag(CustomerDialogFragment.TAG) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        CustomerDialogFragment update = (CustomerDialogFragment) again.getFragmentManager().findFragmentByTag(CustomerDialogFragment.TAG);
        assertEquals("立即更新", ((TextView) update.getView().findViewById(android.R.id.button2)).getText().toString());
    }

    /**
     * Native graphics mode draws real pixels; the scan and player steps run under it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsAndBack() throws Exception {
        firstStartDone(true);
        MainActivity main = main();
        View shelf = main.findViewById(R.id.container_shelf), my = main.findViewById(R.id.container_fr);
        // radio_button1 shows the My container and hides the shelf; radio_button0 switches back.
        main.findViewById(R.id.radio_button1).performClick();
        assertEquals(View.GONE, shelf.getVisibility());
        assertEquals(View.VISIBLE, my.getVisibility());
        main.findViewById(R.id.radio_button0).performClick();
        assertEquals(View.VISIBLE, shelf.getVisibility());
        assertEquals(View.GONE, my.getVisibility());

        TestServer.start();
        // Delivers a QR text through the scan flow, which opens the info pane for that periodical.
        ScanTest.deliverScan(main, "http://duoting.periodicals.example/a?i=1&s=7");
        View pane = main.findViewById(R.id.video_info_frag_container);
        assertEquals(View.VISIBLE, pane.getVisibility());
        // Every media source reports a 60000 ms duration with no preparation delay, so the player
        // can prepare the chapter's local file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListView chapters = main.videoInfoFragment.getView().findViewById(android.R.id.list);
        // Polls for up to 200 × 50 ms (about 10 s) until the chapter list has at least one row
        // after its headers. The fetch answers off the main thread.
        for (int i = 0; i < 200 && chapters.getCount() <= chapters.getHeaderViewsCount(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The first row after the headers is the first chapter; it is handed to the player below
        // as a one-item list.
        VideosChilds chapter = (VideosChilds) chapters.getItemAtPosition(chapters.getHeaderViewsCount());
        chapter.localPath = new File(main.getFilesDir(), "1.mp3").getPath();
        // a borrowed, downloaded chapter played from the pane (as its chapter row does)
        VideoChildsAdapter.partentstate = DownloadManager.STATUS_SUCCESSFUL;
        main.toPlayerFrament(0, Collections.singletonList(chapter), "", true);
        // Moves the looper clock on by 1 s, so the player's delayed show work runs before
        // isPlayerVisible is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MainActivity.isPlayerVisible);
        // Back is handled in layers: the first press collapses the player and leaves the pane
        // open, the second hides the pane, and neither finishes the activity.
        back(main);
        assertFalse("Back collapses the player", MainActivity.isPlayerVisible);
        assertEquals(View.VISIBLE, pane.getVisibility());
        back(main);
        assertEquals(View.GONE, pane.getVisibility());
        assertFalse(main.isFinishing());

        // The third Back only warns with the exit toast.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Moving the clock on by 3 s passes the two-second window. The next Back counts as a new
        // first press, and only the Back right after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        back(main);
        assertFalse("a second Back after two seconds only warns again", main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void titleBarWithoutColoursTakesItsDefaultColours() {
        // Only the title and left-text attributes are set, so both text colours come from the
        // view's defaults: 0xFF333333 for the title and holo_blue_light for the left text.
        LTitlebarView bar = new LTitlebarView(app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lt0_title, "书").addAttribute(R.attr.lt2_left_text, "返回").build());
        assertEquals(0xFF333333, ((TextView) bar.findViewById(R.id.text_titlebar_title)).getCurrentTextColor());
        assertEquals(app().getResources().getColor(android.R.color.holo_blue_light),
                ((TextView) bar.findViewById(R.id.text_titlebar_left_text)).getCurrentTextColor());
    }

    @Test
    public void myTabRows() throws Exception {
        firstStartDone(true);
        MainActivity main = main();
        main.findViewById(R.id.radio_button1).performClick();

        main.findViewById(R.id.new_my_yue_re).performClick();
        // getNextStartedActivity takes the intent off the queue. Each assertion therefore sees
        // only the activity started by the click just before it.
        assertEquals(MyInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.new_my_biji_re).performClick();
        assertEquals(MyHighLightActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.new_my_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.new_my_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        boolean wifiOnly = PrefUtils.isWifiAutoDownload(main);
        // The switch flips the stored wifi-auto-download setting whichever way it was before.
        main.findViewById(R.id.switch_setting_wifi).performClick();
        assertEquals(!wifiOnly, PrefUtils.isWifiAutoDownload(main));

        // External storage is marked mounted, and a file is put in a covers subfolder of the
        // external cache. Clearing must remove nested folders too: the final check needs the cache
        // dir to list zero entries, so the covers folder itself must be gone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(new File(main.getExternalCacheDir(), "covers"), "a.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.new_my_cachae_re).performClick();
        idle();
        // The confirm dialog lives in the platform FragmentManager, not the support one, under
        // CustomerDialogFragment.TAG.
        CustomerDialogFragment dialog = (CustomerDialogFragment) main.getFragmentManager().findFragmentByTag(CustomerDialogFragment.TAG);
        View dialogView = dialog.getView();
        assertEquals("确定要清理缓存文件吗？", ((TextView) dialogView.findViewById(android.R.id.text1)).getText().toString());
        TextView ok = dialogView.findViewById(android.R.id.button1);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getExternalCacheDir().list().length);
    }

    /**
     * Native graphics mode makes the saved screens of the My tab and the About page real drawings.
     * They are written under target/screens.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutShowsNameAndVersion() throws Exception {
        firstStartDone(true);
        MainActivity main = main();
        main.findViewById(R.id.radio_button1).performClick();
        idle();
        saveScreen(main, new File("target/screens/my.png"));
        main.findViewById(R.id.new_my_about).performClick();
        AboutActivity about = follow(shadowOf(main).getNextStartedActivity(), AboutActivity.class);
        saveScreen(about, new File("target/screens/about.png"));

        assertEquals("当前版本：" + LReaderApplication.getInstance().getVersion(),
                ((TextView) about.findViewById(R.id.text_about_version)).getText().toString());
        // The title bar's left view acts as the close button and finishes About.
        about.findViewById(R.id.view_titlebar_left).performClick();
        assertTrue(about.isFinishing());
    }
}
