/*
 * Reads a like reply. Its "data" object maps to postLikeResponseData through @SerializedName,
 * while status and message use their field names as keys.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class PostLikeResponse {

    private String status;
    private String message;
    @SerializedName("data")
    private PostLikeResponseData postLikeResponseData;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PostLikeResponseData getPostLikeResponseData() {
        return postLikeResponseData;
    }
}
