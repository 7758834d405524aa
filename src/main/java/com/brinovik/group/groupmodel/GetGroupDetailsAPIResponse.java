/*
 * Reply with a group's details in the base group field, plus a lastUpdated time.
 */
package com.brinovik.group.groupmodel;

public class GetGroupDetailsAPIResponse extends BaseAPIResponse {
    private int lastUpdated;

    public int getLastUpdated() { return lastUpdated; }
}
