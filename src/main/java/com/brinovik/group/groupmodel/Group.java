/*
 * One group, as the server sends it and as GroupDatabaseManager rebuilds it from its table.
 * addGroup_to_db always writes name, member count, status and endorsement, but skips myRole and
 * ownerID when they are 0 and group_code when it is null, so those values mean "not sent" and
 * leave stored values unchanged. The three new* counters are local: addGroup_to_db never writes
 * them, and the manager fills them from its own columns. ownerName is only used to store the owner
 * as a user, and groupFromCursor does not read it back.
 */
package com.brinovik.group.groupmodel;

public class Group {
    private int server_group_id;
    private String group_name;
    private String group_code;
    private int member_count;
    /**
     * getAdminGroups_from_db keeps only groups whose stored status is 1.
     */
    private int membershipStatus;
    /**
     * Roles 1 and 2 qualify a group for getAdminGroups_from_db. A value of 0 is not written by
     * addGroup_to_db.
     */
    private int myRole;
    private int ownerID;
    private String ownerName;
    private int endorsedByInstitutionID;
    /**
     * This count rises through addGroupMemberToDB with isNew 1, and resetNewMemberFlag sets it to
     * 0.
     */
    private int newMemberCount;
    /**
     * Recounted from the posts flagged new, by bubbleNewPostCount and initialiseNewCountOnUpgrade.
     */
    private int newPostCount;
    /**
     * The sum of its posts' new response and comment counts; the reset methods lower it by what
     * they clear, with a floor of 0.
     */
    private int newResponseAndCommentCount;

    public int getServer_group_id() { return server_group_id; }
    public void setServer_group_id(int server_group_id) { this.server_group_id = server_group_id; }
    public String getGroup_name() { return group_name; }
    public void setGroup_name(String group_name) { this.group_name = group_name; }
    public String getGroup_code() { return group_code; }
    public void setGroup_code(String group_code) { this.group_code = group_code; }
    public int getMember_count() { return member_count; }
    public void setMember_count(int member_count) { this.member_count = member_count; }
    public int getMembershipStatus() { return membershipStatus; }
    public void setMembershipStatus(int membershipStatus) { this.membershipStatus = membershipStatus; }
    public int getMyRole() { return myRole; }
    public void setMyRole(int myRole) { this.myRole = myRole; }
    public int getOwnerID() { return ownerID; }
    public void setOwnerID(int ownerID) { this.ownerID = ownerID; }
    public String getOwnerName() { return ownerName; }
    public int getEndorsedByInstitutionID() { return endorsedByInstitutionID; }
    public void setEndorsedByInstitutionID(int endorsedByInstitutionID) { this.endorsedByInstitutionID = endorsedByInstitutionID; }
    public int getNewMemberCount() { return newMemberCount; }
    public void setNewMemberCount(int newMemberCount) { this.newMemberCount = newMemberCount; }
    public int getNewPostCount() { return newPostCount; }
    public void setNewPostCount(int newPostCount) { this.newPostCount = newPostCount; }
    public int getNewResponseAndCommentCount() { return newResponseAndCommentCount; }
    public void setNewResponseAndCommentCount(int newResponseAndCommentCount) { this.newResponseAndCommentCount = newResponseAndCommentCount; }
}
