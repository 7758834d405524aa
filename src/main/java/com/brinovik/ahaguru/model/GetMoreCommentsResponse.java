/*
 * A reply listing like and comment counts per question of the day. Its status is a String, unlike
 * the int status in Login, so it must be parsed before it can be compared with the codes in
 * Constants.
 */
package com.brinovik.ahaguru.model;

import java.util.ArrayList;

public class GetMoreCommentsResponse {

    private String status;
    private String message;
    private ArrayList<AFTDLikeElement> aftd_like_elements;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<AFTDLikeElement> getAftd_like_elements() {
        return aftd_like_elements;
    }
}
