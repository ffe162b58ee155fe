/*
 * Signs up a new account in a chain of network steps. The register button checks for a live
 * connection and a DeviceValidator approval, reads the form, and asks the server to send a
 * one-time code to the phone number. Only when that succeeds does a full-screen dialog collect the
 * code. The code is verified, then the registration itself is submitted, and then
 * CodeEnterActivity is opened. A result of 1 from that screen logs in, fills SessionManager and
 * opens MainDashboard. Each step shows a progress dialog and reports through VolleyCallback, so
 * every next step runs only inside the previous step's success branch.
 */
package com.lanleren.justcashpro.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.app.RegistrationIntentService;
import com.lanleren.justcashpro.helper.DeviceValidator;
import com.lanleren.justcashpro.helper.DialogUtils;
import com.lanleren.justcashpro.helper.IpGetter;
import com.lanleren.justcashpro.helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    Toolbar toolbar;
    EditText et_userId, et_name, et_phone, et_password, et_referrer;
    Button btn_register;
    SessionManager session;

    /**
     * Written by the register click and read again in onActivityResult for the final login, so
     * they hold the last values that passed the checks. They stay null until a click gets that
     * far.
     */
    private String phone, password;

    /**
     * Replaced each time showOTPDialog runs and cancelled from sendDataToServer's success path, so
     * it always refers to the most recently opened code dialog.
     */
    Dialog otpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(this);

        // Works only because setSupportActionBar ran first; the toolbar then supplies the action
        // bar whose up arrow onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_userId = findViewById(R.id.et_userId);
        et_password = findViewById(R.id.et_password);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_number);
        et_referrer = findViewById(R.id.et_referrer);

        btn_register = findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userId, name, referrer;

                ConnectivityManager cManager = (ConnectivityManager) Register.this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, which is why the
                // null check comes before isConnected.
                NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // The form is read only after both the network check and DeviceValidator pass;
                    // either failure shows its own toast and sends nothing.
                    if (DeviceValidator.checkDeviceWithAllParameters(Register.this)) {
                        userId = et_userId.getText().toString().trim();
                        name = et_name.getText().toString().trim();
                        // phone and password go into fields rather than locals because they must
                        // outlive this click and reach onActivityResult.
                        phone = et_phone.getText().toString().trim();
                        password = et_password.getText().toString().trim();
                        referrer = et_referrer.getText().toString().trim();
                        // userId is not part of this check, so an empty user id passes and is
                        // later sent as an empty parameter. The other four fields must each be
                        // non-empty after trimming.
                        if (name.length() > 0 && phone.length() > 0 && password.length() > 0 && referrer.length() > 0) {
                            // The code dialog opens only from onSuccess, so a failed or rejected
                            // code request leaves the form untouched and just shows the message.
                            sendOTP(phone, new VolleyCallback() {
                                @Override
                                public void onSuccess() {
                                    showOTPDialog(userId, name, phone, password, referrer);
                                }

                                @Override
                                public void onFailure(String msg) {
                                    Toast.makeText(Register.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(Register.this, "Enter all mandatory details.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Register.this, getString(R.string.not_allowed), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Register.this, getString(R.string.connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the server to send a code to mobileNo. Success means the first element of the "Message"
     * array has Status "1", compared ignoring case. Any other status reports "Invalid...". A
     * malformed body and a transport error both report the same server-unreachable text, so
     * callers cannot tell those two apart.
     */
    private void sendOTP(String mobileNo, final VolleyCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Non-cancelable so the user cannot start another action while the request is pending.
        // Every path through both listeners cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Plase Wait...");
        progressDialog.show();

        String url = "https://service.example/Get_otp.aspx";

        Uri baseUri = Uri.parse(url);
        // appendQueryParameter percent-encodes the value, so characters such as + or spaces in the
        // number are escaped in the URL.
        Uri builtUri = baseUri.buildUpon()
                .appendQueryParameter("mobile", mobileNo)
                .build();

        // With a null request body this JsonObjectRequest constructor sends a GET, so all
        // parameters travel in the query string.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray msgArray = response.getJSONArray("Message");
                            // getJSONObject(0) throws JSONException on an empty array. The catch
                            // below turns that into the server-unreachable message.
                            JSONObject jsonObject = msgArray.getJSONObject(0);
                            if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                                progressDialog.cancel();
                                callback.onSuccess();
                            } else {
                                progressDialog.cancel();
                                callback.onFailure("Invalid...");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.cancel();
                            callback.onFailure("Unable to reach our Server.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                callback.onFailure("Unable to reach our Server.");
            }
        });
        // Volley delivers both listeners on the main thread, which is why they touch dialogs and
        // toasts directly.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the code-entry dialog for one registration attempt. The form values are captured here
     * so the submit handler can pass them unchanged to sendDataToServer after checkOTP succeeds.
     * The resend link starts invisible and appears after 5 * 60 * 1000 = 300000 ms, which is five
     * minutes.
     */
    private void showOTPDialog(final String userId, final String name, final String phone, final String password, final String referrer) {
        View view = getLayoutInflater().inflate(R.layout.otp_layout, null);
        final EditText et_otp = view.findViewById(R.id.et_otp);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        final TextView txt_resend = view.findViewById(R.id.txt_resend);
        txt_resend.setVisibility(View.INVISIBLE);

        otpDialog = new Dialog(this, R.style.MaterialDialog);
        otpDialog.setContentView(view);
        otpDialog.setCancelable(true);
        otpDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE makes the window resize when the soft keyboard opens instead of being
        // covered by it.
        otpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        otpDialog.getWindow().setGravity(Gravity.BOTTOM);

        otpDialog.show();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = et_otp.getText().toString().trim();
                // An empty code is rejected locally, without a request.
                if (otp.length() > 0) {
                    checkOTP(phone, otp, new VolleyCallback() {
                        @Override
                        public void onSuccess() {
                            sendDataToServer(userId, name, phone, password, referrer);
                        }

                        @Override
                        public void onFailure(String msg) {
                            Toast.makeText(Register.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(Register.this, "Please enter OTP...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is hidden again, and the five-minute wait restarted, only when the new
                // code request succeeds. On failure the link stays visible so the user can retry
                // at once.
                sendOTP(phone, new VolleyCallback() {
                    @Override
                    public void onSuccess() {
                        txt_resend.setVisibility(View.INVISIBLE);
                        txt_resend.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txt_resend.setVisibility(View.VISIBLE);
                            }
                        }, 5 * 60 * 1000);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(Register.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


        // The first reveal is posted on the view itself; the resend handler schedules a fresh one
        // each time it succeeds.
        txt_resend.postDelayed(new Runnable() {
            @Override
            public void run() {
                txt_resend.setVisibility(View.VISIBLE);
            }
        }, 5 * 60 * 1000);
    }

    /**
     * Verifies otp for mobile. The first "Message" element's Status "1" is success, "2" reports
     * "OTP Expired", and any other value reports "Invalid OTP". Parse errors and transport errors
     * both report the server-unreachable text.
     */
    private void checkOTP(String mobile, String otp, final VolleyCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Plase Wait...");
        progressDialog.show();

        String url = "https://service.example/Check_otp.aspx";
        Uri baseUri = Uri.parse(url);
        Uri builtUri = baseUri.buildUpon()
                .appendQueryParameter("mobile", mobile)
                .appendQueryParameter("otp", otp)
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray msgArray = response.getJSONArray("Message");
                            if (msgArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1")) {
                                progressDialog.cancel();
                                callback.onSuccess();
                            } else if (msgArray.getJSONObject(0).getString("Status").equalsIgnoreCase("2")) {
                                progressDialog.cancel();
                                callback.onFailure("OTP Expired");
                            } else {
                                progressDialog.cancel();
                                callback.onFailure("Invalid OTP");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.cancel();
                            callback.onFailure("Unable to reach our Server.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                callback.onFailure("Unable to reach our Server.");
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Submits the registration with the caller's IP from IpGetter and the device id from
     * TelephonyManager added. This endpoint answers with a top-level "Status" rather than the
     * "Message" array the code endpoints use. "1" closes the code dialog and shows an alert whose
     * OK opens code entry; any other status goes to showDialog.
     */
    private void sendDataToServer(String userId, String name, final String phone, String password, String referrer) {
        String ipAddress = IpGetter.getIpAddress(this);
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        String url = "https://service.example/registration.aspx?";
        Uri baseUri = Uri.parse(url);
        Uri builtUri = baseUri.buildUpon()
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("userName", name)
                .appendQueryParameter("mobile", phone)
                .appendQueryParameter("password", password)
                .appendQueryParameter("Acc_Usr_Id", referrer)
                .appendQueryParameter("IPAdd", ipAddress)
                .appendQueryParameter("imei", telephonyManager.getDeviceId())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            String status = response.getString("Status");
                            if (status.equalsIgnoreCase("1")) {
                                // The full-screen code dialog is closed first so the alert is not
                                // left underneath it.
                                otpDialog.cancel();

                                DialogUtils.showAlert(Register.this, getString(R.string.app_name),
                                        getString(R.string.need_to_enter_code), "OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showEnterCodeActivity(phone);
                                            }
                                        });
                            } else {
                                showDialog(status);
                            }
                            // Reached after either branch. A JSONException skips it, and the catch
                            // then closes the progress dialog without showing any message.
                            progressDialog.cancel();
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
                // Errors here go to MyApplication.handleVolleyError, unlike the code steps, which
                // pass a fixed message to their callback.
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "request_register");
    }


    /**
     * Logs in with the stored values, sending the mobile number as "MobileNo". On Status "1" it
     * copies the first "User" entry into SessionManager and marks the session logged in. It then
     * starts RegistrationIntentService, resets the challenge flag and opens MainDashboard. A
     * missing user field throws JSONException, so the session may be partly written and no screen
     * change happens.
     */
    private void login(String mobile, String password) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Plase Wait...");
        progressDialog.show();

        String url = "https://service.example/loginUser.aspx?";
        Uri baseUri = Uri.parse(url);
        Uri builtUri = baseUri.buildUpon()
                .appendQueryParameter("MobileNo", mobile)
                .appendQueryParameter("password", password)
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        try {
                            String status = response.getString("Status");
                            if (status.equalsIgnoreCase("1")) {
                                JSONArray jsonArray = response.getJSONArray("User");
                                JSONObject user = jsonArray.getJSONObject(0);

                                session.setKeyUsername(user.getString("Name"));
                                session.setKeyReferId(user.getString("Id"));
                                session.setKeyUserid(user.getString("Mobile_No"));
                                session.setKeySId(user.getString("Under_id"));
                                session.setKeySName(user.getString("S_Name"));
                                session.setKeySMobile(user.getString("S_Mobile_No"));

                                // All session values are written before MainDashboard is started,
                                // so they are in place when it opens.
                                session.setKeyIsLoggedIn(true);

                                startService(new Intent(Register.this, RegistrationIntentService.class));
                                session.setKeyChallengeComplete(false);

                                Intent main = new Intent(Register.this, MainDashboard.class);
                                // NEW_TASK together with CLEAR_TASK removes this and any earlier
                                // activities from the task, so back from the dashboard does not
                                // return to registration; finish() also ends this instance.
                                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(main);
                                finish();
                            } else {
                                Toast.makeText(Register.this, "Check your userId & password..",
                                        Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.cancel();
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
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "request_login");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns a non-success registration status into a message. "3" and "4" share the same text, and
     * any unlisted status falls back to unable_register.
     */
    private void showDialog(String status) {
        String msg;
        if (status.equalsIgnoreCase("0")) {
            msg = getString(R.string.mobile_already_registered);
        } else if (status.equalsIgnoreCase("2")) {
            msg = getString(R.string.invalid_sponsor);
        } else if (status.equalsIgnoreCase("3")) {
            msg = getString(R.string.similar_ip_address);
        } else if (status.equalsIgnoreCase("4")) {
            msg = getString(R.string.similar_ip_address);
        } else if (status.equalsIgnoreCase("5")) {
            msg = getString(R.string.duplicate_imei);
        } else {
            msg = getString(R.string.unable_register);
        }
        DialogUtils.showAlert(Register.this, getString(R.string.app_name), msg, "OK", null);
    }

    private void showEnterCodeActivity(String mobileNo) {
        Intent intent = new Intent(Register.this, CodeEnterActivity.class);
        intent.putExtra("mobile_no", mobileNo);
        // Request code 111 is the value onActivityResult matches to recognise this screen's
        // result.
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == 1) {
                login(phone, password);
            } else {
                DialogUtils.showPopUp(Register.this, getString(R.string.app_name), getString(R.string.enter_valid_pro_code),
                        "YES", "NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showEnterCodeActivity(phone);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Used by the code and verification steps. In the code shown, each request calls exactly one
     * of the two methods, always after its progress dialog is cancelled.
     */
    public interface VolleyCallback {
        void onSuccess();

        void onFailure(String msg);
    }
}
