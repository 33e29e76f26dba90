/*
 * Tests the advert popup against the local TestServer, which serves the image and the page.
 * showTapAndOpen shows the dialog and waits for the image to load. It then taps the image, checks
 * that the dialog closed and that the started Intent carries the url. Finally it builds
 * AdvertWebViewActivity from that Intent and returns the page's title view.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.AdvertWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The advert popup: its image from the server; a tap opens the advert page with the url and the url's title. */
@RunWith(RobolectricTestRunner.class)
public class AdvertDialogTest {
    private static TextView showTapAndOpen(Activity activity, String image, String url) {
        AdvertDialog dialog = new AdvertDialog(activity).setImage(image).setClickUrl(url);
        dialog.show();
        ImageView picture = dialog.findViewById(R.id.dialog_advert_iv);
        // The image loads asynchronously, so await polls for a drawable for up to 10 seconds
        // before the tap.
        assertTrue("the image came", TestServer.await(() -> picture.getDrawable() != null, 10_000));
        picture.performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra("url"));
        // The Intent is replayed into AdvertWebViewActivity here, because the bare Activity host
        // does not run the screen it starts.
        return Robolectric.buildActivity(AdvertWebViewActivity.class, intent).setup().get()
                .findViewById(R.id.activity_advert_webview_tv);
    }

    @Test
    public void tapOpensTheAdvertPageWithTheUrlAndItsTitle() {
        String host = "http://localhost:" + TestServer.start().port();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The title query parameter, here the new-user offer text, is expected to become the page
        // title.
        TextView title = showTapAndOpen(activity, host + "/img/banner/newuser.png", host + "/page/newuser.html?title=新用户专享");
        assertEquals("新用户专享", title.getText().toString());
        title = showTapAndOpen(activity, host + "/img/banner/repay.png", host + "/page/repay.html");
        // A url without a title parameter leaves the title view GONE.
        assertEquals(View.GONE, title.getVisibility());
    }
}
