/*
 * Robolectric tests of the repayment screen opened by home's woyaohuankuan button, plus public
 * static helpers that the other money tests import. borrower and payStage set up server state
 * through real API calls, and every later step reads that state back through the UI. tap, tapRow
 * and open move between screens: each click is followed by TestServer.settle() so the server's
 * answers arrive before an intent or a view is read. text, row and image read what a screen shows,
 * and next reads which screen was started last.
 */
package com.peldania.peldania.money;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.LoginActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** "我要还款" on the money tab: the current instalment of the user's loan, and its pay button. */
@RunWith(RobolectricTestRunner.class)
public class RepaymentBillDetailSyActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    /** Logs in, passes base, contact and face, borrows each amount over 3 months. Returns userId, token, recordIds. */
    public static String[] borrower(String mobile, int... amounts) {
        // u[0] is the userId and u[1] the token; every later call passes both.
        String[] u = TestServer.login(RuntimeEnvironment.getApplication(), mobile, "abc123");
        // For an 11-digit mobile such as 13920000101, the tail is "0101". That gives each user its
        // own name (王0101), ID number (392000199505050101) and card number (6222020201010000).
        // payStage and the pay screen tests rebuild the same values from the mobile, so all three
        // must stay in step.
        String tail = mobile.substring(7);
        TestServer.call(HttpUrl.base, "userId", u[0], "token", u[1], "realName", "王" + tail, "idCardNo", "39200019950505" + tail,
                "schooleId", "1001", "degreeType", "1", "enterDate", "2014-09", "location", "北京",
                "bankName", "中国工商银行", "bankCardNo", "62220202" + tail + "0000");
        TestServer.call(HttpUrl.contact, "userId", u[0], "token", u[1], "parentName", "父", "parentMobile", "13800000001",
                "roommateName", "友", "roommateMobile", "13800000002", "emergencyName", "急", "emergencyMobile", "13800000003", "qq", "123456");
        // The face step posts a small byte array as the image part and sends userId and token as
        // form fields.
        TestServer.call(HttpUrl.face, Map.of("image", new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2}), "userId", u[0], "token", u[1]);
        // The list starts with userId and token, so the record IDs land at index 2 onward: u[2] is
        // the first loan, u[3] the second.
        List<String> ids = new ArrayList<>(List.of(u));
        for (int amount : amounts) {
            JsonObject r = TestServer.call(HttpUrl.submitLoan.replace("{userId}", u[0]), "userId", u[0], "token", u[1],
                    "loanAmount", String.valueOf(amount), "cycle", "3");
            // The response itself is the failure message, so a rejected loan shows the server's
            // reason.
            assertTrue(r.toString(), r.get("success").getAsBoolean());
            // ids.size() - 2 is the index of the loan just submitted. For the first loan the size
            // is 2, so the code reads get(0); for the second it reads get(1). This relies on the
            // Bill list coming back in submission order.
            ids.add(TestServer.call(HttpUrl.Bill.replace("{userId}", u[0]), "userId", u[0], "token", u[1]).getAsJsonArray("data")
                    .get(ids.size() - 2).getAsJsonObject().get("recordId").getAsString());
        }
        return ids.toArray(new String[0]);
    }

    /** Pays the loan's next stage through the server, as the pay screen does. */
    public static void payStage(String[] u, String mobile, String recordId) {
        String tail = mobile.substring(7);
        // The payer's name, ID and card are rebuilt from the mobile the same way borrower built
        // them. payInit must come first, because its payBizNo ties the paySubmit call to this
        // recordId.
        JsonObject init = TestServer.call(HttpUrl.payInit, "userId", u[0], "token", u[1], "name", "王" + tail,
                "idCard", "39200019950505" + tail, "bankCard", "62220202" + tail + "0000", "bankCode", "ICBC",
                "mobile", mobile, "recordId", recordId);
        // The code is the one the server recorded for this mobile, so the submit passes
        // verification without a real SMS.
        assertTrue(TestServer.call(HttpUrl.paySubmit, "userId", u[0], "token", u[1], "verifyCode", TestServer.start().smsCode(mobile),
                "payBizNo", init.getAsJsonObject("data").get("payBizNo").getAsString()).get("success").getAsBoolean());
    }

    /** Home, not at first use. */
    public static Activity home() {
        // commit() writes synchronously, so the flag is stored before HomeActivity reads it in
        // setup().
        RuntimeEnvironment.getApplication().getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The class of the screen the activity started last. */
    public static String next(Activity a) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // can be read only once; if nothing was started it returns null and this line throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the view and opens the screen it starts (when the server has answered), of the class expected. */
    public static <T extends Activity> T tap(Activity a, int id, Class<T> expected) {
        a.findViewById(id).performClick();
        return open(a, expected);
    }

    /** The same for a list row. */
    public static <T extends Activity> T tapRow(Activity a, ListView list, int position, Class<T> expected) {
        // The row view comes from the adapter at that position, and the position doubles as the
        // item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(a, expected);
    }

    private static <T extends Activity> T open(Activity a, Class<T> expected) {
        // The tap may start its screen only after a server answer, so settle first, then take the
        // intent.
        TestServer.settle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes its extras (such as recordId) to the new
        // screen; the second settle answers the requests that screen makes on startup.
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        TestServer.settle();
        return screen;
    }

    public static String row(ListView list, int position, int id) {
        // The adapter builds a fresh row (null convertView), so the text reflects the adapter's
        // current data, not a recycled view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static int image(Activity a, int id) {
        // Returns the resource id Robolectric records for the drawable, so tests compare against
        // R.drawable or R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static RepaymentBillDetailSyActivity fromHome() {
        return tap(home(), R.id.woyaohuankuan, RepaymentBillDetailSyActivity.class);
    }

    @Test
    public void showsTheCurrentInstalmentAndPaysIt() {
        // Two loans exist, so this checks that the screen picks the loan due first (the 1000), not
        // the larger one.
        borrower("13920000101", 1000, 2000);
        Activity sy = fromHome();
        // the loan due first, its first stage: 1000/3 + 1000*18%/12
        assertEquals("348.33", text(sy, R.id.activity_repayment_detail_tv));
        assertEquals("第1期待还款(总共3期)", text(sy, R.id.acitivity_repayment_borrow_money_state_tv));
        assertEquals("待还", text(sy, R.id.activity_repayment_status_overdue_tv));
        assertEquals(R.drawable.ic_daihai_3x, image(sy, R.id.activity_repayment_status_overdue_iv));
        // Days until next repayment is counted from today to the same date next month, 28 to 31
        // depending on the month.
        assertEquals("距离下一次还款还有" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(1)) + "天",
                text(sy, R.id.activity_repayment_days_tv));
        assertFalse(sy.findViewById(R.id.havenodata1).isShown());
        Activity pay = tap(sy, R.id.activity_repayment_submit_btn, RepaymentBillPayActivity.class);
        assertEquals("￥348.33", text(pay, R.id.activity_repayment_pay_money_tv));
    }

    @Test
    public void aLargeAmountWithCentsIsShownAndPassedExactly() {
        // The rate object is live server data. maxLoan is raised so an 800000 loan is accepted,
        // and the finally block resets it to 3000 even if borrower fails, so later tests see the
        // usual limit.
        JsonObject rate = TestServer.start().data().getAsJsonObject("rate");
        rate.addProperty("maxLoan", 800000);
        String[] u;
        try {
            u = borrower("13920000104", 800000);
        } finally {
            rate.addProperty("maxLoan", 3000);
        }
        Activity sy = fromHome();
        // 800000/3 is 266666.666…, plus 12000 interest gives 278666.67 after rounding to cents.
        assertEquals("278666.67", text(sy, R.id.activity_repayment_detail_tv));     // 800000/3 + 800000*18%/12
        Activity pay = tap(sy, R.id.activity_repayment_submit_btn, RepaymentBillPayActivity.class);
        assertEquals("￥278666.67", text(pay, R.id.activity_repayment_pay_money_tv));
        // u[2] is this user's only loan; the detail screen is built directly from its recordId and
        // must show and pass on the same amount.
        Activity detail = Robolectric.buildActivity(RepaymentBillDetailActivity.class,
                new Intent(sy, RepaymentBillDetailActivity.class).putExtra("recordId", u[2])).setup().get();
        TestServer.settle();
        assertEquals("278666.67", text(detail, R.id.activity_repayment_detail_tv));
        detail.findViewById(R.id.activity_repayment_submit_btn).performClick();
        assertEquals("278666.67", shadowOf(detail).getNextStartedActivity().getStringExtra("money"));
    }

    @Test
    public void loggedOutNoLoanAndOverdue() {
        // With no login yet, the same button leads to the login screen instead.
        tap(home(), R.id.woyaohuankuan, LoginActivity2.class);

        // no loan: the no-data view, whose link opens the fee query; pay stays disabled
        borrower("13920000102");
        Activity sy = fromHome();
        assertTrue(sy.findViewById(R.id.havenodata1).isShown());
        assertFalse(sy.findViewById(R.id.null_huank_ll).isShown());
        assertFalse(sy.findViewById(R.id.activity_repayment_submit_btn).isEnabled());
        sy.findViewById(R.id.current_bill).performClick();
        assertEquals(FeiLvChaXunActivity.class.getName(), next(sy));

        // overdue: days past due, the overdue icon, and the fee (0.05% a day) added to the 200 + 9 due
        borrower("13920000103", 600);
        // The server clock moves 35 days ahead so the first stage becomes overdue; finally moves
        // it back, because the server outlives this test.
        TestServer.start().passDays(35);
        try {
            sy = fromHome();
            // Days late run from the due date (one month out) to 35 days out: 4 or 5 in a 31- or
            // 30-day month.
            long late = ChronoUnit.DAYS.between(LocalDate.now().plusMonths(1), LocalDate.now().plusDays(35));
            assertEquals("已逾期" + late + "天", text(sy, R.id.activity_repayment_days_tv));
            assertEquals("逾期", text(sy, R.id.activity_repayment_status_overdue_tv));
            assertEquals(R.drawable.ic_yvqi_3x, image(sy, R.id.activity_repayment_status_overdue_iv));
            // 600/3 = 200 principal plus 600*18%/12 = 9 interest gives 209. The fee is rounded to
            // cents: with 5 days late, 209*0.0005*5 = 0.5225, which becomes 0.52. The expected
            // text is the String form of the float sum.
            assertEquals(String.valueOf(209f + (float) (Math.round(209 * 0.0005 * late * 100) / 100.0)),
                    text(sy, R.id.activity_repayment_detail_tv));
        } finally {
            TestServer.start().passDays(-35);
        }
    }
}
