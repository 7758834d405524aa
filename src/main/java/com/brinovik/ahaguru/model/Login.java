/*
 * A login or profile reply holding status, message, the profile wrapped in LoginUser, a groups
 * list and last_updated. No SerializedName is used, so the field names are the JSON keys.
 */
package com.brinovik.ahaguru.model;

import com.brinovik.group.groupmodel.Group;
import java.util.ArrayList;

/** Reply of /api/login.json and /api/user_profile.json. */
public class Login {

    private int status;
    private String message;
    private LoginUser user;
    private ArrayList<Group> groups;
    private int last_updated;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LoginUser getUser() {
        return user;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public int getLast_updated() {
        return last_updated;
    }
}
