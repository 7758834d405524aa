/*
 * A reply with a status code and the key pair under aws_keys.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class GetAWSKeysAPIResponse {

    private int status;
    @SerializedName("aws_keys")
    private AwsKeys awsKeys;

    public int getStatus() {
        return status;
    }

    public AwsKeys getAwsKeys() {
        return awsKeys;
    }
}
