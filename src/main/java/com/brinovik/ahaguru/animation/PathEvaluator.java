/*
 * Computes each frame's position between two consecutive path points. The end point's operation
 * code picks the motion: a cubic Bezier using the end point's two control points, a straight line,
 * or an immediate jump to the end point.
 */
package com.brinovik.ahaguru.animation;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float fraction, PathPoint startValue, PathPoint endValue) {
        float x, y;
        // operation 2: cubic bezier curve
        if (endValue.mOperation == 2) {
            // At fraction 0.5 the weights for start, control 0, control 1 and end are 0.125,
            // 0.375, 0.375 and 0.125; fractions 0 and 1 give exactly the start or end point.
            float oneMinusT = 1 - fraction;
            
            x = oneMinusT * oneMinusT * oneMinusT * startValue.mX
                    + 3 * oneMinusT * oneMinusT * fraction * endValue.mControl0X
                    + 3 * oneMinusT * fraction * fraction * endValue.mControl1X
                    + fraction * fraction * fraction * endValue.mX;

            y = oneMinusT * oneMinusT * oneMinusT * startValue.mY
                    + 3 * oneMinusT * oneMinusT * fraction * endValue.mControl0Y
                    + 3 * oneMinusT * fraction * fraction * endValue.mControl1Y
                    + fraction * fraction * fraction * endValue.mY;
        // operation 1: straight line
        } else if (endValue.mOperation == 1) {
            x = startValue.mX + (endValue.mX - startValue.mX) * fraction;
            y = startValue.mY + fraction * (endValue.mY - startValue.mY);
        } else {
            x = endValue.mX;
            y = endValue.mY;
        }
        return PathPoint.moveTo(x, y);
    }
}
