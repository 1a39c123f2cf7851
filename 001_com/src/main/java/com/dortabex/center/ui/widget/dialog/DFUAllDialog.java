/*
 * Runs a firmware upgrade for a Bluetooth LE controller as a full-screen dialog activity, driven
 * by a FirmwareBean passed in the launch intent. The upgrade button checks login and location
 * permission, drops the current GATT link and waits one second. It then validates the zip file and
 * starts a batched BLE scan for a device whose advertised name marks it as being in boot or OTA
 * mode. The first matching device is handed to DfuService through DfuServiceInitiator.
 * progressListener, registered in onCreate and unregistered in onDestroy, updates the bar, reports
 * the outcome to the server and shows the result; the completed and resumed flags let a success
 * that lands while paused be shown on the next onResume.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.account.AccountManager;
import com.dortabex.center.business.connection.ConnectionManager;
import com.dortabex.center.business.network.http.base.ResponseCallback;
import com.dortabex.center.business.network.http.base.request.HttpRequest;
import com.dortabex.center.business.network.http.base.request.RequestBuilder;
import com.dortabex.center.business.network.api.ApiClient;
import com.dortabex.center.common.prefs.SettingsStore;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.service.DfuService;
import com.dortabex.center.ui.widget.ScrollViewExt;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.AppInfoUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Expects a serialized FirmwareBean extra named firmwareBean; its fields are copied once in
 * onCreate and only read afterwards.
 */
public class DFUAllDialog extends Activity implements View.OnClickListener {
	private TextView versionAndSize;
	private TextView updateText;
	private TextView tipsText;
	private TextView progressText;
	private Button dfuButton;
	private Button notDfuButton;
	private Button yesButton;
	private RelativeLayout updateLayout;
	private LinearLayout buttonLayout;
	private LinearLayout yesLayout;
	private RelativeLayout progressLayout;
	private ImageView background;
	private ScrollViewExt scrollView;

	/**
	 * True from startScan until stopScan2 or a scan failure; it blocks a second scan and tells the
	 * 10-second timeout whether it still has anything to undo.
	 */
	private boolean scanning = false;
	/**
	 * Main-thread handler for the one-second start delay, the scan timeout and the two
	 * post-completion delays; onDestroy removes every pending callback on it.
	 */
	private final Handler handler = new Handler();
	private ProgressBar progressBar;

	/**
	 * Set by the delayed completion runnable; if the activity is paused at that moment, onResume
	 * reads it to show the success result later.
	 */
	private boolean completed = false;
	private GuideDialog resultDialog;

	private int dfuState;
	/**
	 * Set by isValidZip to the file URI of the validated zip and later passed to the DFU
	 * initiator.
	 */
	private Uri firmwareUri;
	private String zipPath;
	/**
	 * Foreground flag kept by onResume and onPause, so the success result is shown only while the
	 * activity is visible.
	 */
	private boolean resumed;
	private BluetoothDevice device;
	private String deviceName;

