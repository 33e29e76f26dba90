/*
 * Robolectric tests for the feedback and about screens that the my tab's more item leads to. MyTab
 * registers and logs a user in on the test server, opens each screen from its started Intent, and
 * queries the server afterwards as that user. Each feedback is sent by typing into the edit text
 * and tapping send. TestServer.settle then lets the server's reply land before the toast and the
 * screen's finishing state are checked.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** More (更多) from the my tab: feedback (意见反馈) and about (关于我们). */
@RunWith(RobolectricTestRunner.class)
public class AboutMoreActivityTest {

    /** The feedback screen, reached from the my tab's more. */
    private static FeedBack feedback() {
        // The tap in the more screen starts FeedBack, and MyTab.next builds that started screen
        // from its Intent.
        MyTab.open(R.id.person_more).findViewById(R.id.feedback).performClick();
        return MyTab.next();
    }

    private static void send(FeedBack screen, String text) {
        ((EditText) screen.findViewById(R.id.feedback_content_et)).setText(text);
        screen.findViewById(R.id.feedback_send_btn).performClick();
        // Without settling, the toast would still be the previous one and the screen would not yet
        // be finishing.
        TestServer.settle();
    }

    @Test
    public void feedbackGoesToTheServerWhichSaysSo() {
        // u is {userId, token}, kept so the server can be asked later for what this user sent.
        String[] u = MyTab.user("13950000601");
        FeedBack screen = feedback();
        send(screen, "还款提醒能否提前一天？");
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // A fresh screen is opened because the first one finished after its thanks toast.
        send(feedback(), "希望增加夜间模式");
        // commitFeedback called with just the user's id and token returns the feedback the server
        // holds, newest first: index 0 is the second text, index 1 the first.
        JsonArray held = MyTab.call(HttpUrl.commitFeedback, u).getAsJsonArray("data");
        assertEquals("希望增加夜间模式", held.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("还款提醒能否提前一天？", held.get(1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void anEmptyTextOrAnExpiredLoginIsRefusedWithItsMessage() {
        MyTab.user("13950000602");
        FeedBack screen = feedback();
        // Text of only spaces is refused with the empty-content toast.
        send(screen, "  ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Overwriting the stored token makes the server reject the next send, so the screen shows
        // the expired-login toast and stays open.
        RuntimeEnvironment.getApplication().getSharedPreferences("JXY", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        send(screen, "你好");
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        MyTab.open(R.id.person_more).findViewById(R.id.aboutzl_tv).performClick();
        AbdoutZLWallet about = MyTab.next();
        // The expected version is read from the package manager, so the check follows whatever
        // versionName the build has.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("版本号：V" + version, ((TextView) about.findViewById(R.id.aboutzl_version)).getText().toString());
    }
}
