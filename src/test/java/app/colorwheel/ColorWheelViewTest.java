/*
 * Checks ColorWheelView under Robolectric by sending touches at offsets from the centre of a
 * 400-pixel wheel and comparing the colour read back with Color.HSVToColor values. It also checks
 * that saved instance state carries the chosen colour into a new view, and that laying the view
 * out again at a new size rebuilds both ring paths exactly as a new view of that size would build
 * them.
 */
package app.colorwheel;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorWheelViewTest {

    ColorWheelView wheel;

    @Before
    public void layOut() {
        wheel = new ColorWheelView(RuntimeEnvironment.getApplication());
        layOut(wheel, 400);
    }

    static void layOut(ColorWheelView view, int size) {
        // The height spec asks for 500 pixels (size + 100) with EXACTLY, yet the first test
        // expects a height of 400. layout() uses the measured height, so the test expects the view
        // to measure itself square at its width.
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size + 100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    void touch(int action, float dx, float dy) {
        // Offsets are added to 200, the centre of the 400 by 400 view, so (0, 0) is the centre and
        // a positive dy points down the screen.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void discSetsHueAndSaturationRightRingSetsValueAndStateKeepsTheColour() {
        assertEquals(400, wheel.getHeight());
        // The gesture starts at the right edge of the disc, then slides to half the radius
        // straight below the centre; the test expects that to mean hue 270 at saturation 0.5.
        touch(MotionEvent.ACTION_DOWN, wheel.svRadius, 0);
        touch(MotionEvent.ACTION_MOVE, 0, wheel.svRadius / 2f);
        // Sliding on into the ring one pixel past its inner radius straight above the centre is
        // expected to leave value 0 in the colour checked next.
        touch(MotionEvent.ACTION_MOVE, 0, -wheel.hueInnerRadius - 1);
        assertEquals(Color.HSVToColor(new float[] {270, 0.5f, 0}), wheel.getColor());
        // Moving to the outer radius on the right half of the ring is expected to set value 0.5
        // while keeping hue and saturation.
        touch(MotionEvent.ACTION_MOVE, wheel.hueOuterRadius, 0);
        int chosen = Color.HSVToColor(new float[] {270, 0.5f, 0.5f});
        assertEquals(chosen, wheel.getColor());

        Parcelable state = wheel.onSaveInstanceState();
        // The restoring view is never laid out, so the colour can only come from the saved state.
        ColorWheelView restored = new ColorWheelView(RuntimeEnvironment.getApplication());
        restored.onRestoreInstanceState(state);
        assertEquals(chosen, restored.getColor());
    }

    @Test
    public void gapLeftRingAndUpChangeNothing() {
        wheel.setColor(Color.RED);
        // Two pixels outside the disc on the right falls in the gap before the ring, and two
        // pixels past the inner radius on the left is the left half of the ring. An UP inside the
        // disc ends the checks; none of the three may change RED.
        touch(MotionEvent.ACTION_DOWN, wheel.svRadius + 2, 0);
        touch(MotionEvent.ACTION_DOWN, -wheel.hueInnerRadius - 2, 0);
        touch(MotionEvent.ACTION_UP, 0, wheel.svRadius / 2f);
        assertEquals(Color.RED, wheel.getColor());
    }

    @Test
    public void aSecondSizeRedrawsTheRingAtThatSizeOnly() {
        layOut(wheel, 300);
        ColorWheelView fresh = new ColorWheelView(RuntimeEnvironment.getApplication());
        layOut(fresh, 300);
        RectF resized = new RectF();
        RectF expected = new RectF();
        // computeBounds with exact set to true measures the path's real extent, so the two paths
        // must match closely and not just roughly.
        wheel.solidHalfPath.computeBounds(resized, true);
        fresh.solidHalfPath.computeBounds(expected, true);
        assertEquals(expected, resized);
        wheel.gradientHalfPath.computeBounds(resized, true);
        fresh.gradientHalfPath.computeBounds(expected, true);
        assertEquals(expected, resized);
    }
}
