package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.IOException;
import java.util.ArrayList;

/** The user's current state of a previewed course: its statistics and whether it is assigned to the user. */
public class CurrentInfoContainer {

    @SerializedName("display_stats")
    private ArrayList<DisplayStat> displayStats;
    @SerializedName("is_assigned")
    private boolean assigned;

    public String toJson() throws IOException {
        return new Gson().toJson(this);
    }

    public static CurrentInfoContainer fromJson(String json) {
        return new Gson().fromJson(json, CurrentInfoContainer.class);
    }

    public ArrayList<DisplayStat> getDisplayStats() {
        return displayStats;
    }

    public boolean isAssigned() {
        return assigned;
    }
}
