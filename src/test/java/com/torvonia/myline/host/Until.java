package com.torvonia.myline.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The host's part: runs the main looper, with the app's real background threads, until a condition holds. */
public final class Until {
    private Until() {
    }

    /** Returns once done holds, or after 20 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
