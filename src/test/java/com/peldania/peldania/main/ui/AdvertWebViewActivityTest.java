/*
 * Tests the advert page that a money-tab banner opens. Public static helpers build home, wait for
 * a server banner, tap it, and open the page from the captured intent. The page is then driven
 * through the WebViewClient, WebChromeClient and JavaScript interface the activity registered.
 * Results are read from the next started activity, the latest dialog or the latest toast. The
 * tests cover the title and link routing when logged out and logged in, bridge calls made off the
 * main thread, and the file chooser's gallery, camera, cancel and missing-file paths.
 */
package com.peldania.peldania.main.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.base.AdvertImgEntity;
import com.peldania.peldania.main.ui.widget.model.ShareMenuDialog;
import com.peldania.peldania.money.FeiLvChaXunActivity;
import com.peldania.peldania.my.LoginActivity2;
import com.peldania.peldania.my.WodecaifuActivity;
import com.peldania.peldania.my.config.CacheApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.framework.PlatformActionListener;

/** The advert page, opened by a banner of the money tab; its page is driven through the clients it registered. */
@RunWith(RobolectricTestRunner.class)
public class AdvertWebViewActivityTest {
    /**
     * Written as the content of the picked and captured image files so that those files exist on
     * disk.
     */
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};

    /** The app as started later than the first time: Home with the money tab. */
    public static Activity home() {
        // The server is started before home is built so that home's requests for banners reach it.
        TestServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The money tab's banners come from the server; a tap on one gives the Intent the app builds. */
    public static Intent bannerIntent() {
        Activity home = home();
        ViewGroup pager = home.findViewById(R.id.active_vp);
        // A one-element array lets the lambda store the found view, since a local captured by a
        // lambda must be effectively final.
        View[] banner = new View[1];
        // Polls until some pager child carries an AdvertImgEntity tag. The loop keeps the last
        // such child and leaves banner[0] unchanged for other children.
        assertTrue(TestServer.await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                banner[0] = pager.getChildAt(i).getTag() instanceof AdvertImgEntity ? pager.getChildAt(i) : banner[0];
            }
            return banner[0] != null;
        }, 10_000));
        banner[0].performClick();
        // The intent home started for the tap is returned without being started, so callers can
        // inspect its extras first.
        return shadowOf(home).getNextStartedActivity();
    }

    public static AdvertWebViewActivity open(Intent intent) {
        // Fails early if the banner routed somewhere other than the advert page.
        assertEquals(AdvertWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdvertWebViewActivity.class, intent).setup().get();
    }

    /** The link on the server's page of that name (or at that url), as the browser resolves it when tapped. */
    public static String link(String page) throws Exception {
        String url = page.startsWith("http") ? page : "http://localhost:" + TestServer.start().port() + "/page/" + page + ".html";
        try (InputStream in = new URL(url).openStream()) {
            // Takes the first href attribute. The pattern stops at the next double quote.
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            // A relative href is resolved against the page URL, so "a.html" on /page/newuser.html
            // gives /page/a.html on the same host and port.
            return URI.create(url).resolve(m.group(1)).toString();
        }
    }

    public static WebView web(Activity page) {
        return page.findViewById(R.id.activity_advert_webview_wv);
    }

    public static String next(Activity page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        // Returns null when nothing was started. Reading consumes the intent, so each call sees
        // only activities started since the previous read.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The user taps a link of the page: the WebViewClient the activity registered decides. */
    public static String tap(Activity page, String url) {
        // The client must return true, meaning the app itself handles the URL; the started
        // activity, if any, is then returned.
        assertTrue(shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), url));
        return next(page);
    }

    /** The page calls window._WebView_JS_Zhenglanwall.Zhenglanwall(json), on WebView's JavaBridge thread. */
    public static Object js(Activity page, String json) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface("_WebView_JS_Zhenglanwall");
        Method call = bridge.getClass().getMethod("Zhenglanwall", String.class);
        // The call runs on a separate thread named like WebView's bridge thread, so code that must
        // switch to the UI thread is actually tested. Exceptions from the call surface as an
        // ExecutionException from get.
        FutureTask<Object> task = new FutureTask<>(() -> call.invoke(bridge, json));
        new Thread(task, "JavaBridge").start();
        Object result = task.get(10, TimeUnit.SECONDS);
        // Runs the work the bridge posted to the main thread before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    public static void assertShareMenuShown() {
        // Both the dialog type and its showing state must hold.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareMenuDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** ShareSDK reports the share in the menu failed, on the main thread as its stand-in answers: the toast shown. */
    public static String shareFails(String error) throws Exception {
        Field listener = ShareMenuDialog.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((PlatformActionListener) listener.get(ShadowDialog.getLatestDialog())).onError(null, 9, new Throwable(error));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bannerPageShowsItsTitleAndItsLinksOpenBorrowLoginAndShare() throws Exception {
        Intent intent = bannerIntent();
        String url = intent.getStringExtra("url");
        // Logged out, the banner URL ends with the app version parameter appended after "?&".
        assertTrue(url, url.endsWith("?&appVersion=" + CacheApp.getInstance().getVersionCode()));
        AdvertWebViewActivity page = open(intent);
        TextView title = page.findViewById(R.id.activity_advert_webview_tv);
        // Logged out, the title bar stays hidden until the page finishes loading.
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());

        // A WebView whose getTitle returns a fixed text is passed in, so the title shown must come
        // from the view given to onPageFinished.
        shadowOf(web(page)).getWebViewClient().onPageFinished(new WebView(page) {
            @Override
            public String getTitle() {                                  // the loaded page's <title>
                return "页面标题";
            }
        }, url);
        assertTrue(title.isShown());
        assertEquals("页面标题", title.getText().toString());

        // The newuser link starts the rate screen and, as the next assert shows, is also loaded in
        // the WebView.
        assertEquals(FeiLvChaXunActivity.class.getName(), tap(page, link("newuser")));
        assertEquals(link("newuser"), shadowOf(web(page)).getLastLoadedUrl());
        // Logged out, both the repay link and a URL with type=goLogin start the login screen, and
        // the page stays open.
        assertEquals(LoginActivity2.class.getName(), tap(page, link("repay")));
        assertEquals(LoginActivity2.class.getName(), tap(page, url + "&type=goLogin"));
        assertFalse(page.isFinishing());
        // The invite link starts no activity and shows the share menu instead.
        assertNull(tap(page, link("invite")));
        assertShareMenuShown();
        assertEquals("请安装客户端", shareFails("WechatClientNotExistException"));
    }

    @Test
    public void loggedInBannerCarriesMobileAndTitleAndCashOpensTheCashScreen() throws Exception {
        // Logged in, the banner URL gets the mobile number appended and the title bar shows the
        // intent's title at once.
        TestServer.login(RuntimeEnvironment.getApplication(), "13960000002", "abc123");
        Intent intent = bannerIntent();
        assertTrue(intent.getStringExtra("url").endsWith("&mobile=13960000002"));
        AdvertWebViewActivity page = open(intent);
        TextView title = page.findViewById(R.id.activity_advert_webview_tv);
        assertTrue(title.isShown());
        assertEquals(intent.getStringExtra("title"), title.getText().toString());
        // Logged in, the same repay link opens the wealth screen instead of the login screen.
        assertEquals(WodecaifuActivity.class.getName(), tap(page, link("repay")));
    }

    @Test
    public void bridgeRunsThePageCallsOnTheUiThread() throws Exception {
        AdvertWebViewActivity page = open(bannerIntent());
        assertEquals("123", js(page, "{\"type\":\"borrow\"}"));
        assertEquals(FeiLvChaXunActivity.class.getName(), next(page));
        js(page, "{\"type\":\"cash\"}");
        assertEquals(LoginActivity2.class.getName(), next(page));

        String back = "http://localhost/page/newuser.html";
        // goback loads backHtml in the WebView and puts backTitle in the title bar.
        js(page, "{\"type\":\"goback\",\"backHtml\":\"" + back + "\",\"backTitle\":\"新用户专享\"}");
        assertEquals(back, shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("新用户专享", ((TextView) page.findViewById(R.id.activity_advert_webview_tv)).getText().toString());

        // Malformed JSON shows no dialog and starts no activity.
        assertEquals("123", js(page, "not json"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(next(page));
        js(page, "{\"type\":\"goShare\",\"html\":\"" + back + "\",\"title\":\"新用户专享\",\"imgUrl\":\"\",\"summary\":\"注册有礼\"}");
        assertShareMenuShown();
        assertEquals("分享失败", shareFails("java.net.SocketTimeoutException"));

        // goLogin passes the page's own url extra on to the login screen and finishes the page.
        js(page, "{\"type\":\"goLogin\"}");
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());
        assertEquals(page.getIntent().getStringExtra("url"), login.getStringExtra("url"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileChooserOffersGalleryOrCameraAndHandsTheFileBack() throws Exception {
        AdvertWebViewActivity page = open(bannerIntent());
        // Inserting a MediaStore row gives a content URI whose DATA column holds a file path. That
        // file is then created so the gallery result can resolve to it.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
        Uri media = page.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File picked;
        try (Cursor c = page.getContentResolver().query(media, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            picked = new File(c.getString(0));
        }
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), JPEG);

        // Holds the value the chooser callback last delivered.
        Uri[][] got = new Uri[1][];
        AlertDialog options = choose(page, got);
        assertEquals(page.getString(R.string.options), shadowOf(options).getTitle().toString());
        assertArrayEquals(page.getResources().getStringArray(R.array.options), shadowOf(options).getItems());
        // Item 0 starts a pick intent. A successful result carrying the content URI is handed back
        // as the file URI of its DATA path.
        shadowOf(options).clickOnItem(0);
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        result(page, gallery, Activity.RESULT_OK, new Intent().setData(media));
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, got[0]);

        // Item 1 starts image capture with an output URI. The test writes that file, and RESULT_OK
        // with no data hands back the output URI itself.
        shadowOf(choose(page, got)).clickOnItem(1);
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), JPEG);
        result(page, camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, got[0]);

        // A cancelled camera, and then a dialog cancelled without choosing, each deliver null.
        shadowOf(choose(page, got)).clickOnItem(1);
        result(page, shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
        choose(page, got).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got[0]);

        // With the picked file deleted, a successful gallery result still delivers null.
        shadowOf(choose(page, got)).clickOnItem(0);                    // the picked picture's file is gone
        assertTrue(picked.delete());
        result(page, shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(media));
        assertNull(got[0]);
        // A new instance with no open chooser receives a result. The test only requires that this
        // does not throw.
        Robolectric.buildActivity(AdvertWebViewActivity.class, page.getIntent()).setup().get()
                .onActivityResult(1, Activity.RESULT_CANCELED, null);   // made anew while the camera was open
    }

    private static void result(Activity page, Intent request, int code, Intent data) {
        // The main looper is idled so that work the result posts runs before the caller asserts.
        shadowOf(page).receiveResult(request, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's <input type="file"> asks for a file: the options dialog it gets. */
    private static AlertDialog choose(AdvertWebViewActivity page, Uri[][] got) {
        // Resets to an empty array, so a later null proves the callback delivered null rather than
        // never being called.
        got[0] = new Uri[0];
        // The chooser parameters ask for a single image in open mode with capture off. The
        // activity must answer by showing an options dialog.
        shadowOf(web(page)).getWebChromeClient().onShowFileChooser(web(page), value -> got[0] = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
