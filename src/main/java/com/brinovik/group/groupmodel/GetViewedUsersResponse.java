/*
 * User ids of a post's viewers; updateViewedMembersList stores them joined with commas.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class GetViewedUsersResponse extends BaseAPIResponse {
    private ArrayList<Integer> users;

    public ArrayList<Integer> getUsers() { return users; }
}
