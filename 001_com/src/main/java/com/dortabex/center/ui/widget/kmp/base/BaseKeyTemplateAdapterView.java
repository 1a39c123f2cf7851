package com.dortabex.center.ui.widget.kmp.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.widget.ChangeKeyView;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.TeamView;
import com.dortabex.center.ui.widget.kmp.dialog.DeleteCopyKeyView;
import com.dortabex.center.ui.widget.kmp.dialog.DragViewLongClickOpDialog;
import com.dortabex.center.ui.widget.kmp.direction.DragViewHelper;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.ui.widget.kmp.singleview.GuideSingleView;
import com.dortabex.center.ui.widget.kmp.singleview.KeyConfigSingleView;
import com.dortabex.center.ui.widget.kmp.tipview.ToastView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gamepad mapping editor's screen work on top of the switch view: the key config page, the
 * key views drawn through the drag helper, the long-press, copy-delete and save dialogs, the
 * guide and the toast. The editor state is the GamepadConfig the switch view builds.
 */
public class BaseKeyTemplateAdapterView extends BaseKeyTemplateAdapterSwitchView {

    private static final String TAG_KEY_CONFIG = "keyConfig";
    private static final String TAG_GUIDE = "guide";
    private static final String TAG_TOAST = "toast";
    private static final String TAG_DRAG_OP = "dragOp";
    private static final String TAG_DELETE_COPY = "deleteCopy";
    private static final String TAG_SAVE_CONFIRM = "saveConfirm";
    private static final long TOAST_DURATION = 1500;

    protected DragViewLongClickOpDialog dragOpDialog;
    /** Container status kept while the attribute page is open, restored when it reports a change. */
    protected int frameStatus;
    private KeyConfigSingleView keyConfigView;
    private DeleteCopyKeyView deleteCopyDialog;
    private BaseMappingDialog saveConfirmDialog;
    private ToastView toastView;
    /** Container status before a key drag started; -1 while no drag is going on. */
    private int statusBeforeDrag = -1;

    private final Runnable hideToast = new Runnable() {
        @Override
        public void run() {
            hideAllTips();
        }
    };

    public BaseKeyTemplateAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private GamepadConfig gamepadConfig() {
        return (GamepadConfig) kmpConfig;
    }

    private DragViewHelper dragHandler() {
        return gamepadConfig().getDragHandler();
    }

    protected void initScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        kmpConfig.setScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    protected void logEvent(String tag, String message) {
        kmpConfig.log(tag, message);
    }

    /** Shows the message in the tip container for a moment. */
    protected void showToast(String message) {
        if (toastView == null) {
            toastView = new ToastView(getContext());
            addTip(TAG_TOAST, toastView);
        }
        toastView.setText(message);
        showTip(TAG_TOAST);
        removeCallbacks(hideToast);
        postDelayed(hideToast, TOAST_DURATION);
    }

    protected void setInterceptFrameContainerStatus(int status) {
        setContainerVisibility(status);
    }

    /** Shows the key's drag view on the panel, or hides it back over its library icon. */
    protected void setKeySelected(int keyCode, boolean selected) {
        if (dragHandler() != null) {
            dragHandler().setKeyVisibility(keyCode, selected);
        }
    }

    /** Draws the key (or the ready view) the parameter describes. */
    protected void addKeyView(DragViewParameter parameter) {
        showDragParameter(parameter);
    }

    /** Draws a key made in the editor (a team key) and puts it on the panel at once. */
    protected void addCustomKeyView(DragViewParameter parameter) {
        showDragParameter(parameter);
        setKeySelected(parameter.getKeyCode(), true);
        kmpConfig.setModified(true);
    }

    protected void deleteKeyView(View view) {
        if (view != null && dragHandler() != null) {
            dragHandler().removeKey(view);
            kmpConfig.setModified(true);
        }
    }

    /** Takes every key off the panel. */
    protected void clearAllKeys() {
        if (dragHandler() != null) {
            dragHandler().reloadKeys();
        }
    }

    protected void removeKeyViews() {
        clearAllKeys();
    }

