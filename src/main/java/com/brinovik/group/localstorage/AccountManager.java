/*
 * Reads and writes account values (two emails, a handle, a token, an account and an invite-code
 * flag) in the private SharedPreferences file "info". Each setter goes through a typed helper that
 * commits synchronously and returns whether the write succeeded. Getters return null, or false for
 * the flag, when nothing was stored.
 */
package com.brinovik.group.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountManager {
    /**
     * The handle is kept under key "token" and the token under key "handle". These key strings
     * must stay exactly as they are, or values saved earlier will no longer be found.
     */
    private final String SHARED_PREFERENCES = "info",
            SP_EMAIL = "email",
            SP_IS_INVITE_CODE_SUCCESS = "isInviteCodeDone",
            USER_EMAIL = "useremail",
            USER_HANDLE = "token",
            USER_TOKEN = "handle",
            USER_ACCOUNT = "account";
    private SharedPreferences sharedPreferences;

    public AccountManager(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, context.MODE_PRIVATE);
    }

    /**
     * Each set helper opens an editor, writes one key and calls commit, which writes before
     * returning. It returns true on success and false on failure, a result that apply would not
     * report.
     */
    private boolean setIntParam(String key, int value) {
        boolean success;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        success = editor.commit();
        return success;
    }

    private boolean setLongParam(String key, long value) {
        boolean success;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        success = editor.commit();
        return success;
    }

    private boolean setStringParam(String key, String value) {
        boolean success;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        success = editor.commit();
        return success;
    }

    private boolean setBooleanParam(String key, boolean value) {
        boolean success;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        success = editor.commit();
        return success;
    }

    /**
     * SP_EMAIL ("email") and USER_EMAIL ("useremail") are separate keys, so getEmail and
     * getUserEmail can return different values.
     */
    public String getEmail() {
        return sharedPreferences.getString(SP_EMAIL, null);
    }

    public boolean setEmail(String email) {
        return setStringParam(SP_EMAIL, email);
    }

    public String getUserEmail() {
        return sharedPreferences.getString(USER_EMAIL, null);
    }

    public boolean setUserEmail(String useremail) {
        return setStringParam(USER_EMAIL, useremail);
    }

    public String getUserHandle() {
        return sharedPreferences.getString(USER_HANDLE, null);
    }

    public boolean setUserHandle(String userHandle) {
        return setStringParam(USER_HANDLE, userHandle);
    }

    public String getUserToken() {
        return sharedPreferences.getString(USER_TOKEN, null);
    }

    public boolean setUserToken(String userToken) {
        return setStringParam(USER_TOKEN, userToken);
    }

    public  boolean setInviteCodeSuccess(boolean b){
        return setBooleanParam(SP_IS_INVITE_CODE_SUCCESS, b);
    }

    public  boolean isInviteCodeSuccess(){
        return sharedPreferences.getBoolean(SP_IS_INVITE_CODE_SUCCESS, false);
    }

    public String getUserAccount() {
        return sharedPreferences.getString(USER_ACCOUNT, null);
    }

    public boolean setUserAccount(String userAccount) {
        return setStringParam(USER_ACCOUNT, userAccount);
    }
}
