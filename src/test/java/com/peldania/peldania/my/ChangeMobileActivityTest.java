/*
 * One test drives a logged-in user through two mobile-number changes from personal info. Each
 * round checks that the old number is prefilled, then requests codes for the old and the new
 * number. It checks a malformed number, a server refusal and a success with its 59-second
 * countdown. A wrong old code is refused, and the right codes from TestServer.smsCode change the
 * number. The login screen that follows accepts only the new number.
 */
package com.peldania.peldania.my;

import static com.peldania.peldania.my.LoginActivity2Test.back;
import static com.peldania.peldania.my.LoginActivity2Test.login;
import static com.peldania.peldania.my.LoginActivity2Test.myTab;
import static com.peldania.peldania.my.LoginActivity2Test.text;
import static com.peldania.peldania.my.LoginActivity2Test.type;
import static com.peldania.peldania.my.LoginActivity2Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Change mobile (ChangeMobileActivity) from personal info: codes for the old and the new number, then the change. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMobileActivityTest {

    @Test
    public void codesForBothNumbersThenTheNewNumberLogsIn() {
        // Registering this number first means that, typed as a new number, its code request is
        // refused by the server.
        MyTab.user("13940000709");
        String[] mobiles = {"13940000701", "13940000702", "13940000703"};
        MyTab.user(mobiles[0]);
        ActivityController<HomeActivity> home = myTab(mobiles[0]);
        home.get().findViewById(R.id.head_message_img).performClick();
        Activity person = MyTab.next();

        // Round i moves from mobiles[i - 1] to mobiles[i], so the second round starts from the
        // number the first round set.
        for (int i = 1; i < mobiles.length; i++) {
            person.findViewById(R.id.person_changemobile).performClick();
            Activity change = MyTab.next();
            assertEquals(mobiles[i - 1], text(change, R.id.oldmoble_et));
            assertEquals("验证码请求成功，请注意查收", tap(change.findViewById(R.id.getOldConfirm)));
            assertEquals("(59)后获取验证码", text(change, R.id.getOldConfirm));

            // Ten digits is one short, so the request is refused before reaching the server.
            type(change, R.id.newmobile_et, "1394000070");
            assertEquals("请输入正确的手机号", tap(change.findViewById(R.id.getnewConfirm)));
            type(change, R.id.newmobile_et, "13940000709");
            assertEquals("验证码请求失败", tap(change.findViewById(R.id.getnewConfirm)));
            // After a refused request the button keeps its label and shows no countdown.
            assertEquals("获取验证码", text(change, R.id.getnewConfirm));
            type(change, R.id.newmobile_et, mobiles[i]);
            assertEquals("验证码请求成功", tap(change.findViewById(R.id.getnewConfirm)));
            assertEquals("(59)后获取验证码", text(change, R.id.getnewConfirm));

            type(change, R.id.oldConfirm, "1");   // a wrong code: the server refuses, nothing is changed
            // The new number's code is right, so the failure below comes from the old-number code
            // alone.
            type(change, R.id.newConfirm, TestServer.start().smsCode(mobiles[i]));
            assertEquals("更换手机号失败", tap(change.findViewById(R.id.changenobile_button_btn)));
            // A refused change starts no screen.
            assertNull(MyTab.next());
            type(change, R.id.oldConfirm, TestServer.start().smsCode(mobiles[i - 1]));
            assertEquals("更换手机号成功", tap(change.findViewById(R.id.changenobile_button_btn)));
            Activity login = MyTab.next();
            assertTrue(login instanceof LoginActivity2);
            assertEquals("手机号或密码错误", login(login, mobiles[i - 1], "abc123"));
            assertEquals("登录成功", login(login, mobiles[i], "abc123"));
        }
        person.findViewById(R.id.person_changemobile).performClick();
        // After both rounds the change screen opens with the third number as the old one.
        assertEquals(mobiles[2], text(MyTab.next(), R.id.oldmoble_et));
    }
}
