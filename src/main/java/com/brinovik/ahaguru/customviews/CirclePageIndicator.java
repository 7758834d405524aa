/*
 * Tracks the current page through a page-change listener and redraws the dots whenever it changes,
 * sizing everything from one radius.
 */
package com.brinovik.ahaguru.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the attached ViewPager, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels: at density 2 the radius is 8 px.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(Color.LTGRAY);
        mPaintFill.setColor(Color.DKGRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Keeps mCurrentPage in step with swipes and redraws on each selection.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        // Picks up the page already shown when attached.
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One dot's diameter plus vertical padding: radius 8 and padding 4 + 4 give 24 px.
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw until a pager with an adapter is attached.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // One diameter plus a gap of one radius between dot centers.
        float step = 3 * mRadius;
        // Centers the row: width 300, 3 dots, step 24 → x = (300 − 48) / 2 = 126, with dots at
        // 126, 150 and 174.
        float x = (getWidth() - step * (count - 1)) / 2f;
        // Vertical center of the area inside the padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }
}
