/*
 * The feed reply, parsed by Gson. The same class reads the network body and the stored copy, so
 * output from toJson can be read back by fromJson. Status and message report how the call went.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** The home feed from /api/getfeaturedcontent.json, also kept as JSON in AG_FEATURED_CONTENT. */
public class GetFeaturedListResponse {

    private int status;
    private String message;
    /**
     * An int that stays 0 when the key is absent.
     */
    @SerializedName("last_updated")
    private int lastUpdated;
    @SerializedName("can_clear_old_preview")
    private boolean canClearOldPreview;
    /**
     * Null when the key is missing. Gson fills the list in the JSON array's order, so the blocks
     * keep the server's order.
     */
    @SerializedName("featured_blocks")
    private ArrayList<FeaturedBlock> featuredBlocks;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static GetFeaturedListResponse fromJson(String json) {
        return new Gson().fromJson(json, GetFeaturedListResponse.class);
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }

    public boolean isCanClearOldPreview() {
        return canClearOldPreview;
    }

    public ArrayList<FeaturedBlock> getFeaturedBlocks() {
        return featuredBlocks;
    }
}
