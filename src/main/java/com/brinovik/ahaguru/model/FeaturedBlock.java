/*
 * A feed block parsed by Gson, with toJson to write it back out. Each field maps to its snake_case
 * key through SerializedName.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** A block of the home feed; blockLevel (1-9) picks its layout. */
public class FeaturedBlock {

    /**
     * Stays 0 when block_level is missing, which is outside the 1-9 layouts.
     */
    @SerializedName("block_level")
    private int blockLevel;
    @SerializedName("block_title")
    private String blockTitle;
    /**
     * The colour is kept as a string and is not parsed here.
     */
    @SerializedName("bg_color")
    private String bgColor;
    @SerializedName("show_class_filter")
    private boolean showClassFilter;
    /**
     * Null when featured_items is absent, so callers must check it before iterating.
     */
    @SerializedName("featured_items")
    private ArrayList<FeaturedItem> featuredItems;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getBlockLevel() {
        return blockLevel;
    }

    public String getBlockTitle() {
        return blockTitle;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean isShowClassFilter() {
        return showClassFilter;
    }

    public ArrayList<FeaturedItem> getFeaturedItems() {
        return featuredItems;
    }
}
