/*
 * Runs under Robolectric and checks the dialogs, the ProgressCircle widget, JsonParser, JiXinTask,
 * UserManager and the storage helpers the way a caller would meet them. Tests that need server
 * replies get them from TestServer.call, which returns a JSON object.
 */
package com.peldania.peldania;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peldania.peldania.credit.util.Momeryutil;
import com.peldania.peldania.credit.util.fileutil;
import com.peldania.peldania.credit.widget.DeleteDialog;
import com.peldania.peldania.dianlog.SingleButtonDialog;
import com.peldania.peldania.entity.UserEntity;
import com.peldania.peldania.main.ui.widget.model.ProgressCircle;
import com.peldania.peldania.main.utils.JiXinTask;
import com.peldania.peldania.main.utils.JsonParser;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.config.CacheApp;
import com.peldania.peldania.user.UserManager;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The public classes nothing in the app calls yet: what each offers a caller. */
@RunWith(RobolectricTestRunner.class)
public class PublicClassesTest {
    /**
     * JUnit builds a new test object for each method, so every test gets its own created, started
     * and resumed Activity to host dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void deleteDialogReportsTheButtonAndLeavesClosingToTheCaller() {
        DeleteDialog dialog = new DeleteDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.tv_sure).performClick();               // no listener yet: nothing happens
        List<Integer> flags = new ArrayList<>();
        dialog.setOnBtnClick(flags::add);
        dialog.findViewById(R.id.tv_sure).performClick();
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Sure and then cancel must give exactly these two flags in this order, and the dialog
        // must still be open after both clicks.
        assertEquals(Arrays.asList(DeleteDialog.ONSURE_ONCLICK, DeleteDialog.DISMISS_ONCLICK), flags);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void singleButtonDialogConfirmsOnceAndCloses() {
        float density = activity.getResources().getDisplayMetrics().density;
        int[] calls = new int[1];
        SingleButtonDialog dialog = new SingleButtonDialog(activity, density, () -> calls[0]++);
        dialog.show();
        View card = (View) dialog.findViewById(R.id.btn_true).getParent();
        // The card width is the display width less 40 dp; a 480 px display at density 1.5 gives
        // 480 − 60 = 420.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() - (int) (40 * density),
                card.getLayoutParams().width);
        dialog.findViewById(R.id.btn_true).performClick();
        assertEquals(1, calls[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressCircleTakesItsRangeFromSeekCircleAttributesAndKeepsProgressWithin() {
        // Progress 9 is above max 6, so it reads back as 6; a value of 1 rises to min 2; 4 gives a
        // ratio of (4 − 2) / (6 − 2) = 0.5. ring_bias is set but never asserted.
        ProgressCircle circle = new ProgressCircle(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.min, "2").addAttribute(R.attr.max, "6").addAttribute(R.attr.progress, "9")
                .addAttribute(R.attr.ring_bias, "0.2").build());
        assertEquals(2f, circle.getMin(), 0);
        assertEquals(6f, circle.getMax(), 0);
        assertEquals(6, circle.getProgress());
        circle.setProgress(1);
        assertEquals(2, circle.getProgress());
        circle.setProgress(4);
        assertEquals(0.5f, circle.getRatio(), 1e-6);
        assertEquals(100f, new ProgressCircle(activity, Robolectric.buildAttributeSet().build()).getMax(), 0);

        // Measuring, laying out and drawing at 300 by 300 pass as long as nothing throws.
        circle.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        circle.layout(0, 0, 300, 300);
        circle.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void jsonParserReadsDataDataListAndDataOnlyWhenErrcodeIsZero() throws Exception {
        JsonObject reply = TestServer.call(HttpUrl.advertBanners);
        // The banner reply's data member must equal the text parseWelcomeImageUrl returns,
        // compared as parsed JSON rather than as strings.
        assertEquals(reply.get("data"), com.google.gson.JsonParser.parseString(JsonParser.parseWelcomeImageUrl(reply.toString())));
        assertEquals("", JsonParser.parseThirdWelcomeImageUrl(reply.toString()));
        assertEquals("[\"a.png\"]", JsonParser.parseThirdWelcomeImageUrl("{\"data_list\":[\"a.png\"]}"));
        // data comes back only for errcode "0"; other codes give "", and a reply without errcode
        // throws JSONException.
        assertEquals("ok", JsonParser.parseCustomString("{\"errcode\":\"0\",\"data\":\"ok\"}"));
        assertEquals("", JsonParser.parseCustomString("{\"errcode\":\"1001\",\"data\":\"ok\"}"));
        try {
            JsonParser.parseCustomString(reply.toString());
            fail("a reply without errcode");
        } catch (JSONException expected) {
        }
    }

    /**
     * Starts the task and records "error:" plus the message, or "success:" plus the result when it
     * arrives on the main looper, then waits for a result within the 10_000 limit given to
     * TestServer.await.
     */
    private static String run(JiXinTask.Request request) {
        String[] got = new String[1];
        new JiXinTask(request, new JiXinTask.RequestCallback() {
            public void error(String message) {
                got[0] = "error:" + message;
            }

            public void success(Object object) {
                got[0] = Looper.myLooper() == Looper.getMainLooper() ? "success:" + object : "off the main thread";
            }
        }).execute();
        assertTrue(TestServer.await(() -> got[0] != null, 10_000));
        return got[0];
    }

