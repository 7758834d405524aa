/*
 * Reply about group members: either a users list for a whole group or a single member, plus a
 * last_updated time.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class GetGroupUserAPIResponse extends BaseAPIResponse {
    private int last_updated;
    private ArrayList<Member> users;
    private Member member;

    public int getLast_updated() { return last_updated; }
    public ArrayList<Member> getUsers() { return users; }
    public Member getMember() { return member; }
}
