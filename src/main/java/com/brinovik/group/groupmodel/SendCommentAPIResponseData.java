/*
 * The id and server time given to the sent comment, plus commentsArray, a refreshed comments block
 * with the same shape as a fetch.
 */
package com.brinovik.group.groupmodel;

public class SendCommentAPIResponseData {
    private int serverCommentId;
    private long serverTimestamp;
    private GetCommentsAPIResponseData commentsArray;

    public int getServerCommentId() { return serverCommentId; }
    public long getServerTimestamp() { return serverTimestamp; }
    public GetCommentsAPIResponseData getCommentsArray() { return commentsArray; }
}
