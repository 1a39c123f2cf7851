package com.dortabex.center.ui.widget;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
		DirectionDragView.OnDirectionListener, DragView.OnDragActionListener {

	public InterceptFrameLayout deleteContainer;

	private RelativeLayout actionPanel;
	public TextView okButton;

	/**
	 * Set when a template is applied, cleared when all keys are cleared.
	 */
	public boolean hasTemplate;

	public boolean editing;

	private RelativeLayout mainRelativeLayout;
	private ImageView backImage;
	private TextView tipTextView;
	private WebView webView;

	private String accountName;

	private DirectionDragView dpadUp;
	private DirectionDragView dpadDown;
	private DirectionDragView dpadLeft;
	private DirectionDragView dpadRight;

	/**
	 * The preset views are keyed by resolved id, while dragViews is keyed by key code.
	 */
	public SparseArray<ImageView> imageViews = new SparseArray<ImageView>();
	public SparseArray<View> views = new SparseArray<View>();
	public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<VirtualImageView>();
	public SparseArray<DragView> dragViews = new SparseArray<DragView>();

	private boolean locked;

	private InterceptRelativeLayout keyContainerLayout;
	private RelativeLayout cloudLayout;
	private RelativeLayout dialogPanel;
	private KeyLibraryView keyLibraryView;
	private MyKeyTemplateView myTemplateView;

	private CreatTeamKeyView creatTeamKeyView;
	private RelativeLayout rightPanel;
	private RelativeLayout compareLayout;

	private RelativeLayout descLayout;
	private InterceptFrameLayout keyContainer;
	private InterceptLinearLayout keyLinearLayout;
	private InterceptFrameLayout dragViewContainer;
	private InterceptFrameLayout dragViewContainer2;

	private InterceptFrameLayout dragViewContainer3;

	private DirectionDragView leftUpDirection;
	private DirectionDragView leftDownDirection;
	private DirectionDragView leftLeftDirection;
	private DirectionDragView leftRightDirection;

	private RelativeLayout keysRootView;

	private LoginTip loginTip;

	/*
	 * 团队键位对象列表
	 */
	private List<TeamView> teamViews = new ArrayList<TeamView>();

	/**
	 * 键位名称和键位代码映射表
	 */
	private Map<String, Integer> keyCodeMap = new HashMap<String, Integer>();

	public boolean enabled = true;

	/**
	 * 0 is the team layout, 1 the normal layout.
	 */
	public int layoutMode = 1;

	/**
	 * 键位透明度
	 */
	private int alpha = 100;

	private TemplateDbManager syncManager = new TemplateDbManager();


	/**
	 * Returns true only when a "_MULTI_2" to "_MULTI_5" copy of the key is visible. A hidden drag
	 * view for the resolved id returns false, and so does an empty name. The scan stops at the
	 * first suffix with no code (-1). A visible base key alone still returns false.
	 */
	private boolean isKeyShown(int keyCode) {
		int rawKeyCode = resolveKeyId(keyCode);
		if (dragViews.get(rawKeyCode) != null
				&& dragViews.get(rawKeyCode).getVisibility() != View.VISIBLE) {
			return false;
		} else {
			String currentKeyName = stripMultiSuffix(
					getKeyNameByCode(keyCode));
			if (!TextUtils.isEmpty(currentKeyName)) {
				for (int i = 2; i < 6; i++) {
					int multiKeyCode = getKeyCodeByName(
							currentKeyName + "_MULTI_" + i);
					if (multiKeyCode != -1) {
						DragView dragView = dragViews.get(multiKeyCode);
						if (dragView != null
								&& dragView.getVisibility() == View.VISIBLE) {
							return true;
						}

					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		}
		return false;
	}

	private boolean isKeyVisible(int keyCode) {
		DragView dragView = dragViews.get(keyCode);
		if (dragView != null) {
			return dragView.getVisibility() == View.VISIBLE;
		}
		return false;
	}

	/**
	 * x and y give the wanted centre, so half the size is subtracted: x=300 with width 80 gives
	 * leftMargin 260. Before layout the width is 0 and the margin equals x.
	 */
	private void moveKeyView(int keyCode, int x, int y) {
		View currentView = dragViews.get(keyCode);
		if (currentView != null) {
			ViewGroup.MarginLayoutParams keyLp = (ViewGroup.MarginLayoutParams) currentView.getLayoutParams();
			keyLp.leftMargin = x - currentView.getWidth() / 2;
			keyLp.topMargin = y - currentView.getHeight() / 2;
			currentView.setLayoutParams(keyLp);
		}
	}

	/**
	 * The drag view is the editable key. The preset view is found in imageViews, then views, then
	 * virtualImageViews, under the resolved id. Hiding a key always shows its preset view. Showing
	 * it hides the preset only while the key is active. Exceptions are only printed.
	 */
	private void setKeyVisibility(int keyCode, boolean isVisible) {
		try {
			View settingView = dragViews.get(keyCode);
			View presupposeView = imageViews.get(resolveKeyId(keyCode));
			if (presupposeView == null) {
				presupposeView = views.get(resolveKeyId(keyCode));
			}
			if (presupposeView == null) {
				LogUtils2.logDebug("Keytem-controlVisibility-1", "VirtualView");
				presupposeView = virtualImageViews.get(resolveKeyId(keyCode));
			}
			if (1155 <= keyCode && keyCode <= 1164) {
				LogUtils2.logDebug("Keytem-controlVisibility-3", "settingView : " + (settingView != null) + " currentDownKey : " + keyCode);
			}
			if (settingView != null) {
				String keyName = ((DragView) settingView).getKeyName();
				LogUtils2.logDebug("Keytem-controlVisibility-2", "settingView:" + keyName);
				// Keys listed in keyCodeMap collapse with GONE. Other keys use INVISIBLE and keep
				// their layout space.
				if (keyCodeMap.containsValue(keyCode)) {
					settingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				} else {
					settingView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
					// Only keys 1009 and 1015 get setOutView, and only when shown.
					if (isVisible && (keyCode == 1009 || keyCode == 1015)) {
						((DragView) settingView).setOutView(true);
					}
				}
			} else {
				LogUtils2.logDebug("Keytem-controlVisibility", "settingView");
			}
			if (presupposeView != null) {
				LogUtils2.logDebug("Keytem-controlVisibility", "presupposeView");
				if (!isVisible) {
					LogUtils2.logDebug("Keytem-controlVisibility", "presupposeView");
					presupposeView.setVisibility(View.VISIBLE);
				} else {
					LogUtils2.logDebug("Keytem-controlVisibility", "presupposeView");
					presupposeView
							.setVisibility(isKeyActive(keyCode) ? View.INVISIBLE : View.VISIBLE);
				}
			} else {
				LogUtils2.logDebug("Keytem-controlVisibility", "presupposeView  null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first two drag containers are toggled. dragViewContainer3 keeps its state.
	 */
	private void showGuideUrl(boolean isShow, String url) {
		if (isShow) {
			dragViewContainer.setVisibility(View.INVISIBLE);
			dragViewContainer2.setVisibility(View.INVISIBLE);
			mainRelativeLayout.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		} else {
			dragViewContainer.setVisibility(View.VISIBLE);
			dragViewContainer2.setVisibility(View.VISIBLE);
			mainRelativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.distinguish_region:
			deleteContainer.removeAllViews();
			closeKeyContainer();
			dragViewContainer3.setVisibility(View.VISIBLE);
			setKeyViewsVisible(false);
			hideFpsSwitchViews();
			break;
		case R.id.keys_rootview:
			if (descLayout.getVisibility() == View.VISIBLE) {
				hideDescLayout();
			} else {
				// A tap on empty space first closes the description. Otherwise it acts as back
				// only while a key-library panel is open.
				boolean fromKeyLibrary = (keyContainerLayout.getVisibility() == View.VISIBLE
						&& dialogPanel.getVisibility() == View.VISIBLE)
						|| (keyContainer.getVisibility() == View.VISIBLE
						&& keyLibraryView.isKeyLibShown());
				if (fromKeyLibrary) {
					handleBack();
				}
			}
			break;
		case R.id.btn_close:
			handleBack();
			break;
		case R.id.key_tips:

			showGuideUrl(true, "http://web.gamepad.example/app/app.html#/guide");
			showPanels();
			refreshTeamViews();
			break;
		case R.id.display_swich_close:
		case R.id.display_swich_open:
			toggleKeyPanel();
			showPanels();
			refreshTeamViews();
			break;
		case R.id.key_show_layout:
			setInterceptEnabled(true);
			deleteContainer.setVisibility(View.VISIBLE);
			deleteContainer.removeAllViews();

			ShowView showView = new ShowView(getContext());

			// The dialog opens with the current mode and alpha. Confirming stores both, so the
			// next open shows them.
			showView.updateState(layoutMode, alpha);

			showView.setOnItemClickListener(new ShowView.OnConfirmListener() {

				@Override
				public void onConfirm(boolean isTeam, int alpha) {
					if (isTeam) {
						// Team layout is mode 0, any other choice is mode 1.
						layoutMode = 0;
						setState(0);
					} else {
						layoutMode = 1;
						setState(1);
					}
					KeyTemptateAdapterView.this.alpha = alpha;
					deleteContainer.removeAllViews();
					deleteContainer.setVisibility(View.GONE);
					setInterceptEnabled(false);
				}
			});

			deleteContainer.addView(showView);
			break;
		case R.id.tab_recommend:
			selectRecommendTab();
			showPanels();
			refreshTeamViews();
			break;
		case R.id.tab_keys_factory:
			selectKeysFactoryTab();
			showPanels();
			refreshTeamViews();
			break;
		case R.id.tab_my_keys:
			selectMyKeysTab();
			showPanels();
			refreshTeamViews();
			hideDescLayout();
			break;
		case R.id.action_cancle:
			actionPanel.setVisibility(View.INVISIBLE);
			break;
		case R.id.smoothImageView:
			backImage.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void hidePanels() {
		showTeamLayout();
		creatTeamKeyView.reset();
	}

	private void showPanels() {
		hideTeamLayout();
		creatTeamKeyView.dismiss();
	}

	private boolean isViewShown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	private void requestClearAll() {
		clearAll(false);
	}

	/**
	 * Content means any visible drag view or any visible dpad or left-direction view. Nothing
	 * happens when there is none. force skips the confirmation dialog.
	 */
	private void clearAll(boolean force) {
		boolean hasContent = false;
		if (dragViews != null) {
			for (int j = 0; j < dragViews.size(); j++) {
				int key = dragViews.keyAt(j);
				DragView dragView = dragViews.get(key);
				if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
					hasContent = true;
					break;
				}
			}
		}

		if (!hasContent) {
			hasContent = isViewShown(dpadUp)
					|| isViewShown(dpadDown)
					|| isViewShown(dpadLeft)
					|| isViewShown(dpadRight)
					|| isViewShown(leftUpDirection)
					|| isViewShown(leftDownDirection)
					|| isViewShown(leftLeftDirection)
					|| isViewShown(leftRightDirection);
		}

		if (hasContent) {
			if (force) {
				hasTemplate = false;
				resetKeyLayout();
			} else {
				setInterceptEnabled(true);
				ChangeKeyView changeKeyView = new ChangeKeyView(context);
				changeKeyView.setTvTitle(R.string.clear_all_key_tip);
				changeKeyView.showSaveLayout2();
				changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {

					@Override
					public void onSave() {
						hasTemplate = false;

						resetKeyLayout();
						showPanels();
						refreshTeamViews();

						deleteContainer.removeAllViews();
						deleteContainer.setVisibility(View.GONE);
						setInterceptEnabled(false);
					}

					@Override
					public void onClose() {
						setInterceptEnabled(false);
						deleteContainer.removeAllViews();
						deleteContainer.setVisibility(View.GONE);
					}

					@Override
					public void onCancel() {
						setInterceptEnabled(false);
					}
				});
				FrameLayout.LayoutParams saveGuideLp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				saveGuideLp.gravity = Gravity.CENTER;
				changeKeyView.setLayoutParams(saveGuideLp);
				deleteContainer.addView(changeKeyView);
				deleteContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * In edit mode nothing happens unless keyContainerLayout is visible. Otherwise a confirm
	 * dialog opens instead of leaving edit mode right away.
	 */
	public void handleBack() {
		if (editing) {
			if (keyContainerLayout.getVisibility() != View.VISIBLE) {
				return;
			}

			// 修改键位重要提示
			deleteContainer.setVisibility(View.VISIBLE);
			setInterceptEnabled(true);
			ChangeKeyView changeKeyView = new ChangeKeyView(context);
			changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {

				@Override
				public void onSave() {
					// Saving reloads the selected template by name, or the default template when
					// none is selected, then leaves edit mode.
					String templateName = "";
					if (myTemplateView != null) {
						templateName = myTemplateView.getSelectTemplateName();
					}
					if (TextUtils.isEmpty(templateName)) {
						loadDefaultTemplate();
					} else {
						selectTemplate(templateName, true);
					}
					exitEditMode();
				}

				@Override
				public void onClose() {
					setInterceptEnabled(false);
					deleteContainer.removeAllViews();
					deleteContainer.setVisibility(View.GONE);
				}

				@Override
				public void onCancel() {
					exitEditMode();
				}
			});
			FrameLayout.LayoutParams saveGuideLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			saveGuideLp.gravity = Gravity.CENTER;
			changeKeyView.setLayoutParams(saveGuideLp);
			deleteContainer.addView(changeKeyView);
			return;
		}
		exitEditMode();
	}

	private void exitEditMode() {
		editing = false;

		showPanels();
		refreshTeamViews();

		ChannelCommandHandler.dismissAdapterWindow();
	}

	/**
	 * Also clears locked, so every path that refreshes team views unlocks them.
	 */
	private void refreshTeamViews() {
		if (teamViews != null && teamViews.size() > 0) {
			for (TeamView view : teamViews) {
				view.hideDeleteButton();
			}
		}
		this.locked = false;
	}

	/**
	 * 显示请登录的提示
	 */
	public void showLoginTip() {
		setInterceptEnabled(true);

		deleteContainer.setVisibility(View.VISIBLE);
		loginTip = new LoginTip(context);
		// With no account name, only the login tip is shown. Otherwise the account name is
		// appended under it.
		if (TextUtils.isEmpty(accountName)) {
			loginTip.setLogoTv(StringHelper
					.getStringRes(R.string.key_login_tip));
		} else {
			loginTip.showAccountTip(
					StringHelper.getStringRes(R.string.key_login_tip),
					StringHelper.getStringRes(R.string.login_acount)
							+ accountName);
		}
		FrameLayout.LayoutParams keyShowLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		keyShowLp.gravity = Gravity.CENTER;
		loginTip.setLayoutParams(keyShowLp);
		loginTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setInterceptEnabled(false);
				if (loginTip != null) {
					deleteContainer.removeView(loginTip);
				}
				deleteContainer.setVisibility(View.GONE);
			}
		});
		loginTip.setOnGoLoginListener(new LoginTip.LoginTipListener() {

			@Override
			public void onGoLogin() {
				setInterceptEnabled(false);
				FragmentLauncher.openAppDetail(context, packageName);
				if (loginTip != null) {
					deleteContainer.removeView(loginTip);
				}
				deleteContainer.setVisibility(View.GONE);
			}

			@Override
			public void onClose() {
				setInterceptEnabled(false);
				if (loginTip != null) {
					deleteContainer.removeView(loginTip);
				}
				deleteContainer.setVisibility(View.GONE);
			}
		});
		deleteContainer.addView(loginTip);
	}

	public void applyTemplateByName(String keyName) {
		applyTemplate(keyName, (String) null);
	}

	public void applyTemplate(String keyName, String shareCode) {
		// Empty names are ignored, so hasTemplate stays unchanged.
		if (TextUtils.isEmpty(keyName)) {
			return;
		}
		hasTemplate = true;
		KeyMappingData mappingData = getRecommendMapping();
		mappingData.setScale(scale);
		KeyMappingData.JoystickTemplate joystickTemplate;
		// With a share code, the template is looked up by that code and then renamed to keyName.
		// Without one, it is looked up by keyName itself.
		if (!TextUtils.isEmpty(shareCode)) {
			joystickTemplate = findTemplate(mappingData, shareCode);
			joystickTemplate.setTemplateName(keyName);
		} else {
			joystickTemplate = findTemplate(mappingData, keyName);
		}
		if (joystickTemplate != null) {
			KeyMappingData.KeyTemplate keyTemplate = joystickTemplate.getKeyTemplate();
			saveTemplate(joystickTemplate, keyTemplate, false);
		}
	}

	/**
	 * The template is applied to the mapper and stored locally before any network call, so a
	 * failed upload leaves the local change in place. cloudSave true edits the existing cloud
	 * entry by id and md5. False adds a new entry and, on success, a new list item.
	 */
	private void saveTemplate(
			final KeyMappingData.JoystickTemplate joystickTemplate,
			KeyMappingData.KeyTemplate keyTemplate, final boolean cloudSave) {
		if (keyTemplate != null) {
			joystickTemplate.setKeyTemplate(keyTemplate);
		} else {
			LogUtils2.logDebug("XXXXXXXXXXXXXXX", "找不到模板");
			return;
		}

		KeyMappingData.KeyTemplate normalizedTemplate = keyTemplate;
		// In mode 3, unsupported keys are stripped first, so both the mapper and the stored copy
		// get the reduced template.
		if (mode == 3) {
			normalizedTemplate = StringHelper.stripUnsupportedKeys(normalizedTemplate);
		}
		keyMapper.applyKeyTemplate(normalizedTemplate);

		// Mode 4 stores with 2000 and every other mode with 4000. This must stay paired with
		// whatever reads these values back.
		if (mode == 4) {
			syncManager.saveTemplate(packageName, normalizedTemplate, 2000);
		} else {
			syncManager.saveTemplate(packageName, normalizedTemplate, 4000);
		}

		ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>> callback = new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {

			@Override
			public void onResponse(String response, int id) {
				super.onResponse(response, id);
				LogUtils2.logDebug("response : " + StringUtils.toLogString(response));
			}

			@Override
			public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> t,
					boolean isFull) {
				// On success the server's md5, id and times are copied onto the template. Model
				// and handle names are replaced only when non-empty. The md5 is recorded as the
				// selected template under the mode-suffixed package key.
				CloudKeyNewMd5Bean keyNewMd5Bean = t.getData();
				if (keyNewMd5Bean != null) {
					joystickTemplate.setModifyTime(keyNewMd5Bean
							.getModifyTime());
					joystickTemplate.setTemplateMd5(keyNewMd5Bean.getNewMd5());
					joystickTemplate.setTemplateId(keyNewMd5Bean
							.getTemplateId());
					joystickTemplate.setCreateTime(keyNewMd5Bean
							.getCreateTime());
					if (!TextUtils.isEmpty(keyNewMd5Bean.getModelName())) {
						joystickTemplate
								.setModelName(keyNewMd5Bean.getModelName());
					}
					if (!TextUtils.isEmpty(keyNewMd5Bean.getHandleName())) {
						joystickTemplate
								.setHandleName(keyNewMd5Bean.getHandleName());
					}
					String packNameKey = InputModeUtils.withModeSuffix(packageName);
					KeySelectedTemplate.getInstance().saveTemplateName(packNameKey, keyNewMd5Bean.getNewMd5());
				}
				// Runs even when the response carries no data, so the template is saved and the
				// list reloaded either way.
				syncManager.saveTemplate(packageName, joystickTemplate);

				if (myTemplateView != null) {
					if (!cloudSave) {
						myTemplateView.addKeyItem(joystickTemplate
								.getTemplateName());
					}
					myTemplateView.setSelectKeyBean(null);
					myTemplateView.reload();
				}
			}

			@Override
			public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> result) {
				ToastUtils.showReplacingToast(result.getMsg());
			}

			@Override
			public void onErrorCode(int code) {
				super.onErrorCode(code);
				ToastUtils
						.showReplacingToast("云键位同步失败！");
			}
		};
		// The upload body holds only this one template, wrapped in the package's mapping data.
		KeyMappingData recommendMapping = getMappingData();
		ArrayList<KeyMappingData.JoystickTemplate> joystickTemplates = new ArrayList<KeyMappingData.JoystickTemplate>();
		joystickTemplates.add(joystickTemplate);
		recommendMapping.setJoystickTemplateList(joystickTemplates);
		if (cloudSave) {
			ApiClient.getInstance().editUserKey(
					joystickTemplate.getTemplateId(),
					joystickTemplate.getTemplateMd5(),
					new Gson().toJson(recommendMapping), callback);
		} else {
			// The source is "3" while the virtual toggle is on and "1" otherwise.
			String source = "1";
			if (BluetoothDeviceUtils.isVirtualToggleOn()) {
				source = "3";
			}
			ApiClient.getInstance().addUserKey(
					source, DeviceInfo2.getModel(),
					AppState.userIdText, new Gson().toJson(recommendMapping),
					callback);
		}
	}

	/**
	 * The game name stays empty when the package cannot be resolved. The template list starts
	 * empty, so callers must fill it.
	 */
	private KeyMappingData getMappingData() {
		String gameId = PackageIdCache.getInstance().getGameIdByPackage(packageName);
		KeyMappingData recommendMapping = new KeyMappingData();
		recommendMapping.setPackName(packageName);
		recommendMapping.setGameId(gameId);
		ApplicationInfo info = null;
		try {
			info = getContext().getPackageManager().getApplicationInfo(packageName, 0);
		} catch (Exception e) {
			// package not found: the game name stays empty
		}
		CharSequence gameName = info != null ? getContext().getPackageManager()
				.getApplicationLabel(info) : "";
		recommendMapping.setGameName((String) gameName);
		ArrayList<KeyMappingData.JoystickTemplate> joystickTemplates = new ArrayList<KeyMappingData.JoystickTemplate>();
		recommendMapping.setJoystickTemplateList(joystickTemplates);
		return recommendMapping;
	}

	/**
	 * Never returns null. When no name matches, it returns an empty template whose key template is
	 * null, so saveTemplate logs and stops. keyName must be non-null because it is the receiver of
	 * equals.
	 */
	private KeyMappingData.JoystickTemplate findTemplate(
			KeyMappingData mappingData, String keyName) {
		KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
		for (KeyMappingData.JoystickTemplate tempTemplate : mappingData
				.getJoystickTemplateList()) {
			if (keyName.equals(tempTemplate.getTemplateName())) {
				joystickTemplate
						.setTemplateName(tempTemplate.getTemplateName());
				joystickTemplate.setDescription(tempTemplate.getDescription());
				joystickTemplate.setKeyTemplate(tempTemplate.getKeyTemplate());
				break;
			}
		}
		return joystickTemplate;
	}

	/**
	 * Mode 4 reads the virtual table, mode 2 the single table, and every other mode the general
	 * table. Returns null when the table is absent or has no entry for the package.
	 */
	private KeyMappingData getRecommendMapping() {
		if (mode == 4) {
			if (InjectKeyManager.virtualRecommendMappings != null) {
				return InjectKeyManager.virtualRecommendMappings.get(packageName);
			}
		} else if (mode == 2) {
			if (InjectKeyManager.singleRecommendMappings != null) {
				return InjectKeyManager.singleRecommendMappings.get(packageName);
			}
		} else {
			if (InjectKeyManager.recommendMappings != null) {
				return InjectKeyManager.recommendMappings.get(packageName);
			}
		}
		return null;
	}

	/**
	 * The text is hidden again after 1500 ms. A null tip shows as "null".
	 */
	private void showToast(String tip) {
		tipTextView.setText("" + tip);
		tipTextView.setVisibility(View.VISIBLE);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				tipTextView.setVisibility(View.GONE);
			}
		}, 1500);
	}

	public interface ActionCallback {
		void onAction();
	}
}
