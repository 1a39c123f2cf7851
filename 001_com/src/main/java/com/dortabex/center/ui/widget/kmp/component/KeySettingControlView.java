/*
 * Builds the key settings panel. It inflates the layout, loads each stored preference into its
 * widget and into one SettingParameter, and after that records every change in that parameter
 * object; nothing here writes the preferences. Three radio groups (ball position, sight level,
 * sight color) are each tracked as a current layout plus a current icon, which the select methods
 * swap on a tap. The save button reapplies the sight config, passes the parameter to the drag
 * listener's onActionSelected and saves the template under the config's title; close only asks the
 * listener to hide. One section is shown only when the selected app tag matches a fixed package
 * string.
 */
package com.dortabex.center.ui.widget.kmp.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.QuasiHeartSightStore;
import com.dortabex.center.business.manager.QuasiHeartSightStore.QuasiHeartSight;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.SwitchButton;
import com.dortabex.center.ui.widget.dialog.MappingModuleDialog;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.SettingParameter;
import com.dortabex.center.ui.widget.kmp.singleview.KeySettingAdjustSingleView;
import com.dortabex.center.ui.widget.seekbar.AddMinusSeekBar;

public class KeySettingControlView extends RelativeLayout implements View.OnClickListener {

    private SwitchButton keyVisibleSwitch;
    private AddMinusSeekBar alphaSeekBar;
    private SwitchButton floatingVisibleSwitch;
    private ImageView positionTopRadio;
    private ImageView positionLeftRadio;
    private ImageView positionRightRadio;
    private RelativeLayout wzrySettingLayout;
    private RelativeLayout fpsSettingLayout;
    private ImageView frontSight1Icon;
    private ImageView frontSight2Icon;
    private SwitchButton stayVisionSwitch;
    private SwitchButton stayVisionHintSwitch;
    private AddMinusSeekBar mouseSpeedSeekBar;
    private RelativeLayout mouseSettingLayout;
    /**
     * Sight settings from the store, keyed by the selected tag. Sight level and color taps edit
     * this object in place, and the same object is handed to settingPresenter at load and again on
     * save.
     */
    private QuasiHeartSight frontSightConfig;
    private ImageView redIcon;
    private ImageView greenIcon;
    private ImageView yellowIcon;
    private KeySettingAdjustSingleView adjustView;
    private LinearLayout redLayout;
    private LinearLayout greenLayout;
    private LinearLayout yellowLayout;
    /**
     * Collects every value the panel loads or edits; none of it reaches the listener until save.
     */
    private SettingParameter settingPresenter;

    /**
     * Each radio group keeps its tapped layout and icon. The select methods compare against the
     * stored layout to ignore repeat taps, and they clear the old icon through the stored icon, so
     * both must be set at load before the first tap.
     */
    private ImageView ballPositionIcon;
    private ImageView ballPositionSelected;
    private ImageView frontSightSelected;
    private ImageView frontSightColorSelected;
    private LinearLayout positionTopLayout;
    private LinearLayout positionLeftLayout;
    private LinearLayout positionRightLayout;
    private LinearLayout ballPositionLayout;
    private LinearLayout frontSightLayout;
    private LinearLayout frontSightColorLayout;

    private KmpConfig presenter;
    private int pixel70;

    private LinearLayout frontSight1Layout;
    private LinearLayout frontSight2Layout;
    private LinearLayout frontSightCloseLayout;
    private ImageView frontSightCloseIcon;
    /**
     * Hint dialogs are built on their first tap and reused afterwards.
     */
    private MappingModuleDialog virtualMouseDialog;
    private MappingModuleDialog viewStayDialog;


    public KeySettingControlView(Context context, KmpConfig presenter) {
        this(context, null, presenter);
    }

    public KeySettingControlView(Context context, AttributeSet attrs, KmpConfig presenter) {
        this(context, attrs, 0, presenter);
    }

    public KeySettingControlView(Context context, AttributeSet attrs, int defStyleAttr, KmpConfig presenter) {
        super(context, attrs, defStyleAttr);
        // Stored before initViews runs, so the handlers wired there can reach it.
        this.presenter = presenter;
        initViews();
    }

