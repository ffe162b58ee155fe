/*
 * Reconciles the server's record of offer apps for the current user with the packages installed on
 * the device. onHandleIntent takes the shared SessionManager and calls getAppdata, which queues a
 * Volley request keyed by the stored user id. On a response with status "1" and a non-empty
 * message list, the fields list and uninstalledAppIds are refilled. checklocally then builds a
 * comma-terminated id string of entries whose package is absent and not already marked
 * uninstalled. When that string is non-empty, update_uninstall_status queues a second request
 * carrying those ids.
 */
package com.lanleren.justcashpro.helper;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.justcashpro.Models.AppStatusModel;
import com.lanleren.justcashpro.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppStatus extends IntentService {
    private SessionManager sessionManager;

    /**
     * Refilled on each successful response and read only by checklocally.
     */
    private List<AppStatusModel.Message> list = new ArrayList<>();
    /**
     * Each id is followed by a comma, as in "7,12,"; it is reset before every scan.
     */
    private String uninstalledAppIds = "";


    // Must create a default constructor
    public UpdateAppStatus() {
        // Used to name the worker thread, important only for debugging.
        super(UpdateAppStatus.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must be set before getAppdata, because both request builders read the user id through
        // it.
        sessionManager = MyApplication.getInstance().getSessionManager();

        getAppdata();


    }

    // Fetches the user's installed offer apps from the server
    private void getAppdata() {

        Uri builtUri = Uri.parse("https://rewards.example/app_install.aspx")
                .buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        AppStatusModel appStatusModel=gson.fromJson(response.toString(),AppStatusModel.class);

                        if (appStatusModel.getStatus().equalsIgnoreCase("1")) {

                            // A missing or empty list leaves the previous list and id string as
                            // they were.
                            if (appStatusModel.getMsg() != null && appStatusModel.getMsg().size() != 0) {
                                // Clearing both fields first keeps ids from an earlier response
                                // from being counted or sent again.
                                list.clear();
                                uninstalledAppIds = "";
                                list.addAll(appStatusModel.getMsg());
                                checklocally();

                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });


        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void checklocally() {
        for (AppStatusModel.Message data : list) {
            // For entries {id 3, installed}, {id 7, absent, "0"} and {id 9, absent, "1"}, only 7
            // is added, giving "7,".
            if (!isPackageExisted(data.getPKG_Name()) && !data.getIsUninstall().equalsIgnoreCase("1")) {
                uninstalledAppIds = uninstalledAppIds + data.getId() + ",";
            }

        }
        // The request is sent only when at least one id was collected.
        if (uninstalledAppIds.trim().length() > 0)
            update_uninstall_status(uninstalledAppIds);

    }

    private void update_uninstall_status(String uninstalledAppIds) {
        Uri builtUri = Uri.parse("https://rewards.example/app_uninstall_update.aspx")
                .buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .appendQueryParameter("appids", uninstalledAppIds.substring(0, uninstalledAppIds.length() - 1))
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Result is not acted upon
                            response.getString("Status").equalsIgnoreCase("1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the full installed-application list and compares exact package names; it runs once
     * for each list entry. A null target matches nothing, so it returns false.
     */
    public boolean isPackageExisted(String targetPackage) {
        boolean found = false;

        PackageManager pm = getPackageManager();

        // Flag 0 asks for plain ApplicationInfo entries, with no extra metadata.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                found = true;
                break;
            }
        }

        return found;
    }

}
