/*
 * Tests the bank-card screen from the my tab, and adding a card. NATIVE graphics mode gives
 * decoded bitmaps real pixels, so a card's downloaded bank icon can be checked by colour. A user
 * with base info shows one card row whose icon matches the bank; a user without it sees the empty
 * view. The add screen validates the reserved mobile, then requests a code, counts down and
 * refuses repeats until the countdown runs out.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Bank cards (我的银行卡) from the my tab, and adding one (添加银行卡). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WoDeYinHangKaActivityTest {

    /** The user's card row on screen once its icon came in; asserts the icon has the bank's colour. */
    private static String card(String mobile, String bank, int rgb) {
        // Sets up the user with base info for the given bank, opens the card list and idles a
        // second. It then waits up to ten seconds for the icon to become a BitmapDrawable and
        // samples its centre pixel.
        MyTab.withBase(mobile, bank);
        ListView list = MyTab.open(R.id.wodeyinhangka).findViewById(R.id.bankCard_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ImageView icon = list.getChildAt(0).findViewById(R.id.bankIcon);
        assertTrue(TestServer.await(() -> icon.getDrawable() instanceof BitmapDrawable, 10_000));
        Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {   // as near as 16-bit pixels come
            // Each of blue, green and red is compared within 8. For 0xC7000B at shift 16 the
            // expected red is 0xC7 = 199, so any red from 191 to 207 passes.
            assertEquals(rgb >> shift & 0xff, pixel >> shift & 0xff, 8);
        }
        // Exactly one row is expected; its text is what the tests compare.
        assertEquals(1, list.getCount());
        return MyTab.text(list.getChildAt(0));
    }

    @Test
    public void showsTheCardOfTheBaseInfoWithItsBankIcon() {
        assertEquals("中国工商银行 6222020250000301", card("13950000301", "中国工商银行", 0xC7000B));
        assertEquals("招商银行 6222020250000302", card("13950000302", "招商银行", 0xF08300));
    }

    @Test
    public void withNoBaseInfoTheEmptyView() {
        // A user without base info gets zero rows, with the empty view and the link both visible.
        MyTab.user("13950000303");
        WoDeYinHangKaActivity screen = (WoDeYinHangKaActivity) MyTab.open(R.id.wodeyinhangka);
        assertEquals(0, ((ListView) screen.findViewById(R.id.bankCard_list)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_bankCard).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.current_bill).getVisibility());
    }

    @Test
    public void addingACardChecksTheMobileThenRequestsACodeAndCountsDown() {
        MyTab.withBase("13950000304", "中国工商银行");
        MyTab.open(R.id.wodeyinhangka).findViewById(R.id.wodeyinhangka_add).performClick();
        AddBankCardMessageActivity add = MyTab.next();
        Button getCode = add.findViewById(R.id.addbank_verconfirmcode);
        // Empty input, a malformed value and an eleven-digit number not starting like a mobile
        // each get an alert dialog. TestServer.settle lets any pending work finish before the
        // dialog is read.
        for (String[] c : new String[][]{{"", "手机号码不能为空"}, {"14,12345678", "请输入正确的手机号码"},
                {"12345678901", "请输入正确的手机号码"}}) {
            ((EditText) add.findViewById(R.id.premobile_et)).setText(c[0]);
            getCode.performClick();
            TestServer.settle();
            assertEquals(c[1], shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        }
        // No code exists for the refused number, so none of these refusals reached the server.
        assertNull(TestServer.start().smsCode("12345678901"));

        ((EditText) add.findViewById(R.id.premobile_et)).setText("13950000399");
        getCode.performClick();
        TestServer.settle();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("(59)后获取验证码", getCode.getText().toString());
        String code = TestServer.start().smsCode("13950000399");
        // A second tap during the countdown is refused, and the server's code for the number stays
        // the same.
        getCode.performClick();
        TestServer.settle();
        assertEquals("不能重复发送验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(code, TestServer.start().smsCode("13950000399"));

        // Once the countdown has run out, a new tap restarts it and the server holds a different
        // code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("请重新获取验证码", getCode.getText().toString());
        getCode.performClick();
        TestServer.settle();
        assertEquals("(59)后获取验证码", getCode.getText().toString());
        assertNotEquals(code, TestServer.start().smsCode("13950000399"));
    }
}
