/*
 * A member's answer to a post: a poll choice as an int and form answers as strings.
 * GroupDatabaseManager stores the whole object as Gson JSON in the response table.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class UserResponse {
    private int poll_response;
    private ArrayList<String> form_response;

    public int getPoll_response() { return poll_response; }
    public void setPoll_response(int poll_response) { this.poll_response = poll_response; }
    public ArrayList<String> getForm_response() { return form_response; }
    public void setForm_response(ArrayList<String> form_response) { this.form_response = form_response; }
}
