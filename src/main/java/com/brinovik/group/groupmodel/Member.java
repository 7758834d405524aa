/*
 * One user's membership in a group: role, status, who last changed it, and a flag for new members.
 * GroupDatabaseManager keeps names in a separate user table and joins them back in, so user_name
 * is null for users who were never named. removeMemberFromGroupinDB writes status 3, and
 * getMemberCount counts only status 1.
 */
package com.brinovik.group.groupmodel;

public class Member {
    private int user_id;
    private String user_name;
    private int userRole;
    private int membershipStatus;
    private int isNew;
    private int statusModifiedBy;

    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }
    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public int getUserRole() { return userRole; }
    public void setUserRole(int userRole) { this.userRole = userRole; }
    public int getMembershipStatus() { return membershipStatus; }
    public void setMembershipStatus(int membershipStatus) { this.membershipStatus = membershipStatus; }
    public int getIsNew() { return isNew; }
    public void setIsNew(int isNew) { this.isNew = isNew; }
    public int getStatusModifiedBy() { return statusModifiedBy; }
    public void setStatusModifiedBy(int statusModifiedBy) { this.statusModifiedBy = statusModifiedBy; }
}
