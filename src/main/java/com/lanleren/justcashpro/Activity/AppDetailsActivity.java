/*
 * Shows one app offer from the extras bundle and lets the user start its install. onCreate copies
 * the bundle into fields, fills the toolbar, images and texts, then wires the button.
 * getStatusText and getStatusMessage both read the status field, which is set once in onCreate, so
 * the texts never change while the screen is open. Only status 0 leads to a database write and
 * leaving the screen; every other status just shows a toast.
 */
package com.lanleren.justcashpro.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.SQLiteDb;

/**
 * Details of one app of the challenge (or of the monthly / weekly lists). Extras: "type" (1, 4 or 5)
 * and "bundle" with id, title, liner, link, logo, points, status, pkgName, banner.
 * Install records the app as install started (1) and opens its link; any other status only says
 * where the app stands (status values: -1 installed before, 1 install started, 2 installed,
 * 3 opened, 4 completed).
 */
public class AppDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView iv_banner, iv_logo;
    CustomTextView txt_title, txt_liner, txt_points, txt_status;
    Button btn_install;

    /**
     * Copied once from the bundle in onCreate; the click handler and both status helpers read
     * these fields rather than the intent.
     */
    String id, title, liner, link, logo, points, pkgName, banner;
    int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);

        // The "bundle" extra is required: without it getBundleExtra yields null and the reads
        // below throw.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        id = bundle.getString("id");
        title = bundle.getString("title");
        liner = bundle.getString("liner");
        link = bundle.getString("link");
        logo = bundle.getString("logo");
        points = bundle.getString("points");
        // A missing "status" key reads as 0, which this screen treats as not installed, so the
        // install button is offered.
        status = bundle.getInt("status", 0);
        pkgName = bundle.getString("pkgName");
        banner = bundle.getString("banner");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        iv_banner = findViewById(R.id.iv_banner);
        iv_logo = findViewById(R.id.iv_logo);
        txt_title = findViewById(R.id.txt_title);
        txt_liner = findViewById(R.id.txt_liner);
        txt_points = findViewById(R.id.txt_points);
        txt_status = findViewById(R.id.txt_status);
        btn_install = findViewById(R.id.btn_install);

        // Both images go through the application's shared loader with its common display options.
        MyApplication.getInstance().getLoader().displayImage(banner, iv_banner, MyApplication.getInstance().getOptions());
        MyApplication.getInstance().getLoader().displayImage(logo, iv_logo, MyApplication.getInstance().getOptions());
        // The title is wrapped in bold markup and parsed as HTML, so any markup inside title is
        // interpreted too.
        txt_title.setText(Html.fromHtml("<b>" + title + "</b>"));
        txt_liner.setText(liner);
        txt_points.setText("Points : " + points);
        txt_status.setText("Status : " + getStatusText());
        // For status 0 the button reads "Install"; otherwise it repeats the status text, e.g.
        // status 2 shows "Installed".
        btn_install.setText(status == 0 ? "Install" : getStatusText());

        btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 0) {
                    SQLiteDb sqLiteDb = MyApplication.getInstance().getSqLiteDb();
                    try {
                        // Records the app locally as install started (1) before the link opens; a
                        // failure here is only logged, so the link still opens even when nothing
                        // was recorded.
                        sqLiteDb.add_app(id, pkgName, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browse);
                    // The screen closes after handing off to the link, so coming back lands on
                    // whatever screen opened this one.
                    finish();
                } else {
                    Toast.makeText(AppDetailsActivity.this, getStatusMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Label for the status field; any value outside -1 to 4, including 0, falls to "Not
     * installed".
     */
    private String getStatusText() {
        switch (status) {
            case -1:
                return "Installed before the challenge";
            case 1:
                return "Install started";
            case 2:
                return "Installed";
            case 3:
                return "Opened";
            case 4:
                return "Completed";
            default:
                return "Not installed";
        }
    }

    /**
     * Reached only for a non-zero status; 2 and 3 share one message, and 4 or any other value
     * gives "Completed".
     */
    private String getStatusMessage() {
        switch (status) {
            case -1:
                return "This app was installed before the challenge, it does not count.";
            case 1:
                return "Install started: install the app from the store.";
            case 2:
            case 3:
                return "Installed: open the app from the prompt and keep it open for one minute.";
            default:
                return "Completed";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes the screen; the call is still passed on to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
