package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import com.alveza.lxy.R;
import com.alveza.lxy.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.flight.calendar.MineFragmentTest;
import app.util.IntentHelper;

/** J25: the crop screen, opened by IntentHelper.cropImage, turns, crops at the upload type's ratio and returns the saved file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /** The crop screen on a new picture of the size, opened for the upload type as a caller opens it. */
    static CropImageActivity open(int width, int height, int uploadType) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = MineFragmentTest.writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"), width, height);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentHelper.cropImage(host, photo.getPath(), uploadType);
        return (CropImageActivity) Screens.next(host);
    }

    /** Saves the crop; the picture returned. */
    static Bitmap save(CropImageActivity crop) throws Exception {
        crop.findViewById(R.id.rightText).performClick();
        Screens.await(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("EXTRA_CROP_IMAGE"));
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void turnedPictureIsCroppedAtTheTypesRatioAndReturned() throws Exception {
        CropImageActivity crop = open(400, 300, 2);
        crop.findViewById(R.id.rotate_right).performClick();
        Screens.advance(100); // the turned picture is laid out before the user can tap save
        Bitmap saved = save(crop);

        assertEquals(300, saved.getWidth());
        assertEquals(16 / 9f, saved.getWidth() / (float) saved.getHeight(), 0.05);
    }

    @Test
    public void avatarIsSquareAPortraitThreeByFourAndATinyPictureIsRefused() throws Exception {
        Bitmap avatar = save(open(400, 300, 1));
        assertEquals(avatar.getWidth(), avatar.getHeight());
        Bitmap portrait = save(open(400, 300, 4));
        assertEquals(3 / 4f, portrait.getWidth() / (float) portrait.getHeight(), 0.02);

        CropImageActivity tiny = open(100, 300, 1);
        assertEquals("请选择宽或高不能小于120图片", toast());
        tiny.findViewById(R.id.rightText).performClick();
        assertEquals("请先选择图片后,再保存图片", toast());
        assertFalse(tiny.isFinishing());
        assertTrue(tiny.findViewById(R.id.rightText).isEnabled()); // save can be tapped again
    }
}
