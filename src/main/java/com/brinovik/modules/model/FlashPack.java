package com.brinovik.modules.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a flash pack as an element of type 5 carries it ("flash_pack"). The cards are kept
 * as raw JSON and stored with the whole pack in FP_FLASHPACK_CONTENT.
 */
public class FlashPack {

    @SerializedName("flash_pack_id")
    private int flashPackId;

    @SerializedName("flash_pack_name")
    private String flashPackName;

    @SerializedName("version")
    private int version;

    @SerializedName("pack_size")
    private int packSize;

    @SerializedName("pack_type")
    private int packType;

    @SerializedName("is_random")
    private int isRandom;

    @SerializedName("cards")
    private JsonArray cards;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getFlashPackId() {
        return flashPackId;
    }

    public String getFlashPackName() {
        return flashPackName;
    }

    public int getVersion() {
        return version;
    }

    public int getPackSize() {
        return packSize;
    }

    public int getPackType() {
        return packType;
    }

    public int getIsRandom() {
        return isRandom;
    }
}
