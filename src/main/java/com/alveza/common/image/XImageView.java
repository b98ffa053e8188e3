package com.alveza.common.image;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lib.core.base.image.ImageLoader;

/**
 * One page of ImageShowView: the image, fitted to the page, inside a frame; taps on the image
 * itself go to the listener given to setRealViewOnClickListener.
 */
public class XImageView extends FrameLayout {

    private final ImageView realView;

    public XImageView(Context context) {
        super(context);
        realView = new ImageView(context);
        realView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(realView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRealViewOnClickListener(OnClickListener listener) {
        realView.setOnClickListener(listener);
    }

    public void setImageUrl(String url) {
        ImageLoader.getInstance().load(getContext(), url, realView);
    }
}
