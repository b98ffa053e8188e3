/*
 * Tests ImagePickActivity as started through its static comeIn, over a Gallery content provider
 * registered under the media authority. Before each test, storage is mounted, three JPEGs are
 * written into two folders and listed in Gallery.pictures, and a plain host activity is built.
 * picker takes the started picker, waits for its grid and lays it out. The tests pick from a
 * folder, preview, hit the selection limit, crop a single pick, go from a refused camera
 * permission to settings and back, and take a photo across a recreation. Each one checks the path
 * list in the result intent.
 */
package com.alveza.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alveza.common.R;
import com.alveza.lxy.QueryProvider;
import com.alveza.lxy.Screens;
import com.alveza.lxy.activity.CropImageActivity;
import com.alveza.lxy.app.TestGlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.flight.calendar.MineFragmentTest;

/** J24: the image picker, started by its public comeIn as a caller would, over the device's gallery (MediaStore). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickActivityTest {

    /** The device's media provider: every picture file listed, newest first, with the columns asked for. */
    public static class Gallery extends QueryProvider {
        /**
         * Static so tests fill it before the provider is queried; list order is the order written,
         * and the cursor reverses it.
         */
        public static final List<File> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the projection the caller asks for, in the same order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walks from the last file down, so the last one added comes first: a, b, c gives rows
            // c, b, a.
            for (int i = pictures.size() - 1; i >= 0; i--) {
                File file = pictures.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // Each column is answered by name: display name, path, a fixed JPEG type, file
                    // size, and the list index for any other column such as an id. The index is
                    // the original position, so c has id 2.
                    row[c] = projection[c].equals("_display_name") ? file.getName() : projection[c].equals("_data") ? file.getPath()
                            : projection[c].equals("mime_type") ? "image/jpeg" : projection[c].equals("_size") ? file.length() : i;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private Activity host;

    @Before
    public void gallery() throws Exception {
        MineFragmentTest.mountStorage();
        File storage = Environment.getExternalStorageDirectory();
        Gallery.pictures.clear();
        // Writes a.jpg and b.jpg under DCIM/Camera and c.jpg under Pictures/Shots, each 400 by
        // 300, so the gallery has two folders.
        for (String name : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/Shots/c.jpg"}) {
            Gallery.pictures.add(MineFragmentTest.writePicture(new File(storage, name), 400, 300));
        }
        // The provider is registered after the list is filled.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // A plain Activity is the caller that comeIn starts the picker from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The picker the caller started, once its grid shows. */
    static ImagePickActivity picker(Activity host) throws InterruptedException {
        // Screens.next gives the activity the host started. The wait needs more than one grid item
        // because item 0 is the camera tile, as the tests' clicks on child 0 show.
        ImagePickActivity picker = (ImagePickActivity) Screens.next(host);
        RecyclerView grid = picker.findViewById(R.id.recycler);
        Screens.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        layout(grid);
        return picker;
    }

    public static RecyclerView layout(RecyclerView list) {
        // measure followed by a fixed 720 by 1280 layout makes RecyclerView create its child
        // views, so getChildAt returns rows without a real window.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** The first view of the type in the tree. */
    public static <T> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself, then each child subtree in order; null when
        // nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void picksFromAFolderPreviewsAndReturnsThePathsInOrder() throws Exception {
        // 6 is the selection limit, as the enter button's count shows.
        ImagePickActivity.comeIn(host, true, 6, 5);
        ImagePickActivity picker = picker(host);
        assertEquals("所有图片", text(picker, R.id.folderName));
        // Four grid items: the camera tile plus the three pictures.
        assertEquals(4, ((RecyclerView) picker.findViewById(R.id.recycler)).getAdapter().getItemCount());

        picker.findViewById(R.id.folder).performClick();
        RecyclerView folders = layout(picker.findViewById(R.id.recyclerFolder));
        // Three entries for the two folders written; entry 2 opens the Camera folder.
        assertEquals(3, folders.getAdapter().getItemCount());
        folders.getChildAt(2).performClick();
        assertEquals("Camera", text(picker, R.id.folderName));
        RecyclerView grid = layout(picker.findViewById(R.id.recycler));
        // In the Camera folder, children 1 and 2 are b and a after the camera tile; both are
        // ticked through handler, giving 2 of 6.
        grid.getChildAt(1).findViewById(R.id.handler).performClick();
        grid.getChildAt(2).findViewById(R.id.handler).performClick();
        assertEquals("确定(2/6)", text(picker, R.id.enter));

        picker.findViewById(R.id.preview).performClick();
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), preview.getComponent().getClassName());
        Activity show = Robolectric.buildActivity(ImageShowActivity.class, preview).setup().get();
        ImageShowView shown = find(show.getWindow().getDecorView(), ImageShowView.class);
        // The preview opens on the first of the two selected pictures.
        assertEquals("1/2", ((TextView) shown.getChildAt(1)).getText().toString());

        picker.findViewById(R.id.enter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Paths come back in the order ticked: b, then a.
        assertEquals(Arrays.asList(Gallery.pictures.get(1).getPath(), Gallery.pictures.get(0).getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ImagePickActivity.Data_selectImages));
    }

    @Test
    public void selectionStopsAtTheLimitAndSoDoesTheCamera() throws Exception {
        ImagePickActivity.comeIn(host, true, 1, 5);
        ImagePickActivity picker = picker(host);
        RecyclerView grid = picker.findViewById(R.id.recycler);

        // Child 1 is c, ticked by its handler. Tapping child 2's image does not add b, so the
        // count stays at 1 of 1.
        grid.getChildAt(1).findViewById(R.id.handler).performClick();
        grid.getChildAt(2).findViewById(R.id.iv).performClick();
        assertEquals("确定(1/1)", text(picker, R.id.enter));
        grid.getChildAt(0).performClick();
        // The queue is empty, so neither the image tap nor the camera tile started anything at the
        // limit.
        assertNull(shadowOf(picker).getNextStartedActivity());
        picker.findViewById(R.id.enter).performClick();
        assertEquals(Arrays.asList(Gallery.pictures.get(2).getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ImagePickActivity.Data_selectImages));
    }

    @Test
    public void singlePickIsCroppedWhenAsked() throws Exception {
        // Single pick with crop asked for: tapping a picture goes straight to the crop screen.
        ImagePickActivity.comeIn(host, false, true, 5);
        ImagePickActivity picker = picker(host);

        ((RecyclerView) picker.findViewById(R.id.recycler)).getChildAt(3).findViewById(R.id.iv).performClick();
        // Child 3 of the full grid is a, the first written, and its path goes to the crop as
        // EXTRA_PHOTO_FILE.
        Intent cropRequest = shadowOf(picker).getNextStartedActivity();
        assertEquals(Gallery.pictures.get(0).getPath(), cropRequest.getStringExtra("EXTRA_PHOTO_FILE"));
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        crop.findViewById(com.alveza.lxy.R.id.rightText).performClick();
        Screens.await(crop::isFinishing);
        // The crop's result is handed back, and the picker returns the cropped path from
        // EXTRA_CROP_IMAGE as its only image.
        shadowOf(picker).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        assertEquals(Arrays.asList(shadowOf(crop).getResultIntent().getStringExtra("EXTRA_CROP_IMAGE")),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ImagePickActivity.Data_selectImages));
    }

    @Test
    public void refusedCameraIsAskedForInSettingsThenThePhotoIsReturned() throws Exception {
        ImagePickActivity.comeIn(host, true, 6, 5);
        ImagePickActivity picker = picker(host);

        ((RecyclerView) picker.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // The camera tile starts a permission screen, and both permissions are answered with
        // PERMISSION_DENIED (-1).
        Activity prompt = Screens.next(picker);
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        // The denial shows a dialog; its first TextView holds the message and its first Button
        // opens the app's details settings.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("需要外部存储，摄像头权限", find(confirm.getWindow().getDecorView(), TextView.class).getText().toString());
        find(confirm.getWindow().getDecorView(), Button.class).performClick();
        Intent settings = shadowOf(picker).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Permissions are granted while in settings; on return, even with RESULT_CANCELED, the
        // picker starts the camera.
        shadowOf(TestGlobalApplication.getGlobalApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        // The photo written to EXTRA_OUTPUT comes back as the single path.
        File photo = MineFragmentTest.writePicture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 300);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(photo.getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ImagePickActivity.Data_selectImages));
    }

    @Test
    public void anInterruptedPromptIsNoGrant() throws Exception {
        ImagePickActivity.comeIn(host, true, 6, 5);
        ImagePickActivity picker = picker(host);

        ((RecyclerView) picker.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // An empty result array, as from an interrupted prompt, counts as a refusal and shows the
        // same dialog.
        Screens.next(picker).onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("需要外部存储，摄像头权限",
                find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).getText().toString());
    }

    @Test
    public void thePhotoIsReturnedWhenThePickerWasRecreatedMeanwhile() throws Exception {
        // Granted up front, so the camera tile starts the capture directly.
        shadowOf(TestGlobalApplication.getGlobalApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ImagePickActivity.comeIn(host, true, 6, 5);
        // Built by hand from the host's started intent, so an ActivityController is kept for
        // recreate.
        ActivityController<ImagePickActivity> controller =
                Robolectric.buildActivity(ImagePickActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recycler);
        Screens.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        layout(grid).getChildAt(0).performClick();
        // Keeps the request code so the result can be delivered to the new instance.
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        File photo = MineFragmentTest.writePicture(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 300);

        // recreate destroys and rebuilds the activity; the output location must survive this for
        // the photo path to be returned.
        ImagePickActivity picker = controller.recreate().get();
        // The result goes straight to the recreated instance with null data, as from a camera that
        // writes to EXTRA_OUTPUT.
        picker.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(photo.getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ImagePickActivity.Data_selectImages));
    }
}
