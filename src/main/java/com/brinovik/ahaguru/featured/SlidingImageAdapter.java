/*
 * Feeds a ViewPager with one banner page per FeaturedItem, each page an inflated image view loaded
 * from the item's thumbnail URL. Page taps go to a FeaturedPageSupportManager, the same handler
 * type the featured list uses for row taps. Each page's View serves as its own key object, which
 * ties instantiateItem, isViewFromObject and destroyItem together.
 */
package com.brinovik.ahaguru.featured;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.FeaturedItem;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

import java.util.ArrayList;

public class SlidingImageAdapter extends PagerAdapter {


    private ArrayList<FeaturedItem> featuredItems;
    private LayoutInflater inflater;
    private Context mContext;
    private SharedPreferenceHelper sharedPreferenceHelper;
    private FeaturedPageSupportManager featuredSupportManager;


    public SlidingImageAdapter(Context context, ArrayList<FeaturedItem> images) {
        this.mContext = context;
        this.featuredItems = images;
        this.sharedPreferenceHelper = new SharedPreferenceHelper(this.mContext);
        featuredSupportManager=new FeaturedPageSupportManager(this.mContext);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page View that instantiateItem returned, so it can be cast and
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return featuredItems.size();
    }



    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Together with the empty restoreState, returning null means the adapter saves no state and
     * restores none.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        // Inflated with attachToRoot false, so layout params come from the container while the
        // view is added explicitly below.
        View imageLayout = inflater.inflate(R.layout.dynamic_featured_ad_banner_imageview, view, false);

        setImageView((ImageView) imageLayout.findViewById(R.id.dynamic_image), featuredItems.get(position));

        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }


    private void setImageView(ImageView imageView, final FeaturedItem item) {
        // An empty thumbnail skips loading and leaves the image view at its layout-defined
        // visibility; the click listener below is attached either way.
        if (Common.isNonEmpty(item.getItemContent().getThumbnailURL())) {
            imageView.setVisibility(View.VISIBLE);
            Common.displayimage(mContext, item.getItemContent().getThumbnailURL(), imageView, R.drawable.loading);
        }


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featuredSupportManager.handleFeaturedItemClick(item);
            }
        });

    }


}
