package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

/** An item of a featured block; classList is a comma-separated list of classes ("7,8"). */
public class FeaturedItem {

    @SerializedName("item_type")
    private int itemType;
    @SerializedName("item_content")
    private ItemContent itemContent;
    @SerializedName("class_list")
    private String classList;

    public int getItemType() {
        return itemType;
    }

    public ItemContent getItemContent() {
        return itemContent;
    }

    public String getClassList() {
        return classList;
    }
}
