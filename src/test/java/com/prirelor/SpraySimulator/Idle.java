package com.prirelor.SpraySimulator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper in 10 ms steps of real and looper time until a condition holds. */
public final class Idle {
    public static void until(BooleanSupplier done) throws InterruptedException {
        until(5000, done);
    }

    public static void until(long limitMillis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + limitMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }
}
