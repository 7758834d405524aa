/*
 * Reply with members' responses to a post in member_response, plus the post's read count, response
 * count and a sync time. Each MemberResponse has the shape that addResponseToDB stores.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class GetPostResponseAPIResponse extends BaseAPIResponse {
    private int last_sync_time;
    private int read_count;
    private int response_count;
    private ArrayList<MemberResponse> member_response;

    public int getLast_sync_time() { return last_sync_time; }
    public int getRead_count() { return read_count; }
    public int getResponse_count() { return response_count; }
    public ArrayList<MemberResponse> getMember_response() { return member_response; }
}
