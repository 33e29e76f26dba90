/*
 * Tests the cash screen from the my tab, the withdrawal form and the records screen, with a user
 * whose balance starts at 300 on the test server. The first test makes withdrawals on the server
 * and in the app, and checks the balance, the running total and the record rows after pull-down,
 * pull-up and a returned result. The second checks that each bad input is refused with its message
 * and that the server refuses an amount the screen lets through. The third forces a load to fail
 * and checks that the pull ends with the rows kept and a message shown.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.widget.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Cash (我的财富) from the my tab, withdrawing (提现) and the withdrawal records (提现记录). */
@RunWith(RobolectricTestRunner.class)
public class WodecaifuActivityTest {

    private static String text(Activity a, int id) {
        return MyTab.text(a.findViewById(id));
    }

    /** The rows of a pull-to-refresh list (its header, ListView, footer), less their times. */
    private static List<String> records(Activity a, int id) {
        // The ListView is child 1 of the pull-to-refresh view. The regex then strips a trailing
        // date (ten digits or dashes) and time (eight digits or colons), so the rows compare the
        // same whatever the time.
        List<String> rows = MyTab.rows((ListView) ((ViewGroup) a.findViewById(id)).getChildAt(1));
        rows.replaceAll(r -> r.replaceAll(" [-\\d]{10} [:\\d]{8}$", ""));
        return rows;
    }

