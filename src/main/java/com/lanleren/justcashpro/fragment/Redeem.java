/*
 * Shows the user's pending balance and lets them request a withdrawal from it. When the view is
 * created, getData fetches today's balance into the amount field and the label. The submit button
 * checks the typed value against amount and, if it passes, calls redeem. On success, redeem lowers
 * amount locally. onAttach must run before onViewCreated, because every dialog, toast and the
 * SessionManager use the activity stored there.
 */
package com.lanleren.justcashpro.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Redeem extends Fragment {


    /**
     * Host activity, set in onAttach and returned by getFragmentActivity; it is the Context for
     * dialogs, toasts and the session manager.
     */
    private MainDashboard mActivity;
    CustomTextView txt_pending_amount;
    Button btn_submit;
    EditText et_redeem;

    SessionManager sessionManager;
    private TextView txt_data;
    /**
     * Pending balance in whole units, shared by the response handler, the click handler and
     * redeem. It stays 0 if the fetch fails or the value is not an integer, and then every submit
     * is refused by the first check.
     */
    int amount = 0;


    public Redeem() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_redeem, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainDashboard.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_pending_amount = view.findViewById(R.id.txt_pending_amount);
        et_redeem = view.findViewById(R.id.et_redeem);
        btn_submit = view.findViewById(R.id.btn_submit);
        txt_data = view.findViewById(R.id.txt_data);
        txt_data.setText("Welcome to redeem section of JUST CASH, now you can recharge/pay bill  through JUST CASH recharge App / portal. \n" +
                "\n" +
                "Redeem option will active when your earning cross Rs. 200/- and after that you can recharge / pay bills and withdraw to your bank account. \n" +
                "\n" +
                "For recharge / paying bills you don't need to redeem. You can directly use your balance above Rs. 200 /- for the same. \n" +
                "\n" +
                "Redeem to be used only for withdrawl to your bank account.\n" +
                "\n" +
                "Rs 800/- should be minimum amount to be redeemed.");
        // Must come before getData, which reads the user id from this session manager to build its
        // request.
        sessionManager = new SessionManager(getFragmentActivity());
        getData();
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int redeem = 0;
                try {
                    // Empty, non-numeric or out-of-int-range input throws here, and the click ends
                    // with the invalid-amount toast before any threshold check.
                    redeem = Integer.parseInt(et_redeem.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getFragmentActivity(), getFragmentActivity().getString(R.string.enter_valid_amount), Toast.LENGTH_LONG).show();
                    return;
                }

                // The checks run in order: balance above 1000, request of at least 800, then more
                // than 200 left over. With amount 1500, a request of 1200 leaves 300 and is sent.
                // A request of 1300 leaves exactly 200 and is refused. With amount 1000, any
                // request gets the you_need_1000 toast.
                if (amount>1000){
                    if (redeem < 800) {
                        Toast.makeText(getFragmentActivity(), getString(R.string.min_redeem), Toast.LENGTH_LONG).show();
                    } else if (amount-redeem >200){
                        redeem(String.valueOf(redeem));
                    } else{
                        Toast.makeText(getFragmentActivity(), getString(R.string.min_maintained), Toast.LENGTH_LONG).show();
                    }
                } else{
                    Toast.makeText(getFragmentActivity(), getFragmentActivity().getString(R.string.you_need_1000), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getData() {
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // Today's date in the device's default time zone, sent as Refdate, so the balance asked
        // for is for the current day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateandTime = sdf.format(new Date());

        Uri builtUri = Uri.parse("https://rewards.example/DateEarning.aspx").buildUpon()
                .appendQueryParameter("MobileNo", sessionManager.getKeyUserid())
                .appendQueryParameter("Refdate", currentDateandTime)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Status is compared as a case-insensitive string, and only "1" updates the
                    // balance. A missing key throws JSONException, which the catch below turns
                    // into just closing the dialog.
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = response.getJSONArray("TotamAmnt");
                        // Only the first element of the array is read; an empty array leaves
                        // amount and the label unchanged.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            try {
                                // If parsing fails, amount keeps its old value, while the label
                                // below still shows the raw string from the server.
                                amount = Integer.parseInt(jsonObject.getString("TotalPndgAmnt"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String amnt = "<b>Total Pending Amt : </b>" + "Rs " + jsonObject.getString("TotalPndgAmnt");
                            txt_pending_amount.setText(Html.fromHtml(amnt));
                        }
                    }
                    // The dialog was made non-cancelable, so every path, including the error
                    // listener, has to close it.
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * paid is the already validated integer as a decimal string; it is parsed again on success to
     * update the balance.
     */
    private void redeem(final String paid) {
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewards.example/Redim.aspx").buildUpon()
                .appendQueryParameter("mobileNo", sessionManager.getKeyUserid())
                .appendQueryParameter("Amnt", paid)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("Status").equalsIgnoreCase("1")) {

                        Toast.makeText(getFragmentActivity(), "Successfully Requested...", Toast.LENGTH_SHORT).show();

                        // The balance is reduced locally without fetching it again. For example,
                        // 1500 minus 1200 shows 300, and later submits are checked against 300.
                        amount = amount -Integer.parseInt(paid);

                        String amnt = "<b>Total Pending Amt : </b>" + "Rs " + amount;
                        txt_pending_amount.setText(Html.fromHtml(amnt));
                        // Clearing the field means a second tap reaches the invalid-amount toast
                        // instead of sending the same request again.
                        et_redeem.setText("");

                    } else {
                        Toast.makeText(getFragmentActivity(), "Please try after some time...", Toast.LENGTH_SHORT).show();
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
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
