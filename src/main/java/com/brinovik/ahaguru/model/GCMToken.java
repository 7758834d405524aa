/*
 * Holds only a status; toJson writes it back out.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;

public class GCMToken {

    private int status;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getStatus() {
        return status;
    }
}
