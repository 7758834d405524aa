/*
 * Reply to adding a post; the new post's server id, group and creation time are in data.
 */
package com.brinovik.group.groupmodel;

public class AddPostAPIResponse extends BaseAPIResponse {
    private AddPostAPIResponseData data;

    public AddPostAPIResponseData getData() { return data; }
}
