/*
 * Reply carrying one user's display name in userName.
 */
package com.brinovik.group.groupmodel;

public class GetUserNameAPIResponse extends BaseAPIResponse {
    private String userName;

    public String getUserName() { return userName; }
}