    /** Fills the form and taps 提现: the confirm dialog, or null. */
    private static Dialog withdraw(TiXianActivity tixian, String name, String account, String money) {
        ((EditText) tixian.findViewById(R.id.userRealName)).setText(name);
        ((EditText) tixian.findViewById(R.id.alipayNo)).setText(account);
        ((EditText) tixian.findViewById(R.id.withDrawAmount)).setText(money);
        // Resetting first means a null return shows that this click opened no dialog.
        ShadowDialog.reset();
        tixian.findViewById(R.id.withDraw).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withdrawalLowersTheBalanceTheCashScreenShowsPulledDownOrUp() {
        String[] u = MyTab.withBase("13950000201", "中国工商银行");
        // Withdrawing 100 straight through the server takes the balance from 300 to 200 before the
        // screen opens.
        MyTab.call(HttpUrl.withDraw, u, "money", "100", "name", "李雷", "alipayAccount", "a@b.cn");
        WodecaifuActivity cash = (WodecaifuActivity) MyTab.open(R.id.wodcaifu_lin);
        assertEquals("200.00 元", text(cash, R.id.balance));
        assertEquals("现金奖励累计已提现 100.00 元", text(cash, R.id.ljBalance));
        assertEquals(List.of("提现 100 元 支付宝：a@b.cn"), records(cash, R.id.tixianListView));

        // one more from elsewhere: pulling down shows it; pulling up past the last page keeps the rows
        MyTab.call(HttpUrl.withDraw, u, "money", "100", "name", "李雷", "alipayAccount", "c@d.cn");
        View list = cash.findViewById(R.id.tixianListView);
        // Pulling down 400 refreshes from the server: the balance drops to 100 and the newer
        // record comes first.
        MyTab.pull(list, 400);
        TestServer.settle();
        assertEquals("100.00 元", text(cash, R.id.balance));
        List<String> two = List.of("提现 100 元 支付宝：c@d.cn", "提现 100 元 支付宝：a@b.cn");
        assertEquals(two, records(cash, R.id.tixianListView));
        MyTab.pull(list, -400);   // scrolls the list to its end,
        MyTab.pull(list, -400);   // then pulls up for page 2, which the server has empty
        TestServer.settle();
        // The empty second page leaves both rows in place, and the list is still shown.
        assertEquals(two, records(cash, R.id.tixianListView));
        assertTrue(list.isShown());

        // a withdrawal made here then reloads from page 1
        cash.findViewById(R.id.tixian).performClick();
        TiXianActivity tixian = MyTab.next();
        assertEquals("100.0元", text(tixian, R.id.amount));
        assertEquals("李雷", text(tixian, R.id.userRealName));
        assertEquals("c@d.cn", text(tixian, R.id.alipayNo));
        Dialog confirm = withdraw(tixian, "李雷", "a@b.cn", "100");
        assertEquals("您将提现 100元至您的a@b.cn支付宝账号，请核对信息无误后确认提现！", MyTab.text(confirm.findViewById(R.id.content)));
        confirm.findViewById(R.id.confirm).performClick();
        TestServer.settle();
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(tixian.isFinishing());
        // Hands TiXianActivity's result back to the cash screen as a started-for-result activity
        // would return it. The screen reloads page 1: balance 0, total 300, three rows with the
        // newest first.
        shadowOf(cash).receiveResult(tixian.getIntent(), shadowOf(tixian).getResultCode(), null);
        TestServer.settle();
        assertEquals("0.00 元", text(cash, R.id.balance));
        assertEquals("现金奖励累计已提现 300.00 元", text(cash, R.id.ljBalance));
        List<String> all = List.of("提现 100 元 支付宝：a@b.cn", "提现 100 元 支付宝：c@d.cn", "提现 100 元 支付宝：a@b.cn");
        assertEquals(all, records(cash, R.id.tixianListView));
        cash.findViewById(R.id.tixianjilu).performClick();
        // The records screen lists the same three rows.
        assertEquals(all, records(MyTab.next(), R.id.tixianjilu_list));
    }

    @Test
    public void theChecksStopBadWithdrawalsWithTheirMessages() {
        String[] u = MyTab.withBase("13950000202", "中国工商银行");
        WodecaifuActivity cash = (WodecaifuActivity) MyTab.open(R.id.wodcaifu_lin);
        // With no withdrawals yet, the empty-record view is shown.
        assertEquals(View.VISIBLE, cash.findViewById(R.id.emptyRecord).getVisibility());
        cash.findViewById(R.id.tixian).performClick();
        TiXianActivity tixian = MyTab.next();
        // Each row holds name, account, amount and the toast expected: blank name, a blank-space
        // account, an empty amount, 400 against a 300 balance, 50, and 100.5. Each is refused on
        // screen with no dialog.
        String[][] refused = {{"", "a@b.cn", "100", "请输入用户姓名"}, {"李雷", " ", "100", "请输入支付宝账号"},
                {"李雷", "a@b.cn", "", "请输入提现金额"}, {"李雷", "a@b.cn", "400", "余额不足"},
                {"李雷", "a@b.cn", "50", "请输入100的整数倍"}, {"李雷", "a@b.cn", "100.5", "请输入正确的提现金额"}};
        for (String[] r : refused) {
            assertNull(withdraw(tixian, r[0], r[1], r[2]));
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // Cancel closes the confirm dialog.
        withdraw(tixian, "李雷", "a@b.cn", "200").findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 150 passes the screen's checks and reaches the server, which answers with its own
        // multiple-of-100 message. The form stays open and the server balance is still 300.00.
        withdraw(tixian, "李雷", "a@b.cn", "150").findViewById(R.id.confirm).performClick();
        TestServer.settle();
        assertEquals("提现金额必须是100的整数倍", ShadowToast.getTextOfLatestToast());
        assertFalse(tixian.isFinishing());
        assertEquals("300.00", MyTab.call(HttpUrl.treasure, u).getAsJsonObject("data").get("balance").getAsString());
    }

    @Test
    public void aFailedLoadEndsThePullKeepsTheRowsAndSaysSo() {
        String[] u = MyTab.withBase("13950000203", "中国工商银行");
        MyTab.call(HttpUrl.withDraw, u, "money", "100", "name", "李雷", "alipayAccount", "a@b.cn");
        WodecaifuActivity cash = (WodecaifuActivity) MyTab.open(R.id.wodcaifu_lin);
        PullToRefreshListView list = cash.findViewById(R.id.tixianListView);
        // Each case pulls down to start a refresh and settles. The refresh must then be over, the
        // failure toast shown, and the earlier row still listed.
        for (boolean network : new boolean[]{true, false}) {
            if (network) {
                // Port 1 on localhost is where the test expects no server to answer.
                HttpUrl.HTTPService_outPort = "http://localhost:1";   // no server
            } else {   // a refused answer: the login has run out
                // The stored token is replaced in the JXY preferences.
                RuntimeEnvironment.getApplication().getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().putString("token", "old").commit();
            }
            ShadowToast.reset();
            MyTab.pull(list, 400);
            assertTrue(list.isRefreshing());
            TestServer.settle();
            assertFalse(list.isRefreshing());
            assertEquals("获取数据失败，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertEquals(List.of("提现 100 元 支付宝：a@b.cn"), records(cash, R.id.tixianListView));
        }
    }
}
