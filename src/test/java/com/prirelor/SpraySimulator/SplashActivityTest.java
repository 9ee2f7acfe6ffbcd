/*
 * Checks the splash screen's timing and hand-off. Nothing may start before 999 ms after creation;
 * at 1000 ms MainActivity is started and the splash is finishing. Its background image is then
 * expected to load, and a MainActivity built from the splash's intent must show the spray view,
 * colour preview, unmuted sound icon and share image.
 */
package com.prirelor.SpraySimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsItsImageThenOpensMainActivityAndFinishes() throws Exception {
        // The clock is read before setup, so the wait below counts from creation: idleFor(created
        // + 999 − now) brings the looper to 999 ms after creation.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView background = splash.findViewById(R.id.iv_bg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 999 - SystemClock.uptimeMillis()));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        // One more millisecond reaches the 1000 ms mark, when MainActivity is expected to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The image can arrive after the hand-off, so the test polls for it.
        Idle.until(() -> background.getDrawable() != null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.mainview_spray) instanceof SprayView);
        assertNotNull(main.colorPreview);
        assertEquals(R.drawable.ic_volume_up_black_24dp, main.soundButton.getTag());
        assertNotNull(((ImageView) main.findViewById(R.id.iv_share)).getDrawable());
    }
}
