/*
 * A reply with a status and a Keys object.
 */
package com.brinovik.ahaguru.model;

public class GetKeysAPIResponse {

    private int status;
    private Keys keys;

    public int getStatus() {
        return status;
    }

    public Keys getKeys() {
        return keys;
    }
}
