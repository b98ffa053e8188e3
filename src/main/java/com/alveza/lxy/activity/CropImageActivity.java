/*
 * Lets the user crop a photo file named in the launching intent and returns the saved crop's path
 * as the result. onCreate reads the upload type, which decides resizing on save, the crop ratio
 * and the dialog text. It then wires the title bar, reads the intent extras and decodes the
 * rotated photo into sourceBitmap for the crop view. readIntentExtras has to run before loadImage,
 * because loadImage reads photoFile and uploadSize. Confirm runs a background task that crops,
 * optionally scales, saves to a new photo file and finishes with RESULT_OK.
 */
package com.alveza.lxy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.alveza.datasdk.R;
import com.alveza.lxy.app.BaseActivity;

import app.util.ImageUtils;
import lib.core.base.utils.PhotoFileUtils;
import app.dialog.LoadingDialog;
import shared.module.app.task.TaskUtils;
import com.hjq.toast.ToastUtils;

import java.io.File;

/**
 * 图像裁切界面
 */
@SuppressWarnings("deprecation")
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * loadImage rejects an image narrower or shorter than this with a toast, and then leaves
     * cropImageView unset.
     */
    public int minSize = 120;// 限制上传的图片大小
    /**
     * Degrees added to the picture's own stored rotation when decoding; nothing in this class
     * changes it from 0.
     */
    public int extraRotation = 0;

    /**
     * 大图
     */
    public Bitmap sourceBitmap;

    /**
     * Read from EXTRA_CROPIMAGE_UPLOADSIZE (640 when absent); passed to decodeFile and used as the
     * target square side when resizeOnSave is on.
     */
    public int uploadSize = 0;
    public File photoFile;

    public File cropFile;
    /**
     * onCreate overwrites this initial value: it ends up true only for upload type 1.
     */
    public boolean resizeOnSave = true;
    public CropImageView cropImageView;

    public TextView cancelButton;
    public TextView confirmButton;
    public View rotateLeftButton;
    public View rotateRightButton;
    public TextView titleView;
    public int uploadType;
    public LoadingDialog loadingDialog = null;

    /**
     * Only saved and restored with instance state; loadImage sets the crop view's ratio from
     * uploadType, not from these fields.
     */
    public int aspectRatioX = 10;
    public int aspectRatioY = 10;

    /**
     * Scales b to exactly width by high, returns b unchanged when it is narrower than width, and
     * returns null for a null b. Example: 1280x720 with 640, 640 gives scales 0.5 and about 0.889,
     * so the output is 640x640.
     */
    public static Bitmap CutPicture(Bitmap b, int width, int high) {
        //bitmap不为null
        if (b != null) {
            int w = b.getWidth();
            int h = b.getHeight();
            // Only the width is compared, so a wide but short image still goes on and its height
            // is scaled to high.
            if (w < width) {
                return b;
            }

            int newWidth = width;
            int newHeight = high;
            //计算缩放比例
            float scaleWidth = ((float) newWidth) / w;
            float scaleHeight = ((float) newHeight) / h;
            //取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            //得到新的图片
            Bitmap newbm = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
            return newbm;
        }
        return null;
    }

    @Override
    public boolean showHeadBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Type 1 is the default when the extra is absent.
        uploadType = getIntent().getIntExtra("EXTRA_UPLOAD_TYPE", 1);
        resizeOnSave = false;
        if (uploadType == 1) {
            resizeOnSave = true;
        }

        String sourcePhoto = getIntent().getStringExtra("EXTRA_PHOTO_SOURCE");

        initTitleBar();

        readIntentExtras();
        // Exceptions from loadImage are only printed, so the activity stays open and cropImageView
        // may still be null; the confirm handler checks for that.
        try {
            loadImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it does not outlive the window.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        releaseBitmap();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause during a running crop hides the progress dialog, but the task keeps going.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys that are missing from the bundle read as 0.
        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }

    @Override
    public void onClick(View v) {
        // Rotate buttons are wired before loadImage may set cropImageView, so both cases check it
        // for null.
        switch (v.getId()) {

            case R.id.rotate_left:
                if (cropImageView != null) {
                    cropImageView.rotateImage(-90);
                }
                break;
            case R.id.rotate_right:
                if (cropImageView != null) {
                    cropImageView.rotateImage(90);
                }
                break;
        }
    }

    public final void loadImage() {
        // decodeFile gets uploadSize along with the file.
        sourceBitmap = null;
        // 按拍摄角度加额外角度旋转解码后的图片
        sourceBitmap = ImageUtils.rotateBitmap(ImageUtils.decodeFile(photoFile, uploadSize),
                ImageUtils.readPictureDegree(photoFile) + extraRotation);
        // A failed decode finishes the activity without setting any result.
        if (sourceBitmap == null) {
            finish();
            return;
        }
        // Example: a 100x500 picture with minSize 120 shows the toast and returns here, so a later
        // confirm shows the select-a-picture toast.
        if (sourceBitmap.getWidth() < minSize || sourceBitmap.getHeight() < minSize) {
            /** 限制最小为120的图片 */
            ToastUtils.show("请选择宽或高不能小于" + minSize + "图片");
            return;
        }
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);

        if (sourceBitmap != null) {
            cropImageView.setImageBitmap(sourceBitmap);
        }

        // Type 1 is 1:1, 2 is 16:9, 3 is 9:16 and 4 is 3:4; any other type keeps the crop view's
        // own ratio.
        if (uploadType == 1) {
            cropImageView.setAspectRatio(1, 1);
        } else if (uploadType == 2) {
            cropImageView.setAspectRatio(16, 9);
        } else if (uploadType == 3) {
            cropImageView.setAspectRatio(9, 16);
        }

        if (uploadType == 4) {
            cropImageView.setAspectRatio(3, 4);
        }
    }

    public final void initTitleBar() {
        cancelButton = (TextView) findViewById(R.id.leftText);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton = (TextView) findViewById(R.id.rightText);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.Rescue);
        confirmButton.setCompoundDrawables(null, null, null, null);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps can't start a second crop task. It is turned
                // back on when no SD card is available, no picture is shown or the crop fails.
                confirmButton.setEnabled(false);
                // With no storage available the button is turned back on and nothing is shown.
                if (!PhotoFileUtils.isStorageAvailable()) {
                    confirmButton.setEnabled(true);
                    return;
                }
                // A fresh file name for each confirm, so earlier crops are not overwritten.
                cropFile = PhotoFileUtils.getNewPhotoFilename();

                if (cropFile != null) {
                    if (cropImageView == null) {
                        ToastUtils.show("请先选择图片后,再保存图片");
                        confirmButton.setEnabled(true);
                        return;
                    }
                    AsyncTask cutPicTask = new AsyncTask<String, Integer, String>() {
                        @Override
                        public String doInBackground(String... params) {
                            // Runs off the main thread on a bitmap of its own, so onDestroy still
                            // recycles only the decoded sourceBitmap. Returns the saved path, or
                            // null when there is no crop.
                            Bitmap cropped = cropImageView.getCroppedImage();
                            // Only type 1 resizes, and its crop is held at 1:1, so scaling to an
                            // uploadSize square keeps proportions. A crop narrower than uploadSize
                            // is saved at its own size.
                            if (resizeOnSave) {
                                cropped = CropImageActivity.CutPicture(cropped, uploadSize, uploadSize);
                            }
                            if (cropped != null) {
                                ImageUtils.saveBitmap(cropped, cropFile);
                                return cropFile.getAbsolutePath();
                            }
                            return null;
                        }

                        @Override
                        public void onPreExecute() {
                            // Types 3, 4 and any others share the generic processing text.
                            if (uploadType == 1) {
                                loadingDialog = new LoadingDialog(CropImageActivity.this,
                                        getResources().getString(R.string.Processingofheadimage));
                            } else if (uploadType == 2) {
                                loadingDialog = new LoadingDialog(CropImageActivity.this,
                                        getResources().getString(R.string.Processingofthepicture_covers2));
                            } else {
                                loadingDialog = new LoadingDialog(CropImageActivity.this, getResources().getString(R.string.Processingofpictures));
                            }
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                            confirmButton.setEnabled(false);
                        }

                        @Override
                        public void onPostExecute(String s) {
                            // Success is judged only by a non-null crop. The saved file's path
                            // goes back to the caller under EXTRA_CROP_IMAGE.
                            if (s != null) {
                                // On success the dialog is not dismissed here; onPause and
                                // onDestroy dismiss it as the activity finishes.
                                confirmButton.setEnabled(true);
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_CROP_IMAGE", cropFile.getAbsolutePath());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                confirmButton.setEnabled(true);
                                Toast.makeText(CropImageActivity.this,
                                        getResources().getString(R.string.Processingof),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // The empty string is the single task parameter, which doInBackground ignores.
                    TaskUtils.execute(cutPicTask, "");//执行
                }
            }
        });
        // The title id comes from butterknife's R class, not the app's.
        titleView = (TextView) findViewById(butterknife.R.id.title);
        titleView.setText(R.string.clip_image);
    }

    public void releaseBitmap() {
        // The null guard and the reset below make repeated calls harmless.
        if (sourceBitmap == null) {
            return;
        }
        sourceBitmap.recycle();
        sourceBitmap = null;
    }

    public final void readIntentExtras() {

        // The caller must supply EXTRA_PHOTO_FILE: new File with a null path throws, and this call
        // sits outside onCreate's try.
        photoFile = new File(getIntent().getStringExtra("EXTRA_PHOTO_FILE"));
        uploadSize = getIntent().getIntExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
        boolean maintainAspectRatio = getIntent().getBooleanExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", false);
        boolean detectFaces = getIntent().getBooleanExtra("EXTRA_CROPIMAGE_DETECTFACES", false);

        // These buttons use the activity's onClick, which dispatches on the view id.
        rotateRightButton = findViewById(R.id.rotate_right);
        rotateLeftButton = findViewById(R.id.rotate_left);
        rotateRightButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
    }
}
