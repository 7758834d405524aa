/*
 * Holds a like reply's sync_row_id and its like elements; the list is null when the reply carries
 * none.
 */
package com.brinovik.ahaguru.model;

import java.util.ArrayList;

public class PostLikeResponseData {

    private int sync_row_id;
    private ArrayList<AFTDLikeElement> aftd_like_elements;

    public int getSync_row_id() {
        return sync_row_id;
    }

    public ArrayList<AFTDLikeElement> getAftd_like_elements() {
        return aftd_like_elements;
    }
}
