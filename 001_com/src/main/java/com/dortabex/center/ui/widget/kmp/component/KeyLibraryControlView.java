/*
 * Builds a key-library panel with three tabs (normal, team, virtual), each opening a page that is
 * created the first time it is shown. It also hands the key views on that page to the mapping's
 * drag listener so they can become draggable keys. The base class supplies the frame, and
 * getTabView must run before initSubViews, which wires the tab clicks and picks the start tab from
 * the input mode. On a page's first showing, a posted pass checks each candidate key that has no
 * DragView yet, reads its on-screen position and sends a DragViewParameter through onKeyBind.
 * Rename, save-as and save go to the GamepadConfig dialog helper.
 */
package com.dortabex.center.ui.widget.kmp.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyVirtualData;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.TeamView;
import com.dortabex.center.ui.widget.VirtualImageView;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.ui.widget.kmp.direction.KeyBitmapCache;
import com.dortabex.center.ui.widget.kmp.direction.TeamKeyManager;
import com.dortabex.center.ui.widget.kmp.component.keylibrary.KeyLibraryNormalView;
import com.dortabex.center.ui.widget.kmp.component.keylibrary.KeyLibraryTeamView;
import com.dortabex.center.ui.widget.kmp.component.keylibrary.KeyLibraryVirtualView;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.InputModeUtils;

import java.util.List;
import java.util.Map;

public class KeyLibraryControlView extends BaseKeyLibraryControlView implements View.OnTouchListener {

    /**
     * Pages stay null until their tab is first shown. showPage creates them, so every other use
     * either checks for null or runs right after showPage.
     */
    private KeyLibraryVirtualView virtualView;

    private KeyLibraryTeamView teamView;

    private KeyLibraryNormalView normalView;

    /**
     * Tab headers found inside tabView. selectTab keeps exactly one of them in the selected state.
     */
    private LinearLayout normalTab;
    private LinearLayout teamTab;
    private LinearLayout virtualTab;
    /**
     * Set by bindMapping, not by the constructor. All key lookups, the drag listener and the
     * dialog helper are reached through it.
     */
    private GamepadConfig presenter;
    /**
     * Inflated by getTabView and read by initSubViews, so the two must run in that order.
     */
    private View tabView;

    public KeyLibraryControlView(Context context, GamepadConfig presenter) {
        this(context, null, presenter);
    }

    public KeyLibraryControlView(Context context, AttributeSet attrs, GamepadConfig presenter) {
        this(context, attrs, 0, presenter);
    }

    public KeyLibraryControlView(Context context, AttributeSet attrs, int defStyleAttr, GamepadConfig presenter) {
        super(context, attrs, defStyleAttr, presenter);
    }

    @Override
    protected void bindMapping(KmpConfig presenter) {
        // The cast requires the bound config to be a GamepadConfig; any other KmpConfig subtype
        // throws ClassCastException here.
        this.presenter = (GamepadConfig) presenter;
    }

