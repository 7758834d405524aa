package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** The user part of a submitted answer (statistics and daily statistics) and of its reply (the sync row id). */
public class UserAnswerSubmit {

    private long approwid;
    private UserStatistics statistics;
    @SerializedName("daily_statistics")
    private ArrayList<DailyStatistics> dailyStatistics;

    public long getApprowid() {
        return approwid;
    }

    public void setApprowid(long approwid) {
        this.approwid = approwid;
    }

    public void setStatistics(UserStatistics statistics) {
        this.statistics = statistics;
    }

    public void setDailyStatistics(ArrayList<DailyStatistics> dailyStatistics) {
        this.dailyStatistics = dailyStatistics;
    }
}
