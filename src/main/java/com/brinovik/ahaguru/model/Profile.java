/*
 * Carries the user's profile between JSON and the app; Gson matches every field to a key of the
 * same name and uses the no-argument constructor to create the object before filling it. id,
 * token, subscription_id and user_handle have only getters, so after creation they change only
 * through the full constructor or through deserialization.
 */
package com.brinovik.ahaguru.model;

/**
 * The user's profile, as /api/login.json returns it and as /api/user_profile.json takes it.
 * notification_setting is 1 (on) or 0 (off) on the wire.
 */
public class Profile {

    private int id;
    private String name;
    private int notification_setting;
    private String phone_number;
    private int standard;
    private String subscription_id;
    private String token;
    private String user_handle;
    private String email;
    private int app_version;
    private String city;
    private String profile_picture;

    public Profile() {
    }

    /**
     * Arguments go straight into fields in this order. Four String parameters sit in a row
     * (subscription_id, token, user_handle, email), so a swapped pair still compiles and lands in
     * the wrong field.
     */
    public Profile(int id, String name, int notification_setting, String phone_number, int standard,
                   String subscription_id, String token, String user_handle, String email,
                   int app_version, String city, String profile_picture) {
        this.id = id;
        this.name = name;
        this.notification_setting = notification_setting;
        this.phone_number = phone_number;
        this.standard = standard;
        this.subscription_id = subscription_id;
        this.token = token;
        this.user_handle = user_handle;
        this.email = email;
        this.app_version = app_version;
        this.city = city;
        this.profile_picture = profile_picture;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Turns the wire int into a boolean: 1 gives true, and 0 or any other value, say 2, gives
     * false.
     */
    public boolean getNotification_setting() {
        return notification_setting == 1;
    }

    /**
     * Takes the wire form, so pass 1 for on and 0 for off; the getter reads any other value as
     * off.
     */
    public void setNotification_setting(int notification_setting) {
        this.notification_setting = notification_setting;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getStandard() {
        return standard;
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    public String getSubscription_id() {
        return subscription_id;
    }

    public String getToken() {
        return token;
    }

    public String getUser_handle() {
        return user_handle;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }
}
