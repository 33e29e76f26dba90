/*
 * Tests the my tab inside HomeActivity using LoginActivity2Test's helpers, reading each started
 * screen from the application's recorded Intents. assertItems walks a table of item ids and screen
 * classes, and opens the login screen for the account items when no user is logged in. Other tests
 * cover the service-dial dialog, pull-to-refresh reloading the user's name, and a rejected token
 * opening the login screen once.
 */
package com.peldania.peldania.my;

import static com.peldania.peldania.my.LoginActivity2Test.back;
import static com.peldania.peldania.my.LoginActivity2Test.myTab;
import static com.peldania.peldania.my.LoginActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;
import com.peldania.peldania.main.ui.YaoqingShareWebviewActivity;
import com.peldania.peldania.money.RepaymentBillsActivity;
import com.peldania.peldania.widget.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The my tab (MyFragment in HomeActivity): its two views, its items, pull-to-refresh, a rejected token. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    /**
     * The shadow application records every started Intent, and opens takes them off one at a time.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Taps the view: the screen it starts. */
    private Class<?> opens(Activity home, int id) throws Exception {
        home.findViewById(id).performClick();
        // getNextStartedActivity consumes the Intent, so each tap's screen is checked exactly
        // once.
        return Class.forName(app.getNextStartedActivity().getComponent().getClassName());
    }

    /** Each item opens its screen; the account items open the login screen when logged out. */
    private void assertItems(Activity home, boolean loggedIn) throws Exception {
        // Even indexes hold view ids and odd indexes the expected screen class: ten pairs in all.
        Object[] items = {R.id.wodejiekuan, WoDeJieKuanActivity.class, R.id.wodcaifu_lin, WodecaifuActivity.class,
                R.id.yaoqinghaoyou_lin, YaoqingShareWebviewActivity.class, R.id.wodezhangdan, RepaymentBillsActivity.class,
                R.id.wodeyinhangka, WoDeYinHangKaActivity.class, R.id.wodekajuan_lin, WodeCaJuanActivity.class,
                R.id.wodehetong_lin, WoDeHeTongActivity.class, R.id.person_more, AboutMoreActivity.class,
                R.id.person_message, MessageTip.class, R.id.bangzhuzhongxin, HelpContentActivity.class};
        for (int i = 0; i < items.length; i += 2) {
            // From index 14, the eighth pair, the items (more, notices, help) open without login;
            // the first seven need a login.
            boolean free = i >= 14;
            assertEquals(loggedIn || free ? items[i + 1] : LoginActivity2.class, opens(home, (Integer) items[i]));
        }
    }

    @Test
    public void loggedOutViewItsItemsOpenTheLoginScreenAndServiceOffersToDial() throws Exception {
        // With no stored user and null, myTab does not wait for a mobile.
        Activity home = myTab(null).get();
        assertTrue(home.findViewById(R.id.before_login).isShown());
        assertFalse(home.findViewById(R.id.after_login).isShown());
        assertItems(home, false);
        for (int login : new int[]{R.id.circleimage, R.id.my_login, R.id.my_regist}) {
            assertEquals(LoginActivity2.class, opens(home, login));
        }

        // The service item shows a dialog with the hotline.
        assertEquals("拨打客服咨询电话400-0000-000", LoginActivity2Test.tap(home.findViewById(R.id.kefuzixun)));
        // confirm presses the dialog's positive button and returns the dial action followed by the
        // tel: data, which holds the digits only.
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", LoginActivity2Test.confirm());
    }

    @Test
    public void loggedInItemsOpenTheirScreensAndPullingDownReloads() throws Exception {
        // The user is registered and logged in before home is built, so the tab comes up in its
        // logged-in view.
        MyTab.user("13940000301");
        ActivityController<HomeActivity> home = myTab("13940000301");
        assertTrue(home.get().findViewById(R.id.after_login).isShown());
        // Without base info the name shows the mobile with its middle four digits masked.
        assertEquals("姓名：139****0301", text(home.get(), R.id.after_login_name));
        assertItems(home.get(), true);
        assertEquals(PersonMessageActivity.class, opens(home.get(), R.id.head_message_img));

        // the server now holds the base info: a pull shows its real name, and the pull ends
        MyTab.withBase("13940000301", "中国工商银行");
        PullToRefreshScrollView scroll = home.get().findViewById(R.id.pulltorefreshscrollview);
        // The 600-pixel downward drag is released at once.
        MyTab.pull(scroll, 600);
        // Refreshing has started by the time the drag is released.
        assertTrue(scroll.isRefreshing());
        // Refreshing ends only after the server has answered, within 10 seconds.
        assertTrue(TestServer.await(() -> !scroll.isRefreshing(), 10_000));
        assertEquals("姓名：李雷", text(home.get(), R.id.after_login_name));
    }

    @Test
    public void aRejectedTokenOpensTheLoginScreenOnceAndLoggingInEndsIt() {
        MyTab.user("13940000401");
        ActivityController<HomeActivity> home = myTab("13940000401");
        // An accepted token starts no screen.
        assertNull(app.getNextStartedActivity());

        // 1. the server no longer takes the stored token (logged in elsewhere); 2. a screen stored code "1000"
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                // A fresh login on the server replaces the token that the device stored.
                TestServer.call(HttpUrl.login, "mobile", "13940000401", "password", "abc123");
            } else {
                // In the second round the token is valid, and the stored code alone is expected to
                // trigger the login screen.
                RuntimeEnvironment.getApplication().getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().putString("code", "1000").commit();
            }
            // null means no wait, since the tab will not show a mobile while the token is refused.
            back(home, null);
            TestServer.await(() -> app.peekNextStartedActivity() != null, 10_000);
            // Settling after the first start lets any further start arrive, so the next assertion
            // can prove there was only one.
            TestServer.settle();
            Activity login = MyTab.next();
            assertTrue(login instanceof LoginActivity2);
            assertNull(app.getNextStartedActivity());
            assertEquals("登录成功", LoginActivity2Test.login(login, "13940000401", "abc123"));

            // After logging in, the resume waits for the mobile; the following checks show that no
            // second login screen is started.
            back(home, "13940000401");
            TestServer.settle();
            assertNull(app.getNextStartedActivity());
            assertTrue(home.get().findViewById(R.id.after_login).isShown());
        }
    }
}
