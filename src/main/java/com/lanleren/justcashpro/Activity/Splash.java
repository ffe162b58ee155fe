/*
 * Gates app start-up behind the phone-state permission, an active network connection and a device
 * check, and only then sends the user on. Logged-out users reach MainActivity after a two-second
 * pause. For logged-in users the push registration service is refreshed and the server is asked
 * for challenge and pro status, and its answer leads to the dashboard, the code-entry screen or an
 * alert that closes the activity. The permission prompt and the code-entry screen both report back
 * through lifecycle callbacks that re-enter this flow. messageCount carries the server's message
 * count from the status callback into start().
 */
package com.lanleren.justcashpro.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.app.RegistrationIntentService;
import com.lanleren.justcashpro.helper.DeviceValidator;
import com.lanleren.justcashpro.helper.DialogUtils;
import com.lanleren.justcashpro.helper.SQLiteDb;
import com.lanleren.justcashpro.helper.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    SQLiteDb db;
    SessionManager sessionManager;
    /**
     * Raw "MsgCount" text from the status response. Both response branches set it before they can
     * call start(), which parses it into the dashboard's "count" extra.
     */
    private String messageCount;

    /**
     * Ties the requestPermissions call to its answer in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The session is the application-wide instance, so the login flag, user id and dates read
        // here are shared with the rest of the app.
        sessionManager = MyApplication.getInstance().getSessionManager();

        // The start-up flow runs only when the open flag is not 1. With the flag at 1 the activity
        // just shows its layout and goes no further.
        if (sessionManager.getIsOpen() != 1) {
            db = new SQLiteDb(this);
            checkPermission();
        }
    }

    /**
     * Entered both from onCreate and again after a grant in onRequestPermissionsResult. On the
     * second pass the permission reads as granted, so control reaches proceed().
     */
    private void checkPermission() {
        //First checking if the app is already having the permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            proceed();
        } else {
            // The toast is shown just before the system prompt. A denial then ends the activity in
            // onRequestPermissionsResult.
            Toast.makeText(this, "Please give this permissions otherwise you will not be able to use the app.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
        }
    }

    private void proceed() {
        ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. Both null and not-connected
        // lead to the closing dialog.
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // A failed device check shows the not-allowed message, and its OK button closes the
            // activity.
            if (DeviceValidator.checkDeviceWithoutIp(this)) {
                check();
            } else {
                showDialog(getString(R.string.not_allowed));
            }
        } else {
            showDialog("Network connection unavailable.Please Check your Internet Connection and try again.");
        }
    }

    private void check() {
        if (sessionManager.getKeyIsLoggedIn()) {
            // The registration refresh is only started here and not awaited; the status request
            // goes out right after it.
            checkGcmUpdate();
            checkChallengeComplete();
        } else {
            // Logged-out path: a background thread sleeps two seconds. Navigation sits in finally,
            // so MainActivity opens and the splash finishes even if the sleep is interrupted.
            Thread timer = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        Intent intent = new Intent(Splash.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            };
            timer.start();
        }
    }

    private void checkChallengeComplete() {
        String url = "https://rewards.example/challenge_status.aspx";
        // appendQueryParameter encodes the stored user id, so the value is sent safely in the URL.
        final Uri builtUri = Uri.parse(url).buildUpon()
                .appendQueryParameter("MobileNo", sessionManager.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "Status", "User", "MsgCount", "Pro_Status" or "Active"
                            // key, or an empty "User" array, throws JSONException. That lands in
                            // the catch below and leaves the user on the splash with a toast.
                            String status = response.getString("Status");

                            // Only Status "1" sets the challenge flag to true, and only this
                            // branch checks "Active". An Active value other than "1" shows the
                            // blocked message, whose OK closes the activity.
                            if (status.equalsIgnoreCase("1")) {
                                JSONArray jsonArray = response.getJSONArray("User");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                messageCount = jsonObject.getString("MsgCount");
                                sessionManager.setKeyChallengeComplete(true);

                                String proStatus = jsonObject.getString("Pro_Status");

                                if (jsonObject.getString("Active").equalsIgnoreCase("1")) {
                                    // Pro_Status "1" goes straight to the dashboard. Any other
                                    // value shows an alert whose OK opens code entry for the
                                    // stored user id.
                                    if (proStatus.equalsIgnoreCase("1")) {
                                        start();
                                    } else {
                                        DialogUtils.showAlert(Splash.this, getString(R.string.app_name), getString(R.string.need_to_enter_code), "OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showEnterCodeActivity(sessionManager.getKeyUserid());
                                            }
                                        });
                                    }
                                } else {
                                    showDialog(getString(R.string.logout_blocked));
                                }
                            } else {
                                // Any Status other than "1" clears the challenge flag and skips
                                // the Active check, then routes on Pro_Status in the same way.
                                JSONArray jsonArray = response.getJSONArray("User");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                messageCount = jsonObject.getString("MsgCount");
                                sessionManager.setKeyChallengeComplete(false);
                                String proStatus = jsonObject.getString("Pro_Status");
                                if (proStatus.equalsIgnoreCase("1")) {
                                    start();
                                } else {
                                    DialogUtils.showAlert(Splash.this, getString(R.string.app_name), getString(R.string.need_to_enter_code), "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showEnterCodeActivity(sessionManager.getKeyUserid());
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // No retry follows. The splash stays on screen with only this toast.
                            Toast.makeText(Splash.this, "Unable to reach our Server.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(Splash.this, "Unable to reach our Server.", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers both listeners on the main thread, so the toasts and dialogs above can
        // touch the UI directly.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Opens the dashboard and finishes the splash. If messageCount is null or not numeric, for
     * example "abc", the NumberFormatException is caught and the "count" extra is left out. A
     * value of "5" passes count 5.
     */
    private void start() {
        Intent intent = new Intent(Splash.this, MainDashboard.class);
        try {
            intent.putExtra("count", Integer.parseInt(messageCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    /**
     * Every error path shown through this dialog ends the activity when OK is tapped.
     */
    private void showDialog(String msg) {
        DialogUtils.showAlert(this, getString(R.string.app_name), msg, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults can be empty when the request is interrupted. That case is treated
                // like a denial and finishes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Restarts the registration service when no update date is stored, when the stored text does
     * not parse as dd-MM-yyyy, or when it is more than 7 whole days old.
     */
    private void checkGcmUpdate() {
        String gcmUpdationDate = sessionManager.getKeyGcmUpdatedDate();
        if (gcmUpdationDate != null) {
            // A fixed locale keeps parsing independent of the device's language settings.
            SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            try {
                Date date = myFormat.parse(gcmUpdationDate);
                Date currentDate = new Date();
                long diff = currentDate.getTime() - date.getTime();
                // TimeUnit.convert truncates. A gap of 7 days 23 hours gives 7, which is not above
                // 7 and skips the restart; 8 full days triggers it.
                long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                if (diffDays > 7) {
                    startService(new Intent(this, RegistrationIntentService.class));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                startService(new Intent(this, RegistrationIntentService.class));
            }
        } else {
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }

    private void showEnterCodeActivity(String mobile_no) {
        Intent intent = new Intent(this, CodeEnterActivity.class);
        intent.putExtra("mobile_no", mobile_no);
        // Request code 111 is matched again in onActivityResult.
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            // Only a result code of exactly 1 opens the dashboard. Any other value, including the
            // cancelled result from backing out, shows the retry popup.
            if (resultCode == 1) {
                start();
            } else {
                // YES reopens code entry, which can repeat without limit. NO finishes the
                // activity.
                DialogUtils.showPopUp(this, getString(R.string.app_name), getString(R.string.enter_valid_pro_code), "YES", "NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showEnterCodeActivity(sessionManager.getKeyUserid());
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
}
