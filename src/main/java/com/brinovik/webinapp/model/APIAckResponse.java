package com.brinovik.webinapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a reply that carries only a status and a message.
 */
public class APIAckResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