    /** Puts the keys of the loaded template on the panel at their saved positions. */
    protected void loadKeyViews() {
        if (dragHandler() != null) {
            dragHandler().restoreKeys();
        }
    }

    /** Marks each multi-click key that has a copy on the panel. */
    protected void refreshKeyViews() {
        for (int keyCode : KeyMappingUtils.keyCodes) {
            if (KeyMappingUtils.getMultiDigit(KeyMappingUtils.findKeyName(keyCode)) != null) {
                continue;
            }
            DragView dragView = gamepadConfig().getDragViews().get(KeyMappingUtils.toBaseKeyCode(keyCode));
            if (dragView != null) {
                dragView.setKeyIndex(KeyMappingUtils.hasVisibleMultiKey(keyCode, gamepadConfig()) ? "1" : null);
            }
        }
    }

    /** Places the rockers' direction arrows of the template. */
    protected void bindKeyTemplate(KeyMappingData.KeyTemplate template) {
        gamepadConfig().getDirectionController().applyTemplate(template);
    }

    /** Moves the keys that are not on the panel back over their library icons. */
    protected void layoutKeyViews() {
        if (dragHandler() != null) {
            dragHandler().refreshImageKeys();
            dragHandler().refreshKeyPositions();
            dragHandler().refreshVirtualKeys();
        }
    }

    /** Shows the edited template's name in the key library. */
    protected void updateTempLayout() {
        TemplateInfo templateInfo = kmpConfig.getTemplateInfo();
        if (templateInfo != null && kmpConfig.getWidgetListener() != null) {
            kmpConfig.getWidgetListener().onText(templateInfo.getTemplateName());
        }
    }

    protected void initKeyConfigView() {
        keyConfigView = new KeyConfigSingleView(getContext(), kmpConfig, TAG_KEY_CONFIG);
        addSingleView(TAG_KEY_CONFIG, keyConfigView);
        showSingleView(TAG_KEY_CONFIG);
    }

    protected void setKeyConfigTab(int tab) {
        if (keyConfigView != null) {
            keyConfigView.selectMenu(tab);
        }
    }

    /** Creates the rockers' direction arrows. */
    protected void initDragViews() {
        gamepadConfig().getDirectionController().createDragViews();
    }

    /** The first time the editor opens, shows the guide pages over it. */
    protected void showGuideIfFirstEnter() {
        if (!DefaultPrefs.getInstance().getBoolean("key_is_first_enter_key_adapter_view", true)) {
            return;
        }
        DefaultPrefs.getInstance().putBoolean("key_is_first_enter_key_adapter_view", false);
        List<Integer> imageResIds = new ArrayList<>();
        imageResIds.add(R.mipmap.p_one_one1);
        imageResIds.add(R.mipmap.p_one_two1);
        imageResIds.add(R.mipmap.p_one_three1);
        final GuideSingleView guideView = new GuideSingleView(getContext(), TAG_GUIDE, imageResIds);
        guideView.setOnItemClickListener(new GuideSingleView.OnGuideFinishListener() {
            @Override
            public void onGuideFinished() {
                removeSingleView(TAG_GUIDE);
                showSingleView(TAG_KEY_CONFIG);
            }
        });
        addSingleView(TAG_GUIDE, guideView);
        showSingleView(TAG_GUIDE);
    }

    protected String getKeyNameByTag(int tag) {
        return KeyMappingUtils.getKeyNameFallback(tag);
    }

    /** The multi-click digit a key shows, or null for a base key. */
    protected String getKeyIndex(String keysName) {
        return KeyMappingUtils.getMultiDigit(keysName);
    }

    /** The code a key pressed in the library takes: itself, or its first free multi-click copy. */
    protected int toKeyCode(int layoutIndex) {
        return KeyMappingUtils.findMultiKeyCode(layoutIndex, gamepadConfig());
    }

