/*
 * Shows the shopping offers in a vertical RecyclerView through InsuranceAdapter over list. getData
 * parses the whole response with Gson into InsuranceModel. Only Status 1 with a non-null challenge
 * list replaces the rows; anything else, including a parse failure, shows "No record found" and
 * keeps the old rows. A tap sends the offer's fields to ShoppingDetailsActivity as separate
 * extras.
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
import com.lanleren.justcashpro.Activity.ShoppingDetailsActivity;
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

/**
 * The shopping offers; a tap opens ShoppingDetailsActivity for that offer.
 */
public class Shopping extends BaseFragment {

    private SessionManager session;
    private RecyclerView recyclerView;
    private InsuranceAdapter adapter;
    /**
     * The adapter holds this list object, so its contents are replaced in place with clear and
     * addAll and the field is never reassigned.
     */
    private List<GeneralChallengeModel> list = new ArrayList<>();

    public Shopping() {
        // Required empty public constructor
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_shopping;
    }

    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {
        session = MyApplication.getInstance().getSessionManager();
        list.clear();
        setUpRecyclerView(view);
        getData();
    }

    private void setUpRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.VERTICAL, false));
        // Tells the RecyclerView that its own size does not depend on the adapter's content, so
        // content changes need not relayout it.
        recyclerView.setHasFixedSize(true);
        adapter = new InsuranceAdapter(getFragmentActivity(), list);
        recyclerView.setAdapter(adapter);

        adapter.setRecyclerClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(int position, View view) {
                // Ignores positions outside the list, such as -1 or an index that is stale after
                // the list shrank.
                if (position < 0 || position >= list.size()) {
                    return;
                }
                GeneralChallengeModel model = list.get(position);
                Intent intent = new Intent(getFragmentActivity(), ShoppingDetailsActivity.class);
                // The extra keys mix cases ("id", "title", "logo", "Url", "Liner", "Pkgname"), and
                // the receiver has to read these exact strings.
                intent.putExtra("id", model.getId());
                intent.putExtra("title", model.getTitle());
                intent.putExtra("logo", model.getLogo());
                intent.putExtra("Url", model.getUrl());
                intent.putExtra("Liner", model.getLiner());
                intent.putExtra("Pkgname", model.getPkgname());
                startActivity(intent);
            }
        });
    }

    private void getData() {
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewards.example/shopping.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    // The JSONObject is turned back into text and mapped by Gson onto
                    // InsuranceModel's fields by name.
                    InsuranceModel shoppingModel = gson.fromJson(response.toString(), InsuranceModel.class);
                    // The list is replaced only when the model exists, its status is 1 and it has
                    // a challenge list; otherwise the old rows stay.
                    if (shoppingModel != null && shoppingModel.getStatus() == 1 && shoppingModel.getChallenge() != null) {
                        list.clear();
                        list.addAll(shoppingModel.getChallenge());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes on every response path; the error listener closes it on
                // network failure.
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "shopping_req");
    }
}
