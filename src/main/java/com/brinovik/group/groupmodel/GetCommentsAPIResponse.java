/*
 * Reply to fetching comments; the comment list and counts come in data, read through
 * getCommentsAPIResponseData.
 */
package com.brinovik.group.groupmodel;

public class GetCommentsAPIResponse extends BaseAPIResponse {
    private int last_sync_time;
    private GetCommentsAPIResponseData data;

    public int getLast_sync_time() { return last_sync_time; }
    public GetCommentsAPIResponseData getCommentsAPIResponseData() { return data; }
}
