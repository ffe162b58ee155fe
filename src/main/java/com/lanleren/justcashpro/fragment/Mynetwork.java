/*
 * Lists the members under the user. memberList backs a plain ArrayAdapter. getData shows a
 * blocking dialog and requests my_network.aspx with the user id. On Status 1 it rebuilds
 * memberList as one two-line string per member and notifies the adapter. Any other status shows a
 * toast, a JSON error is only printed, and a network error goes to handleVolleyError. Every path
 * closes the dialog.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.fragment.app.BaseFragment;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members registered under the user, with their level (1 = direct).
 */
public class Mynetwork extends BaseFragment {

    private SessionManager session;
    CustomTextView txt_head;
    ListView listView;
    /**
     * The adapter is built on this list object, so adding rows and then calling
     * notifyDataSetChanged is enough to show them.
     */
    private List<String> memberList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public Mynetwork() {
        // Required empty public constructor
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_mynetwork;
    }

    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {
        session = MyApplication.getInstance().getSessionManager();

        txt_head = view.findViewById(R.id.txt_head);
        txt_head.setText(Html.fromHtml("<b>MY NETWORK</b>"));
        listView = view.findViewById(R.id.listView);

        // Cleared before the adapter is attached, so if initializeViews runs again on the same
        // instance, no rows from before are shown.
        memberList.clear();
        adapter = new ArrayAdapter<>(getFragmentActivity(), android.R.layout.simple_list_item_1, memberList);
        listView.setAdapter(adapter);

        getData();
    }

    private void getData() {
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewards.example/my_network.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        // The list is cleared only on Status 1, so any other answer leaves the
                        // rows already shown in place.
                        memberList.clear();
                        JSONArray jsonArray = response.getJSONArray("Member");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject member = jsonArray.getJSONObject(i);
                            // Each row has two lines. For example, Level 1, Name A and Id 7 give
                            // "Level 1  A (7)", followed by a line holding the mobile number and
                            // the registration date.
                            memberList.add("Level " + member.getString("Level") + "  "
                                    + member.getString("Name") + " (" + member.getString("Id") + ")\n"
                                    + "Mobile : " + member.getString("Mobile_No")
                                    + "  Joined : " + member.getString("Reg_Date"));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.cancel();
                } catch (JSONException e) {
                    // A JSON error in the loop leaves the rows added so far in memberList, but
                    // notifyDataSetChanged is not called for them.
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "network_request");
    }
}
