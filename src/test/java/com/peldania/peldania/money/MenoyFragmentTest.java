/*
 * Drives the home screen's money tab against the local test server. It covers the loan calculator
 * fed by the server's rate, the banner pager, and the borrow button's routing through login and
 * the server's credit status to the loan agreement screen, which submits the loan. Each test
 * starts the server and clears the first-use flag, then launches activities with start, which
 * builds whichever class an intent names and waits for the server. The package-level helpers
 * start, text, struck, tap, dialogMessage and credited are also used by the fee and progress
 * tests.
 */
package com.peldania.peldania.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.credit.ShenFenRenZhen.ShenFenRenzhengActivity2;
import com.peldania.peldania.main.ui.AdvertWebViewActivity;
import com.peldania.peldania.main.ui.base.AdvertImgEntity;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.LoginActivity2;
import com.peldania.peldania.my.config.CacheApp;
import com.peldania.peldania.my.utils.ReplacedUserId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The money tab: calculator, banners, borrow routing by Commonsummary, and the loan agreement it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MenoyFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        TestServer.start();
        app.getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
    }

    /**
     * Builds the activity class named in the intent's component, loaded by name, so any intent
     * captured from getNextStartedActivity can be run. settle then lets requests made during setup
     * answer before the caller reads views.
     */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        TestServer.settle();
        return a;
    }

    /** home as the launcher opens it, on the money tab */
    private Activity home() throws Exception {
        // Uses the launcher intent, so home opens as it does when the app starts, on the money
        // tab.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** logs the mobile in and completes base, contact and face on the server, so Commonsummary says 1003 */
    public static String[] credited(Context context, String mobile) {
        // login returns the user id and token as u[0] and u[1], which every server call below
        // passes. The id card number ends with the mobile's last four digits, so each mobile gets
        // its own number; for example 13910000031 gives 110101199909090031.
        String[] u = TestServer.login(context, mobile, "abc123");
        base(u, "11010119990909" + mobile.substring(7));
        TestServer.call(HttpUrl.contact, "userId", u[0], "token", u[1], "parentName", "王父", "parentMobile", "13910099001",
                "roommateName", "李四", "roommateMobile", "13910099002", "emergencyName", "赵五",
                "emergencyMobile", "13910099003", "qq", "123456");
        // The face step is an upload: a short fixed byte array goes as the image part, alongside
        // the id and token.
        Map<String, byte[]> png = new HashMap<>();
        png.put("image", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1});
        TestServer.call(HttpUrl.face, png, "userId", u[0], "token", u[1]);
        return u;
    }

    private static void base(String[] u, String idCardNo) {
        // Submits only the base credit step, with the id card number given. On its own it leaves
        // the user in review, and a number already used by another user makes credit fail, as the
        // routing test shows.
        TestServer.call(HttpUrl.base, "userId", u[0], "token", u[1], "realName", "王小明", "idCardNo", idCardNo,
                "schooleId", "1001", "degreeType", "2", "enterDate", "2018-09-01", "location", "北京",
                "bankName", "中国工商银行", "bankCardNo", "6222000011112222");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean struck(View v) {
        // Draws the view onto a 200 by 50 bitmap and asks the canvas shadow how many lines were
        // painted; any line counts as the strike-through.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getLinePaintHistoryCount() > 0;
    }

    static void tap(View v, float x, float y) {
        // A down and an up 50 ms apart at one point, dispatched straight to the view, reach its
        // own touch handling as a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** taps the loan circle at that many degrees along its 240 degree arc (which starts at 150) */
    private static void turn(Activity a, float degree) {
        // r is the arc radius: the width less a sixth on each side, halved, so a 600 px circle
        // gives (600 - 2 x 100) / 2 = 200, the radius ProgressCircleTest taps at. Angles run
        // clockwise because screen y grows downward.
        View circle = a.findViewById(R.id.progressCircle);
        int w = circle.getWidth();
        double r = (w - 2 * (w / 6)) / 2.0, angle = Math.toRadians(150 + degree);
        tap(circle, (float) (w / 2.0 + r * Math.cos(angle)), (float) (w / 2.0 + r * Math.sin(angle)));
    }

    /** taps the term seekbar at that fraction of its track */
    private static void term(Activity a, float fraction) {
        // x is that fraction of the track between the paddings, so 0 is its left end, 0.5 its
        // middle and 1 its right end, at half the bar's height.
        View bar = a.findViewById(R.id.seekbar_line);
        tap(bar, bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
    }

    private static void borrow(Activity a) {
        // The borrow routing waits on the server's credit status, so settle runs before any dialog
        // or started activity is read.
        a.findViewById(R.id.needborrowMenoy).performClick();
        TestServer.settle();
    }

    static String dialogMessage() {
        // Reads the message of the most recently shown AlertDialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void calculatorShowsAmountMonthsAndInterestFromTheServersRate() throws Exception {
        Activity home = home();
        // At 220 degrees the amount reads 3000, with the term still at 3 months.
        turn(home, 220);
        assertEquals("3000", text(home, R.id.tvLoanMoney));
        assertEquals("3", text(home, R.id.tvMonth));
        assertEquals("135.00元", text(home, R.id.tvRepayment));          // 3000 x 0.18 x 3/12
        // The track's right end sets 6 months, which doubles the interest: 3000 x 0.18 x 6/12 =
        // 270.00.
        term(home, 1);
        assertEquals("6", text(home, R.id.tvMonth));
        assertEquals("270.00元", text(home, R.id.tvRepayment));
        // 20 degrees and the track's middle give 500 over 5 months, and 500 x 0.18 x 5/12 = 37.50.
        turn(home, 20);
        term(home, 0.5f);
        assertEquals("500", text(home, R.id.tvLoanMoney));
        assertEquals("5", text(home, R.id.tvMonth));
        assertEquals("37.50元", text(home, R.id.tvRepayment));
        assertEquals(View.GONE, home.findViewById(R.id.seekbar_main_rate_free_tv).getVisibility());
        assertFalse(struck(home.findViewById(R.id.tvRepayment)));
    }

    @Test
    public void aWaivedRateShowsTheOriginalRateStruckThroughAndBorrowsWithoutTheCouponPrompt() throws Exception {
        // rateFree is switched on in the server's data for this test only; finally switches it
        // back even when an assertion fails.
        JsonObject rate = TestServer.start().data().getAsJsonObject("rate");
        rate.addProperty("rateFree", true);
        try {
            credited(app, "13910000011");
            Activity home = home();
            // At 70 degrees the amount is 1000, and over the default 3 months, 1000 x 0.36 x 3/12
            // gives the 90.00 shown.
            turn(home, 70);
            assertEquals("1000", text(home, R.id.tvLoanMoney));
            assertEquals("90.00元", text(home, R.id.tvRepayment));       // origRate 0.36
            assertEquals(View.VISIBLE, home.findViewById(R.id.seekbar_main_rate_free_tv).getVisibility());
            assertTrue(struck(home.findViewById(R.id.tvRepayment)));
            // With the rate waived, borrowing opens the agreement with no coupon dialog, and the
            // intent has no useFreeCoupon extra at all.
            borrow(home);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(MenoyPopWindown.class.getName(), next.getComponent().getClassName());
            assertFalse(next.hasExtra("useFreeCoupon"));
        } finally {
            rate.addProperty("rateFree", false);
        }
    }

    @Test
    public void theServersBannersReplaceTheBuiltInOnesTurnAndOpenTheirPage() throws Exception {
        Activity home = home();
        ViewPager pager = home.findViewById(R.id.active_vp);
        // Polls for up to ten seconds until the page on screen holds a BitmapDrawable; after that
        // its tag is read as the server's banner entity.
        assertTrue(TestServer.await(() -> shown(pager).getDrawable() instanceof BitmapDrawable, 10_000));
        AdvertImgEntity banner = (AdvertImgEntity) shown(pager).getTag();
        // Opening a banner appends "?&appVersion=" and the version code to its link.
        String host = HttpUrl.HTTPService_outPort, version = "?&appVersion=" + CacheApp.getInstance().getVersionCode();
        // The server pairs each image with a page of the same name, for example
        // /img/banner/invite.png with /page/invite.html.
        assertEquals(banner.getImage().replace("/img/banner/", "/page/").replace(".png", ".html"), banner.getUrl());
        assertTrue(banner.getUrl().startsWith(host));
        shown(pager).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvertWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(banner.getUrl() + version, web.getStringExtra("url"));
        // Logged out, no title extra is passed.
        assertNull(web.getStringExtra("title"));

        // the next page, five seconds on, is the server's next banner; logged in, its link names the user
        int item = pager.getCurrentItem();
        // Waits up to eight seconds for the pager to advance one page by itself.
        assertTrue(TestServer.await(() -> pager.getCurrentItem() == item + 1, 8_000));
        String[] titles = {"新用户专享", "邀请好友", "按时还款"};
        AdvertImgEntity next = (AdvertImgEntity) shown(pager).getTag();
        // The next banner follows the current one in the cycle of three titles and wraps, so the
        // last is followed by the first.
        assertEquals(titles[(Arrays.asList(titles).indexOf(banner.getTitle()) + 1) % 3], next.getTitle());
        TestServer.login(app, "13910000021", "abc123");
        shown(pager).performClick();
        web = shadowOf(app).getNextStartedActivity();
        // Once logged in, the mobile is appended after the version, and the banner's title is
        // passed as well.
        assertEquals(next.getUrl() + version + "&mobile=13910000021", web.getStringExtra("url"));
        assertEquals(next.getTitle(), web.getStringExtra("title"));
    }

    /** the page shown now */
    private static ImageView shown(ViewPager pager) {
        // The page on screen is the child laid out at left 0. If none is, a new ImageView with no
        // drawable or tag is returned, so the await above keeps polling instead of failing on
        // null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        return new ImageView(pager.getContext());
    }

    @Test
    public void borrowingTakesTheCouponAnswerToTheAgreementWhichSubmitsTheLoan() throws Exception {
        // The new credited user is offered one coupon, as the prompt shows; 160 degrees and the
        // track's right end choose 2000 over 6 months.
        String[] u = credited(app, "13910000031");
        Activity home = home();
        turn(home, 160);
        term(home, 1);
        borrow(home);
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("您有 1 张可用的免息劵，是否直接使用一张免息劵减免借款利息", prompt.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.noUse).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("useFreeCoupon", true));
        Activity agreement = start(next);
        // The agreement HTML is loaded with loadDataWithBaseURL and names the chosen amount and
        // term.
        String html = shadowOf((WebView) agreement.findViewById(R.id.pop_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("借款金额：人民币2000元；借款期限：6个月"));
        agreement.findViewById(R.id.agree).performClick();
        TestServer.settle();
        assertEquals("借款成功，2000元已打入尾号2222的银行卡", ShadowToast.getTextOfLatestToast());
        // Agreeing submits the loan, toasts the payout and finishes the agreement screen.
        assertTrue(agreement.isFinishing());

        // the limit is now 1000: 1500 is refused by the app; 1000 with the coupon is interest-free
        turn(home, 100);
        // The refusal comes as an alert dialog, read through dialogMessage.
        borrow(home);
        assertEquals("可借款额度不足", dialogMessage());
        // 70 degrees is 1000, and the track's left end is the shortest term.
        turn(home, 70);
        term(home, 0);
        borrow(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.use).performClick();
        agreement = start(shadowOf(app).getNextStartedActivity());
        // Disagreeing only finishes the agreement; the next borrow repeats the coupon choice and
        // this time agrees.
        agreement.findViewById(R.id.disagree).performClick();
        assertTrue(agreement.isFinishing());
        borrow(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.use).performClick();
        agreement = start(shadowOf(app).getNextStartedActivity());
        agreement.findViewById(R.id.agree).performClick();
        TestServer.settle();
        assertEquals("借款成功，1000元已打入尾号2222的银行卡", ShadowToast.getTextOfLatestToast());
        // JieKuan lists the user's loans, so their count and monthly repayments show which
        // submissions reached the server.
        JsonArray loans = TestServer.call(ReplacedUserId.Replaced(HttpUrl.JieKuan, u[0]), "userId", u[0], "token", u[1])
                .getAsJsonArray("data");
        assertEquals(2, loans.size());                            // disagreeing borrowed nothing
        assertEquals(363.33, loans.get(0).getAsJsonObject().get("monthlyRepayment").getAsDouble(), 0.001); // 2000/6 + 2000 x 0.18/12
        assertEquals(333.33, loans.get(1).getAsJsonObject().get("monthlyRepayment").getAsDouble(), 0.001);  // no interest
    }

    @Test
    public void agreeTappedTwiceBorrowsOnceAndAFailedSubmitIsTold() throws Exception {
        String[] u = credited(app, "13910000068");
        // Stores the amount and term in the JXY preferences, where the agreement screen reads
        // them, so it can be opened without going through home.
        app.getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().putString("nowmenoy", "1000").putString("nowmonth", "3").commit();
        View agree = start(new Intent(app, MenoyPopWindown.class)).findViewById(R.id.agree);
        // Two taps dispatched to the button, with the looper idled between them so the first click
        // is handled before the second arrives; only one loan may reach the server.
        tap(agree, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        tap(agree, 5, 5);
        TestServer.settle();
        assertEquals(1, TestServer.call(ReplacedUserId.Replaced(HttpUrl.JieKuan, u[0]), "userId", u[0], "token", u[1])
                .getAsJsonArray("data").size());

        Activity agreement = start(new Intent(app, MenoyPopWindown.class));
        // Setting the base URL after the screen is built makes only the submit request fail, and
        // the toast says the loan was not submitted.
        HttpUrl.HTTPService_outPort = "http://localhost:1";
        agreement.findViewById(R.id.agree).performClick();
        TestServer.settle();
        assertEquals("网络连接异常，借款未提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void borrowRoutesByLoginAndTheServersCode() throws Exception {
        Activity home = home();
        // Logged out, borrowing toasts a login prompt and starts login.
        borrow(home);
        assertEquals("您还未进行登录，请先进行登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A fresh login with no credit steps gets the unfinished-credit alert, and its positive
        // button starts the identity step.
        String[] u = TestServer.login(app, "13910000041", "abc123");
        borrow(home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的授信信息尚未完成，是否继续完善授信信息", dialogMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so that the identity activity started by the click is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShenFenRenzhengActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With only the base step done, the status is in review.
        base(u, "110101199909090041");
        borrow(home);
        assertEquals("授信信息审核中，请等待审核完成", dialogMessage());

        // credited switches the session to another user whose id card number is 11010119990909
        // followed by 0042. Submitting that number again for the first user and logging back in as
        // that user makes credit fail.
        credited(app, "13910000042");
        base(u, "110101199909090042");                            // given first by 13910000042
        TestServer.login(app, "13910000041", "abc123");
        borrow(home);
        assertEquals("授信失败，您将无法进行借贷操作", dialogMessage());

        // Replacing the stored token with a stale value makes borrow toast the information error.
        app.getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        borrow(home);
        assertEquals("信息异常", ShadowToast.getTextOfLatestToast());
    }
}
