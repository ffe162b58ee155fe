/*
 * Fetches the weekly contest list from a remote endpoint, shows it in a list, and opens a detail
 * screen for the entry the user taps. onViewCreated sets up the header, database helper and
 * session, then calls getData. getData clears challengeArrayList, shows a blocking progress dialog
 * and queues a Volley JSON request tagged with the user id from SessionManager. The response
 * handler turns each JSON item into a Challenge, whose status depends on isPackageExisted and on
 * what the local SQLiteDb reports, and then binds the list to a ChallengeAdapter. The click
 * listener reads that same list by row position.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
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

public class WeeklyApp extends Fragment {
    /**
     * Backs both the adapter and the click handler, so an item's index here is also its row
     * position in listView.
     */
    List<Challenge> challengeArrayList = new ArrayList<Challenge>();
    ChallengeAdapter challengeAdapter;
    ListView listView;

    /**
     * Set in onAttach; every helper created in onViewCreated and getData uses it as its Context.
     */
    private MainDashboard mActivity;
    private SessionManager sessionManager;
    CustomTextView txt_head;
    SQLiteDb sqLiteDb;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weeklyapp, container, false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host must be a MainDashboard; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (MainDashboard) activity;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sqLiteDb = new SQLiteDb(getFragmentActivity());
        txt_head=view.findViewById(R.id.txt_head) ;
        txt_head.setText(Html.fromHtml("<b>WEEKLY CONTEST</b>"));
        listView = view.findViewById(R.id.listView);
        // sqLiteDb and sessionManager must exist before getData runs, because the request needs
        // the user id and the response handler queries the database.
        sessionManager=new SessionManager(getFragmentActivity());
        getData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes challengeArrayList directly, which matches the rows because the
                // adapter was built from this same list.
                Challenge challenge = challengeArrayList.get(position);
                Intent i = new Intent(getFragmentActivity(), AppDetailsActivity.class);
                // The type flag travels as a plain intent extra, while the challenge fields are
                // packed into a nested Bundle under the key "bundle".
                i.putExtra("type", 5);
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

                i.putExtra("bundle", b);
                startActivity(i);

            }

        });
    }

    private void getData() {
        // Clearing first keeps a repeated call from appending a second copy of every entry.
        challengeArrayList.clear();
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        // Not cancelable, so the user waits for the request; the success path, the non-1 status
        // path, the JSONException path and the Volley error path each cancel it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // The session's user id is sent as the mobileno query parameter.
        Uri builtUri = Uri.parse("https://rewards-host.example/WekllyApp.aspx").buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid()).build();
        JsonObjectRequest request = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any Status other than "1", compared without regard to case, is treated as no
                    // data and only shows a toast.
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = response.getJSONArray("challenge");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Status stays -1 only when the package is installed and
                            // sqLiteDb.isExists returns 0; in every other case it is read from
                            // sqLiteDb.getStatus. For example, an installed package with isExists
                            // 0 gets -1, while a package that is not installed takes whatever
                            // getStatus returns.
                            int status = -1;
                            Boolean isAppInstalled=isPackageExisted(jsonObject.getString("Pkgname"));
                            int res = sqLiteDb.isExists(jsonObject.getString("Pkgname"));

                            if (isAppInstalled && res == 0) {
                                challengeArrayList.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"), jsonObject.getString("Title"), jsonObject.getString("Logo"), jsonObject.getString("Url"), jsonObject.getString("Points"), jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), status));
                            } else {
                                status = sqLiteDb.getStatus(jsonObject.getString("Pkgname"));
                                challengeArrayList.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"), jsonObject.getString("Title"), jsonObject.getString("Logo"), jsonObject.getString("Url"), jsonObject.getString("Points"), jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), status));
                            }
                        }
                        // A new adapter is built on every successful response instead of
                        // refreshing an existing one.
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
                // The dialog is closed first, then the shared application object handles the
                // error.
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        // Queued on the application-wide queue under the tag "weekly_req".
        MyApplication.getInstance().addToRequestQueue(request, "weekly_req");
    }

    /**
     * Scans every installed application (flags 0) and returns true on the first exact package-name
     * match. It returns false when nothing matches or the list is empty.
     */
    public boolean isPackageExisted(String targetPackage){
        boolean res=false;
        PackageManager pm=getFragmentActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
            {
                res=true;
                break;
            }
        }
        return res;
    }
}
