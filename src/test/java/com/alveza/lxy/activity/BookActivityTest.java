package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.lxy.QueryProvider;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;
import com.necer.calendar.Miui10Calendar;
import com.valrarix.custom.widget.picker.activity.ChineseDatePickerActivity;
import com.valrarix.custom.widget.picker.activity.WheelActivity;
import com.valrarix.custom.widget.picker.wheel.WheelView;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dialog.ChoiceDialog;
import app.util.ImageCompressor;
import common.util.ImageFileItem;
import lib.core.base.utils.PhotoFileUtils;
import stubs.server.ApiStandIn;

/** J8: the booking form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;
    /**
     * Read once per test instance, so each test compares against the day it started on.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void signIn() {
        // Signs in through the Bookings helper.
        Bookings.signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both permissions are granted up front, so the permission step passes straight through to
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The form as the calendar opens it for a free half, once its ready answers are in. */
    private BookActivity form(Intent intent) throws InterruptedException {
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        // Advances the scheduled clock by 100 ms so the form's posted work runs before the wait.
        Screens.advance(100);
        // Both the room types adapter and at least two ready calls must be in before a test
        // touches the form.
        Screens.await(() -> book.mRoomTypesAdatper != null && server.calls("1.0/order/ready").size() >= 2);
        return book;
    }

    private Intent forToday(int time) {
        // Puts the extras the calendar passes: the date, hall 1 and the time value given.
        return new Intent().putExtra("orderdate", today).putExtra("hallid", 1).putExtra("time", time);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void fill(Activity activity, String tables) {
        // The same name and a valid 11-digit phone for every fill; only the table count varies.
        type(activity, R.id.edt_book_name, "钱七");
        type(activity, R.id.txt_book_phone, "13712345678");
        type(activity, R.id.txt_room_num, tables);
    }

    private static String toast() {
        // Returns null when no toast has been shown, so an equals check on it fails instead of
        // throwing.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    private static void choose(int which) {
        ((ChoiceDialog) ShadowDialog.getLatestDialog()).itemContainer.getChildAt(which * 2).performClick();
    }

    /**
     * Builds a square JPEG at quality 100, either one flat colour, which compresses small, or
     * random pixels, which do not. For example, 1500 by 1500 noise comes out above 1,800,000
     * bytes.
     */
    private static byte[] jpeg(int size, boolean noise) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so the file size, the same on every run.
        Random random = new Random(7);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing in 0xff000000 keeps each pixel fully opaque, whatever the random colour.
            pixels[i] = noise ? 0xff000000 | random.nextInt(0xffffff) : 0xff3366cc;
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** The camera's part: it writes its photo where the app asked, and answers OK. */
    private static void takePhoto(BookActivity book) throws IOException {
        // The form asks for the camera with request code 200 and names its output through
        // EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(200, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under the "photo" folder of PhotoFileUtils' root, using the output
        // Uri's last segment as the file name.
        try (OutputStream out = new FileOutputStream(new File(new File(PhotoFileUtils.getRootPath(), "photo"), output.getLastPathSegment()))) {
            out.write(jpeg(64, false));
        }
        // The result carries no data, because the photo is already at the output location.
        shadowOf(book).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aBookingMadeOnTheFormIsHeldAndShownOnTheCalendar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Miui10Calendar calendar = main.findViewById(R.id.miui10Calendar);
        Screens.await(() -> !server.calls("1.0/dashboard/calendar").isEmpty());
        // Tapping today's cl_after cell on the calendar is what opens the form.
        Bookings.cell(calendar, today).findViewById(R.id.cl_after).performClick();
        // The form is built from the very intent the main screen started.
        BookActivity book = form(shadowOf(main).getNextStartedActivity());
        assertEquals(today.toString(), ((TextView) book.findViewById(R.id.txt_start_day)).getText().toString());

        book.findViewById(R.id.txt_dining_standard).performClick();
        WheelActivity wheel = (WheelActivity) Screens.next(book);
        // The wheel's second entry is the 3888 package.
        wheel.wheelView.setCurrentItem(1);
        wheel.okButton.performClick();
        assertEquals("豪华套餐 3888元/桌", ((TextView) book.findViewById(R.id.txt_dining_standard)).getText().toString());

        book.findViewById(R.id.iv_add_photo1).performClick();
        choose(0);
        Screens.next(book); // the permission step, which finds the camera allowed
        takePhoto(book);
        ImageView thumbnail = book.findViewById(R.id.iv_add_photo1);
        // The thumbnail only becomes a BitmapDrawable once the photo has been loaded.
        Screens.await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        fill(book, "12");
        type(book, R.id.txt_cash_pledge, "800");
        // Moving focus from the phone field to the name field sends a ready check that carries
        // start_day, which the next line waits for before sending.
        book.findViewById(R.id.txt_book_phone).requestFocus();
        book.findViewById(R.id.edt_book_name).requestFocus();
        Screens.await(() -> server.calls("1.0/order/ready").stream().anyMatch(call -> call.containsKey("start_day")));
        book.findViewById(R.id.btn_send).performClick();
        Screens.await(book::isFinishing);

        Map<String, Object> held = server.bookings().get(0);
        assertEquals(today.toString(), held.get("start_day"));
        assertEquals("钱七", held.get("contact"));
        assertEquals(12, held.get("package_id"));
        assertEquals(1, ((List<?>) held.get("files")).size());
        // One simulated second lets the calendar refresh; both halves of today then show the
        // disabled colour.
        Screens.advance(1000);
        Screens.await(() -> Bookings.colour(Bookings.cell(calendar, today).findViewById(R.id.cl_after)) == main.getColor(R.color.calendar_disabled));
        assertEquals(main.getColor(R.color.calendar_disabled), Bookings.colour(Bookings.cell(calendar, today).findViewById(R.id.cl_morn)));
    }

    /** The gallery of the device: a content Uri whose _data column names the photo's file. */
    public static class Gallery extends QueryProvider {
        /**
         * Static because Robolectric creates the provider instance; each test must set it before
         * any query.
         */
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever is asked, one row comes back whose _data is the photo's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{photo.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Test
    public void aLargeGalleryPhotoIsCompressedUploadedShownOpenedAndRemoved() throws Exception {
        Gallery.photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            out.write(jpeg(1500, true));
        }
        assertTrue(Gallery.photo.length() > 1800000L);
        // Registers the provider under the "media" authority, which the MediaStore Uri picked
        // below resolves to.
        Robolectric.setupContentProvider(Gallery.class, "media");
        BookActivity book = form(forToday(0));

        book.findViewById(R.id.iv_add_other_photo1).performClick();
        // The second entry of the choice dialog opens the gallery.
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(book).getNextStartedActivityForResult();
        shadowOf(book).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "42")));
        // The map key for the first "other" photo is 6; its key holds the uploaded URL.
        Screens.await(() -> book.getMFilePictureMap().containsKey(6));
        String url = book.getMFilePictureMap().get(6).getKey();
        int uploaded = server.file(url).length;
        // The file the server received is no larger than 1,800,000 bytes, while the source was
        // larger.
        assertTrue(uploaded > 0 && uploaded <= 1800000L);
        ImageView thumbnail = book.findViewById(R.id.iv_add_other_photo1);
        Screens.await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        thumbnail.performClick();
        // A tap opens PhotoActivity on the uploaded URL.
        Intent viewer = shadowOf(book).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra(PhotoActivity.EXTRA_IMAGE));

        // A long tap, then the first choice, removes the photo from the map and clears the
        // thumbnail.
        thumbnail.performLongClick();
        choose(0);
        assertTrue(book.getMFilePictureMap().isEmpty());
        assertFalse(thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aPhoneWithNoCameraAppIsToldSo() throws Exception {
        BookActivity book = form(forToday(0));
        // Makes startActivity fail when no app resolves the intent, so the camera cannot open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        book.findViewById(R.id.iv_add_photo1).performClick();
        choose(0);
        Screens.next(book); // the permission step, which finds the camera allowed
        assertEquals("无法打开相机！", toast());
    }

    private static ImageFileItem photo(String name) throws IOException {
        ImageFileItem item = new ImageFileItem();
        // Each item points at its own noisy 200 by 200 JPEG in the cache folder.
        item.setFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
        try (FileOutputStream out = new FileOutputStream(item.getFile())) {
            out.write(jpeg(200, true));
        }
        return item;
    }

    @Test
    public void eachPhotoOfABatchIsCompressedToItsOwnFileAndEachBatchStartsAfresh() throws Exception {
        List<List<ImageFileItem>> done = new CopyOnWriteArrayList<>();
        ImageCompressor.Callback callback = new ImageCompressor.Callback() {
            public void onStart() {
            }

            public void onComplete(List<ImageFileItem> compressed) {
                done.add(new ArrayList<>(compressed));
            }
        };
        ImageCompressor compressor = new ImageCompressor(RuntimeEnvironment.getApplication(), 1000L);
        // An empty batch with a null callback must not fail or leave state that spoils the batch
        // after it.
        compressor.compressFiles(new ArrayList<>(), null);
        compressor.compressFiles(Arrays.asList(photo("a.jpg"), photo("b.jpg")), callback);
        Screens.await(() -> done.size() == 1);
        assertEquals(2, done.get(0).size());
        // The two photos must be compressed to different files.
        assertNotEquals(done.get(0).get(0).getFile(), done.get(0).get(1).getFile());

        compressor.compressFiles(Arrays.asList(photo("c.jpg")), callback);
        Screens.await(() -> done.size() == 2);
        // The second batch reports only its own photo, not the ones from the first.
        assertEquals(1, done.get(1).size());
    }

    @Test
    public void editingAnOrderFillsTheFormAndSavesTheSameOrder() throws Exception {
        // Holds an order directly, then loads its preview through the API the app uses, as the
        // order screen would pass it.
        Bookings.hold(false, 1, today, "noon", "noon", "500");
        String id = (String) server.bookings().get(0).get("id");
        Intent intent = new Intent().putExtra("orderinfodata",
                RxHelper.apiService().getOrderPreview(id).blockingFirst().data).putExtra("hallid", 1);
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();

        // The form opens filled from the order's data, deposit included.
        assertEquals("赵六", ((TextView) book.findViewById(R.id.edt_book_name)).getText().toString());
        assertEquals(today.toString(), ((TextView) book.findViewById(R.id.txt_start_day)).getText().toString());
        assertEquals("500", ((TextView) book.findViewById(R.id.txt_cash_pledge)).getText().toString());
        type(book, R.id.txt_book_phone, "13800138000");
        book.findViewById(R.id.btn_send).performClick();
        Screens.await(book::isFinishing);

        // Saving updates the held order instead of adding one: there is still one booking, and the
        // second add call carries its order_id.
        assertEquals(1, server.bookings().size());
        assertEquals("13800138000", server.bookings().get(0).get("phone"));
        assertEquals(id, server.calls("1.1/order/add").get(1).get("order_id"));
    }

    // ---- rules ----

    @Test
    public void theFormRefusesMissingNameBadPhoneAndMissingTables() throws Exception {
        // Each step fixes the previous fault and adds the next one, so each toast belongs to a
        // single rule.
        BookActivity book = form(forToday(1));

        type(book, R.id.txt_book_phone, "13712345678");
        type(book, R.id.txt_room_num, "5");
        book.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入预订人信息", toast());

        type(book, R.id.edt_book_name, "钱七");
        type(book, R.id.txt_book_phone, "1234");
        book.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入正确的手机号", toast());

        type(book, R.id.txt_book_phone, "13712345678");
        type(book, R.id.txt_room_num, "");
        book.findViewById(R.id.btn_send).performClick();
        // Lets any queued work run, so an empty add log shows that no request was sent.
        Screens.advance(100);
        assertTrue(server.calls("1.1/order/add").isEmpty());
        assertFalse(book.isFinishing());
    }

    @Test
    public void aHalfHeldByAnotherBookingIsRefusedAndTheFormStays() throws Exception {
        Bookings.hold(false, 1, today, "noon", "even", "300");
        BookActivity book = form(forToday(0));
        // Leaving and re-entering the name field sends the ready check, which finds the half
        // already held.
        book.findViewById(R.id.edt_book_name).clearFocus();
        book.findViewById(R.id.edt_book_name).requestFocus();
        Screens.await(() -> "该时段已有预订".equals(toast()));
        assertEquals("该时段已有预订", toast());
        // Clears the toast so the wait below needs a fresh refusal from the send button.
        ShadowToast.reset();

        fill(book, "10");
        book.findViewById(R.id.btn_send).performClick();
        Screens.await(() -> "该时段已有预订".equals(toast()));
        assertFalse(book.isFinishing());
        assertEquals(1, server.bookings().size());
    }

    @Test
    public void aTableCountOverTheHallsLimitIsClearedUnlessTheActCountsPeople() throws Exception {
        BookActivity book = form(forToday(1));

        // 61 is over the hall's 60 tables, so the field is cleared as soon as the text changes.
        type(book, R.id.txt_room_num, "61");
        assertEquals("不能大于最大桌数60", toast());
        assertEquals("", ((TextView) book.findViewById(R.id.txt_room_num)).getText().toString());

        ((GridView) book.findViewById(R.id.grd_room_types)).performItemClick(null, 2, 3);
        type(book, R.id.txt_room_num, "200");
        assertEquals("200", ((TextView) book.findViewById(R.id.txt_room_num)).getText().toString());
    }

    /** Picks today's date moved by whole years on the date picker that the row opens; the alert shown, if any. */
    private static CharSequence pickDate(BookActivity book, int row, int years) {
        book.findViewById(row).performClick();
        ChineseDatePickerActivity picker = (ChineseDatePickerActivity) Screens.next(book);
        ((WheelView) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0)).setCurrentItem(20 + years);
        // An alert counts only if the OK click made a new dialog the latest one; otherwise null is
        // returned.
        Dialog before = ShadowDialog.getLatestDialog();
        picker.positiveButton.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        return alert == before ? null : ((TextView) alert.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void aStartBeforeTodayOrAfterTheEndIsRefused() throws Exception {
        BookActivity book = form(forToday(0));
        TextView start = book.findViewById(R.id.txt_start_day);
        TextView end = book.findViewById(R.id.txt_end_day);

        // A start a year back is refused, and the shown start date stays today.
        assertEquals("开始时间不能小于当前日期", pickDate(book, R.id.ll_start_day, -1));
        assertEquals(today.toString(), start.getText().toString());

        ((GridView) book.findViewById(R.id.grd_room_types)).performItemClick(null, 2, 3);
        assertEquals(View.VISIBLE, book.findViewById(R.id.ll_end_date_time).getVisibility());
        assertNull(pickDate(book, R.id.ll_end_day, 0));
        // The end date is shown without zero-padding of month or day, unlike the start date's
        // toString form.
        assertEquals(today.getYear() + "-" + today.getMonthOfYear() + "-" + today.getDayOfMonth(), end.getText().toString());
        // A start a year after the chosen end is refused, and the start stays today.
        assertEquals("开始时间不能小于结束时间", pickDate(book, R.id.ll_start_day, 1));
        assertEquals(today.toString(), start.getText().toString());
    }
}
