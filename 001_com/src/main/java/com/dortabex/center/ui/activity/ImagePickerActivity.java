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

import com.lzy.imagepicker.a.a;
import com.lzy.imagepicker.a.b;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.c;
import com.lzy.imagepicker.ui.ImageBaseActivity;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.ui.ImagePreviewActivity;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends ImageBaseActivity implements View.OnClickListener, b.a, com.lzy.imagepicker.b.a, c.a {

    private boolean isOrigin = false;  //是否选中原图
    private GridView gridView;  //显示图片的控件
    private Button btnOk;  //确认图片的按钮
    private Button btnDir;  //打开关闭文件夹的按钮
    private Button btnPreview;  //预览按钮
    private View footerBar;  //底部栏

    private c imagePicker;

    private com.lzy.imagepicker.view.a folderPopup;  //弹出的文件夹列表
    private a folderAdapter;  //图片文件夹的适配器
    private b imageGridAdapter;  //图片九宫格展示的适配器
    private com.lzy.imagepicker.b dataSource;

    private List<ImageFolder> imageFolders;  //所有的文件夹
    private boolean takeCamera = false;
    private boolean firstResume = true;
    private int currentFolderIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        a.a(true);
        a.a(R.color.cl_head_bar);
        imagePicker = c.a();
        imagePicker.s();
        imagePicker.a((c.a) this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            takeCamera = getIntent().getBooleanExtra("TAKE", false);
            if (takeCamera) {
                if (!b(Manifest.permission.CAMERA)) {
                    a(Manifest.permission.CAMERA);
                } else {

                    imagePicker.a(this, 1001);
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


        if (imagePicker.b()) {
            btnOk.setVisibility(View.VISIBLE);
            btnPreview.setVisibility(View.VISIBLE);
        } else {
            btnOk.setVisibility(View.GONE);
            btnPreview.setVisibility(View.GONE);
        }

        imageGridAdapter = new b(this, null);
        folderAdapter = new a(this, null);

        a(0, null, false);

        /*权限判断*/
        if (Build.VERSION.SDK_INT > 16) {
            if (!b(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                a(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                //扫描所有图片，因为图片在很多文件夹中都有包含
                dataSource = new com.lzy.imagepicker.b(this, null, this);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dataSource = new com.lzy.imagepicker.b(this, null, this);
                } else {
                    b_3.a(requestCode, permissions, grantResults);
                    ToastUtils.showToastRes(R.string.no_select_images);
                }
            } else if (requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.a(this, 1001);
                } else {
                    b_3.a(requestCode, permissions, grantResults);
                    ToastUtils.showToastRes(R.string.no_opean_camer);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        imagePicker.b(this);
        super.onDestroy();
        if (AppState.isLowPower)
            ZApplication.getRefWatcher().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_ok) {
            //点击确定，把选中的图片通过Intent传给上一个Activity
            Intent intent = new Intent();
            intent.putExtra("extra_result_items", imagePicker.q());
            setResult(1004, intent);
            finish();

        } else if (i == R.id.btn_dir) {
            if (imageFolders == null || imageFolders.isEmpty()) {
                return;
            }
            showFolderPopup();
            folderAdapter.a(imageFolders);
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                folderPopup.showAtLocation(footerBar, Gravity.NO_GRAVITY, 0, 0);

                //默认选择当前选择上的图片所在的文件夹
                int selectKeep = folderAdapter.a();
                if (selectKeep != 0) {
                    selectKeep = selectKeep - 1;
                }
                folderPopup.a(selectKeep);
            }
        } else if (i == R.id.btn_preview) {
            Intent intent = new Intent(ImagePickerActivity.this, ImagePreviewActivity.class);
            intent.putExtra("selected_image_position", 0);
            intent.putExtra("extra_image_items", imagePicker.q());
            intent.putExtra("isOrigin", isOrigin);
            startActivityForResult(intent, 1003);
        } else if (i == R.id.btn_back) {
            finish();
        }
    }

    /**
     * 创建弹出的文件夹列表
     */
    private void showFolderPopup() {
        try {
            folderPopup = new com.lzy.imagepicker.view.a(this, folderAdapter);
            folderPopup.a(new com.lzy.imagepicker.view.a.a() {
                @Override
                public void a(AdapterView<?> adapterView, View view, int position, long id) {
                    currentFolderIndex = position;
                    selectFolder(position);
                }
            });
            folderPopup.b(footerBar.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void selectFolder(int position) {
        folderAdapter.b(position);
        imagePicker.f(position);
        folderPopup.dismiss();
        ImageFolder imageFolder = folderAdapter.a(position);
        if (null != imageFolder) {
            imageGridAdapter.a(imageFolder.images);
            btnDir.setText(imageFolder.name);
        }
        gridView.smoothScrollToPosition(0);//滑动到顶部
    }

    @Override
    public void a(List<ImageFolder> folders) {
        try {
            imageFolders = folders;
            imagePicker.a(folders);
            if (folders.size() == 0) {
                imageGridAdapter.a((ArrayList<ImageItem>) null);
            } else {
                imageGridAdapter.a(folders.get(0).images);
            }
            imageGridAdapter.a(this);
            gridView.setAdapter(imageGridAdapter);
            folderAdapter.a(folders);
            selectFolder(currentFolderIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 图片选中的监听
     */
    @Override
    public void a(View view, ImageItem imageItem, int position) {
        //根据是否有相机按钮确定位置
        try {
            if (imagePicker.e()) {
                position = position - 1;
            }
            if (imagePicker.b()) {

                Intent intent = new Intent(ImagePickerActivity.this, ImagePreviewActivity.class);
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_image_items", imagePicker.n());
                intent.putExtra("isOrigin", isOrigin);
                startActivityForResult(intent, 1003);  //如果是多选，点击图片进入预览界面
            } else {
                imagePicker.r();
                imagePicker.a(position, imagePicker.n().get(position), true);
                if (imagePicker.d()) {  //是否需要裁剪
                    Intent intent = new Intent(ImagePickerActivity.this, ImageCropActivity.class);
                    startActivityForResult(intent, 1002);  //进入裁剪界面
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_result_items", imagePicker.q());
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
            dataSource.a();
        }
        firstResume = false;
    }

    /**
     * 图片添加成功后，修改当前图片的选中数量
     */
    @Override
    public void a(int position, ImageItem item, boolean isAdd) {

        if (imagePicker.p() > 0) {
            btnOk.setText(getString(R.string.select_complete, imagePicker.p(), imagePicker.c()));
            btnOk.setEnabled(true);
            btnPreview.setEnabled(true);
        } else {
            btnOk.setText(getString(R.string.complete));
            btnOk.setEnabled(false);
            btnPreview.setEnabled(false);
        }
        btnPreview.setText(getResources().getString(R.string.preview_count, imagePicker.p()));
        imageGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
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
            c.a(this, imagePicker.k());
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.k().getAbsolutePath();
            imagePicker.r();
            imagePicker.a(0, imageItem, true);  //将当前拍摄的图片设置到ImagePicker中
            if (imagePicker.d()) {
                Intent intent = new Intent(ImagePickerActivity.this, ImageCropActivity.class);
                startActivityForResult(intent, 1002);  //进入裁剪界面
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_result_items", imagePicker.q());
                setResult(1004, intent);  //单选不需要裁剪，返回数据
                finish();
            }
        }
    }
}
