/*
 * An access and secret key pair, read by Gson from access_key and secret_key. It has no setters.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class AwsKeys {

    @SerializedName("access_key")
    private String accessKey;
    @SerializedName("secret_key")
    private String secretKey;

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
