package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login (LoginActivity2) from the my tab; the my tab then shows the user of getPersonMessage. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Home past the guide, on its my tab; waits until it shows that mobile (null: logged out). */
    static ActivityController<HomeActivity> myTab(String mobile) {
        TestServer.start();
        // A false "flag" in "firstused" skips the guide, so home opens straight away.
        RuntimeEnvironment.getApplication().getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        // setup runs create, start and resume.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.home_tab_my).performClick();
        waitFor(home, mobile);
        return home;
    }

    private static void waitFor(ActivityController<HomeActivity> home, String mobile) {
        // Returns at once for null. A timeout is not an error here; the caller's asserts catch it.
        TestServer.await(() -> mobile == null || ("手机号：" + mobile).equals(text(home.get(), R.id.after_login_mobile)), 10_000);
    }

    /** Back on home from a screen it started; waits until the my tab shows that mobile (null: no wait). */
    static void back(ActivityController<HomeActivity> home, String mobile) {
        ((TextView) home.get().findViewById(R.id.after_login_mobile)).setText("");   // so the wait is for this resume's reply
        // Runs home through stop and resume as on a return from another screen. The resume reloads
        // the my tab.
        home.pause().stop().restart().start().resume();
        waitFor(home, mobile);
    }

    /** The message of the latest dialog, else of the latest toast; null if none. */
    static String shown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog wins over a toast when both were shown since the last reset.
        return dialog != null ? shadowOf(dialog).getMessage().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view; the message it brings up, at once or on the server's answer (null: none in 10 s). */
    static String tap(View v) {
        // Clears earlier messages so that only one brought up by this tap counts.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        v.performClick();
        TestServer.await(() -> shown() != null, 10_000);
        return shown();
    }

    /** Confirms the dialog shown: "action data" of the screen it starts. */
    static String confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so its startActivity is recorded before being read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For example "android.intent.action.DIAL tel:4000000000".
        return next.getAction() + " " + next.getDataString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String login(Activity login, String mobile, String password) {
        type(login, R.id.login_mobile_et, mobile);
        type(login, R.id.login_password_et, password);
        return tap(login.findViewById(R.id.login_button_btn));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loginFromTheMyTabShowsTheUsersNameMobileAndAmounts() {
        // a new user, and one who has passed the credit steps and borrowed 1000 of the 3000 limit
        MyTab.user("13940000101");
        // Borrows 1000 over 3 months without the free coupon, so 1000 of the 3000 limit is used.
        String[] credited = MyTab.credited("13940000102");
        MyTab.borrow(credited, 1000, 3, false);
        // Per user: the mobile, then the name, current and used lines. Without a real name, the
        // name is the mobile masked as 139****0101.
        String[][] users = {{"13940000101", "姓名：139****0101", "当前额度：0元", "已用额度：0元"},
                {"13940000102", "姓名：李雷", "当前额度：3000元", "已用额度：1000元"}};
        for (String[] u : users) {
            // Clearing "JXY" drops the stored login, so the tab starts logged out.
            app.getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().clear().commit();
            ActivityController<HomeActivity> home = myTab(null);
            assertTrue(home.get().findViewById(R.id.before_login).isShown());
            assertFalse(home.get().findViewById(R.id.after_login).isShown());
            home.get().findViewById(R.id.my_login).performClick();
            Activity login = MyTab.next();

            // Empty fields are refused with their own message.
            assertEquals("请输入手机号和密码", tap(login.findViewById(R.id.login_button_btn)));
            // Every test user's password is abc123, so abc124 is wrong.
            assertEquals("手机号或密码错误", login(login, u[0], "abc124"));
            assertFalse(login.isFinishing());
            assertEquals("登录成功", login(login, u[0], "abc123"));
            assertTrue(login.isFinishing());

            // Waits until the resumed tab shows this user's mobile.
            back(home, u[0]);
            assertFalse(home.get().findViewById(R.id.before_login).isShown());
            assertTrue(home.get().findViewById(R.id.after_login).isShown());
            assertEquals(u[1], text(home.get(), R.id.after_login_name));
            assertEquals("手机号：" + u[0], text(home.get(), R.id.after_login_mobile));
            assertEquals(u[2], text(home.get(), R.id.after_login_currentmenoy));
            assertEquals(u[3], text(home.get(), R.id.after_login_useredmenoy));
        }
    }
}
