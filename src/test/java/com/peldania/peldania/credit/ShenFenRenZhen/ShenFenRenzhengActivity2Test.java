package com.peldania.peldania.credit.ShenFenRenZhen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.megvii.demo.BankCardScanActivity;
import com.megvii.id.IDCardScanActivity;
import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.credit.CreditFragmentTest;
import com.peldania.peldania.main.ui.HomeActivity;
import com.peldania.peldania.credit.widget.wheel.WheelView2;
import com.peldania.peldania.my.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;

/** Base info: the ID-card and bank-card scans (Megvii stand-ins), OCR, age rule, pickers and submit; then the credit tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShenFenRenzhengActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private String[] login;

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void clear() {
        // System properties outlive the test in this JVM, so every megvii.* and baidu.* one is
        // cleared after each test.
        System.getProperties().keySet().removeIf(key -> key.toString().matches("(megvii|baidu)\\..*"));
    }

    @Test
    public void scanPickAndSubmitSendBaseAndOpenTheContactStep() throws Exception {
        login = TestServer.login(app, "13930000001", "abc123");
        Activity sf = open();
        // the Megvii licence is refused and only logged: the scan goes on
        assertTrue(TestServer.await(() -> ShadowLog.getLogsForTag("ShenFenRenzhengActivity2").stream()
                .anyMatch(log -> log.msg.equals("联网认证失败")), 5_000));
        scan(sf, "张三", id(20, 1));
        // texts joins the fields with "|".
        assertEquals("张三|" + id(20, 1), texts(sf, R.id.shenfenyanzhen_id_card_tv, R.id.cardnumber));
        // QiniuThread's callback keys the uploaded card picture's address by the ID number
        assertTrue(TestServer.await(() -> app.getSharedPreferences("JXY", Context.MODE_PRIVATE).contains(id(20, 1)), 10_000));

        scanner(sf, R.id.shenfenyanzhen_bank_tv, BankCardScanActivity.class);   // no card given: cancelled, nothing changes
        assertEquals("", texts(sf, R.id.shenfenyanzhen_bank_tv));
        System.setProperty("megvii.bankcard.image", card(0xFF2E8B57));
        // The number is given with spaces, and the field shows it without them.
        System.setProperty("megvii.bankcard.number", "6225 8801 1234 5678");
        byte[] cardPicture = scanner(sf, R.id.shenfenyanzhen_bank_tv, BankCardScanActivity.class).getByteArrayExtra("imgBytes");
        assertEquals("6225880112345678", texts(sf, R.id.shenfenyanzhen_bank_tv));
        // QiniuThread's callback keys the uploaded bank-card picture's address by the card number
        assertTrue(TestServer.await(() -> app.getSharedPreferences("JXY", Context.MODE_PRIVATE).contains("6225880112345678"), 10_000));

        pick(sf, R.id.shenfenyanzhen_school_name_tv, 2, 1, 0);          // 广东 / 深圳 / 深圳大学
        pick(sf, R.id.shenfenyanzhen_record_tv, 1);                    // 本科
        pick(sf, R.id.shenfenyanzhen_xueleiliebie_tv, 3);              // 自考
        pick(sf, R.id.yinghangmingch_admission_date_tv, 4);            // 招商银行
        // DatePickerDialog months start at 0, so 8 is September, shown as 2023-9-1.
        date(sf, 2023, 8, 1);
        locate(sf);
        assertEquals("深圳大学|本科|自考|2023-9-1|北京市东城区东长安街1号|招商银行", texts(sf, R.id.shenfenyanzhen_school_name_tv,
                R.id.shenfenyanzhen_record_tv, R.id.shenfenyanzhen_xueleiliebie_tv, R.id.shenfenyanzhen_admission_date_tv,
                R.id.shenfenyanzhen_location_tv, R.id.yinghangmingch_admission_date_tv));
        sf.findViewById(R.id.shenfenyanzhen_submit_btn).performClick();
        TestServer.settle();

        assertEquals(".credit.LianXiRenRenZhen.LianXiRenRenZhengActivity2", shadowOf(sf).getNextStartedActivity().getComponent().getShortClassName());
        assertEquals("张三|" + id(20, 1) + "|深圳大学|本科|2023-9-1|北京市东城区东长安街1号|招商银行|6225880112345678",
                base("realName", "idCardNo", "schooleName", "degreeName", "enterDate", "location", "bankName", "bankCardNo"));
        // the server holds the scanned card's picture as the bank card's (CheckCredit's cardImg)
        String cardImg = TestServer.call(HttpUrl.authdetail.replace("{userId}", login[0]), "userId", login[0], "token", login[1])
                .getAsJsonObject("data").getAsJsonObject("bankcard").get("cardImg").getAsString();
        // cardImg points at the test server; the picture fetched must equal the scanned bytes.
        try (InputStream in = new URL(cardImg).openStream()) {
            assertArrayEquals(cardPicture, in.readAllBytes());
        }
        // Finished so that open() below builds a new screen that reads what was saved.
        sf.finish();

        // the credit tab now leads to the contact step, then to the face step; the base screen shows the scanned card
        app.getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.home_tab_credit).performClick();
        TestServer.settle();
        assertEquals(1, home.get().findViewById(R.id.authcommit).getTag());
        CreditFragmentTest.server(login, HttpUrl.contact, CreditFragmentTest.contact());
        // The resume makes the tab read the detail again, now with contact.
        home.pause().resume();
        TestServer.settle();
        assertEquals(2, home.get().findViewById(R.id.authcommit).getTag());
        assertEquals("6225880112345678", texts(open(), R.id.shenfenyanzhen_bank_tv));
    }

    @Test
    public void ageRuleCancelledScanUnloadedListsMissingFieldsAndFailedLocationGetTheirMessages() throws Exception {
        login = TestServer.login(app, "13930000003", "abc123");
        // Port 1 has no listener, so the school and bank lists that open() requests fail;
        // TestServer.start() just after restores the hosts.
        HttpUrl.HTTPService_outPort = "http://localhost:1";              // no server: schools and banks fail to load
        Activity sf = open();
        TestServer.start();
        sf.findViewById(R.id.shenfenyanzhen_school_name_tv).performClick();
        assertEquals("获取学校信息失败", ShadowToast.getTextOfLatestToast());
        sf.findViewById(R.id.yinghangmingch_admission_date_tv).performClick();
        // With no bank list loaded the tap opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // At 30 the age rule refuses the scan with an alert, and submit gives way to the refused
        // button.
        scan(sf, "王五", id(30, 3));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("您的年龄与在校大学生不符，无法进行授信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        View submit = sf.findViewById(R.id.shenfenyanzhen_submit_btn), refused = sf.findViewById(R.id.shenfenyanzhen_submit_btn1);
        assertFalse(submit.isShown());
        assertTrue(refused.isShown());
        scan(sf, "王五", born(LocalDate.now().minusYears(18).plusDays(1)));   // a day short of 18
        assertTrue(refused.isShown());
        scan(sf, "王五", born(LocalDate.now().minusYears(26).plusDays(1)));   // 25, a day short of 26
        assertTrue(submit.isShown() && submit.isEnabled());
        // The latest scan decides: refused at 30, then accepted at 18, which brings submit back.
        scan(sf, "王五", id(30, 3));
        scan(sf, "王五", id(18, 3));
        assertTrue(submit.isShown() && submit.isEnabled());
        assertFalse(refused.isShown());

        System.clearProperty("megvii.idcard.name");                      // the scanner finds no card
        // Passing null leaves the properties as they are; with the name cleared the scanner
        // returns no card.
        scan(sf, null, null);
        assertEquals("请从新扫描身份证", ShadowToast.getTextOfLatestToast());
        // An empty city makes location fail.
        System.setProperty("baidu.location.city", "");
        locate(sf);
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        pick(sf, R.id.shenfenyanzhen_record_tv, 0);                    // 专科
        date(sf, 2024, 8, 1);
        sf.finish();

        sf = open();                                                   // saved fields come back, the bank does not
        assertEquals("王五|" + id(18, 3) + "|专科|2024-9-1||", texts(sf, R.id.shenfenyanzhen_id_card_tv, R.id.cardnumber,
                R.id.shenfenyanzhen_record_tv, R.id.shenfenyanzhen_admission_date_tv, R.id.shenfenyanzhen_location_tv,
                R.id.yinghangmingch_admission_date_tv));
        // Cleared so that location succeeds this time.
        System.clearProperty("baidu.location.city");
        locate(sf);
        pick(sf, R.id.shenfenyanzhen_school_name_tv, 0, 0, 0);         // 北京大学
        // The bank is not restored from the saved fields and has not been picked yet, so submit
        // refuses.
        submit(sf, "6222020200112233");
        assertEquals("请完善所有信息", ShadowToast.getTextOfLatestToast());
        pick(sf, R.id.yinghangmingch_admission_date_tv, 0);            // 中国工商银行
        submit(sf, "6222");                                            // the server refuses a 4-digit card
        assertEquals("请完善所有信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sf).getNextStartedActivity());
        // No submit reached the server, so realName is still empty.
        assertEquals("", base("realName"));
    }

    @Test
    public void anUploadThatGetsNoTokenIsReportedAsFailed() throws Exception {
        login = TestServer.login(app, "13930000004", "abc123");
        Activity sf = open();
        SharedPreferences prefs = app.getSharedPreferences("JXY", Context.MODE_PRIVATE);
        // A value is written first so that the loop below can see the callback empty it.
        prefs.edit().putString("bankImg", "6225880112345678").commit();
        System.setProperty("megvii.bankcard.image", card(0xFF2E8B57));
        System.setProperty("megvii.bankcard.number", "6225 8801 1234 5678");
        sf.findViewById(R.id.shenfenyanzhen_bank_tv).performClick();
        Intent intent = shadowOf(sf).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(BankCardScanActivity.class, intent).setup().get();
        // Set after the scanner has run and before the result is handed back, so only the upload
        // loses its server.
        HttpUrl.HTTPService_outPort = "http://localhost:1";              // no server: QiniuThread gets no token
        shadowOf(sf).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The upload runs off the main thread; this polls up to 100 × 50 ms = 5 s for bankImg to
        // be emptied.
        for (int i = 0; i < 100 && !prefs.getString("bankImg", "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The null default makes an absent key fail here, so the callback must have written ""
        // rather than removed the key.
        assertEquals("", prefs.getString("bankImg", null));             // the upload's callback: failed
    }

    private static String born(LocalDate day) {
        // BASIC_ISO_DATE gives yyyyMMdd, so the birth day sits between the six leading digits and
        // the four trailing ones.
        return "110101" + day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + "9394";
    }

    /** An 18-digit ID number of someone that many years old (born on 1 January); seq keeps tests apart. */
    public static String id(int age, int seq) {
        // Example: age 20 and seq 1 give "110101" + (this year - 20) + "0101" + "931" + "4", 18
        // digits. The birthday of 1 January has always passed, so the age holds all year.
        return "110101" + (LocalDate.now().getYear() - age) + "0101" + (930 + seq) + "4";
    }

    /** The scanner stand-in's settings (a small card picture made here, name, number), then the scan. */
    public static void scan(Activity sf, String name, String number) throws Exception {
        // With name null the earlier properties stay as they are.
        if (name != null) {
            System.setProperty("megvii.idcard.image", card(0xFFB0C4DE));
            System.setProperty("megvii.idcard.name", name);
            System.setProperty("megvii.idcard.number", number);
        }
        scanner(sf, R.id.shenfenyanzhen_id_card_tv, IDCardScanActivity.class);
    }

    /** A small card picture of one colour, in a file; its path. */
    public static String card(int color) throws Exception {
        File card = File.createTempFile("card", ".png");
        card.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(200, 126, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(card)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return card.getPath();
    }

    /** Taps the field, runs the scanner stand-in that it starts and hands the scanner's result back. */
    private static Intent scanner(Activity sf, int field, Class<? extends Activity> type) {
        sf.findViewById(field).performClick();
        Intent intent = shadowOf(sf).getNextStartedActivity();
        // Fails if the tap starts a different scanner.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(type, intent).setup().get();
        // receiveResult runs the screen's onActivityResult at once; settle then waits for the
        // requests and uploads it starts.
        shadowOf(sf).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        TestServer.settle();
        return shadowOf(scanner).getResultIntent();
    }

    private static Activity open() {
        Activity sf = Robolectric.buildActivity(ShenFenRenzhengActivity2.class).setup().get();
        TestServer.settle();
        return sf;
    }

    private static void submit(Activity sf, String bankCardNo) {
        ((TextView) sf.findViewById(R.id.shenfenyanzhen_bank_tv)).setText(bankCardNo);
        sf.findViewById(R.id.shenfenyanzhen_submit_btn).performClick();
        TestServer.settle();
    }

    private static void locate(Activity sf) {
        sf.findViewById(R.id.shenfenyanzhen_location_tv).performClick();
        // Runs the location result, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags each wheel of the picker up by its rows, slowly, by finger; then confirms. */
    private static void pick(Activity sf, int field, int... rows) {
        sf.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Three rows drive the province, city and district wheels; fewer drive only the id_city
        // wheel.
        int[] wheels = rows.length == 3 ? new int[]{R.id.id_province, R.id.id_city, R.id.id_district} : new int[]{R.id.id_city};
        for (int i = 0; i < rows.length; i++) {
            WheelView2 wheel = dialog.findViewById(wheels[i]);
            // One row is taken as a seventh of the wheel's height. Example: a height of 700 and 2
            // rows make a 200 px drag.
            float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = rows[i] * wheel.getHeight() / 7f;
            long t = SystemClock.uptimeMillis();
            // Down, ten moves and up, 100 ms apart. The finger reaches the full drag at step 10
            // and lifts at the same spot, so the wheel gets no fling.
            for (int step = 0; step <= 11; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, action, x, y - dy * Math.min(step, 10) / 10, 0));
            }
            // A second of idling lets the wheel settle on its row before the next wheel is dragged
            // or the pick is confirmed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void date(Activity sf, int year, int month, int day) {
        sf.findViewById(R.id.shenfenyanzhen_admission_date_tv).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months start at 0 here too.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String base(String... keys) {
        JsonObject base = TestServer.call(HttpUrl.detail.replace("{userId}", login[0]), "userId", login[0], "token", login[1])
                .getAsJsonObject("data").getAsJsonObject("base");
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            // Joins the stored values with "|". A key the server does not return makes get() give
            // null and the call throw.
            out.append(out.length() > 0 ? "|" : "").append(base.get(key).getAsString());
        }
        return out.toString();
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            out.append(i > 0 ? "|" : "").append(((TextView) a.findViewById(ids[i])).getText());
        }
        return out.toString();
    }
}
