/*
 * Shows a settings panel for one on-screen joystick key and turns the user's choices into a
 * KeyMappingData.Rocker. The panel has four tabs, numbered 3 to 6 to match the rocker modes it
 * saves: normal stick, screen glide, boundary and separated stick. setViewDate reads the stored
 * rocker, fills the seek bars and check icons, and selects the matching tab. Taps and held presses
 * on the minus/plus buttons then change the bars; a held press loops through RepeatHandler. On OK,
 * setRockerDate builds a new Rocker from currentMode and the shared fields and passes it to
 * KeySettingListener.onSave. While the view is attached, gamepad key events arrive over the Otto
 * bus and fill in an optional switch key.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.StringHelper;

import java.io.File;
import java.util.Map;

/**
 * The view acts as the click, touch and checked-change listener for its own child controls, so
 * every control is dispatched by view id in onClick and onTouch.
 */
public class KeyRockerSettingView extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView rockerTab;

    private TextView screenTab;

    private TextView borderTab;

    private TextView separtorTab;

    private RelativeLayout dialogLayout;

    private ScrollView rockerLayout;

    private ScrollView screenLayout;

    private ScrollView borderLaout;

    private ScrollView separtorLayout;

    private TextView rockerSizeTv;

    private TextView boundaryTv;

    private TextView reboundRockerTv;

    private TextView reboundSensitivityTv;

    private TextView timeSensitivityTv;

    private TextView rockerSensitivityTv2;

    private TextView timeSensitivityTv2;

    private ImageView rockerPositiveCheck;

    private ImageView rockerNegativeCheck;

    private ImageView positiveCheck;

    private ImageView negativeCheck;

    private BubbleSeekBar rockerRockerBar;

    private BubbleSeekBar sensitivityBar;

    private BubbleSeekBar ReboundRockerbar;

    private BubbleSeekBar ReboundSensitivitybar;

    private BubbleSeekBar timeSensitivitybar;

    private BubbleSeekBar boundaryBar;

    private BubbleSeekBar reboundSensitivitybar2;

    private BubbleSeekBar timeSensitivitybar2;

    /**
     * Stick size for the normal-stick tab. It is set on load and floored to 100 on save. The
     * minus/plus steppers move only rockerRockerBar and do not write this field.
     */
    private int rockerSize;

    /**
     * Sensitivity for the normal-stick tab, taken from the loaded rocker and floored to 10 when
     * saved.
     */
    private int sensitivity;

    /**
     * Stick size for the screen-glide tab, set on load and floored to 100 when saved.
     */
    private int reboundRockerSize;

    /**
     * Sensitivity for the screen-glide tab. It is floored to 1 both on load and on save.
     */
    private int reboundSensitivity;

    /**
     * Size for the boundary tab, set on load and floored to 100 when saved.
     */
    private int boundarySize;

    /**
     * Second sensitivity, used when a switch key is set. It is loaded only when the rocker has a
     * switch key, with a floor of 1, and saved as is in mode 4.
     */
    private int secondSensitivity;

    /**
     * Second time value, paired with secondSensitivity. It has the same load rule: only with a
     * switch key, and at least 1.
     */
    private int secondTime;

    /**
     * Border-release flag, 0 or 1. It is toggled and shown only while screenRockerType is 1, and
     * setReboundState clears it to 0 when type 2 is chosen.
     */
    private int state;

    /**
     * Rocker type string. The value "ROCKET_L" selects the left-hand images and makes
     * showKeySwitch read directly; any other value inverts the switch's meaning.
     */
    private String mType;

    private RelativeLayout allLayout;

    private ImageView all, up, right, releaseCheck;

    private RelativeLayout extend2;

    private RelativeLayout extend3;

    private ImageView extendIcon;

    /**
     * True means the extra rows extend2 and extend3 are hidden. showDiaglog flips it and rotates
     * extendIcon to match.
     */
    public boolean isExtend;

    /**
     * Separated-stick direction: 1 for all, 2 for up/down, 3 for left/right. 0 is the starting
     * value before any direction is chosen.
     */
    public int direction = 0;

    /**
     * Posts the self-repeating step messages 1 to 14 that sendEvent starts and stops.
     */
    private RepeatHandler handler;

    /**
     * Screen-glide range choice, 1 or 2. A stored 0 is read as 1, and type 1 locks the size bar.
     */
    private int screenRockerType;

    /**
     * Time value for the screen-glide tab, floored to 1 on load and on save.
     */
    private int timeSensitivity;

    private TextureVideoView normalStickVideo;

    private TextureVideoView glideVideo;

    private TextureVideoView boarderVideo;

    private TextureVideoView separatelyVideo;

    /**
     * Container shown only while the separated-stick tab (mode 6) is active; the other three tabs
     * make it INVISIBLE.
     */
    private InterceptFrameLayout cvReboundSens;

    private ImageView compositeCheck;

    private ImageView resilienceCheck;

    private ImageView rockerImage;

    /**
     * Show-key switch. Its checked state means "show key button" for "ROCKET_L" and the opposite
     * for every other type; see setShowKeySwitch and setRockerDate.
     */
    public SwitchButton showKeySwitch;

    /**
     * Holds the display name of the chosen switch key. Empty text means no switch key, and
     * setFastKey treats it that way.
     */
    private TextView fastKeyText;

    private TextView switchText;

    private TextView switchOnText;

    private TextView switchOffText;

    private LinearLayout switchOn;

    private KeySettingListener keySettingListener;

    private WebView webView;

    private RelativeLayout webLayout;

    /**
     * Guide area that showTips swaps with webLayout.
     */
    private RelativeLayout guideTips;

    /**
     * Overlay shown while waiting for the user to press a gamepad key to use as the switch key.
     */
    private RelativeLayout setKey;

    private Button setKeyBtn;

    private int lastRockerSize;

    private TextView PromptText;

    /**
     * Maps a key's display name to the value stored in the rocker. It is read forward on save and
     * searched by value on load.
     */
    private Map<String, String> keyNameMap;

    /**
     * When true, setReboundState leaves the screen-glide state untouched.
     */
    private boolean isFastKey;

    /**
     * Callbacks to the owner of the panel. Each call site checks for a null listener, so without
     * one the panel still works but reports nothing.
     */
    public interface KeySettingListener {
        void onCloseWithComposite(int compositeType);

        void onSave(KeyMappingData.Rocker rocker);

        void onCompositeToggled(boolean isComposite);

        void onRockerStateChanged(boolean isEnable, boolean isReboundMode);

        void onDirectionChanged(int direction);

        void onSizeChanged(int rockerSize);
    }

    /**
     * Stores the listener and reapplies the loaded data, but only for separated-stick rockers
     * (mode 6). Loading that mode pushes the direction and rocker state through the listener, so
     * it has to run again once a listener exists.
     */
    public void setKeySettingOnclickListener(KeySettingListener keySettingListener) {
        this.keySettingListener = keySettingListener;
        if (rocker != null && rocker.getRockerMode() == 6) {
            setViewDate();
        }
    }


    /**
     * Sets the switch from the rocker and shows the matching on/off label at once, with no fade.
     * Example: with a right-hand type and isShowKeyBtn true, the switch ends up unchecked and the
     * off label is visible.
     */
    private void setShowKeySwitch(final KeyMappingData.Rocker rocker) {
        if (mType.equals("ROCKET_L")) {
            showKeySwitch.setChecked(rocker.isShowKeyBtn());
            switchOnText.setVisibility(showKeySwitch.isChecked() ? VISIBLE : GONE);
            switchOffText.setVisibility(showKeySwitch.isChecked() ? GONE : VISIBLE);
        } else {
            showKeySwitch.setChecked(!rocker.isShowKeyBtn());
            switchOnText.setVisibility(showKeySwitch.isChecked() ? VISIBLE : GONE);
            switchOffText.setVisibility(showKeySwitch.isChecked() ? GONE : VISIBLE);
        }
    }

    /**
     * Cross-fades the on/off labels. Pending alpha animations are cleared first so an earlier fade
     * cannot finish after the new one starts.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switchOnText.clearAnimation();
        switchOffText.clearAnimation();
        // The outgoing label fades toward alpha 0 and is set GONE right away. The incoming label
        // fades to alpha 1 over 200 ms after a 100 ms delay, and it starts from the 0 alpha left
        // by its previous fade-out.
        if (isChecked) {
            if (switchOnText.getVisibility() == GONE) {
                switchOnText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The switch may have been flipped back within the 100 ms delay; if so,
                        // the on label stays hidden.
                        if (!showKeySwitch.isChecked()) {
                            return;
                        }
                        switchOnText.setVisibility(View.VISIBLE);
                        ViewCompat.animate(switchOnText)
                                .alpha(1f)
                                .withLayer()
                                .setListener(null)
                                .setDuration(200)
                                .start();
                    }
                }, 100);
            }
            if (switchOffText.getVisibility() == VISIBLE) {
                ViewCompat.animate(switchOffText)
                        .alpha(0f)
                        .withLayer()
                        .setListener(null)
                        .setDuration(100)
                        .start();
                switchOffText.setVisibility(GONE);
            }
        } else {
            if (switchOnText.getVisibility() == VISIBLE) {
                ViewCompat.animate(switchOnText)
                        .alpha(0f)
                        .withLayer()
                        .setListener(null)
                        .setDuration(100)
                        .start();
                switchOnText.setVisibility(GONE);
            }
            if (switchOffText.getVisibility() == GONE) {
                switchOffText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same recheck as for the on label: if the switch is checked again by now,
                        // the off label stays hidden.
                        if (showKeySwitch.isChecked()) {
                            return;
                        }
                        ViewCompat.animate(switchOffText)
                                .alpha(1f)
                                .withLayer()
                                .setListener(null)
                                .setDuration(200)
                                .start();
                        switchOffText.setVisibility(View.VISIBLE);

                    }
                }, 100);
            }
        }
    }

    /**
     * Swaps the guide area with the web page. guideTips becomes INVISIBLE rather than GONE, so it
     * keeps its space in the layout while the page is shown.
     */
    private void showTips(boolean isShow, String url) {
        if (isShow) {
            guideTips.setVisibility(View.INVISIBLE);
            webLayout.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            guideTips.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped control. Tab ids select a page. Minus/plus ids step
        // one bar by one unit. The remaining ids toggle options, close or save, or drive the
        // switch-key capture.
        switch (v.getId()) {
            case R.id.rocker:
                selectRockerLayout();
                // Resets the bar to the rockerSize field after the tab is shown. Since the
                // steppers change only the bar, stepped values that were never loaded are replaced
                // here.
                rockerRockerBar.setProgress(rockerSize);
                break;
            case R.id.tips:
                // Opens the guide page in the embedded web view and hides the guide area.
                showTips(true, "http://guide.example/app/app.html#/guide");
                break;
            case R.id.alls:
                // The "all" choice closes both the dialog layout and the direction list.
                hideDialog();
                allLayout.setVisibility(View.GONE);
                break;
            case R.id.all_direction:
                setDirection(1);
                break;
            case R.id.updown_direction:
                setDirection(2);
                break;
            case R.id.leftright_direction:
                setDirection(3);
                break;
            case R.id.slide_continu:
                switchBorderRelease();
                break;
            case R.id.btn_close:
                stopVideoView();
                if (keySettingListener != null) {
                    // Passes the current compositeType, which setComposite may have changed since
                    // loading, so the owner can act on it when closing without saving.
                    keySettingListener.onCloseWithComposite(compositeType);
                }
                break;
            case R.id.dialog_ok:
                stopVideoView();
                if (keySettingListener != null) {
                    // setRockerDate returns null when no tab is selected (currentMode not 3 to 6),
                    // so onSave can receive null.
                    keySettingListener.onSave(setRockerDate());
                }
                break;
            case R.id.screen:
                selectScreenLayout();
                ReboundRockerbar.setProgress(reboundRockerSize);
                break;
            case R.id.rebound:
                selectBoundarLayout();
                boundaryBar.setProgress(boundarySize);
                break;
            case R.id.fenli_layout:
                selectSeparatorLayout();
                break;
            case R.id.rebound_rocker_min:
                // Locked bars (getMove false) ignore the stepper. setReboundState locks this bar
                // when screenRockerType is 1.
                if (ReboundRockerbar.getMove()) {
                    setReboundRockerSize(false);
                }
                break;
            case R.id.rebound_rocker_add:
                if (ReboundRockerbar.getMove()) {
                    setReboundRockerSize(true);
                }
                break;
            case R.id.rebound_rocker_sensitivity_min:
                setReboundSensitivityRockerSize(false);
                break;
            case R.id.rebound_rocker_sensitivity_add:
                setReboundSensitivityRockerSize(true);
                break;
            case R.id.time_rocker_sensitivity_min:
                setTimeRockerSize(false);
                break;
            case R.id.time_rocker_sensitivity_add:
                setTimeRockerSize(true);
                break;
            case R.id.rocker_rocker_size_min:
                setRockerRockerSize(false);
                break;
            case R.id.rocker_rocker_size_add:
                setRockerRockerSize(true);
                break;
            case R.id.seek_bar_boundary_min:
                setBoundarySize(false);
                break;
            case R.id.seek_bar_boundary_add:
                setBoundarySize(true);
                break;
            case R.id.dialog_close:
                showDiaglog();
                break;
            case R.id.rocker_fuhe:
                setComposite();
                break;
            case R.id.rocker_back:
                setResilience();
                break;
            case R.id.switchKey_rl:
                // Confirms the captured key, closes the capture overlay, and sets the floating
                // window back to non-focusable since key capture is over.
                setFastKey(switchText.getText().toString());
                setKey.setVisibility(View.GONE);
                FloatWindowManager.getInstance().setFocusable(false);
                break;
            case R.id.set_sens:
                // The button toggles. When it shows the cancel label, tapping clears the switch
                // key. Otherwise it opens the capture overlay with an empty name and makes the
                // floating window focusable so key presses can reach it.
                if (setKeyBtn.getText().toString().equals(StringHelper.getStringRes(R.string.cancel_key))) {
                    setFastKey("");

                } else {
                    switchText.setText("");
                    PromptText.setText(R.string.precess_key_joystick);
                    switchText.setVisibility(View.VISIBLE);
                    setKey.setVisibility(View.VISIBLE);
                    FloatWindowManager.getInstance().setFocusable(true);
                }

                break;
            case R.id.rebound_rocker_sensitivity_add2:
                // The second-sensitivity steppers work only after a switch key is set, because
                // setFastKey unlocks these bars only for non-empty key text.
                if (reboundSensitivitybar2.getMove()) {
                    setReboundSensitivityRockerSize2(true);
                }
                break;
            case R.id.rebound_rocker_sensitivity_min2:
                if (reboundSensitivitybar2.getMove()) {
                    setReboundSensitivityRockerSize2(false);
                }
                break;
            case R.id.time_rocker_sensitivity_add2:
                if (timeSensitivitybar2.getMove()) {
                    setTimeRockerSize2(true);
                }
                break;
            case R.id.time_rocker_sensitivity_min2:
                if (timeSensitivitybar2.getMove()) {
                    setTimeRockerSize2(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies a switch key name and sets dependent state. An empty or null name locks and greys
     * both second-value bars, hides the on section and offers "set". A non-empty name unlocks them
     * in the accent colour and offers "cancel".
     */
    private void setFastKey(String text) {
        fastKeyText.setText(text);
        if (TextUtils.isEmpty(fastKeyText.getText().toString())) {
            setKeyBtn.setText(R.string.set_switch_key);
            switchOn.setVisibility(View.GONE);
            reboundSensitivitybar2.setMove(false);
            timeSensitivitybar2.setMove(false);
            timeSensitivitybar2.setThumbColor(R.color.cl_decs_9);
            reboundSensitivitybar2.setThumbColor(R.color.cl_decs_9);
        } else {
            reboundSensitivitybar2.setMove(true);
            timeSensitivitybar2.setMove(true);
            timeSensitivitybar2.setThumbColor(R.color.main_primary_red);
            reboundSensitivitybar2.setThumbColor(R.color.main_primary_red);
            setKeyBtn.setText(R.string.cancel_key);
            switchOn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Steps the second sensitivity by one and clamps it to 1..50; the label shows the integer
     * progress. Example: 50 plus one gives 51, which is clamped back to 50.
     */
    private void setReboundSensitivityRockerSize2(boolean isAdd) {
        if (isAdd) {
            float f = reboundSensitivitybar2.getProgressFloat() + 1.0f;
            if (f > 50) {
                f = 50;
            }
            reboundSensitivitybar2.setProgress(f);
        } else {
            float f = reboundSensitivitybar2.getProgressFloat() - 1.0f;
            if (f < 1) {
                f = 1.0f;
            }
            reboundSensitivitybar2.setProgress(f);
        }
        rockerSensitivityTv2.setText("" + reboundSensitivitybar2.getProgress());
    }

    /**
     * Steps the second time bar by one within 1..50. Example: 1 minus one gives 0, which is
     * clamped to 1.
     */
    private void setTimeRockerSize2(boolean isAdd) {
        if (isAdd) {
            float f = timeSensitivitybar2.getProgressFloat() + 1.0f;
            if (f > 50) {
                f = 50;
            }
            timeSensitivitybar2.setProgress(f);
        } else {
            float f = timeSensitivitybar2.getProgressFloat() - 1.0f;
            if (f < 1) {
                f = 1.0f;
            }
            timeSensitivitybar2.setProgress(f);
        }
        timeSensitivityTv2.setText("" + timeSensitivitybar2.getProgress());
    }

    /**
     * Steps the glide time bar by one within 1..50 and updates its label.
     */
    private void setTimeRockerSize(boolean isAdd) {
        if (isAdd) {
            float f = timeSensitivitybar.getProgressFloat() + 1.0f;
            if (f > 50) {
                f = 50;
            }
            timeSensitivitybar.setProgress(f);
        } else {
            float f = timeSensitivitybar.getProgressFloat() - 1.0f;
            if (f < 1) {
                f = 1.0f;
            }
            timeSensitivitybar.setProgress(f);
        }
        timeSensitivityTv.setText("" + timeSensitivitybar.getProgress());
    }


    /**
     * Steps the glide size bar by one within 100..1000. Example: 100 minus one gives 99, which
     * becomes 100 again, so the bar never drops below the floor used on save.
     */
    private void setReboundRockerSize(boolean isAdd) {
        if (isAdd) {
            float f = ReboundRockerbar.getProgressFloat() + 1.0f;
            if (f > 1000) {
                f = 1000;
            }
            ReboundRockerbar.setProgress(f);
        } else {
            float f = ReboundRockerbar.getProgressFloat() - 1.0f;
            if (f < 100) {
                f = 100.0f;
            }
            ReboundRockerbar.setProgress(f);
        }
        reboundRockerTv.setText("" + ReboundRockerbar.getProgress());
    }

    /**
     * Steps the glide sensitivity bar by one within 1..50 and updates its label.
     */
    private void setReboundSensitivityRockerSize(boolean isAdd) {
        if (isAdd) {
            float f = ReboundSensitivitybar.getProgressFloat() + 1.0f;
            if (f > 50) {
                f = 50;
            }
            ReboundSensitivitybar.setProgress(f);
        } else {
            float f = ReboundSensitivitybar.getProgressFloat() - 1.0f;
            if (f < 1) {
                f = 1.0f;
            }
            ReboundSensitivitybar.setProgress(f);
        }
        reboundSensitivityTv.setText("" + ReboundSensitivitybar.getProgress());
    }

    /**
     * Steps the normal-stick size within 100..1000, then reports the new integer size to the
     * listener. The owner therefore sees every step, including each repeat while a button is held.
     */
    private void setRockerRockerSize(boolean isAdd) {
        if (isAdd) {
            float f = rockerRockerBar.getProgressFloat() + 1.0f;
            if (f > 1000) {
                f = 1000;
            }
            rockerRockerBar.setProgress(f);
        } else {
            float f = rockerRockerBar.getProgressFloat() - 1.0f;
            if (f < 100) {
                f = 100.0f;
            }
            rockerRockerBar.setProgress(f);
        }
        rockerSizeTv.setText("" + rockerRockerBar.getProgress());
        if (keySettingListener != null) {
            keySettingListener.onSizeChanged(rockerRockerBar.getProgress());
        }
    }

    /**
     * Steps the boundary size bar by one within 100..1000 and updates its label.
     */
    private void setBoundarySize(boolean isAdd) {
        if (isAdd) {
            float f = boundaryBar.getProgressFloat() + 1.0f;
            if (f > 1000) {
                f = 1000;
            }
            boundaryBar.setProgress(f);
        } else {
            float f = boundaryBar.getProgressFloat() - 1.0f;
            if (f < 100) {
                f = 100.0f;
            }
            boundaryBar.setProgress(f);
        }
        boundaryTv.setText("" + boundaryBar.getProgress());
    }

    /**
     * Composite flag: 0 is off, 1 is on. Loaded from the rocker, toggled by setComposite and saved
     * in mode 4's sibling mode 3.
     */
    private int compositeType;

    /**
     * Toggles composite between 0 and 1. It swaps the large preview between the plain and
     * composite images for the left or right type, updates the check icon and reports the new
     * state. Any value other than 1 counts as off, so the toggle sets 1.
     */
    private void setComposite() {
        if (compositeType == 1) {
            compositeType = 0;
            compositeCheck.setImageResource(R.mipmap.g_choose);
            if (mType.equals("ROCKET_L")) {
                rockerImage.setImageBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap
                        .key_rocker_l_big)));
            } else {
                rockerImage.setImageBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap
                        .key_rocker_r_big)));
            }
            if (keySettingListener != null) {
                keySettingListener.onCompositeToggled(false);
            }

        } else {
            compositeType = 1;
            if (keySettingListener != null) {
                keySettingListener.onCompositeToggled(true);
            }
            if (mType.equals("ROCKET_L")) {
                rockerImage.setImageBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap
                        .key_c_rocker_l_big)));
            } else {
                rockerImage.setImageBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap
                        .key_c_rocker_r_big)));
            }
            compositeCheck.setImageResource(R.mipmap.g_chosen);
        }

    }

    /**
     * Resilience flag, 0 or 1, used by the normal-stick tab and saved with mode 3.
     */
    private int resilience;

    /**
     * Toggles resilience. Any value other than 1 is treated as off, so the toggle sets 1.
     */
    private void setResilience() {
        if (resilience == 1) {
            resilience = 0;
            resilienceCheck.setImageResource(R.mipmap.g_choose);
        } else {
            resilience = 1;
            resilienceCheck.setImageResource(R.mipmap.g_chosen);
        }
    }

    /**
     * Redraws the composite icon after loading; any non-zero value is shown as chosen.
     */
    private void refreshComposite() {
        if (compositeType == 0) {
            compositeCheck.setImageResource(R.mipmap.g_choose);
        } else {
            compositeCheck.setImageResource(R.mipmap.g_chosen);
        }
    }

    /**
     * Redraws the resilience icon after loading; any non-zero value is shown as chosen.
     */
    private void refreshResilience() {
        if (resilience == 0) {
            resilienceCheck.setImageResource(R.mipmap.g_choose);
        } else {
            resilienceCheck.setImageResource(R.mipmap.g_chosen);
        }
    }

    /**
     * Toggles the extra rows. Expanding rotates the arrow from 180 back to 0 degrees and
     * collapsing turns it from 0 to 180, with fillAfter keeping the final angle. The rows use
     * INVISIBLE so the layout keeps their space.
     */
    private void showDiaglog() {
        if (isExtend) {
            isExtend = false;
            extend2.setVisibility(View.VISIBLE);
            extend3.setVisibility(View.VISIBLE);
            RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation
                    .RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            extendIcon.startAnimation(rotate);
        } else {
            isExtend = true;
            extend2.setVisibility(View.INVISIBLE);
            extend3.setVisibility(View.INVISIBLE);
            RotateAnimation rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation
                    .RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            extendIcon.startAnimation(rotate);
        }
    }

    private void hideDialog() {
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * Applies a glide range choice; position 1 gives type 1 and any other value gives type 2. Type
     * 1 locks and greys the size bar. When a listener exists, it also resets the bar to 100 and
     * reports a disabled rocker. Type 2 unlocks the bar and clears the border-release flag. While
     * isFastKey is true, neither branch runs.
     */
    private void setReboundState(int position) {

        if (position == 1 && !isFastKey) {
            screenRockerType = 1;
            ReboundRockerbar.setThumbColor(R.color.cl_decs_9);
            ReboundRockerbar.setMove(false);
            if (keySettingListener != null) {
                ReboundRockerbar.setProgress(100.0f);
                keySettingListener.onRockerStateChanged(false, true);
            }
            positiveCheck.setImageResource(R.mipmap.chosen);
            negativeCheck.setImageResource(R.mipmap.choose);
        } else if (!isFastKey) {
            screenRockerType = 2;
            state = 0;
            releaseCheck.setImageResource(R.mipmap.g_choose);
            ReboundRockerbar.setMove(true);
            if (keySettingListener != null) {
                keySettingListener.onRockerStateChanged(true, true);
            }
            ReboundRockerbar.setThumbColor(R.color.main_primary_red);
            positiveCheck.setImageResource(R.mipmap.choose);
            negativeCheck.setImageResource(R.mipmap.chosen);
        }
    }

    /**
     * Normal-stick orientation choice, 1 or 2, saved as the rocker's orientation.
     */
    private int rockerType;

    /**
     * Marks one of the two orientation options; any value other than 1 selects option 2.
     */
    private void setRockerState(int position) {
        if (position == 1) {
            rockerType = 1;
            rockerPositiveCheck.setImageResource(R.mipmap.chosen);
            rockerNegativeCheck.setImageResource(R.mipmap.choose);
        } else {
            rockerType = 2;
            rockerPositiveCheck.setImageResource(R.mipmap.choose);
            rockerNegativeCheck.setImageResource(R.mipmap.chosen);
        }
    }

    /**
     * Selected tab, 3 to 6, matching the rocker mode saved by setRockerDate. At 0 no tab has been
     * selected, and saving yields null.
     */
    private int currentMode;

    /**
     * Shows the normal-stick tab. The early return stops a repeat tap from restarting the guide
     * video. restoreCurrentMode resets the previous tab's label, video and page before this tab is
     * marked.
     */
    private void selectRockerLayout() {
        if (currentMode == 3) {
            return;
        }
        restoreCurrentMode();
        currentMode = 3;
        cvReboundSens.setVisibility(View.INVISIBLE);
        if (keySettingListener != null) {
            keySettingListener.onRockerStateChanged(true, true);
        }
        allLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        rockerTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rockerTab.setTextColor(getResources().getColor(R.color.main_primary_red));
        rockerLayout.setVisibility(View.VISIBLE);
        setvideoGuide(normalStickVideo, "NormalStick_GamePad.mp4");
    }

    private void selectScreenLayout() {
        if (currentMode == 4) {
            return;
        }
        restoreCurrentMode();
        currentMode = 4;
        cvReboundSens.setVisibility(View.INVISIBLE);
        // The glide tab reports a disabled rocker only for range type 1. For type 2 the listener
        // keeps whatever state the previous tab reported.
        if (keySettingListener != null && screenRockerType == 1) {
            keySettingListener.onRockerStateChanged(false, true);
        }
        allLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        screenTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        screenTab.setTextColor(getResources().getColor(R.color.main_primary_red));
        screenLayout.setVisibility(View.VISIBLE);
        setvideoGuide(glideVideo, "Glide_GamePad.mp4");
    }

    private void selectBoundarLayout() {
        if (currentMode == 5) {
            return;
        }
        restoreCurrentMode();
        currentMode = 5;
        cvReboundSens.setVisibility(View.INVISIBLE);
        if (keySettingListener != null) {
            keySettingListener.onRockerStateChanged(true, true);
        }
        allLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        borderTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        borderTab.setTextColor(getResources().getColor(R.color.main_primary_red));
        borderLaout.setVisibility(View.VISIBLE);
        setvideoGuide(boarderVideo, "Boarder_GamePad.mp4");

    }

    /**
     * The separated tab is the only one that shows cvReboundSens. It sends the stored direction
     * before the rocker state so the owner has the direction when the mode changes.
     */
    private void selectSeparatorLayout() {
        if (currentMode == 6) {
            return;
        }
        restoreCurrentMode();
        currentMode = 6;
        cvReboundSens.setVisibility(View.VISIBLE);
        if (keySettingListener != null) {
            keySettingListener.onDirectionChanged(direction);
            keySettingListener.onRockerStateChanged(false, false);
        }
        allLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        separtorTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        separtorTab.setTextColor(getResources().getColor(R.color.main_primary_red));
        separtorLayout.setVisibility(View.VISIBLE);
        setvideoGuide(separatelyVideo, "SeparatelyStick_Gamepad.mp4");
    }

    /**
     * Stores and reports a separation direction and marks its option. All three marks are cleared
     * first, so a value outside 1..3 leaves none marked but is still stored and reported.
     */
    private void setDirection(int direction) {
        this.direction = direction;
        all.setImageResource(R.mipmap.choose);
        up.setImageResource(R.mipmap.choose);
        right.setImageResource(R.mipmap.choose);
        switch (direction) {
            case 1:
                all.setImageResource(R.mipmap.chosen);
                break;
            case 2:
                up.setImageResource(R.mipmap.chosen);
                break;
            case 3:
                right.setImageResource(R.mipmap.chosen);
                break;
            default:
                break;
        }
        if (keySettingListener != null) {
            keySettingListener.onDirectionChanged(this.direction);
        }
    }

    /**
     * Undoes the marking of the tab in currentMode. It restores the normal label style, pauses
     * that tab's video and hides its page. With 0, before any tab, it does nothing.
     */
    private void restoreCurrentMode() {
        switch (currentMode) {
            case 3:
                rockerTab.setTextColor(getResources().getColor(R.color.cl_while));
                rockerTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                normalStickVideo.pause();
                rockerLayout.setVisibility(View.GONE);
                return;
            case 4:
                screenTab.setTextColor(getResources().getColor(R.color.cl_while));
                screenTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                glideVideo.pause();
                screenLayout.setVisibility(View.GONE);
                return;
            case 5:
                borderTab.setTextColor(getResources().getColor(R.color.cl_while));
                borderTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                boarderVideo.pause();
                borderLaout.setVisibility(View.GONE);
                return;
            case 6:
                separtorTab.setTextColor(getResources().getColor(R.color.cl_while));
                separtorTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                separatelyVideo.pause();
                separtorLayout.setVisibility(View.GONE);
                return;
            default:
                break;
        }
    }

    /**
     * Stops all four guide players on close and on save, not only the one on the visible tab.
     */
    private void stopVideoView() {
        normalStickVideo.stopVideo();
        glideVideo.stopVideo();
        boarderVideo.stopVideo();
        separatelyVideo.stopVideo();
    }
    /**
     * Plays a tab's guide video from the inject data directory if the file exists; otherwise it
     * returns and the player is left as it was. Playback starts once the player is prepared. The
     * info listener returns false, which marks each info event as not handled.
     */
    private void setvideoGuide(TextureVideoView textureVideoView, String videoName) {
        File file = new File(InjectFileManager.getInstance().dataPath, videoName);
        if (!FileUtils.exists(file)) {
            return;
        }
        textureVideoView.setVideoPath(file.getPath());
        textureVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {


                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                mp.start();
            }
        });
        textureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the first completion, playback restarts and looping is switched on, so later
                // plays repeat without reaching this callback.
                mp.start();
                mp.setLooping(true);
            }
        });

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rocker_rocker_size_min:
                if (rockerRockerBar.getMove()) {
                    sendEvent("rocker_rocker_size_min", event.getAction());
                }
                break;
            case R.id.rocker_rocker_size_add:
                if (rockerRockerBar.getMove()) {
                    sendEvent("rocker_rocker_size_add", event.getAction());
                }
                break;
            case R.id.rebound_rocker_min:
                if (ReboundRockerbar.getMove()) {
                    sendEvent("rebound_rocker_min", event.getAction());
                }
                break;
            case R.id.rebound_rocker_add:
                if (ReboundRockerbar.getMove()) {
                    sendEvent("rebound_rocker_add", event.getAction());
                }
                break;
            case R.id.rebound_rocker_sensitivity_min:
                if (ReboundSensitivitybar.getMove()) {
                    sendEvent("rebound_rocker_sensitivity_min", event.getAction());
                }
                break;
            case R.id.rebound_rocker_sensitivity_add:
                if (ReboundSensitivitybar.getMove()) {
                    sendEvent("rebound_rocker_sensitivity_add", event.getAction());
                }
                break;
            case R.id.time_rocker_sensitivity_min:
                if (timeSensitivitybar.getMove()) {
                    sendEvent("time_rocker_sensitivity_min", event.getAction());
                }

                break;
            case R.id.time_rocker_sensitivity_add:
                if (timeSensitivitybar.getMove()) {
                    sendEvent("time_rocker_sensitivity_add", event.getAction());
                }
                break;
            case R.id.seek_bar_boundary_min:
                if (boundaryBar.getMove()) {
                    sendEvent("seek_bar_boundary_min", event.getAction());
                }
                break;
            case R.id.seek_bar_boundary_add:
                if (boundaryBar.getMove()) {
                    sendEvent("seek_bar_boundary_add", event.getAction());
                }
                break;
            case R.id.rebound_rocker_sensitivity_min2:
                if (reboundSensitivitybar2.getMove()) {
                    sendEvent("rebound_rocker_sensitivity_min2", event.getAction());

                }
                break;
            case R.id.rebound_rocker_sensitivity_add2:
                if (reboundSensitivitybar2.getMove()) {
                    sendEvent("rebound_rocker_sensitivity_add2", event.getAction());
                }
                break;
            case R.id.time_rocker_sensitivity_min2:
                if (timeSensitivitybar2.getMove()) {
                    sendEvent("time_rocker_sensitivity_min2", event.getAction());
                }
                break;
            case R.id.time_rocker_sensitivity_add2:
                if (timeSensitivitybar2.getMove()) {
                    sendEvent("time_rocker_sensitivity_add2", event.getAction());
                }
                break;
            default:
                break;
        }
        return true;
    }

    // Starts the repeating step on press and stops it on release or move
    private void sendEvent(String tag, int action) {
        // Message codes pair up per stepper: odd codes decrease, even codes increase. 1-2 are
        // stick size, 3-4 glide size, 5-6 glide sensitivity, 7-8 glide time, 9-10 boundary, 11-12
        // second sensitivity and 13-14 second time. ACTION_MOVE stops the repeat as well, so any
        // finger movement ends it.
        if ("rocker_rocker_size_min".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(1);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(1);
            }
        } else if ("rocker_rocker_size_add".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(2);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(2);
            }

        } else if ("rebound_rocker_min".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(3);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(3);
            }

        } else if ("rebound_rocker_add".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(4);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(4);
            }

        } else if ("rebound_rocker_sensitivity_min".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(5);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(5);
            }

        } else if ("rebound_rocker_sensitivity_add".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(6);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(6);
            }

        } else if ("time_rocker_sensitivity_min".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(7);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(7);
            }


        } else if ("time_rocker_sensitivity_add".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(8);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(8);
            }

        } else if ("seek_bar_boundary_min".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(9);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(9);
            }

        } else if ("seek_bar_boundary_add".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(10);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(10);
            }

        } else if ("rebound_rocker_sensitivity_min2".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(11);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(11);
            }

        } else if ("rebound_rocker_sensitivity_add2".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(12);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(12);
            }

        } else if ("time_rocker_sensitivity_min2".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(13);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(13);
            }

        } else if ("time_rocker_sensitivity_add2".equals(tag)) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(14);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                handler.removeMessages(14);
            }
        }

    }

    /**
     * Runs one step for a message code and then posts the same code again. Size steps repeat every
     * 50 ms and all other steps every 100 ms, until sendEvent removes the code. Example: holding
     * the stick-size plus for one second gives about 20 steps, each reported through
     * onSizeChanged.
     */
    private class RepeatHandler extends Handler {

        KeyRockerSettingView view;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    view.setRockerRockerSize(false);
                    view.handler.sendEmptyMessageDelayed(1, 50);
                    break;
                case 2:
                    view.setRockerRockerSize(true);
                    view.handler.sendEmptyMessageDelayed(2, 50);
                    break;
                case 3:
                    view.setReboundRockerSize(false);
                    view.handler.sendEmptyMessageDelayed(3, 50);
                    break;
                case 4:
                    view.setReboundRockerSize(true);
                    view.handler.sendEmptyMessageDelayed(4, 50);
                    break;
                case 5:
                    view.setReboundSensitivityRockerSize(false);
                    view.handler.sendEmptyMessageDelayed(5, 100);
                    break;
                case 6:
                    view.setReboundSensitivityRockerSize(true);
                    view.handler.sendEmptyMessageDelayed(6, 100);
                    break;
                case 7:
                    view.setTimeRockerSize(false);
                    view.handler.sendEmptyMessageDelayed(7, 100);
                    break;
                case 8:
                    view.setTimeRockerSize(true);
                    view.handler.sendEmptyMessageDelayed(8, 100);
                    break;
                case 9:
                    view.setBoundarySize(false);
                    view.handler.sendEmptyMessageDelayed(9, 100);
                    break;
                case 10:
                    view.setBoundarySize(true);
                    view.handler.sendEmptyMessageDelayed(10, 100);
                    break;
                case 11:
                    view.setReboundSensitivityRockerSize2(false);
                    view.handler.sendEmptyMessageDelayed(11, 100);
                    break;
                case 12:
                    view.setReboundSensitivityRockerSize2(true);
                    view.handler.sendEmptyMessageDelayed(12, 100);
                    break;
                case 13:
                    view.setTimeRockerSize2(false);
                    view.handler.sendEmptyMessageDelayed(13, 100);
                    break;
                case 14:
                    view.setTimeRockerSize2(true);
                    view.handler.sendEmptyMessageDelayed(14, 100);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Redraws the border-release icon from state, but only for range type 1; for type 2 the icon
     * keeps the value setReboundState gave it.
     */
    private void refreshComplete() {
        if (screenRockerType == 1) {
            if (state == 0) {
                releaseCheck.setImageResource(R.mipmap.g_choose);
            } else {
                releaseCheck.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    /**
     * Toggles border release only while range type 1 is active; otherwise the tap is ignored.
     */
    private void switchBorderRelease() {
        if (screenRockerType == 1) {
            if (state == 1) {
                state = 0;
                releaseCheck.setImageResource(R.mipmap.g_choose);
            } else {
                state = 1;
                releaseCheck.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    /**
     * Loads a normal-stick rocker. A stored orientation of 0 is read as 1. Size has already been
     * floored to 100 by setViewDate. The tab is selected after the bars are set, and composite is
     * applied last.
     */
    private void setShootableWithDate(KeyMappingData.Rocker rockerBean, int size) {
        int orientation = rockerBean.getOrientation();
        rockerType = orientation == 0 ? 1 : orientation;
        setRockerState(rockerType);
        this.rockerSize = size;
        rockerRockerBar.setProgress(this.rockerSize);
        rockerSizeTv.setText("" + rockerRockerBar.getProgress());
        sensitivity = rockerBean.getSensitivity();
        sensitivityBar.setProgress(sensitivity);
        resilience = rockerBean.getResilience();
        refreshResilience();
        selectRockerLayout();
        compositeType = rockerBean.getComposite();
        refreshComposite();
    }

    private void setReboundWithDate(KeyMappingData.Rocker rockerBean, int size) {
        int screenRange = rockerBean.getScreenRange();
        // A stored range of 0 is read as type 1. setReboundState then sets the bar's lock state
        // before the stored size is put into it.
        screenRockerType = screenRange == 0 ? 1 : screenRange;
        setReboundState(screenRockerType);
        reboundRockerSize = size;
        ReboundRockerbar.setProgress(reboundRockerSize);
        reboundRockerTv.setText("" + ReboundRockerbar.getProgress());
        // Sensitivity and time are floored to 1. Example: a stored sensitivity of 0 loads as 1.
        reboundSensitivity = rockerBean.getSensitivity() > 1 ? rockerBean.getSensitivity() : 1;
        ReboundSensitivitybar.setProgress(reboundSensitivity);
        reboundSensitivityTv.setText("" + ReboundSensitivitybar.getProgress());
        timeSensitivity = rockerBean.getTime() > 1 ? rockerBean.getTime() : 1;
        timeSensitivitybar.setProgress(timeSensitivity);
        timeSensitivityTv.setText("" + timeSensitivitybar.getProgress());

        // Finds the display name whose stored value equals the rocker's switch key. If none
        // matches, the raw stored key is shown; if several match, the last one in map iteration
        // order wins.
        if (!TextUtils.isEmpty(rockerBean.getSwitchKey())) {
            String key = rockerBean.getSwitchKey();
            for (String s : keyNameMap.keySet()) {
                if (keyNameMap.get(s).equals(key)) {
                    key = s;
                }
            }
            setFastKey(key);
            secondSensitivity = rockerBean.getSecondSens() < 1 ? 1 : rockerBean.getSecondSens();
            reboundSensitivitybar2.setProgress(secondSensitivity);
            secondTime = rockerBean.getSecondTime() < 1 ? 1 : rockerBean.getSecondTime();
            timeSensitivitybar2.setProgress(secondTime);
        }
        // Border release is read only after setReboundState, which clears state to 0 for type 2,
        // so the stored value is the one kept.
        state = rockerBean.getBorderRelease();
        refreshComplete();
        selectScreenLayout();
    }

    /**
     * Loads a boundary rocker. Its size has already been floored to 100 by setViewDate.
     */
    private void setBoundaryWithDate(int size) {
        boundarySize = size;
        boundaryBar.setProgress(boundarySize);
        boundaryTv.setText("" + boundaryBar.getProgress());
        selectBoundarLayout();
    }

    private void setSeparatorWithDate(KeyMappingData.Rocker rockerBean) {
        // The tab is selected first and reports the old direction. The loaded direction then goes
        // through setDirection, which reports it again. A rocker with no direction object keeps
        // the current one.
        selectSeparatorLayout();
        KeyMappingData.RockerSeparationDirection rockerSeparationDirection = rockerBean.getRockerSeparationDirection();
        if (rockerSeparationDirection != null) {
            direction = rockerSeparationDirection.getDirection();
            setDirection(direction);
        }
    }

    /**
     * Fills the panel from the stored rocker. Sizes of 100 or less become 100; for example, 80
     * loads as 100. Modes 0 and 3 both open the normal-stick tab. Any other unknown mode only sets
     * the stick-size bar and selects no tab. With no rocker, the normal-stick tab opens with
     * default values.
     */
    private void setViewDate() {
        KeyMappingData.Rocker rockerBean = rocker;
        if (rockerBean != null) {
            int type = rockerBean.getRockerMode();
            setShowKeySwitch(rockerBean);
            int size = rockerBean.getRockerSize();
            if (size <= 100) {
                size = 100;
            }
            lastRockerSize = size;
            switch (type) {
                case 0:
                case 3:
                    setShootableWithDate(rockerBean, size);
                    return;
                case 4:
                    setReboundWithDate(rockerBean, size);
                    return;
                case 5:
                    setBoundaryWithDate(size);
                    return;
                case 6:
                    setSeparatorWithDate(rockerBean);
                    return;
                default:
                    rockerSize = size;
                    rockerRockerBar.setProgress(rockerSize);
                    return;
            }
        } else {
            selectRockerLayout();
        }

    }

    /**
     * Rocker that setViewDate loads from and setKeySettingOnclickListener checks.
     */
    private KeyMappingData.Rocker rocker;

    /**
     * Builds a new Rocker from the selected tab only; values from other tabs are not carried over.
     * Floors are written back into the fields as well. For example, a sensitivity of 5 is saved as
     * 10 and stays 10 afterwards.
     */
    private KeyMappingData.Rocker setRockerDate() {
        KeyMappingData.Rocker rockerBean = new KeyMappingData.Rocker();
        rockerBean.setRockerType(mType);
        // Stores the switch's meaning rather than its raw state, the inverse of setShowKeySwitch.
        if (mType.equals("ROCKET_L")) {
            rockerBean.setShowKeyBtn(showKeySwitch.isChecked());
        } else {
            rockerBean.setShowKeyBtn(!showKeySwitch.isChecked());
        }
        switch (currentMode) {
            case 3:
                rockerBean.setRockerMode(3);
                rockerBean.setOrientation(rockerType);
                this.rockerSize = this.rockerSize > 100 ? this.rockerSize : 100;
                this.sensitivity = this.sensitivity > 10 ? this.sensitivity : 10;
                rockerBean.setRockerSize(this.rockerSize);
                rockerBean.setSensitivity(this.sensitivity);
                rockerBean.setResilience(resilience);
                rockerBean.setComposite(compositeType);

                break;
            case 4:
                rockerBean.setRockerMode(4);
                rockerBean.setScreenRange(screenRockerType);
                this.reboundRockerSize = this.reboundRockerSize > 100 ? this.reboundRockerSize : 100;
                this.reboundSensitivity = this.reboundSensitivity > 1 ? this.reboundSensitivity : 1;
                timeSensitivity = timeSensitivity > 1 ? timeSensitivity : 1;
                rockerBean.setTime(timeSensitivity);
                rockerBean.setBorderRelease(state);
                rockerBean.setRockerSize(this.reboundRockerSize);
                rockerBean.setSensitivity(this.reboundSensitivity);
                // The second values come from the fields loaded in setReboundWithDate. The switch
                // key is stored as the map value for the displayed name.
                rockerBean.setSecondSens(secondSensitivity);
                rockerBean.setSecondTime(secondTime);
                rockerBean.setSwitchKey(keyNameMap.get(fastKeyText.getText().toString()));
                break;
            case 5:
                rockerBean.setRockerMode(5);
                this.boundarySize = this.boundarySize > 100 ? this.boundarySize : 100;
                rockerBean.setRockerSize(this.boundarySize);
                break;
            case 6:
                rockerBean.setRockerMode(6);
                KeyMappingData.RockerSeparationDirection rockerSeparationDirection = new KeyMappingData
                        .RockerSeparationDirection();
                rockerSeparationDirection.setDirection(direction);
                rockerBean.setRockerSeparationDirection(rockerSeparationDirection);
                break;
            default:
                // With no tab selected there is nothing to save, so null is returned.
                return null;
        }

        return rockerBean;
    }

    /**
     * Draws the drawable into a bitmap of its intrinsic size, so it needs a positive width and
     * height. Opaque drawables use RGB_565 at 2 bytes per pixel; all others use ARGB_8888 at 4
     * bytes to keep alpha. setBounds changes the drawable's own bounds.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat
                .OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * 按键联动回调
     */
    @Subscribe
    public void setMouseMoveKey(RockerEvent status) {
        // Otto delivers RockerEvent here while the view is attached. The gamepad key code is
        // converted to a display name, and codes with no name are ignored.
        if (status == null) {
            return;
        }
        boolean isFlag = AppState.isFlagEnabled;
        String keyName = KeyTemptateAdapterView.keyNameMap.get(status.getGamepadBean().getKeyCode());
        if (TextUtils.isEmpty(keyName)) {
            return;
        }
        if (switchText != null) {
            if (status.getGamepadBean().getAction() == KeyEvent.ACTION_DOWN) {
                // A key press shows its name only while the capture overlay is open and the prompt
                // does not yet report success, so a press after a completed capture leaves the
                // name as it is.
                if (setKey != null && setKey.getVisibility() == View.VISIBLE && !PromptText.getText().toString()
                        .contains(StringHelper.getStringRes(R.string.set_success))) {
                    switchText.setVisibility(VISIBLE);
                    switchText.setText(keyName);
                    PromptText.setText(R.string.release_button_success);
                }

            }

            if (status.getGamepadBean().getAction() == KeyEvent.ACTION_UP) {
                if (setKey != null && setKey.getVisibility() == View.VISIBLE) {
                    // On release, after 300 ms, the shown name becomes the switch key and capture
                    // ends the same way as the confirm button.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setFastKey(switchText.getText().toString());
                            setKey.setVisibility(View.GONE);
                            FloatWindowManager.getInstance().setFocusable(false);
                        }
                    }, 300);
                }

            }
        }
    }

    protected KeyRockerSettingView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the registration on attach, so bus events reach the view only while it is in
        // a window.
        BusProvider.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);

    }
}
