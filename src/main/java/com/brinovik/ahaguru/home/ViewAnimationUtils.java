/*
 * Animates a view's height open and shut over 500 ms each, and can chain the two with a one-second
 * delay. expand measures the view's natural height first, collapse starts from its last measured
 * height, and expandAndCollapse schedules the collapse on a shared Handler.
 */
package com.brinovik.ahaguru.home;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimationUtils {

    static Handler handler = new Handler();
    public static void expand(final View v) {
        // Measuring at the parent's exact width with unspecified height gives the full wrapped
        // height before the view is shown.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly: a 200 px target at time 0.25 gives 50 px. At the end,
                // WRAP_CONTENT lets the view follow later content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    // The view ends GONE rather than at height 0, and expand resets the height to
                    // 0 before reopening it.
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    public static void expandAndCollapse(final View v)
    {
        expand(v);

        // The one-second delay outlasts the 500 ms expand, so the view stays fully open for about
        // half a second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                collapse(v);
            }
        },1000);
    }
}
