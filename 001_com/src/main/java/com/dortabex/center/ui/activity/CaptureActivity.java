/*
 * Scans a QR code from the camera preview or from a picked image, then shows a dialog that either
 * leads to the matching handle's device page or reports an invalid code. The camera is used only
 * once the camera permission is held: initPreview adds a SurfaceView, and its creation opens the
 * camera, starts the preview and asks for one frame. Each frame is decoded on a DecodeThread. A
 * failed decode asks for the next frame, so scanning loops until a decode succeeds, and only the
 * error dialog restarts the loop after that. The surface, frame and decode callbacks share the
 * decoding flag and the cached framing rectangle.
 */
package com.dortabex.center.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.ConnectDetail;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.CaptureView;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.camera.CameraCallback;
import com.dortabex.center.utils.camera.CameraManager;
import com.dortabex.center.utils.camera.PreviewData;
import com.dortabex.center.utils.decode.DecodeCallback;
import com.dortabex.center.utils.decode.DecodeFailure;
import com.dortabex.center.utils.decode.DecodeResult;
import com.dortabex.center.utils.decode.DecodeThread;
import com.dortabex.center.utils.decode.PreviewSource;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.BitmapUtil;

/**
 * 二维码扫描 代码支持  6.0权限申请
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, CameraCallback, DecodeCallback {
    private FrameLayout previewLayout;
    private SurfaceView previewSurface;
    private CaptureView captureView;
    private TextView hintView;
    private CheckBox flashToggle;
    private ImageButton backButton;
    private Button albumButton;
    private CameraManager cameraHelper;
    private DecodeThread decodeTask;
    private SecrowsBean matchedBean;
    /**
     * Scan area in camera coordinates. It is computed from the CaptureView frame on the first
     * preview frame and reused for every later frame.
     */
    private Rect framingRect = null;
    /**
     * True while a decode is running. surfaceCreated checks it so it does not request another
     * frame during a decode, and surfaceDestroyed resets it.
     */
    private boolean decoding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewLayout = (FrameLayout) findViewById(R.id.sv_preview);
        captureView = (CaptureView) findViewById(R.id.cv_capture);
        flashToggle = (CheckBox) findViewById(R.id.cb_capture_flash);
        flashToggle.setOnCheckedChangeListener(this);
        // The flash toggle stays disabled until surfaceCreated finds that the opened camera has a
        // flash.
        flashToggle.setEnabled(false);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        albumButton = (Button) findViewById(R.id.btn_album);
        albumButton.setOnClickListener(this);
        findViewById(R.id.capture_help_text).setOnClickListener(this);
        hintView = (TextView) findViewById(R.id.capture_hint_text);
        // Request code 100 is matched in onRequestPermissionsResult. Without the permission no
        // surface is added, so none of the camera callbacks run.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            initPreview();
        }
    }

    private void initPreview() {
        // The surface is added at runtime, and its surfaceCreated callback is what opens the
        // camera.
        previewSurface = new SurfaceView(getApplicationContext());
        previewLayout.addView(previewSurface);
        // Below KitKat the album button is hidden, since onActivityResult only decodes picked
        // images on KitKat and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            albumButton.setVisibility(View.GONE);
        }
        SurfaceHolder holder = previewSurface.getHolder();
        holder.addCallback(this);
        cameraHelper = new CameraManager(this);
        cameraHelper.setPreviewCallback(this);
    }

    private void handleScanResult(String result) {
        // A result must be non-empty and pass BluetoothDeviceUtils.isBetopName to count as a
        // handle code; anything else gets the error dialog.
        if (!TextUtils.isEmpty(result) && BluetoothDeviceUtils.isBetopName(result)) {
            String text = "", url = "";
            // split takes a regex, so the pipe is escaped. The second field is matched by
            // substring against each child identification of the first handleInfoList entry, and
            // the first hit wins. For example, a second field of "AB12" matches an identification
            // of "AB".
            String[] nameSplit = result.split("\\|");
            if (AppState.handleInfoList != null && !AppState.handleInfoList.isEmpty() && nameSplit.length >= 2 && nameSplit[1] != null) {
                for (SecrowsBean bean : AppState.handleInfoList.get(0).getChildrenList()) {
                    if (nameSplit[1].contains(bean.getIdentification())) {
                        matchedBean = bean;
                        ConnectDetail.TyroTutorial tyro = bean.getQrCodeTutorial();
                        if (tyro != null) {
                            text = tyro.getCourseQR();
                            url = tyro.getPicQR();
                        }
                        break;
                    }
                }
            }
            // The guide dialog is shown even when no bean matched. In that case text and url stay
            // empty, no image is added, and confirming passes whatever matchedBean holds to
            // openDevicePage.
            WxBindFailDialog dialog = new WxBindFailDialog(this);
            ImageView imageView = null;
            // An image is built only for a non-empty picture url; otherwise setCustomView receives
            // null. The view is full width and px500 high with a px48 top margin, and Glide is
            // given the default banner resource along with the url.
            if (!TextUtils.isEmpty(url)) {
                imageView = new ImageView(getApplicationContext());
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.px500));
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px48), 0, 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                GlideUtils.loadImageWithResId(imageView, url, R.mipmap.index_banner_default);
            }
            dialog.setTitle(getString(R.string.capture_guide_title))
                    .setContent(text)
                    .setContentGravity(Gravity.LEFT)
                    .setCustomView(imageView)
                    .setOkText(getString(R.string.capture_guide_start))
                    .setCancelText(null)
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDevicePage(matchedBean);
                        }
                    }).show();
        } else {
            WxBindFailDialog dialog = new WxBindFailDialog(this);
            dialog.setTitle(getString(R.string.capture_guide_error))
                    .setContent(getString(R.string.capture_guide_error_hint))
                    .setCancelText(null)
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the error clears the match and asks the camera for the
                            // next frame, which restarts the scan loop that onDecoded stopped.
                            matchedBean = null;
                            cameraHelper.requestPreviewFrame();
                        }
                    }).show();
        }
    }

    private void openDevicePage(SecrowsBean bean) {
        // A null bean only shows an error toast. In both cases the activity finishes afterwards.
        if (bean == null) {
            ToastUtils.showReplacingToastRes(R.string.capture_data_error);
        } else {
            // Arguments for the device page fragment, opened with request code 4100. name is
            // always "betop" and both boolean flags are false.
            Bundle args = new Bundle();
            args.putString("id", bean.getId());
            args.putString("name", "betop");
            args.putBoolean("isFinish", false);
            args.putString("typeName", bean.getHandleName());
            args.putString("identification", bean.getIdentification());
            args.putString("instructions", bean.getStartupInstructions());
            args.putString("pic", bean.getPic());
            args.putBoolean("firstConnect", false);
            LogUtils2.logInfo(getClass().getSimpleName() + "   id=" + bean.getId() + " , typeName=" + bean.getHandleName());
            FragmentLauncher.openFragment4118ForResult(this, 4100, args);
        }
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera does not open, a short toast is shown and the page closes.
        cameraHelper.openCamera(holder);
        if (!cameraHelper.isOpen()) {
            Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (cameraHelper.isFlashAvailable()) {
                flashToggle.setEnabled(true);
            }
            cameraHelper.startPreview();
            // A frame is requested only when no decode is running, so a recreated surface does not
            // start a second decode beside one already in progress.
            if (!decoding) {
                cameraHelper.requestPreviewFrame();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops and any decode is cancelled before the camera is released. decoding is
        // cleared so the next surfaceCreated requests a frame again.
        cameraHelper.stopPreview();
        if (decodeTask != null) {
            decodeTask.cancelDecode();
        }
        cameraHelper.releaseCamera();
        decoding = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreviewFrame(byte[] data, PreviewData frameInfo) {
        // Only one decode runs at a time: the previous task is cancelled before the new frame is
        // handed to a fresh DecodeThread.
        if (decodeTask != null) {
            decodeTask.cancelDecode();
        }
        if (framingRect == null) {
            framingRect = cameraHelper.mapRect(captureView.getFrameRect());
        }
        PreviewSource previewSource = new PreviewSource(data, frameInfo, framingRect);
        decodeTask = new DecodeThread(previewSource, this);
        decoding = true;
        decodeTask.execute();
    }

    @Override
    public void onDecoded(Result result, DecodeResult info, Bitmap bmp) {
        // A successful decode vibrates for 200 ms and ends the scan loop, because no further frame
        // is requested here.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        decoding = false;
        if (bmp.getWidth() > 100 || bmp.getHeight() > 100) {
            Matrix matrix = new Matrix();
            matrix.postScale(100f / bmp.getWidth(), 100f / bmp.getHeight());
            Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
        }
        handleScanResult(result.getText());
    }

    @Override
    public void onDecodeFailed(DecodeResult res) {
        // The toast appears only for a DecodeFailure result. Every failure clears decoding and
        // requests the next frame, which keeps the scan loop going.
        if (res instanceof DecodeFailure) {
            Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
        }
        decoding = false;
        cameraHelper.requestPreviewFrame();
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // Candidate points reported during decoding are handed to CaptureView.
        captureView.addPoint(point);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box turns the flash on and unchecking turns it off. The box is enabled only
        // when the camera reports a flash.
        if (isChecked) {
            cameraHelper.turnOnFlash();
        } else {
            cameraHelper.turnOffFlash();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_album:
                Intent album;
                // Picks an image with request code 0. KitKat and later use ACTION_OPEN_DOCUMENT
                // and older versions use ACTION_GET_CONTENT; both are limited to openable images.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    album = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    album = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                }
                album.addCategory(Intent.CATEGORY_OPENABLE);
                album.setType("image/*");
                album.putExtra("return-data", true);
                startActivityForResult(album, 0);
                break;
            case R.id.capture_help_text:
                FragmentLauncher.startFragment((Context) this, 4102);
                break;
            case R.id.btn_back:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for request code 0 is decoded, and only on KitKat or later;
        // otherwise image stays null and nothing happens.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            Bitmap image = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                image = BitmapUtil.decodeBitmap(BitmapUtil.getPathFromUri(this, data.getData()));
            }
            if (image != null) {
                if (decodeTask != null) {
                    decodeTask.cancelDecode();
                }
                int width = image.getWidth();
                int height = image.getHeight();
                // The bitmap's ARGB pixels are copied row by row into one int array of
                // width*height entries, for example 4000 entries for a 50x80 image. They then go
                // through the same DecodeThread path as camera frames, so results arrive in
                // onDecoded or onDecodeFailed.
                int[] imgData = new int[width * height];
                image.getPixels(imgData, 0, width, 0, 0, width, height);
                DecodeFailure info = new DecodeFailure(imgData, new PreviewData(width, height));
                decodeTask = new DecodeThread(info, this);
                decoding = true;
                decodeTask.execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array counts as denied. On denial the preview is never set up, and a
            // permission hint is shown instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initPreview();
            } else {
                hintView.setText(R.string.capture_hint_permission);
            }
        }
    }

}
