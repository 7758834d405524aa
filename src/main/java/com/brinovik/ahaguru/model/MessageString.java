/*
 * Parses a stored push-message JSON into read-only fields. Gson fills each field from its
 * @SerializedName key, or from the field's own name where none is given, so notification_date,
 * image_url and image_link must match the JSON keys exactly.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** The JSON of a push message kept in AG_GCM_MESSAGE. */
public class MessageString {

    @SerializedName("big_message")
    private String bigMessage;
    @SerializedName("big_title")
    private String bigTitle;
    private long notification_date;
    private String image_url;
    private String image_link;
    @SerializedName("ad_buttons")
    private ArrayList<AdButton> adButtons;

    public static MessageString fromJson(String json) {
        // Each call builds a new Gson. Malformed JSON throws JsonSyntaxException, and keys missing
        // from the JSON leave their fields null or 0.
        return new Gson().fromJson(json, MessageString.class);
    }

    public String getBigMessage() {
        return bigMessage;
    }

    public String getBigTitle() {
        return bigTitle;
    }

    public long getNotification_date() {
        return notification_date;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage_link() {
        return image_link;
    }

    public ArrayList<AdButton> getAdButtons() {
        return adButtons;
    }
}
