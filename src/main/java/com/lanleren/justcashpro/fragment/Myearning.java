/*
 * Shows the user's pending earning for one date. txt_date holds the selected date: initializeViews
 * writes today into it and requests that date. showDatePicker reads it back to preset the dialog,
 * and a picked date is written into it and then requested. Each getData call clears the amount,
 * shows a blocking dialog, and then fills the amount from the response or shows "No record found".
 */
package com.lanleren.justcashpro.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.fragment.app.BaseFragment;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's pending earning as of a date (today at first; a click on the date picks another).
 */
public class Myearning extends BaseFragment {

    private SessionManager session;
    CustomTextView txt_date, txt_earning;

    public Myearning() {
        // Required empty public constructor
    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_myearning;
    }

    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {
        session = MyApplication.getInstance().getSessionManager();

        txt_date = view.findViewById(R.id.txt_date);
        txt_earning = view.findViewById(R.id.txt_earning);

        // yyyy-MM-dd matches the Refdate sent to the server and the pattern showDatePicker parses
        // back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String today = sdf.format(new Date());
        txt_date.setText(today);

        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        getData(today);
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the calendar stays at the current time, so the picker opens on
            // today.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(txt_date.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getFragmentActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence month + 1. For example, month 0 and day 7
                // give "-01-07" after the four-digit year.
                String date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                txt_date.setText(date);
                getData(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void getData(String date) {
        // Cleared first so that an empty or failed answer does not leave the previous date's
        // amount on screen.
        txt_earning.setText("");
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewards.example/DateEarning.aspx").buildUpon()
                .appendQueryParameter("MobileNo", session.getKeyUserid())
                .appendQueryParameter("Refdate", date)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A Status other than 1 and an empty TotamAmnt array both end in the same
                    // toast, with the amount left blank.
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = response.getJSONArray("TotamAmnt");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String amnt = "<b>Total Pending Amt : </b>" + "Rs " + jsonObject.getString("TotalPndgAmnt");
                            txt_earning.setText(Html.fromHtml(amnt));
                        } else {
                            Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is cancelled on every path through the response: here after a
                    // parsed answer, in the catch block after a JSON error, and in the error
                    // listener.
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "earning_req");
    }
}
