/*
 * Shows insurance offers fetched from the server and opens an offer's link when its row is tapped.
 * It fills the two hooks BaseFragment declares: the layout id and view setup with the inflated
 * view. Unlike the status fragments, the list is owned here. It is cleared and refetched each time
 * initializeViews runs. A blocking progress dialog covers the request, and either callback closes
 * it.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.justcashpro.Adapters.InsuranceAdapter;
import com.lanleren.justcashpro.Listeners.RecyclerClickListener;
import com.lanleren.justcashpro.Models.GeneralChallengeModel;
import com.lanleren.justcashpro.Models.InsuranceModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.fragment.app.BaseFragment;
import com.lanleren.justcashpro.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Insurance extends BaseFragment {

    private SessionManager session;

    private RecyclerView recyclerView;
    private InsuranceAdapter insuranceAdapter;
    /**
     * Holds GeneralChallengeModel items taken from InsuranceModel.getChallenge(). The adapter and
     * the click handler both index this same list.
     */
    private List<GeneralChallengeModel> list = new ArrayList<>();


    public Insurance() {
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_insurance;
    }

    @Override
    protected void initializeViews(View fragmentView, Bundle savedInstanceState) {
        // Must come before getData, which reads the user id from the session.
        session = MyApplication.getInstance().getSessionManager();
        setUpRecyclerView(fragmentView);
        // Runs on every view setup, so returning to this screen always reloads the offers.
        getData();

    }

    private void setUpRecyclerView(View fragmentView) {
        // Found inside the fragment's own view, unlike the status fragments, which search the
        // activity.
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getFragmentActivity(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);
        insuranceAdapter = new InsuranceAdapter(getFragmentActivity(), list);
        recyclerView.setAdapter(insuranceAdapter);

        // The position is used as an index into list. Rows and list entries stay aligned only
        // because the adapter was given this list.
        insuranceAdapter.setRecyclerClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(int position, View view) {
                // A bad or null URL, or no app able to handle ACTION_VIEW, is caught and printed.
                // The user gets no message.
                try {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).getUrl()));
                    startActivity(browse);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }


    private void getData() {
        // Clearing first keeps repeated calls from duplicating rows.
        list.clear();
        final ProgressDialog progressDialog=new ProgressDialog(getFragmentActivity());
        // The user cannot dismiss it; only the success or error callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewardhub.example/insurance.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson=new Gson();
                            InsuranceModel generalModel = gson.fromJson(response.toString(),InsuranceModel.class);
                            if (generalModel!=null) {
                                // The status here is an int compared with 1, unlike the string "1"
                                // checks in the status fragments. Any other value shows "No record
                                // found." and leaves the list empty.
                                if (generalModel.getStatus()==1){
                                    list.addAll(generalModel.getChallenge());
                                    insuranceAdapter.notifyDataSetChanged();
                                }else {
                                    Toast.makeText(getFragmentActivity(),"No record found.",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getFragmentActivity(),"No record found.",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getFragmentActivity(),"No record found.",Toast.LENGTH_SHORT).show();
                        }
                        // Sits outside the try block, so the dialog is closed on every path
                        // through the success handler.
                        progressDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                // On failure the list stays cleared; the application reports the error.
                MyApplication.getInstance().handleVolleyError(error);
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "insurance");
    }


}