	private FirmwareBean firmwareBean;
	private String handleType;
	private String fileSize;
	private String upgradeContent;
	private String usbFirmwareNum;
	private String firmwareNum;
	private String dfuFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dfu_all_dialog);

		// firmwareNum from the bean is later parsed with Integer.parseInt, so it must be a decimal
		// integer string or showVersionInfo throws.
		if (getIntent() != null) {
			firmwareBean = (FirmwareBean) getIntent().getSerializableExtra("firmwareBean");
			handleType = firmwareBean.getHandleType();
			fileSize = firmwareBean.getFileSize();
			dfuFilePath = firmwareBean.getDfuFilePath();
			firmwareNum = firmwareBean.getFirmwareNum();
			usbFirmwareNum = firmwareBean.getUsbFirmwareNum();
			upgradeContent = firmwareBean.getUpgradeContent();
		}

		// Views must be bound before showVersionInfo writes to them, and the listener is
		// registered here so progress from the service reaches this screen.
		initViews();
		showVersionInfo();
		registerDfuListener();
	}

	/**
	 * 显示升级文本和版本号及文件大小
	 */
	private void showVersionInfo() {
		// Versions are read as hex. For example, firmwareVersion "1A" gives 26, and firmwareNum is
		// read as decimal.
		int major = 0, minor = 0, handleUSBVersion = 0;
		if (!TextUtils.isEmpty(GattManager.firmwareVersion)) {
			major = Integer.parseInt(GattManager.firmwareVersion, 16);
		}
		// dfuNum is the major part of the offered version shown to the user; the device's current
		// version goes into version instead.
		int dfuNum = Integer.parseInt(firmwareNum);

		String version = "", dfuVersion = "";
		// For these four types the shown version has a real minor part. For example, firmwareNum
		// "27" with no usbFirmwareNum and boardNumber "0B" gives "27.11". Other types always end
		// in ".0".
		if ((handleType.equals("k1") || handleType.equals("e1") || handleType.equals("ea")
				|| handleType.equals("e2"))) {
			if (!TextUtils.isEmpty(GattManager.boardNumber)) {
				minor = Integer.parseInt(GattManager.boardNumber, 16);
			}

			version = major + "." + minor;
			if (TextUtils.isEmpty(usbFirmwareNum)) {
				dfuVersion = dfuNum + "." + minor;
			} else {
				// A USB firmware number, when present, replaces the board number as the minor
				// part; for example firmwareNum "27" and usbFirmwareNum "5" give "27.5".
				handleUSBVersion = Integer.parseInt(usbFirmwareNum);
				dfuVersion = dfuNum + "." + handleUSBVersion;
			}

		} else {
			version = major + ".0";
			dfuVersion = dfuNum + ".0";
		}

		// dfu_size is a format string taking the offered version and the file size as its two
		// arguments.
		versionAndSize.setText(getResources().getString(R.string.dfu_size, dfuVersion, fileSize));
		updateText.setText(upgradeContent);
	}

	// 不能通过back键关闭当前界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK keeps the dialog open, so the user leaves only through the buttons or
		// when the upgrade finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

		// A completion that arrived while paused is shown now; 100% is set explicitly because the
		// progress listener caps the bar at 99.
		if (completed) {
			progressBar.setProgress(100);
			progressText.setText("100%");
			showUpgradeSuccess();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;

	}

	private void initViews() {
		tipsText = findViewById(R.id.tvs);
		yesButton = findViewById(R.id.btn_yes);
		yesLayout = findViewById(R.id.yes_layout);
		updateLayout = findViewById(R.id.update_layout);
		buttonLayout = findViewById(R.id.btn_layout);
		progressText = findViewById(R.id.progress_tv);
		progressLayout = findViewById(R.id.progress_layout);
		background = findViewById(R.id.bgs3);
		scrollView = findViewById(R.id.scroll_view_dfu);
		versionAndSize = findViewById(R.id.version_and_size);
		updateText = findViewById(R.id.update_tv);
		dfuButton = findViewById(R.id.btn_dfu);
		notDfuButton = findViewById(R.id.btn_not_dfu);
		progressBar = findViewById(R.id.progress_bar);

		dfuButton.setOnClickListener(this);
		notDfuButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);

		// Hides the background image once the text is scrolled to the bottom and shows it again
		// when scrolling back up from there.
		scrollView.setScrollViewListener(new ScrollViewExt.ScrollListener() {

			@Override
			public void onScrollFromBottom() {
				if (background.getVisibility() == View.GONE) {
					background.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrollToTop() {

			}

			@Override
			public void onScrollToBottom() {
				if (background.getVisibility() == View.VISIBLE) {
					background.setVisibility(View.GONE);
				}
			}
		});

		// The tips string holds HTML markup, so it is rendered through Html.fromHtml rather than
		// set as plain text.
		tipsText.setText(Html.fromHtml(getResources().getString(R.string.tvss)));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dfu:
			// 判断帐号的登录状态
			if (!AccountManager.getInstance().isLoggedIn()) {
				// Without a login the dialog simply closes and no upgrade is attempted.
				finish();
				return;
			}
			// BLE scanning needs location permission; the request is posted 300 ms after the
			// toast, and onActivityResult checks the same request code 109 to resume.
			if (!AccessUtils.hasLocationPermission(this)) {
				Toast.makeText(this, "需要【定位】权限，现在跳转到设置开启", Toast.LENGTH_LONG).show();
				ZApplication.runDelayed(new Runnable() {
					@Override
					public void run() {
						AccessUtils.requestLocationPermission(DFUAllDialog.this, 109);
					}
				}, 300);
				return;
			}
			// Hiding the button row while the upgrade runs also removes the upgrade button, so it
			// cannot be tapped a second time.
			buttonLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			startUpgrade();
			break;
		case R.id.btn_not_dfu:
			// Declining swaps in a confirmation layout whose yes button closes the activity.
			updateLayout.setVisibility(View.GONE);
			yesLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_yes:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Repeats the upgrade button's login check and start sequence once permission is granted;
		// if permission is still missing, nothing happens and the buttons stay visible.
		if (requestCode == 109) {
			if (AccessUtils.hasLocationPermission(this)) {
				if (!AccountManager.getInstance().isLoggedIn()) {
					finish();
					return;
				}
				buttonLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				startUpgrade();
			}
		}
	}

	/**
	 * 断开手柄连接，一秒后检查并升级
	 */
	private void startUpgrade() {
		// The current GATT connection is dropped first, and the one-second delay separates that
		// disconnect from the scan that follows.
		GattManager.getInstance().disconnect();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkAndUpgrade();
			}
		}, 1000);
	}


	/**
	 * 检查并升级
	 */
	public void checkAndUpgrade() {

		// If a DfuService is already running, only a toast is shown and no second upgrade starts.
		if (isDfuServiceRunning()) {
			ToastUtils.show("正在升级");
			return;
		}

		// The click is reported before the file is checked, so it is sent even when validation
		// fails.
		reportGradeNum();

		File file = new File(dfuFilePath);

		// 资源文件合法才启动扫描
		if (isValidZip(file)) {
			// A scan already in progress is left to run instead of being restarted.
			if (scanning) {
				return;
			}
			startScan();
		} else {
			// On an invalid file the buttons come back so the user can retry; isValidZip has
			// already shown the reason.
			buttonLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断zip是否是合法的
	 */
	public boolean isValidZip(File file) {
		// A null or missing file shows a toast and returns false without touching firmwareUri.
		if (file == null || !file.exists()) {
			ToastUtils.showResource(R.string.no_dfu_check_net);
			return false;
		}

		// Only the name's extension is tested, case-insensitively, so both a.zip and a.ZIP pass;
		// on success firmwareUri is set as a side effect.
		if (MimeTypeMap.getFileExtensionFromUrl(file.getName()).matches("(?i)ZIP")) {
			firmwareUri = Uri.fromFile(file);
			return true;
		} else {
			LogUtils.log(file.getPath());
			ToastUtils.showResource(R.string.dfu_fomat_error);
		}
		return false;
	}

	/**
	 * 判断升级服务是否在运行
	 */
	private boolean isDfuServiceRunning() {
		ActivityManager manager = (ActivityManager) ZApplication.getContext()
				.getSystemService(ZApplication.getContext().ACTIVITY_SERVICE);
		// Lists running services with no count limit and matches DfuService by its fully qualified
		// class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (DfuService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void registerDfuListener() {

		ConnectionManager.getInstance().init(ZApplication.getContext());
		dfuState = 0;
		// The listener is bound to this activity's context; onDestroy unregisters it with the same
		// context.
		DfuServiceListenerHelper.registerProgressListener(this, progressListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending callbacks are cleared first, so none of the delayed start, timeout or completion
		// runnables run after destruction.
		handler.removeCallbacksAndMessages(null);
		stopScan2();
		DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
	}

	/**
	 * 升级完成返回
	 */
	private void showUpgradeSuccess() {
		try {
			ToastUtils.show(getString(R.string.update_success));
			// 区分设备
			if (resultDialog == null
					&& ("w1".equals(handleType) || "lowpowerw1".equals(handleType) || "newbdn3".equals(handleType))) {
				resultDialog = new GuideDialog(this, handleType, 2);
				resultDialog.setOnGuideFinishListener(new GuideDialog.OnGuideFinishListener() {
					@Override
					public void onFinish(String clickButton) {
						ToastUtils.show("升级成功");
						finish();
					}
				});
			} else {
				ToastUtils.show("升级成功");
				finish();
			}
			if (resultDialog != null) {
				resultDialog.show();
			}
		} catch (Exception e) {
			// Failures while building or showing the dialog are printed and otherwise ignored,
			// leaving the activity open.
			e.printStackTrace();
		}
	}

	/**
	 * 停止扫描
	 */
	private void stopScan2() {
		// Does nothing when no scan is running, so onDestroy can call it whatever the state.
		if (scanning) {
			BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
			scanning = false;
		}
	}

	/**
	 * 开始扫描
	 */
	private void startScan() {
		final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
		// Low-latency mode with a 1000 ms report delay delivers results in batches through
		// onBatchScanResults about once a second, with hardware batching turned off.
		final ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
				.setReportDelay(1000).setUseHardwareBatchingIfSupported(false).build();

		final List<ScanFilter> filters = new ArrayList<>();
		// A single filter with no service UUID matches any advertiser, so the name check in the
		// callback does the real selection.
		filters.add(new ScanFilter.Builder().setServiceUuid(null).build());

		scanner.startScan(filters, settings, scanCallback);
		scanning = true;
		// If no device is found within 10 seconds, scanning stops and the upgrade buttons return
		// with a failure toast; finding a device clears scanning first, so this runnable then does
		// nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (scanning) {
					stopScan2();
					buttonLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					ToastUtils.show("升级失败，确认失败正常连接后重试");
				}
			}
		}, 10000);

	}

	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(final int callbackType, final ScanResult result) {
		}

		@Override
		public void onBatchScanResults(final List<ScanResult> results) {
			// Within a batch, the first result whose advertised name holds one of three family
			// markers and also BOOT or OTA is taken; results without a scan record or a name are
			// skipped, and the loop stops at that first match.
			for (ScanResult result : results) {
				final ScanRecord record = result.getScanRecord();
				if (record == null)
					continue;
				final String name = record.getDeviceName();

				if (!TextUtils.isEmpty(name)
						&& (name.contains("BTP") || name.contains("BETOP") || name.contains("BD3"))
						&& (name.contains("BOOT") || name.contains("OTA"))) {
					final BluetoothDevice device = result.getDevice();
					if (device != null) {
						onDeviceFound(device, name);
						break;
					}
				}
			}
		}

		@Override
		public void onScanFailed(final int errorCode) {
			// A failed scan restores the buttons; the 10-second timeout later finds scanning false
			// and does nothing.
			scanning = false;
			buttonLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			ToastUtils.show("升级失败，确认失败正常连接后重试");
		}
	};

	/**
	 * Remembers the device, stops scanning so the timeout and later batches are ignored, and hands
	 * off to the DFU service.
	 */
	public void onDeviceFound(final BluetoothDevice device, final String name) {

		this.deviceName = name;
		this.device = device;
		if (scanning) {
			stopScan2();
		}
		startDfuService();
	}

	/**
	 * 启动升级服务
	 */
	private void startDfuService() {

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ZApplication.getContext());
		// 默认不要配对
		final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
		// 强制进入升级模式
		final boolean forceDfu = preferences.getBoolean("settings_assume_dfu_mode", false);
		// 6.0以下默认开启包回执通知
		final boolean enablePRNs = preferences.getBoolean("settings_packet_receipt_notification_enabled",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
		// The packet-receipt interval is stored as text; a missing value falls back to "12", and
		// one that doesn't parse, such as "abc", also gives 12.
		String value = preferences.getString("settings_number_of_packets",
				String.valueOf(12));
		int numberOfPackets;
		try {
			numberOfPackets = Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			numberOfPackets = 12;
		}
		// The name given to the initiator comes from the Bluetooth device, not the advertised name
		// kept in deviceName.
		final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
				.setDeviceName(device.getName()).setKeepBond(keepBond).setForceDfu(forceDfu)
				.setPacketsReceiptNotificationsEnabled(enablePRNs)
				.setPacketsReceiptNotificationsValue(numberOfPackets)
				.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
		// firmwareUri must already be set here; checkAndUpgrade only starts the scan after
		// isValidZip has set it.
		starter.setZip(firmwareUri, zipPath);
		// Starting is asynchronous; progress and outcome come back only through progressListener.
		starter.start(ZApplication.getContext(), DfuService.class);
	}

	/**
	 * 上传点击升级数据
	 */
	public void reportGradeNum() {

		// Posts the member id stored under handlegradid (0 if unset) and grade type 2 to
		// updateGradNum; both callbacks ignore the response.
		int memberID = SettingsStore.getInstance().getInt("handlegradid", 0);
		int gradeType = 2;

		RequestBuilder builder = new RequestBuilder().begin().setNumber(memberID).setNumber(gradeType);
		String url = ApiClient.signRequest(AppContext.get(), "updateGradNum", builder);

		new HttpRequest().setPost(true).setHeader(ApiClient.sign("updateGradNum", "")).setUrl(url).build()
				.enqueue(new ResponseCallback<ResultItem>() {
					@Override
					public void onResult(ResultItem response, boolean isSuccess) {

					}

					@Override
					public void onSuccess(ResultItem response) {

					}
				}, "updateGradNum");
	}

	/**
	 * 上送升级结果
	 */
	private void reportUpgradeStat(String status) {
		// Nothing is sent when the serial number or last firmware version is empty, because that
		// version must parse as hex.
		if (TextUtils.isEmpty(GattManager.serialNumber) || TextUtils.isEmpty(GattManager.lastFirmwareVersion)) {
			return;
		}

		// handleName stays empty for any handle type not listed below.
		String handleName = "";
		if ("w1".equals(handleType)) {
			handleName = "BETOP W1 BFM";
		} else if ("lowpowerw1".equals(handleType)) {
			handleName = "BETOP W1 BFM LOW";
		} else if ("2585N2S".equals(handleType)) {
			handleName = "BETOP 2585N2S BFM";
		} else if ("newbdn3".equals(handleType)) {
			handleName = "BETOP NEWBD3IN";
		} else if ("g1".equals(handleType)) {
			handleName = "BETOP G1";
		} else if ("k1".equals(handleType)) {
			handleName = "BETOP K1";
		} else if ("e1".equals(handleType)) {
			handleName = "BETOP E1";
		} else if ("ea".equals(handleType)) {
			handleName = "BETOP EA";
		} else if ("e2".equals(handleType)) {
			handleName = "BETOP E2";
		}

		// The last firmware version is sent as a number parsed from hex, so "1F" becomes 31;
		// status is "1" from onDfuCompleted and "2" from abort or error.
		RequestBuilder uiBuilder = new RequestBuilder().begin().setText(GattManager.serialNumber).withDefaults()
				.setText(AppInfoUtils.getDeviceModel()).setText(AppInfoUtils.getAppVersionName(ZApplication.getContext()))
				.setText(AppInfoUtils.getSystemVersion()).setNumber(Integer.parseInt(GattManager.lastFirmwareVersion, 16))
				// 当前APP渠道号
				.setText(AppConfig.channelId).setText(status).setText("").setText(handleName)
				.setText(AppInfoUtils.getDeviceSerial());
		String url = ApiClient.signRequest(AppContext.get(), "handleUpgradeStat", uiBuilder);

		// Unlike reportGradeNum, this request is not marked as POST, has setSecure(false) and
		// signs the full URL; its callbacks add nothing beyond the defaults.
		new HttpRequest().setUrl(url)
				.setHeader(ApiClient.sign("handleUpgradeStat", url)).setSecure(false).setUrl(url).build()
				.enqueue(new ResponseCallback<ResultItem>() {

					@Override
					public void onFailure(int flag) {
						super.onFailure(flag);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onResult(ResultItem t, boolean isSuccess) {

					}

					@Override
					public void onSuccess(ResultItem response) {

					}
				}, "handleUpgradeStat");
	}

	/**
	 * 升级进度回调
	 */
	private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onProgressChanged(final String deviceAddress, final int percent, final float speed,
				final float avgSpeed, final int currentPart, final int partsTotal) {

			// Reported progress is capped at 99% until the delayed completion step sets 100%; at
			// 100% the bar also starts pulsing between full and 60% opacity.
			if (percent >= 100) {
				progressBar.setProgress(99);
				progressText.setText("99%");
			} else {
				progressBar.setProgress(percent);
				progressText.setText(percent + "%");
			}
			if (percent >= 100) {
				animateProgress(1, 0.6f);
			}
		}

		@Override
		public void onDeviceConnecting(final String deviceAddress) {

		}

		@Override
		public void onDfuProcessStarting(final String deviceAddress) {

		}

		@Override
		public void onEnablingDfuMode(final String deviceAddress) {

		}

		@Override
		public void onFirmwareValidating(final String deviceAddress) {

		}

		@Override
		public void onDeviceDisconnecting(final String deviceAddress) {

		}

		@Override
		public void onDfuCompleted(final String deviceAddress) {

			// Success is reported and the dfu setting cleared to 0 at once, while the result UI
			// waits 20 seconds.
			reportUpgradeStat("1");
			SettingsStore.getInstance().putInt("dfu", 0);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// completed is set before the resumed check, so a paused activity shows the
					// result in onResume; it is cleared only when shown here.
					completed = true;
					if (resumed) {
						progressBar.setProgress(100);
						progressText.setText("100%");
						showUpgradeSuccess();
						completed = false;
					}
					// 重置设备信息
					DFUAllDialog.this.device = null;
					DFUAllDialog.this.deviceName = null;
				}
			}, 20000);
			// 延迟停止升级服务
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopService(new Intent(DFUAllDialog.this, DfuService.class));
				}
			}, 20600);
		}

		@Override
		public void onDfuAborted(final String deviceAddress) {

			// Abort and error are handled alike: the dfu setting becomes 1, failure status "2" is
			// reported and the upgrade buttons return for a retry.
			SettingsStore.getInstance().putInt("dfu", 1);
			reportUpgradeStat("2");
			buttonLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			ToastUtils.show("升级失败，确认失败正常连接后重试");
		}

		@Override
		public void onError(final String deviceAddress, final int error, final int errorType, final String message) {

			SettingsStore.getInstance().putInt("dfu", 1);
			reportUpgradeStat("2");

			buttonLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			ToastUtils.show("升级失败，确认失败正常连接后重试");
		}
	};

	/**
	 * Fades back and forth without end: each 500 ms animation starts the reverse one when it ends,
	 * e.g. 1→0.6, then 0.6→1, and fill-after holds each end value.
	 */
	private void animateProgress(float from, final float to) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setFillAfter(true);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateProgress(to, from);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		progressBar.startAnimation(animation);
	}
}
