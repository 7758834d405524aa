/*
 * Animates a Circle's wedge linearly, from the angle it had when this animation was constructed to
 * the target angle.
 */
package com.brinovik.ahaguru.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleAngleAnimation extends Animation {

	private Circle circle;

	private float oldAngle;
	private float newAngle;

	public CircleAngleAnimation(Circle circle, int newAngle) {
	    this.oldAngle = circle.getAngle();
	    this.newAngle = newAngle;
	    this.circle = circle;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
	    // E.g. going from 0 to 360, interpolatedTime 0.25 gives 90 degrees.
	    float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

	    circle.setAngle(angle);
	    circle.requestLayout();
	}
}
