/*
 * The key bundle: the AWS pair under aws_keys and the YouTube key under youtube_api_key.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class Keys {

    @SerializedName("aws_keys")
    private AwsKeys awsKeys;
    @SerializedName("youtube_api_key")
    private String youTubeAPIKey;

    public AwsKeys getAwsKeys() {
        return awsKeys;
    }

    public String getYouTubeAPIKey() {
        return youTubeAPIKey;
    }
}
