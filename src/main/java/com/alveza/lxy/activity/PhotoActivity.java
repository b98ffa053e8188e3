/*
 * Shows one image full screen, loaded by ImageLoader from the string put under EXTRA_IMAGE by
 * launch. The head bar is hidden and a back view in the layout finishes the activity.
 */
package com.alveza.lxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alveza.common.base.CommonBaseActivity;
import com.alveza.datasdk.R;
import com.alveza.lxy.app.BaseActivity;
import com.alveza.lxy.views.photoview.PhotoView;

import lib.core.base.image.ImageLoader;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {

    public static void launch(CommonBaseActivity activity, View view, String image) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(EXTRA_IMAGE, image);
        activity.startActivity(intent);
    }

    /**
     * Extra key read in onCreate for the image to load.
     */
    public static final String EXTRA_IMAGE = "DetailActivity:image";

    @Override
    public boolean showHeadBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.alveza.lxy.R.layout.activity_photo);

        ((TextView) findViewById(com.alveza.lxy.R.id.photo_title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This id comes from the imported datasdk R class, while the layout and back view use
        // com.alveza.lxy.R.
        PhotoView image = findViewById(R.id.image);
        // Returning false leaves the long press unconsumed, so normal long-click handling still
        // runs.
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        ImageLoader.getInstance().load(this, getIntent().getStringExtra(EXTRA_IMAGE), image);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }
}
