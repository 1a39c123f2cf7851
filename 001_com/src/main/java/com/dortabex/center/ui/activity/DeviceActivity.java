/*
 * Shows the connected game controller and the key-mapping injection status, with an animated close
 * button that ends the screen. On create it listens for input-device changes and a version
 * broadcast, binds views, starts fetching a cached controller list and draws the current state.
 * updateConnectionState always ends by calling updateInjectState, which reads connTour's
 * visibility, so the connection row must be set before the injection panels. Device add and
 * removal, the version broadcast and an InjectStatusEvent each trigger a refresh. The close icon
 * fades in and bounces, and it becomes clickable only when that bounce reaches full size.
 */
package com.dortabex.center.ui.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContextHolder;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.business.state.InjectStateManager;
import com.dortabex.center.business.state.HandleStateManager;
import com.dortabex.center.business.network.NetworkChecker;
import com.dortabex.center.business.network.http.request.builder.CachedRequest;
import com.dortabex.center.business.network.http.request.builder.RequestBuilder;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.cache.CacheKeys;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.common.prefs.ConfigStore;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.DeviceModelUtils;
import com.dortabex.center.utils.KeyNameUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceActivity extends FragmentActivity implements InputManager.InputDeviceListener, View.OnClickListener {

	private ImageView phoneImage;
	private ImageView connImage;
	private TextView connText;
	private InputManager inputManager;
	private VersionReceiver versionReceiver;
	private ImageView noInjectIcon;
	private RelativeLayout rootLayout;
	private RelativeLayout injectLayout;
	private TextView tutorialsText;
	private TextView injectStateText;
	private RelativeLayout noInjectLayout;
	private TextView injectVersionTip;
	private RelativeLayout phoneIconLayout;
	private TextView noInjectVersionText;
	private TextView noInjectText;
	private RelativeLayout settingLayout;
	private TextView settingButton;
	private RelativeLayout connTipLayout;
	private TextView connTour;
	/**
	 * Holds every tag string built by buildCacheKey as a key; values are always null, so it works
	 * as a set.
	 */
	private Map<String, String> requestKeys = new HashMap<String, String>();
	/**
	 * Controller list from loadHandleList; it stays null until the request succeeds, and the tour
	 * button shows a network toast while it is null.
	 */
	private PageItemData<HandleInfo> handleData;
	private ImageView closeIcon;
	/**
	 * Full close-icon size in pixels, read from px160 when the entrance bounce starts; each
	 * animated scale factor multiplies it.
	 */
	private int iconSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyStatusBarFlags();
		setContentView(R.layout.activity_device);
		inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
		// A null handler delivers the device callbacks on the calling thread's looper; the
		// listener is unregistered in onDestroy.
		inputManager.registerInputDeviceListener(this, null);
		registerVersionReceiver();
		initViews();
		// Starts the close-icon entrance 400 ms after creation; the icon stays non-clickable until
		// that animation ends.
		ZApplication.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateCloseIcon();
			}
		}, 400);
	}

	protected void applyStatusBarFlags() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the status bar is made translucent; older releases keep the
			// default bar.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}


	private void registerVersionReceiver() {
		IntentFilter filter = new IntentFilter();
		// Custom action whose "version" int extra carries the injection version; see
		// VersionReceiver.
		filter.addAction("intent.action.version");
		versionReceiver = new VersionReceiver();
		registerReceiver(versionReceiver, filter);
	}

	protected void initViews() {
		settingLayout = (RelativeLayout) findViewById(R.id.device_setting_layout);
		phoneImage = (ImageView) findViewById(R.id.black_phone_img);
		noInjectIcon = (ImageView) findViewById(R.id.no_inject_icon);
		noInjectText = (TextView) findViewById(R.id.no_inject_tv);
		noInjectVersionText = (TextView) findViewById(R.id.no_inject_version);
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		connImage = (ImageView) findViewById(R.id.conn_img);
		connText = (TextView) findViewById(R.id.conn_tv);
		injectLayout = (RelativeLayout) findViewById(R.id.inject_ll);
		phoneIconLayout = (RelativeLayout) findViewById(R.id.phone_icon_rl);
		injectStateText = (TextView) findViewById(R.id.inject_state_tv);
		injectVersionTip = (TextView) findViewById(R.id.inject_version_tip);
		connTipLayout = (RelativeLayout) findViewById(R.id.conn_tip_rl);
		noInjectLayout = (RelativeLayout) findViewById(R.id.no_inject_rl);
		closeIcon = (ImageView) findViewById(R.id.close_icon);
		closeIcon.setOnClickListener(this);
		// Stays disabled until the entrance bounce reaches scale 1.0 in animateCloseIcon, so a tap
		// cannot start the exit bounce during the entrance.
		closeIcon.setClickable(false);
		tutorialsText = (TextView) findViewById(R.id.tutorials_tv);
		tutorialsText.setOnClickListener(this);
		settingButton = (TextView) findViewById(R.id.setting_btn);
		settingButton.setOnClickListener(this);
		connTour = (TextView) findViewById(R.id.conn_tour);
		connTour.setOnClickListener(this);
		// The fetch is asynchronous: handleData is filled later, while the connection and
		// injection views are drawn right away.
		loadHandleList();
		updateConnectionState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_btn:
				// In app-mapping mode settings open a fragment screen; otherwise they open
				// CheckHandlerActivity.
				if (DeviceModelUtils.isAppMappingMode()) {
					FragmentLauncher.openFragment4176(ZApplication.getAppContext());
				} else {
					startActivity(new Intent(this, CheckHandlerActivity.class));
				}
				break;
			case R.id.tutorials_tv:
				if (DeviceModelUtils.isAppMappingMode()) {
					Bundle bundle = new Bundle();
					// This path starts screen 4229 from the application context, so the new-task
					// flag is passed; openTutorial starts the same 4229 screen from this activity
					// with an isFromTutor extra instead.
					bundle.putInt("ACTIVATION_MODE", 4);
					bundle.putInt("ACTIVATION_ENTER_MODE", 1);
					FragmentLauncher.startFragment(ZApplication.getAppContext(), 4229, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					openTutorial();
				}
				break;
			case R.id.close_icon:
				closeIcon.clearAnimation();
				// Scales 1 → 0.8 → 1 over 500 ms and resizes the icon from px160 on each frame; if
				// px160 resolves to 160 px, a value of 0.8 gives 128 px.
				ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.8f, 1f);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						Float value = (Float) valueAnimator.getAnimatedValue();
						ViewGroup.LayoutParams layoutParams = closeIcon.getLayoutParams();
						layoutParams.width = (int) (getResources().getDimensionPixelSize(R.dimen.px160) * (value));
						layoutParams.height = (int) (getResources().getDimensionPixelSize(R.dimen.px160) * (value));
						closeIcon.requestLayout();
						// finish() is posted 300 ms after the final frame of the bounce.
						if (valueAnimator.getAnimatedFraction() == 1.0f) {
							ZApplication.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 300);
						}
					}
				});
				animator.setDuration(500);
				animator.setRepeatMode(ValueAnimator.REVERSE);
				animator.setTarget(closeIcon);
				animator.start();
				break;
			case R.id.conn_tour:
				try {
					// Needs the controller list and a network connection, otherwise it shows a
					// check-network toast. Rows are read by fixed positions 0 to 3 and passed
					// under separate keys. If the list is shorter, the out-of-range exception is
					// caught and the tap does nothing.
					if (handleData != null && NetworkChecker.isNetworkAvailable()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", handleData.getRows().get(0));
						bundle.putSerializable("datagatt", handleData.getRows().get(3));
						bundle.putSerializable("datayouota", handleData.getRows().get(2));
						bundle.putSerializable("datawuota", handleData.getRows().get(1));
						FragmentLauncher.openFragment4117(this, bundle);
					} else {
						ToastUtils.showToast(ResourceUtils.getString(R.string.check_network));
					}
				} catch (Exception e2) {
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Chooses between the injected panel and the not-injected or update panel. State "1" shows the
	 * injected panel and a version line. If the version is known and InjectStateManager reports an
	 * update, the update panel with a red phone image replaces it. Any other state shows the
	 * not-injected panel. In every branch the settings row appears below the visible panel only
	 * when connTour is gone, which happens when a controller is connected.
	 */
	private void updateInjectState() {
		try {
			String injectState = HandleStateManager.getInstance().getInjectState();
			// Defaults to 0 until a version arrives; VersionReceiver stores the broadcast value
			// under this key.
			int injectVersion = ConfigStore.getInstance().getInt("injectversion", 0);
			if (injectState.equals("1")) {
				injectLayout.setVisibility(View.VISIBLE);
				noInjectLayout.setVisibility(View.GONE);
				if (connTour.getVisibility() == View.GONE) {
					settingLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingLayout.getLayoutParams();
					// Anchors the settings row below the injected panel with a px40 gap.
					layoutParams.addRule(RelativeLayout.BELOW, R.id.inject_ll);
					layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.px40);
				} else {
					settingLayout.setVisibility(View.GONE);
				}
				if (injectVersion == 0) {
					injectVersionTip.setText(ResourceUtils.getString(R.string.mapping_version_acquisition));
				} else {
					boolean isNew = ConfigStore.getInstance().getBoolean("injectnew", true);
					String injectVersionName = ConfigStore.getInstance().getString("injectversion_name", "0");
					// Versions 0x103 and 0x105 get a "beta" suffix, and so does any version while
					// "injectnew" is true, which is its default. For example, version 0x104 with
					// injectnew false shows the plain name.
					if (injectVersion != 0x103 && injectVersion != 0x105 && !isNew) {
						injectVersionTip.setText(getString(R.string.current_inject_version) + injectVersionName);
					} else {
						injectVersionTip.setText(getString(R.string.current_inject_version) + injectVersionName + "beta");
					}
				}
				if (injectVersion != 0) {
					// Only a known version is checked for an update; the update panel then
					// replaces the injected panel, and settings are anchored beneath it instead.
					if (InjectStateManager.getInstance().hasInjectUpdate()) {
						injectLayout.setVisibility(View.GONE);
						phoneImage.setImageResource(R.mipmap.phone_red);
						noInjectIcon.setImageResource(R.mipmap.update_tips);
						noInjectLayout.setVisibility(View.VISIBLE);
						if (connTour.getVisibility() == View.GONE) {
							settingLayout.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingLayout.getLayoutParams();
							layoutParams.addRule(RelativeLayout.BELOW, R.id.no_inject_rl);
							layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.px40);
						} else {
							settingLayout.setVisibility(View.GONE);
						}
						noInjectText.setTextColor(getResources().getColor(R.color.black));
						noInjectText.setText(getString(R.string.inject_update));
						boolean isNew = ConfigStore.getInstance().getBoolean("injectnew", true);
						String injectVersionName = ConfigStore.getInstance().getString("injectversion_name", "0");
						if (injectVersion != 0x103 && injectVersion != 0x105 && !isNew) {
							noInjectVersionText.setText(getString(R.string.current_inject_version) + injectVersionName);
						} else {
							noInjectVersionText.setText(getString(R.string.current_inject_version) + injectVersionName + "beta");
						}
					}
				}
			} else {
				// Inactive state: grey text, plain phone image, not-action icon and an empty
				// version line.
				phoneImage.setImageResource(R.mipmap.phone);
				noInjectText.setTextColor(getResources().getColor(R.color.cl_decs_9));
				noInjectIcon.setImageResource(R.mipmap.not_action_icon);
				injectLayout.setVisibility(View.GONE);
				noInjectLayout.setVisibility(View.VISIBLE);
				noInjectVersionText.setText("");
				// Same settings rule as the other branches, written with the test inverted:
				// settings are hidden while the tour button shows.
				if (connTour.getVisibility() == View.VISIBLE) {
					settingLayout.setVisibility(View.GONE);
				} else {
					settingLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingLayout.getLayoutParams();
					layoutParams.addRule(RelativeLayout.BELOW, R.id.no_inject_rl);
					layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.px40);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * A non-empty device name hides the tour button, moves both status panels to a px50 top margin
	 * and picks an image from the name. No name restores px100 margins and shows the tour button
	 * and the unconnected image. updateInjectState sits outside the try, so the panels refresh
	 * even if this part throws.
	 */
	private void updateConnectionState() {
		try {
			String connectedName = DeviceModelUtils.getConnectedDeviceName(this);
			if (!TextUtils.isEmpty(connectedName)) {
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) injectLayout.getLayoutParams();
				params1.topMargin = getResources().getDimensionPixelOffset(R.dimen.px50);
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) noInjectLayout.getLayoutParams();
				layoutParams2.topMargin = getResources().getDimensionPixelOffset(R.dimen.px50);
				connTour.setVisibility(View.GONE);
				connText.setText(getString(R.string.connceted) + ":" + KeyNameUtils.getDisplayName(connectedName));
				// Checks run in this order and the first match wins; a name that matches none of
				// them gets the generic controller image.
				if (connectedName.contains(getString(R.string.w1))) {
					connImage.setImageResource(R.mipmap.whandle_game);
				} else if (connectedName.contains("BD3NH")) {
					connImage.setImageResource(R.mipmap.p1);
				} else if (connectedName.contains("BD3IN")) {
					connImage.setImageResource(R.mipmap.bf3);
				} else if (connectedName.contains("2585N2")) {
					connImage.setImageResource(R.mipmap.axl2);
				} else if (connectedName.contains("AX1")) {
					connImage.setImageResource(R.mipmap.axlx1);
				} else if (connectedName.contains("K1")) {
					connImage.setImageResource(R.mipmap.mouselinked);
					// A K1 match also calls GattManager.sendNativeMouse on every refresh that sees
					// it.
					GattManager.getInstance().sendNativeMouse();
				} else {
					connImage.setImageResource(R.mipmap.handle_game);
				}
			} else {
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) injectLayout.getLayoutParams();
				params1.topMargin = getResources().getDimensionPixelOffset(R.dimen.px100);
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) noInjectLayout.getLayoutParams();
				layoutParams2.topMargin = getResources().getDimensionPixelOffset(R.dimen.px100);
				connTour.setVisibility(View.VISIBLE);
				connImage.setImageResource(R.mipmap.defalut_unconnected);
				connText.setText(getString(R.string.handle_not_connect));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateInjectState();
	}


	@Override
	public void onInputDeviceAdded(int deviceId) {
		// Refreshes 1000 ms after a device is added; a removal refreshes at once.
		ZApplication.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateConnectionState();
			}
		}, 1000);
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		updateConnectionState();
	}

	/**
	 * Changes to an existing device do not refresh the view.
	 */
	@Override
	public void onInputDeviceChanged(int deviceId) {
	}

	@Override
	public void onDestroy() {
		// Both registrations were made in onCreate; removing them here stops callbacks into a
		// destroyed activity.
		if (inputManager != null) {
			inputManager.unregisterInputDeviceListener(this);
		}
		if (versionReceiver != null) {
			unregisterReceiver(versionReceiver);
		}
		super.onDestroy();
	}


	/**
	 * Inner class so it can call updateInjectState; it stores the version first because
	 * updateInjectState reads it back from ConfigStore.
	 */
	public class VersionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.version".equals(action)) {
				// A broadcast without the extra stores 0, which updateInjectState shows as the
				// version-acquisition text.
				int injectVersion = intent.getIntExtra("version", 0);
				ConfigStore.getInstance().putInt("injectversion", injectVersion);
				updateInjectState();
			}
		}
	}

	/**
	 * Requests the controller list with common parameters, using cache key "handlelist". The
	 * request tag comes from buildCacheKey, which also records it in requestKeys.
	 */
	private void loadHandleList() {
		RequestBuilder builder = new RequestBuilder().addCommonParams().build();
		String requestKey = CacheKeys.requestUrl(AppContextHolder.getContext(), "handlelist", builder);
		// cached for 7 days
		new CachedRequest().tag(buildCacheKey(CacheKeys.cacheKey("handlelist", "")))
				.useCache(true).cacheKey(CacheKeys.cacheKey("handlelist", "")).cacheTime(604800000)
				.url(requestKey).build().execute(new ResponseCallback<PageItem<HandleInfo>>() {
			@Override
			public void onSuccess(PageItem<HandleInfo> result, boolean isFragmUpdate) {
				// Only stores the list, which the tour button reads later; nothing is redrawn when
				// it arrives.
				handleData = result.getData();
			}

			@Override
			public void onError(PageItem<HandleInfo> resultPageItem) {
				// Shows the message carried in the error result as a toast.
				ToastUtils.showToast(resultPageItem.getMsg());
			}
		});
	}

	/**
	 * Joins the activity's toString with each parameter, comma-separated, so tags differ per
	 * instance; params "a","b" give "<toString>,a,b". A null array yields only the toString. Each
	 * result is also recorded in requestKeys.
	 */
	protected String buildCacheKey(String... params) {
		StringBuilder key = new StringBuilder(toString());
		if (params != null) {
			for (String param : params) {
				key.append(",").append(param);
			}
		}
		String s = key.toString();
		requestKeys.put(s, null);
		return s;
	}

	/**
	 * Any non-null InjectStatusEvent refreshes the injection panels only, not the connection row.
	 */
	@Subscribe
	public void refreshStats(InjectStatusEvent event) {
		if (event != null) {
			updateInjectState();
		}
	}

	private void openTutorial() {
		Bundle b = new Bundle();
		b.putBoolean("isFromTutor", false);
		FragmentLauncher.startFragment(this, 4229, b);
	}


	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide-bottom pair replaces the default exit transition;
		// every finish path, including the close bounce, uses it.
		overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);

	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}


	/**
	 * Fades the icon in over 300 ms and holds full opacity through fillAfter. When the fade ends,
	 * it makes the icon visible and bounces its size 1.1 → 0.8 → 1.0 over 400 ms.
	 */
	private void animateCloseIcon() {
		closeIcon.clearAnimation();
		// fade in the close icon, then let it bounce
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(300);
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				closeIcon.setVisibility(View.VISIBLE);
				iconSize = getResources().getDimensionPixelSize(R.dimen.px160);
				ValueAnimator animator = ValueAnimator.ofFloat(1.1f, 0.8f, 1f);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						Float value = (Float) valueAnimator.getAnimatedValue();
						ViewGroup.LayoutParams layoutParams = closeIcon.getLayoutParams();
						layoutParams.width = (int) (iconSize * (value));
						layoutParams.height = (int) (iconSize * (value));
						// The icon becomes clickable only on a frame whose scale equals exactly
						// 1.0, the end value of the bounce.
						if (value == 1.0f) {
							closeIcon.setClickable(true);
						}
						closeIcon.requestLayout();
					}
				});
				animator.setDuration(400);
				animator.setRepeatMode(ValueAnimator.REVERSE);
				animator.setTarget(closeIcon);
				animator.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		closeIcon.startAnimation(aa);
	}
}
