/*
 * Draws a filled pie wedge in a fixed square sized by the pad50 dimension. The wedge starts at the
 * top of the circle and sweeps clockwise by the current angle in degrees. The angle starts at 0,
 * so nothing shows until setAngle is called, which CircleAngleAnimation does on every frame.
 */
package com.brinovik.ahaguru.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinovik.ahaguru.R;

public class Circle extends View{
	private int strokeWidth = 2;
	/**
	 * Canvas angles run clockwise from 3 o'clock, so 270 puts the start of the wedge at 12
	 * o'clock.
	 */
	private static final int START_ANGLE_POINT = 270;
	private final Paint paintFill;
	private final Paint paintStroke;
	private final RectF rect;
	private final int size = 20;
	private float angle;
	
	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintFill = new Paint();
		paintFill.setAntiAlias(true);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setStrokeWidth(size);
		paintFill.setColor(context.getResources().getColor(R.color.transparent_yellow));
		
		paintStroke = new Paint();
		paintStroke.setAntiAlias(true);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(strokeWidth);
		paintStroke.setColor(Color.BLACK);
		
		rect = new RectF(0, 0, context.getResources().getDimension(R.dimen.pad50), context.getResources().getDimension(R.dimen.pad50));
		angle = 0;
		}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		// useCenter true closes the arc through the centre, giving a pie slice; an angle of 90
		// fills the top-right quarter.
		canvas.drawArc(rect, START_ANGLE_POINT, angle, true, paintFill);
	};
	
	public float getAngle() {
		return angle;
	}
	/**
	 * Only stores the value; the new wedge appears on the next draw, which the caller has to
	 * trigger.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}
}
