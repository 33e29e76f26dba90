/*
 * Drives the invite web page end to end under Robolectric: a login, the my tab's invite entry,
 * then the page built from the captured intent. One test checks the query the app appends to the
 * page URL, how in-page links are handled, the share menu's failure messages, the history button,
 * and the JavaScript bridge messages for borrowing and sharing. Helpers such as home, web, tap,
 * link and js come by static import from the advert page test.
 */
package com.peldania.peldania.main.ui;

import static com.peldania.peldania.main.ui.AdvertWebViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.money.FeiLvChaXunActivity;
import com.peldania.peldania.my.ShareHistoryActivity;
import com.peldania.peldania.my.config.CacheApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The invite page, opened from the my tab's "邀请好友" when logged in. */
@RunWith(RobolectricTestRunner.class)
public class YaoqingShareWebviewActivityTest {

    /**
     * Logs in with that mobile first, so the my tab's invite entry opens the invite page. It
     * checks that the captured intent targets that page and builds the page from that same intent,
     * so its extras carry through.
     */
    private static YaoqingShareWebviewActivity open(String mobile) {
        TestServer.login(RuntimeEnvironment.getApplication(), mobile, "abc123");
        Activity home = home();
        home.findViewById(R.id.home_tab_my).performClick();
        // Idles the main looper so the tab switch finishes before the invite entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.yaoqinghaoyou_lin).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(YaoqingShareWebviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(YaoqingShareWebviewActivity.class, intent).setup().get();
    }

    @Test
    public void invitePageCarriesVersionAndMobileAndItsLinksAndBridgeShareBorrowAndHistory() throws Exception {
        YaoqingShareWebviewActivity page = open("13960000011");
        // The app appends openWay, its version code and the logged-in mobile to the page URL, in
        // that order; endsWith leaves the host and path free.
        String url = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("?openWay=app&appVersion=" + CacheApp.getInstance().getVersionCode()
                + "&mobile=13960000011"));
        assertEquals(View.GONE, page.findViewById(R.id.activity_advert_webview_tv).getVisibility());

        assertNull(tap(page, link(url)));                              // the page is served where the app asks
        // A link back to the page's own URL opens the share menu instead of navigating.
        assertShareMenuShown();
        // A share failing with a missing-client exception shows the install prompt, and the page
        // stays on the same URL.
        assertEquals("请安装客户端", shareFails("QQClientNotExistException"));
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
        // A link that adds a type parameter is loaded in place instead, so the last loaded URL
        // changes to it.
        assertNull(tap(page, url + "&type=cash"));
        assertEquals(url + "&type=cash", shadowOf(web(page)).getLastLoadedUrl());

        // The myAdvert button starts the share history screen.
        page.findViewById(R.id.myAdvert).performClick();
        assertEquals(ShareHistoryActivity.class.getName(), next(page));

        // The borrow bridge message returns the string the assertion expects to the JavaScript
        // caller and starts the fee query screen.
        assertEquals("123", js(page, "{\"type\":\"borrow\"}"));
        assertEquals(FeiLvChaXunActivity.class.getName(), next(page));
        // Clears the recorded dialogs so the share menu check sees only the one the goShare
        // message opens.
        ShadowDialog.reset();
        js(page, "{\"type\":\"goShare\",\"html\":\"" + url + "\",\"title\":\"邀请好友\",\"imgUrl\":\"\",\"summary\":\"一起来借款\"}");
        assertShareMenuShown();
        // A timeout failure shows the generic share failure text and leaves the page open. A link
        // to the newuser page then starts the fee query screen and finishes this page.
        assertEquals("分享失败", shareFails("java.net.SocketTimeoutException"));
        assertFalse(page.isFinishing());
        assertEquals(FeiLvChaXunActivity.class.getName(), tap(page, link("newuser")));
        assertTrue(page.isFinishing());
    }
}
