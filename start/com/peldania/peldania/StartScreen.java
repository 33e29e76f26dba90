/*
 * Drives the app under Robolectric one screen at a time. run picks the first intent, then for up
 * to four rounds open builds and resumes the activity, settle pumps the main looper so queued work
 * and server replies land, and shoot renders the decor view to a PNG and writes its visible texts
 * beside it. The shots counter is shared across all rounds and numbers the files, so they sort in
 * the order the screens were reached. Each next intent is the one the previous screen started;
 * with -Dscreen set, the loop stops after one round.
 */
package com.peldania.peldania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

/**
 * The start command (see README): starts the stand-in server, then the manifest's launcher activity under
 * Robolectric as a first-time user does (guide, then home), writes each screen reached to target/screens
 * as a PNG with its visible texts, and stops the server. -Dscreen=<activity class> opens that one screen instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartScreen {
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    private int shots;

    @Test
    public void start() throws Exception {
        com.peldania.server.Server server = TestServer.start();
        try {
            run();
        } finally {
            // Stopping in finally means a screen that throws does not leave the server running.
            server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity; the
        // loop then opens nothing, and only the server start and stop happen.
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen);
        dir.mkdirs();
        // Four rounds cap the walk, so a chain of screens that keeps starting new activities still
        // ends.
        for (int i = 0; intent != null && i < 4; i++) {
            Activity activity = open(intent);
            // An activity that finishes during setup, such as one that only forwards to another,
            // is not shot, but the activity it started is still followed below.
            if (!activity.isFinishing()) {
                shoot(activity);
            }
            View button = activity.findViewById(R.id.guide_content_btn);
            if (screen.isEmpty() && button != null) {
                // the guide: swipe to its last page and tap the button, as a user does
                ViewPager pager = activity.findViewById(R.id.guide_content_vp);
                // From page 0 this is a jump of two pages, which the ViewPager stub makes at once
                // instead of animating, so 300 ms is enough before the shot.
                pager.setCurrentItem(2);
                settle(300);
                shoot(activity);
                button.performClick();
            }
            // The next intent is followed only when no single screen was asked for;
            // getNextStartedActivity gives null when nothing new was started, which ends the loop.
            intent = screen.isEmpty() ? shadowOf(app).getNextStartedActivity() : null;
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(3000);
        return activity;
    }

    /** lets the main looper run while the server's answers come back */
    private void settle(long millis) throws InterruptedException {
        // Runs by wall-clock time, not looper time: about every 20 ms all due main-looper tasks
        // run, so 3000 ms gives roughly 150 passes for replies posted from other threads.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void shoot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
        // The third shot of an activity class X is named 03-X; the counter keeps rising across
        // rounds.
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        ImageIO.write(image, "png", new File(dir, name + ".png"));
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts(root, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png"));
    }

    private void texts(View view, PrintWriter out) {
        // isShown also checks every ancestor, so a hidden subtree is skipped as a whole; texts
        // come out depth-first, in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
