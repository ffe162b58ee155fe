package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * A plain stand-in for Google's push registration (GCM's InstanceID), which cannot be had here.
 * It is not Google's code and talks to no push service: it only hands out a token, a random UUID
 * made on first use and kept per app install in a SharedPreferences file. Only the members the app
 * calls are here.
 */
public class InstanceID {

    private static final String PREF_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences pref;

    private InstanceID(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Returns this install's token. authorizedEntity, scope and extras are accepted as the real API
     * takes them and do not change the token.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // This stub never throws the declared IOException, unlike GCM's getToken, which throws
        // IOException when registration with the service fails.
        String token = pref.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            pref.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
