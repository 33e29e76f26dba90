/*
 * Robolectric tests of the pay screen, reached from home through "我要还款" and its pay button. The
 * tests reuse the borrower and navigation helpers imported from RepaymentBillDetailSyActivityTest.
 * A successful payment runs coupon pick, bank pick, phone, SMS code and submit, then checks the
 * server's record. A second test runs the error toasts in the order the screen checks its fields,
 * and then the 60-second resend countdown.
 */
package com.peldania.peldania.money;

import static com.peldania.peldania.money.RepaymentBillDetailSyActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.my.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Paying the current instalment: prefilled card, bank picker, repayment coupon, SMS code, submit. */
@RunWith(RobolectricTestRunner.class)
public class RepaymentBillPayActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    /** Home, "我要还款", then its pay button. */
    private static Activity payScreen() {
        return tap(fromHome(), R.id.activity_repayment_submit_btn, RepaymentBillPayActivity.class);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Settling after each click lets any server request the click made be answered before the
        // test reads the screen.
        TestServer.settle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the bank picker, drags its wheel up by rows (of 7 shown), and confirms. */
    private static void pickBank(Activity pay, int rows) {
        click(pay, R.id.activity_repayment_pay_bank_code_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog needs a layout pass before the wheel has a width and height to aim touches
        // at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // laid out
        View wheel = dialog.findViewById(R.id.id_city);
        // dy is negative, so the drag goes up by rows times one-seventh of the wheel's height:
        // with a 700 px wheel and rows 2, dy is -200. With rows 0, dy is 0.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = -rows * (wheel.getHeight() / 7);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With rows 0 no MOVE is sent, so DOWN and UP at the same point leave the first bank
        // selected.
        for (int i = 1; i <= 2 && rows > 0; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, x, y + dy, 0));
        // A second of idle lets the wheel finish moving, so confirm reads the row it stopped on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // comes to rest
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void paysTheInstalmentWithACoupon() {
        String mobile = "13920000301";
        String[] u = borrower(mobile, 1000);
        Activity pay = payScreen();
        // These match the values borrower derived from the tail "0301".
        assertEquals("王0301", text(pay, R.id.activity_repayment_pay_name_tv));
        assertEquals("392000199505050301", text(pay, R.id.activity_repayment_pay_person_card_tv));
        assertEquals("6222020203010000", text(pay, R.id.activity_repayment_pay_bank_card_tv));
        assertEquals("1张可用", text(pay, R.id.huankuanjuan));

        // the coupon screen lists the repayment coupon; the pick comes back to the label
        Activity coupons = tap(pay, R.id.hkj, HuanKuanJuanActivity.class);
        ListView list = coupons.findViewById(R.id.huankuanjuan_lv);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(coupons.isFinishing());
        // Robolectric does not deliver the coupon screen's result by itself; receiveResult hands
        // its code and intent to the pay screen's onActivityResult.
        shadowOf(pay).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("还款券：还款立减10元", text(pay, R.id.huankuanjuan));

        pickBank(pay, 2);   // the server's third bank
        assertEquals("中国农业银行", text(pay, R.id.activity_repayment_pay_bank_code_tv));
        type(pay, R.id.activity_repayment_pay_mobile_tv, mobile);
        click(pay, R.id.activity_repayment_pay_get_verify_tv);
        // The countdown text is 60 or 59 depending on whether a tick has already run.
        assertTrue(text(pay, R.id.activity_repayment_pay_get_verify_tv).matches("(60|59)秒"));
        type(pay, R.id.activity_repayment_pay_verify_edt, TestServer.start().smsCode(mobile));

        // submit: the all-stages screen shows the first stage paid; the server took the coupon's 10 off
        Activity all = tap(pay, R.id.activity_repayment_pay_submit_btn, RepaymentBillDetailAllActivity.class);
        assertTrue(pay.isFinishing());
        assertEquals("已还款", row(all.findViewById(R.id.activity_repayment_detail_all_list_lv), 0, R.id.item_repayment_detail_all_status_tv1));
        JsonArray events = TestServer.call(HttpUrl.stages.replace("{userId}", u[0]), "userId", u[0], "token", u[1]).getAsJsonArray("data");
        // The loan's first stage is 348.33 (1000/3 plus 15 interest); the coupon's 10 off leaves
        // 338.33 in the newest stages event.
        assertEquals("338.33", events.get(events.size() - 1).getAsJsonObject().get("sum").getAsString());

        // the coupon is spent: the next stage's pay screen has none, and its label opens nothing
        pay = payScreen();
        assertEquals("暂无可用还款劵", text(pay, R.id.huankuanjuan));
        // Earlier screens are cleared from the queue, so the null below proves this tap started
        // nothing.
        shadowOf(pay).clearNextStartedActivities();
        pay.findViewById(R.id.hkj).performClick();
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void mistakesGetTheirMessages() {
        String mobile = "13920000302";
        borrower(mobile, 800);
        Activity pay = payScreen();
        // The code field is checked first on submit; requesting a code then checks the bank, and
        // after that the phone number.
        click(pay, R.id.activity_repayment_pay_submit_btn);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.activity_repayment_pay_get_verify_tv);
        assertEquals("请先选择银行卡类别", ShadowToast.getTextOfLatestToast());

        pickBank(pay, 0);
        assertEquals("中国工商银行", text(pay, R.id.activity_repayment_pay_bank_code_tv));
        click(pay, R.id.activity_repayment_pay_get_verify_tv);
        assertEquals("请输入银行预留手机号", ShadowToast.getTextOfLatestToast());

        type(pay, R.id.activity_repayment_pay_mobile_tv, mobile);
        click(pay, R.id.activity_repayment_pay_get_verify_tv);
        // The real code is read after the first request; the second tap falls inside the countdown
        // and sends nothing.
        String code = TestServer.start().smsCode(mobile);
        click(pay, R.id.activity_repayment_pay_get_verify_tv);
        assertEquals("正在倒计时", ShadowToast.getTextOfLatestToast());
        // Whatever the real code is, this picks a different one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(pay, R.id.activity_repayment_pay_verify_edt, code.equals("000000") ? "111111" : "000000");
        click(pay, R.id.activity_repayment_pay_submit_btn);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // after the 60 s count a new code can be had
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(pay, R.id.activity_repayment_pay_get_verify_tv));
        click(pay, R.id.activity_repayment_pay_get_verify_tv);
        assertTrue(text(pay, R.id.activity_repayment_pay_get_verify_tv).matches("(60|59)秒"));
    }
}
