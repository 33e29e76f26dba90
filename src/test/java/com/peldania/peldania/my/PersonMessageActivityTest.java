/*
 * Tests personal info, opened from the my tab's avatar, for two users in turn. Native graphics
 * mode gives bitmaps real pixels, so colour can compare the middle pixel of the avatar against the
 * colour the server's picture has. Each round checks the masked name and the mobile, waits for the
 * server's avatar, and opens the password and mobile change screens. It then logs out and checks
 * the logged-out tab and the cleared token.
 */
package com.peldania.peldania.my;

import static com.peldania.peldania.my.LoginActivity2Test.back;
import static com.peldania.peldania.my.LoginActivity2Test.myTab;
import static com.peldania.peldania.my.LoginActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Personal info (PersonMessageActivity) from the avatar of the my tab; its entries; logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonMessageActivityTest {

    /** the colour in the middle of the picture the view shows, or 0 */
    private static int colour(ImageView view) {
        // A drawable that is not a bitmap, or no drawable at all, counts as no picture.
        Drawable d = view.getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // The fallback 0 never equals the awaited colour, so await keeps polling until the
        // server's picture arrives.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void showsTheStoredProfileOpensTheChangeScreensAndLogoutShowsTheLoggedOutTab() {
        String[] users = {"13940000501", "13940000502"};
        for (String mobile : users) {
            MyTab.user(mobile);
            ActivityController<HomeActivity> home = myTab(mobile);
            home.get().findViewById(R.id.head_message_img).performClick();
            Activity person = MyTab.next();
            assertTrue(person instanceof PersonMessageActivity);
            // The name masks the middle four digits: 13940000501 shows as 139****0501.
            assertEquals("姓名：" + mobile.substring(0, 3) + "****" + mobile.substring(7), text(person, R.id.person_name_tv));
            assertEquals("手机号：" + mobile, text(person, R.id.person_mobile_tv));
            // the server's avatar picture (data.json's avatarColor), not the built-in head
            ImageView avatar = person.findViewById(R.id.person_avatar_iv);
            // await polls for up to 10 seconds, because the picture loads after the screen is
            // built.
            assertTrue(TestServer.await(() -> colour(avatar) == 0xFF9E9E9E, 10_000));

            person.findViewById(R.id.person_changepassword).performClick();
            assertTrue(MyTab.next() instanceof ChangePasswordActivity);
            person.findViewById(R.id.person_changemobile).performClick();
            assertTrue(MyTab.next() instanceof ChangeMobileActivity);

            person.findViewById(R.id.person_logout_btn).performClick();
            // Logout finishes the personal info screen.
            assertTrue(person.isFinishing());
            // null means no wait, since a logged-out tab shows no mobile.
            back(home, null);
            assertTrue(home.get().findViewById(R.id.before_login).isShown());
            assertFalse(home.get().findViewById(R.id.after_login).isShown());
            home.get().findViewById(R.id.wodejiekuan).performClick();
            // An account item now leads to login, showing that the login state was dropped.
            assertTrue(MyTab.next() instanceof LoginActivity2);
            // The token is gone from the JXY preferences, so reading it returns the empty default.
            assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("JXY", Context.MODE_PRIVATE).getString("token", ""));
        }
    }
}
