package com.loopeer.android.apps.lreader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: launches the launcher activity, binds the services it asks for and starts
 * each activity it hands on to. The first start shows the welcome guide (saved to target/screens/welcome.png);
 * a tap on its last page, as a user's, leads to the main screen (saved to target/screens/main.png).
 * Run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.hostBindsPlayer();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        Activity front = launcher;
        if (launcher.isFinishing()) {
            WelcomeActivity guide = (WelcomeActivity) next(launcher);
            TestSupport.saveScreen(guide, new File("target/screens/welcome.png"));
            ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            TestSupport.idle();
            List<Fragment> pages = guide.getSupportFragmentManager().getFragments();
            pages.get(pages.size() - 1).getView().findViewById(R.id.image_icon).performClick();
            front = next(guide);
        }
        TestSupport.saveScreen(front, new File("target/screens/main.png"));
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }
}
