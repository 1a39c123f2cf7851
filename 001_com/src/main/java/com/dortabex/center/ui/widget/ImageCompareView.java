/*
 * Shows a calibration overlay for the selected game's key mapping. It has a sample image, up to
 * three labelled square markers placed from a saved or recommended position, and a start button.
 * Starting collects the markers' current coordinates, saves them as JSON under a key per selected
 * tag, and passes them with templateId and the marker size to InjectGameManager, whose result
 * returns through the callback field. The callback switches between the loading, finish and error
 * pages on the UI thread and keeps the result, which the valid and invalid buttons tag with a
 * status and report. Cancel paths notify the CompareListener and re-dispatch the page tag.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageCompareView extends BaseMappingSingleView implements View.OnClickListener {
    /**
     * Implemented by the host. onCancel is called when the user leaves from the compare, finish or
     * invalid pages, and the loading pair brackets a running comparison.
     */
    public interface CompareListener {
        void onCancel();
        void hideLoading();
        void showLoading();
    }

    /**
     * Never null: setTemplateId maps null to the empty string, which is what the comparison
     * request receives until a caller sets it.
     */
    private String templateId = "";

    /**
     * Uptime of the last accepted start tap, read and updated only by canStartCompare.
     */
    private long lastClickTime;

    private TextView tipsText;
    private LinearLayout compareLayout;
    private ImageView sampleImage;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout finishLayout;
    private LinearLayout invalidLayout;
    private LinearLayout tipLayout;
    private View knowButton;
    private TextView courseText;
    private TextView courseText1;
    private CompareListener listener2;
    /**
     * Filled by callback.onSuccess and read by the valid and invalid buttons, which set its status
     * before reporting it.
     */
    private CompareResult compareResult;
    /**
     * Markers created by loadPositions; each stays null when the game helper has no usable
     * position or name for that slot, and onClick then sends (0,0) in its place.
     */
    private DragLinearLayout pos1Layout;
    private DragLinearLayout pos2Layout;
    private DragLinearLayout pos3Layout;
    /**
     * Side length of each square marker, scaled from 132 by the vertical screen scale; also the
     * right-edge clamp margin in loadPositions and the size sent with the comparison. It is read
     * once, when the view is built.
     */
    private int positionSize = (int)(InjectGameManager.scaleY * 132);

    /**
     * Field initializers, including positionSize and callback, run before initViews, so both are
     * ready when the markers are created and clicks are bound.
     */
    public ImageCompareView(@NonNull Context context, CompareListener listener) {
        super(context, "recommendKeyCalibration");
        listener2 = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.window_image_compare, this);
        tipsText = ViewFinder.findView(this, R.id.tv_compare_tips);
        compareLayout = ViewFinder.findView(this, R.id.ll_compare);
        sampleImage = ViewFinder.findView(this, R.id.iv_sample);
        loadingLayout = ViewFinder.findView(this, R.id.ll_loading);
        errorLayout = ViewFinder.findView(this, R.id.ll_compare_error);
        finishLayout = ViewFinder.findView(this, R.id.ll_compare_finish);
        invalidLayout = ViewFinder.findView(this, R.id.ll_compare_invalid);
        tipLayout = ViewFinder.findView(this, R.id.tip_layout);
        knowButton = ViewFinder.findView(this, R.id.i_know);
        knowButton.setOnClickListener(this);
        courseText = ViewFinder.findView(this, R.id.course_text);
        courseText.setOnClickListener(this);
        ViewFinder.bindClick(this, R.id.tv_start_compare, this);
        ViewFinder.bindClick(this, R.id.tv_compare_cancel, this);
        ViewFinder.bindClick(this, R.id.tv_valid, this);
        ViewFinder.bindClick(this, R.id.tv_invalid, this);
        ViewFinder.bindClick(this, R.id.tv_compare_err_back, this);
        ViewFinder.bindClick(this, R.id.tv_compare_invalid_back, this);
        // When any lookup in getSimpleImageUrl misses, a null URL is passed along with the bundled
        // default image resource.
        GlideUtils.loadSourceImage(sampleImage, getSimpleImageUrl(), R.mipmap.compare_default_img);
        if (PackageUtils.isPubgActive()) {
            tipsText.setText(StringHelper.getStringRes(R.string.compare_start_pubg_tip));
        }
        // Runs after the previous check, so for this tag the fixed hint replaces any text set
        // above.
        if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag)) {
            tipsText.setText("推荐在战斗界面，英雄站在水泉里进行校准");
        }
        // The tutorial link is shown only for the two tags that onClick has tutorial pages for.
        if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag)
                || "com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag)) {
            courseText.setVisibility(VISIBLE);
        } else {
            courseText.setVisibility(GONE);
        }
        courseText1 = ViewFinder.findView(this, R.id.course_text1);
        courseText1.setOnClickListener(this);

        // Markers are added last, so they are drawn above the inflated layout.
        loadPositions();
    }

    public void setTemplateId(String tid) {
        if (tid != null) {
            templateId = tid;
        } else {
            templateId = "";
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Closes the tip page opened from course_text1 and returns to the compare page.
            case R.id.i_know:
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(GONE);
                finishLayout.setVisibility(GONE);
                invalidLayout.setVisibility(GONE);
                compareLayout.setVisibility(VISIBLE);
                tipLayout.setVisibility(GONE);
                break;
            case R.id.tv_start_compare:
                if (canStartCompare()) {
                    // Shows the loading page before the request is built, so a failure below still
                    // has a visible state to leave.
                    callback.onStart();

                    // Points are added in marker order, so saved index 0, 1 and 2 match pos1, pos2
                    // and pos3 when loadPositions reads them back, even if a marker is missing.
                    List<Point> list = new ArrayList<>();
                    Point point = new Point();
                    if (pos1Layout != null) {
                        point.x = (int)pos1Layout.getX();
                        point.y = (int)pos1Layout.getY();
                    }
                    list.add(point);
                    Point point2 = new Point();
                    if (pos2Layout != null) {
                        point2.x = (int)pos2Layout.getX();
                        point2.y = (int)pos2Layout.getY();
                    }
                    list.add(point2);
                    Point point3 = new Point();
                    if (pos3Layout != null) {
                        point3.x = (int)pos3Layout.getX();
                        point3.y = (int)pos3Layout.getY();
                    }
                    list.add(point3);
                    // Taken from shared app state at tap time and passed through to the comparison
                    // unchanged.
                    int count = AppState.refreshCount;
                    if (list.size() > 0) {
                        try {
                            // Saving is per selected tag and happens before the comparison, so the
                            // dragged positions are kept even if it fails; a serialization error
                            // is only logged.
                            String json = new Gson().toJson(list);
                            DefaultPrefs.getInstance().putString("template_calibration_" + AppState.selectedTag, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The result comes back through callback, which drives the finish or error
                        // page.
                        InjectGameManager.getInstance().loadSelectTemplateAndCompare(templateId,
                                positionSize, list, count, callback);
                    } else {
                        callback.onError(null);
                    }
                }
                break;
            case R.id.tv_compare_cancel:
                listener2.onCancel();
                // Re-dispatches this page's tag after the host is told of the cancel.
                onContentCreate();
                break;
            // Valid: the result gets status 1 and is reported, and the overlay is closed the same
            // way as cancel.
            case R.id.tv_valid:
                finishLayout.setVisibility(GONE);
                listener2.onCancel();
                onContentCreate();
                compareResult.status = 1;
                AnalyticsReporter.getInstance().onCompareEvent(compareResult);
                break;
            // Invalid: the result gets status 2 and is reported, and the invalid page stays open
            // until its back button closes the overlay.
            case R.id.tv_invalid:
                finishLayout.setVisibility(GONE);
                invalidLayout.setVisibility(VISIBLE);
                compareResult.status = 2;
                AnalyticsReporter.getInstance().onCompareEvent(compareResult);
                break;
            // Back from the error page returns to the compare page so the user can retry.
            case R.id.tv_compare_err_back:
                errorLayout.setVisibility(GONE);
                compareLayout.setVisibility(VISIBLE);
                break;
            case R.id.tv_compare_invalid_back:
                invalidLayout.setVisibility(GONE);
                listener2.onCancel();
                onContentCreate();
                break;
            // Opens the tutorial page for the two supported tags; any other tag does nothing.
            case R.id.course_text:
                if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag)) {
                    openUrl(AppUrls.getWebRootUrl() + "saygame/index.html?vid=724");
                } else if ("com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag)) {
                    openUrl(AppUrls.getWebRootUrl() + "saygame/index.html?vid=725");
                }

                break;
            // On devices where needShowTip is true and the app state is not compressed, the
            // in-view tip page is shown instead of the tutorial page; otherwise this behaves like
            // course_text.
            case R.id.course_text1:
                if (DeviceUtils.needShowTip()) {
                    if (!AppState.isCompressed) {
                        loadingLayout.setVisibility(GONE);
                        errorLayout.setVisibility(GONE);
                        finishLayout.setVisibility(GONE);
                        invalidLayout.setVisibility(GONE);
                        compareLayout.setVisibility(GONE);
                        tipLayout.setVisibility(VISIBLE);
                    } else {
                        if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag)) {
                            openUrl(AppUrls.getWebRootUrl() + "saygame/index.html?vid=724");
                        } else if ("com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag)) {
                            openUrl(AppUrls.getWebRootUrl() + "saygame/index.html?vid=725");
                        }
                    }
                } else {
                    if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag)) {
                        openUrl(AppUrls.getWebRootUrl() + "saygame/index.html?vid=724");
                    } else if ("com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag)) {
                        openUrl(AppUrls.getWebRootUrl() + "saygame/index.html?vid=725");
                    }
                }

                break;
            default:
                break;
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed because the view's context need not be an Activity, and starting an activity from
        // a non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        getContext().startActivity(intent);
    }

    // Ignores repeated taps within two seconds.
    private boolean canStartCompare() {
        final long elapsedRealtime = SystemClock.uptimeMillis();
        if (elapsedRealtime - lastClickTime > 2000) {
            lastClickTime = elapsedRealtime;
            return true;
        }
        return false;
    }

    /**
     * post queues each page change on this view's thread, so these methods can be called from a
     * worker thread.
     */
    private CompareCallback callback = new CompareCallback() {
        @Override
        public void onStart() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener2.showLoading();
                    loadingLayout.setVisibility(VISIBLE);
                }
            });
        }

        @Override
        public void onSuccess(CompareResult result) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener2.hideLoading();
                    loadingLayout.setVisibility(GONE);
                    finishLayout.setVisibility(VISIBLE);
                }
            });
            // Stored outside the posted runnable, before the finish page that reads it becomes
            // visible.
            compareResult = result;
        }

        @Override
        public void onError(CompareResult result) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener2.hideLoading();
                    loadingLayout.setVisibility(GONE);
                    errorLayout.setVisibility(VISIBLE);
                }
            });
            // Reports the error result directly; when onClick reaches here, the result is null.
            AnalyticsReporter.getInstance().onCompareEvent(result);
        }
    } ;

    @Override
    protected void onContentCreate() {
        // Used by the cancel, valid and invalid-back paths to re-dispatch the page tag.
        dispatchPageTag();
    }

    @Override
    protected void onAttachedToWindow() {
        // Bus registration is paired with the unregister in onDetachedFromWindow.
        BusProvider.register(this);
        super.onAttachedToWindow();
        // Each attach starts on the compare page, whatever page was showing when the view was last
        // detached.
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        finishLayout.setVisibility(GONE);
        invalidLayout.setVisibility(GONE);
        compareLayout.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onContentBind() {}

    @Override
    protected void onContentRecycle() {}

    /**
     * Chooses the mapping table by connected device kind, then looks up the selected tag and the
     * helper for this device model. Returns null when any step is missing.
     */
    private String getSimpleImageUrl() {
        KeyMappingData keyMappingData = null;
        if (BluetoothDeviceUtils.isSpecialDeviceConnected()) {
            if (KeyboardInjectManager.mappingByPackage != null) {
                keyMappingData = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag);
            }
        } else if (BluetoothDeviceUtils.isSpecialSubClass()) {
            if (InjectKeyManager.singleRecommendMappings != null) {
                keyMappingData = InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag);
            }
        } else {
            if (InjectKeyManager.recommendMappings != null) {
                keyMappingData = InjectKeyManager.recommendMappings.get(AppState.selectedTag);
            }
        }
        if (keyMappingData != null) {
            if (keyMappingData.getGameHelpers() != null) {
                KeyMappingData.GameHelper gameHelper = keyMappingData.getGameHelpers().get(Build.MODEL);
                if (gameHelper != null) {
                    return gameHelper.getImgUrl();
                }
            }
        }
        return null;
    }

    // Consumes every touch so nothing reaches the views beneath this overlay.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Reports the comparison lifecycle; onStart is called locally before the request, and the
     * other two are invoked by the comparison.
     */
    public interface CompareCallback {
        void onStart();
        void onSuccess(CompareResult result);
        void onError(CompareResult result);
    }

    /**
     * Carries one comparison outcome; status is set here to 1 for valid and 2 for invalid before
     * it is reported.
     */
    public static class CompareResult {
        public int status;
        public int errorCode;
        public String gameKey;
        public String message;
        public String imagePath;
        public Calibration pos1;
        public Calibration pos2;
        public Calibration pos3;
        public Bitmap image;
    }

    /**
     * One measured key area in the comparison result.
     */
    public static class Calibration {
        public int keyType;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /**
     * Adds a marker for each of pos, pos2 and pos3 that has a positive x and a non-empty name. A
     * saved point at the same index wins. Otherwise x is the helper x times scaleY, and y keeps
     * its default. Only x is clamped, to between 0 and AppState.screenLongSide minus
     * positionSize. For example, x 1000 at scale 1.5 gives 1500, which is kept when the limit is
     * 2340 - 198 = 2142.
     */
    private void loadPositions() {
        // Without a game helper, no markers are added and onClick sends three (0,0) points.
        KeyMappingData.GameHelper mappingData = InjectGameManager.getInstance().getGameHelper();
        if (mappingData != null) {
            // Reads the points saved by the start button for this tag; a missing or shorter list
            // makes each slot fall back to the helper coordinates.
            String orign = DefaultPrefs.getInstance().getString("template_calibration_" + AppState.selectedTag, "");
            List<Point> list = new Gson().fromJson(orign, new TypeToken<List<Point>>() {}.getType());
            if (mappingData.getPos() != null && mappingData.getPos().getX() > 0
                    && !TextUtils.isEmpty(mappingData.getName())) {
                float x = 0;
                float y = 702;
                if (list != null && list.size() > 0) {
                    x = list.get(0).x;
                    y = list.get(0).y;
                } else {
                    // Only x is scaled from the helper; y keeps the per-slot default.
                    x = mappingData.getPos().getX() * InjectGameManager.scaleY;
                }
                if (x < 0) {
                    x = 0;
                } else if (x > AppState.screenLongSide - positionSize) {
                    x = AppState.screenLongSide - positionSize;
                }
                // Tags "0", "1" and "2" follow the slot order used by the saved list.
                pos1Layout = addPositionView(mappingData.getName(), "0", x, y);
            }
            if (mappingData.getPos2() != null && mappingData.getPos2().getX() > 0
                    && !TextUtils.isEmpty(mappingData.getName2())) {
                float x = 0;
                float y = 702;
                if (list != null && list.size() > 1) {
                    x = list.get(1).x;
                    y = list.get(1).y;
                } else {
                    x = mappingData.getPos2().getX() * InjectGameManager.scaleY;
                }
                if (x < 0) {
                    x = 0;
                } else if (x > AppState.screenLongSide - positionSize) {
                    x = AppState.screenLongSide - positionSize;
                }
                pos2Layout = addPositionView(mappingData.getName2(), "1", x, y);
            }
            if (mappingData.getPos3() != null && mappingData.getPos3().getX() > 0
                    && !TextUtils.isEmpty(mappingData.getName3())) {
                float x = 0;
                float y = 300;
                if (list != null && list.size() > 2) {
                    x = list.get(2).x;
                    y = list.get(2).y;
                } else {
                    x = mappingData.getPos3().getX() * InjectGameManager.scaleY;
                }
                if (x < 0) {
                    x = 0;
                } else if (x > AppState.screenLongSide - positionSize) {
                    x = AppState.screenLongSide - positionSize;
                }
                pos3Layout = addPositionView(mappingData.getName3(), "2", x, y);
            }
        }
    }

    private DragLinearLayout addPositionView(String name, String positionName, float x, float y) {
        DragLinearLayout positionLayout = (DragLinearLayout) LayoutInflater
                .from(getContext()).inflate(R.layout.position_layout, null);
        positionLayout.setTag(positionName);
        TextView tv = positionLayout.findViewById(R.id.text);
        tv.setText(name);
        positionLayout.setBackground(getResources().getDrawable(R.drawable.bg_ffff00));
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(positionSize, positionSize);
        // Margins place the marker's top-left corner; fractions are truncated by the int cast.
        params.topMargin = (int)y;
        params.leftMargin = (int)x;
        addView(positionLayout, params);
        return positionLayout;
    }
}
