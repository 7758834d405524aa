/*
 * Wraps the submission under a single "user" key. toJson and fromJson convert it with a new Gson
 * on each call.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import java.io.IOException;

/** Body of /api/user_submit.json. */
public class AnswerSubmit {

    /**
     * Null until setUser is called, and Gson then leaves the user key out of toJson's output.
     */
    private UserAnswerSubmit user;

    public String toJson() throws IOException {
        return new Gson().toJson(this);
    }

    public static AnswerSubmit fromJson(String json) {
        return new Gson().fromJson(json, AnswerSubmit.class);
    }

    public UserAnswerSubmit getUser() {
        return user;
    }

    public void setUser(UserAnswerSubmit user) {
        this.user = user;
    }
}
