/*
 * Edits the tap behaviour of one mapped key: single tap, a repeat tap with a count and a fast or
 * slow speed, clickMode 2 (stored as releaseMouse), and slip mode 4. setData or setDataByCopy load
 * a MultiFunctionKey or CopyNormalKey into the fields clickMode, seriesClickTimes,
 * seriesClickMode, mappingPos and virtualSize. Taps and the two seek bars then change those
 * fields, and getData or getDataByCopy build a new key object from them. For keys where
 * ExKeyUtils.containsExKey is true, a hot-area size seek bar and a position button replace the
 * demo video, and the size is reported to the ItemStateView callback through notifyConfigChanged.
 * The constructor must call initViews before setupDefaults, because setupDefaults uses the views
 * that initViews finds.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ExKeyUtils;
import com.dortabex.center.utils.VideoPlayerHelper;

public class NewKeySettingClickView extends FrameLayout implements View.OnClickListener, KeyMappingView {
    private InterceptLinearLayout rootLayout;
    /**
     * Used only for ex keys. It is loaded by setData or setDataByCopy, or replaced through
     * setmPosition, and it is copied into the output of getData or getDataByCopy only when keyName
     * passes the matching ExKeyUtils check.
     */
    private KeyMappingData.Position mappingPos;
    private EditPositionListener editPositionListener;
    private View aboutVirtualLayout;
    private View virtualHotAreaSizeLayout;
    private KeyMappingData.MultiFunctionKey multiFunctionKey;
    /**
     * Kept only so that onEditPositionClick can read the copy key's own position. It is null until
     * setDataByCopy runs.
     */
    KeyMappingData.CopyNormalKey copyNormalKey;

    private TextureVideoView clickVideo;
    private ImageView clickOneIcon, clickMoreIcon, clickJisuIcon;
    private ImageView fastIcon, manIcon;
    private ImageView clickImage;
    private LinearLayout clickOneCancelLayout;
    private ImageView clickOneNormalIcon, clickOneCancelIcon;
    private TextView seriesClickTimesText, videoDesText, hotAreaSizeText;
    private BubbleSeekBar seriesClickSeekBar, hotAreaSizeSeekBar;

    private View clickMoreLayout, jisuClickLayout, seriesClickAddView, seriesClickMinView, hotAreaSizeMinView, hotAreaSizeAddView;

    /**
     * setClickMode treats any value other than 0, 1 or 4 like 2: the third option is shown as
     * chosen and the repeat controls are disabled.
     */
    private int clickMode; //点按模式   0:单击  1:连击  2:极速  4:滑动

    private int seriesClickTimes;  //连击次数
    private int seriesClickMode; //连击模式  1:快速 2:慢速
    /**
     * Always set from clickMode by setOneClickMode, so it follows clickMode and is never chosen on
     * its own.
     */
    private int oneClickMode; //点按模式：0:点按  4:取消点按   从此页面两个点按按钮切换而来

    /**
     * Mirrors hotAreaSizeSeekBar. setData accepts stored sizes only from 50 to 1000, and
     * notifyConfigChanged reports this value for ex keys.
     */
    private int virtualSize = 50;
    private boolean keyboardMode;
    private boolean specialGame; //是否为 com.tencent.tmgp.sgame
    private String keyName;
    /**
     * getStatus supplies the starting hot-area size, and updateState receives the enabled flag
     * plus the size, or 0 for keys that are not ex keys.
     */
    private ItemStateView configCallback;

    /**
     * mode becomes keyboardMode, which picks the keyboard or gamepad demo video and shows the
     * clickMode 2 option. intercept turns on interception in the root layout.
     */
    public NewKeySettingClickView(Context context, ItemStateView callback, boolean mode, boolean intercept, String keyName) {
        super(context);
        this.keyName = keyName;
        this.configCallback = callback;
        this.keyboardMode = mode;
        initViews();
        setupDefaults();
        if (intercept) {
            rootLayout.setIntercept(true);
        }
        // Computed after setupDefaults, which does not read it. setData and setDataByCopy are the
        // only readers.
        specialGame = "com.tencent.tmgp.sgame".equals(AppState.selectedTag);
        // With this tag and cacheMode 2 the repeat-tap option is hidden. setData matches this by
        // never choosing mode 1 in that case.
        if (specialGame && AppState.cacheMode == 2) {
            clickMoreLayout.setVisibility(GONE);
        } else {
            clickMoreLayout.setVisibility(VISIBLE);
        }
        // Must run after setupDefaults, which makes this layout visible. Doing it earlier would be
        // undone.
        if (BluetoothDeviceUtils.isE1Family()) {
            clickOneCancelLayout.setVisibility(GONE);
        }
    }

    private void initViews() {
        // Inflates into this FrameLayout, so every later lookup searches the inflated tree.
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_click, this);
        rootLayout = ViewFinder.findView(this, R.id.root_layout);
        clickVideo = ViewFinder.findView(this, R.id.click_video);
        clickImage = ViewFinder.findView(this, R.id.click_Image);
        videoDesText = ViewFinder.findView(this, R.id.tv_video_des);

        clickMoreLayout = ViewFinder.findView(this, R.id.root_click_more_layout);
        // findViewWithClick registers this view as the listener, so all these taps go to onClick
        // and are told apart by id.
        ViewFinder.findViewWithClick(this, R.id.click_one_layout, this);
        ViewFinder.findViewWithClick(this, R.id.click_one_normal_layout, this);
        clickOneCancelLayout = ViewFinder.findViewWithClick(this, R.id.click_one_cancel_layout, this);
        ViewFinder.findViewWithClick(this, R.id.click_more_layout, this);
        jisuClickLayout = ViewFinder.findViewWithClick(this, R.id.jisu_click_layout, this);
        clickOneIcon = ViewFinder.findView(this, R.id.click_one);
        clickMoreIcon = ViewFinder.findView(this, R.id.click_more);
        clickJisuIcon = ViewFinder.findView(this, R.id.click_jisu);
        ViewFinder.findViewWithClick(this, R.id.fast_layout, this);
        ViewFinder.findViewWithClick(this, R.id.man_layout, this);
        clickOneNormalIcon = ViewFinder.findView(this, R.id.click_one_normal);
        clickOneCancelIcon = ViewFinder.findView(this, R.id.click_one_cancel);
        fastIcon = ViewFinder.findView(this, R.id.fast_img);
        manIcon = ViewFinder.findView(this, R.id.man_img);
        seriesClickTimesText = ViewFinder.findView(this, R.id.click_seekbar_tv);
        seriesClickAddView = ViewFinder.findViewWithClick(this, R.id.click_seekbar_add, this);
        seriesClickMinView = ViewFinder.findViewWithClick(this, R.id.click_seekbar_min, this);
        seriesClickSeekBar = ViewFinder.findView(this, R.id.click_seekbar);

        // Repeat count limit: 10 when isPcHandleDir is true, otherwise 50. The setProgress calls
        // elsewhere also cap at 10 in that case.
        if (BluetoothDeviceUtils.isPcHandleDir()) {
            seriesClickSeekBar.setMax(10f);
        } else {
            seriesClickSeekBar.setMax(50f);
        }

        findViewById(R.id.edit_position_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditPositionClick();
            }
        });
        hotAreaSizeSeekBar = ViewFinder.findView(this, R.id.hot_area_size_seekbar);
        aboutVirtualLayout = ViewFinder.findView(this, R.id.about_virual_layout);
        virtualHotAreaSizeLayout = ViewFinder.findView(this, R.id.virual_hot_area_size_layout);
        hotAreaSizeText = ViewFinder.findView(this, R.id.hot_area_size_tv);
        hotAreaSizeMinView = ViewFinder.findViewWithClick(this, R.id.hot_area_size_seekbar_min, this);
        hotAreaSizeAddView = ViewFinder.findViewWithClick(this, R.id.hot_area_size_seekbar_add, this);
    }

    /**
     * Sends the position of the stored source key, not mappingPos. A copy ex key reads
     * copyNormalKey and any other key reads multiFunctionKey. If the matching setter has not run,
     * the listener receives null, and nothing happens when no listener is set.
     */
    private void onEditPositionClick() {
        if (editPositionListener != null) {
            KeyMappingData.Position p = ExKeyUtils.isCopyExKey(keyName)
                    ? (copyNormalKey != null ? copyNormalKey.getMappingPos() : null)
                    : (multiFunctionKey != null ? multiFunctionKey.getMappingPos() : null);
            editPositionListener.onEditPosition(p);
        }
    }

    private void setupDefaults() {
        // The repeat seek bar starts frozen with a grey thumb. Only setClickMode(1) makes it
        // movable.
        seriesClickSeekBar.setIsShowBubbleView(false);
        seriesClickSeekBar.setMove(false);
        seriesClickSeekBar.setThumbColor(R.color.cl_decs_9);
        hotAreaSizeSeekBar.setIsShowBubbleView(false);
        VideoPlayerHelper helper = new VideoPlayerHelper();
        helper.playVideo(clickVideo, keyboardMode ? "Click_Keyboard.mp4" : "Click_GamePad.mp4");
        // Gives setData a starting count to compare against, so it skips setProgress when the
        // stored count already matches.
        seriesClickTimes = seriesClickSeekBar.getProgress();
        seriesClickTimesText.setText(seriesClickTimes + "");

        if (keyboardMode) {
            videoDesText.setTextColor(getResources().getColor(R.color.cl_decs));
            jisuClickLayout.setVisibility(VISIBLE);
        }
        // Outside setup, seriesClickTimes is assigned only here. The plus and minus buttons and
        // setData change the count only by moving the seek bar.
        seriesClickSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                seriesClickTimes = progress;
                seriesClickTimesText.setText(seriesClickTimes + "");
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });
        // virtualSize is assigned only here. For ex keys each change is pushed to the callback
        // right away.
        hotAreaSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                virtualSize = progress;
                hotAreaSizeText.setText(virtualSize + "");
                if (ExKeyUtils.containsExKey(keyName))
                    notifyConfigChanged();
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });
        // Restores the size last held by the callback. setData may then override it with a stored
        // size between 50 and 1000.
        hotAreaSizeSeekBar.setProgress(configCallback.getStatus());

        // Keys that are not ex keys show the demo video and its caption. Ex keys show a static
        // image with the virtual settings, and copy ex keys also hide the size row, because
        // getDataByCopy never writes a size.
        if (!ExKeyUtils.containsExKey(keyName)) {
            aboutVirtualLayout.setVisibility(GONE);
            clickImage.setVisibility(GONE);
            clickVideo.setVisibility(VISIBLE);
            videoDesText.setVisibility(VISIBLE);
            videoDesText.setVisibility(VISIBLE);
        } else {
            clickImage.setVisibility(VISIBLE);
            clickImage.setBackgroundResource(R.mipmap.virtual_bg);
            aboutVirtualLayout.setVisibility(VISIBLE);
            clickVideo.setVisibility(GONE);
            videoDesText.setVisibility(GONE);
            if (ExKeyUtils.isCopyExKey(keyName)) {
                virtualHotAreaSizeLayout.setVisibility(GONE);
            }
        }

        clickOneCancelLayout.setVisibility(VISIBLE);
        // Reports the starting state to the callback: virtualSize for ex keys, 0 for others.
        notifyConfigChanged();
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey key) {
        multiFunctionKey = key;
        int seriesTime = key.getSeriesClickTimes();
        if (key.isSlipMode()) {
            setClickMode(4);
        } else if (seriesTime > 0 && !specialGame) {
            setClickMode(1);
            // The seek bar callback then updates seriesClickTimes. With isPcHandleDir a stored 30
            // becomes 10.
            if (seriesTime != seriesClickTimes) {
                if (BluetoothDeviceUtils.isPcHandleDir()) {
                    seriesClickSeekBar.setProgress(Math.min(seriesTime, 10));
                } else {
                    seriesClickSeekBar.setProgress(seriesTime);
                }
            }
            // Called after setClickMode(1) so that the fast or slow icon is highlighted instead of
            // greyed.
            setSeriesClickMode(key.getSeriesClickMode());
        } else if (seriesTime > 0 && specialGame && AppState.cacheMode != 2) {
            setClickMode(1);
            if (seriesTime != seriesClickTimes) {
                if (BluetoothDeviceUtils.isPcHandleDir()) {
                    seriesClickSeekBar.setProgress(Math.min(seriesTime, 10));
                } else {
                    seriesClickSeekBar.setProgress(seriesTime);
                }
            }
            setSeriesClickMode(key.getSeriesClickMode());
        } else if (key.getReleaseMouse() > 0) {
            setClickMode(2);
        } else {
            setClickMode(0);
        }
        // Only ex keys load a position and a size. A size outside 50 to 1000 is ignored, which
        // keeps the value restored from the callback.
        if (ExKeyUtils.containsExKey(key.getKeyName())) {
            mappingPos = key.getMappingPos();
            int defaultSize = key.getVirtualSize();
            if (defaultSize >= 50 && defaultSize <= 1000) {
                hotAreaSizeSeekBar.setProgress(defaultSize);
            }
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyKey) {
        copyNormalKey = copyKey;
        int seriesTime = copyKey.getSeriesClickTimes();
        if (copyKey.isSlipMode()) {
            setClickMode(4);
        } else if (seriesTime > 0 && !specialGame) {
            setClickMode(1);
            if (seriesTime != seriesClickTimes) {
                if (BluetoothDeviceUtils.isPcHandleDir()) {
                    seriesClickSeekBar.setProgress(Math.min(seriesTime, 10));
                } else {
                    seriesClickSeekBar.setProgress(seriesTime);
                }
            }
            setSeriesClickMode(copyKey.getSeriesClickMode());
        } else if (seriesTime > 0 && specialGame && AppState.cacheMode != 2) {
            setClickMode(1);
            if (seriesTime != seriesClickTimes) {
                if (BluetoothDeviceUtils.isPcHandleDir()) {
                    seriesClickSeekBar.setProgress(Math.min(seriesTime, 10));
                } else {
                    seriesClickSeekBar.setProgress(seriesTime);
                }
            }
            setSeriesClickMode(copyKey.getSeriesClickMode());
        } else if (copyKey.getReleaseMouse() > 0) {
            setClickMode(2);
        } else {
            setClickMode(0);
        }
        if (ExKeyUtils.isCopyExKey(copyNormalKey.getKeyName())) {
            mappingPos = copyNormalKey.getMappingPos();
        }
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        KeyMappingData.MultiFunctionKey key = new KeyMappingData.MultiFunctionKey();
        key.setKeyMode(1); //点按模式
        if (clickMode == 1) {
            key.setSeriesClickTimes(seriesClickTimes);
            if (seriesClickTimes != 0) {
                key.setSeriesClickMode(seriesClickMode);
            }
        } else if (clickMode == 2) {// 松开鼠标
            key.setReleaseMouse(1);
        } else if (clickMode == 4) {// 滑动
            key.setSlipMode(true);
        }
        // The position is written only when one is known and the key is an ex key, so other keys
        // always leave it unset.
        if (mappingPos != null && ExKeyUtils.containsExKey(keyName)) {
            Log.d("KeySettingClickView", "mPosition.getX():" + mappingPos.getX());
            Log.d("KeySettingClickView", "mPosition.getY():" + mappingPos.getY());
            key.setMappingPos(mappingPos);
        }
        if (ExKeyUtils.containsExKey(keyName)) {
            key.setVirtualSize(virtualSize);
        }
        return key;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        KeyMappingData.CopyNormalKey key = new KeyMappingData.CopyNormalKey();
        key.setKeyMode(1); //点按模式
        if (clickMode == 1) {
            key.setSeriesClickTimes(seriesClickTimes);
            if (seriesClickTimes != 0) {
                key.setSeriesClickMode(seriesClickMode);
            }
        } else if (clickMode == 2) {// 松开鼠标
            key.setReleaseMouse(1);
        } else if (clickMode == 4) {// 滑动
            key.setSlipMode(true);
        }
        if (mappingPos != null && ExKeyUtils.isCopyExKey(keyName)) {
            key.setMappingPos(mappingPos);
        }
        return key;
    }

    @Override
    public void setViewVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            if (!ExKeyUtils.containsExKey(keyName)) {
                notifyConfigChanged();
            } else {
                hotAreaSizeSeekBar.setProgress(configCallback.getStatus());
            }

            clickVideo.seekTo(0);
            clickVideo.start();
        } else {
            clickVideo.pause();
        }
    }

    /**
     * Always reports true as the first argument, so the callback only learns the size, which is 0
     * for keys that are not ex keys.
     */
    public void notifyConfigChanged() {
        if (ExKeyUtils.containsExKey(keyName)) {
            configCallback.updateState(true, virtualSize);
        } else {
            configCallback.updateState(true, 0);
        }
    }

    @Override
    public void clear() {
        clickVideo.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_one_layout:
            case R.id.click_one_normal_layout:
                setClickMode(0);
                break;
            case R.id.click_one_cancel_layout:
                setClickMode(4);
                break;
            case R.id.click_more_layout:
                setClickMode(1);
                setSeriesClickMode(1); //默认是快速
                break;
            case R.id.jisu_click_layout:
                setClickMode(2);
                break;
            case R.id.fast_layout:
                setSeriesClickMode(1);
                break;
            case R.id.man_layout:
                setSeriesClickMode(2);
                break;
            case R.id.click_seekbar_min:
                setSeriesClickTimeOffset(-1);
                break;
            case R.id.click_seekbar_add:
                setSeriesClickTimeOffset(1);
                break;
            case R.id.hot_area_size_seekbar_min:
                setVirtualSizeOffset(-1);
                break;
            case R.id.hot_area_size_seekbar_add:
                setVirtualSizeOffset(1);
                break;
        }
    }

    /**
     * Modes 0 and 4 share the single-tap icon. Only mode 1 unlocks the repeat buttons and seek
     * bar. In modes 0 and 4 the trailing setSeriesClickMode(0) clears the speed and greys its
     * icons. In mode 2 it only refreshes the tap sub-icons and leaves seriesClickMode as it was.
     */
    private void setClickMode(int mode) {
        clickMode = mode;
        if (clickMode == 0 || clickMode == 4) {
            clickOneIcon.setImageResource(R.mipmap.chosen);
            clickMoreIcon.setImageResource(R.mipmap.choose);
            clickJisuIcon.setImageResource(R.mipmap.choose);
            seriesClickAddView.setEnabled(false);
            seriesClickMinView.setEnabled(false);
            seriesClickSeekBar.setMove(false);
            seriesClickSeekBar.setThumbColor(R.color.cl_decs_9);
            setSeriesClickMode(0);
        } else if (clickMode == 1) {
            clickOneIcon.setImageResource(R.mipmap.choose);
            clickMoreIcon.setImageResource(R.mipmap.chosen);
            clickJisuIcon.setImageResource(R.mipmap.choose);
            //连击时加减按钮与 seekbar 可用
            seriesClickAddView.setEnabled(true);
            seriesClickMinView.setEnabled(true);
            seriesClickSeekBar.setMove(true);
            seriesClickSeekBar.setThumbColor(R.color.main_primary_red);
        } else {
            clickOneIcon.setImageResource(R.mipmap.choose);
            clickMoreIcon.setImageResource(R.mipmap.choose);
            clickJisuIcon.setImageResource(R.mipmap.chosen);
            seriesClickAddView.setEnabled(false);
            seriesClickMinView.setEnabled(false);
            //非连击时 seekbar 禁用
            seriesClickSeekBar.setMove(false);
            seriesClickSeekBar.setThumbColor(R.color.cl_decs_9);
            setSeriesClickMode(0);
        }
    }

    private void setSeriesClickMode(int mode) {
        // Refreshes the tap sub-icons from clickMode before the speed check, so callers get that
        // refresh even when the speed is unchanged.
        setOneClickMode(clickMode);
        // Does nothing when the speed is unchanged. Outside modes 0, 1 and 4 the speed is never
        // stored.
        if (seriesClickMode != mode) {
            if (clickMode == 0 || clickMode == 4) {
                seriesClickMode = mode;
                fastIcon.setImageResource(R.mipmap.choose_gray);
                manIcon.setImageResource(R.mipmap.choose_gray);
            } else if (clickMode == 1) {
                seriesClickMode = mode;
                if (seriesClickMode == 1) {
                    fastIcon.setImageResource(R.mipmap.chosen);
                    manIcon.setImageResource(R.mipmap.choose);
                } else {
                    fastIcon.setImageResource(R.mipmap.choose);
                    manIcon.setImageResource(R.mipmap.chosen);
                }
            }
        }
    }

    /**
     * 0 highlights the plain tap row and 4 the cancel row. Any other mode greys both, because
     * those rows belong to single-tap only.
     */
    private void setOneClickMode(int mode) {
        oneClickMode = mode;
        if (oneClickMode == 0) {
            clickOneNormalIcon.setImageResource(R.mipmap.chosen);
            clickOneCancelIcon.setImageResource(R.mipmap.choose);
        } else if (oneClickMode == 4) {
            clickOneNormalIcon.setImageResource(R.mipmap.choose);
            clickOneCancelIcon.setImageResource(R.mipmap.chosen);
        } else {
            clickOneNormalIcon.setImageResource(R.mipmap.choose_gray);
            clickOneCancelIcon.setImageResource(R.mipmap.choose_gray);
        }
    }

    private void setSeriesClickTimeOffset(int offset) {
        // Acts only while the seek bar is movable, which is only in mode 1. For example, a count
        // of 50 with a maximum of 50 plus 1 gives 51, which is clamped back to 50, equals the
        // current count, and leaves the seek bar untouched.
        if (seriesClickSeekBar.getMove()) {
            int willSet = seriesClickTimes + offset;
            if (willSet < seriesClickSeekBar.getMin()) {
                willSet = (int) seriesClickSeekBar.getMin();
            } else if (willSet > seriesClickSeekBar.getMax()) {
                willSet = (int) seriesClickSeekBar.getMax();
            }
            if (willSet != seriesClickTimes) {
                if (BluetoothDeviceUtils.isPcHandleDir()) {
                    seriesClickSeekBar.setProgress(Math.min(willSet, 10));
                } else {
                    seriesClickSeekBar.setProgress(willSet);
                }
            }
        }
    }

    /**
     * Unlike the repeat count, this works in any click mode. The result is clamped to the seek
     * bar's range, and setProgress is skipped when the clamped value equals the current size.
     */
    private void setVirtualSizeOffset(int offset) {
        int willSet = virtualSize + offset;
        if (willSet < hotAreaSizeSeekBar.getMin()) {
            willSet = (int) hotAreaSizeSeekBar.getMin();
        } else if (willSet > hotAreaSizeSeekBar.getMax()) {
            willSet = (int) hotAreaSizeSeekBar.getMax();
        }
        if (willSet != virtualSize) {
            hotAreaSizeSeekBar.setProgress(willSet);
        }
    }

    public void setOnEditPositionListener(EditPositionListener listener) {
        editPositionListener = listener;
    }

    public KeyMappingData.Position getmPosition() {
        return mappingPos;
    }

    /**
     * Changes what getData and getDataByCopy write. onEditPositionClick still reads the stored
     * source key.
     */
    public void setmPosition(KeyMappingData.Position mPosition) {
        this.mappingPos = mPosition;
    }

    /**
     * The position passed in can be null when no source key was set.
     */
    public interface EditPositionListener {
        void onEditPosition(KeyMappingData.Position position);
    }
}
