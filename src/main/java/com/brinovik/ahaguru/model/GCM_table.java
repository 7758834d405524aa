package com.brinovik.ahaguru.model;

/** A row of AG_GCM_MESSAGE: type 12 plain, 13 ad, 14 course invite; the message string is MessageString JSON. */
public class GCM_table {

    private int gcm_table_id;
    private int gcm_type;
    private String gcm_message_string;

    public int getGcm_table_id() {
        return gcm_table_id;
    }

    public void setGcm_table_id(int gcm_table_id) {
        this.gcm_table_id = gcm_table_id;
    }

    public int getGcm_type() {
        return gcm_type;
    }

    public void setGcm_type(int gcm_type) {
        this.gcm_type = gcm_type;
    }

    public String getGcm_message_string() {
        return gcm_message_string;
    }

    public void setGcm_message_string(String gcm_message_string) {
        this.gcm_message_string = gcm_message_string;
    }
}
