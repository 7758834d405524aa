/*
 * Keeps a clamped percentage and draws a grey full circle with a blue arc over it, sized to the
 * view's shorter side.
 */
package com.brinovik.group.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring showing a progress of 0 to 100 (used for image uploads). */
public class CircularSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings are 4 dp thick, converted to pixels with the screen density.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 draws a full ring and -5 draws none.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Draws in a square of the view's shorter side at the top-left, inset by one stroke width
        // so the ring isn't cut off at the edges.
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // The arc starts at 12 o'clock (-90°) and sweeps clockwise; progress 25 sweeps 90° and
        // ends at 3 o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, progressPaint);
    }
}
