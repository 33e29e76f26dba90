/*
 * Robolectric test of the QR popup that opens from the money tab's icon. The test clicks the icon
 * on HomeActivity, builds PopupActivity from the intent that click started, and then uses the
 * PopupWindow it shows. It checks three buttons in turn: copy puts a string resource on the
 * clipboard, save writes erweima.png into the app's files directory, and close dismisses the popup
 * and finishes the activity.
 */
package com.peldania.peldania.money.popwindows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The QR icon of the money tab: the popup, copy, save and close. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void qrIconOpensThePopupWhoseTextIsCopiedPictureSavedAndCloseEndsIt() throws Exception {
        TestServer.start();
        // Written with commit() so HomeActivity sees the first use as done when it is built.
        app.getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.erweima_right_iv).performClick();
        // The started intent is read from the application's shadow and must name PopupActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        Activity qr = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        // Idling the main looper lets the popup show before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();

        view.findViewById(R.id.copyerweima_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the erweima_text string resource, not text read from a
        // view.
        assertEquals(app.getString(R.string.erweima_text), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.savePic_tv).performClick();
        File file = new File(app.getFilesDir(), "erweima.png");
        // The toast names the absolute path of the saved file, which the next lines read back.
        assertEquals("已保存到" + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] png = Files.readAllBytes(file.toPath());
        // Only the first four bytes are compared: 0x89 followed by "PNG", the start of the PNG
        // file signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        view.findViewById(R.id.cancel_erweima).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup also finishes PopupActivity, so nothing of the QR screen stays open.
        assertTrue(qr.isFinishing());
    }
}
