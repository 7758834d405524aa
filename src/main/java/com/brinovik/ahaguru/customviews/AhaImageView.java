/*
 * Image view that opens a full-screen detail fragment for its image when tapped. setUrl stores the
 * URL and the local-file flag, which the click passes to DetailsFragment. The host must be a
 * FragmentActivity with an R.id.container view; clicking shows that container and replaces its
 * content with the fragment on the back stack. From API 21, shared-element and fade transitions
 * animate the change, and detaching hides the container again.
 */
package com.brinovik.ahaguru.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.transition.Fade;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.imageviewer.DetailsFragment;
import com.brinovik.ahaguru.imageviewer.DetailsTransition;

public class AhaImageView extends AppCompatImageView implements View.OnClickListener{

    private static final String DEBUG = "DEBUG";
    private Context mContext;
    /**
     * Stays null until setUrl is called, and a click before that passes null to the fragment.
     */
    private String imageURL = null;
    private boolean isLocalFile = false;


    public AhaImageView(Context context) {
        super(context);
        mContext = context;
    }

    public AhaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AhaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The click listener is attached while drawing, so taps are handled only after the view
        // has drawn once.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.e("AhaImageView", "onClick");
        // The container is made visible before the transaction so the replaced fragment has
        // somewhere to appear.
        DetailsFragment fragment = DetailsFragment.newInstance(imageURL, isLocalFile);
        ((FragmentActivity)mContext).findViewById(R.id.container).setVisibility(View.VISIBLE);

        // Transition classes used here need API 21, so older devices switch fragments without
        // animation.
        if (Build.VERSION.SDK_INT >= 21) {
            fragment.setSharedElementEnterTransition(new DetailsTransition());
            fragment.setEnterTransition(new Fade());
            ((Activity) mContext).getWindow().setExitTransition(new Fade());
            fragment.setSharedElementReturnTransition(new DetailsTransition());
        }
        ((FragmentActivity)mContext).getSupportFragmentManager()
                .beginTransaction()
                .addSharedElement(this, "image")
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void setUrl(String url, boolean isLocal){
        imageURL=url;
        isLocalFile = isLocal;
    }

    /**
     * Any instance detaching hides the shared container, even one that did not open it.
     */
    @Override
    protected void onDetachedFromWindow() {
        ((FragmentActivity)mContext).findViewById(R.id.container).setVisibility(View.GONE);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

}
