/*
 * Binds a list of FeaturedItem records into RecyclerView rows built from a caller-supplied layout.
 * Each row shows or hides its texts, prices, play icon and action button according to which fields
 * the item carries. Row taps go to a FeaturedPageSupportManager that the adapter creates for
 * itself. The action button opens the item's action URL with the stored user token, but only after
 * a network check. The adapter keeps two lists: fullSet stays as passed in and feeds filterItems,
 * while dataSet is what binding, counting and row clicks read, so a filter changes all three
 * together.
 */
package com.brinovik.ahaguru.featured;

import android.content.Context;
import android.graphics.Color;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.FeaturedItem;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.services.NetworkConnectionDetector;

import java.util.ArrayList;

public class FeaturedListAdapter extends RecyclerView.Adapter<FeaturedListAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<FeaturedItem> dataSet;
    /**
     * Unfiltered list from the constructor and never reassigned afterwards, so each filter starts
     * from all items rather than from the previous result.
     */
    private ArrayList<FeaturedItem> fullSet;
    /**
     * Layout inflated for every row in onCreateViewHolder; it must contain every id that
     * MyViewHolder looks up.
     */
    private int mResource;
    private SharedPreferenceHelper sharedPreferenceHelper;
    private FeaturedPageSupportManager featuredSupportManager;

    public FeaturedListAdapter(Context context, ArrayList<FeaturedItem> dataSet, int layoutResourceId){
        this.mContext = context;
        this.dataSet = dataSet;
        // Both fields start as the same list object, so until filterItems runs, changes to the
        // caller's list show up through both.
        this.fullSet= dataSet;
        this.mResource=layoutResourceId;
        this.sharedPreferenceHelper = new SharedPreferenceHelper(this.mContext);
        featuredSupportManager=new FeaturedPageSupportManager(this.mContext);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title,info1,info2, originalPrice,offerPrice, actionButton;
        ImageView image;
        RelativeLayout playIcon;


        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            image = view.findViewById(R.id.row_image);
            playIcon = view.findViewById(R.id.row_play_icon);
            info1 = view.findViewById(R.id.row_info1);
            info2 = view.findViewById(R.id.row_info2);
            originalPrice = view.findViewById(R.id.actual_price);
            offerPrice = view.findViewById(R.id.offer_price);
            actionButton = view.findViewById(R.id.actionbutton);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or its
                    // layout is pending. The position is read from dataSet at tap time, so after a
                    // filter it indexes the filtered list.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    featuredSupportManager.handleFeaturedItemClick(dataSet.get(position));
                }
            });

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(mResource, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final FeaturedItem item = dataSet.get(position);
        Common.displayimage(mContext, item.getItemContent().getThumbnailURL(), holder.image,R.drawable.loading);
        // Holders are reused for other items, so each optional view is set to VISIBLE or GONE in
        // both branches; setting only one would leave a previous item's state on screen. Item type
        // 1 is the only value that shows the play overlay.
        if (item.getItemType() == 1)
            holder.playIcon.setVisibility(View.VISIBLE);
        else
            holder.playIcon.setVisibility(View.GONE);

        if (Common.isNonEmpty(item.getItemContent().getItemTitle())) {
            holder.title.setVisibility(View.VISIBLE);
            Common.setHtmlString(holder.title, item.getItemContent().getItemTitle());
        } else
            holder.title.setVisibility(View.GONE);
        if (Common.isNonEmpty(item.getItemContent().getItemInfo1())) {
            holder.info1.setVisibility(View.VISIBLE);
            Common.setHtmlString(holder.info1, item.getItemContent().getItemInfo1());
        } else
            holder.info1.setVisibility(View.GONE);
        // Price may be null, so it is checked before either amount is read. Original and offer
        // prices are shown independently, so an item with only an offer price shows just that
        // field.
        if (item.getItemContent().getPrice() != null && Common.isNonEmpty(item.getItemContent().getPrice().getOriginalPrice())) {
            holder.originalPrice.setVisibility(View.VISIBLE);
            Common.setHtmlString(holder.originalPrice, item.getItemContent().getPrice().getOriginalPrice());
        } else
            holder.originalPrice.setVisibility(View.GONE);
        if (item.getItemContent().getPrice() != null && Common.isNonEmpty(item.getItemContent().getPrice().getOfferPrice())) {
            holder.offerPrice.setVisibility(View.VISIBLE);
            Common.setHtmlString(holder.offerPrice, item.getItemContent().getPrice().getOfferPrice());
        } else
            holder.offerPrice.setVisibility(View.GONE);
        if (Common.isNonEmpty(item.getItemContent().getItemInfo2())) {
            holder.info2.setVisibility(View.VISIBLE);
            Common.setHtmlString(holder.info2, item.getItemContent().getItemInfo2());
        } else
            holder.info2.setVisibility(View.GONE);

        if (item.getItemContent().getActionURL()!=null && Common.isNonEmpty(item.getItemContent().getActionURL().getDisplayText())) {
            holder.actionButton.setVisibility(View.VISIBLE);
            // A non-empty bgColor must be a string that Color.parseColor accepts, such as
            // "#1E88E5", or it throws IllegalArgumentException. An empty bgColor falls back to the
            // primary_dark resource colour.
            if (Common.isNonEmpty(item.getItemContent().getActionURL().getBgColor()))
                holder.actionButton.setBackgroundColor(Color.parseColor(item.getItemContent().getActionURL().getBgColor()));
            else
                holder.actionButton.setBackgroundColor(mContext.getResources().getColor(R.color.primary_dark));
            Common.setHtmlString(holder.actionButton, item.getItemContent().getActionURL().getDisplayText());

            // A new listener is set on each bind and captures this item, replacing the listener
            // left by the holder's previous item.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if(NetworkConnectionDetector.isConnected(mContext)) {
                        // When online, the action URL is launched only if it is non-empty and
                        // matches Patterns.WEB_URL; a connected tap with a non-matching URL does
                        // nothing and shows no message.
                        if (Common.isNonEmpty(item.getItemContent().getActionURL().getUrl()) && Patterns.WEB_URL.matcher(item.getItemContent().getActionURL().getUrl()).matches()) {
                        Common.startIntentForActionURL(mContext, item.getItemContent().getActionURL(),sharedPreferenceHelper.get_USER_TOKEN());
                  }
               }else {
                        GroupCommon.showToast(mContext,"Check the network connection.");
                    }
                }
            });
        } else
            holder.actionButton.setVisibility(View.GONE);


        // Fonts are applied on every bind, including to views that were just hidden.
        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), holder.title, holder.info1, holder.offerPrice);
        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), holder.info2, holder.actionButton);
        Common.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), holder.originalPrice);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * This method filters items by class
     *  and sets the data set variable to the filtered list.
     *  When nothing matches, the current list is kept.
     *
     */
    public void filterItems(String item)
    {
        // store the filtered data here
        ArrayList<FeaturedItem> filteredItems = new ArrayList<>();
        for (FeaturedItem items : fullSet) {
            // Items whose class list is null are skipped rather than causing a failure.
            if(items.getClassList() !=null && items.getClassList().contains(item)) {
                filteredItems.add(items);
            }
        }
       // if nothing matched, don't update
        if(filteredItems.size() > 0){
            // dataSet now points to a new list while fullSet is untouched, so a later call with
            // another class filters from the full set again; notifyDataSetChanged redraws every
            // row.
            dataSet=filteredItems;
            notifyDataSetChanged();
        }
   }
}
