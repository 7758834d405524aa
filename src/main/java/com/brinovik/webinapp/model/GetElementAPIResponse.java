package com.brinovik.webinapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a web-in-app reply: status, message and its data.
 */
public class GetElementAPIResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private GetElementResponseData data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public GetElementResponseData getGetElementResponseData() {
        return data;
    }
}
