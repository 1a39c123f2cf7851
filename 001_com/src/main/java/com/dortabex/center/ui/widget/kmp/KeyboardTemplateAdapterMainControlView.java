/*
 * A key-mapping editor view that works on key templates held by the inherited adapter, drawing on
 * its mapping, template, copy-key and storage managers. The constructor runs a fixed setup
 * sequence and registers this view as the adapter's long-click, touch, drag and drop listener.
 * Touches, long clicks and quick taps arrive on key views identified by their Integer tag and are
 * routed to drag views, tips, drag-operation dialogs or an attribute panel. Template callbacks
 * select, reset, save and apply templates; applying collects key positions, sends them to the
 * inject manager and stores them as the package's last template. Otto subscribers relay gamepad
 * key events as rocker events and show toast texts.
 */
package com.dortabex.center.ui.widget.kmp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattKeyboardEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.business.otto.ToastContentEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.base.BaseKeyboardTemplateAdapterControlView;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingDialog;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;
import com.dortabex.center.ui.widget.kmp.controller.KeyBitmapCache;
import com.dortabex.center.ui.widget.kmp.controller.KeyIdSet;
import com.dortabex.center.ui.widget.kmp.controller.KeyViewStore;
import com.dortabex.center.ui.widget.kmp.listener.MappingActions;
import com.dortabex.center.ui.widget.kmp.listener.OnItemChangeListener;
import com.dortabex.center.ui.widget.kmp.listener.ViewTouchListener;
import com.dortabex.center.ui.widget.kmp.mapping.AttributeChangeParameter;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.SettingParameter;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.ui.widget.kmp.singleview.KeyboardAttributeSingleView;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.SmallKeySettingsSaver;
import com.dortabex.center.utils.StringHelper;

import java.util.List;

