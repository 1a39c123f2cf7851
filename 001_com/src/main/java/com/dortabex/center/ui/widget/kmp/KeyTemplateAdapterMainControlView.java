/*
 * Drives the key-mapping editor screen. On construction it builds the editor from the stored
 * template, then reacts to touches, drags, long clicks and attribute edits on the placed key
 * views, and sends the displayed template for injection when the user applies it. Almost all state
 * lives in the shared config object from the base class (template info, key data map, drag views
 * and managers), so the handlers read and write through it instead of through fields here. Gamepad
 * input arrives through dispatchKeyEvent and through two bus subscriptions; each passes the key
 * code and action to the size-changed listener.
 */
package com.dortabex.center.ui.widget.kmp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.InjectJoystickEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.fwTouch.convert.gamepad.FloatBallHelper;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.widget.DirectionDragView;
import com.dortabex.center.ui.widget.DragAutoTextView;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.FpsVirtualSwitchView;
import com.dortabex.center.ui.widget.TeamView;
import com.dortabex.center.ui.widget.kmp.base.BaseKeyTemplateAdapterControlView;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingDialog;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;
import com.dortabex.center.ui.widget.kmp.listener.MappingActions;
import com.dortabex.center.ui.widget.kmp.listener.OnItemChangeListener;
import com.dortabex.center.ui.widget.kmp.listener.ViewTouchListener;
import com.dortabex.center.ui.widget.kmp.direction.TeamKeyManager;
import com.dortabex.center.ui.widget.kmp.editor.TemplateHighlighter;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.AttributeChangeParameter;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.SettingParameter;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.ui.widget.kmp.singleview.KeyAttributeSingleView;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.SmallKeySettingsSaver;
import com.dortabex.center.utils.StringHelper;

import java.util.List;

