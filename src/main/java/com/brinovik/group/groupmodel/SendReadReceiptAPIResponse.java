/*
 * Reply to a read receipt, carrying a member record in member.
 */
package com.brinovik.group.groupmodel;

public class SendReadReceiptAPIResponse extends BaseAPIResponse {
    private Member member;

    public Member getMember() { return member; }
}
