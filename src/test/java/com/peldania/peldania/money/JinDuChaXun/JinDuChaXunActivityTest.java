/*
 * Opens the progress query screen from the home screen's entry and checks what it shows once the
 * server answers. progress clicks the entry, builds the started activity from the captured intent
 * and settles, so the list and the no-data view hold their final state. One test submits two loans
 * straight to the server and reads rows through the adapter; the other covers a logged-out user
 * and a user with no loans.
 */
package com.peldania.peldania.money.JinDuChaXun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;
import com.peldania.peldania.money.MenoyFragmentTest;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.LoginActivity2;
import com.peldania.peldania.my.utils.ReplacedUserId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "进度查询" on the money tab: the timeline of the user's loans, the no-data view, or the login screen. */
@RunWith(RobolectricTestRunner.class)
public class JinDuChaXunActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void home() {
        TestServer.start();
        app.getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        // A fresh home activity is built for each test after the first-use flag is cleared.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Activity progress() {
        home.findViewById(R.id.jinduchaxun).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(JinDuChaXunActivity.class, intent).setup().get();
        // Waits for the timeline request, so the visibility and the adapter reflect the server's
        // answer.
        TestServer.settle();
        return a;
    }

    private static String row(ListView list, int position, int id) {
        // Asks the adapter for a new row view, passing no recycled view, and reads one text view
        // from it, so the result does not depend on which rows the list has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showsEveryEventOfTheUsersLoansNewestLast() throws Exception {
        String[] u = MenoyFragmentTest.credited(app, "13910000061");
        // Two loans of 1000 and 1500, each over 3 months, are submitted in that order.
        for (String amount : new String[]{"1000", "1500"}) {
            TestServer.call(ReplacedUserId.Replaced(HttpUrl.submitLoan, u[0]), "userId", u[0], "token", u[1],
                    "loanAmount", amount, "cycle", "3", "useFreeCoupon", "false");
        }
        Activity a = progress();
        ListView list = a.findViewById(R.id.lv_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.havenodata).getVisibility());
        // Two loans give six rows: row 0 belongs to the 1000 loan, and row 5, the last, to the
        // 1500 loan.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("1000", row(list, 0, R.id.txt_date));
        assertEquals("1500", row(list, 5, R.id.txt_date));
        String remark = row(list, 5, R.id.txt_date_content);
        // The last row's remark is JK followed by 14 digits, then the payout notice for the card.
        assertTrue(remark, remark.matches("JK\\d{14} 已放款至尾号2222的银行卡"));
    }

    @Test
    public void withNoLoanTheNoDataViewAndLoggedOutTheLoginScreen() {
        // Logged out, the entry starts login instead of the progress screen.
        home.findViewById(R.id.jinduchaxun).performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        TestServer.login(app, "13910000062", "abc123");
        Activity a = progress();
        assertEquals(View.VISIBLE, a.findViewById(R.id.havenodata).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lv_list).getVisibility());
    }
}
