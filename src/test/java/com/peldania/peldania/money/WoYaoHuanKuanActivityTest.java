/*
 * Robolectric tests of WoYaoHuanKuanActivity built directly from an Intent rather than through
 * home. open() settles after setup, so the server's answer for the current repayment has reached
 * the views before any assertion. The tests cover a normal first stage, the no-loan view, and an
 * overdue stage after moving the server clock.
 */
package com.peldania.peldania.money;

import static com.peldania.peldania.money.RepaymentBillDetailSyActivityTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** WoYaoHuanKuanActivity, opened by Intent: the current repayment, or the no-data view. */
@RunWith(RobolectricTestRunner.class)
public class WoYaoHuanKuanActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    private static Activity open() {
        Activity a = Robolectric.buildActivity(WoYaoHuanKuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WoYaoHuanKuanActivity.class)).setup().get();
        TestServer.settle();
        return a;
    }

    @Test
    public void showsTheCurrentRepaymentAndItsButtons() {
        borrower("13920000401", 1500);
        Activity a = open();
        assertFalse(a.findViewById(R.id.havenodata1).isShown());
        // 1500/3 is 500, plus 22.5 interest gives 522.5.
        assertEquals("522.5元", text(a, R.id.baseRepayAmt));    // 500 + 1500*18%/12
        assertEquals("1500", text(a, R.id.totalLoan));
        assertEquals("1/3", text(a, R.id.currentStage) + "/" + text(a, R.id.totalStage));
        // The due date is one month from today, shown in ISO form such as 2025-03-14 style
        // yyyy-MM-dd.
        assertEquals(LocalDate.now().plusMonths(1).toString(), text(a, R.id.repayDate));
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(1))), text(a, R.id.days));
        // This screen's status icon comes from R.mipmap, unlike the drawable used on the
        // home-opened screen.
        assertEquals(R.mipmap.ic_daihai_3x, image(a, R.id.status));

        a.findViewById(R.id.current_bill).performClick();
        assertEquals(FeiLvChaXunActivity.class.getName(), next(a));
        a.findViewById(R.id.immediatelymoney).performClick();
        assertEquals(RepaymentBillsActivity.class.getName(), next(a));
    }

    @Test
    public void noLoanAndOverdue() {
        borrower("13920000402");
        Activity a = open();
        assertTrue(a.findViewById(R.id.havenodata1).isShown());
        assertFalse(a.findViewById(R.id.havedata).isShown());

        borrower("13920000403", 900);
        // The clock is moved 40 days ahead and moved back in finally, since the server state
        // outlives the test.
        TestServer.start().passDays(40);
        try {
            a = open();
            assertEquals(R.mipmap.ic_yvqi_3x, image(a, R.id.status));
            // The days field then shows days past due: 40 minus the length of the month ahead,
            // such as 9 or 10.
            assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now().plusMonths(1), LocalDate.now().plusDays(40))),
                    text(a, R.id.days));
        } finally {
            TestServer.start().passDays(-40);
        }
    }
}
