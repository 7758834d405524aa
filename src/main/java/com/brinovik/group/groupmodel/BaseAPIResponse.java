package com.brinovik.group.groupmodel;

/** Fields every group API reply carries: status code in the body, message, and the group when relevant. */
public abstract class BaseAPIResponse {
    private int status;
    private String message;
    private Group group;

    public int getStatus() { return status; }
    public String getMessage() { return message; }
    public Group getGroup() { return group; }
}
