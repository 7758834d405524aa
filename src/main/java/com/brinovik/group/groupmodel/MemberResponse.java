/*
 * One user's response to a post: skipped and correct flags stored as ints, the answer in
 * userResponse, and the server ids. GroupDatabaseManager stores userResponse as Gson JSON and
 * fills userName from its user table on reading. isSkipped returns the stored int flag, not a
 * boolean.
 */
package com.brinovik.group.groupmodel;

public class MemberResponse {
    private int serverResponseId;
    private int serverPostId;
    private int groupId;
    private int user_id;
    private String userName;
    private int skipped;
    private int isCorrect;
    private UserResponse userResponse;

    public int getServerResponseId() { return serverResponseId; }
    public void setServerResponseId(int serverResponseId) { this.serverResponseId = serverResponseId; }
    public int getServerPostId() { return serverPostId; }
    public void setServerPostId(int serverPostId) { this.serverPostId = serverPostId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public int isSkipped() { return skipped; }
    public void setSkipped(int skipped) { this.skipped = skipped; }
    public int getIsCorrect() { return isCorrect; }
    public void setIsCorrect(int isCorrect) { this.isCorrect = isCorrect; }
    public UserResponse getUserResponse() { return userResponse; }
    public void setUserResponse(UserResponse userResponse) { this.userResponse = userResponse; }
}
