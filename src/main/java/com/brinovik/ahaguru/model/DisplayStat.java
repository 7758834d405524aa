/*
 * A label with a long value, read by Gson from stat_display_string and stat_value.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class DisplayStat {

    @SerializedName("stat_display_string")
    private String statDisplayString;
    @SerializedName("stat_value")
    private long statValue;

    public String getStatDisplayString() {
        return statDisplayString;
    }

    public long getStatValue() {
        return statValue;
    }
}
