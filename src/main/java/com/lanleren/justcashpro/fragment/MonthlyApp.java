/*
 * Loads a list of challenges from a server for the session's user and shows them in a ListView.
 * Each challenge gets a status from two checks: whether its package is installed on the device,
 * and what the local SQLite helper reports for that package. Tapping a row packs that challenge's
 * fields into a Bundle and opens AppDetailsActivity. The server callback fills challengeArrayList,
 * and the click listener reads the same list, so list index and row position must stay aligned.
 * onAttach must run before onViewCreated, because every view lookup and dialog goes through the
 * stored host activity.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.Activity.AppDetailsActivity;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.Challenge;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.ChallengeAdapter;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SQLiteDb;
import com.lanleren.justcashpro.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyApp extends Fragment {
    SQLiteDb sqLiteDb;
    private SessionManager sessionManager;
    CustomTextView txt_head;
    ListView listView;
    ChallengeAdapter challengeAdapter;
    /**
     * Set in onAttach. The cast there throws ClassCastException if the fragment is hosted by any
     * activity other than MainDashboard.
     */
    private MainDashboard mActivity;

    /**
     * The same list instance is handed to ChallengeAdapter, so an item's index here is the row
     * position passed to onItemClick.
     */
    List<Challenge> challengeArrayList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monthlyapp, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sqLiteDb = new SQLiteDb(getActivity());
        // Looked up through the host activity rather than the view passed in, so these ids are
        // searched across the activity's whole window hierarchy.
        txt_head = getFragmentActivity().findViewById(R.id.txt_head);
        txt_head.setText(Html.fromHtml("<b>SELF TASK INCOME</b>"));
        listView = getFragmentActivity().findViewById(R.id.listView);
        sessionManager = new SessionManager(getFragmentActivity());
        // The request is asynchronous, so the listener below is attached before any rows exist.
        getData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Valid only while the adapter still wraps this list; clearing or refilling it
                // without resetting the adapter would let positions point at the wrong item.
                Challenge challenge = challengeArrayList.get(position);
                Intent intent = new Intent(getFragmentActivity(), AppDetailsActivity.class);
                // The type extra goes on the Intent itself, while the challenge fields travel
                // inside the nested "bundle" extra.
                intent.putExtra("type", 4);
                Bundle b = new Bundle();
                b.putString("id", challenge.getId());
                b.putString("title", challenge.getTitle());

                b.putString("liner", challenge.getLiner());
                b.putString("link", challenge.getUrl());
                b.putString("logo", challenge.getLogo());
                b.putString("points", challenge.getPoints());
                b.putInt("status", challenge.getStatus());
                b.putString("pkgName", challenge.getPkgname());
                b.putString("banner", challenge.getBanner());
                intent.putExtra("bundle", b);
                startActivity(intent);
            }
        });



    }

    private void getData() {
        // Cleared first so that a repeated load replaces the rows instead of appending duplicates.
        challengeArrayList.clear();
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        // Not cancelable, so the user waits until a callback closes it; both the success path and
        // both failure paths call cancel().
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // The user id is sent as the mobileno query parameter; appendQueryParameter URL-encodes
        // it.
        Uri builtUri = Uri.parse("https://app-server.example/MonthllyApp.aspx").buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Status is compared as a string, case-insensitively, so only "1" fills the
                    // list; any other value shows the toast and leaves the list empty.
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        JSONArray subArray = response.getJSONArray("challenge");
                        for (int i = 0; i < subArray.length(); i++) {
                            JSONObject object = subArray.getJSONObject(i);
                            // Scans the full installed-apps list once for each challenge, so the
                            // cost grows with challenges times installed apps.
                            Boolean result = isPackageExisted(object.getString("Pkgname"));

                            int res = sqLiteDb.isExists(object.getString("Pkgname"));
                            // Installed and res == 0 gives status -1; every other case takes the
                            // stored status. For example, a package that is not installed always
                            // uses getStatus, whatever isExists returned.
                            if (result && res == 0) {
                                challengeArrayList.add(new Challenge
                                        (object.getString("id"),
                                                object.getString("Liner"),
                                                object.getString("Title")
                                                , object.getString("Logo")
                                                , object.getString("Url"),
                                                object.getString("Points"),
                                                object.getString("Pkgname"),
                                                object.getString("Banner"),
                                                -1));
                            } else {
                                int status = sqLiteDb.getStatus(object.getString("Pkgname"));
                                challengeArrayList.add(new Challenge
                                        (object.getString("id"),
                                                object.getString("Liner"),
                                                object.getString("Title")
                                                , object.getString("Logo")
                                                , object.getString("Url"),
                                                object.getString("Points"),
                                                object.getString("Pkgname"),
                                                object.getString("Banner"),
                                                status));

                            }
                        }
                        // The adapter is built only after the loop finishes, so rows appear all at
                        // once.
                        challengeAdapter = new ChallengeAdapter(getFragmentActivity(), challengeArrayList);
                        listView.setAdapter(challengeAdapter);
                    } else {
                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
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
        // Queued through the application singleton under this tag; the response runs back on the
        // main thread, where the view updates happen.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "weekly_req");
    }

    /**
     * Linear search over the installed applications with no extra flags, stopping at the first
     * exact package-name match; it returns false when nothing matches.
     */
    public boolean isPackageExisted(String targetPackage) {
        boolean found = false;
        PackageManager pm = getFragmentActivity().getPackageManager();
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
