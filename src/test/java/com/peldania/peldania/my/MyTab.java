package com.peldania.peldania.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldania.peldania.R;
import com.peldania.peldania.TestServer;
import com.peldania.peldania.main.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** For the tests of the my tab's service screens: users on the server, screens opened as the app opens them. */
final class MyTab {
    /**
     * Only static helpers; never instantiated.
     */
    private MyTab() {
    }

    /** Registered and logged in on this device; {userId, token}. */
    static String[] user(String mobile) {
        // Every test user has the password abc123.
        return TestServer.login(RuntimeEnvironment.getApplication(), mobile, "abc123");
    }

    /** A user with base info naming that bank (ID number and card made from the mobile). */
    static String[] withBase(String mobile, String bank) {
        String[] u = user(mobile);
        // For 13940000101 the ID number is 394000, then 20000101, then 0101. The card number is
        // 62220202 followed by 40000101.
        call(HttpUrl.base, u, "realName", "李雷", "idCardNo", mobile.substring(1, 7) + "20000101" + mobile.substring(7),
                "schooleId", "1001", "degreeType", "2", "enterDate", "2019-09", "location", "北京市海淀区",
                "bankName", bank, "bankCardNo", "62220202" + mobile.substring(3));
        return u;
    }

    /** A user past every credit step, who may borrow. */
    static String[] credited(String mobile) {
        String[] u = withBase(mobile, "中国工商银行");
        call(HttpUrl.contact, u, "parentName", "李父", "parentMobile", "13800000001", "roommateName", "韩梅梅",
                "roommateMobile", "13800000002", "emergencyName", "李母", "emergencyMobile", "13800000003", "qq", "123456");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0};
        // The face step takes an image part plus userId and token.
        TestServer.call(HttpUrl.face, Map.of("image", png), "userId", u[0], "token", u[1]);
        return u;
    }

    static void borrow(String[] u, int amount, int months, boolean freeCoupon) {
        JsonObject r = call(HttpUrl.submitLoan, u, "loanAmount", "" + amount, "cycle", "" + months, "useFreeCoupon", "" + freeCoupon);
        // A refused loan fails the test and shows the server's whole answer.
        if (!r.get("success").getAsBoolean()) {
            throw new AssertionError(r);
        }
    }

    /** The server's answer to the user's call (userId in the path and body, with the token). */
    static JsonObject call(String path, String[] u, String... keyValues) {
        // userId and token come first, then the caller's pairs; "{userId}" in the path is replaced
        // too.
        List<String> kv = new ArrayList<>(List.of("userId", u[0], "token", u[1]));
        kv.addAll(List.of(keyValues));
        return TestServer.call(path.replace("{userId}", u[0]), kv.toArray(new String[0]));
    }

    /** Home (past the guide), its my tab, a tap on that item: the screen it starts. */
    static Activity open(int item) {
        TestServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("firstused", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_my).performClick();
        // Lets the tab's load finish before the item is tapped.
        TestServer.settle();
        home.findViewById(item).performClick();
        return next();
    }

    /** The screen the app started last, opened with its Intent, once the server's answers are in; null if none. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next() {
        // Consumes the recorded start; null when nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // Built with the Intent, so the screen gets its extras.
            T screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            TestServer.settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of each row the list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter gives no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convert view makes every row build freshly.
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts in a view, joined with " ". */
    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            // A space goes only between non-empty texts: "a", "", "b" gives "a b".
            s.append(s.length() > 0 && !t.isEmpty() ? " " : "").append(t);
        }
        return s.toString();
    }

    /** A finger drags the view by dy pixels (down when positive) and lets go, after a second of frames. */
    static void pull(View v, int dy) {
        // Advances the clock one second so that animations still running finish first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = v.getRootView();   // drawing runs the scrolling back of an earlier pull
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // For dy 600 the finger goes y, y+60, y+600, then lifts at y+600.
        float[] at = {y, y + dy / 10f, y + dy, y + dy};
        for (int i = 0; i < 4; i++) {
            // All events share down time t and come 50 ms apart, from the middle of the view.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], v.getWidth() / 2f, at[i], 0));
        }
    }
}
