/*
 * initializeViews wires the clicks and starts two independent requests: getBalance for today's
 * pending amount and getData for the challenge list. The two answers can arrive in either order.
 * getData fills challengeArrayList, the same list object that ChallengeAdapter shows and that item
 * clicks index into. Each row's status combines an installed-package check with SQLiteDb.
 * challengeAdapter stays null until a list response arrives, so challangeAdapterDataSetChanged
 * does nothing before then. onResume shows or hides the challenge button from the session flag
 * each time the screen returns.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.Activity.AppDetailsActivity;
import com.lanleren.justcashpro.Activity.ChallengeActivity;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.Activity.RechargeActivity;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.Challenge;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.fragment.app.BaseFragment;
import com.lanleren.justcashpro.helper.ChallengeAdapter;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SQLiteDb;
import com.lanleren.justcashpro.helper.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainDashboard's first screen: the pending balance (which also sets MainDashboard.balance), the
 * challenge apps with their status, the way into ChallengeActivity while the challenge is not
 * complete, and the recharge screens. MainDashboard reads challengeArrayList and calls
 * challangeAdapterDataSetChanged() when an app of the challenge gets installed.
 */
public class Dashboard extends BaseFragment {

    /**
     * Public and shared: the adapter is built over this very list object, so changes made from
     * outside appear once challangeAdapterDataSetChanged() is called. Every getData() clears and
     * refills it.
     */
    public List<Challenge> challengeArrayList = new ArrayList<>();

    private SessionManager session;
    private SQLiteDb sqLiteDb;
    private ChallengeAdapter challengeAdapter;

    CustomTextView txt_balance;
    ListView listView;
    Button btn_challenge, btn_recharge;

    public Dashboard() {
        // Required empty public constructor
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {
        session = MyApplication.getInstance().getSessionManager();
        sqLiteDb = MyApplication.getInstance().getSqLiteDb();

        txt_balance = view.findViewById(R.id.txt_balance);
        listView = view.findViewById(R.id.listView);
        btn_challenge = view.findViewById(R.id.btn_challenge);
        btn_recharge = view.findViewById(R.id.btn_recharge);

        // Reset so that challangeAdapterDataSetChanged does nothing until a fresh list response
        // has built a new adapter.
        challengeAdapter = null;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes challengeArrayList directly. This is valid because the
                // adapter is built on this same list.
                Challenge challenge = challengeArrayList.get(position);
                Intent intent = new Intent(getFragmentActivity(), AppDetailsActivity.class);
                intent.putExtra("type", 1);
                Bundle bundle = new Bundle();
                bundle.putString("id", challenge.getId());
                bundle.putString("title", challenge.getTitle());
                bundle.putString("liner", challenge.getLiner());
                bundle.putString("link", challenge.getUrl());
                bundle.putString("logo", challenge.getLogo());
                bundle.putString("points", challenge.getPoints());
                bundle.putInt("status", challenge.getStatus());
                bundle.putString("pkgName", challenge.getPkgname());
                bundle.putString("banner", challenge.getBanner());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

        btn_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getFragmentActivity(), ChallengeActivity.class));
            }
        });

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getFragmentActivity(), RechargeActivity.class));
            }
        });

        // Both requests go out together, and neither one waits for the other.
        getBalance();
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The challenge may have been completed meanwhile (ChallengeActivity)
        if (session.getChallengeComplete()) {
            btn_challenge.setVisibility(View.GONE);
        } else {
            btn_challenge.setVisibility(View.VISIBLE);
        }
    }

    public void challangeAdapterDataSetChanged() {
        if (challengeAdapter != null) {
            challengeAdapter.notifyDataSetChanged();
        }
    }

    private void getBalance() {
        // Today's date in yyyy-MM-dd, the same format Myearning sends as Refdate, so the shown
        // balance is the one for today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String currentDate = sdf.format(new Date());

        Uri builtUri = Uri.parse("https://rewards.example/DateEarning.aspx").buildUpon()
                .appendQueryParameter("MobileNo", session.getKeyUserid())
                .appendQueryParameter("Refdate", currentDate)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a Status of 1 with at least one row changes anything; otherwise the
                    // balance and the text keep their earlier values.
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = response.getJSONArray("TotamAmnt");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            try {
                                // A non-integer amount such as "12.50" throws
                                // NumberFormatException, which is caught here.
                                // MainDashboard.balance then keeps its old value, while the line
                                // below still shows the raw string.
                                MainDashboard.balance = Integer.parseInt(jsonObject.getString("TotalPndgAmnt"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String amnt = "<b>Pending Balance : </b>" + "Rs " + jsonObject.getString("TotalPndgAmnt");
                            txt_balance.setText(Html.fromHtml(amnt));
                        }
                    }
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "balance_req");
    }

    private void getData() {
        // The list is emptied as soon as loading starts, and again in the response, so it ends up
        // holding only that response's rows.
        challengeArrayList.clear();
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://service.example/chalengeList.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    challengeArrayList.clear();
                    JSONArray jsonArray = response.getJSONArray("challenge");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Status -1 marks an app that is installed on the device but for which
                        // isExists returns 0. In every other case the stored value from getStatus
                        // is used, including for apps that are not installed.
                        boolean result = isPackageExisted(jsonObject.getString("Pkgname"));
                        int res = sqLiteDb.isExists(jsonObject.getString("Pkgname"));
                        int status;
                        if (result && res == 0) {
                            status = -1;
                        } else {
                            status = sqLiteDb.getStatus(jsonObject.getString("Pkgname"));
                        }
                        // The argument order is id, Liner, Title, Logo, Url, Points, Pkgname,
                        // Banner, status; note that Liner comes before Title.
                        challengeArrayList.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"),
                                jsonObject.getString("Title"), jsonObject.getString("Logo"), jsonObject.getString("Url"),
                                jsonObject.getString("Points"), jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), status));
                    }
                    // An empty list still gets an adapter below, so the view shows no rows
                    // together with the toast.
                    if (challengeArrayList.size() == 0) {
                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                    }
                    // Every response builds a new adapter, and the field keeps the latest one for
                    // challangeAdapterDataSetChanged.
                    challengeAdapter = new ChallengeAdapter(getFragmentActivity(), challengeArrayList);
                    listView.setAdapter(challengeAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes after success and after a JSON error; the error listener
                // closes it on its own path.
                progressDialog.cancel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "dashboard_challenge");
    }

    /**
     * Scans every installed application once per call, and getData calls it once per challenge row
     * on the main thread. It returns false when nothing matches, including when targetPackage is
     * null.
     */
    private boolean isPackageExisted(String targetPackage) {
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
