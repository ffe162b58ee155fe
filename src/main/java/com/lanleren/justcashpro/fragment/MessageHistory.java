/*
 * Lists the current user's message history inside StatusNotificationActivity. The list and its
 * loaded flag (messageList, msgListLoaded) live on the host activity. The adapter is bound to that
 * shared list, and the request is sent only while the flag is 0. A successful response appends the
 * messages and sets the flag to 1, so later instances show the cached data without fetching.
 * onViewCreated runs session lookup, view lookup, adapter setup and the data check in that order,
 * because the response handler notifies the adapter.
 */
package com.lanleren.justcashpro.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.justcashpro.Activity.StatusNotificationActivity;
import com.lanleren.justcashpro.Adapters.MessageHistoryAdapter;
import com.lanleren.justcashpro.Models.MessageHistoryModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.SessionManager;

import org.json.JSONObject;

public class MessageHistory extends Fragment {


    /**
     * Set in onAttach. It owns the list, the loaded flag and the progress dialog this fragment
     * uses.
     */
    private StatusNotificationActivity mActivity;
    /**
     * Looked up through the activity, so its id must be unique in the activity's layout.
     */
    private RecyclerView message_recycler;
    private MessageHistoryAdapter adapter;

    /**
     * Supplies the user id sent as the mobileno query parameter.
     */
    private SessionManager sessionManager;

    public MessageHistory() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_history, container, false);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (StatusNotificationActivity) context;
    }

    /**
     * Returns a fresh instance with no arguments; the data comes from the host activity.
     */
    public static MessageHistory getInstance() {
        return new MessageHistory();
    }

    private StatusNotificationActivity getFragmentActivity(){
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before checkData, because getData reads the user id from it.
        sessionManager=MyApplication.getInstance().getSessionManager();
        initializelayout();
        setUpRecyclerView();
        checkData();
    }

    private void initializelayout() {
        message_recycler=getFragmentActivity().findViewById(R.id.message_recycler);
    }

    private void setUpRecyclerView(){
        // Vertical list in normal order (not reversed).
        message_recycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(),LinearLayoutManager.VERTICAL,false));
        message_recycler.setHasFixedSize(true);
        // Passes the activity's list. onResponse appends to that same object and then notifies
        // this adapter.
        adapter=new MessageHistoryAdapter(getFragmentActivity(),mActivity.messageList);
        message_recycler.setAdapter(adapter);
    }
    private void checkData() {
        // Any non-zero value skips the request, so re-showing the page neither refetches nor
        // duplicates. A failed response leaves 0, so the next view creation retries.
        if (mActivity.msgListLoaded==0){
            getData();
        }

    }

    private void getData() {
        // Shown before the request is queued; both callbacks close it if it is still showing.
        mActivity.progressDialog.show();

        // Uri.Builder encodes the user id as the mobileno query parameter.
        Uri builtUri = Uri.parse("https://rewardhub.example/user_msg.aspx").buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson=new Gson();
                        MessageHistoryModel messageHistoryModel=gson.fromJson(response.toString(),MessageHistoryModel.class);
                        // Success is the string "1", compared ignoring case. If msg is null,
                        // nothing is added and the flag stays 0.
                        if (messageHistoryModel.getStatus().equalsIgnoreCase("1")){
                            if (messageHistoryModel.getMsg()!=null){
                                // Appends instead of replacing; the loaded flag keeps this from
                                // running twice on one list.
                                mActivity.messageList.addAll(messageHistoryModel.getMsg());
                                adapter.notifyDataSetChanged();
                                mActivity.msgListLoaded=1;
                            }
                        }else {
                            // A non-"1" status shows the try_later message. Note that AppStatus
                            // shows no_data in the same case.
                            Toast.makeText(getFragmentActivity(),getFragmentActivity().getString(R.string.try_later),Toast.LENGTH_SHORT).show();
                        }
                        if (mActivity.progressDialog.isShowing())
                            mActivity.progressDialog.cancel();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The application reports the error. The flag is left at 0, so a later view
                // creation tries again.
                MyApplication.getInstance().handleVolleyError(error);
                if (mActivity.progressDialog.isShowing())
                    mActivity.progressDialog.cancel();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
