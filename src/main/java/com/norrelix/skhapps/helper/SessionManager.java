/*
 * Wraps one private SharedPreferences file for the login state. Each setter opens its own editor
 * and applies one key. apply() updates the in-memory values at once and writes to disk in the
 * background, so a getter called right after sees the new value. The getters fall back to false, 0
 * or an empty string when a key was never written.
 */
package com.norrelix.skhapps.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login session in SharedPreferences: the login flag and the keys that the screens read.
 */
public class SessionManager {
    private static final String PREF_NAME = "SkhAppsLogin";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_NOHP = "nohp";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_UNIQUE_ID = "uniqueId";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setUserId(int userId) {
        pref.edit().putInt(KEY_USER_ID, userId).apply();
    }

    public int getUserId() {
        // Returns 0 before any login has stored an id, and that 0 is what the mapping requests
        // then send as user_id.
        return pref.getInt(KEY_USER_ID, 0);
    }

    public void setGroupId(int groupId) {
        pref.edit().putInt(KEY_GROUP_ID, groupId).apply();
    }

    public int getGroupId() {
        return pref.getInt(KEY_GROUP_ID, 0);
    }

    public void setKeyNohp(String nohp) {
        pref.edit().putString(KEY_NOHP, nohp).apply();
    }

    public String getKeyNohp() {
        return pref.getString(KEY_NOHP, "");
    }

    public void setEmailLogin(String email) {
        pref.edit().putString(KEY_EMAIL, email).apply();
    }

    public void setKeyUniqueId(String uniqueId) {
        pref.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
    }
}
