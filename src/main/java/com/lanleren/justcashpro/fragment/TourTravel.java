/*
 * Lists travel packages in two tabs, domestic and international, with data from one fetch. The
 * base-class hooks give the layout id and call initializeViews, which builds the tabs and the
 * adapter and then requests the data. The response fills both lists and shows the domestic one.
 * After that, switching tabs hands the other list to the adapter with a type code. A row tap uses
 * that type code to pick the list and opens a details screen with the chosen item as JSON.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.justcashpro.Activity.TourTravelDetailsActivity;
import com.lanleren.justcashpro.Adapters.TourTravelAdapter;
import com.lanleren.justcashpro.Listeners.RecyclerClickListener;
import com.lanleren.justcashpro.Models.TourTravelDetailsModel;
import com.lanleren.justcashpro.Models.TourTravelModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.fragment.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TourTravel extends BaseFragment implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private TourTravelAdapter tourTravelAdapter;
    /**
     * Both lists are filled only by the response handler and emptied in initializeLayouts, so a
     * recreated view does not stack a second copy of the data.
     */
    private List<TourTravelDetailsModel> domesticList = new ArrayList<>();
    private List<TourTravelDetailsModel> internationalList = new ArrayList<>();

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_tour_travel;
    }

    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {
        initializeLayouts(view);

        // The adapter must exist before the tab listener and getData, because onTabSelected and
        // the response handler both call it.
        setUpRecyclerView();

        // This is registered after the tabs are added in initializeLayouts, so selecting the first
        // tab there does not call onTabSelected. The domestic list first appears through the
        // response handler instead.
        tabLayout.setOnTabSelectedListener(this);

        getData();
    }

    private void initializeLayouts(View view) {
        domesticList.clear();
        internationalList.clear();

        tabLayout = view.findViewById(R.id.tab_layout);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The true flag makes the domestic tab the selected one from the start.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.domestic), true);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.international));
    }

    private void setUpRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        tourTravelAdapter = new TourTravelAdapter(getFragmentActivity());
        recyclerView.setAdapter(tourTravelAdapter);

        tourTravelAdapter.setRecyclerClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(int position, View view) {
                // Tag holds the list type: 1 = domestic, 2 = international
                int type = (int) view.getTag();
                // position indexes into the list that matches the tag. The chosen item is
                // serialised with Gson under the key TourTravelData. A tag other than 1 or 2 does
                // nothing.
                if (type == 1) {
                    TourTravelDetailsModel tourTravelDetailsModel = domesticList.get(position);
                    Intent intent = new Intent(getFragmentActivity(), TourTravelDetailsActivity.class);
                    intent.putExtra("TourTravelData", new Gson().toJson(tourTravelDetailsModel));
                    startActivity(intent);
                } else if (type == 2) {
                    TourTravelDetailsModel tourTravelDetailsModel = internationalList.get(position);
                    Intent intent = new Intent(getFragmentActivity(), TourTravelDetailsActivity.class);
                    intent.putExtra("TourTravelData", new Gson().toJson(tourTravelDetailsModel));
                    startActivity(intent);
                }
            }
        });
    }

    private void getData() {
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A fixed address with no query parameters; the same data is returned for every user.
        Uri builtUri = Uri.parse("http://rewards.example/travel.aspx").buildUpon()
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    // Any exception from here on, including one from addAll when a list getter
                    // returns null, goes to the catch and shows the same no-record toast.
                    TourTravelModel tourTravelModel = gson.fromJson(response.toString(), TourTravelModel.class);

                    if (tourTravelModel != null) {
                        if (tourTravelModel.getStatus() == 1) {
                            domesticList.addAll(tourTravelModel.getDomestic());
                            internationalList.addAll(tourTravelModel.getInternational());
                            // Type 1 matches the domestic tab that initializeLayouts selected by
                            // default.
                            tourTravelAdapter.setData(1, domesticList);
                        } else
                            Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                }

                // This runs after all three outcomes, success, non-1 status and exception, because
                // the dialog cannot be dismissed by the user.
                progressDialog.cancel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
                progressDialog.cancel();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Tab 0 maps to type 1 with the domestic list, and tab 1 to type 2 with the international
     * list. These are the same codes the click listener expects in the view tag. Before the
     * response arrives, both lists are empty.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0)
            tourTravelAdapter.setData(1, domesticList);
        else if (tab.getPosition() == 1)
            tourTravelAdapter.setData(2, internationalList);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
