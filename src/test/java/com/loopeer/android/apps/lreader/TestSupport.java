package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;
import com.loopeer.android.apps.lreader.ui.views.ShelfListItemView;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps the tests share: the looper, waits, texts, screens, the scan and the state after the first start. */
final class TestSupport {
    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, null);
    }

    /** Waits up to 20s; the looper's clock moves on with the wait (loaders reload at most every 500ms). */
    static void waitFor(Callable<Boolean> condition, Callable<String> state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail(state == null ? "timed out" : "timed out at " + state.call());
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks button of the dialog shown under tag; returns the dialog's message. */
    static String clickDialogButton(Activity activity, String tag, int button) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        String message = text(dialog.getView(), android.R.id.text1);
        dialog.getView().findViewById(button).performClick();
        idle();
        return message;
    }

    /** The state after the first start: guide seen for this version, QR tips seen or not. */
    static void firstStartDone(boolean qrLearned) {
        CommonPreferences.getInstance(app()).setFirstEnterAPP(LReaderApplication.getInstance().getVersion());
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("qrcode_learned", qrLearned).commit();
    }

    /** The host's part: binds MainActivity's player service as Android would. */
    static MediaPlayerService hostBindsPlayer() {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaPlayerService.class),
                service.onBind(null));
        return service;
    }

    /** Scans as a user does: the scan button, then the scanner's result reaching MainActivity. */
    static View scan(MainActivity activity, String qr) {
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.main_sao).performClick();
        return scanned(activity, qr);
    }

    /** The scanner just started for a result answers with qr as ScanActivity does; returns the pane. */
    static View scanned(MainActivity activity, String qr) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(NavUtil.REQUEST_CODE, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("qr_text", qr));
        idle();
        View container = activity.findViewById(R.id.video_info_frag_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        return container;
    }

    static View waitForShelfRow(Activity activity) throws Exception {
        View[] found = new View[1];
        waitFor(() -> (found[0] = shelfRow(activity.getWindow().getDecorView())) != null);
        return found[0];
    }

    /** The first shelf row or cell showing under view, or null. */
    static View shelfRow(View view) {
        if ((view instanceof ShelfListItemView || view instanceof ShelfGridItemView) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = shelfRow(((ViewGroup) view).getChildAt(i));
                if (row != null) return row;
            }
        }
        return null;
    }

    /** Saves the screen under the build dir's screens/ (the build dir holds test-classes). */
    static void saveScreen(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    static void save(View root, String name) throws Exception {
        File buildDir = new File(TestSupport.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
        save(root, new File(buildDir, "screens/" + name + ".png"));
    }

    static void saveScreen(Activity activity, File file) throws Exception {
        save(activity.getWindow().getDecorView(), file);
    }

    static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
