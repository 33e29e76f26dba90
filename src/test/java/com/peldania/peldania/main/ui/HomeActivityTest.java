/*
 * Checks what the manifest's launcher intent leads to. With no flag stored, the launched activity
 * finishes and starts the guide. Paging to the third guide page reveals a button that stores flag
 * false, finishes the guide and starts home. With flag false stored beforehand, launching gives
 * home at once with the money tab, and the tab buttons switch between money, credit and my. start
 * builds any activity from its intent's component, so intents read from shadowOf(app) can be
 * replayed.
 */
package com.peldania.peldania.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher job: started through the manifest's launcher as the app is started. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        TestServer.start();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component name, so whatever activity was started is
        // built with its own intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Activity launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void firstUseOpensTheGuideWhoseLastPageOpensHome() throws Exception {
        Activity launcher = launch();
        // The launcher finishes itself; the guide is only started, and is built from the recorded
        // intent.
        assertTrue(launcher.isFinishing());
        Activity guide = start(shadowOf(app).getNextStartedActivity());
        assertEquals(GuideActivity.class, guide.getClass());

        View button = guide.findViewById(R.id.guide_content_btn);
        ViewPager pager = guide.findViewById(R.id.guide_content_vp);
        assertEquals(View.GONE, button.getVisibility());
        // Index 2 is the third page, where the button becomes visible.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        assertTrue(guide.isFinishing());
        // Reading with a default of true proves the guide actually wrote false.
        assertFalse(app.getSharedPreferences("firstused", Context.MODE_PRIVATE).getBoolean("flag", true));
        Activity home = start(shadowOf(app).getNextStartedActivity());
        assertEquals(HomeActivity.class, home.getClass());
        assertFalse(home.isFinishing());
    }

    @Test
    public void laterStartsShowHomeWithTheMoneyTabThatSwitchesToCreditAndMy() throws Exception {
        app.getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        Activity home = launch();
        assertFalse(home.isFinishing());
        // A later launch starts no further activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTab(home, R.id.progressCircle, R.id.authcommit, R.id.person_more);

        home.findViewById(R.id.home_tab_credit).performClick();
        // Idling runs any work the tab click posted before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(home, R.id.authcommit, R.id.progressCircle, R.id.person_more);

        home.findViewById(R.id.home_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(home, R.id.person_more, R.id.progressCircle, R.id.authcommit);
    }

    /** the view of the shown tab is on screen, those of the other two tabs are not */
    private void assertTab(Activity home, int shown, int hidden1, int hidden2) {
        // isShown also needs every ancestor visible, so a view inside a hidden tab counts as not
        // shown.
        assertTrue(home.findViewById(shown).isShown());
        assertFalse(home.findViewById(hidden1).isShown());
        assertFalse(home.findViewById(hidden2).isShown());
    }
}
