/*
 * Starts the app under Robolectric the way the home screen would, with logs printed to standard
 * output. It builds SplashActivity from a launcher intent, advances the main looper by the splash
 * delay and starts whichever activity the splash asked for. It then keeps the looper running for
 * about three seconds and asserts nothing.
 */
package com.prirelor.SpraySimulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as the home screen would; not part of the test run (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, home).setup().get();
        // idleFor moves the looper clock forward by the splash delay, so the splash's delayed
        // start fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.splashDelayMillis));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        // 300 rounds of a 10 ms sleep followed by a looper pass, about three seconds, let
        // background work post its results and have them run.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
