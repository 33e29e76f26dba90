/*
 * Opens a banner page for each test and drives its share menu and the share utility, reading what
 * was shared from ShareSDK's SHARES list. The first test taps each menu entry in turn and checks
 * every field of the recorded share, including the channel id appended to the link. The second
 * checks the image fallback when a share has no image URL, and the third checks the SMS intent and
 * its error path.
 */
package com.peldania.peldania.main.ui.widget.model;

import static com.peldania.peldania.main.ui.AdvertWebViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.utils.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/** Sharing from a page: the share menu's platforms, each with its channel id, through the ShareSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuDialogTest {
    private Activity page;

    @Before
    public void openThePage() {
        page = open(bannerIntent());
        // Emptied before each test because the loop below reads SHARES by index.
        ShareSDK.SHARES.clear();
    }

    @Test
    public void eachPlatformSharesThePageLinkWithItsChannelId() throws Exception {
        // The page's own URL uses the test server's port, so the expected link is built from it.
        String host = "http://localhost:" + TestServer.start().port();
        // The ids follow the same order as names and channels, plus a cancel entry at the end with
        // no name, so i equal to names.length marks cancel.
        int[] ids = {R.id.layout_share_menu_dialog_qq_ll, R.id.layout_share_menu_dialog_qzone_ll,
                R.id.layout_share_menu_dialog_wechat_ll, R.id.layout_share_menu_dialog_wechat_monents_ll,
                R.id.layout_share_menu_dialog_sine_ll, R.id.tv_layout_shared_cancel};
        String[] names = {"QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo"};
        String[] channels = {"40004", "40005", "40001", "40002", "40003"};
        // Each pass reopens the menu through the invite link and taps one entry, and the menu must
        // close whether the entry shared or cancelled.
        for (int i = 0; i < ids.length; i++) {
            assertNull(tap(page, link("invite")));
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(ids[i]).performClick();
            assertFalse(menu.isShowing());
            if (i == names.length) {
                break;                                                      // cancel: no share
            }
            // Share i is the i-th entry because each earlier pass recorded exactly one share.
            Map<String, Object> share = ShareSDK.SHARES.get(i);
            // The channel id follows "?&" on the page link; for example the third entry, i = 2,
            // gives /page/invite.html?&channelId=40001.
            String link = host + "/page/invite.html?&channelId=" + channels[i];
            assertEquals(names[i], share.get("platform"));
            assertEquals(link, share.get("url"));
            assertEquals(link, share.get("titleUrl"));
            // Only the entry at index 3 puts the summary into the title, after a newline and four
            // spaces.
            assertEquals(i == 3 ? "邀请好友\n    一起来借款" : "邀请好友", share.get("title"));
            assertEquals("一起来借款", share.get("text"));
            assertEquals(host + "/img/banner/invite.png", share.get("imageUrl"));
            // Every platform in the loop records shareType 4.
            assertEquals(4, share.get("shareType"));
            // Idling lets the success callback post its toast before the toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        // Five shares, one per platform; cancel added none.
        assertEquals(5, ShareSDK.SHARES.size());
    }

    @Test
    public void aShareWithoutAnImageGetsTheAppLogo() throws Exception {
        // An empty imgUrl in the goShare message leaves imageUrl unset, and a Bitmap is put in
        // imageData instead.
        js(page, "{\"type\":\"goShare\",\"html\":\"http://localhost/page/newuser.html\",\"title\":\"新用户专享\","
                + "\"imgUrl\":\"\",\"summary\":\"注册有礼\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_share_menu_dialog_wechat_ll).performClick();
        Map<String, Object> share = ShareSDK.SHARES.get(0);
        assertNull(share.get("imageUrl"));
        assertTrue(share.get("imageData") instanceof Bitmap);
        // The channel id is appended even to a link that came from the bridge message.
        assertEquals("http://localhost/page/newuser.html?&channelId=40001", share.get("url"));
    }

    @Test
    public void shareMessageOpensTheSmsComposerWithTheBody() {
        // A one-slot array lets the anonymous listener hand the error message back to the test.
        String[] error = new String[1];
        PlatformActionListener listener = new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
            }

            public void onError(Platform p, int action, Throwable t) {
                error[0] = t.getMessage();
            }

            public void onCancel(Platform p, int action) {
            }
        };
        // The argument is split on "&&&": the part before it becomes the smsto recipient of an
        // ACTION_SENDTO intent, and the part after it becomes the sms_body extra.
        SharedUtil.shareMessage1(page, "13960000021&&&来借款吧", listener);
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:13960000021"), sms.getData());
        assertEquals("来借款吧", sms.getStringExtra("sms_body"));

        // An empty argument is reported through onError as "type is empty", and no activity is
        // started.
        SharedUtil.shareMessage1(page, "", listener);
        assertEquals("type is empty", error[0]);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
