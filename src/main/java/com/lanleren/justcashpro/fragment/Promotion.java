/*
 * Shows promotion templates and shares one when tapped. getData fills two lists in step, with
 * titles in titleList and texts in textList at the same index, and the adapter shows only the
 * titles. A tap uses the row position to take the title as the share subject and the text, plus
 * the user's referral id, as the body. The system chooser then opens. A Status other than 1 shows
 * a toast and keeps the lists; a network error goes to handleVolleyError.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.fragment.app.BaseFragment;
import com.lanleren.justcashpro.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion templates: a tap shares the template's text with the user's referral id.
 */
public class Promotion extends BaseFragment {

    private SessionManager session;
    ListView listView;
    /**
     * titleList and textList are parallel: index i of each comes from the same template, and the
     * click handler relies on that.
     */
    private List<String> titleList = new ArrayList<>();
    private List<String> textList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public Promotion() {
        // Required empty public constructor
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_promotion;
    }

    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {
        session = MyApplication.getInstance().getSessionManager();

        listView = view.findViewById(R.id.listView);
        titleList.clear();
        textList.clear();
        // The adapter only knows titleList; textList is read only when a row is tapped.
        adapter = new ArrayAdapter<>(getFragmentActivity(), android.R.layout.simple_list_item_1, titleList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, titleList.get(position));
                // The body is the template text, a blank line, then the referral id. For example,
                // text "Join now" and id R1 give "Join now\n\nReferrer Id : R1".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, textList.get(position)
                        + "\n\nReferrer Id : " + session.getKeyReferId());
                // createChooser shows the app picker on every share instead of reusing a default
                // app.
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        getData();
    }

    private void getData() {
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewards.example/promotion.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        // Both lists are cleared together so that their indexes stay paired.
                        titleList.clear();
                        textList.clear();
                        JSONArray jsonArray = response.getJSONArray("Template");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject template = jsonArray.getJSONObject(i);
                            titleList.add(template.getString("Title"));
                            textList.add(template.getString("Text"));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes after a parsed answer of either status; the catch block
                    // and the error listener close it on their own paths.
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "promotion_req");
    }
}
