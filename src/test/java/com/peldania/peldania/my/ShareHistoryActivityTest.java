/*
 * Tests the invite history list, reached from the my tab's invite screen by a logged-in user
 * against the test server. One test checks that only share records appear and that a user with
 * none gets an empty list. The other checks that a login taken over by another device is reported
 * and leaves the list empty.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The invite page's history (推荐历史), from the my tab's invite item. */
@RunWith(RobolectricTestRunner.class)
public class ShareHistoryActivityTest {

    /**
     * Opens the invite screen through MyTab.open, clicks its myAdvert view, and returns the
     * activity that click started.
     */
    private static ShareHistoryActivity history() {
        MyTab.open(R.id.yaoqinghaoyou_lin).findViewById(R.id.myAdvert).performClick();
        return MyTab.next();
    }

    /** Logged in from the device id the app sends: Params keeps the JVM's first, CacheApp has each test's own. */
    @Test
    public void listsTheShareRecordsNotTheFeedback() throws Exception {
        String[] u = MyTab.user("13950000801");
        // Feedback is sent first, so the three rows below show that the list holds share records
        // only, not feedback.
        MyTab.call(HttpUrl.commitFeedback, u, "content", "第一条");
        ListView list = history().findViewById(R.id.activity_share_history_lv);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, MyTab.rows(list).size());   // data.json's three shares with this inviter
        // A user with no shares gets an empty row list.
        MyTab.user("13950000803");
        assertEquals(List.of(), MyTab.rows((ListView) history().findViewById(R.id.activity_share_history_lv)));
    }

    @Test
    public void loggedInOnAnotherDeviceSinceGetsTheServersMessage() throws Exception {
        MyTab.user("13950000802");
        // The same number logs in again under a different device id. The app's later request is
        // then answered with the expired-login message, which is awaited for up to ten seconds
        // because it arrives asynchronously.
        TestServer.call(HttpUrl.login, "mobile", "13950000802", "password", "abc123", "deviceId", "another-phone");
        ShareHistoryActivity screen = history();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null, 10_000);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(MyTab.rows((ListView) screen.findViewById(R.id.activity_share_history_lv)).isEmpty());
    }
}
