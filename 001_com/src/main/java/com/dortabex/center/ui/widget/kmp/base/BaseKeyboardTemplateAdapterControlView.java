package com.dortabex.center.ui.widget.kmp.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.widget.kmp.controller.KeyLayoutHelper;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.utils.InputModeUtils;

/**
 * Base of the keyboard-and-mouse mapping editor: it always works on a MouseConfig, draws and
 * removes the mouse keys through the config's KeyLayoutHelper, and shares the pages, dialogs,
 * guide and toast of the gamepad editor's base.
 */
public class BaseKeyboardTemplateAdapterControlView extends BaseKeyTemplateAdapterView {

    private static final String TAG_KEY_ATTRIBUTE = "keyAttribute";

    protected MouseConfig adapter;

    public BaseKeyboardTemplateAdapterControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = (MouseConfig) kmpConfig;
        initKeyLayoutHelper();
        adapter.setContext(getContext());
        adapter.setClickListener(AppState.selectedTag);
        adapter.setTemplateId(InputModeUtils.getInputMode());
        initScreenSize();
        adapter.getKeyCodeTable().populateTables();
    }

    /** The keyboard editor always edits keyboard-and-mouse keys. */
    @Override
    protected boolean usesMouseMode() {
        return true;
    }

    private KeyLayoutHelper layoutHelper() {
        return adapter.getMouseListener();
    }

    @Override
    protected void onDialogViewContainerClick(View view) {
        onDialogContainerClick(view);
    }

    /** A tap beside the dialogs closes them. */
    protected void onDialogContainerClick(View view) {
        super.onDialogViewContainerClick(view);
    }

    @Override
    protected void onDragViewContainerClick(View view) {
        onDragContainerClick(view);
    }

    /** A tap on the empty panel hides the tips. */
    protected void onDragContainerClick(View view) {
        super.onDragViewContainerClick(view);
    }

    /** Hides every page and dialog. */
    protected void hideAllMappingPanels() {
        showSingleView("close");
        switchDialog("close");
    }

    /** Leaves a key's settings page, back to the page before it. */
    protected void hideKeyboardSetting() {
        if (TAG_KEY_ATTRIBUTE.equals(getCurrentMappingSinglePageTag())) {
            showPreviousSingleView();
        }
    }

    /** Draws the mouse key the parameter describes. */
    protected void recordMappedKey(DragViewParameter parameter) {
        addKeyParameter(parameter);
    }

    /** Shows a key on the panel, or hides it back over its library icon. */
    protected void setKeyVisibility(int keyCode, boolean visible) {
        if (layoutHelper() != null) {
            layoutHelper().setKeyVisibility(keyCode, visible);
        }
    }

    /** Removes a key from the panel and forgets its settings. */
    protected void detachMappingView(View view) {
        if (layoutHelper() != null) {
            layoutHelper().deleteKeyView(view);
            adapter.setModified(true);
        }
    }

    /** A pinch on the direction key or mouse rocker sets its radius to half the new size. */
    protected void setViewPosition(View view, int zoom) {
        if (layoutHelper() != null) {
            layoutHelper().updateRockerRadius(view, zoom / 2);
            adapter.setModified(true);
        }
    }

    /** Takes every key off the panel, showing the library icons again. */
    protected void releaseResources() {
        if (layoutHelper() != null) {
            layoutHelper().restoreAllKeyStates();
        }
    }
}
