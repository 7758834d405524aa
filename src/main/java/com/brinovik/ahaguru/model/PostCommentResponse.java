/*
 * Wraps the server's reply to a posted comment: a status string, a message string and a data
 * object that stays null when absent.
 */
package com.brinovik.ahaguru.model;

public class PostCommentResponse {

    private String status;
    private String message;
    private PostCommentResponseData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PostCommentResponseData getData() {
        return data;
    }
}
