package com.dortabex.center.ui.fragment;

/**
 * The handle's key templates page of KeyFragment: the template list of HandleKeyFragment, in
 * pick mode when KeyFragment selects, reloaded after its adapter renames or deletes one.
 */
public class JoystickFragment extends HandleKeyFragment {

    public void setSelectMode(boolean selectMode) {
        setEditable(selectMode);
    }

    public void refreshTemplates() {
        onLoadData();
    }
}
