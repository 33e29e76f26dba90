/*
 * Tests the my-loans screen from the my tab against the test server. A user with two loans sees
 * one row each, stamped with today's date, and the empty view and fee-query link stay hidden. A
 * user with no loans sees the empty view and a link that opens FeiLvChaXunActivity.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.money.FeiLvChaXunActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

/** My loans (我的借款), from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class WoDeJieKuanActivityTest {

    /**
     * Starts the test server before every test, so the screen's requests in each test have an
     * answer.
     */
    @Before
    public void server() {
        TestServer.start();
    }

    @Test
    public void listsTheUsersLoans() {
        String[] u = MyTab.credited("13950000101");
        MyTab.borrow(u, 1000, 3, false);
        MyTab.borrow(u, 600, 6, false);

        WoDeJieKuanActivity screen = (WoDeJieKuanActivity) MyTab.open(R.id.wodejiekuan);
        // The loans are taken during the test, so each row's loan date is the current date.
        String today = LocalDate.now().toString();
        assertEquals(List.of("借款金额：1000元 借款期数：3期 借款日期：" + today, "借款金额：600元 借款期数：6期 借款日期：" + today),
                MyTab.rows((ListView) screen.findViewById(R.id.jiekuan_list)));
        // With loans present, both the fee-query link and the empty text are GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.current_bill).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_tv).getVisibility());
    }

    @Test
    public void withNoLoanTheEmptyViewAndItsLinkToTheFeeQuery() {
        MyTab.user("13950000102");

        WoDeJieKuanActivity screen = (WoDeJieKuanActivity) MyTab.open(R.id.wodejiekuan);
        assertTrue(MyTab.rows((ListView) screen.findViewById(R.id.jiekuan_list)).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_tv).getVisibility());
        View link = screen.findViewById(R.id.current_bill);
        assertEquals(View.VISIBLE, link.getVisibility());
        // The fee-query link's click starts FeiLvChaXunActivity, checked by the class of
        // MyTab.next.
        link.performClick();
        assertEquals(FeiLvChaXunActivity.class, MyTab.next().getClass());
    }
}
