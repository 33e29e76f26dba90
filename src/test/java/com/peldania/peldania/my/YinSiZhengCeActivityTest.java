/*
 * Opens the privacy policy screen by explicit Intent, checks that the text under its decor view
 * includes the title and the opening sentence, and checks that the back view finishes the screen.
 */
package com.peldania.peldania.my;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.peldania.peldania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The privacy policy (隐私政策), opened by Intent. */
@RunWith(RobolectricTestRunner.class)
public class YinSiZhengCeActivityTest {

    @Test
    public void showsThePrivacyTextAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YinSiZhengCeActivity.class);
        Activity screen = Robolectric.buildActivity(YinSiZhengCeActivity.class, intent).setup().get();
        // Gathers the text of every view under the window's decor view, so the check doesn't
        // depend on which view holds the policy.
        String text = MyTab.text(screen.getWindow().getDecorView());
        assertTrue(text, text.contains("隐私政策") && text.contains("我们重视您的隐私。"));
        screen.findViewById(R.id.yinsiback).performClick();
        assertTrue(screen.isFinishing());
    }
}
