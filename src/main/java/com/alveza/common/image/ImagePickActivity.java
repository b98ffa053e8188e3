/*
 * Lets the user pick images from the device gallery or take a new photo, and returns their
 * absolute paths to the caller under Data_selectImages. onCreate reads the launch flags, sizes the
 * grid, wires the toolbar and starts ImageFolderLoader. The loader's cursor results are grouped by
 * parent directory, with an all-images folder put first. setCurrentFolder refills the shared
 * images list shown by ImageAdapter. In multi mode, taps toggle the adapter's selection list,
 * which drives the confirm and preview labels. In single mode, a tap returns the path at once or
 * opens the cropper, and the cameraFile field carries a capture from openCamera to
 * onActivityResult across recreation.
 */
package com.alveza.common.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveza.common.R;
import com.alveza.common.base.CommonBaseActivity;
import com.alveza.common.utils.PermissionUtils;
import com.alveza.lxy.activity.CropImageActivity;

import app.ui.helper.ActivityHelper;
import lib.core.base.image.ImageLoader;
import lib.core.base.image.ImageOption;
import lib.core.base.utils.PhotoFileUtils;
import utils.ScreenUtils;
import lib.core.base.widget.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picker screen built on CommonBaseActivity, whose inherited jump2Activity, destroyActivity,
 * showConfirmDialog and onResultCode it uses to launch screens, finish, and handle the permission
 * prompt.
 */
public class ImagePickActivity extends CommonBaseActivity {
    /**
     * Result key: the value is an ArrayList of absolute path strings. The other three keys are
     * launch extras read once in onCreate.
     */
    public static final String Data_selectImages = "Data_selectImages";
    public static final String Data_isMulti = "Data_isMulti";
    public static final String Data_isCropper = "Data_isCropper";
    public static final String Data_maxChoose = "Data_maxChoose";
    private ImageView backView;
    private TextView enterView;
    private TextView previewView;
    private RecyclerView recyclerView;
    /**
     * Target of the pending camera capture. It is set in openCamera and read when
     * CODE_JUMP_PREVIEW returns, and it stays null until the camera is first opened unless
     * restored from saved state.
     */
    private File cameraFile;
    /**
     * Passed by reference to FolderAdapter, so it is refilled in place by loadFolders rather than
     * replaced.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    /**
     * Passed by reference to ImageAdapter. setCurrentFolder clears and refills it, so the adapter
     * keeps seeing the current folder's contents.
     */
    private List<ImageItem> images = new ArrayList<>();
    private RelativeLayout folderLayout;
    private View folderChooseView;
    private RecyclerView folderRecycler;
    private View spacerView;
    private FolderAdapter folderAdapter;
    private TextView folderNameView;
    /**
     * Pixel edge of one grid cell, computed in onCreate and also used as the thumbnail size for
     * both grid and folder covers.
     */
    private int itemSize;
    private ImageAdapter imageAdapter;
    private boolean isMulti;
    private boolean isCropper;
    private int maxChoose;

