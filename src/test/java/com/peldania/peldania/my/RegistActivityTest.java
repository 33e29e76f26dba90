/*
 * Robolectric tests for the registration screen, reached the way the app reaches it: the login
 * activity is built against the test server and its register link is clicked. The tests type into
 * fields and tap views through helpers shared with LoginActivity2Test, whose tap returns the toast
 * text each tap produced. One test walks the code countdown, a superseded code, a successful
 * registration and a login with the new account. Another checks each field's validation message.
 * The last covers the agreement page, the agreement tip, the support dial and the back button.
 * MyTab.next hands over the activity each step started.
 */
package com.peldania.peldania.my;

import static com.peldania.peldania.my.LoginActivity2Test.login;
import static com.peldania.peldania.my.LoginActivity2Test.shown;
import static com.peldania.peldania.my.LoginActivity2Test.text;
import static com.peldania.peldania.my.LoginActivity2Test.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Registration (RegistActivity), opened from the login screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    /**
     * The test server is started before the login screen is built, so the screen's requests have
     * something to answer them. Clicking register must finish the login screen, and MyTab.next is
     * then taken as the registration activity the click started.
     */
    private static RegistActivity open() {
        TestServer.start();
        Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        login.findViewById(R.id.login_regist_tv).performClick();
        assertTrue(login.isFinishing());
        return MyTab.next();
    }

    /**
     * Looks the view up by id in the given activity and hands it to LoginActivity2Test.tap; the
     * tests compare the returned string with the toast they expect.
     */
    private static String tap(Activity a, int id) {
        return LoginActivity2Test.tap(a.findViewById(id));
    }

    @Test
    public void codeCountdownRegistrationThenTheNewAccountLogsIn() {
        // Each number gets its own fresh screen from open(), and the whole flow runs once per
        // number.
        for (String mobile : new String[]{"13940000201", "13940000202"}) {
            RegistActivity regist = open();
            type(regist, R.id.moble_et, mobile);
            assertEquals("验证码已发送", tap(regist, R.id.getyanzhengma1));
            // After a send the button shows a countdown starting at 59, and tapping it again while
            // the countdown runs is refused with a toast.
            assertEquals("(59)后获取验证码", text(regist, R.id.getyanzhengma1));
            assertEquals("不能重复发送验证码!", tap(regist, R.id.getyanzhengma1));
            // Idling the main looper for 61 seconds lets the countdown run out, after which the
            // button offers a new code.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals("请重新获取验证码", text(regist, R.id.getyanzhengma1));
            // This is the code the server holds before the second request; that request replaces
            // it, so registering with it must fail.
            String first = TestServer.start().smsCode(mobile);
            assertEquals("验证码已发送", tap(regist, R.id.getyanzhengma1));

            type(regist, R.id.password_et, "abc123");
            type(regist, R.id.password_second_et, "abc123");
            type(regist, R.id.yanzhengma, first);   // the code sent before the last one
            // A superseded code is refused, and the screen stays open for another try.
            assertEquals("验证码错误或已过期", tap(regist, R.id.regist_button_btn));
            assertFalse(regist.isFinishing());
            type(regist, R.id.yanzhengma, TestServer.start().smsCode(mobile));
            assertEquals("注册成功", tap(regist, R.id.regist_button_btn));
            assertTrue(regist.isFinishing());

            // A successful registration finishes the screen and leads back to the login screen,
            // where the new number and password log in and close it.
            Activity login = MyTab.next();
            assertTrue(login instanceof LoginActivity2);
            assertEquals("登录成功", login(login, mobile, "abc123"));
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void fieldChecksGetTheirMessages() {
        // The number is made a user first, so the code request below meets the already-registered
        // message.
        MyTab.user("13940000211");
        RegistActivity regist = open();
        assertEquals("手机号码不能为空", tap(regist, R.id.getyanzhengma1));
        // Ten digits gets the wrong-number message, not the empty one.
        type(regist, R.id.moble_et, "1394000021");
        assertEquals("请输入正确的手机号码", tap(regist, R.id.getyanzhengma1));
        type(regist, R.id.moble_et, "13940000211");
        assertEquals("该手机号已注册", tap(regist, R.id.getyanzhengma1));
        // A refused code request leaves the button on its idle label, with no countdown started.
        assertEquals("获取验证码", text(regist, R.id.getyanzhengma1));

        // Tapping a field itself runs that field's check. "123abc" and "abcdef" both get the same
        // letters-and-digits message.
        assertEquals("验证码不能为空", tap(regist, R.id.yanzhengma));
        assertEquals("密码不能为空", tap(regist, R.id.password_et));
        type(regist, R.id.password_et, "123abc");
        assertEquals("请输入字母和数字组成的密码", tap(regist, R.id.password_et));
        type(regist, R.id.password_et, "abcdef");
        assertEquals("请输入字母和数字组成的密码", tap(regist, R.id.password_et));
        type(regist, R.id.password_et, "abc123");
        type(regist, R.id.password_second_et, "abc124");
        assertEquals("两次输入的密码不一致，请再次输入", tap(regist, R.id.password_second_et));
        type(regist, R.id.password_second_et, "abc123");
        // With both passwords valid, a tap on either field shows no toast. The toast record is
        // reset first, so an earlier message is not read as this tap's.
        for (int valid : new int[]{R.id.password_et, R.id.password_second_et}) {
            ShadowToast.reset();
            regist.findViewById(valid).performClick();
            assertNull(shown());
        }

        // Switching to an unregistered number and then making the second password differ gets the
        // register button's own, shorter mismatch message, and the screen stays open.
        type(regist, R.id.moble_et, "13940000212");
        type(regist, R.id.password_second_et, "abc124");
        assertEquals("两次输入的密码不一致", tap(regist, R.id.regist_button_btn));
        assertFalse(regist.isFinishing());
    }

    @Test
    public void agreementLinkAgreementTipAndSupportDial() {
        RegistActivity regist = open();
        // The agreement link opens ZhuCeXieYiActivity, whose WebView loads doc.html under
        // HttpUrl.HTTPService_outPort.
        regist.findViewById(R.id.zhucexieyi).performClick();
        Activity agreement = MyTab.next();
        assertTrue(agreement instanceof ZhuCeXieYiActivity);
        assertEquals(HttpUrl.HTTPService_outPort + "/doc.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview_xieyi)).getLastLoadedUrl());

        assertEquals("请阅读并同意提款协议和隐私政策", tap(regist, R.id.checked_text));
        // The support item first asks for confirmation; LoginActivity2Test.confirm is expected to
        // yield an ACTION_DIAL intent with the tel number.
        assertEquals("是否需要拨打客服咨询电话400-1234-567", tap(regist, R.id.getnoyanzhengma));
        assertEquals(Intent.ACTION_DIAL + " tel:4001234567", LoginActivity2Test.confirm());

        regist.findViewById(R.id.regist_left_back).performClick();
        assertTrue(regist.isFinishing());
    }
}
