/*
 * Full-screen image viewer: showImages packs a list of image URLs and a start index into an Intent
 * and opens this screen with a fade, and onCreate reads them back into an ImageShowView that fills
 * the window. Tapping any image closes the screen, and finish plays the same fade on the way out.
 */
package com.alveza.common.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alveza.common.base.CommonBaseActivity;

import java.util.ArrayList;

public class ImageShowActivity extends CommonBaseActivity {

    public static void showImages(Context context, ArrayList<String> url, int index){
        Intent i = new Intent(context, ImageShowActivity.class);
        // These extra keys must match the ones read back in onCreate.
        i.putExtra("allImageUrl", url);
        i.putExtra("index", index);
        context.startActivity(i);
        // Only an Activity can override its transition; from any other Context the launch uses the
        // default animation.
        if (context instanceof Activity){
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
    }

    @Override
    public boolean shouldInitHelper() {
        // Both overrides turn off base-class features so the viewer has the whole screen.
        return false;
    }

    @Override
    public boolean showHeadBar() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> urls = (ArrayList<String>) intent.getSerializableExtra("allImageUrl");
        // With no index passed, the viewer starts on the first image.
        int index = intent.getIntExtra("index",0);
        ImageShowView view = new ImageShowView(this);
        view.setImageSrcClickListener(new ImageShowView.ImageClickListener() {
            @Override
            public void onImageClick(String url, int position) {
                // A tap on any image, at any position, closes the viewer.
                finish();
            }
        });
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(p);
        setContentView(view);
        view.loadImages(urls,index);
    }
}