    /**
     * Each overload starts the picker for a result. Extras left out fall back to the defaults in
     * onCreate: multi true, cropper false, limit 6.
     */
    public static void comeIn(Activity activity, boolean isMulti, int maxChoose, int requestCode) {
        Intent intent = new Intent(activity, ImagePickActivity.class);
        intent.putExtra(Data_isMulti, isMulti);
        intent.putExtra(Data_maxChoose, maxChoose);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * No limit is passed, so maxChoose falls back to 6.
     */
    public static void comeIn(Activity activity, boolean isMulti, int requestCode) {
        Intent intent = new Intent(activity, ImagePickActivity.class);
        intent.putExtra(Data_isMulti, isMulti);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The cropper flag only matters when isMulti is false, because cropping is reached only
     * through the single-tap path. maxChoose falls back to 6.
     */
    public static void comeIn(Activity activity, boolean isMulti, boolean isCropper, int requestCode) {
        Intent intent = new Intent(activity, ImagePickActivity.class);
        intent.putExtra(Data_isMulti, isMulti);
        intent.putExtra(Data_isCropper, isCropper);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * The picker layout carries its own back, confirm and preview controls, so the base header bar
     * is turned off.
     */
    @Override
    public boolean showHeadBar() {
        return false;
    }

    @Override
    public void onHelperAttached(ActivityHelper statusBarHelper) {
        statusBarHelper.statusBarColor(R.color.common_color_image_picker);
        statusBarHelper.statusBarDarkFont(true);
        statusBarHelper.apply();
    }

    /**
     * Reads isMulti and maxChoose, so onCreate must set those before calling this.
     */
    private void initView() {
        backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyActivity();
            }
        });
        enterView = findViewById(R.id.enter);
        // Confirm and preview exist only in multi mode. Single mode finishes on a tap instead.
        enterView.setVisibility(isMulti ? View.VISIBLE : View.GONE);
        enterView.setEnabled(false);
        // Starts disabled with a count of zero over the limit, for example "(0/6)" with the
        // default. The selection listener updates both label and enabled state later.
        enterView.setText("确定(0/" + maxChoose + ")");
        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths come back in the order they were selected. If the grid adapter does not
                // exist yet, because the folders have not loaded, an empty list is still returned
                // with RESULT_OK.
                ArrayList<String> choose = new ArrayList<>();
                if (imageAdapter != null) {
                    List<ImageItem> selected = imageAdapter.getSelectedImages();
                    for (ImageItem item : selected) {
                        choose.add(item.path);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra(Data_selectImages, choose);
                setResult(RESULT_OK, intent);
                destroyActivity();
            }
        });
        recyclerView = findViewById(R.id.recycler);
        folderChooseView = findViewById(R.id.folderChooseView);
        spacerView = findViewById(R.id.spacer);
        spacerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the folder header's handler, so a tap here toggles the folder panel
                // just as the header does.
                folderLayout.performClick();
            }
        });
        folderRecycler = findViewById(R.id.recyclerFolder);
        folderLayout = findViewById(R.id.folder);
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder adapter is built lazily on the first open. It holds the folders list
                // by reference, so the notifyDataSetChanged below picks up any reload.
                if (folderAdapter == null) {
                    folderAdapter = new FolderAdapter(ImagePickActivity.this, folders);
                    folderRecycler.setLayoutManager(new LinearLayoutManager(ImagePickActivity.this, LinearLayoutManager.VERTICAL, false));
                    folderRecycler.setAdapter(folderAdapter);
                    folderAdapter.setFolderClickListener(new OnFolderClickListener() {
                        @Override
                        public void onFolderClick(ImageFolder folder, int position) {
                            // The panel closes before the grid is swapped to the chosen folder.
                            folderChooseView.setVisibility(View.GONE);
                            setCurrentFolder(folder);
                        }
                    });
                }
                folderAdapter.notifyDataSetChanged();
                // Toggles the panel. Folder contents are refreshed before each toggle, including
                // when closing.
                if (folderChooseView.getVisibility() == View.VISIBLE) {
                    folderChooseView.setVisibility(View.GONE);
                } else {
                    folderChooseView.setVisibility(View.VISIBLE);
                }
            }
        });
        folderNameView = findViewById(R.id.folderName);
        previewView = findViewById(R.id.preview);
        previewView.setVisibility(isMulti ? View.VISIBLE : View.GONE);
        previewView.setEnabled(false);
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the grid adapter exists. Otherwise the selected paths open in
                // ImageShowActivity starting at index 0.
                if (imageAdapter != null) {
                    ArrayList<String> choose = new ArrayList<>();
                    List<ImageItem> selected = imageAdapter.getSelectedImages();
                    for (ImageItem item : selected) {
                        choose.add(item.path);
                    }
                    ImageShowActivity.showImages(ImagePickActivity.this, choose, 0);
                }
            }
        });
    }

    /**
     * Used as the permission-dialog type in checkPermission. When onResultCode delivers it, the
     * permission check runs again and the camera opens if access is now granted.
     */
    private static final int CODE_JUMP_CAMERA = 991;

    @Override
    public void onResultCode(int requestCode) {
        super.onResultCode(requestCode);
        if (requestCode == CODE_JUMP_CAMERA) {
            checkPermission(requestCode);
        }
    }

    private static final int CODE_JUMP_PREVIEW = 992;

    private static final int CODE_JUMP_CUT = 993;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CODE_JUMP_PREVIEW) {
            // The capture is accepted only as a readable, non-empty regular file. Otherwise
            // nothing is returned and the picker stays open. The media scanner is notified so the
            // new photo shows up in the gallery.
            if (cameraFile.exists() && cameraFile.isFile() && cameraFile.canRead() && cameraFile.length() > 0) {
                PhotoFileUtils.notifyMediaScanner(this, cameraFile);
                ArrayList<String> choose = new ArrayList<>();
                // The captured path comes first, then any selected paths. The camera cell refuses
                // to open once the selection is full, so with a limit of 6 and 5 selected the
                // result holds at most 6 paths.
                choose.add(cameraFile.getAbsolutePath());
                if (imageAdapter != null) {
                    List<ImageItem> selected = imageAdapter.getSelectedImages();
                    for (ImageItem item : selected) {
                        choose.add(item.path);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra(Data_selectImages, choose);
                setResult(RESULT_OK, intent);
                destroyActivity();
            }
        } else if (requestCode == CODE_JUMP_CUT) {
            // A crop result always yields a one-element list.
            ArrayList<String> choose = new ArrayList<>();
            // The cropper returns the cropped file's path under EXTRA_CROP_IMAGE.
            choose.add(data.getStringExtra("EXTRA_CROP_IMAGE"));
            Intent intent = new Intent();
            intent.putExtra(Data_selectImages, choose);
            setResult(RESULT_OK, intent);
            destroyActivity();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_image_picker);
        if (savedInstanceState != null) {
            // Restores the pending capture target so a result arriving after recreation can still
            // find the file.
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
        Intent intent = getIntent();
        isMulti = intent.getBooleanExtra(Data_isMulti, true);
        isCropper = intent.getBooleanExtra(Data_isCropper, false);
        maxChoose = intent.getIntExtra(Data_maxChoose, 6);
        // Three columns sharing the screen width minus 12dp, with integer division. For example,
        // on a 1080px screen where dpToPx(12) is 36, each cell is (1080 - 36) / 3 = 348px.
        itemSize = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(12)) / 3;
        initView();
        loadFolders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture result may reach a recreated picker.
        outState.putSerializable("cameraFile", cameraFile);
    }

    /**
     * Queries external-storage images and hands back folders grouped by parent directory. The
     * constructor registers it with loader id 0 at once, so creating one is enough to start
     * loading. Through initLoader, an existing loader with the same id is reused and its last data
     * delivered again.
     */
    public class ImageFolderLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        private final OnFoldersLoadedListener callback;
        private ArrayList<ImageFolder> folderList = new ArrayList<>();
        /**
         * The order matters: the columns are read below by index 0 to 6, and index 6 (date added)
         * is also the sort key.
         */
        private final String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DATE_ADDED
        };
        private final FragmentActivity activity;

        public ImageFolderLoader(FragmentActivity activity, OnFoldersLoadedListener callback) {
            this.activity = activity;
            this.callback = callback;
            activity.getSupportLoaderManager().initLoader(0, null, this);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Sorted by date added, newest first, so the all-images list starts with the newest
            // image and each folder's first-seen image is its newest.
            return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, projection[6] + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The same list instance is reused for every load, so it is cleared first. The
            // receiver must copy it rather than keep it.
            folderList.clear();
            // A null cursor is reported as an empty folder list.
            if (data == null) {
                if (callback != null) {
                    callback.onFoldersLoaded(folderList);
                }
                return;
            }
            //所有图片的集合,不分文件夹
            ArrayList<ImageItem> imageItems = new ArrayList<>();
            while (data.moveToNext()) {
                String imageName = data.getString(data.getColumnIndexOrThrow(projection[0]));
                String imagePath = data.getString(data.getColumnIndexOrThrow(projection[1]));
                File file = new File(imagePath);
                // Rows whose file is missing or empty are skipped, so the totals can be smaller
                // than the cursor's row count.
                if (!file.exists() || file.length() <= 0) {
                    continue;
                }
                long imageSize = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                int imageWidth = data.getInt(data.getColumnIndexOrThrow(projection[3]));
                int imageHeight = data.getInt(data.getColumnIndexOrThrow(projection[4]));
                String imageMimeType = data.getString(data.getColumnIndexOrThrow(projection[5]));
                long imageAddTime = data.getLong(data.getColumnIndexOrThrow(projection[6]));

                ImageItem imageItem = new ImageItem();
                imageItem.name = imageName;
                imageItem.path = imagePath;
                imageItem.size = imageSize;
                imageItem.width = imageWidth;
                imageItem.height = imageHeight;
                imageItem.mimeType = imageMimeType;
                imageItem.addTime = imageAddTime;
                imageItems.add(imageItem);

                // 根据父路径分类存放图片
                File imageFile = new File(imagePath);
                File imageParentFile = imageFile.getParentFile();

                // A fresh ImageFolder is built for every row. Grouping relies on
                // ImageFolder.equals inside contains and indexOf to match it with an existing
                // entry.
                ImageFolder imageFolder = new ImageFolder();
                imageFolder.name = imageParentFile.getName();
                imageFolder.path = imageParentFile.getAbsolutePath();

                if (!folderList.contains(imageFolder)) {
                    ArrayList<ImageItem> images = new ArrayList<>();
                    images.add(imageItem);
                    // The first image met in a directory becomes its cover, which with the
                    // descending sort is its newest.
                    imageFolder.cover = imageItem;
                    imageFolder.images = images;
                    folderList.add(imageFolder);
                } else {
                    // 更新
                    ImageFolder folder = folderList.get(folderList.indexOf(imageFolder));
                    folder.images.add(imageItem);
                }

            }

            // 防止没有图片报异常
            if (data.getCount() > 0 && imageItems.size() > 0) {
                // 构造所有图片的集合
                ImageFolder allImagesFolder = new ImageFolder();
                allImagesFolder.name = "所有图片";
                allImagesFolder.path = "/";
                allImagesFolder.cover = imageItems.get(0);
                allImagesFolder.images = imageItems;
                // Inserted at index 0 after grouping, so loadFolders can select it as the default
                // folder.
                folderList.add(0, allImagesFolder);  // 确保第一条是所有图片
            }

            if (callback != null) {
                callback.onFoldersLoaded(folderList);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Receives the loader's reused list. Implementations copy what they need before the next load
     * clears it.
     */
    public interface OnFoldersLoadedListener {
        void onFoldersLoaded(ArrayList<ImageFolder> folderList);
    }

    /**
     * Copies the loaded folders into the shared folders list, then shows the first one, which is
     * the all-images entry whenever any image exists. An empty result still goes through
     * setCurrentFolder(null), so the grid and camera cell appear with no images.
     */
    private void loadFolders() {
        new ImageFolderLoader(this, new OnFoldersLoadedListener() {
            @Override
            public void onFoldersLoaded(ArrayList<ImageFolder> folderList) {
                folders.clear();
                folders.addAll(folderList);
                if (folderList.isEmpty()) {
                    setCurrentFolder(null);
                } else {
                    setCurrentFolder(folders.get(0));
                }
            }
        });
    }

    /**
     * Refills the shared images list in place. The grid adapter, layout manager, spacing and
     * listeners are set up only on the first call, and later calls just notify. The adapter's
     * selection is not touched, so choices made in one folder persist after switching to another.
     */
    private void setCurrentFolder(ImageFolder folder) {
        images.clear();
        if (folder == null) {
            // No folder means nothing was found; the label shows the all-images text and the grid
            // stays empty.
            folderNameView.setText("全部");
        } else {
            folderNameView.setText(folder.name);
            if (folder.images != null) {
                images.addAll(folder.images);
            }
        }
        if (imageAdapter == null) {
            // The camera cell is always enabled here, so adapter position 0 is the camera and
            // image indexes are shifted by one.
            imageAdapter = new ImageAdapter(ImagePickActivity.this, isMulti, true, maxChoose, images);
            recyclerView.setLayoutManager(new GridLayoutManager(ImagePickActivity.this, 3));
            SpaceItemDecoration decoration = new SpaceItemDecoration(GridLayoutManager.VERTICAL);
            decoration.setVerticalSpace(ScreenUtils.dpToPx(3));
            decoration.setHorizontalSpace(ScreenUtils.dpToPx(3));
            recyclerView.addItemDecoration(decoration);
            imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(List<ImageItem> items, ImageItem clickItem, int position) {
                    //点击具体的图片,多选还是单选
                    if (isMulti) {
                        ArrayList<String> choose = new ArrayList<>();
                        for (ImageItem item : items) {
                            choose.add(item.path);
                        }
                        ImageShowActivity.showImages(ImagePickActivity.this, choose, position);
                    } else {
                        // A single pick with cropping sends the path to CropImageActivity. The
                        // cropped path returns under CODE_JUMP_CUT and is handled in
                        // onActivityResult.
                        if (isCropper) {
                            //单选需要裁剪的情况
                            Intent intent = new Intent(ImagePickActivity.this, CropImageActivity.class);
                            intent.putExtra("EXTRA_PHOTO_FILE", clickItem.path);
                            jump2Activity(intent, CODE_JUMP_CUT);
                        } else {
                            //不需要裁剪的情况
                            ArrayList<String> choose = new ArrayList<>();
                            choose.add(clickItem.path);
                            if (imageAdapter != null) {
                                List<ImageItem> selected = imageAdapter.getSelectedImages();
                                for (ImageItem item : selected) {
                                    choose.add(item.path);
                                }
                            }
                            Intent intent = new Intent();
                            intent.putExtra(Data_selectImages, choose);
                            setResult(RESULT_OK, intent);
                            destroyActivity();
                        }
                    }
                }
            });
            imageAdapter.setCameraListener(new OnCameraClickListener() {
                @Override
                public void onCameraClick() {
                    // Every tap on the camera cell goes through the storage and camera permission
                    // check before the camera opens.
                    checkPermission(CODE_JUMP_CAMERA);
                }
            });
            imageAdapter.setSelectionListener(new OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(List<ImageItem> selected) {
                    // Receives the adapter's live selection. Both buttons are enabled exactly when
                    // it is non-empty, and with 2 of 6 chosen the labels read "(2/6)" and "(2)".
                    if (selected.isEmpty()) {
                        enterView.setEnabled(false);
                        previewView.setEnabled(false);
                    } else {
                        enterView.setEnabled(true);
                        previewView.setEnabled(true);
                    }
                    enterView.setText("确定(" + selected.size() + "/" + maxChoose + ")");
                    previewView.setText("预览(" + selected.size() + ")");
                }
            });
            recyclerView.setAdapter(imageAdapter);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the camera directly only when both storage write and camera access are already held;
     * otherwise it requests both. If the request is refused, the type is handed to
     * showConfirmDialog, and a later onResultCode with CODE_JUMP_CAMERA brings control back here.
     */
    private void checkPermission(int type) {
        if (PermissionUtils.hasPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            openCamera();
        } else {
            PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean allPermission, PermissionUtils.PermissionResult... permissionResults) {
                            if (allPermission) {
                                openCamera();
                            } else {
                                showConfirmDialog(type, "需要外部存储，摄像头权限");
                            }
                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

    private void openCamera() {
        // Kept in a field (and in the saved state) because the capture result arrives in
        // onActivityResult, which reads this file under CODE_JUMP_PREVIEW.
        cameraFile = PhotoFileUtils.createImageFile(this);
        Uri uri = PhotoFileUtils.getUriForFile(this, cameraFile);
        Intent intent = PhotoFileUtils.getCaptureIntent(uri);
        jump2Activity(intent, CODE_JUMP_PREVIEW);
    }

    /**
     * Called only for single-mode taps on an image, with the folder's images, the tapped item and
     * its index within images.
     */
    public interface OnItemClickListener {
        void onItemClick(List<ImageItem> items, ImageItem clickItem, int position);
    }

    /**
     * Grid of one optional camera cell (view type 0, at position 0) followed by image cells (view
     * type 1). Adapter positions are offset by one from images indexes when the camera cell is on.
     * It owns the selection list, which only grows up to maxChoose.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private FragmentActivity activity;
        private List<ImageItem> images;
        private OnItemClickListener itemClickListener;
        private OnCameraClickListener cameraListener;
        private OnSelectionChangedListener selectionListener;
        private boolean isMulti;
        private boolean showCamera;
        private int maxChoose;
        /**
         * Kept in tap order and returned by reference from getSelectedImages, so callers see later
         * changes.
         */
        private List<ImageItem> selectedImages = new ArrayList<>();

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public ImageAdapter(FragmentActivity activity, boolean isMulti, boolean showCamera, int maxChoose, List<ImageItem> images) {
            this.activity = activity;
            this.images = images;
            this.isMulti = isMulti;
            this.maxChoose = maxChoose;
            this.showCamera = showCamera;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                View itemView = inflater.inflate(R.layout.common_item_image_picker_camera, parent, false);
                return new CameraViewHolder(itemView);
            } else {
                View itemView = inflater.inflate(R.layout.common_item_image_picker_image, parent, false);
                return new ImageViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CameraViewHolder) {
                CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
                // Cells are given a fixed height of itemSize while the grid sets the width, so the
                // cells come out square.
                cameraViewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
                cameraViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera is blocked once the selection is full, so a capture plus the
                        // selected images never exceeds maxChoose.
                        if (selectedImages.size() >= maxChoose) {
                            return;
                        }
                        if (cameraListener != null) {
                            cameraListener.onCameraClick();
                        }
                    }
                });
                cameraViewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
            } else if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // With the camera cell on, adapter position 1 maps to images index 0.
                final int imagePosition = showCamera ? position - 1 : position;
                final ImageItem image = images.get(imagePosition);
                imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In multi mode, tapping the thumbnail toggles selection just as the
                        // checkbox does. At the limit, for example 6 of 6, an extra add returns
                        // early without notifying the listener, while removals are always allowed.
                        if (isMulti) {
                            if (selectedImages.contains(image)) {
                                selectedImages.remove(image);
                            } else {
                                if (selectedImages.size() >= maxChoose) {
                                    return;
                                }
                                selectedImages.add(image);
                            }
                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged(selectedImages);
                            }
                            // Rebinds only this cell so its checkbox icon reflects the new state.
                            notifyItemChanged(position);
                        } else {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(images, image, imagePosition);
                            }
                        }
                    }
                });
                // The checkbox icon is derived from membership in the selection on every bind, so
                // recycled cells show the right state.
                if (selectedImages.contains(image)) {
                    imageViewHolder.checkView.setImageResource(R.drawable.common_image_picker_checkbox_checked);
                } else {
                    imageViewHolder.checkView.setImageResource(R.drawable.common_image_picker_checkbox_normal);
                }
                imageViewHolder.checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle and limit rule as the thumbnail tap, but available in single
                        // mode too. There the checkbox is hidden, so it cannot be tapped.
                        if (selectedImages.contains(image)) {
                            selectedImages.remove(image);
                        } else {
                            if (selectedImages.size() >= maxChoose) {
                                return;
                            }
                            selectedImages.add(image);
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(selectedImages);
                        }
                        notifyItemChanged(position);
                    }
                });
                imageViewHolder.checkView.setVisibility(isMulti ? View.VISIBLE : View.GONE);
                imageViewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
                // Thumbnails are requested at the cell's pixel size.
                ImageOption option = new ImageOption().size(itemSize, itemSize);
                ImageLoader.getInstance().load(activity, image.path, imageViewHolder.imageView, option);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Counts the camera cell, so 10 images give 11 grid items.
            if (showCamera) {
                return images.size() + 1;
            } else {
                return images.size();
            }
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<ImageItem> getSelectedImages() {
            return selectedImages;
        }

        public void setCameraListener(OnCameraClickListener cameraListener) {
            this.cameraListener = cameraListener;
        }

        public void setSelectionListener(OnSelectionChangedListener selectionListener) {
            this.selectionListener = selectionListener;
        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {

        public CameraViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView checkView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            checkView = itemView.findViewById(R.id.handler);

        }
    }

    /**
     * Called after each accepted toggle with the adapter's live selection list.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<ImageItem> selected);
    }

    /**
     * Fired by the camera cell only while the selection is below maxChoose.
     */
    public interface OnCameraClickListener {
        void onCameraClick();
    }

    /**
     * Lists the folders from the shared folders list, showing each one's name, image count and
     * cover, and passes the tapped folder and its position to the click listener.
     */
    public class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        private FragmentActivity activity;
        private List<ImageFolder> folders;
        private OnFolderClickListener folderClickListener;

        public void setFolderClickListener(OnFolderClickListener folderClickListener) {
            this.folderClickListener = folderClickListener;
        }

        public FolderAdapter(FragmentActivity activity, List<ImageFolder> folders) {
            this.activity = activity;
            this.folders = folders;
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_image_picker_folder, parent, false);
            return new FolderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, final int position) {
            final ImageFolder folder = folders.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folderClickListener != null) {
                        folderClickListener.onFolderClick(folder, position);
                    }
                }
            });
            holder.folderNameView.setText(folder.name);
            // Shows the folder's image count, for example 12 for a folder of twelve images. Every
            // folder built by the loader has a non-null images list and cover.
            holder.imageCountView.setText("共" + folder.images.size() + "张");
            ImageOption option = new ImageOption().size(itemSize, itemSize);
            ImageLoader.getInstance().load(activity, folder.cover.path, holder.coverView, option);
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    /**
     * Called with the tapped folder and its position in the folder list.
     */
    public interface OnFolderClickListener {
        void onFolderClick(ImageFolder folder, int position);
    }

    /**
     * Holds the cover, name and count views of one folder row.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView folderNameView;
        public TextView imageCountView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            folderNameView = itemView.findViewById(R.id.tv_folder_name);
            imageCountView = itemView.findViewById(R.id.tv_image_count);
        }
    }

}
