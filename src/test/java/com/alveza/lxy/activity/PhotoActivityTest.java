/*
 * Uploads a generated 80x60 JPEG through the app's API service, opens the photo viewer on the
 * returned URL and drives its PhotoView with synthetic touch events. A double tap must zoom the
 * scale from 1 to 2, then a horizontal drag must shift the image matrix's x translation. Native
 * graphics mode lets the bitmap be compressed and decoded with real pixels, so the loaded drawable
 * has the uploaded width. Finally the back button closes the viewer.
 */
package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.views.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** J14: an order photo in the viewer, zoomed and dragged. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {

    /**
     * Builds a single-pointer event with equal down and event times and meta state 0, dispatches
     * it through the normal touch path, and recycles it since MotionEvent.obtain takes events from
     * a pool.
     */
    private static void touch(PhotoView view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float translateX(PhotoView view) {
        // Reads the 3x3 image matrix into nine floats; MTRANS_X holds the horizontal offset of the
        // drawn image.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void anUploadedPhotoIsShownZoomedDraggedAndLeft() throws Exception {
        Bookings.signIn();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "order.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The upload answer's data key is the stored picture's URL, which is what the viewer is
        // given as EXTRA_IMAGE.
        String url = RxHelper.apiService().postOrderPictureUpload(RxHelper.requestPart(file)).blockingFirst().data.getKey();

        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra(PhotoActivity.EXTRA_IMAGE, url)).setup().get();
        PhotoView photo = viewer.findViewById(com.alveza.datasdk.R.id.image);
        // Waits until the shown drawable has the uploaded width of 80, so a drawable of another
        // size does not end the wait.
        Screens.await(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 80);
        assertEquals(1f, photo.getScale(), 0.01f);

        float x = photo.getWidth() / 2f;
        float y = photo.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps at the centre 100 ms apart make a double tap: down at t, up at t+50, down at
        // t+150, up at t+200.
        touch(photo, t, MotionEvent.ACTION_DOWN, x, y);
        touch(photo, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(photo, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(photo, t + 200, MotionEvent.ACTION_UP, x, y);
        assertEquals(2f, photo.getScale(), 0.01f);

        float before = translateX(photo);
        // The drag starts a second later so it is not read as a further tap, then moves 20 px
        // every 20 ms, 100 px in all; the offset must change by more than 1 px.
        touch(photo, t + 1000, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            touch(photo, t + 1000 + step * 20, MotionEvent.ACTION_MOVE, x + step * 20, y);
        }
        touch(photo, t + 1300, MotionEvent.ACTION_UP, x + 100, y);
        assertNotEquals(before, translateX(photo), 1f);

        // The title's back button finishes the viewer.
        viewer.findViewById(R.id.photo_title_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
