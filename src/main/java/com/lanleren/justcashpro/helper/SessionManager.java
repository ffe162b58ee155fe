/*
 * Stores the signed-in user's session values in one private SharedPreferences file and reads them
 * back with fixed defaults. The values are a login flag, user id, username, referral id, sponsor
 * name, mobile and id, several boolean flags, a size, an open value and a GCM update date. The
 * constructor opens the file and keeps one editor. Each setter puts a single value and commits it
 * at once, so it is on disk when the setter returns. Getters read straight from the preferences,
 * and clear() wipes the whole file.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    // LogCat tag
    private static String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;
    /**
     * A single editor shared by every setter, so a setter's commit also writes any put still
     * pending in it.
     */
    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "TwangoAdmin";
    private static final String KEY_USERID = "userId";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_S_NAME = "sponsor_name";
    private static final String KEY_S_MOBILE = "sponsor_mobile";
    private static final String KEY_S_ID = "sponsor_id";
    private static final String KEY_IS_OPEN = "is_open";
    private static final String KEY_REFER_ID = "refer_id";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_SIZE = "size";
    private static final String KEY_WELCOME = "welcome";
    private static final String KEY_CHALLENGE_COMPLETE = "challenge";
    private static final String KEY_RATING = "rating";
    private static final String KEY_GCM_UPDATED_DATE = "gcm_updated_date";



    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * commit writes synchronously on the calling thread and returns a success flag, which every
     * setter here ignores.
     */
    public void setKeyIsLoggedIn(Boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        // commit changes
        editor.commit();
    }

    public void setKeyUserid(String userid) {
        editor.putString(KEY_USERID, userid);
        // commit changes
        editor.commit();
    }

    public void setKeyUsername(String username) {
        editor.putString(KEY_USERNAME, username);
        // commit changes
        editor.commit();
    }

    public void setKeyReferId(String referId) {
        editor.putString(KEY_REFER_ID, referId);
        // commit changes
        editor.commit();
    }

    public void setKeyChallengeComplete(boolean complete) {
        editor.putBoolean(KEY_CHALLENGE_COMPLETE, complete);
        // commit changes
        editor.commit();
    }

    public void setKeySize(int size) {
        editor.putInt(KEY_SIZE, size);
        // commit changes
        editor.commit();
    }

    public void setKeyWelcome(Boolean flag) {
        editor.putBoolean(KEY_WELCOME, flag);
        // commit changes
        editor.commit();
    }
    public void setRating(Boolean flag) {
        editor.putBoolean(KEY_RATING, flag);
        // commit changes
        editor.commit();
    }


    public void setKeySName(String sName) {
        editor.putString(KEY_S_NAME, sName);
        // commit changes
        editor.commit();
    }

    public void setKeySMobile(String sMobile) {
        editor.putString(KEY_S_MOBILE, sMobile);
        // commit changes
        editor.commit();
    }

    public void setKeySId(String sId) {
        editor.putString(KEY_S_ID, sId);
        // commit changes
        editor.commit();
    }

    /**
     * Stored as an int; getIsOpen returns 111111 when the key has never been written.
     */
    public void setKeyIsOpen(int value) {
        editor.putInt(KEY_IS_OPEN, value);
        // commit changes
        editor.commit();
    }


    public void setKeyGcmUpdatedDate(String value) {
        editor.putString(KEY_GCM_UPDATED_DATE, value);
        // commit changes
        editor.commit();
    }


    public Boolean getKeyIsLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * Returns null when no user id has been saved, unlike the username and refer id getters, which
     * return an empty string.
     */
    public String getKeyUserid() {
        return pref.getString(KEY_USERID, null);
    }

    public String getKeyUsername() {
        return pref.getString(KEY_USERNAME, "");
    }

    public String getKeyReferId() {
        return pref.getString(KEY_REFER_ID, "");
    }


    public  boolean getChallengeComplete() {
        return pref.getBoolean(KEY_CHALLENGE_COMPLETE, false);
    }

    /**
     * Returns 5 when no size has been stored.
     */
    public int getKeySize() {
        return pref.getInt(KEY_SIZE, 5);
    }

    public  boolean getWelcome() {
        return pref.getBoolean(KEY_WELCOME, false);
    }

    public  boolean getRating() {
        return pref.getBoolean(KEY_RATING, false);
    }

    public String getKeySName() {
        return pref.getString(KEY_S_NAME, null);
    }

    public String getKeySMobile() {
        return pref.getString(KEY_S_MOBILE, null);
    }

    /**
     * The sponsor id is kept as a string and defaults to "0", not null like the other sponsor
     * fields.
     */
    public String getKeySId() {
        return pref.getString(KEY_S_ID, "0");
    }

    public int getIsOpen() { return pref.getInt(KEY_IS_OPEN, 111111);}

    public String getKeyGcmUpdatedDate() { return pref.getString(KEY_GCM_UPDATED_DATE, null);}

    /**
     * Removes every key in the file, including any key not named here, so all getters fall back to
     * their defaults afterwards.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }


}