public class KeyTemplateAdapterMainControlView extends BaseKeyTemplateAdapterControlView implements
        View.OnLongClickListener, DirectionDragView.OnDirectionListener, DragAutoTextView.OnDragListener, DragView.OnDragActionListener, ViewTouchListener, MappingActions {
    private KeyAttributeSingleView keyAttributeView;
    /**
     * Key index stored on a down event in routeTouchEvent and reused for the up, move and cancel
     * events that follow, so they reach the same drag view; it starts at -2 before any down event.
     */
    private int pressedKeyIndex = -2;
    public int viewMode = 1;


    @Override
    public void onDragStart(DragAutoTextView dragAutoTextView, int x, int y) {

    }

    /**
     * onDown, onOneClick and onDrop do nothing here; presses on key views are routed through
     * onViewTouch and clicks through onClickView.
     */
    @Override
    public void onDown(View v) {

    }

    @Override
    public void onOneClick(View v) {

    }

    @Override
    public void onDrop(View v) {

    }

    public KeyTemplateAdapterMainControlView(Context context) {
        this(context, null);
    }

    public KeyTemplateAdapterMainControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The steps run in sequence: listeners are registered and the template manager loaded before
     * key views and drag views are built, then the current template is laid onto them, the
     * direction-mode flag is logged and the first-entry guide comes last.
     */
    public KeyTemplateAdapterMainControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
        registerListeners();
        initTemplateManager();
        updateTempLayout();
        initKeyConfigView();
        initDragViews();
        loadCurrentTemplate();
        logEvent("KeyTemplateAdapterMainControlView", "isDir \uff1a "+BluetoothDeviceUtils.isDirectionMode());
        showGuideIfFirstEnter();
    }

    /**
     * Asks the user-template manager for the cloud key list; onFinish later reads the cloud keys
     * from config to cap mode-one saves.
     */
    private void initState() {
        config.getMyTemplateManager().requestCloudKeys();
    }

    /**
     * Points the long-click, direction, drag-action, view-touch, drag and drag-auto-text listener
     * slots in config at this view; the callbacks further down are the receiving end.
     */
    private void registerListeners() {
        config.setLongClickListener(this);
        config.setDirectionListener(this);
        config.setDragActionListener(this);
        config.setViewListener(this);
        config.setDragListener(this);
        config.setDragAutoTextListener(this);
    }

    private void initTemplateManager() {
        config.getTemplateManager().loadTemplate();
    }

    /**
     * Returns without touching the views when the template info, its joystick template or its key
     * template is missing, so the editor then shows only what the earlier setup built.
     */
    private void loadCurrentTemplate() {
        TemplateInfo templateInfo = config.getTemplateInfo();
        if (templateInfo == null || templateInfo.getJoystickTemplate() == null ||
                templateInfo.getJoystickTemplate().getKeyTemplate() == null) {
            return;
        }
        logTemplateJson(templateInfo.getJoystickTemplate().getKeyTemplate());
        applyKeyTemplate(templateInfo.getJoystickTemplate().getKeyTemplate());
    }

    /**
     * Rebuilds the editor from a key template. Old views are removed and the manager's mapping is
     * reset first so keys from the previous template do not survive. The template then fills the
     * manager, and views are created, refreshed, bound and laid out. The modified flag is cleared
     * last because loading a template is not an edit.
     */
    private void applyKeyTemplate(KeyMappingData.KeyTemplate template) {
        removeKeyViews();
        config.getTemplateManager().resetMapping();
        applyTemplateToManager(template);
        loadKeyViews();
        refreshKeyViews();
        bindKeyTemplate(template);
        layoutKeyViews();
        config.setModified(false);
    }

    private void applyTemplateToManager(KeyMappingData.KeyTemplate template) {
        config.getTemplateManager().applyTemplate(template);
    }


    /**
     * Sends what is on screen to the injection side: the displayed template is logged, sent
     * through InjectKeyManager, stored as the last template and recorded as the applied template
     * info, and the modified flag is cleared; onRefresh at the end opens the save confirm dialog.
     */
    private void applyTemplate() {
        backupSelectedKey();
        KeyMappingData.KeyTemplate keyTemplate = getCurrentDisplayKeyTemplate();
        // Only template id 3 has its keys filtered through StringHelper before being sent.
        if (config.getTemplateId() == 3) {
            keyTemplate = StringHelper.stripUnsupportedKeys(keyTemplate);
        }
        logTemplateJson(keyTemplate);
        InjectKeyManager.getInstance().sendKeyTemplate(keyTemplate);
        setLastTemplate(keyTemplate);
        config.setAppliedTemplateInfo(config.getTemplateInfo());
        logEvent("applyTemplate", new Gson().toJson(config.getTemplateInfo()));
        config.setModified(false);
        // The recommendKeyTry preference is blanked unless the loaded template is type three.
        if (!config.loadTemplate().isTypeThree()) {
            DefaultPrefs.getInstance().putString("recommendKeyTry", "");
        }
        onRefresh();
    }

    /**
     * Without an account name, the mode-suffixed template name is saved with an empty selection,
     * which clears the selected-template record for that name.
     */
    private void backupSelectedKey() {
        if (!hasAccountName()) {
            String templateName = InputModeUtils.withModeSuffix(config.getTemplateName());
            KeySelectedTemplate.getInstance().saveTemplateName(templateName, "");
            logEvent("clearSelectedTemp", templateName);
        }
    }

    private void logTemplateJson(KeyMappingData.KeyTemplate keyTemplate) {
        logEvent("logApplyTemplateJson", new Gson().toJson(keyTemplate));
    }

    /**
     * Delay chosen by template id: 4 gives 2000, 2 gives 1000 and any other id 4000, so id 3 saves
     * with 4000.
     */
    private void setLastTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        int delay = config.getTemplateId() ==
                4 ? 2000 : config.getTemplateId()
                == 2 ? 1000 : 4000;
        config.getTemplateDbManager().saveLastTemplate(AppState.selectedTag, keyTemplate, delay);
    }



    private void handleLongClick(View v, int layoutIndex) {
        showDragOpDialog(v, layoutIndex);
    }

    /**
     * Direction views pass their own index to the drag-op dialog and any other view passes -1.
     * Returning true consumes the long press, so Android does not fire a normal click after it.
     */
    @Override
    public boolean onLongClick(View v) {
        logEvent("onLongClick", v.toString());
        if (v instanceof DirectionDragView) {
            DirectionDragView directionDragView = (DirectionDragView) v;
            logEvent("onLongClick DirectionDragView", String.valueOf(directionDragView.getIndex()));
            handleLongClick(v, directionDragView.getIndex());
        } else {
            handleLongClick(v, -1);
        }
        return true;
    }

    @Override
    protected void onDialogViewContainerClick(View v) {
        logEvent("dialogViewContainerOnClick", "dialogViewContainerOnClick");
        super.onDialogViewContainerClick(v);
        // The drag-op dialog is dismissed only when one has been created.
        if (dragOpDialog != null) {
            dragOpDialog.dismiss();
        }
    }

    @Override
    protected void onDragViewContainerClick(View v) {
        super.onDragViewContainerClick(v);
        logEvent("dragViewContainerOnClick", "dragViewContainerOnClick");
        // A click on the empty drag area triggers onRefresh (the save confirm dialog) only while
        // the key config page is the current single page.
        if ("keyConfig".equals(getCurrentMappingSinglePageTag())) {
            onRefresh();
        }
    }

    @Override
    protected void onDragOpAction(View view, int actionId) {
        super.onDragOpAction(view, actionId);
        // After the base handling, the copied key is pasted onto the view whatever actionId is.
        config.getCopyKeyManager().pasteKey(view);
    }

    @Override
    protected void onDragOpCancel(View view, int position) {
        super.onDragOpCancel(view, position);
        // Direction views are deleted as a whole: positions below 4 delete the drag view stored
        // under 1009 and higher positions the one under 1015, not the tapped part.
        if (view instanceof DirectionDragView) {
            DragView drag = position < 4 ? (DragView) config.getDragViews().get(1009) : (DragView) config.getDragViews().get(1015);
            deleteKeyView(drag);
            return;
        }
        // The view's tag plus 2000 is the id of that key's copy, so a view tagged 5 checks copy
        // 2005; if that copy is placed the user is asked first, otherwise the key is deleted at
        // once.
        if (config.getCopyKeyManager().isKeyPlaced(((Integer) view.getTag()) + 2000)) {
            showDeleteCopyDialog(view);
        } else {
            deleteKeyView(view);
        }
    }

    @Override
    protected void onCopyKeyDeleted(View view) {
        super.onCopyKeyDeleted(view);
        deleteKeyView(view);
    }

    /**
     * Each move notifies the base, then resets the rocker default for the key named by the view's
     * tag.
     */
    @Override
    public void onMove(View view) {
        super.onViewMove();
        setRockerDefault(getKeyNameByTag((int) view.getTag()));
    }

    @Override
    public void onUp(View view) {
        super.onViewUp();
        setDirectionPosition(view);
    }

    /**
     * Opens the attribute editor for a key. The single view is built once and reused, but its
     * listener is replaced on every click. The current intercept status is saved in frameStatus,
     * then switched to 18 for the two rocker keys or 2 for others, and both listener callbacks put
     * the saved value back.
     */
    @Override
    public void onClickView(View view) {
        if (keyAttributeView == null) {
            keyAttributeView = new KeyAttributeSingleView(getContext(),
                    "keyAttribute", config);
        }
        keyAttributeView.setKeySettingViewOperateListener(new OnItemChangeListener() {
            @Override
            public void onAdd(AttributeChangeParameter parameter) {
                setInterceptFrameContainerStatus(frameStatus);
                if (parameter != null) {
                    if (parameter.getKeyType() == 3) {
                        KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) parameter.getObj();
                        config.getDragHandler().updateRockerView(parameter.getKeyName(),
                                parameter.getKey(),
                                parameter.getDirection(),
                                rocker);
                    } else if (parameter.getKeyType() == 2) {
                        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) parameter.getObj();
                        addCopyKey(parameter.getKey(), copyNormalKey);
                    }
                }
            }

            @Override
            public void onRemove(AttributeChangeParameter parameter) {
                if (parameter.getKeyType() == 1) {
                    // A type 1 removal writes the multi-function key back into the data map and
                    // marks the key's mode on its view before the views are refreshed.
                    KeyMappingData.MultiFunctionKey keyValue = (KeyMappingData.MultiFunctionKey) parameter.getObj();
                    config.getKeyDataMap().put(parameter.getKeyName(), keyValue);
                    new TemplateHighlighter(config).highlightTemplate(parameter.getKeyName(), parameter.getKey());
                    refreshKeyViews();
                } else if (parameter.getKeyType() == 2) {
                    KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) parameter.getObj();
                    addCopyKey(parameter.getKey(), copyNormalKey);
                } else if (parameter.getKeyType() == 3) {
                    KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) parameter.getObj();
                    config.getDragHandler().applyRockerConfig(parameter.getKeyName(), parameter.getKey(), rocker);
                }
                // Restored after the update here, while onAdd restores before it.
                setInterceptFrameContainerStatus(frameStatus);
            }
        });
        keyAttributeView.onKeyClick(view);
        // Saved after onKeyClick and before the status changes below, so the listener restores the
        // value from before this dialog opened.
        frameStatus = getCurrentInterceptFrameContainerStatus();
        int index = (int) view.getTag();
        String keyName = KeyMappingUtils.getKeyName(index);
        if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
            setInterceptFrameContainerStatus(18);
        } else {
            setInterceptFrameContainerStatus(2);
        }
        showSingleViewDialog(keyAttributeView, "keyAttribute");
    }


    /**
     * Only the two rocker keys react to zoom, and a missing rocker entry is created and stored
     * first. The size is zoom halved by integer division, then divided by
     * InjectGameManager.scaleY, with a floor of 100: zoom 300 with scaleY 1 gives 150, zoom 151
     * gives 75, which becomes 100.
     */
    @Override
    public void onZoom(View view, int zoom) {
        String keyname = getKeyNameByTag((int) view.getTag());
        if (keyname.equals("ROCKET_L") || keyname.equals("ROCKET_R")) {
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) config.getKeyDataMap().get(keyname);
            if (rocker == null) {
                rocker = new KeyMappingData.Rocker();
                config.getKeyDataMap().put(keyname, rocker);
            }

            int rockerSize = (int) (zoom / 2 / InjectGameManager.scaleY);
            if (rockerSize < 100) {
                rocker.setRockerSize(100);
            } else {
                rocker.setRockerSize(rockerSize);
            }
        }
    }


    //动作设置
    @Override
    public void onActionSelected(SettingParameter parameter) {
        SmallKeySettingsSaver.applySettings(getContext(), parameter);
    }

    /**
     * Clears all keys, switches to tab 1 and installs a fresh local template info, marked checked
     * only when there is no account; a set widget listener receives a fixed name string.
     */
    @Override
    public void onReset() {
        clearAllKeys();
        setKeyConfigTab(1);
        TemplateInfo templateInfo =
                new TemplateInfo.Builder().buildLocal();
        if (!hasAccountName()) {
            templateInfo.setChecked(true);
        }
        config.setTemplateInfo(templateInfo);
        if (config.getWidgetListener() != null) {
            config.getWidgetListener().onText("\u9ed8\u8ba4\u6a21\u677f");
        }
        logEvent("create TemplateInfo", new Gson().toJson(config.getTemplateInfo()));
    }

    /**
     * With an account, a mode-one template is saved and applied only when the cloud list is
     * non-null and holds fewer than 30 entries: 29 saves, while 30 or a null list shows the
     * maxKeyCount dialog. Other modes save and apply without that cap. Without an account nothing
     * is saved; the template is only applied.
     */
    @Override
    public void onFinish() {
        TemplateInfo templateInfo = config.getTemplateInfo();
        logEvent("saveToMyKeyAndApply TemplateInfo", new Gson().toJson(templateInfo));
        List<CloudKeyBean> cloudKeyBeans = config.getCloudKeys();
        if (hasAccountName()) {
            if (templateInfo.isModeOne()) {
                if (cloudKeyBeans != null && cloudKeyBeans.size() < 30) {
                    config.getMyTemplateManager().saveTemplateByMode(templateInfo);
                    applyTemplateInfo(templateInfo);
                } else {
                    config.getDragListener().showDialog(null,
                            "maxKeyCount");
                }
            } else {
                config.getMyTemplateManager().saveTemplateByMode(templateInfo);
                applyTemplateInfo(templateInfo);
            }
        } else {
            applyTemplateInfo(templateInfo);
        }
    }

    /**
     * Updates the shown name before applyTemplate sends the template.
     */
    private void applyTemplateInfo(TemplateInfo templateInfo) {
        if (config.getWidgetListener() != null) {
            config.getWidgetListener().onText(templateInfo.getTemplateName());
        }
        applyTemplate();
    }

    /**
     * Saves but does not apply, then moves to tab 2; without an account it only logs.
     */
    @Override
    public void onCancel() {
        TemplateInfo templateInfo = config.getTemplateInfo();
        logEvent("saveAsMyToKey TemplateInfo", new Gson().toJson(templateInfo));
        if (hasAccountName()) {
            config.getMyTemplateManager().saveTemplateByMode(templateInfo);
            setKeyConfigTab(2);
        }
    }

    /**
     * Types 1 and 2 get an empty joystick template when they have none, so applyKeyTemplate below
     * can read its key template; other types pass through unchanged.
     */
    @Override
    public void onTemplateSelected(TemplateInfo templateInfo) {
        logEvent("displayKeyTem  TemplateInfo", new Gson().toJson(templateInfo));
        if (templateInfo.getType() == 2 || templateInfo.getType() == 1) {
            if (templateInfo.getJoystickTemplate() == null) {
                templateInfo.setJoystickTemplate(config.getTemplateManager().createEmptyTemplate());
            }
        }
        config.setTemplateInfo(templateInfo);
        // The name goes to the widget listener when one is set; otherwise the layout is refreshed
        // through updateTempLayout.
        if (config.getWidgetListener() != null) {
            config.getWidgetListener().onText(templateInfo.getTemplateName());
        } else {
            updateTempLayout();
        }
        applyKeyTemplate(templateInfo.getJoystickTemplate().getKeyTemplate());
    }

    /**
     * Goes through applyTemplate, so showing the editor also sends the template and ends in the
     * save confirm dialog.
     */
    @Override
    public void onShow() {
        applyTemplate();
    }

    /**
     * Leaving the editor: all keys are cleared, the floating ball shows again and the editor's
     * window closes (the server maps again). onShow reapplies the current template.
     */
    @Override
    public void onHide() {
        logEvent("clearKey", "clearKey");
        clearAllKeys();
        FloatBallHelper.showFloatBall();
    }

    /**
     * Refresh here means showing the save confirmation; applyTemplate and a keyConfig container
     * click both end up here.
     */
    @Override
    public void onRefresh() {
        showSaveConfirmDialog();
    }

    /**
     * A team key is built from the message and code, and nothing happens when createTeamKey
     * returns null. Otherwise the view is added in a runnable posted with a delay of 50. That
     * runnable then clears focus on the float window and closes the createTeamKey single view,
     * even when no parameter could be read.
     */
    @Override
    public void onMessage(String msg, String code) {
        final TeamKeyManager teamKeyManager = config.getTeamKeyManager();
        final String cellJSON = teamKeyManager.createTeamKey(msg, code);
        if (cellJSON != null) {
            config.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DragViewParameter dragViewParameter =
                            teamKeyManager.getTeamParameter(cellJSON);
                    if (dragViewParameter != null) {
                        addCustomKeyView(dragViewParameter);
                    }
                    FloatWindowManager.getInstance().setFocusable(false);
                    dismissSingleView("createTeamKey");
                }
            }, 50);
        }
    }

    @Override
    public void onToast(String msg) {
        showToast(msg);
    }

    /**
     * Titles are shown as toasts, the same way onToast shows messages.
     */
    @Override
    public void onTitle(String msg) {
        showToast(msg);
    }

    @Override
    public void showSingleViewDialog(BaseMappingSingleView singleView, String tag) {
        super.showSingleViewDialog(singleView, tag);
    }

    @Override
    public void showDialog(BaseMappingDialog dialog, String tag) {
        super.showDialog(dialog, tag);
    }

    /**
     * Custom keys are added as given; other keys first get their index looked up from the key
     * name. The key is then marked not selected.
     */
    @Override
    public void onKeyBind(int index, DragViewParameter dragViewParameter) {
        if (dragViewParameter.isCustom()) {
            addCustomKeyView(dragViewParameter);
        } else {
            dragViewParameter.setIndex(getKeyIndex(dragViewParameter.getKeysName()));
            addKeyView(dragViewParameter);
        }
        setKeySelected(dragViewParameter.getKeyCode(), false);
    }

    /**
     * b decides whether the selection state is set at all, and b1 is the state it is set to.
     */
    @Override
    public void onMappingAdded(DragViewParameter dragViewParameter, boolean b, boolean b1) {
        addKeyView(dragViewParameter);
        if (b) {
            setKeySelected(dragViewParameter.getKeyCode(), b1);
        }
    }

    @Override
    public boolean onViewTouch(View view, MotionEvent motionEvent) {
        return handleTouchEvent(view, motionEvent);
    }

    /**
     * A tag that is not an Integer, or any other exception during routing, is logged and
     * swallowed; true is returned either way, so the touch is always consumed.
     */
    public boolean handleTouchEvent(View view, MotionEvent motionEvent) {
        try {
            int index = (int) view.getTag();
            routeTouchEvent(motionEvent.getAction(), index, motionEvent, view instanceof TeamView);
        } catch (Exception e) {
            LogUtils2.logError("Exception-log", e.getMessage());
        }
        return true;
    }

    /**
     * Action values are MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel. On down the key index
     * is resolved (team views use the layout index, others go through toKeyCode), stored, marked
     * selected, and the event goes to the drag view under it. Later events reuse the stored index,
     * and other action codes are ignored.
     */
    private void routeTouchEvent(int action, int layoutIndex, MotionEvent motionEvent, boolean isTeam) {
        switch (action) {
            case 0:
                if (!isTeam) {
                    pressedKeyIndex = toKeyCode(layoutIndex);
                } else {
                    pressedKeyIndex = layoutIndex;
                }
                setKeySelected(pressedKeyIndex, true);
                setKeyIndexVisibility(layoutIndex);
                ((DragView) config.getDragViews().get(pressedKeyIndex)).onTouchEvent(motionEvent);
                break;
            case 1:
            case 2:
            case 3:
                ((DragView) config.getDragViews().get(pressedKeyIndex)).onTouchEvent(motionEvent);
                break;
        }
    }

    @Override
    public void onDirectionClick(View v) {
        onClickView(v);
    }

    @Override
    public void onDragStart(View v) {
        super.onViewMove();
    }

    @Override
    public void onDragEnd(View v) {
        super.onViewUp();
    }

    /**
     * Each key event is passed as key code and action to the size-changed listener, if one is set,
     * and true is returned without calling super, so the event goes no further through the view
     * hierarchy.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (config.getSizeChangedListener() != null) {
            config.getSizeChangedListener().onSizeChanged(event.getKeyCode(), event.getAction());
        }
        return true;
    }

    /**
     * Otto subscriber for GattJoystickEvent, ignored in night mode. The key code is forwarded,
     * then turned into a key name through the key name map and reposted as a RockerEvent;
     * exceptions are printed, not rethrown.
     */
    @Subscribe
    public void dispatchGattKeyEvent(GattJoystickEvent event) {
        if (AppState.isNightMode) {
            return;
        }
        try {
            GamepadBean bean = event.getGamepadBean();
            if (bean != null) {
                if (config.getSizeChangedListener() != null) {
                    config.getSizeChangedListener().onSizeChanged(bean.getKeyCode(), bean.getAction());
                }
                String name = (String) config.getKeyNameMap().get(bean.getKeyCode());
                BusProvider.post(new RockerEvent(name, false, bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as the Gatt subscription, for InjectJoystickEvent.
     */
    @Subscribe
    public void dispatchInjectKeyEvent(InjectJoystickEvent event) {
        if (AppState.isNightMode) {
            return;
        }
        try {
            GamepadBean bean = event.getGamepadBean();
            if (bean != null) {
                if (config.getSizeChangedListener() != null) {
                    config.getSizeChangedListener().onSizeChanged(bean.getKeyCode(), bean.getAction());
                }
                String name = (String) config.getKeyNameMap().get(bean.getKeyCode());
                BusProvider.post(new RockerEvent(name, false, bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDragBegin(DragAutoTextView dragAutoTextView, int i, int i1) {
        super.onViewMove();
    }

    /**
     * The cast means this callback expects an FpsVirtualSwitchView. The first switch key's
     * position object is updated in place with the drag coordinates.
     */
    @Override
    public void onDragMove(DragAutoTextView dragAutoTextView, int i, int i1) {
        FpsVirtualSwitchView fpsVirtualSwitchView = (FpsVirtualSwitchView) dragAutoTextView;
        KeyMappingData.FpsSwitchKey[] fpsSwitchKeys = fpsVirtualSwitchView.getFpsSwitchKeys();
        if (fpsSwitchKeys != null) {
            KeyMappingData.Position position = fpsSwitchKeys[0].getPosition();
            position.setX(i);
            position.setY(i1);
        }
    }

    @Override
    public void onDragEnd(DragAutoTextView dragAutoTextView, int i, int i1) {
        super.onViewUp();
    }

    /**
     * Looks up the drag view by the switch's key code and opens its attribute editor as a click
     * would; nothing happens when no drag view is stored under that code.
     */
    @Override
    public void onPress(DragAutoTextView dragAutoTextView) {
        FpsVirtualSwitchView fpsVirtualSwitchView = (FpsVirtualSwitchView) dragAutoTextView;
        DragView dragView = (DragView) config.getDragViews().get(fpsVirtualSwitchView.getKeycode());
        if (dragView != null) {
            onClickView(dragView);
        }
    }


}
