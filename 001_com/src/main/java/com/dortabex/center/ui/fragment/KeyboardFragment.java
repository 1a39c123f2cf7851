/*
 * Draws a live test view of a keyboard and mouse that report through GattManager, and keeps
 * device, battery and firmware details on screen. Methods marked @Subscribe receive Otto events:
 * each GattKeyboardEvent carries a GamepadBean that updateKeyImages turns into a pressed or idle
 * image for one key or mouse button, and motion events also move a cursor image.
 * refreshKeyboardInfo picks which keyboard drawing to show from the device name and asks
 * FirmwareManager about updates; its callback sets updateTip before calling updateDfuVersionText,
 * which reads that tip's visibility to word the version text. onResume and onPause switch
 * GattManager notifications, the inject flag and AppState.featureEnabled in opposite directions.
 * Most handlers use view fields without null checks, so they rely on bindViews having run inside
 * initViews.
 */
package com.dortabex.center.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.ui.activity.GameAssistantSettingActivity;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.business.manager.FirmwareManager;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattKeyboardEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.activity.KeyBoradDFUActivity;
import com.dortabex.center.ui.callback.SingleClickListener;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

/**
 * 用于验证键盘的键位信息和鼠标
 */
@SuppressLint("NewApi")
public class KeyboardFragment extends BaseFragment implements
        InputManager.InputDeviceListener, View.OnClickListener {

    /**
     * Returns a fragment with no arguments, so deviceName stays null and refreshKeyboardInfo falls
     * back to AppState.userIdText for the device name.
     */
    public static KeyboardFragment newInstance() {
        return new KeyboardFragment();
    }

    // 从 argument 传入的设备名
    private String deviceName;

    /**
     * Reads the optional "deviceName" argument before views exist; any non-empty value later
     * overrides AppState.userIdText in refreshKeyboardInfo.
     */
    @Override
    public void onPreCreate() {
        Bundle args = getArguments();
        if (args != null) {
            deviceName = args.getString("deviceName", "");
        }
    }

	/**
	 * Key-cap images of the upper keyboard drawing; updateKeyImages swaps each between a pressed
	 * image and a shared idle background such as one_bg.
	 */
	private ImageView keyEsc;
	private ImageView keyOne;
	private ImageView keyTwo;
	private ImageView keyThree;
	private ImageView keyFour;
	private ImageView keyFive;
	private ImageView keySix;
	private ImageView keySeven;
	private ImageView keyEight;
	private ImageView keyZero;
	private ImageView keyNine;
	private ImageView keyMinus;
	private ImageView keyPlus;
	/**
	 * The *Dir images form a second keyboard drawing. Letter, digit and modifier keys update both
	 * a cap and its Dir image, while function, numpad, navigation and lock keys only have a Dir
	 * image.
	 */
	private ImageView keyEscDir;
	private ImageView keyOneDir;
	private ImageView keyTwoDir;
	private ImageView keyThreeDir;
	private ImageView keyFourDir;
	private ImageView keyFiveDir;
	private ImageView keySixDir;
	private ImageView keySevenDir;
	private ImageView keyEightDir;
	private ImageView keyZeroDir;
	private ImageView keyNineDir;
	private ImageView keyMinusDir;
	private ImageView keyPlusDir;
	private ImageView keyBackspaceDir;
	private ImageView keyF1Dir;
	private ImageView keyF2Dir;
	private ImageView keyF3Dir;
	private ImageView keyF4Dir;
	private ImageView keyF5Dir;
	private ImageView keyF6Dir;
	private ImageView keyF7Dir;
	private ImageView keyF8Dir;
	private ImageView keyF9Dir;
	private ImageView keyF10Dir;
	private ImageView keyF11Dir;
	private ImageView keyF12DirAlias;
	private ImageView keyDunDir;
	private ImageView keyQ;
	private ImageView keyW;
	private ImageView keyE;
	private ImageView keyR;
	private ImageView keyT;
	private ImageView keyY;
	private ImageView keyU;
	private ImageView keyI;
	private ImageView keyO;
	private ImageView keyP;
	private ImageView keyBracketLeft;
	private ImageView keyBracketRight;
	private ImageView keyBackslash;
	private ImageView keyDelete;
	private ImageView keyTab;
	private ImageView keyQDir;
	private ImageView keyWDir;
	private ImageView keyEDir;
	private ImageView keyRDir;
	private ImageView keyTDir;
	private ImageView keyYDir;
	private ImageView keyUDir;
	private ImageView keyIDir;
	private ImageView keyODir;
	private ImageView keyPDir;
	private ImageView keyBracketLeftDir;
	private ImageView keyBracketRightDir;
	private ImageView keyBackslashDir;
	private ImageView keyTabDir;
	private ImageView keyQuoteDir;
	private ImageView keySemicolonDir;
	private ImageView keyLDir;
	private ImageView keyKDir;
	private ImageView keyJDir;
	private ImageView keyHDir;
	private ImageView keyGDir;
	private ImageView keyFDir;
	private ImageView keyDDir;
	private ImageView keySDir;
	private ImageView keyADir;
	private ImageView keyCapsDir;
	private ImageView keyEnterDir;
	private ImageView keyCommaDir;
	private ImageView keyPeriodDir;
	private ImageView keySlashDir;
	private ImageView keyShiftLeftDir;
	private ImageView keyMDir;
	private ImageView keyNDir;
	private ImageView keyBDir;
	private ImageView keyVDir;
	private ImageView keyCDir;
	private ImageView keyXDir;
	private ImageView keyZDir;
	private ImageView keyCtrlLeftDir;
	private ImageView keyWinLeftDir;
	private ImageView keyWinRightDir;
	private ImageView keyAltLeftDir;
	private ImageView keySpaceDir;
	private ImageView keyAltRightDir;
	private ImageView keyCtrlRightDir;
	private ImageView keyNumLockDir;
	private ImageView keyNumDivideDir;
	private ImageView keyNumMultiplyDir;
	private ImageView keyNumMinusDir;
	private ImageView keyNum7Dir;
	private ImageView keyNum4Dir;
	private ImageView keyNum1Dir;
	private ImageView keyNum0Dir;
	private ImageView keyNum8Dir;
	private ImageView keyNum5Dir;
	private ImageView keyNum2Dir;
	private ImageView keyNumDotDir;
	private ImageView keyNum9Dir;
	private ImageView keyNum6Dir;
	private ImageView keyNum3Dir;
	private ImageView keyNumEnterDir;
	private ImageView keyNumPlusDir;
	private ImageView keyShiftRightDir;
	private ImageView keyMenuDir;
	private ImageView keyUpDir;
	private ImageView keyDownDir;
	private ImageView keyLeftDir;
	private ImageView keyRightDir;
	private ImageView keyEndDir;
	private ImageView keyPageDownDir;
	private ImageView keyDeleteDir;
	private ImageView keyInsertDir;
	private ImageView keyHomeDir;
	private ImageView keyPageUpDir;
	private ImageView keyPauseDir;
	private ImageView keyScrollLockDir;
	private ImageView keyPrintScreenDir;
	private ImageView keyCtrlRight;
	private ImageView keyFn;
	private ImageView keyAltRight;
	private ImageView keySpace;
	private ImageView keyAltLeft;
	private ImageView keyWinLeft;
	private ImageView keyCtrlLeft;
	private ImageView keyShiftLeft;
	private ImageView keyEnter;
	private ImageView keyQuote;
	private ImageView keySemicolon;
	private ImageView keyL;
	private ImageView keyK;
	private ImageView keyJ;
	private ImageView keyH;
	private ImageView keyG;
	private ImageView keyF;
	private ImageView keyD;
	private ImageView keyS;
	private ImageView keyA;
	private ImageView keyCaps;
	private ImageView keyM;
	private ImageView keyN;
	private ImageView keyB;
	private ImageView keyV;
	private ImageView keyC;
	private ImageView keyX;
	private ImageView keyZ;
	private ImageView keyMenu;
	private ImageView keyShiftRight;
	private ImageView keySlash;
	private ImageView keyPeriod;
	private ImageView keyComma;
	/**
	 * Mouse button and wheel images; the wheel is drawn as two halves, mouseMid and mouseMid2, so
	 * scroll up and scroll down can each light one half.
	 */
	private ImageView mouseLeft;
	private ImageView mouseRight;
	private ImageView mouseMid;
	private ImageView mouseMid2;

	/**
	 * Status line whose text switches between the update_dfu and update_titlse strings in
	 * updateDfuVersionText.
	 */
	private TextView statusTv;
	/**
	 * Container that bounds the cursor; dispatchGattKeyboardEventss keeps cursorsImg inside its
	 * width and height by setting leftMargin and topMargin.
	 */
	private FrameLayout cursorsLayout;
	private ImageView cursorsImg;
	/**
	 * Kept so onDestroy can unregister the same listener that initViews registered.
	 */
	private InputManager inputManager;
	/**
	 * Shares its view id with dfuVersionValueTv, so both fields point at one TextView and
	 * whichever writer runs last decides its text.
	 */
	private TextView dfuVersionTv;
	private ImageView leftBtn1;
	private ImageView leftBtn2;
	private LinearLayout settingBtn;

	// 当前设备名，argument 传入的优先
	private String currentDeviceName = "";
	/**
	 * Written by refreshDeviceInfo from AppState.userIdText and by refreshKeyboardInfo with the
	 * argument name preferred, so the later call decides what is shown.
	 */
	private TextView deviceNameTv;
	private TextView batteryTv;
	private ImageView batteryImg;
	/**
	 * Shown only for names containing "E1", "EA" or "E2"; refreshKeyboardInfo hides it first for
	 * any non-empty name.
	 */
	private LinearLayout allKeyboardLayout;
	/**
	 * Hidden for names containing "TET" and shown for every other non-empty name.
	 */
	private LinearLayout keyboardLayout;
	/**
	 * Hidden for the E1/EA/E2 names and shown for names that match none of the checked substrings.
	 */
	private LinearLayout k1KeyboardLayout;

	private TextView dfuVersionText;
	/**
	 * Model type that FirmwareManager derives from a device name; empty means no firmware check
	 * runs in refreshKeyboardInfo, and startFirmwareUpdate passes it to the DFU screen as
	 * "handlerType".
	 */
	private String firmwareType = "";
	private LinearLayout updateBtn;
	/**
	 * Its visibility doubles as state: the firmware callbacks set VISIBLE or INVISIBLE, and
	 * updateDfuVersionText reads it to choose between the update and latest-version wording.
	 */
	private ImageView updateTip;
	private TextView phoneOsText;
	private TextView androidVersionText;
	private TextView sysVersionText;
	/**
	 * Same view id as dfuVersionTv; refreshDeviceInfo writes the bare version number here, which
	 * updateDfuVersionText may later replace with its longer text.
	 */
	private TextView dfuVersionValueTv;
	private TextView updateTv;
	// 连点保护：500ms 内只响应一次
	private long lastUpdateClickTime = 0;
	private RelativeLayout rootLayout;
	private RelativeLayout keyboardSettingLayout;
	/**
	 * Shown only once updateDfuVersionText sees a firmware version that is non-empty and neither
	 * "0" nor "00"; it is never hidden again here.
	 */
	private LinearLayout dfuVersionLayout;
	/**
	 * Time of the last "no firmware" answer in startFirmwareUpdate, updated on every such answer
	 * whether or not a toast was shown.
	 */
	private long lastNoFirmwareToastTime;

	/**
	 * Window in milliseconds inside which a repeated "no firmware" answer shows no toast.
	 */
	private static final long NO_FIRMWARE_TOAST_INTERVAL = 1000;

	/**
	 * Only re-runs refreshKeyboardInfo.
	 */
	private void reloadKeyboardInfo() {
		refreshKeyboardInfo();
	}

	@Override
	public void initViews(View v) {
		// Sets the header title from the device_manage string; useHeaderBar returns true so the
		// header bar is present.
		headerTitleRes(R.string.device_manage);
		headerRight();
		GattManager.getInstance().syncInjectState();
		// With a null handler, InputManager delivers device callbacks on this thread's looper, so
		// they arrive after initViews returns and the views below are bound.
		inputManager = (InputManager) getActivity()
				.getSystemService(Context.INPUT_SERVICE);
		inputManager.registerInputDeviceListener(this, null);

		// Must come before the two calls that follow, since both write to fields that bindViews
		// fills.
		bindViews();
		updateDfuVersionText();
		// Seeds the battery icon from the static GattManager.batteryLevel so it is right before
		// any BatteryEvent arrives; refreshBatteryStats still skips it when not connected.
		refreshBatteryStats(new BatteryEvent(GattManager.batteryLevel));
	}

	/**
	 * Looks up every view once; refreshDeviceInfo, refreshKeyboardInfo and updateKeyImages
	 * dereference these fields without null checks, so they must not run before this method.
	 */
	protected void bindViews() {
		dfuVersionLayout = findViewById(R.id.dfu_version_layout);
		statusTv = findViewById(R.id.tvss);
		updateTv = findViewById(R.id.update_tv);
		dfuVersionTv = findViewById(R.id.dfu_version_tv);
		keyboardLayout = findViewById(R.id.keyboard_layout);
		updateTip = findViewById(R.id.update_tip);
		phoneOsText = findViewById(R.id.phone_version_os_text);
		androidVersionText = findViewById(R.id.android_version_text);
		sysVersionText = findViewById(R.id.sys_version_text);
		deviceNameTv = findViewById(R.id.device_name);
		dfuVersionValueTv = findViewById(R.id.dfu_version_tv);
		// Must follow the deviceNameTv and dfuVersionValueTv lookups above, because bindSystemInfo
		// ends by calling refreshDeviceInfo, which writes to both.
		bindSystemInfo();
		updateBtn = findViewById(R.id.update_btn);
		// The 500 ms check inside sits on top of whatever debounce SingleClickListener applies.
		// The timestamp only advances when a click is accepted.
		updateBtn.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// 连点保护：500ms 内只响应一次
				if (System.currentTimeMillis() - lastUpdateClickTime < 500) {
					return;
				}
				// Example: a tap accepted at 10000 ms makes one at 10300 ms return early (300 <
				// 500), while one at 10600 ms passes and starts the update check.
				lastUpdateClickTime = System.currentTimeMillis();
				startFirmwareUpdate();
			}
		});
		keyboardSettingLayout = findViewById(R.id.keyboard_setting_layout);
		// E1-family devices get no keyboard settings section on this screen.
		if (BluetoothDeviceUtils.isE1Family()) {
			keyboardSettingLayout.setVisibility(View.GONE);
		}
		// The setting_btn id is the one onClick handles to open GameAssistantSettingActivity.
		settingBtn = findViewWithListener(R.id.setting_btn);
		dfuVersionText = findViewById(R.id.dfu_version);
		batteryImg = findViewById(R.id.battary_img);
		batteryTv = findViewById(R.id.battary_tv);
		allKeyboardLayout = findViewById(R.id.all_keyboard);
		k1KeyboardLayout = findViewById(R.id.k1_keyboard);
		mouseMid = findViewById(R.id.mouse_mid);
		mouseMid2 = findViewById(R.id.mouse_mid2);
		leftBtn2 = findViewById(R.id.leftt2);
		leftBtn1 = findViewById(R.id.leftt1);

		cursorsLayout = findViewById(R.id.cursors_fl);
		rootLayout = findViewById(R.id.rl);
		mouseRight = findViewById(R.id.mouse_right);
		mouseLeft = findViewById(R.id.mouse_left);
		// The image moved by mouse motion; its layout params must be FrameLayout.LayoutParams,
		// since dispatchGattKeyboardEventss casts them.
		cursorsImg = findViewById(R.id.cursors);
		// Key-cap lookups; the resource ids keep their own spellings, and each field must match
		// the case in updateKeyImages that updates it.
		keyEsc = findViewById(R.id.esc);
		keyOne = findViewById(R.id.ones);
		keyTwo = findViewById(R.id.two);
		keyThree = findViewById(R.id.three);
		keyFour = findViewById(R.id.four);
		keyFive = findViewById(R.id.five);
		keySix = findViewById(R.id.six);
		keySeven = findViewById(R.id.seven);
		keyEight = findViewById(R.id.enight);
		keyNine = findViewById(R.id.lai);
		keyMinus = findViewById(R.id.min);
		keyPlus = findViewById(R.id.add);
		// Dir-image lookups for the second drawing, including the function row; f12_dir is stored
		// in keyF12DirAlias.
		keyMenuDir = findViewById(R.id.menu_dir);
		keyDunDir = findViewById(R.id.dun_dir);
		keyF1Dir = findViewById(R.id.f1_dir);
		keyF2Dir = findViewById(R.id.f2_dir);
		keyF3Dir = findViewById(R.id.f3_dir);
		keyF4Dir = findViewById(R.id.f4_dir);
		keyF5Dir = findViewById(R.id.f5_dir);
		keyF6Dir = findViewById(R.id.f6_dir);
		keyF7Dir = findViewById(R.id.f7_dir);
		keyF8Dir = findViewById(R.id.f8_dir);
		keyF9Dir = findViewById(R.id.f9_dir);
		keyF10Dir = findViewById(R.id.f10_dir);
		keyF11Dir = findViewById(R.id.f11_dir);
		keyF12DirAlias = findViewById(R.id.f12_dir);
		keyEscDir = findViewById(R.id.esc_dir);
		keyOneDir = findViewById(R.id.one_dir);
		keyTwoDir = findViewById(R.id.two_dir);
		keyThreeDir = findViewById(R.id.three_dir);
		keyFourDir = findViewById(R.id.four_dir);
		keyFiveDir = findViewById(R.id.five_dir);
		keySixDir = findViewById(R.id.six_dir);
		keySevenDir = findViewById(R.id.seven_dir);
		keyEightDir = findViewById(R.id.enight_dir);
		keyNineDir = findViewById(R.id.nine_dir);
		keyZeroDir = findViewById(R.id.zero_dir);
		keyMinusDir = findViewById(R.id.jian_dir);
		keyPlusDir = findViewById(R.id.jia_dir);
		keyBackspaceDir = findViewById(R.id.bs_dir);
		keyDelete = findViewById(R.id.del);
		keyTab = findViewById(R.id.tab);
		keyQ = findViewById(R.id.qs);
		keyW = findViewById(R.id.ws);
		keyZero = findViewById(R.id.zero);
		keyE = findViewById(R.id.es);
		keyR = findViewById(R.id.rs);
		keyT = findViewById(R.id.ts);
		keyY = findViewById(R.id.ys);
		keyU = findViewById(R.id.us);
		keyI = findViewById(R.id.is);
		keyO = findViewById(R.id.os);
		keyP = findViewById(R.id.ps);
		keyBracketLeft = findViewById(R.id.zhongkuo_lefts);
		keyBracketRight = findViewById(R.id.zhongkuo_rights);
		keyBackslash = findViewById(R.id.xie_gans);
		keyTabDir = findViewById(R.id.tab_dir);
		keyQDir = findViewById(R.id.q_dir);
		keyWDir = findViewById(R.id.w_dir);
		keyEDir = findViewById(R.id.e_dir);
		keyRDir = findViewById(R.id.r_dir);
		keyTDir = findViewById(R.id.t_dir);
		keyYDir = findViewById(R.id.y_dir);
		keyUDir = findViewById(R.id.u_dir);
		keyIDir = findViewById(R.id.i_dir);
		keyODir = findViewById(R.id.o_dir);
		keyPDir = findViewById(R.id.p_dir);
		keyBracketLeftDir = findViewById(R.id.zhongleft_dir);
		keyBracketRightDir = findViewById(R.id.zhongright_dir);
		keyBackslashDir = findViewById(R.id.p_after_dir);
		keyCaps = findViewById(R.id.capss);
		keyA = findViewById(R.id.as);
		keyS = findViewById(R.id.ss);
		keyD = findViewById(R.id.ds);
		keyF = findViewById(R.id.fs);
		keyG = findViewById(R.id.gs);
		keyH = findViewById(R.id.hs);
		keyJ = findViewById(R.id.js);
		keyK = findViewById(R.id.ks);
		keyL = findViewById(R.id.ls);
		keySemicolon = findViewById(R.id.fenhaos);
		keyQuote = findViewById(R.id.maohaos);
		keyEnter = findViewById(R.id.enters);
		keyCapsDir = findViewById(R.id.caps_dir);
		keyADir = findViewById(R.id.a_dir);
		keySDir = findViewById(R.id.s_dir);
		keyDDir = findViewById(R.id.d_dir);
		keyFDir = findViewById(R.id.f_dir);
		keyGDir = findViewById(R.id.g_dir);
		keyHDir = findViewById(R.id.h_dir);
		keyJDir = findViewById(R.id.j_dir);
		keyKDir = findViewById(R.id.k_dir);
		keyLDir = findViewById(R.id.l_dir);
		keySemicolonDir = findViewById(R.id.fen_dir);
		keyQuoteDir = findViewById(R.id.yin_dir);
		keyEnterDir = findViewById(R.id.enter_dir);
		keyShiftLeft = findViewById(R.id.shift_lefts);
		keyZ = findViewById(R.id.zs);
		keyX = findViewById(R.id.xs);
		keyC = findViewById(R.id.cs);
		keyV = findViewById(R.id.vs);
		keyB = findViewById(R.id.bs);
		keyN = findViewById(R.id.ns);
		keyM = findViewById(R.id.ms);
		keyComma = findViewById(R.id.xiaoyus);
		keyPeriod = findViewById(R.id.dayus);
		keySlash = findViewById(R.id.fan_xie_gans);
		keyShiftRight = findViewById(R.id.shift_rights);
		keyCtrlLeft = findViewById(R.id.ctrl_lefts);
		keyShiftLeftDir = findViewById(R.id.l_shift_dir);
		keyZDir = findViewById(R.id.z_dir);
		keyXDir = findViewById(R.id.x_dir);
		keyCDir = findViewById(R.id.c_dir);
		keyVDir = findViewById(R.id.v_dir);
		keyBDir = findViewById(R.id.b_dir);
		keyNDir = findViewById(R.id.n_dir);
		keyMDir = findViewById(R.id.m_dir);
		keyCommaDir = findViewById(R.id.dou_dir);
		keyPeriodDir = findViewById(R.id.dian_dir);
		keySlashDir = findViewById(R.id.xie_dir);
		keyShiftRightDir = findViewById(R.id.r_shift_dir);
		keyWinLeft = findViewById(R.id.windowss);
		keyAltLeft = findViewById(R.id.alt_lefts);
		keySpace = findViewById(R.id.spaces);
		keyAltRight = findViewById(R.id.alt_rights);
		keyFn = findViewById(R.id.fns);
		keyCtrlRight = findViewById(R.id.ctrl_rights);
		keyMenu = findViewById(R.id.keys);

		// Same id as the lookup near the top, so this reassigns the same TextView.
		deviceNameTv = findViewById(R.id.device_name);
		keyCtrlLeftDir = findViewById(R.id.l_ctrl_dir);
		keyWinLeftDir = findViewById(R.id.l_win_dir);
		keyWinRightDir = findViewById(R.id.r_win_dir);
		keyAltLeftDir = findViewById(R.id.l_alt_dir);
		keySpaceDir = findViewById(R.id.space_dir);
		keyAltRightDir = findViewById(R.id.r_alt_dir);
		keyCtrlRightDir = findViewById(R.id.r_ctrl_dir);
		// Numpad, navigation and lock-key Dir images; these keys have no cap image, so
		// updateKeyImages only updates these.
		keyNumLockDir = findViewById(R.id.num_lock_dir);
		keyNumDivideDir = findViewById(R.id.chu_dir);
		keyNumMultiplyDir = findViewById(R.id.chen_dir);
		keyNumMinusDir = findViewById(R.id.num_jian_dir);
		keyNum7Dir = findViewById(R.id.num_seven_dir);
		keyNum8Dir = findViewById(R.id.num_enight_dir);
		keyNum9Dir = findViewById(R.id.num_nine_dir);
		keyNumPlusDir = findViewById(R.id.num_jia_dir);
		keyNum4Dir = findViewById(R.id.num_four_dir);
		keyNum5Dir = findViewById(R.id.num_five_dir);
		keyNum6Dir = findViewById(R.id.num_six_dir);
		keyNum1Dir = findViewById(R.id.num_one_dir);
		keyNum2Dir = findViewById(R.id.num_two_dir);
		keyNum3Dir = findViewById(R.id.num_three_dir);
		keyNum0Dir = findViewById(R.id.num_zero_dir);
		keyNumDotDir = findViewById(R.id.num_dian_dir);
		keyNumEnterDir = findViewById(R.id.num_enter_dir);
		keyUpDir = findViewById(R.id.up_dir);
		keyDownDir = findViewById(R.id.down_dir);
		keyLeftDir = findViewById(R.id.left_dir);
		keyRightDir = findViewById(R.id.right_dir);
		keyInsertDir = findViewById(R.id.insert_dir);
		keyHomeDir = findViewById(R.id.home_dir);
		keyPageUpDir = findViewById(R.id.pu_dir);
		keyPageDownDir = findViewById(R.id.pd_dir);
		keyEndDir = findViewById(R.id.end_dir);
		keyDeleteDir = findViewById(R.id.delete_dir);
		keyPauseDir = findViewById(R.id.pb_dir);
		keyScrollLockDir = findViewById(R.id.sl_dir);
		keyPrintScreenDir = findViewById(R.id.ps_dir);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the device name and firmware state each time the screen returns, since either
		// may have changed while it was hidden.
		reloadKeyboardInfo();
		// Turns GattManager notifications on for as long as the screen is in front; onPause turns
		// them off again.
		GattManager.getInstance().refreshNotification(true);
		LogUtils2.writeMappingLog("CheckKeyboard resume");

		// Clears the inject flag and AppState.featureEnabled while testing; onPause sets
		// featureEnabled back to true and sends the inject flag again only for the E1 family.
		GattManager.getInstance().sendInjectFlag(false);
		AppState.featureEnabled = false;
	}

	@Override
	public void onInputDeviceAdded(int deviceId) {
		// Waits one second before refreshing instead of refreshing at once as onInputDeviceRemoved
		// does.
		ZApplication.runDelayed(new Runnable() {
			public void run() {
				reloadKeyboardInfo();
			}
		}, 1000);
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		// Refreshes at once, with the same name-based layout choice and firmware check as on
		// resume.
		reloadKeyboardInfo();
	}

    /**
     * Maps one GamepadBean to image changes through a chain of key-code checks; at most one branch
     * runs and unknown codes change nothing. Action 0 selects the idle image and any other action
     * the pressed one. Example: code 29 with action 1 sets keyA to a and keyADir to a_dir, and
     * action 0 restores one_bg and one_dir_bg. Code 9005, mouse motion, has no branch here and is
     * handled by the caller.
     */
    public void updateKeyImages(GamepadBean gamepadBean) {
        int keyCode = gamepadBean.getKeyCode();
        int action = gamepadBean.getAction();
        int d;
        // Codes 171 and 9020 both update the keyWinLeft cap; they differ only in which Dir image
        // they change, keyWinLeftDir or keyWinRightDir.
        if (keyCode == 171) {
            d = action == 0 ? R.mipmap.nine_bg : R.mipmap.windows;
            keyWinLeft.setImageResource(d);
            d = action == 0 ? R.mipmap.two_dir_bg : R.mipmap.win_dir;
            keyWinLeftDir.setImageResource(d);
        }else if (keyCode == 9020) {
            d = action == 0 ? R.mipmap.nine_bg : R.mipmap.windows;
            keyWinLeft.setImageResource(d);
            d = action == 0 ? R.mipmap.two_dir_bg : R.mipmap.win_dir;
            keyWinRightDir.setImageResource(d);
		}else if (keyCode == 9006) {
			// Codes 9006 and 9007 drive the left and right mouse button images; the "s" images are
			// the idle ones and the "t" images the pressed ones.
			d = action == 0 ? R.mipmap.mouse_lefts : R.mipmap.mouse_leftt;
			mouseLeft.setImageResource(d);
		}else if (keyCode == 9007) {
			d = action == 0 ? R.mipmap.mouse_rights : R.mipmap.mouse_rightt;
			mouseRight.setImageResource(d);
		}else if (keyCode == 9013) {
			// Codes 9013 and 9014 drive the two side-button images, leftBtn2 and leftBtn1.
			d = action == 0 ? R.mipmap.left2 : R.mipmap.leftt2;
			leftBtn2.setImageResource(d);
		}else if (keyCode == 9014) {
			d = action == 0 ? R.mipmap.left1 : R.mipmap.leftt1;
			leftBtn1.setImageResource(d);
		}else if (keyCode == 9011) {
			// 中间滚轮按下 / 抬起
			if (action == 0) {
				mouseMid.setImageResource(R.mipmap.mouse_mid1);
				mouseMid2.setImageResource(R.mipmap.mouse_mid2);
			} else {
				mouseMid.setImageResource(R.mipmap.mouse_midd1);
				mouseMid2.setImageResource(R.mipmap.mouse_midd2);
			}
		}else if (keyCode == 9018) {
			// 滚轮向上：短暂切换上半部分图片，300ms 后恢复
			mouseMid.setImageResource(R.mipmap.mouse_midd1);
			ZApplication.runDelayed(new Runnable() {
				@Override
				public void run() {
					mouseMid.setImageResource(R.mipmap.mouse_mid1);
				}
			},300);
		}else if (keyCode == 9019) {
			// 滚轮向下：短暂切换下半部分图片，300ms 后恢复
			mouseMid2.setImageResource(R.mipmap.mouse_midd2);
			ZApplication.runDelayed(new Runnable() {
				@Override
				public void run() {
					mouseMid2.setImageResource(R.mipmap.mouse_mid2);
				}
			},300);
		}
		else if (keyCode == 111) {
			// From here the key branches write both a cap and a Dir image; the idle image is a
			// shared background sized by key width, such as one_bg for narrow keys and nine_bg or
			// ten_bg for wider ones.
			d = action != 0 ? R.mipmap.esc : R.mipmap.one_bg;
			keyEsc.setImageResource(d);
			d = action == 0 ? R.mipmap.esc_dir_bg : R.mipmap.esc_dir;
			keyEscDir.setImageResource(d);
		} else if (keyCode == 8) {
			d = action != 0 ? R.mipmap.ones : R.mipmap.one_bg;
			keyOne.setImageResource(d);
			d = action != 0 ? R.mipmap.one_dir : R.mipmap.one_dir_bg;
			keyOneDir.setImageResource(d);
		} else if (keyCode == 9) {
			d = action != 0 ? R.mipmap.twos : R.mipmap.one_bg;
			keyTwo.setImageResource(d);
			d = action != 0 ? R.mipmap.two_dir : R.mipmap.one_dir_bg;
			keyTwoDir.setImageResource(d);
		} else if (keyCode == 10) {
			d = action != 0 ? R.mipmap.threes : R.mipmap.one_bg;
			keyThree.setImageResource(d);
			d = action != 0 ? R.mipmap.three_dir : R.mipmap.one_dir_bg;
			keyThreeDir.setImageResource(d);
		} else if (keyCode == 11) {
			d = action != 0 ? R.mipmap.fours : R.mipmap.one_bg;
			keyFour.setImageResource(d);
			d = action != 0 ? R.mipmap.four_dir : R.mipmap.one_dir_bg;
			keyFourDir.setImageResource(d);
		} else if (keyCode == 12) {
			d = action != 0 ? R.mipmap.five : R.mipmap.one_bg;
			keyFive.setImageResource(d);
			d = action != 0 ? R.mipmap.five_dir : R.mipmap.one_dir_bg;
			keyFiveDir.setImageResource(d);
		} else if (keyCode == 13) {
			d = action != 0 ? R.mipmap.six : R.mipmap.one_bg;
			keySix.setImageResource(d);
			d = action != 0 ? R.mipmap.six_dir : R.mipmap.one_dir_bg;
			keySixDir.setImageResource(d);
		} else if (keyCode == 14) {
			d = action != 0 ? R.mipmap.seven : R.mipmap.one_bg;
			keySeven.setImageResource(d);
			d = action != 0 ? R.mipmap.seven_dir : R.mipmap.one_dir_bg;
			keySevenDir.setImageResource(d);
		} else if (keyCode == 15) {
			d = action != 0 ? R.mipmap.enight : R.mipmap.one_bg;
			keyEight.setImageResource(d);
			d = action != 0 ? R.mipmap.enight_dir : R.mipmap.one_dir_bg;
			keyEightDir.setImageResource(d);
		} else if (keyCode == 16) {
			d = action != 0 ? R.mipmap.lais : R.mipmap.one_bg;
			keyNine.setImageResource(d);
			d = action != 0 ? R.mipmap.nine_dir : R.mipmap.one_dir_bg;
			keyNineDir.setImageResource(d);
		} else if (keyCode == 7) {
			d = action != 0 ? R.mipmap.zero : R.mipmap.one_bg;
			keyZero.setImageResource(d);
			d = action != 0 ? R.mipmap.zero_dir : R.mipmap.one_dir_bg;
			keyZeroDir.setImageResource(d);
		} else if (keyCode == 69) {
			d = action != 0 ? R.mipmap.min : R.mipmap.one_bg;
			keyMinus.setImageResource(d);
			d = action != 0 ? R.mipmap.jian_dir : R.mipmap.one_dir_bg;
			keyMinusDir.setImageResource(d);
		} else if (keyCode == 70) {
			d = action != 0 ? R.mipmap.adds : R.mipmap.one_bg;
			keyPlus.setImageResource(d);
			d = action != 0 ? R.mipmap.jia_dir : R.mipmap.one_dir_bg;
			keyPlusDir.setImageResource(d);
		} else if (keyCode == 67) {
			// Wider keys use other idle backgrounds: two_bg for this cap, four_bg for Tab, five_bg
			// for Caps and seven_bg for Enter and left Shift.
			d = action == 0 ? R.mipmap.two_bg : R.mipmap.dels;
			keyDelete.setImageResource(d);
			d = action == 0 ? R.mipmap.bs_dir_bg : R.mipmap.bs_dir;
			keyBackspaceDir.setImageResource(d);
		}else if (keyCode == 61) {
			d = action == 0 ? R.mipmap.four_bg : R.mipmap.tab;
			keyTab.setImageResource(d);
			d = action == 0 ? R.mipmap.tab_dir_bg : R.mipmap.tab_dir;
			keyTabDir.setImageResource(d);
		}else if (keyCode == 45) {
			d = action != 0 ? R.mipmap.q : R.mipmap.one_bg;
			keyQ.setImageResource(d);
			d = action != 0 ? R.mipmap.q_dir : R.mipmap.one_dir_bg;
			keyQDir.setImageResource(d);
		}else if (keyCode == 51) {
			d = action != 0 ? R.mipmap.w : R.mipmap.one_bg;
			keyW.setImageResource(d);
			d = action != 0 ? R.mipmap.w_dir : R.mipmap.one_dir_bg;
			keyWDir.setImageResource(d);
		}else if (keyCode == 33) {
			d = action != 0 ? R.mipmap.e : R.mipmap.one_bg;
			keyE.setImageResource(d);
			d = action != 0 ? R.mipmap.e_dir : R.mipmap.one_dir_bg;
			keyEDir.setImageResource(d);
		}else if (keyCode == 46) {
			d = action != 0 ? R.mipmap.r : R.mipmap.one_bg;
			keyR.setImageResource(d);
			d = action != 0 ? R.mipmap.r_dir : R.mipmap.one_dir_bg;
			keyRDir.setImageResource(d);
		}else if (keyCode == 48) {
			d = action != 0 ? R.mipmap.t : R.mipmap.one_bg;
			keyT.setImageResource(d);
			d = action != 0 ? R.mipmap.t_dir : R.mipmap.one_dir_bg;
			keyTDir.setImageResource(d);
		}else if (keyCode == 53) {
			d = action != 0 ? R.mipmap.y : R.mipmap.one_bg;
			keyY.setImageResource(d);
			d = action != 0 ? R.mipmap.y_dir : R.mipmap.one_dir_bg;
			keyYDir.setImageResource(d);
		}else if (keyCode == 49) {
			d = action != 0 ? R.mipmap.u : R.mipmap.one_bg;
			keyU.setImageResource(d);
			d = action != 0 ? R.mipmap.u_dir : R.mipmap.one_dir_bg;
			keyUDir.setImageResource(d);
		}else if (keyCode == 37) {
			d = action != 0 ? R.mipmap.i : R.mipmap.one_bg;
			keyI.setImageResource(d);
			d = action != 0 ? R.mipmap.i_dir : R.mipmap.one_dir_bg;
			keyIDir.setImageResource(d);
		}else if (keyCode == 43) {
			d = action != 0 ? R.mipmap.o : R.mipmap.one_bg;
			keyO.setImageResource(d);
			d = action != 0 ? R.mipmap.o_dir : R.mipmap.one_dir_bg;
			keyODir.setImageResource(d);
		}else if (keyCode == 44) {
			d = action != 0 ? R.mipmap.p : R.mipmap.one_bg;
			keyP.setImageResource(d);
			d = action != 0 ? R.mipmap.p_dir : R.mipmap.one_dir_bg;
			keyPDir.setImageResource(d);
		}else if (keyCode == 71) {
			d = action != 0 ? R.mipmap.zhongkuo_left : R.mipmap.one_bg;
			keyBracketLeft.setImageResource(d);
			d = action != 0 ? R.mipmap.zhongleft_dir : R.mipmap.one_dir_bg;
			keyBracketLeftDir.setImageResource(d);
		}else if (keyCode == 72) {
			d = action != 0 ? R.mipmap.zhongkuo_right : R.mipmap.one_bg;
			keyBracketRight.setImageResource(d);
			d = action != 0 ? R.mipmap.zhongright_dir : R.mipmap.one_dir_bg;
			keyBracketRightDir.setImageResource(d);
		}else if (keyCode == 73) {
			// Here the cap and Dir image use opposite conditions, action == 0 and action != 0,
			// which still give the same pressed/idle result for each action value.
			d = action == 0 ? R.mipmap.three_bg : R.mipmap.xie_gan;
			keyBackslash.setImageResource(d);
			d = action != 0 ? R.mipmap.p_after_dir : R.mipmap.five_dir_bg;
			keyBackslashDir.setImageResource(d);
		}else if (keyCode == 115) {
			d = action == 0 ? R.mipmap.five_bg : R.mipmap.caps;
			keyCaps.setImageResource(d);
			d = action != 0 ? R.mipmap.caps_dir : R.mipmap.five_dir_bg;
			keyCapsDir.setImageResource(d);
		}else if (keyCode == 29) {
			d = action != 0 ? R.mipmap.a : R.mipmap.one_bg;
			keyA.setImageResource(d);
			d = action != 0 ? R.mipmap.a_dir : R.mipmap.one_dir_bg;
			keyADir.setImageResource(d);
		}else if (keyCode == 47) {
			d = action != 0 ? R.mipmap.s : R.mipmap.one_bg;
			keyS.setImageResource(d);
			d = action != 0 ? R.mipmap.s_dir : R.mipmap.one_dir_bg;
			keySDir.setImageResource(d);
		}else if (keyCode == 32) {
			d = action != 0 ? R.mipmap.d : R.mipmap.one_bg;
			keyD.setImageResource(d);
			d = action != 0 ? R.mipmap.d_dir : R.mipmap.one_dir_bg;
			keyDDir.setImageResource(d);
		}else if (keyCode == 34) {
			d = action != 0 ? R.mipmap.f : R.mipmap.one_bg;
			keyF.setImageResource(d);
			d = action != 0 ? R.mipmap.f_dir : R.mipmap.one_dir_bg;
			keyFDir.setImageResource(d);
		}else if (keyCode == 35) {
			d = action != 0 ? R.mipmap.g : R.mipmap.one_bg;
			keyG.setImageResource(d);
			d = action != 0 ? R.mipmap.g_dir : R.mipmap.one_dir_bg;
			keyGDir.setImageResource(d);
		}else if (keyCode == 36) {
			d = action != 0 ? R.mipmap.h : R.mipmap.one_bg;
			keyH.setImageResource(d);
			d = action != 0 ? R.mipmap.h_dir : R.mipmap.one_dir_bg;
			keyHDir.setImageResource(d);
		}else if (keyCode == 38) {
			d = action != 0 ? R.mipmap.j : R.mipmap.one_bg;
			keyJ.setImageResource(d);
			d = action != 0 ? R.mipmap.j_dir : R.mipmap.one_dir_bg;
			keyJDir.setImageResource(d);
		}else if (keyCode == 39) {
			d = action != 0 ? R.mipmap.k : R.mipmap.one_bg;
			keyK.setImageResource(d);
			d = action != 0 ? R.mipmap.k_dir : R.mipmap.one_dir_bg;
			keyKDir.setImageResource(d);
		}else if (keyCode == 40) {
			d = action != 0 ? R.mipmap.l : R.mipmap.one_bg;
			keyL.setImageResource(d);
			d = action != 0 ? R.mipmap.l_dir : R.mipmap.one_dir_bg;
			keyLDir.setImageResource(d);
		}else if (keyCode == 74) {
			d = action != 0 ? R.mipmap.fenhao : R.mipmap.one_bg;
			keySemicolon.setImageResource(d);
			d = action != 0 ? R.mipmap.fen_dir : R.mipmap.one_dir_bg;
			keySemicolonDir.setImageResource(d);
		}else if (keyCode == 75) {
			d = action != 0 ? R.mipmap.maohao : R.mipmap.one_bg;
			keyQuote.setImageResource(d);
			d = action != 0 ? R.mipmap.yin_dir : R.mipmap.one_dir_bg;
			keyQuoteDir.setImageResource(d);
		}else if (keyCode == 66) {
			d = action != 0 ? R.mipmap.enter : R.mipmap.seven_bg;
			keyEnter.setImageResource(d);
			d = action == 0 ? R.mipmap.enter_dir_bg : R.mipmap.enter_dir;
			keyEnterDir.setImageResource(d);
		}else if (keyCode == 59) {
			d = action != 0 ? R.mipmap.shift_left : R.mipmap.seven_bg;
			keyShiftLeft.setImageResource(d);
			d = action != 0 ? R.mipmap.l_shift_dir : R.mipmap.zero_dir_bg;
			keyShiftLeftDir.setImageResource(d);
		}else if (keyCode == 54) {
			d = action != 0 ? R.mipmap.z : R.mipmap.one_bg;
			keyZ.setImageResource(d);
			d = action != 0 ? R.mipmap.z_dir : R.mipmap.one_dir_bg;
			keyZDir.setImageResource(d);
		}else if (keyCode == 52) {
			d = action != 0 ? R.mipmap.xs : R.mipmap.one_bg;
			keyX.setImageResource(d);
			d = action != 0 ? R.mipmap.x_dir : R.mipmap.one_dir_bg;
			keyXDir.setImageResource(d);
		}else if (keyCode == 31) {
			d = action != 0 ? R.mipmap.c : R.mipmap.one_bg;
			keyC.setImageResource(d);
			d = action != 0 ? R.mipmap.c_dir : R.mipmap.one_dir_bg;
			keyCDir.setImageResource(d);
		}else if (keyCode == 50) {
			d = action != 0 ? R.mipmap.v : R.mipmap.one_bg;
			keyV.setImageResource(d);
			d = action != 0 ? R.mipmap.v_dir : R.mipmap.one_dir_bg;
			keyVDir.setImageResource(d);
		}else if (keyCode == 30) {
			d = action != 0 ? R.mipmap.b : R.mipmap.one_bg;
			keyB.setImageResource(d);
			d = action != 0 ? R.mipmap.b_dir : R.mipmap.one_dir_bg;
			keyBDir.setImageResource(d);
		}else if (keyCode == 42) {
			d = action != 0 ? R.mipmap.n : R.mipmap.one_bg;
			keyN.setImageResource(d);
			d = action != 0 ? R.mipmap.n_dir : R.mipmap.one_dir_bg;
			keyNDir.setImageResource(d);
		}else if (keyCode == 41) {
			d = action != 0 ? R.mipmap.m : R.mipmap.one_bg;
			keyM.setImageResource(d);
			d = action != 0 ? R.mipmap.m_dir : R.mipmap.one_dir_bg;
			keyMDir.setImageResource(d);
		}else if (keyCode == 55) {
			d = action != 0 ? R.mipmap.xiaoyu : R.mipmap.one_bg;
			keyComma.setImageResource(d);
			d = action != 0 ? R.mipmap.dou_dir : R.mipmap.one_dir_bg;
			keyCommaDir.setImageResource(d);
		}else if (keyCode == 56) {
			d = action != 0 ? R.mipmap.dayu : R.mipmap.one_bg;
			keyPeriod.setImageResource(d);
			d = action != 0 ? R.mipmap.dian_dir : R.mipmap.one_dir_bg;
			keyPeriodDir.setImageResource(d);
		}else if (keyCode == 76) {
			d = action != 0 ? R.mipmap.fan_xie_gan : R.mipmap.one_bg;
			keySlash.setImageResource(d);
			d = action != 0 ? R.mipmap.xie_dir : R.mipmap.one_dir_bg;
			keySlashDir.setImageResource(d);
		}else if (keyCode == 60) {
			d = action == 0 ? R.mipmap.eight_bg : R.mipmap.shift_right;
			keyShiftRight.setImageResource(d);
			d = action == 0 ? R.mipmap.ls_dir_bg : R.mipmap.r_shift_dir;
			keyShiftRightDir.setImageResource(d);
		}else if (keyCode == 113) {
			// Modifier caps share nine_bg as idle image and two_dir_bg as idle Dir image; both Alt
			// codes write the same alt_dir pressed image to their own views.
			d = action != 0 ? R.mipmap.ctrl_left : R.mipmap.nine_bg;
			keyCtrlLeft.setImageResource(d);
			d = action == 0 ? R.mipmap.two_dir_bg : R.mipmap.ctrl_dir;
			keyCtrlLeftDir.setImageResource(d);
		}else if (keyCode == 57) {
			d = action != 0 ? R.mipmap.alt_left : R.mipmap.nine_bg;
			keyAltLeft.setImageResource(d);
			d = action == 0 ? R.mipmap.two_dir_bg : R.mipmap.alt_dir;
			keyAltLeftDir.setImageResource(d);
		}else if (keyCode == 62) {
			d = action == 0 ? R.mipmap.ten_bg : R.mipmap.space;
			keySpace.setImageResource(d);
			d = action == 0 ? R.mipmap.space_dir_bg : R.mipmap.space_dir;
			keySpaceDir.setImageResource(d);
		}else if (keyCode == 58) {
			d = action != 0 ? R.mipmap.alt_right : R.mipmap.nine_bg;
			keyAltRight.setImageResource(d);
			d = action == 0 ? R.mipmap.two_dir_bg : R.mipmap.alt_dir;
			keyAltRightDir.setImageResource(d);
		}else if (keyCode == 114) {
			d = action != 0 ? R.mipmap.ctrl_right : R.mipmap.nine_bg;
			keyCtrlRight.setImageResource(d);
			d = action != 0 ? R.mipmap.ctrl_dir : R.mipmap.two_dir_bg;
			keyCtrlRightDir.setImageResource(d);
		}else if (keyCode == 9012) {
			// Code 9012 drives keyMenu and keyMenuDir; keyMenu is bound to the "keys" id.
			d = action != 0 ? R.mipmap.key : R.mipmap.nine_bg;
			keyMenu.setImageResource(d);
			d = action != 0 ? R.mipmap.menu_dir : R.mipmap.two_dir_bg;
			keyMenuDir.setImageResource(d);
		}else if (keyCode == 131) {
			// From here on each code only changes a Dir image, since these keys have no cap in the
			// upper drawing.
			d = action != 0 ? R.mipmap.f1_dir : R.mipmap.one_dir_bg;
			keyF1Dir.setImageResource(d);
		}else if (keyCode == 132) {
			d = action != 0 ? R.mipmap.f2_dir : R.mipmap.one_dir_bg;
			keyF2Dir.setImageResource(d);
		}else if (keyCode == 133) {
			d = action != 0 ? R.mipmap.f3_dir : R.mipmap.one_dir_bg;
			keyF3Dir.setImageResource(d);
		}else if (keyCode == 134) {
			d = action != 0 ? R.mipmap.f4_dir : R.mipmap.one_dir_bg;
			keyF4Dir.setImageResource(d);
		}else if (keyCode == 135) {
			d = action != 0 ? R.mipmap.f5_dir : R.mipmap.one_dir_bg;
			keyF5Dir.setImageResource(d);
		}else if (keyCode == 136) {
			d = action != 0 ? R.mipmap.f6_dir : R.mipmap.one_dir_bg;
			keyF6Dir.setImageResource(d);
		}else if (keyCode == 137) {
			d = action != 0 ? R.mipmap.f7_dir : R.mipmap.one_dir_bg;
			keyF7Dir.setImageResource(d);
		}else if (keyCode == 138) {
			d = action != 0 ? R.mipmap.f8_dir : R.mipmap.one_dir_bg;
			keyF8Dir.setImageResource(d);
		}else if (keyCode == 139) {
			d = action != 0 ? R.mipmap.f9_dir : R.mipmap.one_dir_bg;
			keyF9Dir.setImageResource(d);
		}else if (keyCode == 140) {
			d = action != 0 ? R.mipmap.f10_dir : R.mipmap.one_dir_bg;
			keyF10Dir.setImageResource(d);
		}else if (keyCode == 141) {
			d = action != 0 ? R.mipmap.f11_dir : R.mipmap.one_dir_bg;
			keyF11Dir.setImageResource(d);
		}else if (keyCode == 142) {
			d = action != 0 ? R.mipmap.f12_dir : R.mipmap.one_dir_bg;
			keyF12DirAlias.setImageResource(d);
		}else if (keyCode == 68) {
			d = action != 0 ? R.mipmap.dun_dir : R.mipmap.one_dir_bg;
			keyDunDir.setImageResource(d);
		}else if (keyCode == 143) {
			d = action != 0 ? R.mipmap.num_lock_dir : R.mipmap.one_dir_bg;
			keyNumLockDir.setImageResource(d);
		}else if (keyCode == 154) {
			d = action != 0 ? R.mipmap.chu_dir : R.mipmap.one_dir_bg;
			keyNumDivideDir.setImageResource(d);
		}else if (keyCode == 155) {
			d = action != 0 ? R.mipmap.chen_dir : R.mipmap.one_dir_bg;
			keyNumMultiplyDir.setImageResource(d);
		}else if (keyCode == 156) {
			d = action != 0 ? R.mipmap.num_jian_dir : R.mipmap.one_dir_bg;
			keyNumMinusDir.setImageResource(d);
		}else if (keyCode == 157) {
			// The numpad plus and enter keys return to three_dir_bg and numpad zero to
			// zero_dir_bg; the other numpad keys use one_dir_bg.
			d = action != 0 ? R.mipmap.num_jia_dir : R.mipmap.three_dir_bg;
			keyNumPlusDir.setImageResource(d);
		}else if (keyCode == 151) {
			d = action != 0 ? R.mipmap.num_seven_dir : R.mipmap.one_dir_bg;
			keyNum7Dir.setImageResource(d);
		}else if (keyCode == 152) {
			d = action != 0 ? R.mipmap.num_enight_dir : R.mipmap.one_dir_bg;
			keyNum8Dir.setImageResource(d);
		}else if (keyCode == 153) {
			d = action != 0 ? R.mipmap.num_nine_dir : R.mipmap.one_dir_bg;
			keyNum9Dir.setImageResource(d);
		}else if (keyCode == 145) {
			d = action != 0 ? R.mipmap.num_one_dir : R.mipmap.one_dir_bg;
			keyNum1Dir.setImageResource(d);
		}else if (keyCode == 144) {
			d = action != 0 ? R.mipmap.num_zero_dir : R.mipmap.zero_dir_bg;
			keyNum0Dir.setImageResource(d);
		}else if (keyCode == 146) {
			d = action != 0 ? R.mipmap.num_two_dir : R.mipmap.one_dir_bg;
			keyNum2Dir.setImageResource(d);
		}else if (keyCode == 147) {
			d = action != 0 ? R.mipmap.num_three_dir : R.mipmap.one_dir_bg;
			keyNum3Dir.setImageResource(d);
		}else if (keyCode == 148) {
			d = action != 0 ? R.mipmap.num_four_dir : R.mipmap.one_dir_bg;
			keyNum4Dir.setImageResource(d);
		}else if (keyCode == 149) {
			d = action != 0 ? R.mipmap.num_five_dir : R.mipmap.one_dir_bg;
			keyNum5Dir.setImageResource(d);
		}else if (keyCode == 150) {
			d = action != 0 ? R.mipmap.num_six_dir : R.mipmap.one_dir_bg;
			keyNum6Dir.setImageResource(d);
		}else if (keyCode == 158) {
			d = action != 0 ? R.mipmap.num_dian_dir : R.mipmap.one_dir_bg;
			keyNumDotDir.setImageResource(d);
		}else if (keyCode == 160) {
			d = action != 0 ? R.mipmap.num_enter_dir : R.mipmap.three_dir_bg;
			keyNumEnterDir.setImageResource(d);
		}else if (keyCode == 19) {
			// Arrow, editing and lock keys follow the same pattern, each with one_dir_bg as idle
			// image.
			d = action != 0 ? R.mipmap.up_dir : R.mipmap.one_dir_bg;
			keyUpDir.setImageResource(d);
		}else if (keyCode == 20) {
			d = action != 0 ? R.mipmap.down_dir : R.mipmap.one_dir_bg;
			keyDownDir.setImageResource(d);
		}else if (keyCode == 21) {
			d = action != 0 ? R.mipmap.left_dir : R.mipmap.one_dir_bg;
			keyLeftDir.setImageResource(d);
		}else if (keyCode == 22) {
			d = action != 0 ? R.mipmap.right_dir : R.mipmap.one_dir_bg;
			keyRightDir.setImageResource(d);
		}else if (keyCode == 124) {
			d = action != 0 ? R.mipmap.insert_dir : R.mipmap.one_dir_bg;
			keyInsertDir.setImageResource(d);
		}else if (keyCode == 122) {
			d = action != 0 ? R.mipmap.home_dir : R.mipmap.one_dir_bg;
			keyHomeDir.setImageResource(d);
		}else if (keyCode == 92) {
			d = action != 0 ? R.mipmap.pu_dir : R.mipmap.one_dir_bg;
			keyPageUpDir.setImageResource(d);
		}else if (keyCode == 93) {
			d = action != 0 ? R.mipmap.pd_dir : R.mipmap.one_dir_bg;
			keyPageDownDir.setImageResource(d);
		}else if (keyCode == 123) {
			d = action != 0 ? R.mipmap.end_dir : R.mipmap.one_dir_bg;
			keyEndDir.setImageResource(d);
		}else if (keyCode == 112) {
			d = action != 0 ? R.mipmap.delete_dir : R.mipmap.one_dir_bg;
			keyDeleteDir.setImageResource(d);
		}else if (keyCode == 120) {
			d = action != 0 ? R.mipmap.ps_dir : R.mipmap.one_dir_bg;
			keyPrintScreenDir.setImageResource(d);
		}else if (keyCode == 116) {
			d = action != 0 ? R.mipmap.sl_dir : R.mipmap.one_dir_bg;
			keyScrollLockDir.setImageResource(d);
		}else if (keyCode == 121) {
			d = action != 0 ? R.mipmap.pb_dir : R.mipmap.one_dir_bg;
			keyPauseDir.setImageResource(d);
		}
    }

	@Override
	public void onClick(View v) {
		// Lets the base fragment handle the click first, then reacts only to the settings button
		// id.
		super.onClick(v);
		final int id = v.getId();
		if (id == R.id.setting_btn) {
			// The keyboard and mouse settings (mouse speed, key and ball display).
			startActivity(new Intent(getActivity(), GameAssistantSettingActivity.class));
		}
	}

	/**
	 * Fills the three system-info texts once at bind time; the "" + prefix turns any value, null
	 * included, into text. It then fills the device name and firmware version through
	 * refreshDeviceInfo with a null event, which that method ignores.
	 */
	private void bindSystemInfo() {
		phoneOsText.setText("" + DeviceInfo2.getModel());
		androidVersionText.setText("" + DeviceInfo2.getReleaseVersion());
		sysVersionText.setText("" + RomUtils.getRomVersion());
		refreshDeviceInfo(null);
	}

	/**
	 * Runs on BleINFChangeEvent and from bindSystemInfo; the event itself is never read, only the
	 * static AppState and GattManager values.
	 */
	@Subscribe
	public void refreshDeviceInfo(BleINFChangeEvent event) {
		deviceNameTv.setText(ControllerNames.toDisplayName(AppState.userIdText));
		// The version is held as hex text and shown in decimal: "1A" becomes 26. An empty version
		// leaves the previous text in place, and non-hex text makes Integer.valueOf throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(GattManager.firmwareVersion)) {
			dfuVersionValueTv.setText(""
					+ Integer.valueOf(GattManager.firmwareVersion, 16));
		}
	}

    /**
     * Updates key images for every event, then additionally moves the cursor when the code is
     * 9005; motion events therefore also pass through updateKeyImages, where no branch matches
     * them.
     */
    @Subscribe
    public void dispatchGattKeyboardEventss(GattKeyboardEvent event) {
        updateKeyImages(event.getGamepadBean());

        // 9005：鼠标移动，按位移挪动光标并限制在区域内
        if (event.getGamepadBean().getKeyCode() == 9005) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorsImg.getLayoutParams();
            // The bounds keep the whole cursor inside the container. Example: container 300 wide,
            // cursor 20 wide, so maxX is 280; left 270 plus a move of 15 gives 285, clamped to
            // 280. The upper bound is applied after the lower one, so it wins whenever maxX is
            // below 0.
            float maxX = cursorsLayout.getWidth() - cursorsImg.getWidth();
            float maxY = cursorsLayout.getHeight() - cursorsImg.getHeight();
            float x = cursorsImg.getLeft()+ event.getGamepadBean().getMotion().getX();
            float y = cursorsImg.getTop() + event.getGamepadBean().getMotion().getY();
            x = x < 0 ? 0 : x;
            x = x > maxX ? maxX : x;
            y = y < 0 ? 0 : y;
            y = y > maxY ? maxY : y;
            // Casting to int drops the fraction, so moves of less than one pixel do not move the
            // cursor.
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            cursorsImg.setLayoutParams(params);
        }
    }

	/**
	 * Only device additions and removals trigger a refresh; changes to an existing device are
	 * ignored.
	 */
	@Override
	public void onInputDeviceChanged(int deviceId) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reverses onResume: notifications off, then a mode reset sent to the device before
		// control leaves this screen.
		GattManager.getInstance().refreshNotification(false);
		GattManager.getInstance().sendModeReset();
		// Only the E1 family gets the inject flag back; for other devices it stays as onResume
		// left it.
		if (BluetoothDeviceUtils.isE1Family()) {
			GattManager.getInstance().sendInjectFlag(true);
		}
		AppState.featureEnabled = true;
	}

	@Override
	public void onDestroy() {
		// The null check covers a fragment destroyed before initViews assigned inputManager.
		if (inputManager != null) {
			inputManager.unregisterInputDeviceListener(this);
		}
		super.onDestroy();
		// Sets the flag again here as well as in onPause, after the base class has finished
		// tearing down.
		AppState.featureEnabled = true;
	}

	/**
	 * Chooses the device name, shows it, picks which keyboard drawings are visible, then starts a
	 * firmware check whose callback updates the tip and version text. An empty name changes no
	 * visibility and starts no check, leaving the layouts as they were.
	 */
	public void refreshKeyboardInfo() {
		currentDeviceName = AppState.userIdText;
		// argument 传入的设备名优先
		if (!TextUtils.isEmpty(deviceName)) {
			currentDeviceName = deviceName;
		}
		deviceNameTv.setText(ControllerNames.toDisplayName(currentDeviceName));
		if (!TextUtils.isEmpty(currentDeviceName)) {
			// Hidden first so that only the E1/EA/E2 branch shows it again.
			allKeyboardLayout.setVisibility(View.GONE);
			// Checked in this order, so a name containing both "TET" and "E1" takes the "TET"
			// branch. Example: "XE2" shows keyboardLayout and allKeyboardLayout and hides
			// k1KeyboardLayout; a name matching nothing shows keyboardLayout and k1KeyboardLayout.
			// The "TET" branch leaves k1KeyboardLayout untouched.
			if (currentDeviceName.contains("TET")) {
				keyboardLayout.setVisibility(View.GONE);
			} else if (currentDeviceName.contains("E1")
					|| currentDeviceName.contains("EA")
					|| currentDeviceName.contains("E2")) {
				keyboardLayout.setVisibility(View.VISIBLE);
				allKeyboardLayout.setVisibility(View.VISIBLE);
				k1KeyboardLayout.setVisibility(View.GONE);
			} else {
				keyboardLayout.setVisibility(View.VISIBLE);
				k1KeyboardLayout.setVisibility(View.VISIBLE);
			}
			// The model type comes from the chosen name here, while startFirmwareUpdate derives it
			// from AppState.userIdText.
			firmwareType = FirmwareManager.getInstance().getModelType(
					currentDeviceName);
			if (!TextUtils.isEmpty(firmwareType)) {
				// Passes false as the second argument where startFirmwareUpdate passes true;
				// either way the callback decides what is shown.
				FirmwareManager.checkFirmwareVersion(firmwareType, false,
						new FirmwareManager.FirmwareCallback() {
							@Override
							public void onUpdateAvailable(FirmwareBean latest) {
								// The tip must be set before updateDfuVersionText runs, because
								// that method reads this visibility to choose its wording.
								updateTip.setVisibility(View.VISIBLE);
								updateDfuVersionText();
							}

							@Override
							public void onNoUpdate() {
								updateTip.setVisibility(View.INVISIBLE);
								updateDfuVersionText();
							}
						});
			}
		}
	}

	/**
	 * Builds the version text from GattManager.firmwareVersion, plus GattManager.boardNumber when
	 * present, both parsed as hex. Nothing happens for an empty, "0" or "00" version. Any parse
	 * failure is caught and logged, which can leave the texts partly updated.
	 */
	private void updateDfuVersionText() {
		try {
			if (!TextUtils.isEmpty(GattManager.firmwareVersion)
					&& !GattManager.firmwareVersion.equals("00")
					&& !GattManager.firmwareVersion.equals("0")) {
				dfuVersionLayout.setVisibility(View.VISIBLE);
				// Without a board number the minor part is fixed: version "0A" shows as 10.0. With
				// board number "03" the other branch shows 10.3.
				if (TextUtils.isEmpty(GattManager.boardNumber)) {
					if (dfuVersionTv != null) {
						statusTv.setText(StringHelper
								.getStringRes(R.string.update_dfu));
						// Written first with the new_ver_update wording and go_updates button
						// text, then overwritten below when the tip is INVISIBLE, meaning no
						// update was found.
						dfuVersionTv
								.setText(Integer.valueOf(
										GattManager.firmwareVersion, 16)
										+ ".0"
										+ StringHelper
												.getStringRes(R.string.new_ver_update));
						if (updateTv != null) {
							updateTv.setText(StringHelper
									.getStringRes(R.string.go_updates));
						}
						if (updateTip != null
								&& updateTip.getVisibility() == View.INVISIBLE) {
							dfuVersionTv
									.setText(Integer.valueOf(
											GattManager.firmwareVersion, 16)
											+ ".0"
											+ StringHelper
													.getStringRes(R.string.last_version));
							if (updateTv != null) {
								updateTv.setText(StringHelper
										.getStringRes(R.string.go_updatesasd));
							}
						}
					}
					// Cleared on every call; the latest-version label is only filled while
					// updateTip is VISIBLE and AppState.batteryLevel is non-empty.
					if (dfuVersionText != null) {
						dfuVersionText.setText("");
						if (updateTip != null
								&& updateTip.getVisibility() == View.VISIBLE
								&& !TextUtils
										.isEmpty(AppState.batteryLevel)) {
							statusTv.setText(StringHelper
									.getStringRes(R.string.update_titlse));
							dfuVersionText
									.setText("最新版本:"
											+ Integer
													.valueOf(AppState.batteryLevel)
											+ ".0");
						}
					}
				} else {
					if (dfuVersionTv != null) {
						statusTv.setText(StringHelper
								.getStringRes(R.string.update_dfu));
						dfuVersionTv
								.setText(Integer.valueOf(
										GattManager.firmwareVersion, 16)
										+ "."
										+ Integer.valueOf(
												GattManager.boardNumber, 16)
										+ StringHelper
												.getStringRes(R.string.new_ver_update));
						if (updateTv != null) {
							updateTv.setText(StringHelper
									.getStringRes(R.string.go_updates));
						}
						if (updateTip != null
								&& updateTip.getVisibility() == View.INVISIBLE) {
							dfuVersionTv
									.setText(Integer.valueOf(
											GattManager.firmwareVersion, 16)
											+ "."
											+ Integer.valueOf(
													GattManager.boardNumber,
													16)
											+ StringHelper
													.getStringRes(R.string.last_version));
							if (updateTv != null) {
								updateTv.setText(StringHelper
										.getStringRes(R.string.go_updatesasd));
							}
						}
					}
					if (dfuVersionText != null) {
						dfuVersionText.setText("");
						if (updateTip != null
								&& updateTip.getVisibility() == View.VISIBLE
								&& !TextUtils
										.isEmpty(AppState.batteryLevel)) {
							statusTv.setText(StringHelper
									.getStringRes(R.string.update_titlse));
							dfuVersionText
									.setText("最新版本:"
											+ Integer
													.valueOf(AppState.batteryLevel)
											+ "."
											+ Integer.valueOf(
													AppState.userNickname,
													16));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils2.logError("setDfuFirNum error");
		}
	}

	/**
	 * A firmware-number change redoes the full refresh and switches notifications on again; a null
	 * event is ignored.
	 */
	@Subscribe
	public void RefushFirNum(FirNumChangeEvent event) {
		if (event != null) {
			reloadKeyboardInfo();
			GattManager.getInstance().refreshNotification(true);
		}
	}

	@Subscribe
	public void refreshBatteryStats(BatteryEvent event) {
		// Guards against events that arrive before bindViews, including the call from initViews if
		// the views were not found.
		if (batteryImg == null || batteryTv == null) {
			return;
		}
		// Nothing changes while GattManager reports no connection, so the last icon stays.
		// Example: 20 or below shows battery_1, 50 shows battery_2, 51 shows battery_3 and 76
		// shows battery_4. batteryTv is checked but never written.
		if (event != null && GattManager.getInstance().isConnected()) {
			int power = event.getBattery();
			if (power <= 20) batteryImg.setImageResource(R.mipmap.battery_1);
			if (power > 20 && power <= 50) batteryImg.setImageResource(R.mipmap.battery_2);
			if (power > 50 && power <= 75) batteryImg.setImageResource(R.mipmap.battery_3);
			if (power > 75) batteryImg.setImageResource(R.mipmap.battery_4);
		}
	}

	/**
	 * Runs from the update button after its 500 ms guard; an available update opens
	 * KeyBoradDFUActivity, and no update shows a throttled toast.
	 */
	public void startFirmwareUpdate() {
		firmwareType = FirmwareManager.getInstance().getModelType(
				AppState.userIdText);
		FirmwareManager.checkFirmwareVersion(firmwareType, true,
				new FirmwareManager.FirmwareCallback() {
					@Override
					public void onUpdateAvailable(FirmwareBean latest) {
						Intent intent = new Intent(
								ZApplication.getAppContext(),
								KeyBoradDFUActivity.class);
						intent.putExtra("handlerType", firmwareType);
						// Request code 101 is the one onActivityResult checks for.
						startActivityForResult(intent, 101);
					}

					@Override
					public void onNoUpdate() {
						long now = System.currentTimeMillis();
						// The stamp moves on every answer, so answers that keep coming less than
						// 1000 ms apart keep the toast hidden. Example: toast at 5000 ms; an
						// answer at 5800 ms shows nothing and moves the stamp; one at 6500 ms is
						// still only 700 ms later and shows nothing.
						if (now - lastNoFirmwareToastTime > NO_FIRMWARE_TOAST_INTERVAL) {
							ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_available_firmware));
						}
						lastNoFirmwareToastTime = now;
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 102 from the DFU request closes the host activity; any other result keeps
		// this screen open.
		if (requestCode == 101 && resultCode == 102) {
			getActivity().finish();
		}
	}

	@Override
	protected boolean useHeaderBar() {
		// Enables the base fragment's header bar, which initViews fills with a title and the
		// right-hand header item.
		return true;
	}

	@Override
	protected int getLayoutRes() {
		// Layout that holds every view id looked up in bindViews.
		return R.layout.activity_check_keyboard;
	}
}
