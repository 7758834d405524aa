/*
 * Holds a user's totals, the current day's record from "for_the_day", and a last-updated value
 * kept as an unparsed string from "last_updated".
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class UserData {

    private UserStatistics statistics;
    @SerializedName("for_the_day")
    private ForTheDay forTheDay;
    @SerializedName("last_updated")
    private String lastUpdated;

    public UserStatistics getStatistics() {
        return statistics;
    }

    public ForTheDay getForTheDay() {
        return forTheDay;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }
}
