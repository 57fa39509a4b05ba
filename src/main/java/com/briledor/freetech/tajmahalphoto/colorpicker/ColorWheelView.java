/*
 * Draws a square color picker and turns touches into HSV values held in one three-element array.
 * onSizeChanged derives every radius from the width and pre-renders the hue and saturation disc
 * into a bitmap. onDraw paints that disc, a left half ring filled with the current color, a right
 * half ring shaded from black to the full-value color, a selector circle, a value hand and a
 * triangular marker. onTouchEvent maps touches inside the disc to hue and saturation, and touches
 * on the right half at or beyond the inner radius to value, then redraws. The array is saved to
 * and restored from a Bundle.
 */
package com.briledor.freetech.tajmahalphoto.colorpicker;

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

public final class ColorWheelView extends View {
    /**
     * Hue is in degrees from 0 to 360, saturation and value run from 0 to 1; the initial state is
     * white, with saturation 0 and value 1.
     */
    private float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
    private Bitmap wheelBitmap;
    private Matrix rotationMatrix;

    private int ringWidth;
    private int markerLength;
    private int outerPadding;
    private int outerRadius;
    private int innerRadius;
    private int bitmapRadius;
    private int innerGap;

    private RectF outerRect;
    private RectF innerRect;
    private RectF selectorRect;

    private Paint outlinePaint = new Paint();
    private Paint handPaint;
    private Paint markerPaint;
    private Paint bitmapPaint;
    private Paint huePaint;
    private Paint valuePaint;

    private Path valuePath;
    private Path huePath;
    private Path markerPath;

    public ColorWheelView(Context context) {
        super(context);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(2.0f);
        this.outlinePaint.setARGB(128, 0, 0, 0);

        this.handPaint = new Paint();
        this.handPaint.setStyle(Paint.Style.STROKE);
        this.handPaint.setStrokeWidth(2.0f);

        this.markerPaint = new Paint();

        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setDither(true);

        this.huePaint = new Paint();
        this.huePaint.setAntiAlias(true);
        this.huePaint.setDither(true);

        this.valuePaint = new Paint();
        this.valuePaint.setAntiAlias(true);

        this.valuePath = new Path();
        this.huePath = new Path();
        this.markerPath = new Path();

        this.outerRect = new RectF();
        this.innerRect = new RectF();
        this.selectorRect = new RectF();
    }

    public final int getColor() {
        return Color.HSVToColor(this.hsv);
    }

