/*
 * Wraps the reply to a submitted answer: a status, a message and a user object typed
 * UserAnswerSubmit.
 */
package com.brinovik.ahaguru.model;

public class SubmitAnswerResponse {

    private String status;
    private String message;
    private UserAnswerSubmit user;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UserAnswerSubmit getUser() {
        return user;
    }
}
