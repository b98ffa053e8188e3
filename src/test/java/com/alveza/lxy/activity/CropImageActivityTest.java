package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alveza.lxy.R;
import com.alveza.lxy.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.flight.calendar.MineFragmentTest;
import app.util.IntentHelper;

/** J25: the crop screen, opened by IntentHelper.cropImage, turns, crops at the upload type's ratio and returns the saved file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /** Crops a picture of the size for the upload type, after the clicks on the given buttons; the saved picture, or null. */
    static Bitmap crop(int width, int height, int uploadType, int... clicks) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = MineFragmentTest.writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"), width, height);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentHelper.cropImage(host, photo.getPath(), uploadType);
        CropImageActivity crop = (CropImageActivity) Screens.next(host);
        for (int id : clicks) {
            crop.findViewById(id).performClick();
        }
        crop.findViewById(R.id.rightText).performClick();
        Screens.await(crop::isFinishing);
        if (shadowOf(crop).getResultCode() != Activity.RESULT_OK) {
            return null;
        }
        return BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("EXTRA_CROP_IMAGE"));
    }

    @Test
    public void turnedPictureIsCroppedAtTheTypesRatioAndReturned() throws Exception {
        Bitmap saved = crop(400, 300, 2, R.id.rotate_right);

        assertEquals(300, saved.getWidth());
        assertEquals(16 / 9f, saved.getWidth() / (float) saved.getHeight(), 0.05);
    }
}
