/*
 * Reply to joining a group: the base fields plus a last_updated time.
 */
package com.brinovik.group.groupmodel;

public class JoinGroupAPIResponse extends BaseAPIResponse {
    private int last_updated;

    public int getLast_updated() { return last_updated; }
}
