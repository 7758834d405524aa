/*
 * Reply carrying the full details of a single post in post.
 */
package com.brinovik.group.groupmodel;

public class GetPostDetailsAPIResponse extends BaseAPIResponse {
    private Post post;

    public Post getPost() { return post; }
}
