/*
 * Reply carrying a list of groups in mygroups, together with a lastSyncTime value from the server.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class GetAllGroupsResponse extends BaseAPIResponse {
    private int lastSyncTime;
    private ArrayList<Group> mygroups;

    public int getLastSyncTime() { return lastSyncTime; }
    public ArrayList<Group> getMygroups() { return mygroups; }
}
