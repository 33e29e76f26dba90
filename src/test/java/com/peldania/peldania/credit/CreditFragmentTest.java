package com.peldania.peldania.credit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;
import com.peldania.peldania.my.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.Map;

/** The credit tab (on each resume the server's detail picks the step its button opens) and CheckCredit2. */
@RunWith(RobolectricTestRunner.class)
public class CreditFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> home;
    private View auth, checked;
    private String[] login;

    @Before
    public void start() {
        TestServer.start();
        // Written before any test builds HomeActivity.
        app.getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
    }

    @Test
    public void eachResumeOffersTheMissingStepThenCheckCredit2ShowsWhatTheServerHolds() {
        creditTab();
        auth.performClick();
        // Before login the button leads to the login screen.
        assertEquals(".my.LoginActivity2", next().getComponent().getShortClassName());
        // The login comes after the tab is built, so only the resume below makes the tab see it.
        login = TestServer.login(app, "13930000011", "abc123");
        resume();
        assertTrue(auth.isShown());
        assertFalse(checked.isShown());
        auth.performClick();
        assertEquals(".credit.ShenFenRenZhen.ShenFenRenzhengActivity2", next().getComponent().getShortClassName());

        server(login, HttpUrl.base, base(id(941), "6222020200119411"));
        server(login, HttpUrl.contact, contact());
        face();
        resume();
        assertFalse(auth.isShown());
        checked.performClick();
        Activity check = Robolectric.buildActivity(CheckCredit2.class, next()).setup().get();
        TestServer.settle();
        int[] ids = {R.id.zhenshixinming_name_tv, R.id.shenfenyanzhen_number_tv, R.id.shenfenyanzhen_school_name_tv,
                R.id.shenfenyanzhen_record_tv, R.id.shenfenyanzhen_admission_date_tv, R.id.shenfenyanzhen_location_tv,
                R.id.shenfenyanzhen_bank_tv, R.id.fumupohoen_xingm_tv, R.id.fumu_pohoen_tv, R.id.sheyou_xinming_tv,
                R.id.sheyou_pohoennumber_tv, R.id.jingjilianxiren_xingm_tv, R.id.jingjilianxiren_pohoennumber_tv, R.id.QQhaoma_number_tv};
        String[] shown = {"赵六", id(941), "复旦大学", "本科", "2023-9-1", "上海市杨浦区邯郸路220号", "6222020200119411",
                "赵父", "13930000201", "钱七", "13930000202", "孙八", "13930000203", "10086123"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) check.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void contactAndFaceAreOfferedOnlyWithTheCardPicturesOfThisDevice() {
        login = TestServer.login(app, "13930000012", "abc123");
        String idNo = id(942), cardNo = "6222020200119421";
        server(login, HttpUrl.base, base(idNo, cardNo));
        creditTab();
        assertEquals(3, auth.getTag());                                // contact missing, no pictures here: base again
        // the picture addresses keyed by the card numbers, as the ID-card and bank-card scans leave them
        app.getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().putString(idNo, "http://localhost/id.jpg")
                .putString(cardNo, "http://localhost/bank.jpg").commit();
        resume();
        // Tag 1 opens the contact step, 2 the face step and 3 base info, as the clicks in this
        // test show.
        assertEquals(1, auth.getTag());
        auth.performClick();
        assertEquals(".credit.LianXiRenRenZhen.LianXiRenRenZhengActivity2", next().getComponent().getShortClassName());

        server(login, HttpUrl.contact, contact());
        resume();
        assertEquals(2, auth.getTag());
        auth.performClick();
        assertEquals(".credit.ShiPinYanZhen.ShiPinYanZhenActivity2", next().getComponent().getShortClassName());
        // Without the bank card's picture on this device the tab goes back to base info, even
        // though contact is in.
        app.getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().remove(cardNo).commit();
        resume();
        assertEquals(3, auth.getTag());

        face();
        resume();
        assertTrue(checked.isShown());
        app.getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().remove("success").commit();   // logged out: the button does nothing
        checked.performClick();
        assertNull(next());
    }

    private void creditTab() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent, so HomeActivity starts as it would from the home screen.
        home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        home.get().findViewById(R.id.home_tab_credit).performClick();
        TestServer.settle();
        auth = home.get().findViewById(R.id.authcommit);
        checked = home.get().findViewById(R.id.checkedcommit);
    }

    private void resume() {
        // Pausing and resuming makes the tab ask the server again; settle waits for the answer and
        // its callbacks.
        home.pause().resume();
        TestServer.settle();
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next one,
        // or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** the face step's upload (the server looks only at the JPEG's first bytes) */
    private void face() {
        assertTrue(TestServer.call(HttpUrl.face, Map.of("image", new byte[]{(byte) 0xff, (byte) 0xd8, 0, 0}),
                "userId", login[0], "token", login[1]).get("success").getAsBoolean());
    }

    /** A call to the server for the user logged in as login ({userId, token}); it must succeed. */
    public static void server(String[] login, String path, String... keyValues) {
        // Prepends the login. Example: server(login, path, "qq", "1") sends userId, login[0],
        // token, login[1], qq, 1.
        String[] all = new String[keyValues.length + 4];
        System.arraycopy(new String[]{"userId", login[0], "token", login[1]}, 0, all, 0, 4);
        System.arraycopy(keyValues, 0, all, 4, keyValues.length);
        assertTrue(TestServer.call(path, all).get("success").getAsBoolean());
    }

    public static String id(int seq) {
        // An ID number for someone turning 20 on 1 January of this year. seq must have three
        // digits to make 18 digits: 6 + 4 + 4 + 3 + 1.
        return "110101" + (LocalDate.now().getYear() - 20) + "0101" + seq + "4";
    }

    public static String[] base(String idNo, String cardNo) {
        return new String[]{"realName", "赵六", "idCardNo", idNo, "schooleId", "2001", "degreeType", "2", "enterDate", "2023-9-1",
                "location", "上海市杨浦区邯郸路220号", "bankName", "中国银行", "bankCardNo", cardNo};
    }

    public static String[] contact() {
        return new String[]{"parentName", "赵父", "parentMobile", "13930000201", "roommateName", "钱七",
                "roommateMobile", "13930000202", "emergencyName", "孙八", "emergencyMobile", "13930000203", "qq", "10086123"};
    }
}
