package com.brinovik.group.groupmodel;

public class SendCommentAPIResponseData {
    private int serverCommentId;
    private long serverTimestamp;
    private GetCommentsAPIResponseData commentsArray;

    public int getServerCommentId() { return serverCommentId; }
    public void setServerCommentId(int serverCommentId) { this.serverCommentId = serverCommentId; }
    public long getServerTimestamp() { return serverTimestamp; }
    public void setServerTimestamp(long serverTimestamp) { this.serverTimestamp = serverTimestamp; }
    public GetCommentsAPIResponseData getCommentsArray() { return commentsArray; }
}
