/*
 * Wraps Glide behind one shared instance. The view overloads start a request tied to the given
 * context and let Glide set the image into the view. The bitmap overload decodes into a
 * CustomTarget of the asked size and passes the bitmap, or null, to a LoadCallback. display,
 * displayImage, loadImage and loadBitmap only forward to the matching load overload.
 */
package lib.core.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads images with Glide: into views, or as bitmaps handed to a callback.
 */
public class ImageLoader {

    /**
     * Receives the loaded bitmap, or null when it could not be loaded.
     */
    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Adds nothing to LoadCallback, so any LoadCallback works wherever either subtype is taken.
     */
    public interface ImageLoadCallback extends LoadCallback {
    }

    public interface ImageCallback extends LoadCallback {
    }

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public void load(Context context, String url, ImageView imageView, RequestOptions options) {
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public void load(Context context, String url, ImageView imageView, ImageOption option) {
        // The ImageOption's size becomes Glide's override size: size(200, 100) asks for a 200 x
        // 100 image.
        load(context, url, imageView, new RequestOptions().override(option.width, option.height));
    }

    public void display(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public void displayImage(Context context, String url, ImageView imageView, RequestOptions options) {
        load(context, url, imageView, options);
    }

    public void loadImage(Context context, String url, ImageView imageView, RequestOptions options) {
        load(context, url, imageView, options);
    }

    /**
     * Decodes the image at about width x height and hands it to the callback on the main thread.
     */
    public void load(Context context, String url, int width, int height, final LoadCallback callback) {
        // The width and height given to CustomTarget are the size Glide loads the bitmap for.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onLoaded(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load reaches the callback as null, so callers must check for null
                // before drawing.
                callback.onLoaded(null);
            }

            // Clearing the target tells the callback nothing; only ready and failed loads reach
            // it.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public void loadBitmap(Context context, String url, int width, int height, LoadCallback callback) {
        load(context, url, width, height, callback);
    }
}
