/*
 * Draws an HSV colour picker and edits the hsv array from touches. onSizeChanged derives every
 * radius from the width, renders the hue/saturation disc into wheelBitmap once and builds two
 * half-ring paths. onDraw paints the disc, the current colour on the left half of the ring, a
 * gradient on the right half, a saturation marker, a value line and an arrow. onTouchEvent maps
 * points inside the disc to hue and saturation and points on the right of the ring to value, then
 * invalidates. onMeasure keeps the view square so the width-based radii fit.
 */
package app.colorwheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheelView extends View {
	/**
	 * Hue in degrees, saturation 0..1 and value 0..1; it starts as white. Touches, setColor and
	 * state restore change it, and each onDraw reads it.
	 */
	public float[] hsv;

	public Paint markerPaint;
	public Paint indicatorPaint;
	public Paint trianglePaint;

	/**
	 * Turns the ring's sweep gradient 270 degrees about the view centre. It is built in
	 * onSizeChanged, as is wheelBitmap, so onDraw relies on a size having been set first.
	 */
	public Matrix rotationMatrix;

	public Bitmap wheelBitmap;
	public Paint svPaint;

	public Paint hueRingPaint;
	public Paint colorPaint;

	public Path solidHalfPath;
	public Path gradientHalfPath;
	public RectF outerRect;
	public RectF innerRect;
	public RectF markerRect;
	public Path trianglePath;

	/**
	 * Pixel sizes, all set in onSizeChanged from the width. With width 400 they are: arrow 16,
	 * padding 8, outer radius 176, inner radius 136, margin 20 and disc radius 116.
	 */
	public int arrowSize;
	public int outerPadding;
	public int hueOuterRadius;
	public int hueRingWidth;
	public int hueInnerRadius;
	public int innerMargin;
	public int svRadius;

	public ColorWheelView(Context context) {
		super(context);
		hsv = new float[] {0, 0, 1};

		markerPaint = new Paint();
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2);
		markerPaint.setARGB(128, 0, 0, 0);

		indicatorPaint = new Paint();
		indicatorPaint.setStyle(Paint.Style.STROKE);
		indicatorPaint.setStrokeWidth(2);
		trianglePaint = new Paint();

		svPaint = new Paint();
		svPaint.setAntiAlias(true);
		svPaint.setDither(true);

		hueRingPaint = new Paint();
		hueRingPaint.setAntiAlias(true);
		hueRingPaint.setDither(true);

		colorPaint = new Paint();
		colorPaint.setAntiAlias(true);

		solidHalfPath = new Path();
		gradientHalfPath = new Path();
		trianglePath = new Path();

		// filled in by onSizeChanged and onDraw
		outerRect = new RectF();
		innerRect = new RectF();
		markerRect = new RectF();
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int centerX = width / 2;
		int centerY = height / 2;

		canvas.drawBitmap(wheelBitmap, centerX - svRadius, centerY - svRadius, null);


		colorPaint.setColor(Color.HSVToColor(hsv));
		canvas.drawPath(solidHalfPath, colorPaint);

		// The right half-ring sweeps from the current hue and saturation at value 1 to white. The
		// left half is filled with the full hsv colour, so only the left half reflects value.
		int[] hueGradientColors = new int[] { Color.HSVToColor(new float[] {hsv[0], hsv[1], 1}), 0xFFFFFFFF };
		Shader hueGradient = new SweepGradient(centerX, centerY, hueGradientColors, null);
		hueGradient.setLocalMatrix(rotationMatrix);
		hueRingPaint.setShader(hueGradient);

		canvas.drawPath(gradientHalfPath, hueRingPaint);

		// hue marker
		float rotation = (float)Math.toRadians(hsv[0]);
		int r = svRadius;
		float markerSize = 0.075f * r;
		// The disc's sweep puts hue 180 at angle 0, so hue h lies at angle h - 180; negating cos
		// and sin gives that direction, and saturation scales the distance. Example: hue 0,
		// saturation 1 and r 116 put the marker centre 116 px left of centre, and markerSize / 2
		// is subtracted so the oval is centred there.
		float x = (int)(centerX + (int)(-Math.cos(rotation) * hsv[1] * r) - markerSize / 2);
		float y = (int)(centerY + (int)(-Math.sin(rotation) * hsv[1] * r) - markerSize / 2);
		markerRect.set(x, y, x + markerSize, y + markerSize);
		canvas.drawOval(markerRect, markerPaint);

		// indicator
		indicatorPaint.setColor(Color.HSVToColor(new float[] { 0, 0, 1 - hsv[2] }));
		// Value maps to the right half of the ring. Value 0 gives -π/2, which is straight up
		// because y grows downward; 0.5 gives 0 (right) and 1 gives π/2 (down). onTouchEvent
		// applies the inverse.
		double angle = Math.PI * (hsv[2] - .5f);
		float cos = (float)Math.cos(angle);
		float sin = (float)Math.sin(angle);
		canvas.drawLine(
				centerX + (cos * hueInnerRadius),
				centerY + (sin * hueInnerRadius),
				centerX + (cos * hueOuterRadius),
				centerY + (sin * hueOuterRadius),
				indicatorPaint);

		// triangle marker
		if (arrowSize > 0) {
			// The arrow tip lies on the outer ring edge at the value angle, and its base lies
			// arrowSize further out. The arrow is filled and then stroked in the current colour.
			int arrowCenter = (width / 2);
			// half-angle of the arrow base, in radians
			double arrowHalfAngle = 0.032724923474893676;
			angle = Math.PI * (hsv[2] - 0.5f);
			// The arrow base is about 2 * arrowHalfAngle * (outer radius + arrow). With 176 + 16
			// that is about 12.6 pixels.
			double br = angle + arrowHalfAngle;
			double bl = angle - arrowHalfAngle;

			double x1 = (Math.cos(angle) * hueOuterRadius);
			double y1 = (Math.sin(angle) * hueOuterRadius);

			double x2 = Math.cos(br) * (hueOuterRadius + arrowSize);
			double y2 = Math.sin(br) * (hueOuterRadius + arrowSize);

			double x3 = (Math.cos(bl) * (hueOuterRadius + arrowSize));
			double y3 = (Math.sin(bl) * (hueOuterRadius + arrowSize));

			int centery = getHeight()/2;

			trianglePath.reset();
			trianglePath.moveTo((float)x1 + arrowCenter, (float)y1 + centery);
			trianglePath.lineTo((float)x2 + arrowCenter, (float)y2 + centery);
			trianglePath.lineTo((float)x3 + arrowCenter, (float)y3 + centery);
			trianglePath.lineTo((float)x1 + arrowCenter, (float)y1 + centery);

			trianglePaint.setColor(Color.HSVToColor(hsv));
			trianglePaint.setStyle(Paint.Style.FILL);

			canvas.drawPath(trianglePath, trianglePaint);

			trianglePaint.setStyle(Paint.Style.STROKE);
			trianglePaint.setStrokeJoin(Paint.Join.ROUND);

			canvas.drawPath(trianglePath, trianglePaint);

		}
	}

	@Override
	public void onSizeChanged(int width, int height, int prevw, int prevh) {
		// compute radius and ring width
		innerMargin = (5 * width) / 100;
		outerPadding = (2 * width) / 100;
		arrowSize = (4 * width) / 100;
		hueRingWidth = (10 * width / 100);
		hueOuterRadius = width / 2 - outerPadding - arrowSize;
		hueInnerRadius = hueOuterRadius - hueRingWidth;
		svRadius = hueInnerRadius - innerMargin;
		// some useful values
		int centerX = width / 2;
		int centerY = height / 2;
		// create bitmap
		int bitmapSize = svRadius * 2;
		Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
		// create hue gradient colors
		int[] hueColors = new int[13];
		float[] hsv = new float[] {0, 1, 1};

		// Twelve hues 30 degrees apart, starting at 180 (180, 210, ... 150). The thirteenth slot
		// is set back to the first colour so the sweep closes without a seam at angle 0.
		for (int i = 0, h = 180; i < hueColors.length; i++, h = (h + 30) % 360) {
			hsv[0] = h;
			hueColors[i] = Color.HSVToColor(hsv);
		}
		hueColors[hueColors.length - 1] = hueColors[0];
		int bitmapCenter = bitmapSize / 2;
		Shader hueGradient = new SweepGradient(bitmapCenter, bitmapCenter, hueColors, null);
		// White at the centre fades to transparent at svRadius and is drawn over the hue sweep.
		// Saturation therefore rises from 0 at the centre to 1 at the rim, matching d / svRadius
		// in onTouchEvent.
		Shader vGradient = new RadialGradient(bitmapCenter, bitmapCenter, svRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		ComposeShader shader = new ComposeShader(hueGradient, vGradient, PorterDuff.Mode.SRC_OVER);
		svPaint.setShader(shader);
		Canvas c = new Canvas(bitmap);
		c.drawCircle(bitmapCenter, bitmapCenter, svRadius, svPaint);
		wheelBitmap = bitmap;
		rotationMatrix = new Matrix();
		rotationMatrix.preRotate(270, centerX, centerY);
		outerRect.set(centerX - hueOuterRadius, centerY - hueOuterRadius, centerX + hueOuterRadius, centerY + hueOuterRadius);
		innerRect.set(centerX - hueInnerRadius, centerY - hueInnerRadius, centerX + hueInnerRadius, centerY + hueInnerRadius);
		// On an empty path the first arcTo starts at the arc, and the second joins it with a
		// straight line. The solid path covers the left half of the ring and the gradient path the
		// right half. Both are emptied first, so a later size change replaces the arcs.
		solidHalfPath.reset();
		gradientHalfPath.reset();
		solidHalfPath.arcTo(outerRect, 270, -180);
		solidHalfPath.arcTo(innerRect, 90, 180);
		gradientHalfPath.arcTo(outerRect, 270, 180);
		gradientHalfPath.arcTo(innerRect, 90, -180);
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both axes take the smaller offered size, ignoring the spec modes; for example, 1080 by
		// 600 measures as 600 by 600.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size = width < height ? width : height;
		setMeasuredDimension(size, size);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle from onSaveInstanceState carries the colour; any other state goes straight
		// to the superclass. The restored array replaces hsv itself.
		if (state instanceof Bundle) {
			Bundle b = (Bundle)state;
			hsv = b.getFloatArray("color");
			super.onRestoreInstanceState(b.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle b = new Bundle();
		b.putFloatArray("color", hsv);
		b.putParcelable("super", super.onSaveInstanceState());
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)
			return super.onTouchEvent(event);

		int x = (int)event.getX();
		int y = (int)event.getY();
		int cx = x - getWidth() / 2;
		int cy = y - getHeight() / 2;
		double d = Math.sqrt(cx * cx + cy * cy);

		// Inside the disc, hue is the touch angle plus 180, which matches the sweep's start and
		// gives a range of (0, 360]. A touch straight right of centre has angle 0, so hue 180.
		if (d <= svRadius) {
			hsv[0] = (float)(Math.toDegrees(Math.atan2(cy, cx)) + 180);
			hsv[1] = Math.max(0f, Math.min(1f, (float)(d / svRadius)));
		} else if (x >= getWidth()/2 && d >= hueInnerRadius) {
			hsv[2] = (float)Math.max(0, Math.min(1, 0.5f + (Math.atan2(cy, cx) / Math.PI)));
		} else {
			// Any other point is consumed without a redraw.
			return true;
		}

		invalidate();
		return true;
	}

	/**
	 * Writes into the existing hsv array without invalidating, so a shown wheel changes only on
	 * its next redraw.
	 */
	public void setColor(int c) {
		Color.colorToHSV(c, hsv);
	}
}
