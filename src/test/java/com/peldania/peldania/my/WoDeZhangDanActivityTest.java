/*
 * Tests the bills screen and one bill's detail, each opened by Intent against the test server.
 * Helpers statically imported from RepaymentBillDetailSyActivityTest set up borrowers and pay
 * stages, and read rows, text, images and the next started activity. One test lists two bills and
 * checks a bill's amount, stage, days left and tip image. The other covers the empty list with its
 * fee-query link, and an overdue bill after the server clock moves ahead.
 */
package com.peldania.peldania.my;

import static com.peldania.peldania.money.RepaymentBillDetailSyActivityTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.money.FeiLvChaXunActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** WoDeZhangDanActivity and MyBillInfoActivity, opened by Intent: the user's bills and one bill's detail. */
@RunWith(RobolectricTestRunner.class)
public class WoDeZhangDanActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    private static Activity bills() {
        // Builds the activity with an explicit intent, then settles so the bill list has loaded
        // before it is returned.
        Activity a = Robolectric.buildActivity(WoDeZhangDanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WoDeZhangDanActivity.class)).setup().get();
        TestServer.settle();
        return a;
    }

    private static Activity info(Activity bills, int position) {
        // Taps the row at the position on Bill_list and returns the MyBillInfoActivity that tap
        // opens.
        return tapRow(bills, bills.findViewById(R.id.Bill_list), position, MyBillInfoActivity.class);
    }

    @Test
    public void listsTheBillsAndShowsOne() {
        String mobile = "13920000501";
        String[] u = borrower(mobile, 1200, 600);
        payStage(u, mobile, u[3]);
        Activity bills = bills();
        assertFalse(bills.findViewById(R.id.current_bill).isShown());
        ListView list = bills.findViewById(R.id.Bill_list);
        assertEquals(2, list.getAdapter().getCount());
        // By the same rule as 418 below, the 600 bill's monthly figure is 600/3 + 600*18%/12 = 200
        // + 9 = 209, due two months from now.
        assertEquals("600 209 " + LocalDate.now().plusMonths(2) + " 2 3", String.join(" ", row(list, 1, R.id.bill_tol),
                row(list, 1, R.id.bill_month), row(list, 1, R.id.bill_data), row(list, 1, R.id.bill_unpay), row(list, 1, R.id.bill_tolpay)));

        Activity info = info(bills, 0);
        assertEquals("418", text(info, R.id.baseRepayAmt));   // 400 + 1200*18%/12
        assertEquals("1200元", text(info, R.id.totalLoan));
        assertEquals("1", text(info, R.id.currentStage));
        // The days shown are those from today to the same date next month.
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(1))), text(info, R.id.recordDays));
        // A bill not yet due shows the ic_daihai image.
        assertEquals(R.mipmap.ic_daihai_2x, image(info, R.id.tip_img));
        info = info(bills, 1);
        assertEquals("2", text(info, R.id.currentStage));
        assertEquals(LocalDate.now().plusMonths(2).toString(), text(info, R.id.repayDate));
    }

    @Test
    public void noBillsAndOverdueBill() {
        // A borrower with no loan sees the fee-query link and the empty text, and the link opens
        // FeiLvChaXunActivity.
        borrower("13920000502");
        Activity bills = bills();
        assertTrue(bills.findViewById(R.id.current_bill).isShown());
        assertTrue(bills.findViewById(R.id.empty_billtextview).isShown());
        bills.findViewById(R.id.current_bill).performClick();
        assertEquals(FeiLvChaXunActivity.class.getName(), next(bills));

        borrower("13920000503", 500);
        // Moving the server clock 33 days ahead makes the 500 loan's first bill overdue, so its
        // detail shows ic_yvqi. The finally block moves the clock back even when the assertion
        // fails, so later tests see today's date.
        TestServer.start().passDays(33);
        try {
            assertEquals(R.mipmap.ic_yvqi_2x, image(info(bills(), 0), R.id.tip_img));
        } finally {
            TestServer.start().passDays(-33);
        }
    }
}
