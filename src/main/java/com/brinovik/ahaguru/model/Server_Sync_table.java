/*
 * Holds one queued request as plain mutable fields, each with a getter and a setter. It has only
 * the default constructor and no JSON helpers, so an instance is filled through its setters.
 */
package com.brinovik.ahaguru.model;

/** A row of AG_SYNC_TO_SERVER: a request (server_api, JSON data) waiting to be sent. */
public class Server_Sync_table {

    /**
     * Stays 0 until it is set, so a freshly built object does not yet carry a real row id.
     */
    private int server_sync_table_id;
    private String data_string;
    private String server_api;
    private String image_path;

    public int getServer_sync_table_id() {
        return server_sync_table_id;
    }

    public void setServer_sync_table_id(int server_sync_table_id) {
        this.server_sync_table_id = server_sync_table_id;
    }

    public String getData_string() {
        return data_string;
    }

    public void setData_string(String data_string) {
        this.data_string = data_string;
    }

    public String getServer_api() {
        return server_api;
    }

    public void setServer_api(String server_api) {
        this.server_api = server_api;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
