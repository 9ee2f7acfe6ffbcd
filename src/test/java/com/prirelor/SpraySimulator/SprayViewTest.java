/*
 * Tests SprayView inside a running MainActivity by reading its underscore fields directly. A touch
 * at the centre is expected to start spraying with sound and to emit particles from the nozzle
 * that travel left until they are off screen; lifting the finger returns the can to idle and
 * counts one prompt. Accelerometer events from a shadow sensor drive the shake: a y of 9.8 leaves
 * the can idle, a y of ±30 shakes it within _shakeMinOffset and _shakeMaxOffset, a second jolt
 * ends the shake, and spraying cuts a shake short and ignores later jolts.
 */
package com.prirelor.SpraySimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.prirelor.SpraySimulator.SprayView.SprayState;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SprayViewTest {

    static void touch(SprayView can, int action) {
        can.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, can.getWidth() / 2f, can.getHeight() / 2f, 0));
    }

    static int particleField(Object particle, String name) throws Exception {
        // getField finds only public fields, and getInt requires them to be int-compatible, such
        // as startX, x and endX.
        Field field = particle.getClass().getField(name);
        field.setAccessible(true);
        return field.getInt(particle);
    }

    @Test
    public void touchSpraysParticlesLeftFromTheNozzleAndLiftStops() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SprayView can = activity.sprayView;

        touch(can, MotionEvent.ACTION_DOWN);
        assertEquals(SprayState.SPRAYING, can._state);
        assertTrue(shadowOf(can._soundPool).wasResourcePlayed(R.raw.sound_spray));

        Idle.until(() -> can._particles.size() > 0);
        Object particle = can._particles.get(0);
        // A particle starts centred on the nozzle, at the can's left edge plus the nozzle offset
        // minus half a particle width. It ends at −_particleWidth, one full particle width past
        // the left edge, and x below startX shows it has already moved left.
        assertEquals(can._canDestRect.left + can._nozzleX - can._particleWidth / 2, particleField(particle, "startX"));
        assertTrue(particleField(particle, "x") < particleField(particle, "startX"));
        assertEquals(-can._particleWidth, particleField(particle, "endX"));

        touch(can, MotionEvent.ACTION_UP);
        assertEquals(SprayState.IDLE, can._state);
        // Ending the spray is expected to count one prompt on the activity, and all particles then
        // clear.
        assertEquals(1, activity.promptCount);
        Idle.until(() -> can._particles.isEmpty());
    }

    @Test
    public void joltShakesTheCanWithinItsRangeAndBackAndSprayingCutsItShort() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before setup so that it already exists when the activity starts and
        // the view looks for an accelerometer.
        shadowOf(sensors).addSensor(accelerometer);
        SprayView can = controller.setup().get().sprayView;

        // 9.8 on y is about gravity at rest and must not start a shake, while 30 must start one
        // and play the shake sound.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        assertEquals(SprayState.IDLE, can._state);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 30f, 0}).build());
        assertEquals(SprayState.SHAKING, can._state);
        assertTrue(shadowOf(can._soundPool).wasResourcePlayed(R.raw.sound_shake));

        // The first jolt moves the can upward, a negative offset, and it must not go past
        // _shakeMinOffset.
        Idle.until(() -> can._canOffsetY < 0);
        assertTrue(can._canOffsetY >= can._shakeMinOffset);
        // the jolt is over: the can eases back to rest and the shake ends
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 30f, 0}).build());
        assertEquals(SprayState.IDLE, can._state);
        Idle.until(() -> can._phaseSequence == null);
        assertEquals(0, can._canOffsetY);

        // A jolt of −30 shakes the can the other way, to a positive offset no larger than
        // _shakeMaxOffset.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, -30f, 0}).build());
        assertEquals(SprayState.SHAKING, can._state);
        Idle.until(() -> can._canOffsetY > 0);
        assertTrue(can._canOffsetY <= can._shakeMaxOffset);
        // A touch during the shake switches to spraying, resets the offset to 0 and drops the
        // phase sequence.
        touch(can, MotionEvent.ACTION_DOWN);
        assertEquals(SprayState.SPRAYING, can._state);
        assertEquals(0, can._canOffsetY);
        assertNull(can._phaseSequence);
        // while spraying, jolts are ignored
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 30f, 0}).build());
        assertEquals(SprayState.SPRAYING, can._state);
        assertEquals(0, can._canOffsetY);
    }
}
