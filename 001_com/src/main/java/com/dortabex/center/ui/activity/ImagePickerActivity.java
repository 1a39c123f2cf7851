/*
 * Grid screen for picking images from the device's folders, built on the imagepicker library's
 * shared ImagePicker singleton. onCreate clears that singleton's selection and registers for
 * selection changes. Once storage permission is held, it creates an ImageDataSource whose
 * onImagesLoaded callback fills the grid and the folder list. A grid tap either opens the preview
 * (multi mode) or selects one image and returns it, through the crop screen when cropping is on. A
 * true "TAKE" extra opens the camera first, and onActivityResult turns the photo into the
 * selection; every result goes back with code 1004 and the "extra_result_items" extra.
 */
package com.dortabex.center.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.lzy.imagepicker.adapter.ImageFolderAdapter;
import com.lzy.imagepicker.adapter.ImageGridAdapter;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageBaseActivity;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.ui.ImagePreviewActivity;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.PermissionRequester;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends ImageBaseActivity implements View.OnClickListener, ImageGridAdapter.OnImageItemClickListener, com.lzy.imagepicker.ImageDataSource.OnImagesLoadedListener, ImagePicker.OnImageSelectedListener {

    private boolean isOrigin = false;  //是否选中原图
    private GridView gridView;  //显示图片的控件
    private Button btnOk;  //确认图片的按钮
    private Button btnDir;  //打开关闭文件夹的按钮
    private Button btnPreview;  //预览按钮
    private View footerBar;  //底部栏

    private ImagePicker imagePicker;

    private com.lzy.imagepicker.view.FolderPopUpWindow folderPopup;  //弹出的文件夹列表
    private ImageFolderAdapter folderAdapter;  //图片文件夹的适配器
    private ImageGridAdapter imageGridAdapter;  //图片九宫格展示的适配器
    /**
     * Created only after storage permission is granted and stays null otherwise, which onResume
     * checks before reloading.
     */
    private com.lzy.imagepicker.ImageDataSource dataSource;

    private List<ImageFolder> imageFolders;  //所有的文件夹
    /**
     * Set from the boolean "TAKE" extra; when true, onCreate opens the camera with request code
     * 1001 before the grid has loaded.
     */
    private boolean takeCamera = false;
    /**
     * Makes onResume skip the reload on its first call, right after onCreate has created the data
     * source.
     */
    private boolean firstResume = true;
    /**
     * Last folder chosen in the popup; onImagesLoaded reselects it, so a reload keeps the same
     * folder instead of going back to folder 0.
     */
    private int currentFolderIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.cl_head_bar);
        imagePicker = ImagePicker.getInstance();
        // The singleton outlives this screen, so its selection is reset before anything is shown
        // here.
        imagePicker.clear();
        // Paired with the removal in onDestroy; each selection change calls onImageSelected to
        // refresh the button labels.
        imagePicker.addOnImageSelectedListener((ImagePicker.OnImageSelectedListener) this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            takeCamera = getIntent().getBooleanExtra("TAKE", false);
            if (takeCamera) {
                // Without camera permission the request goes out, and onRequestPermissionsResult
                // opens the camera when request code 2 comes back granted.
                if (!checkPermission(Manifest.permission.CAMERA)) {
                    requestPermission(Manifest.permission.CAMERA);
                } else {

                    // 1001 is the request code onActivityResult matches to handle the captured
                    // photo.
                    imagePicker.takePicture(this, 1001);
                }
            }
        }
        /*返回按钮*/
        findViewById(R.id.btn_back).setOnClickListener(this);
        /*确定按钮*/
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        /*文件夹切换按钮*/
        btnDir = (Button) findViewById(R.id.btn_dir);
        btnDir.setOnClickListener(this);
        /*预览按钮*/
        btnPreview = (Button) findViewById(R.id.btn_preview);
        btnPreview.setOnClickListener(this);
        /*图片展示控件*/
        gridView = (GridView) findViewById(R.id.gridview);
        /*底部栏*/
        footerBar = findViewById(R.id.footer_bar);


        // Confirm and preview only apply to multi mode; in single mode a grid tap returns the
        // image directly.
        if (imagePicker.isMultiMode()) {
            btnOk.setVisibility(View.VISIBLE);
            btnPreview.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.GONE);
            btnPreview.setVisibility(View.GONE);
        }

        // Both adapters start with no data; onImagesLoaded fills them.
        imageGridAdapter = new ImageGridAdapter(this, null);
        folderAdapter = new ImageFolderAdapter(this, null);

        // Called once by hand so the labels and enabled state match the empty selection before any
        // tap.
        onImageSelected(0, null, false);

        /*权限判断*/
        if (Build.VERSION.SDK_INT > 16) {
            // Only API 17 and above reach this check; on older versions this block creates no data
            // source.
            if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                //扫描所有图片，因为图片在很多文件夹中都有包含
                dataSource = new com.lzy.imagepicker.ImageDataSource(this, null, this);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as delivered when the request is interrupted, is ignored.
        if (grantResults != null && grantResults.length > 0) {
            // Code 1 is handled as the storage request: a grant starts loading images, while a
            // refusal shows a toast and leaves the grid empty.
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dataSource = new com.lzy.imagepicker.ImageDataSource(this, null, this);
                } else {
                    handleDenied(requestCode, permissions, grantResults, R.string.storage_space, R.string.read_storage_space);
                    ToastUtils.showToastRes(R.string.no_select_images);
                }
            } else if (requestCode == 2) {
                // Code 2 is handled as the camera request: a grant opens the camera with 1001, the
                // code matched in onActivityResult.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.takePicture(this, 1001);
                } else {
                    handleDenied(requestCode, permissions, grantResults, R.string.app_name, R.string.no_opean_camer);
                    ToastUtils.showToastRes(R.string.no_opean_camer);
                }
            }
        }
    }

    /**
     * A refused permission goes to PermissionRequester, as on the other screens: refused for good,
     * it offers the app's settings.
     */
    private void handleDenied(int requestCode, String[] permissions, int[] grantResults, int nameRes, int explainRes) {
        // Only the first permission and its result are used; the one-item request exists just so
        // PermissionRequester can react to this result.
        PermissionRequester.PermissionRequest request = new PermissionRequester.PermissionRequest(getString(nameRes),
                permissions[0], getString(explainRes), requestCode, false, false, true);
        new PermissionRequester(this, new PermissionRequester.PermissionRequest[]{request}).handleResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Removed before super so the long-lived ImagePicker stops holding and calling back into
        // this activity.
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
        // With AppState.isLowPower set, the destroyed activity is handed to the application's ref
        // watcher.
        if (AppState.isLowPower)
            ZApplication.getRefWatcher().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_ok) {
            //点击确定，把选中的图片通过Intent传给上一个Activity
            Intent intent = new Intent();
            // The shared selection goes back under "extra_result_items" with code 1004, the same
            // result code used by every return in this screen.
            intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
            setResult(1004, intent);
            finish();

        } else if (i == R.id.btn_dir) {
            // The button does nothing until onImagesLoaded has delivered at least one folder.
            if (imageFolders == null || imageFolders.isEmpty()) {
                return;
            }
            // showFolderPopup builds the window with the footer's current height as its margin.
            showFolderPopup();
            folderAdapter.refreshData(imageFolders);
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                folderPopup.showAtLocation(footerBar, Gravity.NO_GRAVITY, 0, 0);

                //默认选择当前选择上的图片所在的文件夹
                int selectKeep = folderAdapter.getSelectIndex();
                // Scrolls the list one position back for every index except 0; for example, a
                // selected index of 3 scrolls to 2, and 0 stays 0.
                if (selectKeep != 0) {
                    selectKeep = selectKeep - 1;
                }
                folderPopup.setSelection(selectKeep);
            }
        } else if (i == R.id.btn_preview) {
            Intent intent = new Intent(ImagePickerActivity.this, ImagePreviewActivity.class);
            // The preview starts at the first selected image and shows only the selection, not the
            // whole folder.
            intent.putExtra("selected_image_position", 0);
            intent.putExtra("extra_image_items", imagePicker.getSelectedImages());
            intent.putExtra("isOrigin", isOrigin);
            // onActivityResult reads a 1005 result from this screen as an update of the
            // original-image flag.
            startActivityForResult(intent, 1003);
        } else if (i == R.id.btn_back) {
            finish();
        }
    }

    /**
     * 创建弹出的文件夹列表
     */
    private void showFolderPopup() {
        // Failures while building the popup are printed and swallowed.
        try {
            folderPopup = new com.lzy.imagepicker.view.FolderPopUpWindow(this, folderAdapter);
            folderPopup.setOnItemClickListener(new com.lzy.imagepicker.view.FolderPopUpWindow.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Remembered so a later reload reselects this folder.
                    currentFolderIndex = position;
                    selectFolder(position);
                }
            });
            folderPopup.setMargin(footerBar.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the folder adapter's highlight, ImagePicker's current folder index, the grid contents
     * and the folder button label in step.
     */
    private void selectFolder(int position) {
        folderAdapter.setSelectIndex(position);
        imagePicker.setCurrentImageFolder(position);
        // Null when onImagesLoaded selects a folder before the folder button has ever been
        // pressed.
        if (folderPopup != null) {
            folderPopup.dismiss();
        }
        ImageFolder imageFolder = folderAdapter.getItem(position);
        // A null item leaves the grid and label unchanged; the grid still scrolls to the top.
        if (null != imageFolder) {
            imageGridAdapter.refreshData(imageFolder.images);
            btnDir.setText(imageFolder.name);
        }
        gridView.smoothScrollToPosition(0);//滑动到顶部
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> folders) {
        try {
            // Kept so the folder button can check whether any folders exist.
            imageFolders = folders;
            imagePicker.setImageFolders(folders);
            // An empty result clears the grid instead of indexing folder 0.
            if (folders.size() == 0) {
                imageGridAdapter.refreshData((ArrayList<ImageItem>) null);
            } else {
                imageGridAdapter.refreshData(folders.get(0).images);
            }
            imageGridAdapter.setOnImageItemClickListener(this);
            gridView.setAdapter(imageGridAdapter);
            folderAdapter.refreshData(folders);
            // Replaces folder 0's images with those of the remembered folder; on the first load
            // currentFolderIndex is 0, so the first folder is simply reselected.
            selectFolder(currentFolderIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 图片选中的监听
     */
    @Override
    public void onImageItemClick(View view, ImageItem imageItem, int position) {
        //根据是否有相机按钮确定位置
        try {
            // With the camera tile shown, grid position 0 is the camera, so adapter position 3
            // maps to index 2 of the folder's images.
            if (imagePicker.isShowCamera()) {
                position = position - 1;
            }
            // In multi mode a tap opens the preview over the whole current folder at the tapped
            // image instead of selecting it here.
            if (imagePicker.isMultiMode()) {

                Intent intent = new Intent(ImagePickerActivity.this, ImagePreviewActivity.class);
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_image_items", imagePicker.getCurrentImageFolderItems());
                intent.putExtra("isOrigin", isOrigin);
                startActivityForResult(intent, 1003);  //如果是多选，点击图片进入预览界面
            } else {
                // Single mode replaces the selection with exactly this image before it is cropped
                // or returned.
                imagePicker.clearSelectedImages();
                imagePicker.addSelectedImageItem(position, imagePicker.getCurrentImageFolderItems().get(position), true);
                if (imagePicker.isCrop()) {  //是否需要裁剪
                    Intent intent = new Intent(ImagePickerActivity.this, ImageCropActivity.class);
                    // Request 1002: the crop screen's result comes back through the
                    // "extra_result_items" branch of onActivityResult.
                    startActivityForResult(intent, 1002);  //进入裁剪界面
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                    setResult(1004, intent);  //单选不需要裁剪，返回数据
                    finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新图片列表
        if (dataSource != null && !firstResume) {
            // Reloads on every resume after the first, so images added while the screen was hidden
            // appear.
            dataSource.reload();
        }
        firstResume = false;
    }

    /**
     * 图片添加成功后，修改当前图片的选中数量
     */
    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {

        // For example, 2 selected with a limit of 9 formats select_complete with 2 and 9; at 0,
        // both buttons are disabled because there is nothing to confirm or preview.
        if (imagePicker.getSelectImageCount() > 0) {
            btnOk.setText(getString(R.string.select_complete, imagePicker.getSelectImageCount(), imagePicker.getSelectLimit()));
            btnOk.setEnabled(true);
            btnPreview.setEnabled(true);
        } else {
            btnOk.setText(getString(R.string.complete));
            btnOk.setEnabled(false);
            btnPreview.setEnabled(false);
        }
        btnPreview.setText(getResources().getString(R.string.preview_count, imagePicker.getSelectImageCount()));
        // Redraws the grid so its cells reflect the new selection.
        imageGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent is handled in this branch; only a result with no data, as from the
        // camera, reaches the else.
        if (data != null) {
            // 1005 only updates the original-image flag and leaves the picker open.
            if (resultCode == 1005) {
                isOrigin = data.getBooleanExtra("isOrigin", false);
            } else {
                if (data.getSerializableExtra("extra_result_items") != null) {//从裁剪界面回来的数据
                    //正确情况应该只剩下图片URI的集合
                    setResult(1004, data);
                    finish();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 1001) {   //拍照返回，data 为 null
            //发送广播通知图片增加了
            ImagePicker.galleryAddPic(this, imagePicker.getTakeImageFile());
            // Camera path: the photo file is reported to the gallery, wrapped in an ImageItem and
            // made the only selection. It is then cropped or returned exactly as a single-mode
            // grid tap would be.
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, imageItem, true);  //将当前拍摄的图片设置到ImagePicker中
            if (imagePicker.isCrop()) {
                Intent intent = new Intent(ImagePickerActivity.this, ImageCropActivity.class);
                startActivityForResult(intent, 1002);  //进入裁剪界面
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                setResult(1004, intent);  //单选不需要裁剪，返回数据
                finish();
            }
        }
    }
}
