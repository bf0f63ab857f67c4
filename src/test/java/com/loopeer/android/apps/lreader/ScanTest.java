/*
 * Drives the app's QR scan flow under Robolectric and checks which info pane each scanned link
 * opens. showCode renders a text as a 200x200 QR bitmap, saves it as a PNG in the app cache and
 * stores its path under ZXingFragment.PREF_PICTURE, for the scanner run next to decode. runScanner
 * builds the ScanActivity that a screen started for result and hands that scanner's result back to
 * the screen. deliverScan chains both from the main screen's scan button and returns whatever
 * fragment then sits in the info container. The tests cover the three pane types, links from other
 * hosts, the route through the QR tips screen, and backing out of the scanner.
 */
package com.loopeer.android.apps.lreader;

import static com.loopeer.android.apps.lreader.ShellTest.follow;
import static com.loopeer.android.apps.lreader.ShellTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.loopeer.android.apps.lreader.TestSupport.app;
import static com.loopeer.android.apps.lreader.TestSupport.firstStartDone;
import static com.loopeer.android.apps.lreader.TestSupport.idle;
import static com.loopeer.android.apps.lreader.TestSupport.text;
import static com.loopeer.android.apps.lreader.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.activities.tips.QrTipsActivity;
import com.loopeer.android.apps.lreader.ui.fragments.BookInfoFragment;
import com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import zxing.library.ZXingFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * A book download link on the lib host, expected to open BookInfoFragment with this exact URL
     * and the domain "lib".
     */
    private static final String BOOK = "http://lib.periodicals.example/GetBookDownload?b=2&id=1";

    @Before
    public void setUp() {
        // Runs before every test here, so screens that fetch data, such as the magazine pane's
        // title, have a server to reach.
        TestServer.start();
    }

    /** Puts a QR picture of text in front of the camera's stand-in. */
    static void showCode(String text) throws Exception {
        // True cells of the matrix are dark modules, so each one is drawn black and every other
        // pixel white, at a 1:1 scale with the bitmap.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // createTempFile gives each call a new name, so repeated scans in one test never reuse an
        // old picture, and the preference always points at the latest one.
        File file = File.createTempFile("qrcode", ".png", app().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit() writes synchronously, so the path is stored before the caller presses a scan
        // button.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(ZXingFragment.PREF_PICTURE, file.getPath()).commit();
    }

    /** Runs the scanner that from started and hands its result back to from. */
    static ScanActivity runScanner(Activity from) {
        // Takes the next activity the screen started for result; the request code must be
        // NavUtil.REQUEST_CODE, or the test fails here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(NavUtil.REQUEST_CODE, started.requestCode);
        ScanActivity scanner = follow(started.intent, ScanActivity.class);
        // Passes the scanner's result code and intent back to the calling screen as its activity
        // result, and idle() runs the posted work so any pane transaction has completed before the
        // caller looks.
        shadowOf(from).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        return scanner;
    }

    /** The main screen's scan button, a code, and the pane it opens (or null). */
    static Fragment deliverScan(MainActivity main, String text) throws Exception {
        showCode(text);
        main.findViewById(R.id.main_sao).performClick();
        assertTrue(runScanner(main).isFinishing());
        // Returns null when the scan put no fragment in the container, which the foreign-link test
        // relies on.
        return main.getSupportFragmentManager().findFragmentById(R.id.video_info_frag_container);
    }

    /**
     * Checks that the container is visible, that the pane is exactly the expected class, and that
     * its API_URL and DOMAIN arguments match.
     */
    private static void assertPane(MainActivity main, Fragment pane, Class<?> type, String url, String domain) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_info_frag_container).getVisibility());
        assertEquals(type, pane.getClass());
        assertEquals(url, pane.getArguments().getString(NavUtil.Key.API_URL));
        assertEquals(domain, pane.getArguments().getString(NavUtil.Key.DOMAIN));
    }

    @Test
    public void scannedCodesOpenTheirPanes() throws Exception {
        firstStartDone(true);
        MainActivity main = main();
        assertPane(main, deliverScan(main, BOOK), BookInfoFragment.class, BOOK, "lib");
        Fragment magazine = deliverScan(main, "https://lib.periodicals.example/surl/m.ashx?id=1&b=1");
        // The scanned link is https, but the pane's API_URL is expected to be the same link with
        // an http scheme.
        assertPane(main, magazine, MagazineInfoFragment.class, "http://lib.periodicals.example/surl/m.ashx?id=1&b=1", "lib");
        // Polls until the magazine pane shows its title loaded from the server, so the pane did
        // more than open.
        waitFor(() -> "城市地理".equals(text(magazine.getView(), R.id.text_bookinfo_name)));
        String audio = "http://duoting.periodicals.example/a?i=1&s=7";
        assertPane(main, deliverScan(main, audio), VideoInfoFragment.class, audio, "duoting");
    }

    @Test
    public void aCodeFromElsewhereOpensNothing() throws Exception {
        firstStartDone(true);
        MainActivity main = main();
        // A link from another host opens no pane, and the latest toast must carry the app's prompt
        // text.
        assertNull(deliverScan(main, "http://shop.example.com/item?id=1"));
        assertEquals("请扫描云借阅资源", ShadowToast.getTextOfLatestToast());
        // a download word in a link from another host
        assertNull(deliverScan(main, "http://shop.example.com/GetBookDownload?b=2&id=1"));
        // After both rejected links the container has never been shown and stays GONE.
        assertEquals(View.GONE, main.findViewById(R.id.video_info_frag_container).getVisibility());
    }

    @Test
    public void scanFromTheQrTipsOpensThePaneOnTheMainScreen() throws Exception {
        // With first start not marked done, the main screen's first activity started for result is
        // QrTipsActivity, which is followed here.
        firstStartDone(false);
        MainActivity main = main();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        QrTipsActivity tips = follow(started.intent, QrTipsActivity.class);
        showCode(BOOK);
        // The overlay click starts the scanner from the tips screen; the scan result goes back to
        // the tips screen, which then finishes.
        tips.findViewById(R.id.qrcode_overlay).performClick();
        runScanner(tips);
        assertTrue(tips.isFinishing());

        // The tips screen's own result is handed on to the main screen, which must then open the
        // book pane just as a direct scan would.
        shadowOf(main).receiveResult(started.intent, shadowOf(tips).getResultCode(), shadowOf(tips).getResultIntent());
        idle();
        Fragment pane = main.getSupportFragmentManager().findFragmentById(R.id.video_info_frag_container);
        assertPane(main, pane, BookInfoFragment.class, BOOK, "lib");
    }

    @Test
    public void backFromTheScannerReturnsNothing() throws Exception {
        firstStartDone(true);
        MainActivity main = main();
        main.findViewById(R.id.main_sao).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ScanActivity scanner = follow(started.intent, ScanActivity.class);
        // The title bar's left button leaves the scanner with RESULT_CANCELED, so the main screen
        // opens no pane and the container stays GONE.
        scanner.findViewById(R.id.view_titlebar_left).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.video_info_frag_container).getVisibility());
    }
}
