package com.peldania.peldania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.config.CacheApp;
import com.peldania.server.Server;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The stand-in server (stubs/server) for tests, in this JVM on a free port, with the app pointed at it.
 * HttpUrl is set here, inside the test, so it is the app's own (Robolectric's) copy that changes.
 */
public final class TestServer {
    /**
     * One server for the whole JVM run, shared by every test; made lazily under start's lock.
     */
    private static Server server;

    private TestServer() {
    }

    /** Starts the server once and points HttpUrl's hosts at it. */
    public static synchronized Server start() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port; server.port() reports the one chosen.
                server = new Server(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The hosts are set on every call, not just the first, so a test that pointed
        // HTTPService_outPort elsewhere gets the server back at its next start or await.
        String base = "http://localhost:" + server.port();
        HttpUrl.HTTPService_outPort = base;
        HttpUrl.ID_CARD_API = base + HttpUrl.ID_CARD_PATH;
        HttpUrl.QINIU_UPLOAD_HOST = base + HttpUrl.QINIU_UPLOAD_PATH;
        HttpUrl.H5_HOST = base;
        // One device for the whole run, as on a phone: Params keeps the id of the first test's app, so CacheApp
        // (which each test's app makes anew) is given that id again, and uploads and requests name the same device.
        // start() runs on every await() step, so this is done only when the ids differ.
        String device = device();
        if (!device.equals(CacheApp.getInstance().getIMEI())) {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("cache_app", Context.MODE_PRIVATE).edit().putString("deviceId", device).commit();
            CacheApp.getInstance().init(app);
        }
        return server;
    }

    /** The device id the app's requests carry (Params). */
    private static String device() {
        try {
            return Params.getParams(new HashMap<>()).get("deviceId");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles the main looper (where the app's request callbacks run) until done holds, or, with done null,
     * until neither the looper nor the server has had anything to do for 500 ms. False on timeout.
     */
    public static boolean await(BooleanSupplier done, long timeoutMillis) {
        Server s = start();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // lastWork starts at now, so with done null the loop waits at least 500 ms even when
        // nothing is queued.
        long end = System.currentTimeMillis() + timeoutMillis, lastWork = System.currentTimeMillis();
        while (true) {
            // Checked before idle() so that work this pass runs counts as activity.
            if (!looper.isIdle()) {
                lastWork = System.currentTimeMillis();
            }
            looper.idle();
            long now = System.currentTimeMillis();
            // Tested after idling, so callbacks posted by the server's replies have run. With done
            // given, the quiet rule is not used.
            if (done != null ? done.getAsBoolean() : now - lastWork >= 500 && s.quiet(500)) {
                return true;
            }
            // Checked after the condition, so a condition that holds on the last pass still
            // returns true.
            if (now > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait at once and counts as a timeout.
                return false;
            }
        }
    }

    /** Waits (10 s at most) until the app's requests have come back and their callbacks ran. */
    public static void settle() {
        await(null, 10_000);
    }

    /** Calls the server directly, e.g. call(HttpUrl.base, "userId", id, "token", token, "realName", ...). */
    public static JsonObject call(String path, String... keyValues) {
        return call(path, new HashMap<>(), keyValues);
    }

    /** The same with files, e.g. call(HttpUrl.face, Map.of("image", jpeg), "userId", id, "token", token). */
    public static JsonObject call(String path, Map<String, byte[]> files, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // keyValues alternate key and value. An odd count throws on the last key, and a repeated
        // key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return start().call(path, params, files);
    }

    /**
     * Registers the mobile (unless it is) and logs it in from this device, and stores the login in the app's
     * "JXY" preferences as LoginActivity2 does. Returns {userId, token}.
     */
    public static String[] login(Context context, String mobile, String password) {
        Server s = start();
        // The code request succeeds only for a mobile that can still register; otherwise
        // registration is skipped and the login below is used as is.
        if (call(HttpUrl.verifyCode_port, "type", "1", "mobile", mobile).get("success").getAsBoolean()) {
            call(HttpUrl.login_port, "mobile", mobile, "pwd", password, "confirmPwd", password,
                    "verifyCode", s.smsCode(mobile));
        }
        // The login names this run's device, so the server links the token to the same device as
        // the app's own requests.
        JsonObject data = call(HttpUrl.login, "mobile", mobile, "password", password, "deviceId", device())
                .getAsJsonObject("data");
        String userId = data.get("userId").getAsString(), token = data.get("token").getAsString();
        // commit() writes synchronously, so the app reads the login as soon as this returns.
        context.getSharedPreferences("JXY", Context.MODE_PRIVATE).edit()
                .putString("success", "true").putString("userId", userId).putString("token", token)
                .putString("mobile", mobile).remove("code").commit();
        return new String[]{userId, token};
    }
}
