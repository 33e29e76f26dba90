package com.peldania.peldania.credit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.megvii.id.IDCardScanActivity;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.credit.ShenFenRenZhen.ShenFenRenzhengActivity2Test;
import com.peldania.peldania.credit.util.QiniuThread;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.config.CacheApp;
import com.qiniu.android.http.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** CheckCredit (opened by Intent): the full credit detail with the ID-card and face pictures, and the face check's video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckCreditTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheFullDetailWithItsPicturesAndSaysThereIsNoVideo() throws Exception {
        // The face step gets only an image part, so no video exists for this user.
        Activity screen = credit("13930000051", 981, Map.of("image", png(0xFFCC6633))).setup().get();
        ImageView img1 = screen.findViewById(R.id.img1), img2 = screen.findViewById(R.id.img2),
                card = screen.findViewById(R.id.yinhangka_takephoto_img);
        // The three pictures load from the server asynchronously; all must be set before any pixel
        // is read.
        assertTrue(TestServer.await(() -> img1.getDrawable() != null && img2.getDrawable() != null && card.getDrawable() != null, 10_000));
        // Pixel (1,1) lies inside each one-colour fill, so the colour shows which upload came
        // back: the ID card's from idCard, the face image, and the bank card's.
        assertEquals(0xFF999999, ((BitmapDrawable) img1.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(0xFFCC6633, ((BitmapDrawable) img2.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(0xFF3366CC, ((BitmapDrawable) card.getDrawable()).getBitmap().getPixel(1, 1));
        int[] ids = {R.id.realname, R.id.idcard, R.id.qq, R.id.shcoolName, R.id.enterDate, R.id.dormAddress, R.id.parentName,
                R.id.parentMobile, R.id.roommateName, R.id.roommateMobile, R.id.emergencyName, R.id.emergencyMobile, R.id.cardNo, R.id.bank};
        // The card number comes from credit(): "622202020011" + 981 + "1" gives 6222020200119811.
        String[] shown = {"赵六", CreditFragmentTest.id(981), "10086123", "复旦大学", "2023-9-1", "上海市杨浦区邯郸路220号", "赵父",
                "13930000201", "钱七", "13930000202", "孙八", "13930000203", "6222020200119811", "中国银行"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
        }
        // the address has no "-": no floor, and the answer is read to its end
        assertEquals("", ((TextView) screen.findViewById(R.id.floot)).getText().toString());
        // The detail has been read by now, so the tap below meets the no-video case and not the
        // still-loading one.
        assertTrue(logged("video="));
        screen.findViewById(R.id.iv_play).performClick();
        assertEquals("当前视频不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsTheFaceVideoShowsItsFrameThenPlaysAndPausesIt() throws Exception {
        // Robolectric decodes no media: the test tells its retriever and player what the downloaded clip holds
        String clip = new File(app.getCacheDir(), "DownLoad/shipin.mp4").getAbsolutePath();
        // The retriever reports a 64x48 clip of 2000 ms for the file the screen downloads to.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF33AA55);
        // The frame is registered at 1,000,000 µs, one second into the clip.
        ShadowMediaMetadataRetriever.addFrame(clip, 1_000_000, frame);
        // Duration 2000 ms and no preparation delay, so the player is ready as soon as it is
        // prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // The activity makes its own player; the listener keeps it so the test can ask whether it
        // is playing.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(created));
        byte[] video = "a face check's recording".getBytes(StandardCharsets.UTF_8);

        // Only create(), so the surface callbacks can be fired before start and resume send the
        // request.
        ActivityController<CheckCredit> controller = credit("13930000052", 982, Map.of("image", png(0xFFCC6633), "video", video)).create();
        Activity screen = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.videoUrl)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {   // the display's surface, before the answer can come
            callback.surfaceCreated(holder);
        }
        controller.start().postCreate(null).resume().visible();
        ImageView background = screen.findViewById(R.id.iv_bg), play = screen.findViewById(R.id.iv_play);
        assertTrue(TestServer.await(() -> background.getDrawable() != null, 10_000));
        // The downloaded file holds exactly the uploaded bytes, at the path the metadata above was
        // registered under.
        assertArrayEquals(video, Files.readAllBytes(new File(clip).toPath()));
        assertEquals(0xFF33AA55, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(1, 1));

        play.performClick();
        assertTrue(player.get().isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.GONE, background.getVisibility());
        // The second tap pauses and the third plays again.
        play.performClick();
        assertFalse(player.get().isPlaying());
        play.performClick();
        // Idling 3 s runs past the 2-second duration, so the clip completes and the play button
        // comes back.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(player.get().isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void aVideoWithNoFrameThatArrivesWhileTheSurfaceIsGoneIsLoadedWhenItComesBack() throws Exception {
        // No metadata or frame is registered here, so no background frame can be shown.
        String clip = new File(app.getCacheDir(), "DownLoad/shipin.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(created));
        // Two bytes are enough because Robolectric decodes no media.
        ActivityController<CheckCredit> controller = credit("13930000053", 983, Map.of("image", png(0xFFCC6633), "video", new byte[]{1, 2})).create();
        Activity screen = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.videoUrl)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {   // the user leaves before the video comes
            callback.surfaceCreated(holder);
            callback.surfaceDestroyed(holder);
        }
        controller.start().postCreate(null).resume().visible();
        // Wait for the download's log line, then settle so any callbacks it posted finish before
        // the tap.
        assertTrue(TestServer.await(() -> logged("download-finish"), 10_000));
        TestServer.settle();
        View play = screen.findViewById(R.id.iv_play);
        play.performClick();
        // The surface was gone when the download ended, so the player is not loaded and play
        // refuses.
        assertEquals("视频还未加载完成", ShadowToast.getTextOfLatestToast());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {   // and comes back
            callback.surfaceCreated(holder);
        }
        // The new surface loads the finished download, so this tap plays.
        play.performClick();
        assertTrue(player.get().isPlaying());
    }

    private static boolean logged(String start) {
        // Matches by prefix, on messages logged under the tag "tag" only.
        return ShadowLog.getLogsForTag("tag").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    /** A user with base info (and its ID-card and bank-card pictures), contacts and the face step sent with the given parts; CheckCredit to open. */
    private ActivityController<CheckCredit> credit(String mobile, int idSeq, Map<String, byte[]> face) throws Exception {
        TestServer.start();
        String[] login = TestServer.login(app, mobile, "abc123");
        for (byte[] picture : new byte[][]{idCard(0xFF999999), png(0xFF3366CC)}) {       // the ID card's, the bank card's
            AtomicReference<ResponseInfo> uploaded = new AtomicReference<>();
            // QiniuThread runs off the main thread; its callback sets uploaded, which await polls.
            new QiniuThread(picture, (key, info, response) -> uploaded.set(info)).start();
            assertTrue(TestServer.await(() -> uploaded.get() != null, 10_000));
            assertEquals(200, uploaded.get().statusCode);
        }
        String[] base = CreditFragmentTest.base(CreditFragmentTest.id(idSeq), "622202020011" + idSeq + "1");
        // The deviceId is appended so the base info names the same device as the uploads above.
        CreditFragmentTest.server(login, HttpUrl.base, append(base, "deviceId", CacheApp.getInstance().getIMEI()));
        CreditFragmentTest.server(login, HttpUrl.contact, CreditFragmentTest.contact());
        assertTrue(TestServer.call(HttpUrl.face, face, "userId", login[0], "token", login[1]).get("success").getAsBoolean());
        return Robolectric.buildActivity(CheckCredit.class);
    }

    private static String[] append(String[] a, String... more) {
        String[] all = java.util.Arrays.copyOf(a, a.length + more.length);
        System.arraycopy(more, 0, all, a.length, more.length);
        return all;
    }

    /** The ID card's picture as the scanner stand-in makes it (a JPEG carrying the card's text). */
    private static byte[] idCard(int color) throws Exception {
        // The scanner activity reads these properties; the finally block removes every megvii.*
        // one so later scans in this JVM start clean.
        System.setProperty("megvii.idcard.image", ShenFenRenzhengActivity2Test.card(color));
        System.setProperty("megvii.idcard.name", "赵六");
        System.setProperty("megvii.idcard.number", CreditFragmentTest.id(0));
        try {
            Activity scanner = Robolectric.buildActivity(IDCardScanActivity.class).setup().get();
            return shadowOf(scanner).getResultIntent().getByteArrayExtra("idcardImg");
        } finally {
            System.getProperties().keySet().removeIf(key -> key.toString().startsWith("megvii."));
        }
    }

    /**
     * A 60x40 PNG of one colour; PNG is lossless, so the quality of 100 has no effect.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
