/*
 * Lets the user pick a picture through GalleryActivity, place a still image under a crop overlay
 * with drag and pinch gestures, and send it to the Bluetooth device whose address is in
 * ScanState.deviceAddress. onCreate starts a once-a-second connection poll and queues a message
 * that opens the gallery. onActivityResult then loads the picked URI as either an animated GIF or
 * a sampled, EXIF-rotated bitmap fitted to the view. The confirm button runs startUpload, which
 * builds the progress dialog on the UI thread. A worker thread then converts GIFs through an HTTP
 * upload, connects, and polls the shared ScanState and ImageUploadState statics until the transfer
 * reports an end. Worker threads reach the UI only through the handler, whose message code picks a
 * dialog, a status text, the gallery or finishing the activity.
 */
package com.dortabex.center.btImgUpd.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortabex.center.R;
import com.dortabex.center.btImgUpd.transfer.BluetoothConnector;
import com.dortabex.center.btImgUpd.transfer.ImageUploadState;
import com.dortabex.center.btImgUpd.common.BluetoothPairing;
import com.dortabex.center.btImgUpd.common.ScanState;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImageSelectActivity extends AppCompatActivity {
    /**
     * Shows still images; its content is positioned only through imageMatrix, and
     * cropView.captureCrop reads from it when the upload starts.
     */
    private ImageView imageView;
    private GifImageView gifImageView;
    private CropView cropView;
    /**
     * Set by onActivityResult from the gallery result, then read by loadSelectedImage, by the GIF
     * preview in the progress dialog and by the upload thread; it stays null until a picture is
     * picked.
     */
    private Uri imageUri=null;
    public final String TAG = "ImageSelectActivity";
    /**
     * Assigned in onCreate before startConnectionCheck; the dialogs and toasts use it, so they
     * must not run earlier.
     */
    public Context activityContext;
    private ScaleGestureDetector scaleDetector;


    /**
     * Created by showUploadProgressDialog and dismissed both by the upload thread and by message
     * code 11, so it must exist before any code path sends 11.
     */
    private Dialog uploadDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView debugInfo;
    /**
     * Built with no looper argument while the activity is constructed, so it runs on the main
     * thread; worker threads send it numbered messages instead of touching views directly.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Code 10 is posted by the upload loop when the device reported a good CRC.
            if (msg.what==10) {
                Log.i(TAG,"what......");
                showUploadSuccessDialog(activityContext);
            }
            // Code 44 closes the screen with no exit animation.
            if (msg.what==44) {
                overridePendingTransition(0, 0);
                finish();
            }
            // Code 11 covers every failure path: a failed or throwing connect, a GIF conversion
            // that left no data, and a bad CRC.
            if (msg.what==11) {
                Log.i(TAG,"what......");
                uploadDialog.dismiss();
                showUploadErrorDialog(activityContext);
            }
            // Code 12 carries a status string in obj, sent through sendStatus; progressText exists
            // only after the progress dialog is built.
            if (msg.what==12) {
                progressText.setText(""+msg.obj);
            }
            // Code 1 is queued once by onCreate, so the gallery opens after onCreate has returned.
            if (msg.what==1) {
                openGallery();
            }
            // Code 100 is a self-repeating one-second poll; it ends only when a connector exists
            // and reports it is not connected, in which case the screen closes and
            // ScanState.finished is raised.
            if(msg.what==100) {
                // When connector is null because permissions were missing at create time, this
                // check never ends the poll, and it keeps rescheduling until onDestroy removes
                // code 100.
                if (connector != null && !connector.isConnected()) {
                    showDisconnectToast();
                    finish();
                    ScanState.finished = true;
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(100), 1000);
                }
            }
        }
    };
    /**
     * Only created in onCreate when all three permissions are already granted; if it is null,
     * connectToDevice throws inside its try block and the failure surfaces as message 11.
     */
    private BluetoothConnector connector;
    /**
     * Set by loadSelectedImage; it selects the preview view, the data source in
     * showUploadProgressDialog and the server-conversion branch of the upload thread.
     */
    private boolean isGif = false;

    /**
     * imageMatrix is the live transform of the still image. savedMatrix is the snapshot taken when
     * a gesture starts, so each move is applied to the snapshot rather than stacked onto the
     * previous move.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF lastTouch = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Holds the finger distance in pixels measured when the second finger went down, not a scale;
     * each pinch move divides the new distance by it.
     */
    private float pinchScale = 1f;
    private int touchMode = 0;  // 0=none, 1=drag, 2=pinch

    /**
     * Written by startConnectionCheck and by connectToDevice with the result of the latest connect
     * attempt.
     */
    private boolean isConnected = false;

    /**
     * Applies the detector's per-event zoom around the gesture focus. During a two-finger pinch,
     * onTouchEvent runs after this listener and rebuilds imageMatrix from savedMatrix, so in that
     * mode the distance ratio there sets the final scale for the event.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // Clamps a single step, so a reported factor of 7 becomes 5 and 0.05 becomes 0.1.
            factor = Math.max(0.1f, Math.min(factor, 5.0f));  // 单次缩放因子限制在 0.1~5
            imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            imageView.setImageMatrix(imageMatrix);
            return true;
        }
    }
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it only logs. A broadcast
     * without the state extra defaults to STATE_DISCONNECTED and is logged as a disconnect as
     * well.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
            if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                // 蓝牙设备断开连接
                Log.e("ImageSelectActivity", "Bluetooth device disconnected");
            }
        }
    };
    private void showDisconnectToast() {
        Log.i(TAG,"close info.....");
        Toast.makeText(this, "蓝牙已经断开!", Toast.LENGTH_SHORT).show();
    }
    /**
     * Removing code 100 stops the poll from calling finish on a destroyed activity. Both the
     * static active connection and this screen's connector are then closed, and errors from the
     * disconnect are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectionReceiver);
        handler.removeMessages(100);
        BluetoothConnector.closeActive();
        try{
            if (connector!=null)
                connector.disconnect();
        }catch(Exception ex) {

        }
    }

    /**
     * The window is sized to 92% of the screen width, so a 1080-pixel-wide screen gives 993
     * pixels. Retry only dismisses the dialog and leaves the user on this screen, while close also
     * finishes the activity.
     */
    public void showUploadErrorDialog(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_bluetooth_upload_error, null);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Attributes are copied from the dialog window first, so only width, height and gravity
        // differ from its defaults.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (ImageSelectActivity.this.getScreenWidth() * 0.92);
        Log.i(TAG,ImageSelectActivity.this.getScreenWidth()+"-----width====" +lp.width);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        ImageView failIcon = dialogView.findViewById(R.id.uploadFailIcon);
        TextView failMessage = dialogView.findViewById(R.id.uploadFailMessage);
        Button closeButton = dialogView.findViewById(R.id.closeButton);
        Button retryButton = dialogView.findViewById(R.id.retryButton);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeActivity();
            }
        });
    }


    /**
     * Same 92%-wide centered layout as the error dialog; its single button dismisses the dialog
     * and closes the activity.
     */
    public void showUploadSuccessDialog(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_bluetooth_upload_succ, null);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (ImageSelectActivity.this.getScreenWidth() * 0.92);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        Button retryButton = dialogView.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeActivity();
            }
        });
    }

    /**
     * message must be non-null; an empty message keeps the text from the layout, and any other
     * text replaces it. The button sends the user back to the gallery to pick again.
     */
    public void showSelectErrorDialog(Context context, String message) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_bluetooth_select_error, null);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (ImageSelectActivity.this.getScreenWidth() * 0.92);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        Button retryButton = dialogView.findViewById(R.id.retryButton);
        if (message.length() > 0) {
            TextView view = dialogView.findViewById(R.id.uploadFailMessage);
            view.setText(message);
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openGallery();
            }
        });
    }


    /**
     * Request code 1 is the one onActivityResult matches to restore the window and load the
     * result. The window is made invisible and untouchable at once, and the image views are hidden
     * again 100 ms later on the main looper.
     */
    private void openGallery() {
        Intent galleryIntent = new Intent(ImageSelectActivity.this, GalleryActivity.class);
        galleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(galleryIntent, 1);
        hideWindowForCapture();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            hideAllViews();
        }, 100);
    }

    /**
     * Used after the gallery is launched so that no stale picture shows when the window becomes
     * visible again.
     */
    private void hideAllViews() {
        // 隐藏所有视图
        cropView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Must run on the UI thread before the upload thread starts, because it creates uploadDialog,
     * progressBar and progressText, which that thread and the handler then use. Any exception
     * thrown here makes startUpload abort before a thread is started.
     */
    private void showUploadProgressDialog() {
        float scaleFactor = this.getResources().getDisplayMetrics().density;
        uploadDialog = new Dialog(this);
        uploadDialog.setCancelable(false);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 加载自定义布局
        View customView = LayoutInflater.from(activityContext).inflate(R.layout.activity_bluetooth_upload_ps, null);
        uploadDialog.setContentView(customView);

        // 初始化进度条
        progressBar = customView.findViewById(R.id.uploadProgressBar);
        progressBar.setProgress(0);

        progressText = customView.findViewById(R.id.uploadProgressText);

        debugInfo = customView.findViewById(R.id.psDebugInfo);

        // For a still image the crop is captured twice: once for the preview and once passed to
        // BluetoothPairing.compressImage with argument 100. The result goes into
        // ImageUploadState.fileData, the bytes the transfer sends. For a GIF, fileData is filled
        // later by the upload thread.
        if (!isGif) {
            ImageView imgView = customView.findViewById(R.id.uplaodImagePreview);
            ImageView gifView = customView.findViewById(R.id.uplaodGifPreview);
            gifView.setVisibility(View.GONE);
            imgView.setImageBitmap(cropView.captureCrop(imageView));
            ImageUploadState.fileData = BluetoothPairing.compressImage(cropView.captureCrop(imageView), 100);
        } else {
            GifImageView imgView = customView.findViewById(R.id.uplaodGifPreview);
            ImageView gifView = customView.findViewById(R.id.uplaodImagePreview);
            gifView.setVisibility(View.GONE);
            // The GIF preview opens its own new stream on imageUri, separate from the one shown on
            // the main screen; a read failure only leaves the preview empty.
            try {
                InputStream inputStream = this.getContentResolver().openInputStream(imageUri);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                GifDrawable gifDrawable = new GifDrawable(bufferedInputStream);
                imgView.setImageDrawable(gifDrawable);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The close button is hidden but still wired, so showing it would route clicks to
        // onCloseClicked.
        customView.findViewById(R.id.closeUploadButton).setVisibility(View.GONE);
        customView.findViewById(R.id.closeUploadButton).setOnClickListener(v -> onCloseClicked(v));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(uploadDialog.getWindow().getAttributes());
        // 95% of the screen width, a little wider than the 92% result dialogs.
        params.width = (int) (getScreenWidth() * 0.95);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        uploadDialog.getWindow().setAttributes(params);
        uploadDialog.getWindow().setGravity(Gravity.CENTER);
        uploadDialog.show();
    }


    /**
     * Setting ScanState.uploading makes the upload loop skip posting its success or error dialog
     * after this screen is gone; nothing here stops the transfer itself.
     */
    private void onCloseClicked(View customView) {

        ScanState.uploading = true;
        uploadDialog.dismiss();
        finish(); // 关闭 Activity
    }

    /**
     * Returns the default display width in pixels; all dialog widths are computed from it.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }


    /**
     * Runs on the main thread from onCreate, using whatever address ScanState.deviceAddress holds
     * at that moment, and then starts the code 100 poll one second later.
     */
    public void startConnectionCheck() {
        isConnected = BluetoothConnector.connectAndListen(ScanState.deviceAddress);
        handler.sendMessageDelayed(handler.obtainMessage(100), 1000);
    }

    /**
     * Called on the upload worker thread; a false result and any thrown exception both become
     * message 11, so the caller only needs to watch the shared state.
     */
    public void connectToDevice() {
        try {
            isConnected = connector.connect(ScanState.deviceAddress);
            if (isConnected) {
                Log.d(TAG, "Connected to the device success");
            } else {
                Message msg = new Message();
                msg.what = 11;
                handler.sendMessage(msg);
                Log.e(TAG, "Failed to connect to the device");
            }
        } catch (Exception ex) {
            Message msg = new Message();
            msg.what = 11;
            handler.sendMessage(msg);
        }
    }

    /**
     * Lets worker code such as uploadGif update the dialog text, because the actual setText runs
     * in the handler on the main thread.
     */
    public void sendStatus(String status) {
        Message msg = new Message();
        msg.what = 12;
        msg.obj = status;
        handler.sendMessage(msg);
    }

    /**
     * Checks only the write-storage grant; it requests nothing.
     */
    public static boolean hasStoragePermission(@NonNull Context context) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Order matters here: the dialog must exist and, for still images, fileData must be filled
     * before the worker thread starts using them. A failure while building the dialog shows a
     * toast and returns without starting any transfer.
     */
    public void startUpload() {
        try {
            showUploadProgressDialog();
        } catch (SecurityException ex) {
            Toast.makeText(this, "权限不够!", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            return;
        } catch (Exception ex) {
            Toast.makeText(this, "发生异常!", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.i(TAG,"mydebug......"+isGif);

                // GIFs are first posted to the conversion server by uploadGif, which leaves the
                // server's response in ImageUploadState.fileData. The thread tests fileData rather
                // than the return value, so any path that nulls it ends the upload with message
                // 11.
                if (isGif) {
                    try {
                        InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        Log.i(TAG,"gif upload......1");
                        uploadGif(new BufferedInputStream(bufferedInputStream));
                    } catch (Exception ex) {
                        ImageUploadState.fileData = null;

                    }
                    if (ImageUploadState.fileData == null) {
                        Message msg = new Message();
                        msg.what = 11;
                        handler.sendMessage(msg);
                        return;
                    }
                    // The converted bytes are written to a fixed file under the external Pictures
                    // directory. They are then passed to BluetoothPairing.scaleGif with 320 and
                    // 240, and its result replaces fileData.
                    String savePath =  Environment.getExternalStorageDirectory()+"/Pictures/cat111.avi";
                    BluetoothPairing.saveBytes(ImageUploadState.fileData, savePath);

                    ImageUploadState.fileData = BluetoothPairing.scaleGif(ImageUploadState.fileData,320,240);
                }

                // Publishes isGif through ScanState.pairing before connecting, so code outside
                // this screen can read which kind of data is being sent.
                ScanState.pairing = isGif;
                connectToDevice();

                // Progress and the sending flag are reset before the loop reads them, so values
                // left from an earlier transfer cannot end this loop at once.
                ScanState.progressPercent = 0;
                ScanState.sending = false;
                // Polls every 500 ms. The loop ends when ScanState.sending becomes true, and
                // ImageUploadState.crcOk then picks message 10 or 11, unless ScanState.uploading
                // says the screen was closed. It also ends silently if progressPercent goes above
                // 100.
                while (true) {
                    if (ScanState.progressPercent <= 100) {
                        if (ScanState.sending) {
                            if (ImageUploadState.crcOk) {
                                uploadDialog.dismiss();
                                if (!ScanState.uploading) {
                                    handler.sendMessageDelayed(handler.obtainMessage(10), 100);
                                }
                            } else {
                                uploadDialog.dismiss();
                                if (!ScanState.uploading) {
                                    handler.sendMessageDelayed(handler.obtainMessage(11), 100);
                                }
                            }
                            break;
                        } else {
                            // Widget updates are posted to the main thread; with progressPercent
                            // at 37 the bar shows 37 and the text ends in 37%.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(ScanState.progressPercent);
                                    progressText.setText("上传中: "+ScanState.progressPercent+"%");
                                }
                            });
                            // Each new log line from the transfer is shown once and then cleared,
                            // so the next poll does not repeat it.
                            if (ImageUploadState.logPrefix.length()>0) {
                                sendStatus(ImageUploadState.logPrefix);
                                ImageUploadState.logPrefix = "";
                            }
                            BluetoothPairing.sleep(500);
                            continue;
                        }
                    } else {
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Hides the image views, blocks touches and sets the decor view alpha to 0, so this screen
     * stays invisible behind the gallery until showWindow undoes the flag and the alpha.
     */
    public void hideWindowForCapture() {
        cropView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getWindow().getDecorView().setAlpha(0f);
    }

    public void showWindow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getWindow().getDecorView().setAlpha(1f);
    }

    /**
     * ScanState.selectActivity is set first so that other code can reach this screen. Bluetooth
     * permissions are requested with code 1 and storage read with code 1001. Views are looked up
     * before message 1 is queued, and the gallery opens from the handler only after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_image_select);
        ScanState.selectActivity = this;
        Log.i(TAG,"当前mac地址:"+ScanState.deviceAddress);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The connector exists only when all three permissions were already granted at this
            // point; granting them later does not create one.
            connector = new BluetoothConnector();
        } else {
            // Request permissions if they are not granted
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
        activityContext = ImageSelectActivity.this;
        startConnectionCheck();
        //动态请求存储读取权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
        }

        //检查是否有 WRITE_EXTERNAL_STORAGE 权限
        ScanState.uploading = false;
        if (!hasStoragePermission(activityContext)) {
            Log.e(TAG, "No permission to write to SD card.");
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
        }

        setupActionBar();

        imageView = findViewById(R.id.imageView);
        cropView = findViewById(R.id.cropOverlay);
        gifImageView = findViewById(R.id.gifImageView);
        // The detector feeds ScaleListener; onTouchEvent forwards every event to it before its own
        // drag and pinch handling.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        // Touches on the image view are routed to the activity's onTouchEvent, so both paths share
        // the same matrix state.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });

        // A delay of 0 still goes through the message queue, so openGallery runs after onCreate
        // and not inside it.
        Message st = new Message();
        st.what = 1;
        handler.sendMessageDelayed(st, 0);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(connectionReceiver, filter);
    }

    /**
     * Drag: a down at (100, 200) followed by a move to (130, 180) sets the matrix to the saved one
     * shifted by (30, -20). Pinch: a second finger down at distance 200 followed by a move to
     * distance 300 scales the saved matrix by 1.5 around the midpoint.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Masking keeps the pointer index out of the action, so second-finger down and up events
        // match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                lastTouch.set(event.getX(), event.getY());
                touchMode = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                } else if (touchMode == 2) {
                    float newDistance = getPointerDistance(event);
                    // Distances of 10 pixels or less are skipped, which keeps the division by
                    // pinchScale away from near-zero values.
                    if (newDistance > 10f) {
                        imageMatrix.set(savedMatrix);
                        float scale = newDistance / pinchScale;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;

            // Lifting any finger ends the gesture, and a finger left on the screen does not resume
            // dragging until a new down event arrives.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger closer than 10 pixels to the first does not start a pinch, and
                // touchMode keeps its current value.
                pinchScale = getPointerDistance(event);
                if (pinchScale > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
        }
        // The matrix is reapplied and the event consumed for every action, including ones that
        // changed nothing.
        imageView.setImageMatrix(imageMatrix);
        return true;
    }

    /**
     * Uses pointers 0 and 1, so it must only be called while at least two fingers are down, which
     * pointer-down and pinch mode guarantee.
     */
    private float getPointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    protected void closeActivity() {
        finish();
    }


    /**
     * The toolbar and its listeners are set up again on each resume, replacing the ones installed
     * in onCreate.
     */
    @Override
    protected void onResume() {
        Log.i("meme", "yls.....");
        super.onResume();
        setupActionBar();
    }

    /**
     * Back reopens the gallery instead of leaving. Confirm refuses an empty device address with a
     * toast before calling startUpload, and startUpload reports its own failures.
     */
    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView backButton = findViewById(R.id.btn_back);
        Button confirmButton = findViewById(R.id.btn_confirm);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScanState.deviceAddress.length()==0) {
                    Toast.makeText(activityContext,"没有可以写入的蓝牙地址!!!",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    startUpload();
                } catch (Exception ex) {
                    Toast.makeText(activityContext,"写入发生异常!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    /**
     * Runs on the upload worker thread and streams the GIF as one multipart part named giffile.
     * The body is the boundary line, two part headers, a blank line, the raw bytes and a closing
     * line. With the fixed boundary the body opens with two hyphens plus five asterisks and ends
     * with the same text followed by two more hyphens.
     */
    public boolean uploadGif(BufferedInputStream is) {
        String uploadUrl = "https://api.gifconvert.example/upload_gif.php";
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream responseStream = null;

        sendStatus("正在连接服务器...");

        try {
            Log.i(TAG,"gif uploadGifFile....");
            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Connect and read both time out after 10 seconds, and the timeouts surface as
            // exceptions that the catch turns into a failure.
            connection.setConnectTimeout(10000); // 设置连接超时为 10 秒
            connection.setReadTimeout(10000);    // 设置读取超时为 10 秒
            Log.i(TAG,"gif uploadGifFile....1");
            outputStream = connection.getOutputStream();
            Log.i(TAG,"gif uploadGifFile....2");

            outputStream.write((twoHyphens + boundary + lineEnd).getBytes());
            outputStream.write(("Content-Disposition: form-data; name=\"giffile\"; filename=\"uploaded.gif\"" + lineEnd).getBytes());
            outputStream.write(("Content-Type: " + "image/gif" + lineEnd).getBytes());
            outputStream.write(lineEnd.getBytes());
            Log.i(TAG,"gif uploadGifFile....3");
            int bytesRead;
            byte[] buffer = new byte[4096];
            sendStatus("正在发送服务器...");
            while ((bytesRead = is.read(buffer)) != -1) {
                Log.i(TAG,"gif发送数据....."+bytesRead);
                outputStream.write(buffer, 0, bytesRead);
            }
            Log.i(TAG,"gif uploadGifFile....4");
            outputStream.write((lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes());

            outputStream.flush();
            Log.i(TAG,"gif uploadGifFile....5");
            // Only status 200 is accepted; any other code clears fileData and reports an upload
            // failure.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.i(TAG,"gif uploadGifFile....6");
                responseStream = connection.getInputStream();
            } else {
                Log.i(TAG,"gif uploadGifFile....7..."+responseCode);
                Log.e("Upload", "Server returned error: " + responseCode);
                ImageUploadState.fileData = null;
                sendStatus("上传失败...");
                return false;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buffer = new byte[4096];
            while ((bytesRead = responseStream.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            // The whole response body becomes the converted data. It is rejected when it has fewer
            // than 1024 bytes or more than 1.8 MiB, which is 1,887,436.8 bytes, so a 500-byte or a
            // 2,000,000-byte reply both fail.
            ImageUploadState.fileData = bos.toByteArray();
            if (ImageUploadState.fileData.length<1024||(ImageUploadState.fileData.length>1024*1024*1.8)) {
                Log.i(TAG,"gif uploadGifFile....7..."+responseCode+ " data...."+bos.toString());
                Log.e("Upload", "Server returned error: " + responseCode);
                ImageUploadState.fileData = null;
                sendStatus("转码失败...");
                return false;
            }

        } catch (Exception e) {
            Log.i(TAG,"gif uploadGifFile....exception...."+e.toString());
            e.printStackTrace();
            sendStatus("上传失败...");
            ImageUploadState.fileData = null;
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (responseStream != null) {
                    responseStream.close();
                }
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                ImageUploadState.fileData = null;
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Keeps a reference to the stream opened for the GIF shown on the main screen.
     */
    private InputStream gifStream = null;

    /**
     * Sorts the picked URI into GIF, still image or neither, using BluetoothPairing helpers. A GIF
     * over 4 MiB (4,194,304 bytes) opens the select-error dialog, and an unknown size reads as 0
     * and passes. Neither kind opens the same dialog with its default text.
     */
    private void loadSelectedImage() {
        if (imageUri==null) {
            Log.i(TAG,"ylsdebug.....showImage is null");
            return;
        }

        try {
            Log.i(TAG,"Image Path="+imageUri.getPath());
            if (BluetoothPairing.isGifUri(activityContext,imageUri)) {
                long fileSize = getFileSize(imageUri);
                Log.i(TAG,"Gif Size....."+fileSize);
                if (fileSize>4*1024*1024) {
                    showSelectErrorDialog(activityContext,"文件大小超过4M!");
                    return;
                }
                // GIF mode hides the crop overlay, so GIFs are sent whole and never cropped.
                cropView.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                isGif = true;
                try {
                    InputStream inputStream = this.getContentResolver().openInputStream(imageUri);
                    gifStream = inputStream;
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    GifDrawable gifDrawable = new GifDrawable(bufferedInputStream);
                    gifImageView.setImageDrawable(gifDrawable);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BluetoothPairing.isImageUri(activityContext,imageUri)) {
                gifImageView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                isGif = false;

                // A still image is decoded from a file path resolved through the content provider.
                // The first pass only reads the bounds, which sets the sample size; the second
                // pass decodes the bitmap.
                BitmapFactory.Options options = new BitmapFactory.Options();
                String realPath = "";

                Bitmap bitmap = null;
                if (imageUri.getScheme().equals("content")) {
                    realPath = getDataColumn(activityContext, imageUri, null, null);
                }
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(realPath, options);

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;

                options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(realPath, options);

                if (bitmap != null) {
                    // The matrix is reset before the new bitmap is shown, so no pan or zoom
                    // carries over from a previous picture.
                    imageMatrix.reset();
                    try {
                        ExifInterface exif = new ExifInterface(realPath);
                        String orietation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL) + "";
                        //要根据文件旋转的角度，进行旋转处理
                        if (orietation != null && orietation.equals("6")) {
                            Matrix m = new Matrix();
                            int width = bitmap.getWidth();  //获取位图的宽
                            int height = bitmap.getHeight();  //获取位图高
                            m.setRotate(90);  //旋转90度
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    imageView.setImageMatrix(imageMatrix);
                    imageView.setImageBitmap(bitmap);


                    Bitmap finalBitmap = bitmap;
                    // Posting waits until the view has been laid out, so fitImageToView reads real
                    // sizes instead of 0. The crop overlay appears only after the image is fitted.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 调用自定义函数来处理图片
                            fitImageToView(finalBitmap);
                            cropView.setVisibility(View.VISIBLE);
                        }
                    });
                }

            } else {
                showSelectErrorDialog(activityContext,"");
                Log.i(TAG, "ylsdebug.....not image or gif");
            }
        } catch (Exception ex) {
            Log.i(TAG, "ylsdebug.....showImage not image or gif" + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * With a 4000 x 3000 image on a 1080 x 1920 screen, the height exceeds 1920, the ratios are 3
     * and 1, and the wider side gives 3. A chosen ratio of 0 or 1 means BitmapFactory does no
     * subsampling.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            final int widthRatio = width / reqWidth;
            // 计算出实际高度和目标高度的比率
            final int heightRatio = height / reqHeight;
            // 按较长一边的比率作为inSampleSize的值
            inSampleSize = width > height ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * Reads the _data column of the first row. It returns null when the query yields no row or
     * throws, and closes the cursor in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Media content URIs read the MediaStore size column, other content URIs read the
     * OpenableColumns size column, and file URIs use the file length. Every other case returns 0.
     */
    private long getFileSize(Uri fileUri) {
        long fileSize = 0;

        if (fileUri.getScheme().equals("content")) {
            if (fileUri.toString().startsWith("content://media/")) {
                try (Cursor cursor = getContentResolver().query(fileUri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                        if (sizeIndex != -1) {
                            fileSize = cursor.getLong(sizeIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try (Cursor cursor = getContentResolver().query(fileUri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (sizeIndex != -1) {
                            fileSize = cursor.getLong(sizeIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (fileUri.getScheme().equals("file")) {
            File file = new File(fileUri.getPath());
            if (file.exists()) {
                fileSize = file.length();
            }
        }

        return fileSize;
    }



    /**
     * Any return for request code 1, including a cancel, makes the window visible again. Only a
     * successful result with a non-null URI loads a picture. Result code 4 from any request closes
     * the screen without an animation.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "ylsdebug......begin....." + requestCode + "....." + resultCode);
        if (requestCode == 1) {
            showWindow();
        }

        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data!=null) {
                imageUri = data.getData();
                Log.i(TAG, "ylsdebug......begin...OK....." + imageUri);
                if (imageUri!=null) {
                    try {
                        Log.i(TAG, "ylsdebug......111....." + imageUri);

                        final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Log.i(TAG, "ylsdebug......222....." + imageUri);
                        Log.i(TAG, "ylsdebug......3333....." + imageUri);
                        loadSelectedImage();
                    } catch (SecurityException ex) {
                        Log.i(TAG, "ylsdebug......exception...."+ex.toString());
                        ex.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "ylsdebug......is null....." + imageUri);
                }
            }
        }
        if (resultCode == 4) {
            overridePendingTransition(0, 0);
            finish();
        }
    }


    /**
     * Fits the whole bitmap inside the view and centers it. A 2000 x 1500 bitmap in a 1080 x 1600
     * view gives scales of 0.54 and about 1.07, so 0.54 is used. The image becomes 1080 x 810 with
     * offsets dx 0 and dy 395. setScale replaces any earlier transform.
     */
    private void fitImageToView(Bitmap bitmap) {
        // 获取图片原始宽度和高度
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        // 获取imageView的宽度和高度
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();

        // 计算缩放比例
        float scaleWidth = (float) viewWidth / imageWidth;
        float scaleHeight = (float) viewHeight / imageHeight;
        float scale = Math.min(scaleWidth, scaleHeight);  // 选择较小的缩放比例，保持比例不失真

        // 计算缩放后的图片尺寸
        float scaledWidth = imageWidth * scale;
        float scaledHeight = imageHeight * scale;

        // 计算居中显示的平移量
        float dx = (viewWidth - scaledWidth) / 2;
        float dy = (viewHeight - scaledHeight) / 2;

        // 重置矩阵并应用缩放和平移
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(dx, dy);

        // 将矩阵应用到imageView
        imageView.setImageMatrix(imageMatrix);
    }



}
