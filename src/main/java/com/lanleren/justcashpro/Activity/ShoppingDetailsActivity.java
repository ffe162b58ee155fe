/*
 * Shows the details of one shopping offer whose id, title, logo, Url, Liner and Pkgname arrive as
 * intent extras. onCreate starts fetching the offer's instruction list from the server. Only a
 * Status "1" response adds one row per instruction and then calls showdata, which fills in and
 * reveals the banner, texts and button. The button records the offer through SQLiteDb.add_app with
 * type 2 and opens Url with ACTION_VIEW.
 */
package com.lanleren.justcashpro.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SQLiteDb;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingDetailsActivity extends AppCompatActivity {
    Toolbar toolbar;
    private SQLiteDb sqLiteDb;
    LayoutInflater inflater;
    LinearLayout ll_list;
    ImageView banner;
    CustomTextView txt_title, txt_liner, txt_instruction;
    Button btn_click;

    String ids;
    String title, Liner, logo, url, Pkgname;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_details);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sqLiteDb = MyApplication.getInstance().getSqLiteDb();

        inflater = LayoutInflater.from(this);
        ll_list = findViewById(R.id.ll_list);

        // Extras are read once here. Any extra the caller did not set is null, and that null is
        // later shown or used as is.
        ids = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        logo = getIntent().getStringExtra("logo");
        url = getIntent().getStringExtra("Url");
        Liner = getIntent().getStringExtra("Liner");
        Pkgname = getIntent().getStringExtra("Pkgname");

        banner = findViewById(R.id.iv_logo);

        txt_title = findViewById(R.id.txt_title);
        txt_liner = findViewById(R.id.txt_linear);
        txt_instruction = findViewById(R.id.txt_instruction);
        btn_click = findViewById(R.id.btn_click);

        // R.drawable.logo is shown when logo is empty or fails to load. RGB_565 stores 2 bytes per
        // pixel instead of ARGB_8888's 4, halving bitmap memory, and the fade lasts 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // The request is asynchronous, so the button below is wired long before showdata makes it
        // visible.
        getInstructions(ids);

        btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in add_app is caught and logged, so the link still opens.
                try {
                    sqLiteDb.add_app(ids, Pkgname, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browse);
            }
        });
    }

    /**
     * Fetches instructions for id and appends one instruction_item row per "Instruction" element,
     * with each row's text taken from its "title". A status other than "1" only shows a toast, so
     * the offer details stay unrevealed.
     */
    private void getInstructions(String id) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        String url = "http://service.example/instruction.aspx";
        Uri baseUri = Uri.parse(url);
        Uri builtUri = baseUri.buildUpon()
                .appendQueryParameter("App_id", id)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = response.getJSONArray("Instruction");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            // Inflating with attachToRoot false applies ll_list's layout
                            // parameters without adding the view; addView then adds it exactly
                            // once.
                            View item = inflater.inflate(R.layout.instruction_item,
                                    ll_list, false);
                            CustomTextView txt_item = item
                                    .findViewById(R.id.txt_instruction);
                            txt_item.setText(json.getString("title"));
                            ll_list.addView(item);
                        }
                        // Runs after all rows are added. A JSONException partway through keeps the
                        // rows already added and skips showdata.
                        showdata();
                    } else {
                        Toast.makeText(ShoppingDetailsActivity.this, "No record found", Toast.LENGTH_SHORT).show();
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

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "instructions");
    }

    /**
     * Loads "font.otf" from assets on every call. The title is wrapped in <b> and passed through
     * Html.fromHtml, so it appears bold and any markup inside the title is interpreted as well.
     */
    void showdata() {
        Typeface font = Typeface.createFromAsset(getAssets(), "font.otf");
        ImageLoader.getInstance().displayImage(logo, banner, options);
        banner.setVisibility(View.VISIBLE);
        txt_title.setText(Html.fromHtml("<b>" + title + "</b>"));
        txt_title.setVisibility(View.VISIBLE);
        txt_liner.setText(Liner);
        txt_liner.setVisibility(View.VISIBLE);
        txt_instruction.setVisibility(View.VISIBLE);
        btn_click.setText(Html.fromHtml("<b>Shop Now</b>"));
        btn_click.setTypeface(font);
        btn_click.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the event still goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