    /** The copy / delete bubble over a long-pressed key. */
    protected void showDragOpDialog(final View view, final int layoutIndex) {
        if (dragOpDialog == null) {
            dragOpDialog = new DragViewLongClickOpDialog(getContext(), kmpConfig);
            addDialog(TAG_DRAG_OP, dragOpDialog);
        }
        dragOpDialog.setListener(new DragViewLongClickOpDialog.OperationListener() {
            @Override
            public void onCopy(View v) {
                onDragOpAction(v, layoutIndex);
            }

            @Override
            public void onDelete(View v) {
                onDragOpCancel(v, layoutIndex);
            }
        });
        dragOpDialog.show(view, view instanceof TeamView);
        switchDialog(TAG_DRAG_OP);
    }

    /** Asks before deleting a key that has copies on the panel. */
    protected void showDeleteCopyDialog(final View view) {
        if (deleteCopyDialog == null) {
            deleteCopyDialog = new DeleteCopyKeyView(getContext());
            addDialog(TAG_DELETE_COPY, deleteCopyDialog);
        }
        deleteCopyDialog.setOnItemClickListener(new DeleteCopyKeyView.OnConfirmListener() {
            @Override
            public void onConfirm() {
                onCopyKeyDeleted(view);
            }
        });
        switchDialog(TAG_DELETE_COPY);
    }

    /** Asks whether to save and apply the edited template before leaving. */
    protected void showSaveConfirmDialog() {
        if (saveConfirmDialog == null) {
            saveConfirmDialog = new BaseMappingDialog(getContext());
            ChangeKeyView changeKeyView = new ChangeKeyView(getContext());
            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    dismissDialog(TAG_SAVE_CONFIRM);
                    kmpConfig.getDragListener().onFinish();
                }

                @Override
                public void onCancel() {
                    dismissDialog(TAG_SAVE_CONFIRM);
                    kmpConfig.getDragListener().onHide();
                }

                @Override
                public void onDismiss() {
                    dismissDialog(TAG_SAVE_CONFIRM);
                }
            });
            saveConfirmDialog.addView(changeKeyView);
            addDialog(TAG_SAVE_CONFIRM, saveConfirmDialog);
        }
        switchDialog(TAG_SAVE_CONFIRM);
    }

    protected void showSingleViewDialog(BaseMappingSingleView singleView, String tag) {
        addSingleView(tag, singleView);
        showSingleView(tag);
    }

    protected void showDialog(BaseMappingDialog dialog, String tag) {
        if (dialog != null) {
            addDialog(tag, dialog);
        }
        switchDialog(tag);
    }

    protected void dismissSingleView(String tag) {
        removeSingleView(tag);
    }

    @Override
    protected void onDialogClick(View view) {
        onDialogViewContainerClick(view);
    }

    @Override
    protected void onRockerClick(View view) {
        onDragViewContainerClick(view);
    }

    /** A tap beside the dialogs closes them. */
    protected void onDialogViewContainerClick(View view) {
        switchDialog("close");
    }

    /** A tap on the empty panel hides the tips. */
    protected void onDragViewContainerClick(View view) {
        hideAllTips();
    }

    /** After copy in the long-press bubble: the bubble closes. */
    protected void onDragOpAction(View view, int actionId) {
        if (dragOpDialog != null) {
            dragOpDialog.dismiss();
        }
    }

    /** After delete in the long-press bubble: the bubble closes. */
    protected void onDragOpCancel(View view, int position) {
        if (dragOpDialog != null) {
            dragOpDialog.dismiss();
        }
    }

    /** After the copy-delete confirmation: the dialog closes. */
    protected void onCopyKeyDeleted(View view) {
        if (deleteCopyDialog != null) {
            deleteCopyDialog.dismiss();
        }
    }

    /** While a key is dragged only the panel and the rockers stay shown. */
    protected void onViewMove() {
        if (statusBeforeDrag == -1) {
            statusBeforeDrag = getCurrentInterceptFrameContainerStatus();
            setContainerVisibility(0x11);
        }
    }

    /** When the drag ends the pages come back and the template counts as changed. */
    protected void onViewUp() {
        if (statusBeforeDrag != -1) {
            setContainerVisibility(statusBeforeDrag);
            statusBeforeDrag = -1;
        }
        kmpConfig.setModified(true);
    }
}