public class KeyboardTemplateAdapterMainControlView extends
		BaseKeyboardTemplateAdapterControlView implements
		View.OnLongClickListener, KeyBoardDragView.DropListener, ViewTouchListener, MappingActions {

	/**
	 * Created on the first quick tap and reused afterwards; its change listener is replaced on
	 * every tap.
	 */
	private KeyboardAttributeSingleView attributeView;

	public KeyboardTemplateAdapterMainControlView(Context context) {
		this(context, null);
	}

	public KeyboardTemplateAdapterMainControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Setup order: cloud keys are requested and listeners bound first, then the mapping manager
	 * loads its template, layout and key config are prepared, the current template is applied, and
	 * the first-entry guide comes last.
	 */
	public KeyboardTemplateAdapterMainControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		resetKeyState();
		bindViewListeners();
		initMappingManager();
		updateTempLayout();
		initKeyConfigView();
		applyCurrentTemplate();
		showGuideIfFirstEnter();
	}

	private void resetKeyState() {
		adapter.getMyTemplateManager().requestCloudKeys();
	}

	private void bindViewListeners() {
		adapter.setOnKeyLongClickListener(this);
		adapter.setViewTouchListener((ViewTouchListener) this);
		adapter.setDropListener((KeyBoardDragView.DropListener) this);
		adapter.setDragListener(this);
		adapter.setDropListener((KeyBoardDragView.DropListener) this);
	}

	private void initMappingManager() {
		adapter.getMappingManager().loadTemplate();
	}

	/**
	 * Returns without changes when the template info, its joystick template or that template's key
	 * template is missing.
	 */
	private void applyCurrentTemplate() {
		TemplateInfo templateInfo = adapter.getTemplateInfo();
		if (templateInfo == null || templateInfo.getJoystickTemplate() == null
				|| templateInfo.getJoystickTemplate().getKeyTemplate() == null) {
			return;
		}
		logTemplateJson(templateInfo.getJoystickTemplate().getKeyTemplate());
		applyTemplate(templateInfo.getJoystickTemplate().getKeyTemplate());
	}

	/**
	 * Clears the changed flag last, so a template that has just been applied starts with no
	 * pending edits.
	 */
	private void applyTemplate(KeyMappingData.KeyTemplate template) {
		hideAllMappingPanels();
		adapter.getMappingManager().refreshKeys();
		loadTemplate(template);
		hideKeyboardSetting();
		adapter.setChanged(false);
	}

	private void loadTemplate(KeyMappingData.KeyTemplate template) {
		adapter.getMappingManager().applyTemplate(template);
	}

	/**
	 * Serializes the template with Gson so the applied key layout shows up in full in the log.
	 */
	private void logTemplateJson(KeyMappingData.KeyTemplate template) {
		logEvent("logApplyTemplateJson", new Gson().toJson(template));
	}

	/**
	 * Only tags 9005 to 9010 have a tip, and tip resources are not in tag order (9008 shows tip 5,
	 * 9010 tip 4); any other tag shows nothing.
	 */
	private void showLongClickTip(int keyViewId) {
		switch (keyViewId) {
		case 9005:
			onTitle(StringHelper.getStringRes(R.string.mouse_long_tip_1));
			break;
		case 9006:
			onTitle(StringHelper.getStringRes(R.string.mouse_long_tip_2));
			break;
		case 9007:
			onTitle(StringHelper.getStringRes(R.string.mouse_long_tip_3));
			break;
		case 9008:
			onTitle(StringHelper.getStringRes(R.string.mouse_long_tip_5));
			break;
		case 9009:
			onTitle(StringHelper.getStringRes(R.string.mouse_long_tip_6));
			break;
		case 9010:
			onTitle(StringHelper.getStringRes(R.string.mouse_long_tip_4));
			break;
		default:
			break;
		}
	}

	/**
	 * 长按事件
	 */
	@Override
	public boolean onLongClick(View v) {
		// The view must carry an Integer tag; a null tag fails when it is unboxed. Tag 9009 only
		// shows its tip and gets no drag-operation dialog.
		showLongClickTip((Integer) v.getTag());
		if ((Integer) v.getTag() != 9009) {
			showDragOpDialog(v, -1);
		}
		return true;
	}

	@Override
	protected void onDialogContainerClick(View containerView) {
		logEvent("dialogViewContainerOnClick", "dialogViewContainerOnClick");
		super.onDialogContainerClick(containerView);
		if (dragOpDialog != null) {
			dragOpDialog.dismiss();
		}
	}

	@Override
	protected void onDragContainerClick(View containerView) {
		// With the key configuration page showing, a click on the drag container goes through
		// onRefresh and opens the save confirmation.
		super.onDragContainerClick(containerView);
		logEvent("dragViewContainerOnClick", "dragViewContainerOnClick");
		if ("keyConfig".equals(getCurrentMappingSinglePageTag())) {
			onRefresh();
		}
	}

	@Override
	protected void onDragOpAction(View v, int action) {
		// After the base handling, the touched key view is copied by the copy-key manager.
		super.onDragOpAction(v, action);
		adapter.getCopyKeyManager().copyKey(v);
	}

	@Override
	protected void onDragOpCancel(View v, int action) {
		super.onDragOpCancel(v, action);
		// Copies are tracked under the view tag plus 4000, so tag 9005 checks 13005. If a copy
		// exists, the view is detached later in onCopyKeyDeleted, once the delete dialog ends.
		if (adapter.getCopyKeyManager().containsCopy(((int) v.getTag() + 4000))){
			showDeleteCopyDialog(v);
		} else {
			detachMappingView(v);
		}
	}

	@Override
	protected void onCopyKeyDeleted(View v) {
		// Ends the path that starts in onDragOpCancel when a copy existed: the view is detached
		// only after its copy is deleted.
		super.onCopyKeyDeleted(v);
		detachMappingView(v);
	}

	@Override
	public void onMove(View v) {
		onViewMove();
	}

	@Override
	public void onUp(View v) {
		onViewUp();
	}

	@Override
	public void onTap(View view, float x, float y) {

	}

	@Override
	public void onQuickTap(View v, float x2, float y2) {
		// Uses the tag "keyAttribute", the same tag passed to showSingleViewDialog below.
		if (attributeView == null) {
			attributeView = new KeyboardAttributeSingleView(getContext(),
					"keyAttribute", adapter);
		}
		// Both callbacks restore frameStatus, which is captured after this tap, so the intercept
		// status goes back to its value before the panel was opened.
		attributeView.setKeySettingViewOperateListener(new OnItemChangeListener() {

			@Override
			public void onAdd(AttributeChangeParameter parameter) {
				setInterceptFrameContainerStatus(frameStatus);
			}

			@Override
			public void onRemove(AttributeChangeParameter parameter) {
				int key = parameter.getKey();
				// Key type 1 is a multi-function key: its selection and stored name are updated.
				// Type 2 is a copied normal key, stored in the key config map. Any other type only
				// restores the status.
				if (parameter.getKeyType() == 1) {
					KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) parameter
							.getObj();
					updateMultiKeySelection(multiFunctionKey.getKeyMode(), key);
					setMappingParam(parameter.getKeyName(), key);
				} else if (parameter.getKeyType() == 2) {
					KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) parameter
							.getObj();
					copyNormalKey(parameter.getKey(), copyNormalKey);
					updateMultiKeySelection(copyNormalKey.getKeyMode(), key);
				}
				setInterceptFrameContainerStatus(frameStatus);
			}
		});
		attributeView.onItemClick(v);
		// Captured before the status is overridden below, because the listener callbacks restore
		// this saved value.
		frameStatus = getCurrentInterceptFrameContainerStatus();
		// The names Key_Mouse_Rocker and Key_Keyboard_Dir get intercept status 18; every other
		// key, including an unmapped tag, gets 2.
		String keyName = adapter.getKeyNameMap().get((Integer) v.getTag());
		if (keyName != null
				&& (keyName.equals("Key_Mouse_Rocker") || keyName
				.equals("Key_Keyboard_Dir"))) {
			setInterceptFrameContainerStatus(18);
		} else {
			setInterceptFrameContainerStatus(2);
		}
		showSingleViewDialog(attributeView, "keyAttribute");
	}

	@Override
	public void onZoom(View v, int zoom) {
		setViewPosition(v, zoom);
	}

	@Override
	public void onReset() {
		// Replaces the template info with a new local one, and shows the name 默认模板 ("default
		// template") when a name view exists.
		releaseResources();
		setKeyConfigTab(1);
		adapter.setTemplateInfo(new TemplateInfo.Builder().buildLocal());
		if (adapter.getTemplateNameView() != null) {
			adapter.getTemplateNameView().onText("默认模板");
		}
		logEvent("create TemplateInfo",
				new Gson().toJson(adapter.getTemplateInfo()));
	}

	@Override
	public void onActionSelected(SettingParameter parameter) {
		SmallKeySettingsSaver.applySettings(getContext(),parameter);
	}

	@Override
	public void onFinish() {
		// When logged in, a mode-one template is saved only if the cloud key list exists and holds
		// fewer than 30 entries: 29 saves, while 30 or a null list opens the maxKeyCount dialog
		// and nothing is applied. Other modes save without a limit. When logged out nothing is
		// saved, but the template is still applied.
		TemplateInfo templateInfo = adapter.getTemplateInfo();
		logEvent("saveToMyKeyAndApply TemplateInfo",
				new Gson().toJson(templateInfo));
		List<CloudKeyBean> keyBeans = adapter.getCloudKeys();
		if (adapter.isLoggedIn()) {
			if (templateInfo.isModeOne()) {
				if (keyBeans != null && keyBeans.size() < 30) {
					adapter.getMyTemplateManager().saveTemplateByMode(templateInfo);
					onTemplateSaved(templateInfo);
				} else {
					adapter.getDragListener().showDialog(null, "maxKeyCount");
				}
			} else {
				adapter.getMyTemplateManager().saveTemplateByMode(templateInfo);
				onTemplateSaved(templateInfo);
			}
		} else {
			onTemplateSaved(templateInfo);
		}
	}

	/**
	 * Shows the saved name, then applies the current layout through onShow.
	 */
	private void onTemplateSaved(TemplateInfo templateInfo) {
		if (adapter.getTemplateNameView() != null) {
			adapter.getTemplateNameView().onText(templateInfo.getTemplateName());
		}
		onShow();
	}

	@Override
	public void onCancel() {
		// Logged-out users get only the log entry; saving and the switch to tab 2 need a login.
		TemplateInfo templateInfo = adapter.getTemplateInfo();
		logEvent("saveAsMyToKey TemplateInfo",
				new Gson().toJson(templateInfo));
		if (adapter.isLoggedIn()){
			adapter.getMyTemplateManager().saveTemplateByMode(templateInfo);
			setKeyConfigTab(2);
		}
	}

	@Override
	public void onShow() {
		// In direction mode, unsupported keys are stripped before the template is sent and stored.
		// Any template not of type three clears the recommendKeyTry preference. onRefresh then
		// opens the save confirmation.
		KeyMappingData.KeyTemplate keyTemplate = adapter.getMappingManager().collectPositions();
		if (BluetoothDeviceUtils.isDirectionMode()) {
			keyTemplate = StringHelper.stripUnsupportedKeys(keyTemplate);
		}
		KeyboardInjectManager.getInstance().sendTemplate(keyTemplate);
		adapter.getTemplateDbManager().saveLastTemplate(adapter.getPackageName(), keyTemplate, 3000);
		adapter.setAppliedTemplateInfo(adapter.getTemplateInfo());
		logEvent("applyKeyTemplate", new Gson().toJson(adapter.getTemplateInfo()));
		adapter.setChanged(false);
		if (!adapter.loadTemplate().isTypeThree()) {
			DefaultPrefs.getInstance().putString("recommendKeyTry", "");
		}
		onRefresh();
	}

	@Override
	public void onTemplateSelected(TemplateInfo templateInfo) {
		logEvent("displayKeyTem  TemplateInfo",
				new Gson().toJson(templateInfo));
		// Only types 1 and 2 get a factory joystick template when none is set; other types must
		// already carry one, because it is dereferenced below.
		if (templateInfo.getType() == 2 || templateInfo.getType() == 1) {
			if (templateInfo.getJoystickTemplate() == null) {
				templateInfo.setJoystickTemplate(adapter.getTemplateFactory().createJoystickTemplate());
			}
		}
		adapter.setTemplateInfo(templateInfo);
		// Without a name view, the temporary layout is rebuilt instead.
		if (adapter.getTemplateNameView() != null) {
			adapter.getTemplateNameView().onText(templateInfo.getTemplateName());
		} else {
			updateTempLayout();
		}
		applyTemplate(templateInfo.getJoystickTemplate().getKeyTemplate());
	}

	@Override
	public void onHide() {
		releaseResources();
	}

	@Override
	public void onRefresh() {
		// Logs whether the template was modified, then shows the save confirmation every time,
		// even when nothing changed.
		logEvent("close", String.valueOf(adapter.isModified()));
		showSaveConfirmDialog();
	}

	/**
	 * Callers pass the key code as keyType, so names are stored per key.
	 */
	protected void setMappingParam(String action, int keyType) {
		adapter.getKeyNameStore().putName(keyType, action);
	}

	/**
	 * The entry is keyed by the copy's own name, so a later copy with the same name replaces it.
	 */
	protected void copyNormalKey(int key, KeyMappingData.CopyNormalKey copy) {
		adapter.getKeyConfigMap().put(copy.getKeyName(), copy);

	}

	/**
	 * Key mode 3 adds the key once, with no duplicates; any other mode removes it. The Integer
	 * cast makes remove work on the value, not on an index.
	 */
	protected void updateMultiKeySelection(int keyMode, int key) {
		List<Integer> mList = adapter.getSelectedKeys();
		if (keyMode == 3) {
			if (!mList.contains(key)) {
				mList.add(key);
			}
		} else {
			mList.remove((Integer) key);
		}
	}

	@Override
	public void onTitle(String title) {
		showToast(title);
	}

	@Override
	public void onMessage(String title, String message) {

	}

	@Override
	public void showSingleViewDialog(
			BaseMappingSingleView singleView, String tag) {
		super.showSingleViewDialog(singleView, tag);
	}

	@Override
	public void showDialog(BaseMappingDialog mappingDialog, String tag) {
		super.showDialog(mappingDialog, tag);
	}

	@Override
	public void onDrop(View view) {

	}

	@Override
	public void onKeyBind(int key, DragViewParameter parameter) {
		recordMappedKey(parameter);
		setKeyVisibility(parameter.getKeyCode(), false);
	}

	@Override
	public void onMappingAdded(DragViewParameter parameter, boolean checkVisibility, boolean timerRemovable) {
		recordMappedKey(parameter);
		if (checkVisibility) {
			setKeyVisibility(parameter.getKeyCode(), timerRemovable);
		}
	}

	@Override
	public void onDown(View view) {

	}

	@Override
	public void onToast(String toast) {

	}

	@Override
	public boolean onViewTouch(View v, MotionEvent event) {

		return handleTouch(v, event);
	}

	/**
	 * Unboxes the view tag as the key id. Any exception, such as a missing tag or key view, is
	 * printed and swallowed, and the touch is always reported as consumed.
	 */
	public boolean handleTouch(View v, MotionEvent event) {
		try {
			int id = (int) v.getTag();
			dispatchTouchAction(event.getAction(), id, event);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void dispatchTouchAction(int action, int id, MotionEvent event) {
		KeyViewStore store = adapter.getKeyViewStore();
		KeyIdSet idSet = adapter.getKeyIdSet();
		KeyBoardDragView mInjectView = store.getKeyView(id);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Pressing 9010 while the rocker is hidden adds four ids to the key set; pressing
				// 9009 without a visible cursor shows a tip but still proceeds. Every press makes
				// the key visible before forwarding the event.
				if (id == 9010 && !store.isRockerVisible()) {
					// Android key codes for W, S, A and D
					idSet.addId(51);
					idSet.addId(47);
					idSet.addId(29);
					idSet.addId(32);
				}
				if (id == 9009 && !store.isCursorVisible()) {
					onTitle(StringHelper.getStringRes(R.string.keyboard_no_set));
				}
				setKeyVisibility(id, true);
				mInjectView.onTouchEvent(event);
				break;
			// Only the exact MOVE and UP actions are forwarded; cancel and pointer actions, which
			// carry other action values, are dropped.
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				mInjectView.onTouchEvent(event);
				break;
		}
	}

	/**
	 * 蓝牙游戏手柄事件
	 * @param gattKeyboardEvent
	 */
	@Subscribe
	public void dispatchGattKeyboardEvent(GattKeyboardEvent gattKeyboardEvent) {
		// Events without a gamepad bean are ignored. The key name may be null when the code is
		// unmapped, and it is posted as it is together with the rocker flag.
		try {
			GamepadBean bean = gattKeyboardEvent.getGamepadBean();
			if (bean != null) {
				adapter.getMouseListener().bindGamepadKey(bean);
				String keyName = adapter.getKeyNameMap().get(bean.getKeyCode());
				boolean isRocker = adapter.getKeyLabelResolver().containsName(keyName);
				BusProvider.post(new RockerEvent(keyName, isRocker, bean));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the event's content as a toast; a null event is ignored.
	 */
	@Subscribe
	public void toastContent(ToastContentEvent contentEvent) {
		if (contentEvent != null) {
			onTitle(contentEvent.getContent());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the shared key bitmap cache after the base detach.
		super.onDetachedFromWindow();
		KeyBitmapCache.getInstance(getContext()).clearCache();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
