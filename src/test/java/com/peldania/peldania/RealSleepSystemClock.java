package com.peldania.peldania;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its clock on, so a background loop that sleeps (MenoyFragment's
 * carousel) would spin and flood the main looper. Off the main thread this one really sleeps, as on a device.
 * Named in robolectric.properties.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // On the main looper keep Robolectric's own sleep, which only moves the clock on, so tests
        // idling the looper never block.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restore the interrupt flag so the sleeping loop can see it; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}
