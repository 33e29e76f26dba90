/*
 * Runs the face step end to end under Robolectric against TestServer. A submit before any ID scan
 * only toasts. Once the ID step's scan has saved a portrait and base and contact data are
 * registered, a second submit sends the portrait, finishes the step and starts home. The server's
 * stored face token must equal the SHA-1 hex of the saved portrait file. Home is built and stopped
 * first so that the step's returned intent can be delivered to that same instance.
 */
package com.peldania.peldania.credit.ShiPinYanZhen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.credit.CreditFragmentTest;
import com.peldania.peldania.credit.ShenFenRenZhen.ShenFenRenzhengActivity2;
import com.peldania.peldania.credit.ShenFenRenZhen.ShenFenRenzhengActivity2Test;
import com.peldania.peldania.main.ui.HomeActivity;
import com.peldania.peldania.my.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

/** The face step: the portrait the ID scan saved goes up; home then shows the credit tab with the checked button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShiPinYanZhenActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        TestServer.start();
        // Storing flag false makes the launcher intent open home directly instead of the guide, as
        // HomeActivityTest shows.
        app.getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
    }

    @Test
    public void theScannedPortraitGoesUpAndTheCreditTabShowsTheCheckedButtonWithoutItAMessage() throws Exception {
        // The returned pair is used below as userId at index 0 and token at index 1 for direct
        // server calls.
        String[] login = TestServer.login(app, "13930000031", "abc123");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        TestServer.settle();
        // The stopped controller is kept so that the intent the step later starts can be delivered
        // back to this same home.
        home.pause().stop();                                           // home (money tab) stays below the credit steps
        Activity step = Robolectric.buildActivity(ShiPinYanZhenActivity2.class).setup().get();
        step.findViewById(R.id.shipin_submit_btn).performClick();
        assertEquals("请先扫描身份证", ShadowToast.getTextOfLatestToast());    // no portrait yet
        Activity base = Robolectric.buildActivity(ShenFenRenzhengActivity2.class).setup().get();
        TestServer.settle();
        ShenFenRenzhengActivity2Test.scan(base, "周九", CreditFragmentTest.id(961));    // it saves the portrait
        // Removes every system property whose key starts with that prefix before the step is built
        // a second time.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("megvii."));
        // The base data carries the same ID number the scan used, so the server's records agree
        // with the scanned card.
        CreditFragmentTest.server(login, HttpUrl.base, CreditFragmentTest.base(CreditFragmentTest.id(961), "6222020200119611"));
        CreditFragmentTest.server(login, HttpUrl.contact, CreditFragmentTest.contact());

        // A fresh instance is needed because the first one already handled a click and showed its
        // toast.
        step = Robolectric.buildActivity(ShiPinYanZhenActivity2.class).setup().get();
        step.findViewById(R.id.shipin_submit_btn).performClick();
        TestServer.settle();
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(step.isFinishing());
        byte[] portrait = Files.readAllBytes(Paths.get(app.getSharedPreferences("JXY", Context.MODE_PRIVATE).getString("portraitImg", "")));
        // The digest is read as an unsigned number and zero-padded to 40 hex digits, so a digest
        // whose first byte is 0x0a still gives a string starting "0a".
        assertEquals(String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(portrait))),
                TestServer.call(HttpUrl.detail.replace("{userId}", login[0]), "userId", login[0], "token", login[1])
                        .getAsJsonObject("data").getAsJsonObject("face").get("faceToken").getAsString());
        // Only the code field of the summary response is compared, as a string.
        assertEquals("1003", TestServer.call(HttpUrl.Commonsummary, "userId", login[0], "token", login[1]).get("code").getAsString());

        Intent back = shadowOf(step).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // Mirrors what a single-top, clear-top start does to an existing instance: the new intent
        // is delivered, then the stopped home restarts and resumes.
        home.newIntent(back).restart().resume();
        TestServer.settle();
        assertTrue(home.get().findViewById(R.id.checkedcommit).isShown());
    }
}
