/*
 * Tests the password change screen reached from personal info. change fills the old, new and
 * repeated password fields, taps the button and returns the message shown. Three refusals are
 * checked, plus an error when no server answers. Then two successful changes in a row each lead to
 * the login screen, where only the new password works.
 */
package com.peldania.peldania.my;

import static com.peldania.peldania.my.LoginActivity2Test.back;
import static com.peldania.peldania.my.LoginActivity2Test.login;
import static com.peldania.peldania.my.LoginActivity2Test.myTab;
import static com.peldania.peldania.my.LoginActivity2Test.tap;
import static com.peldania.peldania.my.LoginActivity2Test.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Change password (ChangePasswordActivity) from personal info. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Returns the toast or dialog message from LoginActivity2Test.tap, or null if none appears
     * within 10 seconds.
     */
    private static String change(Activity a, String old, String pwd, String again) {
        type(a, R.id.oldpassword, old);
        type(a, R.id.newpassword, pwd);
        type(a, R.id.newsecondpassword, again);
        return tap(a.findViewById(R.id.change_button_btn));
    }

    @Test
    public void theNewPasswordLogsInAndTheOldOneIsRefused() {
        String mobile = "13940000601";
        MyTab.user(mobile);
        ActivityController<HomeActivity> home = myTab(mobile);
        home.get().findViewById(R.id.head_message_img).performClick();
        MyTab.next().findViewById(R.id.person_changepassword).performClick();
        Activity change = MyTab.next();

        // abc124 is not the current password abc123.
        assertEquals("原密码错误", change(change, "abc124", "xyz789", "xyz789"));
        assertEquals("两次输入的新密码不一致", change(change, "abc123", "xyz789", "xyz788"));
        // Three characters is below the 6-16 range.
        assertEquals("新密码须为6-16位", change(change, "abc123", "xyz", "xyz"));
        // None of the refused changes started a screen.
        assertNull(MyTab.next());
        HttpUrl.HTTPService_outPort = "http://localhost:1";   // no server
        assertEquals("修改密码异常", change(change, "abc123", "xyz789", "xyz789"));

        // twice: the second change is made with the login (token) of the first new password
        String[] passwords = {"abc123", "xyz789", "qwe456"};
        // Each round changes passwords[i - 1] to passwords[i]: abc123 to xyz789, then xyz789 to
        // qwe456.
        for (int i = 1; i < passwords.length; i++) {
            assertEquals("密码修改成功，请重新登录", change(change, passwords[i - 1], passwords[i], passwords[i]));
            Activity login = MyTab.next();
            assertTrue(login instanceof LoginActivity2);
            assertEquals("手机号或密码错误", login(login, mobile, passwords[i - 1]));
            assertEquals("登录成功", login(login, mobile, passwords[i]));
        }
    }
}
