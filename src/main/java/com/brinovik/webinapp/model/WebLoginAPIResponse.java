package com.brinovik.webinapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a web-in-app reply: status, message and its data.
 */
public class WebLoginAPIResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private WebLoginResponseData data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public WebLoginResponseData getWebLoginResponseData() {
        return data;
    }
}
