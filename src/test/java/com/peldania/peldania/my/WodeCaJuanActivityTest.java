/*
 * Tests the coupon list from the my tab: a new user's two coupons, and the interest-free one gone
 * once a loan uses it.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.peldania.peldania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Coupons (我的卡券) from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class WodeCaJuanActivityTest {

    private static List<String> coupons() {
        // Opens the my tab's coupon item and returns the text of each row in cajuan_list.
        return MyTab.rows((ListView) MyTab.open(R.id.wodekajuan_lin).findViewById(R.id.cajuan_list));
    }

    @Test
    public void listsTheUsersCoupons() {
        MyTab.user("13950000401");
        assertEquals(List.of("免息券：借款免息一次 免息券", "还款券：还款立减10元 还款券"), coupons());
    }

    @Test
    public void aCouponSpentOnALoanLeavesTheList() {
        // The loan is taken with its last argument true, and afterwards only the repayment coupon
        // is left.
        MyTab.borrow(MyTab.credited("13950000402"), 1000, 3, true);
        assertEquals(List.of("还款券：还款立减10元 还款券"), coupons());
    }
}