    private void initViews() {
        // Inflates into this view with the application context; every lookup below searches this
        // layout.
        LayoutInflater inflater = LayoutInflater.from(ZApplication.getAppContext());
        inflater.inflate(R.layout.key_setting_control_view, this);
        //按键设置
        keyVisibleSwitch = (SwitchButton) ViewFinder.findView(this, R.id.sb_key_visible);
        alphaSeekBar = (AddMinusSeekBar) ViewFinder.findView(this, R.id.sb_key_alpha);
        //悬浮球
        floatingVisibleSwitch = (SwitchButton) ViewFinder.findView(this, R.id.sb_floating_visible);
        positionTopRadio = (ImageView) ViewFinder.findView(this, R.id.iv_radio_position_top);
        positionLeftRadio = (ImageView) ViewFinder.findView(this, R.id.iv_radio_position_left);
        positionRightRadio = (ImageView) ViewFinder.findView(this, R.id.iv_radio_position_right);
        ballPositionIcon = (ImageView) ViewFinder.findView(this, R.id.iv_ball_position);
        //fps
        fpsSettingLayout = (RelativeLayout) ViewFinder.findView(this, R.id.layout_fps_setting);
        frontSight1Icon = (ImageView) ViewFinder.findView(this, R.id.iv_radio_front_sight1);
        frontSight2Icon = (ImageView) ViewFinder.findView(this, R.id.iv_radio_front_sight2);
        frontSightCloseIcon = (ImageView) ViewFinder.findView(this, R.id.iv_radio_front_sight_close);
        redIcon = (ImageView) ViewFinder.findView(this, R.id.iv_radio_front_sight_red);
        greenIcon = (ImageView) ViewFinder.findView(this, R.id.iv_radio_front_sight_green);
        yellowIcon = (ImageView) ViewFinder.findView(this, R.id.iv_radio_front_sight_yellow);
        //wzry设置
        wzrySettingLayout = (RelativeLayout) ViewFinder.findView(this, R.id.layout_wzry_setting);
        mouseSettingLayout = (RelativeLayout) ViewFinder.findView(this, R.id.layout_mouse_setting);
        stayVisionSwitch = (SwitchButton) ViewFinder.findView(this, R.id.sb_stay_vision);
        stayVisionHintSwitch = (SwitchButton) ViewFinder.findView(this, R.id.sb_stay_vision_hint);
        mouseSpeedSeekBar = (AddMinusSeekBar) ViewFinder.findView(this, R.id.sb_mouse_speed);
        //点击事件
        positionTopLayout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_position_top, this);
        // Views found with the extra this argument are the ones whose ids onClick handles.
        positionLeftLayout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_position_left, this);
        positionRightLayout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_position_right, this);
        ViewFinder.findView(this, R.id.layout_save, this);
        ViewFinder.findView(this, R.id.layout_close, this);
        ViewFinder.findView(this, R.id.tv_adjust, this);
        frontSight1Layout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_front_sight1, this);
        frontSight2Layout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_front_sight2, this);
        frontSightCloseLayout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_front_sight_close, this);
        redLayout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_front_sight_red, this);
        greenLayout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_front_sight_green, this);
        yellowLayout = (LinearLayout) ViewFinder.findView(this, R.id.layout_radio_front_sight_yellow, this);
        ViewFinder.findView(this, R.id.iv_stay_vision_toast, this);
        ViewFinder.findView(this, R.id.iv_mouse_toast, this);

        // 特殊处理wzry游戏
        wzrySettingLayout.setVisibility("com.tencent.tmgp.sgame".equals(AppState.selectedTag) ? VISIBLE : GONE);

        // One SettingParameter collects every value loaded below and every later edit.
        settingPresenter = new SettingParameter();
        pixel70 = dimenToPx(R.dimen.px70);

        //设置界面
        int keyVisibleState = DefaultPrefs.getInstance().getInt("smallKeyShowOrHideState", 0);
        // The preference is an int: 1 means visible, and every other value, including the default
        // 0, means hidden. The switch and the parameter start from the same value.
        keyVisibleSwitch.setChecked(keyVisibleState == 1);
        settingPresenter.setKeyVisible(keyVisibleState == 1);
        keyVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingPresenter.setKeyVisible(isChecked);
            }
        });

        //透明度
        int alphaProgress = DefaultPrefs.getInstance().getInt("smallKeyAlpha", 100);
        // Alpha defaults to 100 when unset. Only onValueChanged updates the parameter; the set and
        // drag-start callbacks do nothing.
        alphaSeekBar.setProgress(alphaProgress);
        settingPresenter.setKeyAlpha(alphaProgress);
        alphaSeekBar.setOnChangeListener(new AddMinusSeekBar.OnChangeListener() {
            @Override
            public void onValueChanged(int i, float v) {
                settingPresenter.setKeyAlpha(i);
            }

            @Override
            public void onValueSet(int i) {

            }

            @Override
            public void onDragStart(int i, float v) {

            }
        });

        //悬浮球
        boolean isFloatingVisible = DefaultPrefs.getInstance().getBoolean("suspending_ball_visible", true);
        // The switch is inverted against the preference, so checked means the ball is hidden.
        // Example: stored true gives an unchecked switch and setFloatingVisible(true); checking
        // the switch then calls setFloatingVisible(false).
        floatingVisibleSwitch.setChecked(!isFloatingVisible);
        settingPresenter.setFloatingVisible(isFloatingVisible);
        floatingVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingPresenter.setFloatingVisible(!isChecked);
            }
        });


        //悬浮球位置
        int ballPosition = DefaultPrefs.getInstance().getInt("suspending_ball_position", 0);
        // 0, 1 and 2 select top, left and right. The parameter receives the raw stored value, but
        // a value outside that range selects no radio and leaves the ball position fields unset,
        // which selectBallPosition needs.
        settingPresenter.setBallPosition(ballPosition);
        if (ballPosition == 0) {
            positionTopRadio.setSelected(true);
            ballPositionIcon.setImageResource(R.mipmap.ball_position_top);
            ballPositionLayout = positionTopLayout;
            ballPositionSelected = positionTopRadio;
        } else if (ballPosition == 1) {
            positionLeftRadio.setSelected(true);
            ballPositionIcon.setImageResource(R.mipmap.ball_position_left);
            ballPositionLayout = positionLeftLayout;
            ballPositionSelected = positionLeftRadio;
        } else if (ballPosition == 2) {
            positionRightRadio.setSelected(true);
            ballPositionIcon.setImageResource(R.mipmap.ball_position_right);
            ballPositionLayout = positionRightLayout;
            ballPositionSelected = positionRightRadio;
        }

        // 准星等级
        frontSightConfig = QuasiHeartSightStore.getInstance().getSight(AppState.selectedTag);
        settingPresenter.setQuasiHeartSetting(frontSightConfig);
        // Sight level 0, 1 or 2 selects the off option, level 1 or level 2, and each case also
        // selects a color from the sight range. As with ball position, the later select methods
        // need the fields set here.
        switch (frontSightConfig.getSightLevel()) {
            case 0:
                frontSightCloseIcon.setSelected(true);
                frontSightLayout = frontSightCloseLayout;
                frontSightSelected = frontSightCloseIcon;
                selectFrontSight(frontSightConfig);
                break;
            case 1:
                frontSight1Icon.setSelected(true);
                frontSightLayout = frontSight1Layout;
                frontSightSelected = frontSight1Icon;
                selectFrontSight(frontSightConfig);
                break;
            case 2:
                frontSight2Icon.setSelected(true);
                frontSightLayout = frontSight2Layout;
                frontSightSelected = frontSight2Icon;
                selectFrontSight(frontSightConfig);
                break;
        }
        //视野停留
        boolean stayVisionSwitch = DefaultPrefs.getInstance().getBoolean("wzry_stayvision_switch", false);
        // This local shadows the stayVisionSwitch field, so the switch widget is reached through
        // this. on the next lines. The preference defaults to false.
        settingPresenter.setStayVisionSwitch(stayVisionSwitch);
        this.stayVisionSwitch.setChecked(stayVisionSwitch);
        this.stayVisionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingPresenter.setStayVisionSwitch(isChecked);
            }
        });
        //视野停留提示
        boolean mouseSwitch = DefaultPrefs.getInstance().getBoolean("wzry_stayvision_hint_switch", true);
        // The hint preference, default true, drives both the hint switch and setDisplayDragSwitch.
        settingPresenter.setDisplayDragSwitch(mouseSwitch);
        stayVisionHintSwitch.setChecked(mouseSwitch);
        stayVisionHintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingPresenter.setDisplayDragSwitch(isChecked);
            }
        });

        //鼠标灵敏度
        int mouseSpeed = DefaultPrefs.getInstance().getInt("mouse_speed", 50);
        // Mouse speed defaults to 50 and, like alpha, is updated only from onValueChanged.
        mouseSpeedSeekBar.setProgress(mouseSpeed);
        settingPresenter.setMouseSpeed(mouseSpeed);
        mouseSpeedSeekBar.setOnChangeListener(new AddMinusSeekBar.OnChangeListener() {
            @Override
            public void onValueChanged(int i, float v) {
                settingPresenter.setMouseSpeed(i);
            }

            @Override
            public void onValueSet(int i) {

            }

            @Override
            public void onDragStart(int i, float v) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Radio taps change only this panel's state, settingPresenter and
        // frontSightConfig; nothing leaves the panel until save.
        int vId = v.getId();
        switch (vId) {
            case R.id.layout_radio_position_top:
                selectBallPosition(positionTopLayout, positionTopRadio);
                break;
            case R.id.layout_radio_position_left:
                selectBallPosition(positionLeftLayout, positionLeftRadio);
                break;
            case R.id.layout_radio_position_right:
                selectBallPosition(positionRightLayout, positionRightRadio);
                break;
            case R.id.layout_radio_front_sight1:
                selectFrontSightLayout(frontSight1Layout, frontSight1Icon);
                break;
            case R.id.layout_radio_front_sight2:
                selectFrontSightLayout(frontSight2Layout, frontSight2Icon);
                break;
            case R.id.layout_radio_front_sight_close:
                selectFrontSightLayout(frontSightCloseLayout, frontSightCloseIcon);
                break;
            case R.id.layout_radio_front_sight_red:
                selectFrontSightColor(redLayout, redIcon);
                break;
            case R.id.layout_radio_front_sight_green:
                selectFrontSightColor(greenLayout, greenIcon);
                break;
            case R.id.layout_radio_front_sight_yellow:
                selectFrontSightColor(yellowLayout, yellowIcon);
                break;
            case R.id.layout_close:
                // Close sends no settings and only asks the listener to hide.
                if (presenter.getDragListener() != null) {
                    presenter.getDragListener().onHide();
                }
                break;
            // Save reassigns the sight config, which may have been edited in place since load,
            // then hands the whole parameter to the listener and saves the template under the
            // config title. With no listener, neither step runs.
            case R.id.layout_save:
                //设置准星
                settingPresenter.setQuasiHeartSetting(frontSightConfig);
                if (presenter.getDragListener() != null) {
                    presenter.getDragListener().onActionSelected(settingPresenter);
                    //保存配置
                    presenter.getDialogHelper().saveKey(presenter.getTitle());
                }
                break;
            case R.id.tv_adjust:
                // A new adjust view is built on every tap and shown under the same tag string it
                // was created with.
                adjustView = new KeySettingAdjustSingleView(getContext(), "settingAdjust");
                if (presenter.getDragListener() != null) {
                    presenter.getDragListener().showSingleViewDialog(adjustView, "settingAdjust");
                }
                break;
            case R.id.iv_stay_vision_toast:
                // Built on the first tap with the stay-vision tips text, then reused on later
                // taps.
                if (viewStayDialog == null) {
                    viewStayDialog = new MappingModuleDialog(getContext());
                    viewStayDialog.setTitleText("视野停留")
                            .setContentText(getResources().getString(R.string.view_stay_tips))
                            .setCancelText(null)
                            .setOkText("我知道了");

                }
                presenter.getDragListener().showDialog(viewStayDialog, "viewStayHint");
                break;
            case R.id.iv_mouse_toast:
                // Same build-once pattern, with the virtual mouse tips text.
                if (virtualMouseDialog == null) {
                    virtualMouseDialog = new MappingModuleDialog(getContext());
                    virtualMouseDialog.setTitleText("虚拟鼠标")
                            .setContentText(getResources().getString(R.string.virtual_mouse_tips))
                            .setCancelText(null)
                            .setOkText("我知道了");

                }
                presenter.getDragListener().showDialog(virtualMouseDialog, "virtualMouseHint");
                break;
        }
    }

    /**
     * Maps sight range 0, 1 and 2 to red, green and yellow, and records the chosen layout and
     * icon. Any other range selects no color. It only sets a selection and never clears one, which
     * suits its use at load.
     */
    private void selectFrontSight(QuasiHeartSight frontSight) {
        if (frontSight.getSightRange() == 0) {
            redIcon.setSelected(true);
            frontSightColorLayout = redLayout;
            frontSightColorSelected = redIcon;
        } else if (frontSight.getSightRange() == 1) {
            greenIcon.setSelected(true);
            frontSightColorLayout = greenLayout;
            frontSightColorSelected = greenIcon;
        } else if (frontSight.getSightRange() == 2) {
            yellowIcon.setSelected(true);
            frontSightColorLayout = yellowLayout;
            frontSightColorSelected = yellowIcon;
        }
    }

    private void selectBallPosition(LinearLayout layout, ImageView selectView) {
        // A tap on the position already selected is ignored. Otherwise the icon image and the
        // parameter's position (0 top, 1 left, 2 right) change, and the selected mark moves from
        // the old radio to the new one.
        if (ballPositionLayout != layout) {
            if (layout == positionTopLayout) {
                ballPositionIcon.setImageResource(R.mipmap.ball_position_top);
                settingPresenter.setBallPosition(0);
            } else if (layout == positionLeftLayout) {
                ballPositionIcon.setImageResource(R.mipmap.ball_position_left);
                settingPresenter.setBallPosition(1);
            } else if (layout == positionRightLayout) {
                ballPositionIcon.setImageResource(R.mipmap.ball_position_right);
                settingPresenter.setBallPosition(2);
            }
            ballPositionSelected.setSelected(false);
            selectView.setSelected(true);
            ballPositionSelected = selectView;
            ballPositionLayout = layout;
        }
    }

    private void selectFrontSightLayout(LinearLayout layout, ImageView selectView) {
        // Same pattern for sight level: the first two options set levels 1 and 2 and the close
        // option sets 0. The change is written into frontSightConfig, not into settingPresenter.
        if (frontSightLayout != layout) {
            if (layout == frontSight1Layout) {
                frontSightConfig.setSightLevel(1);
            } else if (layout == frontSight2Layout) {
                frontSightConfig.setSightLevel(2);
            } else if (layout == frontSightCloseLayout) {
                frontSightConfig.setSightLevel(0);
            }
            frontSightSelected.setSelected(false);
            selectView.setSelected(true);
            frontSightSelected = selectView;
            frontSightLayout = layout;
        }
    }

    private void selectFrontSightColor(LinearLayout layout, ImageView selectView) {
        // Color taps write the sight range into frontSightConfig (red 0, green 1, yellow 2), the
        // same mapping selectFrontSight reads at load.
        if (frontSightColorLayout != layout) {
            if (layout == redLayout) {
                frontSightConfig.setSightRange(0);
            } else if (layout == greenLayout) {
                frontSightConfig.setSightRange(1);
            } else if (layout == yellowLayout) {
                frontSightConfig.setSightRange(2);
            }
            frontSightColorSelected.setSelected(false);
            selectView.setSelected(true);
            frontSightColorSelected = selectView;
            frontSightColorLayout = layout;
        }
    }

    public int dimenToPx(int dimenId) {
        // getDimensionPixelSize rounds the dimension to whole pixels and makes any non-zero size
        // at least one pixel.
        return getResources().getDimensionPixelSize(dimenId);
    }

}
