/*
 * Drives the legacy android.hardware.Camera for a portrait scanning view. openCamera opens the
 * default camera, picks the supported preview size nearest the screen size, and attaches an NV21
 * preview to the given surface. A private state field moves between CLOSED, OPEN and PREVIEW.
 * While it is PREVIEW, each autofocus completion schedules another autofocus 1.5 s later through
 * focusHandler, so focusing repeats until stopPreview or releaseCamera changes the state. Frames
 * arrive one at a time: requestPreviewFrame arms a one-shot callback, and onPreviewFrame rotates
 * the luminance plane a quarter turn before passing it to the registered CameraCallback. The
 * expected order is openCamera, startPreview, requestPreviewFrame once per wanted frame, then
 * releaseCamera.
 */
package com.dortabex.center.utils.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class CameraManager implements Camera.AutoFocusCallback, Camera.PreviewCallback{
    private Camera camera;
    /**
     * Set by openCamera. Its width and height are in the sensor's landscape orientation, which is
     * why mapRect and rotateFrame pair them crosswise with the portrait screen.
     */
    private PreviewData previewSize;
    /**
     * Measured once in the constructor, so later display rotation does not update it.
     */
    private PreviewData screenSize;
    private CameraCallback previewCallback;
    /**
     * Read by onAutoFocus and focusHandler to decide whether the refocus loop should continue.
     */
    private CameraState state;

    private enum CameraState {
        CLOSED, OPEN, PREVIEW
    }

    public CameraManager(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        this.screenSize = new PreviewData(display.getWidth(), display.getHeight());
        this.state = CameraState.CLOSED;
    }

    /**
     * Returns false when Camera.open() gives null (no back-facing camera) or when attaching the
     * surface fails. In the second case the camera stays open with state OPEN, so releaseCamera is
     * still needed.
     */
    public boolean openCamera(SurfaceHolder surfaceHolder) {
        //获取Camera
        camera = Camera.open();
        if(camera == null){
            return false;
        }
        state = CameraState.OPEN;
        //设置为竖屏
        camera.setDisplayOrientation(90);
        //设置预览大小
        Camera.Parameters params = camera.getParameters();
        previewSize = findBestPreviewSize(params, screenSize);
        params.setPreviewSize(previewSize.width, previewSize.height);

        // In NV21 the full-resolution luminance plane (width*height bytes) comes first and the
        // chroma comes after it. rotateFrame depends on this layout.
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);

        try {
            //必须设置预览视窗
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Reports only whether a Camera object is held. It says nothing about whether preview is
     * running.
     */
    public boolean isOpen(){
        return camera != null;
    }

    /**
     * Returns true only when both TORCH and OFF are listed, because turnOnFlash and turnOffFlash
     * need both modes. A null mode list means the camera offers no flash control.
     */
    public boolean isFlashAvailable(){
        if(camera == null){
            return false;
        }
        boolean open=false,off=false;
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if(supportedFlashModes == null){
            return false;
        }
        for(String flashMode : supportedFlashModes){
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                open=true;
            }
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                off=true;
            }
            if(open&&off){
                return true;
            }
        }
        return false;
    }

    /**
     * This method does not check isFlashAvailable itself, so callers check it first.
     */
    public void turnOnFlash(){
        if(camera == null){
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    public void turnOffFlash(){
        if(camera == null){
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * The state becomes PREVIEW before the first autoFocus call, so its completion in onAutoFocus
     * sees PREVIEW and starts the repeating focus loop.
     */
    public void startPreview() {
        if (camera != null) {
            state = CameraState.PREVIEW;
            camera.startPreview();
            //进行第一次自动聚焦
            camera.autoFocus(this);
        }
    }

    /**
     * Setting the state back to OPEN stops the refocus loop. A message already queued in
     * focusHandler is not removed, but its state check turns it into a no-op.
     */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            state = CameraState.OPEN;
        }
    }

    /**
     * The one-shot callback is cleared before release. After that, camera == null turns every
     * other method into a no-op, and CLOSED stops the focus loop.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.release();
            camera = null;
            state = CameraState.CLOSED;
        }
    }

    /**
     * Each call yields at most one onPreviewFrame, so continuous scanning calls this again after
     * every delivered frame.
     */
    public void requestPreviewFrame(){
        if(camera == null){
            return;
        }
        camera.setOneShotPreviewCallback(this);
    }

    /**
     * When no callback is registered the frame is dropped. The size passed along is the unrotated
     * previewSize, so the receiver swaps width and height to read the rotated buffer.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(previewCallback != null){
            //原始图片数据是横屏状态，旋转90度
            byte[] rotationData = rotateFrame(data);
            previewCallback.onPreviewFrame(rotationData, previewSize);
        }
    }

    /**
     * Scores each supported size by squared distance to the screen size, stops at an exact match,
     * and on ties keeps the earlier entry. Example with screen 1080x1920: 1920x1080 scores
     * 840²+840² = 1411200 and 1280x720 scores 200²+1200² = 1480000, so 1920x1080 wins.
     */
    private PreviewData findBestPreviewSize(Camera.Parameters parameters, PreviewData screenSize) {
        // Starts from the screen size, which is what gets returned if the supported list is empty.
        PreviewData previewSize = new PreviewData(screenSize);
        int diff = Integer.MAX_VALUE;
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : list) {
            int newDiff = Math.abs(size.height - screenSize.height) * Math.abs(size.height - screenSize.height);
            newDiff += Math.abs(size.width - screenSize.width) * Math.abs(size.width - screenSize.width);
            if (newDiff == 0) {
                previewSize.height = size.height;
                previewSize.width = size.width;
                break;
            }
            if (newDiff < diff) {
                diff = newDiff;
                previewSize.height = size.height;
                previewSize.width = size.width;
            }
        }
        return previewSize;
    }

    /**
     * 转换屏幕区域到预览的画面区域
     * @param rect
     * @return 画面实际（旋转90度后）显示区域
     */
    public Rect mapRect(Rect rect) {
        // The camera must be open, because previewSize is only valid after openCamera.
        if (this.camera == null) {
            throw new IllegalStateException("Need call initCamera() before this.");
        }
        Rect result = new Rect();
        // After the 90° turn, the preview's height runs along screen x and its width along screen
        // y. Example: screen 1080x1920 with preview 1280x720 maps left 270 to 270*720/1080 = 180
        // and top 480 to 480*1280/1920 = 320. Integer division truncates.
        result.left = (rect.left * previewSize.height / screenSize.width);
        result.right = (rect.right * previewSize.height / screenSize.width);
        result.top = (rect.top * previewSize.width / screenSize.height);
        result.bottom = (rect.bottom * previewSize.width / screenSize.height);
        return result;
    }

    /**
     * Here x indexes source rows and y source columns. For each source column it reads rows from
     * bottom to top, which gives a clockwise turn of the luminance plane. With width 4 and height
     * 2 the output starts input[4], input[0], input[5], input[1]. Only the first width*height
     * bytes are written, and the rest stay zero.
     */
    private byte[] rotateFrame(byte[] input) {
        byte[] output = new byte[input.length];
        int width = this.previewSize.width;
        int height = this.previewSize.height;
        int i = 0;
        for (int y = 0; y < width; y++) {
            for (int x = height - 1; x >= 0; x--) {
                output[i] = input[x * width + y]; // rotate the luminance samples 90 degrees clockwise
                i++;
            }
        }
        return output;
    }

    /**
     * The success flag is ignored. Refocus is scheduled only while previewing.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (state == CameraState.PREVIEW) {
            focusHandler.sendEmptyMessageDelayed(0, 1500L);
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs CameraManager, so that thread
     * must have one. The delayed message rechecks state and camera because either can change
     * during the 1.5 s wait.
     */
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && state == CameraState.PREVIEW && camera != null) {
                camera.autoFocus(CameraManager.this);
            }
        }
    };

    /**
     * Passing null stops delivery. Frames are then dropped in onPreviewFrame.
     */
    public void setPreviewCallback(CameraCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

}
