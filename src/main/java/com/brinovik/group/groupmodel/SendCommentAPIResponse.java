/*
 * Reply to posting a comment: the new comment's server data plus a lastUpdated time.
 */
package com.brinovik.group.groupmodel;

public class SendCommentAPIResponse extends BaseAPIResponse {
    private int lastUpdated;
    private SendCommentAPIResponseData data;

    public int getLastUpdated() { return lastUpdated; }
    public SendCommentAPIResponseData getData() { return data; }
}
