package com.peldania.peldania.credit;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.credit.util.QiniuThread;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.config.CacheApp;
import com.qiniu.android.http.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** CheckCredit (opened by Intent): the full credit detail with the ID-card and face pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckCreditTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheFullDetailWithItsPicturesAndSaysThereIsNoVideo() {
        TestServer.start();
        String[] login = TestServer.login(app, "13930000051", "abc123");
        AtomicReference<ResponseInfo> uploaded = new AtomicReference<>();
        new QiniuThread(png(0xFF3366CC), (key, info, response) -> uploaded.set(info)).start();   // the ID-card picture
        assertTrue(TestServer.await(() -> uploaded.get() != null, 10_000));
        assertEquals(200, uploaded.get().statusCode);
        String[] base = CreditFragmentTest.base(CreditFragmentTest.id(981), "6222020200119811");
        CreditFragmentTest.server(login, HttpUrl.base, append(base, "deviceId", CacheApp.getInstance().getIMEI()));
        CreditFragmentTest.server(login, HttpUrl.contact, CreditFragmentTest.contact());
        assertTrue(TestServer.call(HttpUrl.face, Map.of("image", png(0xFFCC6633)), "userId", login[0], "token", login[1])
                .get("success").getAsBoolean());

        Activity screen = Robolectric.buildActivity(CheckCredit.class).setup().get();
        ImageView img1 = screen.findViewById(R.id.img1), img2 = screen.findViewById(R.id.img2);
        assertTrue(TestServer.await(() -> img1.getDrawable() != null && img2.getDrawable() != null, 10_000));
        assertEquals(0xFF3366CC, ((BitmapDrawable) img1.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(0xFFCC6633, ((BitmapDrawable) img2.getDrawable()).getBitmap().getPixel(1, 1));
        int[] ids = {R.id.realname, R.id.idcard, R.id.qq, R.id.shcoolName, R.id.enterDate, R.id.dormAddress, R.id.parentName,
                R.id.parentMobile, R.id.roommateName, R.id.roommateMobile, R.id.emergencyName, R.id.emergencyMobile, R.id.cardNo, R.id.bank};
        String[] shown = {"赵六", CreditFragmentTest.id(981), "10086123", "复旦大学", "2023-9-1", "上海市杨浦区邯郸路220号", "赵父",
                "13930000201", "钱七", "13930000202", "孙八", "13930000203", "6222020200119811", "中国银行"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
        }
        screen.findViewById(R.id.iv_play).performClick();
        assertEquals("当前视频不存在", ShadowToast.getTextOfLatestToast());
    }

    private static String[] append(String[] a, String... more) {
        String[] all = java.util.Arrays.copyOf(a, a.length + more.length);
        System.arraycopy(more, 0, all, a.length, more.length);
        return all;
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
