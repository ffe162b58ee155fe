/*
 * Runs on the IntentService worker thread. It fetches an InstanceID token and, if that succeeds,
 * builds a GET request that carries the stored user id and the token, then queues it on the shared
 * Volley queue. The response listener stores today's date in the session only when Status is "1".
 * Any other status, a JSON error or a network error leaves the stored date unchanged, and each of
 * these is only printed.
 */
package com.lanleren.justcashpro.app;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.iid.InstanceID;
import com.lanleren.justcashpro.helper.SessionManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device for push messages: gets a token from the push service and sends it with
 * the user's mobile number to the server. On success today's date is stored (dd-MM-yyyy), which
 * Splash reads to renew the registration after 7 days. onHandleIntent only queues the request;
 * the answer arrives later on the main thread.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    // GCM project number; the push stand-in in stubs/gcm ignores it.
    private static final String SENDER_ID = "000000000000";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // An IOException here skips the server call completely, so nothing is sent or stored
            // and the service finishes.
            String token = instanceID.getToken(SENDER_ID, "GCM", null);
            sendRegistrationToServer(token);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(String token) {
        // Declared final so that the response listener, which runs after this method has returned,
        // can still write the date.
        final SessionManager session = MyApplication.getInstance().getSessionManager();
        Uri builtUri = Uri.parse("https://service.example/gcm_register.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .appendQueryParameter("token", token)
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("Status").equalsIgnoreCase("1")) {
                                // The pattern gives a two-digit day and month and a four-digit
                                // year. Locale.ENGLISH keeps the output the same whatever the
                                // device locale is.
                                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                                session.setKeyGcmUpdatedDate(format.format(new Date()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // This only queues the request. onHandleIntent returns at once, and Volley delivers the
        // answer later on the main thread.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "gcm_register");
    }
}
