/*
 * Holds only the id the server assigned to a submitted response.
 */
package com.brinovik.group.groupmodel;

public class SendResponseAPIResponseData {
    private int responseID;

    public int getResponseID() { return responseID; }
}
