package com.peldania.peldania.money;

import static com.peldania.peldania.money.RepaymentBillDetailSyActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** "我的账单" on the my tab: the unpaid and the paid loans in two pages, and the detail screens they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepaymentBillsActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    /** Home, the my tab, "我的账单". */
    private static Activity fromMyTab() {
        Activity home = home();
        home.findViewById(R.id.home_tab_my).performClick();
        // Lets the tab switch finish before the my tab's views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return tap(home, R.id.wodezhangdan, RepaymentBillsActivity.class);
    }

    /** Page 0 (unpaid) or 1 (paid). */
    private static View page(Activity bills, int page) {
        // The child index is taken as the page index. A ViewPager keeps one offscreen page by
        // default, so both pages exist.
        return ((ViewPager) bills.findViewById(R.id.include_viewpager_vp)).getChildAt(page);
    }

    private static ListView list(Activity bills, int page) {
        return page(bills, page).findViewById(R.id.list_test);
    }

    /** The colour shown at this fraction of the view's width. */
    private static int pixel(View view, float x) {
        // Real pixels need the NATIVE graphics mode set on the class. The view must be laid out,
        // since a zero width makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (view.getWidth() * x), view.getHeight() / 2);
    }

    @Test
    public void listsUnpaidAndPaidLoansAndOpensTheirDetails() {
        String mobile = "13920000201";
        String[] u = borrower(mobile, 500, 700, 600);
        // After this, u[3] (700) has one stage paid and u[4] (600) has all three paid. So the
        // unpaid list holds 500 and 700, and the paid list holds 600.
        payStage(u, mobile, u[3]);
        for (int i = 0; i < 3; i++) {
            payStage(u, mobile, u[4]);
        }
        Activity bills = fromMyTab();
        ListView unpaid = list(bills, 0), paid = list(bills, 1);
        assertEquals(2, unpaid.getAdapter().getCount());
        // Amounts are shown in float form, hence the ".0".
        assertEquals("￥700.0", row(unpaid, 1, R.id.item_repayment_list_amount_tv));
        assertEquals("2期/3期", row(unpaid, 1, R.id.item_repayment_list_cycle_tv));
        assertEquals("待还/总期数", row(unpaid, 1, R.id.title_biaoti_tv));
        assertEquals(1, paid.getAdapter().getCount());
        assertEquals("￥600.0", row(paid, 0, R.id.item_repayment_list_amount_tv));
        assertEquals("已还/总期数", row(paid, 0, R.id.title_biaoti_tv));

        // the paid tab: the pager turns, the tab recolours, the indicator moves under it; and back
        TextView right = bills.findViewById(R.id.activity_my_repayment_bills_right_tv);
        ViewPager pager = bills.findViewById(R.id.include_viewpager_vp);
        View indicator = bills.findViewById(R.id.activity_my_repayment_bills_indicator_tv);
        int lift = bills.getColor(R.color.lift);
        // At first the indicator covers only the left half.
        assertEquals(Color.TRANSPARENT, pixel(indicator, 0.75f));
        right.performClick();
        // Gives the pager's scroll and the indicator's move time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.BLUE, right.getCurrentTextColor());
        assertEquals(lift, pixel(indicator, 0.75f));
        assertEquals(Color.TRANSPARENT, pixel(indicator, 0.25f));
        bills.findViewById(R.id.activity_my_repayment_bills_left_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(lift, pixel(indicator, 0.25f));

        // an unpaid row: its next stage, whose pay button opens the pay screen for that loan
        Activity detail = tapRow(bills, unpaid, 1, RepaymentBillDetailActivity.class);
        assertEquals("第2期待还款(总共3期)", text(detail, R.id.acitivity_repayment_borrow_money_state_tv));
        detail.findViewById(R.id.activity_repayment_submit_btn).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(RepaymentBillPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen is opened for the 700 loan, not the loan due first.
        assertEquals(u[3], pay.getStringExtra("recordId"));

        // a paid row: every stage with its status; the back key returns to the lists
        Activity all = tapRow(bills, paid, 0, RepaymentBillDetailAllActivity.class);
        assertEquals("3期/3期", text(all, R.id.acitivity_repayment_repayment_money_stage_value_tv));
        ListView stages = all.findViewById(R.id.activity_repayment_detail_all_list_lv);
        assertEquals(3, stages.getAdapter().getCount());
        assertEquals("已还款", row(stages, 2, R.id.item_repayment_detail_all_status_tv1));
        // 600/3 + 600*18%/12 = 200 + 9 = 209.0.
        assertEquals("第1期还款金额(209.0)元", row(stages, 0, R.id.item_repayment_detail_all_finish_date_tv));
        all.onBackPressed();
        Intent back = shadowOf(all).getNextStartedActivity();
        assertEquals(RepaymentBillsActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the existing list screen instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(all.isFinishing());
    }

    @Test
    public void emptyPageSettledLoanAndRejectedToken() {
        // no loans: both pages show their empty views, whichever answer comes second
        TestServer.login(RuntimeEnvironment.getApplication(), "13920000203", "abc123");
        Activity none = fromMyTab();
        for (int page = 0; page < 2; page++) {
            assertEquals(View.VISIBLE, page(none, page).findViewById(R.id.rl_test).getVisibility());
        }

        // only unpaid loans: the paid page shows its empty view, whose link opens the fee query
        String mobile = "13920000202";
        String[] u = borrower(mobile, 500);
        Activity bills = fromMyTab();
        assertEquals(1, list(bills, 0).getAdapter().getCount());
        assertEquals(View.GONE, list(bills, 1).getVisibility());
        assertEquals(View.VISIBLE, page(bills, 1).findViewById(R.id.rl_test).getVisibility());
        page(bills, 1).findViewById(R.id.current_bill).performClick();
        assertEquals(FeiLvChaXunActivity.class.getName(), next(bills));

        // a loan paid off since the list came: the next-stage screen has the server's message and its no-data view
        for (int i = 0; i < 3; i++) {
            payStage(u, mobile, u[2]);
        }
        Activity detail = tapRow(bills, list(bills, 0), 0, RepaymentBillDetailActivity.class);
        assertEquals("该借款已结清", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.findViewById(R.id.havenodata1).isShown());
        assertFalse(detail.findViewById(R.id.activity_repayment_submit_btn).isEnabled());

        // a token the server no longer takes: its message
        RuntimeEnvironment.getApplication().getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        fromMyTab();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        Activity all = Robolectric.buildActivity(RepaymentBillDetailAllActivity.class,
                new Intent(bills, RepaymentBillDetailAllActivity.class).putExtra("recordId", u[2])).setup().get();
        TestServer.settle();
        assertEquals("", text(all, R.id.activity_repayment_detail_all_money_tv));    // no made-up total
    }
}
