package app.flight.calendar;

import static app.flight.calendar.ScheduleCalendarFragmentTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.common.utils.Account;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.activity.CropImageActivity;
import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.core.base.helper.UserSession;
import stubs.server.ApiStandIn;

/** J13: the Mine tab shows the session's staff member; a new avatar goes camera -> crop -> upload -> shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest {

    private final ApiStandIn server = TestGlobalApplication.server;

    /** Writes a JPEG picture of the size, as a camera would, to a file (or a file-provider Uri of external storage). */
    public static File writePicture(Object target, int width, int height) throws Exception {
        File file = target instanceof File ? (File) target
                : new File(Environment.getExternalStorageDirectory(), ((Uri) target).getPath().replaceFirst("^/external/", ""));
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static MainActivity mineTab() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        return main;
    }

    @Test
    public void newAvatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        shadowOf(TestGlobalApplication.getGlobalApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = mineTab();
        View tab = fragment(main, MineFragment.class).requireView();
        assertEquals("张敏", ((TextView) tab.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("S001", ((TextView) tab.findViewById(R.id.tvUserNo)).getText().toString());

        tab.findViewById(R.id.ivUserAvatar).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ((ViewGroup) choice.findViewById(R.id.ll_items)).getChildAt(0).findViewById(R.id.ll_item_click).performClick();
        Screens.next(main); // the permission step, all granted
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropRequest = shadowOf(main).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        crop.findViewById(R.id.rightText).performClick();
        Screens.await(crop::isFinishing);
        shadowOf(main).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        Screens.await(() -> !server.avatarOf("13800000001").isEmpty());
        Screens.await(() -> server.avatarOf("13800000001").equals(UserSession.getAccount().avatar));
        assertEquals(server.avatarOf("13800000001"), UserSession.getAccount().avatar);
        ImageView avatar = tab.findViewById(R.id.ivUserAvatar);
        Screens.await(() -> avatar.getDrawable() != null);
        assertNotNull(avatar.getDrawable());
    }
}