    @Override
    protected View getTabView() {
        // Inflated with the application context and no parent, so the returned view is unattached
        // until the caller places it.
        tabView = LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_lib_handle_tab, null);
        return tabView;
    }

    @Override
    protected void initSubViews() {
        // tabView must already be set by getTabView, or findViewById fails on null. Each tab click
        // marks its header, shows the matching page (creating it if needed) and then refreshes
        // that page, which cannot be null because showPage has just run.
        normalTab = tabView.findViewById(R.id.normal_key);
        normalTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(normalTab);
                showPage(1);
                normalView.delayedRefresh();
            }
        });
        teamTab = tabView.findViewById(R.id.team_key);
        teamTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(teamTab);
                showPage(2);
                teamView.delayedRefresh();
            }
        });
        virtualTab = tabView.findViewById(R.id.virtual_key);
        virtualTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(virtualTab);
                showPage(3);
                virtualView.delayedRefresh();
            }
        });
        // Chooses the starting tab once all three click listeners are in place.
        initViews();
    }

    @Override
    protected void onEditNameClick(boolean isPortrait) {
        // Sends the current template name for validation and passes the orientation flag on;
        // onSaveAs makes the same call with false.
        presenter.getDialogHelper().validateName(isPortrait, templateNameView.getText().toString());
    }

    @Override
    protected void onSaveAs() {
        presenter.getDialogHelper().validateName(false, templateNameView.getText().toString());
    }

    @Override
    protected void onSave() {
        String name = templateNameView.getText().toString();
        // Saves under whatever name is in the field, without the validateName step that the rename
        // and save-as paths use.
        presenter.getDialogHelper().saveKey(name);
    }

    @Override
    protected void initState() {
        // Mode 4 leaves only the virtual tab visible and mode 3 hides just the virtual tab; any
        // other mode keeps all three.
        int inputMode = InputModeUtils.getInputMode();
        if (inputMode == 4) {
            normalTab.setVisibility(GONE);
            teamTab.setVisibility(GONE);
        } else if (inputMode == 3) {
            virtualTab.setVisibility(GONE);
        }
    }

    @Override
    protected void onClear() {
        // Refreshes each page created so far; pages never opened are still null and are skipped.
        if (normalView != null) {
            normalView.delayedRefresh();
        }
        if (teamView != null) {
            teamView.delayedRefresh();
        }
        if (virtualView != null) {
            virtualView.delayedRefresh();
        }
    }

    private void initViews() {
        // Mode 4 opens on the virtual page, the only tab initState leaves visible in that mode;
        // every other mode opens on the normal page.
        if (InputModeUtils.getInputMode() == 4) {
            selectTab(virtualTab);
            showPage(3);
        } else {
            selectTab(normalTab);
            showPage(1);
        }
    }


    private void selectTab(LinearLayout select) {
        // Clears all three headers before setting one, so the header passed in ends up as the
        // single selected tab.
        normalTab.setSelected(false);
        teamTab.setSelected(false);
        virtualTab.setSelected(false);
        select.setSelected(true);
    }

    private void showPage(int tab) {
        // needAddKey becomes true only when this call creates the page, so the key-binding pass is
        // tied to a page's first showing. A tab value outside 1 to 3 changes nothing and posts
        // nothing.
        boolean needAddKey = false;
        switch (tab) {
            case 1:
                if (normalView == null) {
                    needAddKey = true;
                    normalView = new KeyLibraryNormalView(getContext(), presenter);
                    addContentView(normalView);
                }
                showOnly(normalView);
                lineView.setVisibility(VISIBLE);
                secondLineView.setVisibility(VISIBLE);
                break;
            case 2:
                if (teamView == null) {
                    needAddKey = true;
                    teamView = new KeyLibraryTeamView(getContext(), presenter);
                    addContentView(teamView);
                }
                showOnly(teamView);
                // The team page hides both divider lines with INVISIBLE, which keeps their layout
                // space; the other two pages show them.
                lineView.setVisibility(INVISIBLE);
                secondLineView.setVisibility(INVISIBLE);
                break;
            case 3:
                if (virtualView == null) {
                    needAddKey = true;
                    virtualView = new KeyLibraryVirtualView(getContext(), presenter);
                    addContentView(virtualView);
                }
                showOnly(virtualView);
                lineView.setVisibility(VISIBLE);
                secondLineView.setVisibility(VISIBLE);
                break;
        }
        //回调
        if (presenter.getWidgetListener() != null && needAddKey) {
            // Posted rather than run inline, so the pass runs after this method returns and the
            // new page has been added. With no widget listener the pass is skipped, and it is not
            // retried on a later showPage because the page then already exists.
            post(new Runnable() {
                @Override
                public void run() {
                    addKeysForType(tab);
                }
            });
        }
    }

    private void addKeysForType(int type) {
        // Picks the key source for the page: 1 uses the config's key codes, 2 the icon table plus
        // the custom team keys, and 3 the virtual key list.
        if (type == 1) {
            addNormalKeys(type);
        } else if (type == 2) {
            addTeamKeys(type);
        } else if (type == 3) {
            addVirtualKeys(type);
        }
    }

    private void addNormalKeys(int type) {
        // For each configured key code that passes isNeedAddKey, the key's window position and a
        // bitmap looked up by base code go into the parameter sent to onKeyBind.
        for (int i = 0; i < presenter.getKeyCodes().length; i++) {
            int keyCode = presenter.getKeyCodes()[i];
            if (!isNeedAddKey(type, keyCode)) {
                continue;
            }
            // The base code finds the page view and the bitmap. The full code stays the
            // parameter's key code and is what isNeedAddKey checks against existing drag views.
            int originalKeycode = KeyMappingUtils.toBaseKeyCode(keyCode);
            View view = getNormalKeyView(originalKeycode);
            if (view == null) {
                continue;
            }
            //获取按键的位置
            int[] location = new int[2];
            // Window coordinates, so the listener gets the library entry's position in the same
            // space as the overlay window.
            view.getLocationInWindow(location);
            String keysName = KeyMappingUtils.findKeyName(keyCode);
            DragViewParameter dragParameter = new DragViewParameter();
            dragParameter.setKeyCode(keyCode);
            dragParameter.setOriginalKey(originalKeycode);
            dragParameter.setKeysName(keysName);
            dragParameter.setBitmap((Bitmap) KeyBitmapCache.getInstance(getContext()).getBitmaps().get(originalKeycode));
            dragParameter.setLocationX(location[0]);
            dragParameter.setLocationY(location[1]);
            presenter.getDragListener().onKeyBind(type, dragParameter);
        }
    }

    private void addTeamKeys(int type) {
        // Built-in team keys come from the first column of keyIcons. Unlike the normal page, the
        // bitmap here is looked up by the full key code rather than the base code.
        for (int i = 0; i < KeyMappingUtils.keyIcons.length; i++) {
            int keyCode = KeyMappingUtils.keyIcons[i][0];
            if (!isNeedAddKey(type, keyCode)) {
                continue;
            }
            int originalKeycode = KeyMappingUtils.toBaseKeyCode(keyCode);
            View view = getTeamKeyView(originalKeycode);
            if (view == null) {
                continue;
            }
            //获取按键的位置
            int[] location = new int[2];
            view.getLocationInWindow(location);
            String keysName = KeyMappingUtils.findKeyName(keyCode);
            DragViewParameter dragParameter = new DragViewParameter();
            dragParameter.setKeyCode(keyCode);
            dragParameter.setOriginalKey(originalKeycode);
            dragParameter.setKeysName(keysName);
            dragParameter.setBitmap((Bitmap) KeyBitmapCache.getInstance(getContext()).getBitmaps().get(keyCode));
            dragParameter.setLocationX(location[0]);
            dragParameter.setLocationY(location[1]);
            presenter.getDragListener().onKeyBind(type, dragParameter);
        }
        //添加自定义摇杆
        TeamKeyManager teamKeyHelper = presenter.getTeamKeyManager();
        // Custom team keys: each name from the manager is mapped to a key code and then goes
        // through the same isNeedAddKey check.
        List<String> keyNameList = teamKeyHelper.getKeyNames();
        Map<String, Integer> key2Keycodes = teamKeyHelper.getKeyCodes();
        for (int i = 0; i < keyNameList.size(); i++) {
            String keyName = keyNameList.get(i);
            // The Integer from the map is unboxed to int, so every listed name needs an entry in
            // the map.
            int keyCode = key2Keycodes.get(keyName);
            //是否需要添加这个按键
            if (!isNeedAddKey(type, keyCode)) {
                continue;
            }
            View view = getTeamKeyView(keyCode);
            // Only TeamView instances count. The custom code is used unchanged as both key code
            // and original key, no bitmap is set, and the parameter is flagged as custom.
            if (view == null || !(view instanceof TeamView)) {
                continue;
            }
            //获取按键的位置
            int[] location = new int[2];
            view.getLocationInWindow(location);
            String keysName = KeyMappingUtils.findKeyName(keyCode);
            DragViewParameter dragParameter = new DragViewParameter();
            dragParameter.setKeyCode(keyCode);
            dragParameter.setOriginalKey(keyCode);
            dragParameter.setKeysName(keysName);
            dragParameter.setLocationX(location[0]);
            dragParameter.setLocationY(location[1]);
            dragParameter.setCustom(true);
            presenter.getDragListener().onKeyBind(type, dragParameter);
        }
    }

    private void addVirtualKeys(int type) {
        // Each entry is cast to KeyVirtualData and bound by its virtualKeycode. The page view is
        // looked up by that full code, while the name and bitmap use its base code.
        for (int i = 0; i < presenter.getKeyVirtualList().size(); i++) {
            KeyVirtualData data = (KeyVirtualData) presenter.getKeyVirtualList().get(i);
            int keyCode = data.virtualKeycode;
            if (!isNeedAddKey(type, keyCode)) {
                continue;
            }
            VirtualImageView view = getVirtualKeyView(keyCode);
            if (view == null) {
                continue;
            }
            //获取按键的位置
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int originalKey = KeyMappingUtils.toBaseKeyCode(keyCode);
            String keysName = KeyMappingUtils.findKeyName(originalKey);
            DragViewParameter dragParameter = new DragViewParameter();
            dragParameter.setKeyCode(keyCode);
            dragParameter.setOriginalKey(originalKey);
            dragParameter.setKeysName(keysName);
            dragParameter.setBitmap((Bitmap) KeyBitmapCache.getInstance(getContext()).getBitmaps().get(originalKey));
            dragParameter.setLocationX(location[0]);
            dragParameter.setLocationY(location[1]);
            presenter.getDragListener().onKeyBind(type, dragParameter);
        }
    }

    /**
     * 判断是否需要添加按键
     */
    private boolean isNeedAddKey(int type, int keyCode) {
        // Returns true when the exact key code has no DragView yet and the page has a view for its
        // base code. Reopening a page therefore never rebinds an existing key, and codes without a
        // page view are skipped. Example: for type 1, a code already in the config's DragView
        // array returns false whatever the page holds. The log lines repeat both lookups without
        // affecting the result.
        int originalKeycode = KeyMappingUtils.toBaseKeyCode(keyCode);
        String keysName = KeyMappingUtils.findKeyName(keyCode);
        LogUtils2.logDebug("isNeedAddKey-log", "keycode : " + keyCode + " originalKeycode : " + originalKeycode +
                " keysName : " + keysName + " originalKeyName : " + KeyMappingUtils.stripMultiSuffix(keysName));
        LogUtils2.logDebug("isNeedAddKey-log", "getDragView ： " + (getDragView(keyCode) == null));
        LogUtils2.logDebug("isNeedAddKey-log", "getKeyView ： " + (getKeyView(type, originalKeycode) != null));
        return getDragView(keyCode) == null && getKeyView(type, originalKeycode) != null;
    }

    private DragView getDragView(int keyCode) {
        SparseArray<DragView> views = presenter.getDragViews();
        // A missing sparse array counts the same as having no DragView for the code, so the key
        // may be added.
        return views != null ? views.get(keyCode) : null;
    }

    private View getKeyView(int type, int originalKeycode) {
        // Any type other than 1, 2 or 3 yields null, which makes isNeedAddKey return false.
        return type == 1 ? getNormalKeyView(originalKeycode) : type == 2 ? getTeamKeyView(originalKeycode) : type == 3 ? getVirtualKeyView(originalKeycode) : null;
    }

    private ImageView getNormalKeyView(int originalKeyCode) {
        // Each of these lookups casts the stored entry to the type its page expects, so an entry
        // of another type throws ClassCastException; a null result makes the callers skip the key.
        return (ImageView) presenter.getImageViews().get(originalKeyCode);
    }

    private View getTeamKeyView(int originalKeyCode) {
        return (View) presenter.getViews().get(originalKeyCode);
    }

    private VirtualImageView getVirtualKeyView(int originalKeyCode) {
        return (VirtualImageView) presenter.getVirtualImages().get(originalKeyCode);
    }

    /**
     * 只显示一个view
     *
     * @param view
     */
    private void showOnly(View view) {
        // Hides every page created so far before showing the chosen one, so only that page stays
        // visible.
        if (normalView != null) {
            normalView.setVisibility(GONE);
        }
        if (teamView != null) {
            teamView.setVisibility(GONE);
        }
        if (virtualView != null) {
            virtualView.setVisibility(GONE);
        }
        view.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the event continues to the view's own
        // handling.
        return false;
    }

}
