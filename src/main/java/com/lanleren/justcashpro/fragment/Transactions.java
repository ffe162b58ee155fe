/*
 * Shows the user's transaction statement in a vertical list. After the view is created, the
 * recycler is set up with an adapter over the list field, and then a request keyed by the
 * session's user id fetches the rows. The response is parsed with Gson, and the rows are appended
 * to that same list before the adapter is notified. setUpRecyclerView has to run before getData,
 * because the response handler calls the adapter.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.Adapters.TransactionsAdapter;
import com.lanleren.justcashpro.Models.TransactionsModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Transactions extends Fragment {


    private CustomTextView txt_head;
    private RecyclerView recycler;
    private MainDashboard mActivity;
    private TransactionsAdapter adapter;
    private SessionManager session;
    /**
     * The same list object is handed to the adapter in setUpRecyclerView. It is only changed by
     * clear and addAll, each time followed by, or followed later by, notifyDataSetChanged.
     */
    private List<TransactionsModel.Data> list = new ArrayList<>();

    public Transactions() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_transactions, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is MainDashboard; the lookups in onViewCreated
        // depend on it.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are found through the host activity's hierarchy, not the inflated view
        // argument.
        txt_head = getFragmentActivity().findViewById(R.id.txt_head);
        txt_head.setText(Html.fromHtml("<b>STATEMENT</b>"));
        recycler = getFragmentActivity().findViewById(R.id.recycler);

        // The session comes from the application singleton and must be set before getData, which
        // reads the user id from it.
        session = MyApplication.getInstance().getSessionManager();

        setUpRecyclerView();
        getData();
    }


    private void getData() {
        // The list is emptied before each fetch, so a repeated call does not duplicate rows.
        list.clear();
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        Uri builtUri = Uri.parse("https://rewards.example/show_transection.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                TransactionsModel transactionsModel = gson.fromJson(response.toString(), TransactionsModel.class);
                // Four cases show the same no-record toast: a null model, a status other than 1, a
                // null msg, or an empty msg. Only a non-empty msg adds rows.
                if (transactionsModel != null) {
                    if (transactionsModel.getStatus() == 1) {
                        if (transactionsModel.getMsg() != null) {
                            if (transactionsModel.getMsg().size() != 0) {
                                list.addAll(transactionsModel.getMsg());
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getFragmentActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                }
                // Closed after every branch, since setCancelable(false) leaves the user no other
                // way out.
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
        // Unlike the other fragments' requests, this one is queued with the tag network_request.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "network_request");
    }

    private void setUpRecyclerView() {
        // A vertical, non-reversed layout; setHasFixedSize tells the RecyclerView that changes to
        // the content do not change its own size.
        recycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setHasFixedSize(true);
        adapter = new TransactionsAdapter(getFragmentActivity(), list);
        recycler.setAdapter(adapter);
    }
}
