/*
 * Lists the current user's app install status entries inside StatusNotificationActivity. The list
 * and its loaded flag (appStatusModelList, appListLoaded) live on the host activity, not on the
 * fragment. The adapter is therefore bound to the activity's list, and the request runs only while
 * the flag is 0. After a successful response fills the list and sets the flag to 1, recreated
 * instances reuse the data without fetching again. onViewCreated must run its steps in order:
 * session, view lookup, adapter setup, then the data check. The adapter has to exist before the
 * response callback notifies it.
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
import com.lanleren.justcashpro.Adapters.AppStatusAdapter;
import com.lanleren.justcashpro.Models.AppStatusModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.SessionManager;

import org.json.JSONObject;

public class AppStatus extends Fragment {



    /**
     * Looked up through the host activity, not through the fragment's own view, so its id must be
     * unique in the activity.
     */
    private RecyclerView app_status_recycler;

    /**
     * Set in onAttach. Its list, loaded flag and progress dialog are shared state that this
     * fragment reads and mutates.
     */
    private StatusNotificationActivity mActivity;
    /**
     * Created in setUpRecyclerView and notified by the response handler after items are appended.
     */
    private AppStatusAdapter appStatusAdapter;


    /**
     * Supplies the user id that getData sends as the mobileno query parameter.
     */
    private SessionManager sessionManager;

    public AppStatus() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_status, container, false);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (StatusNotificationActivity) context;
    }

    /**
     * Returns a fresh instance with no arguments bundle. All data comes from the host activity and
     * the network.
     */
    public static AppStatus getInstance() {
        return new AppStatus();
    }

    private StatusNotificationActivity getFragmentActivity(){
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before checkData, because getData reads the user id from it.
        sessionManager=MyApplication.getInstance().getSessionManager();
        initializeViews();
        setUpRecyclerView();
        checkData();

    }

    private void initializeViews(){
       app_status_recycler=getFragmentActivity().findViewById(R.id.app_status_recycler);
    }

    private void setUpRecyclerView(){
        // Vertical list in normal order (not reversed).
        app_status_recycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(),LinearLayoutManager.VERTICAL,false));
        app_status_recycler.setHasFixedSize(true);
        // Passes the activity's list itself. onResponse later appends to that same list object and
        // then calls notifyDataSetChanged.
        appStatusAdapter=new AppStatusAdapter(getFragmentActivity(),mActivity.appStatusModelList);
        app_status_recycler.setAdapter(appStatusAdapter);
    }
    private void checkData() {
        // A value of 0 means not yet loaded. Any other value skips the request, so re-showing this
        // page does not fetch or duplicate items. A failed or empty response leaves the flag at 0,
        // so the next view creation retries.
        if (mActivity.appListLoaded==0){
            getData();
        }

    }

    private void getData() {
        // The dialog belongs to the activity. Both callbacks close it, checking first that it is
        // still showing.
        mActivity.progressDialog.show();

        // Uri.Builder encodes the user id, so characters in it cannot break the query string.
        Uri builtUri = Uri.parse("https://rewardhub.example/app_install.aspx").buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson=new Gson();
                        // Gson maps the whole response onto AppStatusModel; getMsg() holds the
                        // list items.
                        AppStatusModel appStatusModel=gson.fromJson(response.toString(),AppStatusModel.class);
                        // The status is compared as a string, ignoring case; only "1" counts as
                        // success. If status is "1" but msg is null, nothing changes and the flag
                        // stays 0.
                        if (appStatusModel.getStatus().equalsIgnoreCase("1")){
                            if (appStatusModel.getMsg()!=null){
                                // Appends instead of replacing. The loaded flag is what keeps this
                                // from running twice on the same list.
                                mActivity.appStatusModelList.addAll(appStatusModel.getMsg());
                                appStatusAdapter.notifyDataSetChanged();
                                mActivity.appListLoaded=1;
                            }
                        }else {
                            // Any status other than "1" only shows a toast. The list and flag are
                            // left unchanged.
                            Toast.makeText(getFragmentActivity(),getFragmentActivity().getString(R.string.no_data),Toast.LENGTH_SHORT).show();
                        }
                        if (mActivity.progressDialog.isShowing())
                            mActivity.progressDialog.cancel();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The application turns the Volley error into user feedback. The flag stays 0, so
                // a later view creation tries again.
                MyApplication.getInstance().handleVolleyError(error);
                if (mActivity.progressDialog.isShowing())
                    mActivity.progressDialog.cancel();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


}
