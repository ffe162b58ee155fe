/*
 * Takes a code typed by the user and checks it with the server for the mobile number passed in the
 * launching intent's "mobile_no" extra. It fills BaseActivity's layout and view hooks, while
 * onClick validates input and sendDataToServer shows progress, sends mobileno and procode, and
 * finishes with result code 1 only when the server accepts the code, so the caller can react to
 * that result.
 */
package com.lanleren.justcashpro.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.Activity.app.BaseActivity;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeEnterActivity extends BaseActivity{

    private EditText et_code;
    private String mobile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code_enter;
    }

    @Override
    protected void initializeViews(Bundle bundle) {
        et_code = findViewById(R.id.et_code);
        mobile = getIntent().getStringExtra("mobile_no");
    }

    /**
     * The code is trimmed, so empty or whitespace-only input shows a toast and sends no request.
     */
    public void onClick(View view){
        String code = et_code.getText().toString().trim();
        if(code.length() > 0){
            sendDataToServer(code);
        }
        else{
            Toast.makeText(this, getString(R.string.enter_code), Toast.LENGTH_LONG).show();
        }
    }

    private void sendDataToServer(String code) {
        showProgressLayout();
        Uri builtUri = Uri.parse("https://service.example/checkpro.aspx").buildUpon().
                appendQueryParameter("mobileno", mobile).appendQueryParameter("procode", code).build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // Acceptance needs two checks: top-level Status "1" and Pro_Check "1" in the
                    // first User entry, both compared without regard to case.
                    if(response.getString("Status").equalsIgnoreCase("1")){
                        JSONArray jsonArray = response.getJSONArray("User");
                        JSONObject json = jsonArray.getJSONObject(0);
                        if(json.getString("Pro_Check").equalsIgnoreCase("1")){
                            // Result code 1 carries no data intent; the caller only learns that
                            // the code was accepted.
                            setResult(1);
                            finish();
                        }
                        else{
                            Toast.makeText(CodeEnterActivity.this, getString(R.string.invalid_code), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(CodeEnterActivity.this, getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CodeEnterActivity.this, getString(R.string.TimeOutError), Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch of the response, including after finish, so the progress
                // layout is always hidden once a reply arrives.
                hideProgressLayout();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network failures hide progress and show the same timeout message used for parse
                // errors.
                hideProgressLayout();
                Toast.makeText(CodeEnterActivity.this, getString(R.string.TimeOutError), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
