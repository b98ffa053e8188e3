/*
 * Drives the Mine tab of MainActivity under Robolectric. Each test saves an account from the
 * server's account JSON into UserSession, opens the tab with mineTab, and finds the MineFragment
 * view through ScheduleCalendarFragmentTest.fragment. It then clicks views and checks the started
 * intents, dialogs, calls recorded by the server and the session state. The avatar test follows
 * one chain: choice dialog, permission step, camera intent, a picture that writePicture puts at
 * the camera's output, the crop activity and its result, then the server's avatar and the
 * ImageView. writePicture and mountStorage are public static so ImagePickActivityTest reuses them
 * for its gallery and camera pictures.
 */
package app.flight.calendar;

import static app.flight.calendar.ScheduleCalendarFragmentTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.alveza.common.image.ImagePickActivityTest;
import com.alveza.lxy.activity.CropImageActivity;
import com.alveza.lxy.activity.LoginActivity;
import com.alveza.lxy.activity.SetActivity;
import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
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

    /**
     * Application-wide server object; the accounts, avatars, feedback and calls it records are
     * what the tests assert on.
     */
    private final ApiStandIn server = TestGlobalApplication.server;

    /** Writes a JPEG picture of the size, as a camera would, to a file (or a file-provider Uri of external storage). */
    public static File writePicture(Object target, int width, int height) throws Exception {
        // A File is used as is; otherwise the target is cast to Uri and its path, with a leading
        // /external/ removed, is resolved under external storage. For example, Uri path
        // /external/Pictures/x.jpg maps to <storage>/Pictures/x.jpg. Any other type fails the
        // cast.
        File file = target instanceof File ? (File) target
                : new File(Environment.getExternalStorageDirectory(), ((Uri) target).getPath().replaceFirst("^/external/", ""));
        // A solid blue ARGB_8888 bitmap gives the file real pixel dimensions to decode, for
        // example 800 by 600 in the avatar test.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Creates missing parent folders so the stream can open; the mkdirs result is not checked,
        // so a failure surfaces as an exception from FileOutputStream.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream, so the file is complete
            // before the caller reads it.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Mounts external storage (a new folder in each test). */
    public static void mountStorage() {
        // Sets the shadow storage state, so code that reads getExternalStorageState sees
        // MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Storage is mounted before the activity is built, so any storage state read during setup
     * already reads mounted. setup runs create, start and resume, and the tab click attaches
     * MineFragment before callers look it up.
     */
    static MainActivity mineTab() {
        mountStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        return main;
    }

    @Test
    public void newAvatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        // The first test account becomes the session, so the tab shows that account's name and
        // staff number.
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        // Both permissions are granted before the tab opens, so the permission step passes with
        // nothing to ask.
        shadowOf(TestGlobalApplication.getGlobalApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = mineTab();
        View tab = fragment(main, MineFragment.class).requireView();
        // Name and staff number come from the saved account.
        assertEquals("张敏", ((TextView) tab.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("S001", ((TextView) tab.findViewById(R.id.tvUserNo)).getText().toString());

        // Tapping the avatar opens a choice dialog; item 0 of ll_items is the camera entry, as the
        // capture action asserted below shows.
        tab.findViewById(R.id.ivUserAvatar).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ((ViewGroup) choice.findViewById(R.id.ll_items)).getChildAt(0).findViewById(R.id.ll_item_click).performClick();
        Screens.next(main); // the permission step, all granted
        // The camera intent carries an EXTRA_OUTPUT target; writePicture fills it as a camera app
        // would, and the result is then delivered with null data.
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        // The camera result makes the tab start the crop screen; the test builds that activity
        // from the same intent and taps rightText to finish it.
        Intent cropRequest = shadowOf(main).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        crop.findViewById(R.id.rightText).performClick();
        // Waits until the crop activity is finishing, so its result intent is set before it is
        // handed back to main.
        Screens.await(crop::isFinishing);
        shadowOf(main).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The upload is asynchronous, so the test waits until the session's avatar equals what the
        // server stored for the account.
        Screens.await(() -> server.avatarOf("13800000001").equals(UserSession.getAccount().avatar));
        assertEquals(server.avatarOf("13800000001"), UserSession.getAccount().avatar);
        ImageView avatar = tab.findViewById(R.id.ivUserAvatar);
        // Image loading is asynchronous too, so the drawable is awaited before the assertion.
        Screens.await(() -> avatar.getDrawable() != null);
        assertNotNull(avatar.getDrawable());

        // a cancelled capture wrote no picture: nothing goes to the crop
        tab.findViewById(R.id.ivUserAvatar).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(0).findViewById(R.id.ll_item_click).performClick();
        // Same route to the camera again; the permissions are still held.
        Screens.next(main);
        Intent cancelled = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED must start nothing, so the queue of started activities is empty.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storageAllowedInThePromptOpensTheChooserAndAnAlbumPictureGoesToTheCrop() throws Exception {
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        // One album picture is written under DCIM and listed as the only gallery entry;
        // Gallery.pictures is a static list, so it is cleared first.
        File picture = writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 400, 300);
        ImagePickActivityTest.Gallery.pictures.clear();
        ImagePickActivityTest.Gallery.pictures.add(picture);
        Robolectric.setupContentProvider(ImagePickActivityTest.Gallery.class, "media");
        MainActivity main = mineTab();
        View tab = fragment(main, MineFragment.class).requireView();

        tab.findViewById(R.id.ivUserAvatar).performClick();
        // No permission is granted in this test, so tapping the avatar asks for storage first and
        // shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest prompt = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, prompt.requestedPermissions[0]);
        // The grant is recorded before the result callback, so any permission check made in the
        // callback sees it.
        shadowOf(TestGlobalApplication.getGlobalApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the prompt's answer straight to main; the choice dialog then appears
        // asynchronously.
        main.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog choice = ShadowDialog.getLatestDialog();
        ((ViewGroup) choice.findViewById(R.id.ll_items)).getChildAt(2).findViewById(R.id.ll_item_click).performClick();
        // Item 2 of the choice list starts an ACTION_PICK intent.
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The picked Uri is media id 1. Gallery answers _data with the file path, so the crop
        // intent must carry picture's path in EXTRA_PHOTO_FILE.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.getStringExtra("EXTRA_PHOTO_FILE"));
    }

    @Test
    public void feedbackIsSentUnlessEmpty() throws Exception {
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        View tab = fragment(mineTab(), MineFragment.class).requireView();
        TextView feedback = tab.findViewById(R.id.edt_feedback);

        // The first click sends with an empty box; only one feedback call is expected in the end,
        // so this click must send nothing.
        tab.findViewById(R.id.btn_send).performClick();
        ((TextView) tab.findViewById(R.id.edt_feedback_phone)).setText("13900000009");
        // Leading and trailing spaces are trimmed before sending, as the content assertion shows.
        feedback.setText(" 菜品很好 ");
        tab.findViewById(R.id.btn_send).performClick();
        // The box is cleared after a successful send, so waiting on that marks the request as
        // done.
        Screens.await(() -> feedback.getText().length() == 0);

        assertEquals(1, server.calls("1.0/system/feedback").size());
        assertEquals("菜品很好", server.feedback().get(0).get("content"));
        assertEquals("13900000009", server.feedback().get(0).get("phone"));
    }

    @Test
    public void settingsPolicyLinksAndLogoutOpenTheirScreens() throws Exception {
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        MainActivity main = mineTab();
        View tab = fragment(main, MineFragment.class).requireView();

        // Each click starts one activity, and getNextStartedActivity takes them in order, so each
        // check must follow its own click.
        tab.findViewById(R.id.iv_set).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.tv_privacy_agreement).performClick();
        // Privacy and service links open the web view with the page address in EXTRA_WEBVIEW_URL.
        assertEquals("http://service.example/about/2.html", shadowOf(main).getNextStartedActivity().getStringExtra("EXTRA_WEBVIEW_URL"));
        tab.findViewById(R.id.tv_user_service).performClick();
        assertEquals("http://service.example/about/1.html", shadowOf(main).getNextStartedActivity().getStringExtra("EXTRA_WEBVIEW_URL"));
        // Logout starts the login screen and also clears the session.
        tab.findViewById(R.id.btn_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn());
    }
}
