/*
 * A wrapper holding the profile object under the profile key.
 */
package com.brinovik.ahaguru.model;

public class LoginUser {

    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
