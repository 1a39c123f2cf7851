/*
 * Base Android frame that inflates one layout holding five InterceptFrameLayout containers
 * (rocker, drag, single page, dialog and tip) and tracks which are shown in a bit mask. The
 * constructor picks a MouseConfig or GamepadConfig by device family and inflates the layout.
 * Subclasses then call initDragHelper or initKeyLayoutHelper to attach the helper that places key
 * views. Single pages form an ordered back stack found by page tag, dialogs and tips are maps
 * keyed by tag, and the reserved tag "close" hides a whole group. Showing or hiding a group sets
 * or clears its bit in interceptStatus.
 */
package com.dortabex.center.ui.widget.kmp.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.DirectionDragView;
import com.dortabex.center.ui.widget.FpsVirtualSwitchView;
import com.dortabex.center.ui.widget.InterceptFrameLayout;
import com.dortabex.center.ui.widget.kmp.listener.OnResultListener;
import com.dortabex.center.ui.widget.kmp.listener.SimpleCallback;
import com.dortabex.center.ui.widget.kmp.controller.KeyLayoutHelper;
import com.dortabex.center.ui.widget.kmp.direction.DragViewHelper;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.utils.BluetoothDeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseKeyTemplateAdapterSwitchView extends FrameLayout {

    private BaseMappingSingleView currentSingleView;
    protected InterceptFrameLayout dragContainer, rockerContainer, singleViewContainer, dialogContainer, tipContainer;
    private DragViewHelper dragHelper;
    private KeyLayoutHelper keyLayoutHelper;
    /**
     * Reserved tag that matches no added page, dialog or tip, since the add methods reject it;
     * passing it to the show methods hides the whole group.
     */
    private final String closeTag = "close";
    /**
     * 容器的拦截状态
     */
    private int interceptStatus = 19;
    /**
     * Insertion order is the back stack that showPreviousSingleView walks.
     */
    private List<BaseMappingSingleView> singleViews = new ArrayList<>();
    private Map<String, BaseMappingDialog> dialogs = new HashMap<>();
    private Map<String, BaseMappingTipView> tips = new HashMap<>();
    protected KmpConfig kmpConfig;

    public BaseKeyTemplateAdapterSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor before any subclass fields are set; the chosen config type
        // decides which helper init method fits.
        if (usesMouseMode()) kmpConfig = new MouseConfig();
        else kmpConfig = new GamepadConfig();
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflates into this frame with the application context; bindViews must follow because the
        // containers exist only after inflation.
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_temptate_adapter_base_view, this);
        bindViews();
    }

    private void bindViews() {
        dragContainer = (InterceptFrameLayout) findViewById(R.id.drag_view_container);
        rockerContainer = (InterceptFrameLayout) findViewById(R.id.rocker_view_container);
        // Container clicks are forwarded to the onRockerClick and onDialogClick hooks, which do
        // nothing here and are meant to be overridden.
        rockerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRockerClick(v);
            }
        });
        singleViewContainer = (InterceptFrameLayout) findViewById(R.id.mapping_single_view_container);
        dialogContainer = (InterceptFrameLayout) findViewById(R.id.dialog_view_container);
        dialogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogClick(v);
            }
        });
        tipContainer = (InterceptFrameLayout) findViewById(R.id.tip_view_container);
    }

    protected void initDragHelper() {
        // Creates the helper over the rocker and drag containers and, for a gamepad config,
        // registers it as the config's drag handler, which the control view's methods use.
        dragHelper = new DragViewHelper(rockerContainer, dragContainer, (GamepadConfig) kmpConfig);
        if (kmpConfig instanceof GamepadConfig)
            ((GamepadConfig) kmpConfig).setDragHandler(dragHelper);
    }

    protected void onRockerClick(View view) {
    }

    protected void onDialogClick(View view) {
    }

    protected void initKeyLayoutHelper() {
        // Mouse-mode counterpart of initDragHelper: the layout helper becomes the MouseConfig's
        // mouse listener, and addKeyParameter does nothing until this has run.
        keyLayoutHelper = new KeyLayoutHelper(rockerContainer, dragContainer, (MouseConfig) kmpConfig);
        if (kmpConfig instanceof MouseConfig)
            ((MouseConfig) kmpConfig).setMouseListener(keyLayoutHelper);
    }

    /**
     * 添加按键
     */
    protected void showDragParameter(DragViewParameter parameter) {
        // Does nothing without a drag helper or a parameter; the parameter's view type chooses the
        // route below.
        if (dragHelper != null && parameter != null) {
            View snapShot = parameter.getView();
            if (snapShot != null) {
                // Direction views are attached to the drag container as they are, FPS switches go
                // through the helper, and any other view, or no view at all, is drawn by showKey
                // from code, bitmap, location and index.
                if (snapShot instanceof DirectionDragView) {
                    addToDragContainer(snapShot);
                } else if (snapShot instanceof FpsVirtualSwitchView) {
                    addFpsSwitchView((FpsVirtualSwitchView) snapShot);
                } else {
                    dragHelper.showKey(parameter.getKeyCode(), parameter.getBitmap(), parameter.getLocationX(), parameter.getLocationY(), parameter.getIndex());
                }
            } else {
                dragHelper.showKey(parameter.getKeyCode(), parameter.getBitmap(), parameter.getLocationX(), parameter.getLocationY(), parameter.getIndex());
            }
        }
    }

    /**
     * 添加基本按键
     */
    protected void addKeyParameter(DragViewParameter parameter) {
        if (keyLayoutHelper != null) {
            keyLayoutHelper.addKeyView(parameter.getKeyCode(), parameter.getBitmap(), parameter.getLocationX(), parameter.getLocationY(), parameter.getIndex());
        }
    }

    /**
     * 添加到拖动容器
     */
    protected void addToDragContainer(View view) {
        if (dragContainer != null) {
            dragContainer.addView(view);
        }
    }

    protected void addFpsSwitchView(FpsVirtualSwitchView switchView) {
        if (dragHelper != null) {
            // The switch is detached from the drag container first if it is already a child there,
            // then handed to the helper.
            if (dragContainer.indexOfChild(switchView) != -1) {
                dragContainer.removeView(switchView);
            }
            dragHelper.addFpsSwitchView(switchView);
        }
    }

    // 按键模板的逻辑处理
    protected void addSingleView(String tag, BaseMappingSingleView singleView) {
        if (closeTag.equals(tag))
            throw new IllegalArgumentException("Cannot use " + closeTag + " as a tag");
        // Duplicates are checked by instance, not by tag, so two pages may share a tag and
        // removeSingleView then removes only the first of them.
        if (!containsSingleView(singleView)) {
            singleView.setListener(new OnResultListener() {
                @Override
                public void onResult(String data) {
                    // When a page reports a result, the previous page is shown first and then the
                    // page whose tag equals the result data is removed.
                    showPreviousSingleView();
                    removeSingleView(data);
                }

                @Override
                public void onDone() {

                }
            });
            // New pages start hidden and appear only through showSingleView.
            singleView.hide();
            singleView.setPageTag(tag);
            singleViews.add(singleView);
            singleViewContainer.addView(singleView);
        }
    }

    protected boolean containsSingleView(BaseMappingSingleView view) {
        return singleViews.contains(view);
    }

    protected void removeSingleView(String tag) {
        BaseMappingSingleView removeView = null;
        for (BaseMappingSingleView view : singleViews) {
            if (TextUtils.equals(view.getPageTag(), tag)) {
                removeView = view;
                break;
            }
        }
        // The first page whose tag matches is detached from the container and dropped from the
        // stack.
        if (singleViewContainer.indexOfChild(removeView) != -1) {
            singleViewContainer.removeView(removeView);
        }
        singleViews.remove(removeView);
    }

    protected void showSingleView(String tag) {
        boolean isShow = false;
        for (BaseMappingSingleView view : singleViews) {
            // Every page with the given tag is shown and all others hidden; currentSingleView
            // becomes the last match and is left unchanged when nothing matches.
            if (tag.equals(view.getPageTag())) {
                isShow = true;
                view.show();
                currentSingleView = view;
            } else {
                view.hide();
            }
        }
        // Bit 0x02 and the container's visibility follow whether any page matched, so the close
        // tag clears both.
        if (isShow) {
            singleViewContainer.setVisibility(VISIBLE);
            interceptStatus |= 0x02;
        } else {
            singleViewContainer.setVisibility(GONE);
            interceptStatus &= ~0x02;
        }
    }

    protected void showPreviousSingleView() {
        if (currentSingleView != null && singleViews.size() > 0) {
            int index = singleViews.indexOf(currentSingleView);
            // Moves one step back in insertion order: with pages [A, B, C] and C current, B is
            // shown; at index 0, or if the current page is no longer in the list, every page and
            // container is hidden.
            if (index > 0) {
                showSingleView(singleViews.get(index - 1).getPageTag());
            } else {
                showSingleView(closeTag);
                hideAll();
            }
        }
    }

    protected String getCurrentMappingSinglePageTag() {
        // Returns "" only before any page was shown; after the stack is closed it still returns
        // the last shown page's tag.
        return currentSingleView != null ? currentSingleView.getPageTag() : "";
    }

    protected void addDialog(String tag, BaseMappingDialog dialog) {
        if (closeTag.equals(tag))
            throw new IllegalArgumentException("Cannot use " + closeTag + " as a tag");
        // Registration is skipped only when this exact instance is already stored under the tag; a
        // different dialog under the same tag replaces the old one, and the old one is removed
        // from the container.
        if (!dialogs.containsKey(tag) || dialog != dialogs.get(tag)) {
            dialog.hide();
            // On registration a dialog's tick closes every dialog.
            dialog.setListener(new SimpleCallback() {
                @Override
                public void onTick() {
                    switchDialog(closeTag);
                }

            });
            BaseMappingDialog oldDialog = dialogs.put(tag, dialog);
            if (oldDialog != null) {
                dialogContainer.removeView(oldDialog);
            }
            dialogContainer.addView(dialog);
        }
    }

    protected void switchDialog(String tag) {
        if (dialogs.size() > 0) {
            for (Map.Entry<String, BaseMappingDialog> entry : dialogs.entrySet()) {
                if (tag.equals(entry.getKey())) {
                    entry.getValue().show();
                    // Once shown, the dialog's listener is replaced, so its tick refreshes the
                    // container state instead of closing all dialogs.
                    entry.getValue().setListener(new SimpleCallback() {
                        @Override
                        public void onTick() {
                            updateDialogContainerVisibility();
                        }
                    });
                    // Dialogs under other tags are not hidden here, so several may stay visible;
                    // bringing the target to the front keeps it on top.
                    dialogContainer.bringChildToFront(entry.getValue());
                }
                // 关闭时隐藏所有对话框
                if (closeTag.equals(tag)) {
                    entry.getValue().hide();
                }
            }
        }
        // Runs even when no dialog is registered, so the container and bit 0x04 are always brought
        // in line.
        updateDialogContainerVisibility();
    }

    private void updateDialogContainerVisibility() {
        // 更新Container状态
        if (dialogs.size() > 0) {
            boolean hasDialog = false;
            for (Map.Entry<String, BaseMappingDialog> entry : dialogs.entrySet()) {
                if (entry.getValue().getVisibility() == View.VISIBLE) {
                    hasDialog = true;
                    break;
                }
            }
            if (hasDialog) {
                dialogContainer.setVisibility(VISIBLE);
                // Bit 0x04 is set only while at least one registered dialog is visible.
                interceptStatus |= 0x04;
            } else {
                dialogContainer.setVisibility(GONE);
                interceptStatus &= ~0x04;
            }
        } else {
            dialogContainer.setVisibility(GONE);
            interceptStatus &= ~0x04;
        }
    }

    protected void dismissDialog(String tag) {
        if (dialogs.containsKey(tag)) {
            // Calls only the dialog's own dismiss; the container and bit 0x04 are not updated
            // here.
            dialogs.get(tag).dismiss();
        }
    }

    protected void addTip(String tag, BaseMappingTipView tip) {
        if (closeTag.equals(tag))
            throw new IllegalArgumentException("Cannot use " + closeTag + " as a tag");
        // The first tip under a tag is kept and later ones are ignored; new tips start gone.
        if (!tips.containsKey(tag)) {
            tip.setVisibility(GONE);
            tips.put(tag, tip);
            tipContainer.addView(tip);
        }
    }

    protected void showTip(String tag) {
        if (tips.size() > 0) {
            boolean isShow = false;
            for (Map.Entry<String, BaseMappingTipView> entry : tips.entrySet()) {
                // Exactly the tip under the given tag is shown and all others are hidden; bit 0x08
                // follows whether that tag exists.
                if (tag.equals(entry.getKey())) {
                    isShow = true;
                    entry.getValue().show();
                } else {
                    entry.getValue().hide();
                }
            }
            if (isShow) {
                tipContainer.setVisibility(VISIBLE);
                interceptStatus |= 0x08;
            } else {
                tipContainer.setVisibility(GONE);
                interceptStatus &= ~0x08;
            }
        } else {
            tipContainer.setVisibility(GONE);
            interceptStatus &= ~0x08;
        }
    }

    protected void hideAllTips() {
        // Works because no tip can be stored under the close tag, so every tip is hidden and bit
        // 0x08 is cleared.
        showTip(closeTag);
    }

    protected boolean containsTip(BaseMappingTipView tip) {
        // Checks attachment to the tip container rather than the tips map.
        return tipContainer.indexOfChild(tip) != -1;
    }

    /**
     * Each container is shown only when its bit is in status, e.g. 0x11 shows the rocker and drag
     * containers and hides the rest.
     */
    protected void setContainerVisibility(int status) {
        rockerContainer.setVisibility(((status & 0x10) == 0x10) ? VISIBLE : GONE);
        dragContainer.setVisibility(((status & 0x01) == 0x01) ? VISIBLE : GONE);
        singleViewContainer.setVisibility(((status & 0x02) == 0x02) ? VISIBLE : GONE);
        dialogContainer.setVisibility(((status & 0x04) == 0x04) ? VISIBLE : GONE);
        tipContainer.setVisibility(((status & 0x08) == 0x08) ? VISIBLE : GONE);
        // After the tip bit is cleared, status replaces the mask only if any other bit remains; a
        // mask left at 0 stays 0.
        interceptStatus &= ~0x08;
        if (interceptStatus != 0) {
            interceptStatus = status;
        }
    }

    protected void hideAll() {
        // Status 0 hides every container before the frame itself is hidden.
        setContainerVisibility(0);
        setVisibility(GONE);
    }

    public int getCurrentInterceptFrameContainerStatus() {
        // Callers read the current bit mask here, with bits as listed on interceptStatus.
        return interceptStatus;
    }

    protected boolean usesMouseMode() {
        return BluetoothDeviceUtils.isK1Family();
    }
}
