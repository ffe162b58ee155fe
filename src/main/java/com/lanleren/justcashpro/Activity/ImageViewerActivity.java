/*
 * Displays a single image with its title in the toolbar, both taken straight from the intent
 * extras; the image is loaded through the application's shared loader.
 */
package com.lanleren.justcashpro.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.MyApplication;

/**
 * Shows one poster whole. Extras: "title" (toolbar title) and "fileUrl" (the image).
 */
public class ImageViewerActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView iv_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        iv_image = findViewById(R.id.iv_image);
        // "fileUrl" is handed to the loader as given, with the common display options; nothing
        // here checks it.
        MyApplication.getInstance().getLoader().displayImage(getIntent().getStringExtra("fileUrl"), iv_image,
                MyApplication.getInstance().getOptions());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the viewer, returning to the screen that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
