/*
 * Collects a mobile number and password, sends them to the login service and, on success, fills
 * the session and hands over to Splash. onCreate wires four buttons: login checks both fields and
 * calls login, register opens Register, and about and support both open MiscActivity with a
 * "which" extra of 0 or 1. login shows a blocking progress dialog, builds the request URL with
 * both values as query parameters and queues a Volley JSON request whose listener parses the
 * answer. Each branch of both listeners cancels the dialog, so the screen does not stay blocked
 * after a reply or a failure.
 */
package com.lanleren.justcashpro.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: where Splash sends a user who is not logged in. A successful login stores the user
 * in the session and starts Splash again, whose own checks decide the next screen.
 */
public class MainActivity extends AppCompatActivity {

    EditText et_mobile, et_password;
    Button btn_login, btn_register, btn_about, btn_support;
    /**
     * The application's shared session; a successful login writes the user fields into it.
     */
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        session = MyApplication.getInstance().getSessionManager();

        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        btn_register = findViewById(R.id.btn_register);
        btn_about = findViewById(R.id.btn_about);
        btn_support = findViewById(R.id.btn_support);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // refused by the check below.
                String mobile = et_mobile.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (mobile.length() > 0 && password.length() > 0) {
                    login(mobile, password);
                } else {
                    Toast.makeText(MainActivity.this, "Enter mobile number and password.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Register.class));
            }
        });

        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MiscActivity.class);
                // "which" selects the MiscActivity page: 0 here for About, 1 below for Support.
                intent.putExtra("which", 0);
                startActivity(intent);
            }
        });

        btn_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MiscActivity.class);
                intent.putExtra("which", 1);
                startActivity(intent);
            }
        });
    }

    private void login(String mobile, String password) {
        // Not cancelable, so the user cannot close it; only the listeners below do.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        String url = "https://service.example/loginUser.aspx?";
        Uri baseUri = Uri.parse(url);
        // appendQueryParameter encodes each value, so a password containing & or spaces stays a
        // single parameter.
        Uri builtUri = baseUri.buildUpon()
                .appendQueryParameter("MobileNo", mobile)
                .appendQueryParameter("password", password)
                .build();

        // A null request body makes Volley send this as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            String status = response.getString("Status");
                            // Status is compared as text, case-insensitively; any other value,
                            // e.g. "0", counts as a failed login.
                            if (status.equalsIgnoreCase("1")) {
                                JSONArray jsonArray = response.getJSONArray("User");
                                // Only the first entry of the User array is used; an empty array
                                // throws JSONException and lands in the catch below, which closes
                                // the dialog without a message.
                                JSONObject user = jsonArray.getJSONObject(0);

                                session.setKeyUsername(user.getString("Name"));
                                session.setKeyReferId(user.getString("Id"));
                                session.setKeyUserid(user.getString("Mobile_No"));
                                session.setKeySId(user.getString("Under_id"));
                                session.setKeySName(user.getString("S_Name"));
                                session.setKeySMobile(user.getString("S_Mobile_No"));

                                // The logged-in flag is set after the user fields, and the
                                // challenge flag is reset to false on every login, whatever it was
                                // before.
                                session.setKeyIsLoggedIn(true);
                                session.setKeyChallengeComplete(false);

                                progressDialog.cancel();
                                // Splash decides where the user goes (challenge status, pro code, blocked user)
                                startActivity(new Intent(MainActivity.this, Splash.class));
                                // finish removes the login screen from the back stack, so back
                                // from the next screen does not return here.
                                finish();
                            } else {
                                progressDialog.cancel();
                                Toast.makeText(MainActivity.this, "Check your userId & password..",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                // After logging, the error goes to the application's shared handler.
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        // "request_login" is the tag this request carries in the application's queue.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "request_login");
    }
}
