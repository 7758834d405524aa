/*
 * Holds a price as three strings, kept as text exactly as the JSON gives them; nothing here
 * computes the discount from the two prices.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class Price {

    @SerializedName("original_price")
    private String originalPrice;
    @SerializedName("offer_price")
    private String offerPrice;
    @SerializedName("discount_percent")
    private String discountPercent;

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }
}