    @Test
    public void jiXinTaskRequestsInTheBackgroundAndAnswersOnTheMainThread() {
        // The request returns the reply only on a thread without a Looper and null otherwise, so a
        // success shows that it ran on a background thread.
        String got = run(() -> Looper.myLooper() == null ? TestServer.call(HttpUrl.advertBanners) : null);
        assertTrue(got, got.startsWith("success:{\"success\":true"));
        // A null result from the request reaches error with this fixed message.
        assertEquals("error:请求失败了!!!", run(() -> null));
        try {
            // The constructor rejects a null callback with this message.
            new JiXinTask(() -> "x", null);
            fail("no callback");
        } catch (NullPointerException expected) {
            assertEquals("请求对象不能为空或者请求回调的对象不能为空", expected.getMessage());
        }
    }

    @Test
    public void userManagerKeepsTheLoginInItsPreferencesAndLogoutClearsIt() {
        UserManager users = UserManager.getInstance();
        // Logging out first clears any state the singleton may carry over from other tests.
        users.logout();
        TestServer.login(App.getInstance(), "13960000031", "abc123");
        JsonObject data = TestServer.call(HttpUrl.login, "mobile", "13960000031", "password", "abc123",
                "deviceId", CacheApp.getInstance().getIMEI()).getAsJsonObject("data");
        users.setUserId(data.get("userId").getAsInt());
        users.setToken(data.get("token").getAsString());
        // An id and a token alone do not count as logged in; isLogin also needs the user entity.
        assertFalse(users.isLogin());                                   // no user entity yet
        users.setUserEntity(new Gson().fromJson(data, UserEntity.class));
        assertTrue(users.isLogin());

        // UserManager writes to the same "user_info" file that SPUtils uses, under the keys
        // userId, token and userEntity, the last one as JSON.
        SharedPreferences kept = App.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertEquals(data.get("userId").getAsInt(), kept.getInt("userId", 0));
        assertEquals(data.get("token").getAsString(), kept.getString("token", ""));
        assertTrue(kept.getString("userEntity", "").contains("\"mobile\":\"13960000031\""));

        users.logout();
        assertFalse(users.isLogin());
        // The defaults −1 and null differ from the expected 0 and "", so logout has to write these
        // values, not merely drop the keys.
        assertEquals(0, kept.getInt("userId", -1));
        assertEquals("", kept.getString("token", null));
        assertNull(users.getUserEntity());
    }

    @Test
    public void momeryutilSaysWhenExternalMemoryIsWritableAndFileutilSavesJpegUnderSdcardTempPhoto() {
        // A read-only mount must report false and a normal mount true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(Momeryutil.externalMemoryAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Momeryutil.externalMemoryAvailable());

        // fileutil writes into /sdcard/temp_photo under the given name, so the test checks that
        // exact path.
        File sdcard = new File("/sdcard"), dir = new File(sdcard, "temp_photo"), file = new File(dir, "i9-test.jpg");
        // Noting what already existed lets the finally block delete only the file, folder and
        // /sdcard that the test itself created.
        boolean hadSdcard = sdcard.exists(), hadDir = dir.exists();
        assertTrue("/sdcard can be written", hadSdcard ? sdcard.canWrite() : sdcard.mkdir());
        try {
            fileutil.saveFile(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), file.getName());
            // Decoding the file back and finding 40 by 30 shows that a whole image was written,
            // not just an empty file.
            Bitmap saved = BitmapFactory.decodeFile(file.getPath());
            assertEquals(40, saved.getWidth());
            assertEquals(30, saved.getHeight());
        } finally {
            file.delete();
            if (!hadDir) {
                dir.delete();
            }
            if (!hadSdcard) {
                sdcard.delete();
            }
        }
    }
}