    /**
     * Overwrites hsv in place without calling invalidate, so a view already on screen shows the
     * new color only at its next redraw.
     */
    public final void setColor(int color) {
        Color.colorToHSV(color, this.hsv);
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected final void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // wheelBitmap and rotationMatrix are created in onSizeChanged, so drawing relies on a size
        // change having happened first. Offsetting the top left corner by bitmapRadius centers the
        // disc.
        canvas.drawBitmap(this.wheelBitmap, (float) (cx - this.bitmapRadius), (float) (cy - this.bitmapRadius), null);
        this.valuePaint.setColor(Color.HSVToColor(this.hsv));
        canvas.drawPath(this.valuePath, this.valuePaint);
        float[] fullValue = new float[]{this.hsv[0], this.hsv[1], 1.0f};
        // Rotated 270°, the sweep is black at the top and reaches the full-value color at the bottom
        // of the right half, matching the value mapping.
        SweepGradient sweep = new SweepGradient(cx, cy, new int[]{Color.BLACK, Color.HSVToColor(fullValue), Color.WHITE}, null);
        sweep.setLocalMatrix(this.rotationMatrix);
        this.huePaint.setShader(sweep);
        canvas.drawPath(this.huePath, this.huePaint);
        float rhuePosition = (float) Math.toRadians((double) this.hsv[0]);
        // Polar to screen, the inverse of the touch mapping hue = atan2 degrees + 180. Hue 180
        // with saturation 1 and bitmapRadius 116 gives px = cx + 116, the right edge of the disc;
        // saturation 0 puts the selector at the center.
        int px = ((int) (-Math.cos((double) rhuePosition) * this.hsv[1] * this.bitmapRadius) + cx);
        int py = ((int) (-Math.sin((double) rhuePosition) * this.hsv[1] * this.bitmapRadius) + cy);
        // The selector circle is 7.5% of the disc radius across, about 8.7 px for a radius of 116.
        float selectorSize = 0.075f * this.bitmapRadius;
        float halfSize = selectorSize / 2.0f;
        this.selectorRect.set((int) (px - halfSize), (int) (py - halfSize), (int) (px - halfSize) + selectorSize, (int) (py - halfSize) + selectorSize);
        canvas.drawOval(this.selectorRect, this.outlinePaint);
        // The hand is gray with value 1 - v: white at v = 0, where the ring is black, and black at
        // v = 1, where the ring shows the full color.
        this.handPaint.setColor(Color.HSVToColor(new float[]{0.0f, 0.0f, 1.0f - this.hsv[2]}));
        // Value maps to an angle from -π/2 to π/2. v = 0 points straight up, 0.5 points right and
        // 1 points straight down, the same mapping that onTouchEvent inverts.
        double rvalueRadians = ((double) (this.hsv[2] - 0.5f)) * Math.PI;
        float cosX = (float) Math.cos(rvalueRadians);
        float sinX = (float) Math.sin(rvalueRadians);
        canvas.drawLine(cx + cosX * this.innerRadius, cy + sinX * this.innerRadius, cx + cosX * this.outerRadius, cy + sinX * this.outerRadius, this.handPaint);

        // markerLength is 4% of the width in integer math, so it is 0 for widths under 25 and the
        // marker is skipped.
        if (this.markerLength > 0) {
            cx = getWidth() / 2;
            cy = getHeight() / 2;
            // half of the marker's opening angle
            double markerStroke = 0.032724923474893676d;
            rvalueRadians = ((double) (this.hsv[2] - 0.5f)) * Math.PI;
            double anglePlus = ((double) rvalueRadians) + markerStroke;
            double angleMinus = ((double) rvalueRadians) - markerStroke;
            // The triangle's apex sits on the outer ring edge at the value angle; its base lies
            // markerLength further out, spread by markerStroke to each side.
            double x1 = ((double) this.outerRadius) * Math.cos((double) rvalueRadians);
            double y1 = ((double) this.outerRadius) * Math.sin((double) rvalueRadians);
            double x2 = Math.cos(anglePlus) * ((double) (this.outerRadius + this.markerLength));
            double y2 = Math.sin(anglePlus) * ((double) (this.outerRadius + this.markerLength));
            double x3 = ((double) (this.outerRadius + this.markerLength)) * Math.cos(angleMinus);
            double y3 = Math.sin(angleMinus) * ((double) (this.outerRadius + this.markerLength));
            this.markerPath.reset();
            this.markerPath.moveTo(((float) x1) + ((float) cx), ((float) y1) + ((float) cy));
            this.markerPath.lineTo(((float) x2) + ((float) cx), ((float) y2) + ((float) cy));
            this.markerPath.lineTo(((float) x3) + ((float) cx), ((float) y3) + ((float) cy));
            this.markerPath.lineTo(((float) x1) + ((float) cx), ((float) y1) + ((float) cy));
            // The same path is first filled with the current color, then outlined in black with
            // round joins.
            this.markerPaint.setColor(Color.HSVToColor(this.hsv));
            this.markerPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.markerPath, this.markerPaint);
            this.markerPaint.setStyle(Paint.Style.STROKE);
            this.markerPaint.setStrokeJoin(Paint.Join.ROUND);
            this.markerPaint.setColor(Color.BLACK);
            canvas.drawPath(this.markerPath, this.markerPaint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is square, with side min(available width, available height), and ignores the
        // spec modes.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), height);
        setMeasuredDimension(width, width);
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Reads the array under the same key that onSaveInstanceState writes, and passes the
            // superclass state back from the "super" entry.
            this.hsv = bundle.getFloatArray("build/intermediates/exploded-aar/com.android.support/appcompat-v7/23.1.1/res/color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("build/intermediates/exploded-aar/com.android.support/appcompat-v7/23.1.1/res/color", this.hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        int cx = w / 2;
        int cy = h / 2;
        // All sizes are integer percentages of the width. For w = 400: gap 20, padding 8, marker
        // 16 and ring 40. That gives outerRadius = 200 - 8 - 16 = 176, innerRadius = 136 and
        // bitmapRadius = 116, so the bitmap is 232 px square.
        this.innerGap = (w * 5) / 100;
        this.outerPadding = (w * 2) / 100;
        this.markerLength = (w * 4) / 100;
        this.ringWidth = (w * 10) / 100;
        this.outerRadius = (cx - this.outerPadding) - this.markerLength;
        this.innerRadius = this.outerRadius - this.ringWidth;
        this.bitmapRadius = this.innerRadius - this.innerGap;
        this.outerRect.set((float) (cx - this.outerRadius), (float) (cy - this.outerRadius), (float) (this.outerRadius + cx), (float) (this.outerRadius + cy));
        this.innerRect.set((float) (cx - this.innerRadius), (float) (cy - this.innerRadius), (float) (this.innerRadius + cx), (float) (this.innerRadius + cy));
        h = this.bitmapRadius << 1;
        w = this.bitmapRadius << 1;
        Bitmap bmp = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        // Thirteen stops 30 degrees apart start at hue 180, so the sweep's 3 o'clock start is hue
        // 180 and the hue rises by 30 per stop clockwise. The bottom, at 90 degrees, is hue 270,
        // which matches atan2 + 180 in onTouchEvent.
        int[] colorHues = new int[13];
        float[] hsvBmp = new float[]{0.0f, 1.0f, 1.0f};
        for (int i = 0; i < 13; i++) {
            hsvBmp[0] = (float) ((((i) * 30) + 180) % 360);
            colorHues[i] = Color.HSVToColor(hsvBmp);
        }

        // The last stop repeats the first, so the sweep closes without a seam at 3 o'clock.
        colorHues[12] = colorHues[0];
        SweepGradient sweepGradient = new SweepGradient((float) (h / 2), (float) (w / 2), colorHues, null);
        // Composed over the sweep, the radial gradient whitens toward the center, so saturation
        // grows from 0 at the center to 1 at the rim, as onTouchEvent maps it.
        RadialGradient radialGradient = new RadialGradient((float) (h / 2), (float) (w / 2), (float) this.bitmapRadius, Color.WHITE, 16777215, Shader.TileMode.CLAMP);
        this.bitmapPaint.setShader(new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER));
        cv.drawCircle((float) (h / 2), (float) (w / 2), (float) this.bitmapRadius, this.bitmapPaint);
        this.wheelBitmap = bmp;
        this.rotationMatrix = new Matrix();
        // A 270 degree rotation about the view center; onDraw applies it to the value sweep so
        // that the sweep starts at the top instead of 3 o'clock.
        this.rotationMatrix.preRotate(270.0f, (float) cx, (float) cy);
        // A new size replaces the outlines of the old one.
        this.valuePath.reset();
        this.huePath.reset();
        // The outer arc runs from the top counterclockwise to the bottom and the inner arc runs
        // back up, closing the left half ring that shows the current color.
        this.valuePath.arcTo(this.outerRect, 270.0f, -180.0f);
        this.valuePath.arcTo(this.innerRect, 90.0f, 180.0f);
        // Mirror image: the right half ring, which onDraw shades with the value sweep and which
        // receives value touches.
        this.huePath.arcTo(this.outerRect, 270.0f, 180.0f);
        this.huePath.arcTo(this.innerRect, 90.0f, -180.0f);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        double angle;
        switch (event.getAction()) {
            // Other actions go to the superclass.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int deltaX = ((int) event.getX()) - (getWidth() / 2);
                int deltaY = ((int) event.getY()) - (getHeight() / 2);
                double d = Math.sqrt((double) ((deltaX * deltaX) + (deltaY * deltaY)));
                // Inside the disc, hue comes from the touch angle and saturation from the
                // distance. A touch straight below the center at half radius gives atan2 = 90
                // degrees, so hue 270 and saturation 0.5.
                if (d <= ((double) this.bitmapRadius)) {
                    this.hsv[0] = (float) (Math.toDegrees(Math.atan2((double) deltaY, (double) deltaX)) + 180.0d);
                    this.hsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (d / ((double) this.bitmapRadius))));
                    break;
                } else if (((int) event.getX()) < (getWidth() / 2) || d < ((double) this.innerRadius)) {
                    // Between the disc and the inner ring, or anywhere on the left half, the event
                    // is consumed without changing the color or redrawing.
                    return true;
                } else {
                    // No outer limit applies, so a touch right of center beyond the ring still
                    // sets value. Straight up gives -0.5 + 0.5 = 0, and straight right gives 0.5.
                    angle = Math.atan2((double) deltaY, (double) deltaX) / Math.PI;
                    this.hsv[2] = (float) Math.max(0.0d, Math.min(1.0d, angle + 0.5d));
                    break;
                }
            default:
                return super.onTouchEvent(event);
        }
        // Only the two branches that change hsv reach this point, and invalidate schedules onDraw
        // with the new values.
        invalidate();
        return true;
    }
}
