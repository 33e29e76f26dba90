/*
 * Exercises the fee query screen against the local test server. It checks the fee the screen
 * derives from the server's rate and the two pickers, a rate answer that arrives after the user
 * picks, and the checks the next button makes before the loan agreement opens. Pickers are moved
 * by synthetic drags, and next taps the button, lets the server answer, then reads the activity
 * the application started. Shared helpers and the credited-user setup come from MenoyFragmentTest,
 * and server data changed in place is restored in finally blocks.
 */
package com.peldania.peldania.money;

import static com.peldania.peldania.money.MenoyFragmentTest.dialogMessage;
import static com.peldania.peldania.money.MenoyFragmentTest.start;
import static com.peldania.peldania.money.MenoyFragmentTest.struck;
import static com.peldania.peldania.money.MenoyFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.LoginActivity2;
import com.peldania.peldania.my.utils.ReplacedUserId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The fee query: rate texts, the two pickers, and "next" through Commonsummary to the agreement. */
@RunWith(RobolectricTestRunner.class)
public class FeiLvChaXunActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        TestServer.start();
        // Writes flag false to the firstused preferences with commit, so the value is stored
        // before any activity reads it.
        app.getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
    }

    /** drags the picker by that many rows up (to later entries; negative: down) and lets it settle */
    private static void pick(Activity a, int id, int rows) {
        View v = a.findViewById(id);
        // A row counts as a fifth of the picker's height, and the finger moves from the centre by
        // rows times that. For example, rows -2 on a 250 px picker moves y from 125 to 225.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, to = y - rows * v.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, to, 0));
        // Advances the main looper by a simulated second so the scroll settles before the fee is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent next(Activity a) {
        a.findViewById(R.id.feilvchaxun_next).performClick();
        // Lets the server request that the click starts finish, so the activity it leads to has
        // been started when it is read.
        TestServer.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Activity open() throws Exception {
        // Starts the fee screen directly, not through home; start settles, so the rate answer has
        // already been shown.
        return start(new Intent(app, FeiLvChaXunActivity.class));
    }

    @Test
    public void feeFollowsThePickersAndNextOpensTheAgreementForThem() throws Exception {
        // credited logs in a user whose credit steps are complete, before home is launched.
        MenoyFragmentTest.credited(app, "13910000051");
        Activity home = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        home.findViewById(R.id.feilvchaxun).performClick();
        Activity fee = start(shadowOf(app).getNextStartedActivity());
        assertEquals("150.00", text(fee, R.id.menoy_tv_sel));             // 2000 x 0.18 x 5/12
        assertEquals("月利率3.00%，每笔借款手续费10.00元。", text(fee, R.id.message_f1));
        assertEquals(View.GONE, fee.findViewById(R.id.activity_feilvchaxun_rate_free_tv).getVisibility());
        assertFalse(struck(fee.findViewById(R.id.menoy_tv_sel)));
        // Two rows down on each picker take the term from 5 to 3 months and the amount from 2000
        // to 1000, as the fees and the saved values show.
        pick(fee, R.id.pickmonth, -2);
        assertEquals("90.00", text(fee, R.id.menoy_tv_sel));              // 2000 x 0.18 x 3/12
        pick(fee, R.id.pickmoney, -2);
        assertEquals("45.00", text(fee, R.id.menoy_tv_sel));              // 1000 x 0.18 x 3/12
        Intent agreement = next(fee);
        assertEquals(MenoyPopWindown.class.getName(), agreement.getComponent().getClassName());
        assertFalse(agreement.getBooleanExtra("useFreeCoupon", true));
        // next saves the picked amount and term as strings before the agreement opens, and the
        // agreement's HTML names them.
        assertEquals("1000", SharedUtil.getString(app, "nowmenoy"));
        assertEquals("3", SharedUtil.getString(app, "nowmonth"));
        WebView page = start(agreement).findViewById(R.id.pop_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("借款金额：人民币1000元；借款期限：3个月"));
    }

    @Test
    public void aLateRateAnswerKeepsWhatWasPicked() throws Exception {
        Activity fee;
        // Locking on the server object holds its answer back while the screen is built and both
        // pickers are moved. After settle, the late rate answer must leave the picks alone, so the
        // fee is still for 1000 over 3 months.
        synchronized (TestServer.start()) {                         // the server answers after the picks
            fee = Robolectric.buildActivity(FeiLvChaXunActivity.class).setup().get();
            pick(fee, R.id.pickmonth, -2);
            pick(fee, R.id.pickmoney, -2);
        }
        TestServer.settle();
        assertEquals("45.00", text(fee, R.id.menoy_tv_sel));              // 1000 x 0.18 x 3/12
    }

    @Test
    public void nextChecksLoginCreditAndLimitAndByDefaultSpendsTheCoupon() throws Exception {
        Activity fee = open();
        // Logged out, next opens the login screen.
        assertEquals(LoginActivity2.class.getName(), next(fee).getComponent().getClassName());

        // The rate object sits in the server's data and is edited in place; finally switches
        // rateFree back even if an assertion fails, so the rate is normal again.
        JsonObject rate = TestServer.start().data().getAsJsonObject("rate");
        rate.addProperty("rateFree", true);
        try {
            fee = open();
            assertEquals("300.00", text(fee, R.id.menoy_tv_sel));         // origRate 0.36, struck through
            assertTrue(struck(fee.findViewById(R.id.menoy_tv_sel)));
            assertEquals(View.VISIBLE, fee.findViewById(R.id.activity_feilvchaxun_rate_free_tv).getVisibility());
        } finally {
            rate.addProperty("rateFree", false);
        }

        // This login has no credit steps done, so next shows the unfinished-credit alert.
        TestServer.login(app, "13910000052", "abc123");
        next(fee);
        assertEquals("你的授信信息尚未完成，是否继续完善授信信息", dialogMessage());

        // a failed rate request is told, and "next" still takes the pickers' 2000 and 5
        HttpUrl.HTTPService_outPort = "http://localhost:1";
        // With the base URL at that address, the rate request fails and a toast reports it. next
        // then saves the pickers' defaults.
        fee = open();
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        next(fee);
        assertEquals("2000", SharedUtil.getString(app, "nowmenoy"));
        assertEquals("5", SharedUtil.getString(app, "nowmonth"));

        // A 2000 loan over 6 months is submitted straight to the server for this new user, so a
        // default 2000 request from the screen exceeds the remaining limit and 1000 does not.
        String[] u = MenoyFragmentTest.credited(app, "13910000053");
        TestServer.call(ReplacedUserId.Replaced(HttpUrl.submitLoan, u[0]), "userId", u[0], "token", u[1],
                "loanAmount", "2000", "cycle", "6", "useFreeCoupon", "false");
        fee = open();
        next(fee);
        assertEquals("可借款额度不足", dialogMessage());
        pick(fee, R.id.pickmoney, -2);
        Intent agreement = next(fee);
        // This time the agreement intent asks to spend the coupon.
        assertTrue(agreement.getBooleanExtra("useFreeCoupon", false));
        start(agreement).findViewById(R.id.agree).performClick();
        TestServer.settle();
        assertEquals("借款成功，1000元已打入尾号2222的银行卡", ShadowToast.getTextOfLatestToast());
        // Lists the user's coupons from the server; each one still listed must be of type 1.
        for (JsonElement c : TestServer.call(HttpUrl.kajuan, "userId", u[0], "token", u[1], "type", "1").getAsJsonArray("data")) {
            assertEquals("1", c.getAsJsonObject().get("type").getAsString());   // the interest-free one is spent
        }
    }
}
