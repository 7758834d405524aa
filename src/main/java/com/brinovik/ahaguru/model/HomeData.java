/*
 * A reply holding a String status and a user data object.
 */
package com.brinovik.ahaguru.model;

public class HomeData {

    private String status;
    private UserData user;

    public String getStatus() {
        return status;
    }

    public UserData getUser() {
        return user;
    }
}
