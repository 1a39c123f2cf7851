/*
 * Creates, positions, shows, hides and deletes the draggable key views of the mapping editor, with
 * all state held by the MouseConfig host. Views live in KeyViewStore, icons and labels in
 * KeyIconStore, names in KeyNameStore, and saved positions and configs in host maps. Each key
 * shows either as a drag view on one of two overlay layers or as its icon, and setKeyVisibility
 * keeps the two opposite. restoreKeyViews rebuilds views through addKeyView, bindGamepadKey turns
 * the 9009 view into a bound key and replaces it with a fresh hidden one, and deleteKeyView tears
 * keys down through removeKeyData.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.widget.InterceptFrameLayout;
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.DimensionConstants;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.StringHelper;

import java.util.List;
import java.util.Map;

public class KeyLayoutHelper {

    private MouseConfig host;
    /**
     * The two overlay layers: rightLayer receives only the 9010 view and leftLayer every other
     * drag view. removeKeyView tries both.
     */
    private InterceptFrameLayout rightLayer;
    private InterceptFrameLayout leftLayer;

    public KeyLayoutHelper(InterceptFrameLayout rightLayer,
                       InterceptFrameLayout leftLayer, MouseConfig host) {
        this.host = host;
        this.rightLayer = rightLayer;
        this.leftLayer = leftLayer;
    }

    /**
     * Creates the view for keyCode when KeyViewStore has none; otherwise it only moves and resizes
     * the existing one. For 9008 and 9010, x and y become the view's center. For other keys the
     * margins are x and y minus DimensionConstants.defaultDimension.
     */
    public void addKeyView(int keyCode, Bitmap bitmap, int x, int y, String imagePath) {
        KeyViewStore store = host.getKeyViewStore();

        KeyBoardDragView dragView = store.getKeyView(keyCode);

        if (dragView == null) {
            // Create new key view
            dragView = createKeyView(bitmap, keyCode, imagePath);
            // The view is registered before it is added to a layer, so later calls for the same
            // code take the update branch instead of creating a second view.
            store.putKeyView(keyCode, dragView);

            if (keyCode == 9008) {
                // Special keys (wheel)
                FrameLayout.LayoutParams params = createLayoutParams(x, y, dragView, host.getWheelSpeed());
                leftLayer.addView(dragView, params);
            } else if (keyCode == 9010) {
                // Move mouse key
                FrameLayout.LayoutParams params = createLayoutParams(x, y, dragView, host.getMoveSpeed());
                rightLayer.addView(dragView, params);
            } else {
                // Normal key
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Normal keys are square and sized by the bitmap width, so bitmap must not be null
                // here. For example, a 100 px wide bitmap gives a 100 x 100 view, plus the px30
                // dimension when the model in AppState equals DeviceInfo2.getModel().
                int keyDiameter = bitmap.getWidth();
                if(AppState.deviceModel.equals(DeviceInfo2.getModel())){
                    keyDiameter += host.getContext().getResources().getDimensionPixelSize(R.dimen.px30);
                }
                params.height = keyDiameter;
                params.width = keyDiameter;
                dragView.setLimitMode(2);
                int margin = DimensionConstants.defaultDimension;
                params.leftMargin = x - margin;
                params.topMargin = y - margin;
                leftLayer.addView(dragView, params);
            }
        } else {
            // An existing view is repositioned without needing a bitmap, so a null bitmap is
            // accepted on this path.
            int width = bitmap == null ? 140 : bitmap.getWidth();
            updateKeyLayout(keyCode, width, x, y, dragView);
        }
    }

    /**
     * Sizes a 9008 or 9010 view as a square whose side is twice the speed and centers it on x, y.
     * For speed 60, x 500 and y 300, the side is 120 and the margins are left 440, top 240, right
     * 560 and bottom 360. Also turns on zoom and the outer view and sets limit mode 2.
     */
    private FrameLayout.LayoutParams createLayoutParams(int x, int y, KeyBoardDragView dragView, int speed) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int keyDiameter = speed * 2;
        params.height = keyDiameter;
        params.width = keyDiameter;

        // Center the view based on touch position
        int leftMargin = x - keyDiameter / 2;
        int topMargin = y - keyDiameter / 2;
        int rightMargin = x + keyDiameter / 2;
        int bottomMargin = y + keyDiameter / 2;

        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        dragView.setZoomEnable(true);
        dragView.setOutViewVisibility(true);
        dragView.setLimitMode(2);

        return params;
    }

    /**
     * Applies addKeyView's sizing to a view already on a layer. 9008 and 9010 are recomputed from
     * the host's current wheel or move speed and re-centered on x, y. Other keys keep their size
     * and only get new top-left margins. The setLayoutParams call at the end applies the edited
     * params to the view.
     */
    private void updateKeyLayout(int keyCode, int origWidthShown, int x, int y, KeyBoardDragView dragView) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
        if (keyCode == 9008) {
            int keyDiameter = host.getWheelSpeed() * 2;
            layoutParams.height = keyDiameter;
            layoutParams.width = keyDiameter;

            int leftMargin = x - keyDiameter / 2;
            int topMargin = y - keyDiameter / 2;
            int rightMargin = x + keyDiameter / 2;
            int bottomMargin = y + keyDiameter / 2;
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

            dragView.setZoomEnable(true);
            dragView.setOutViewVisibility(true);
            dragView.setLimitMode(2);
        } else if (keyCode == 9010) {
            int keyDiameter = host.getMoveSpeed() * 2;
            layoutParams.height = keyDiameter;
            layoutParams.width = keyDiameter;

            int leftMargin = x - keyDiameter / 2;
            int topMargin = y - keyDiameter / 2;
            int rightMargin = x + keyDiameter / 2;
            int bottomMargin = y + keyDiameter / 2;
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

            dragView.setZoomEnable(true);
            dragView.setOutViewVisibility(true);
            dragView.setLimitMode(2);
        } else {
            if(AppState.deviceModel.equals(DeviceInfo2.getModel())){
                host.getContext().getResources().getDimensionPixelSize(R.dimen.px30);
            }
            dragView.setLimitMode(2);

            int margin = DimensionConstants.defaultDimension;
            layoutParams.leftMargin = x - margin;
            layoutParams.topMargin = y - margin;
        }

        dragView.setLayoutParams(layoutParams);
    }

    /**
     * Builds the view with the name from the host's key code table. The tag is set to keyCode
     * because deleteKeyView and restoreAllKeyStates read the code back from it. Long-click and
     * drop events go to the host's listeners.
     */
    private KeyBoardDragView createKeyView(Bitmap bitmap, int keyCode, String imagePath) {
        String keyName = host.getKeyCodeTable().keyName(keyCode);
        KeyBoardDragView dragView = new KeyBoardDragView(host.getContext(), keyCode);
        dragView.setDragViewBitmap(bitmap);
        dragView.setKeyName(keyName);
        dragView.setKeyIndex(imagePath);
        dragView.setTag(keyCode);
        dragView.setOnLongClickListener(host.getLongClickListener());
        dragView.setOnDropListener(host.getKeyBoardListener());

        return dragView;
    }

    /**
     * Moves each hidden drag view of the fixed key codes onto its icon's current window location,
     * so hidden views follow the icons. Visible views, and codes lacking either an icon or a view,
     * stay where they are.
     */
    public void refreshKeyPositions() {
        KeyViewStore store = host.getKeyViewStore();
        KeyIconStore iconStore = host.getKeyIconStore();

        for (int i = 0; i < host.getKeyCodes().length; i++) {
            int keyCode = host.getKeyCodes()[i];
            View keyImage = iconStore.getKeyImage(keyCode);
            KeyBoardDragView dragView = store.findKeyView(keyCode);

            if (dragView != null && dragView.getVisibility() != View.VISIBLE && keyImage != null) {
                int[] location = new int[2];
                keyImage.getLocationInWindow(location);
                int x = location[0];
                int y = location[1];

                updateKeyLayout(keyCode, dragView.getWidth(), x, y, dragView);
            }
        }
    }

    /**
     * Calling removeView on both layers covers either placement; the layer that does not hold the
     * view is left unchanged.
     */
    public void removeKeyView(View view) {
        leftLayer.removeView(view);
        rightLayer.removeView(view);
    }

    /**
     * Rebuilds views from saved positions in three passes: fixed key codes, keys in the KeyNameStore, then
     * copied keys. Codes without a saved position are skipped. Does nothing when there are no
     * positions.
     */
    public void restoreKeyViews() {
        Map<Integer, KeyMappingData.Position> positions = host.getKeyPositions();
        if (positions == null) return;

        KeyViewStore viewStore = host.getKeyViewStore();
        KeyNameStore nameStore = host.getKeyNameStore();
        Map<Integer, String> keyLabels = nameStore.getMap();
        Map<Integer, Bitmap> bitmaps = KeyBitmapCache.getInstance(host.getContext()).getBitmaps();
        List<Integer> copiedKeys = host.getCopyKeyManager().getCopiedKeys();
        KeyLabelResolver labelResolver = host.getKeyLabelResolver();
        int[] ids = host.getKeyCodes();

        // Restore normal keys
        for (int i = 0; i < ids.length; i++) {
            if (positions.get(ids[i]) == null) continue;

            // The saved float coordinates are truncated toward zero by the cast.
            int x = (int) positions.get(ids[i]).getX();
            int y = (int) positions.get(ids[i]).getY();

            // Coordinates past the screen edge are pulled back to the edge minus the px60
            // dimension. For example, on a 1920 px wide screen, x 2000 becomes 1920 minus px60.
            // Negative coordinates are not changed.
            if (x > host.getScreenWidth()) {
                x = host.getScreenWidth() - host.getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
            }
            if (y > host.getScreenHeight()) {
                y = host.getScreenHeight() - host.getContext().getResources().getDimensionPixelOffset(R.dimen.px60);
            }

            // The bitmap is looked up under the code that labelResolver.resolveCode maps this key
            // to, not under the key's own code.
            Bitmap bitmap = bitmaps.get(labelResolver.resolveCode(ids[i]));
            addKeyView(ids[i], bitmap, x, y, null);
            // Passing true shows the drag view and hides the key's icon and label.
            setKeyVisibility(ids[i], true);
        }

        // Restore the keys in the KeyNameStore
        for (Integer keyCode : keyLabels.keySet()) {
            if (positions.get(keyCode) == null) continue;

            int x = (int) positions.get(keyCode).getX();
            int y = (int) positions.get(keyCode).getY();

            // These keys are created from the 9009 bitmap, then given a template bitmap and their
            // own label.
            addKeyView(keyCode, bitmaps.get(9009), x, y, null);
            // addKeyView has just registered or updated a view for this code, so this lookup finds
            // it.
            KeyBoardDragView dragView = viewStore.getKeyView(keyCode);
            Bitmap bitmap = BitmapUtils.getBitmap(R.mipmap.key_temp_630);
            dragView.setDragViewBitmap(bitmap);
            String keyName = labelResolver.displayName(nameStore.getName(keyCode));
            dragView.setKeyLabel(keyName);

            setKeyVisibility(keyCode, true);
        }

        // Restore copied keys
        for (Integer keyCode : copiedKeys) {
            if (positions.get(keyCode) == null) continue;

            int x = (int) positions.get(keyCode).getX();
            int y = (int) positions.get(keyCode).getY();

            // These four copies reuse their source key's bitmap (code minus 4000). Other copies
            // take their label from the source's name in the KeyNameStore.
            if (keyCode == 13006 || keyCode == 13007 ||
                    keyCode == 13018 || keyCode == 13019) {
                // For example, copy 13006 takes the bitmap stored under 9006.
                addKeyView(keyCode, bitmaps.get(keyCode - 4000), x, y, null);
            } else {
                addKeyView(keyCode, bitmaps.get(9009), x, y, null);
                KeyBoardDragView dragView = viewStore.getKeyView(keyCode);
                Bitmap bitmap = BitmapFactory.decodeResource(host.getContext().getResources(), R.mipmap.key_temp_630);
                dragView.setDragViewBitmap(bitmap);
                // For example, copy 13020 shows the display name stored for 9020.
                String keyName = labelResolver.displayName(nameStore.getName(keyCode - 4000));
                dragView.setKeyLabel(keyName);
            }
            setKeyVisibility(keyCode, true);
        }
    }

    /**
     * isFix true shows the drag view and hides the key's icon and label; false does the opposite,
     * so for codes other than 9009 that have both, only one of the two is shown. The icon and
     * label of 9009 are never changed here. A missing view, icon or label just skips that part.
     */
    public void setKeyVisibility(int keyCode, boolean isFix) {
        KeyBoardDragView dragView = host.getKeyViewStore().getKeyView(keyCode);
        KeyIconStore iconStore = host.getKeyIconStore();
        ImageView keyImage = iconStore.getKeyImage(keyCode);
        TextView keyLabel = iconStore.getKeyLabel(keyCode);

        if (dragView != null) {
            dragView.setVisibility(isFix ? View.VISIBLE : View.INVISIBLE);
        }
        if (keyImage != null && keyCode != 9009) {
            keyImage.setVisibility(isFix ? View.INVISIBLE : View.VISIBLE);
        }
        if (keyLabel != null && keyCode != 9009) {
            keyLabel.setVisibility(isFix ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Binds a gamepad key press to the cursor key 9009. This runs only when 9009 is absent or
     * visible and the action is 0. It rejects codes already in the KeyNameStore, codes with no name,
     * "Key_Keyboard_Right" and special keys, and shows a toast for each.
     */
    public void bindGamepadKey(GamepadBean gamepadBean) {
        KeyViewStore store = host.getKeyViewStore();
        KeyBoardDragView cursorView = store.getKeyView(9009);
        KeyNameStore nameStore = host.getKeyNameStore();

        if (cursorView != null && cursorView.getVisibility() != View.VISIBLE) return;
        if (gamepadBean.getAction() != 0) return;

        int value = gamepadBean.getKeyCode();
        if (nameStore.hasKey(value)) {
            host.getDragListener().onTitle(StringHelper.getStringRes(R.string.keyboard_has_use));
            return;
        }

        String keyName = host.getKeyCodeTable().keyName(value);
        if (TextUtils.isEmpty(keyName)) {
            host.getDragListener().onTitle(StringHelper.getStringRes(R.string.no_use_key));
            return;
        }
        if (keyName.equals("Key_Keyboard_Right")) {
            host.getDragListener().onTitle(StringHelper.getStringRes(R.string.no_set_use_key));
            return;
        }

        KeyLabelResolver labelResolver = host.getKeyLabelResolver();
        if (labelResolver.isSpecialKey(value)) {
            host.getDragListener().onTitle(StringHelper.getStringRes(R.string.has_use_key));
            return;
        }

        // The rejection toasts above are shown even without a 9009 view; only the binding below
        // needs one.
        if (cursorView == null) return;
        nameStore.putName(value, keyName);
        KeyBoardDragView dragView = store.getKeyView(9009);
        // The 9009 view itself becomes the bound key. It takes the pressed code as its tag and
        // label and is stored under that code, while it also stays under 9009 until resetCursorKey
        // removes that entry.
        dragView.setTag(value);
        dragView.setKeyLabel(labelResolver.displayName(keyName));

        // The saved position is the view's center. The halves use int division before widening, so
        // left 200 and width 121 give x 260.0.
        float x = dragView.getLeft() + dragView.getWidth() / 2;
        float y = dragView.getTop() + dragView.getHeight() / 2;
        store.putKeyView(value, dragView);
        Map<Integer, KeyMappingData.Position> map = host.getKeyPositions();
        KeyMappingData.Position position = new KeyMappingData.Position(x, y);
        map.put(value, position);

        KeyTemplateManager templateManager = host.getMappingManager();
        KeyMappingData.MultiFunctionKey normalKey = templateManager.createMultiFunctionKey(keyName);
        templateManager.putKeyConfig(keyName, normalKey);

        // This must follow putKeyView above: resetCursorKey drops the 9009 entry, and after that
        // the moved view is reachable only under the new code.
        resetCursorKey();
    }

    /**
     * Drops the 9009 store entry so that addKeyView takes its create path, builds a fresh 9009
     * view at the 9009 icon's window location, and hides it. The 9009 icon must be registered in
     * KeyIconStore.
     */
    private void resetCursorKey() {
        KeyViewStore store = host.getKeyViewStore();
        KeyIconStore keyIconStore = host.getKeyIconStore();
        store.removeKeyView(9009);
        int[] location = keyIconStore.getKeyLocation(9009);
        Map<Integer, Bitmap> bitmaps = KeyBitmapCache.getInstance(host.getContext()).getBitmaps();
        addKeyView(9009,
                bitmaps.get(9009), location[0], location[1], null);
        KeyBoardDragView dragView = store.getKeyView(9009);
        dragView.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the triangle of every stored drag view to the down image. The SparseArray is walked
     * by index, so each entry is visited once whatever its key.
     */
    public void collapseAllViews() {
        SparseArray<KeyBoardDragView> array = host.getKeyViewStore().getKeyViews();
        for (int i = 0; i < array.size(); i++) {
            int key = array.keyAt(i);
            KeyBoardDragView dragView = array.get(key);
            if (dragView != null) {
                dragView.setTriangleImage(false, R.mipmap.triangle_down);
            }
        }
    }

    /**
     * The view's tag must be an Integer key code. A view whose stored name is empty is left
     * untouched. Otherwise a true flag is stored in DefaultPrefs under the key name, and then the
     * view and its data are removed or hidden as below.
     */
    public void deleteKeyView(View view) {
        int keyCode = (int) view.getTag();
        KeyViewStore store = host.getKeyViewStore();
        KeyBoardDragView dragView = store.getKeyView(keyCode);
        String keyName = dragView.getKeyName();
        if (TextUtils.isEmpty(keyName)) return;

        if (!TextUtils.isEmpty(keyName)) {
            DefaultPrefs.getInstance().putBoolean(keyName, true);
        }

        KeyCopyManager copyManager = host.getCopyKeyManager();
        // A view whose name contains "copy" is a copy key; its copy record and all its data,
        // including the view, are removed.
        if (dragView.getKeyName().contains("copy")) {
            copyManager.removeCopy(keyCode);
            removeKeyData(keyCode);
        }

        List<Integer> copiedKeys = copyManager.getCopiedKeys();
        KeyNameStore nameStore = host.getKeyNameStore();
        // Deleting a KeyNameStore key that has a copy at keyCode plus 4000 also removes the key's own
        // data.
        if (nameStore.hasKey(keyCode) && copiedKeys != null && copiedKeys.size() > 0 && copiedKeys.contains(keyCode + 4000)) {
            copyManager.removeCopy(keyCode);
            removeKeyData(keyCode);
        }

        // After removeKeyData above, the view may be gone from the store, so the triangle is reset
        // only when it is still there.
        KeyBoardDragView keyView = store.getKeyView(keyCode);
        if (store.hasKeyView(keyCode)) {
            keyView.setTriangleImage(false, R.mipmap.triangle_down);
        }

        KeyLabelResolver labelResolver = host.getKeyLabelResolver();
        // Codes unknown to labelResolver are dropped completely, with their copy. Known codes keep
        // their view but lose their copy, mapping and position, and their icon shows again.
        if (labelResolver.indexOfCode(keyCode) == -1) {
            removeKeyData(keyCode);
            removeKeyData(keyCode + 4000);
        } else {
            List<Integer> pressedKeys = host.getPressedKeys();
            // Deleting 9010 clears all pressed keys. Deleting 9009 removes each pressed key from
            // the KeyNameStore.
            if (keyCode == 9010) {
                pressedKeys.clear();
            } else if (keyCode == 9009) {
                for (Integer i : pressedKeys) {
                    nameStore.removeKey(i);
                }
            }
            // The known key's copy at keyCode plus 4000 is removed even though the key itself
            // stays; for 9005 that copy is 13005.
            removeKeyData(keyCode + 4000);
            host.getTemplateFactory().removeKeyMapping(keyCode);
            host.getKeyPositions().remove(keyCode);
            setKeyVisibility(keyCode, false);
        }
    }

    /**
     * Removes every trace of keyCode: the view from the mouse listener, its config, its store
     * entry, its name and its saved position. removeKeyMapping finds the config through the stored
     * view's name, so it must run before store.removeKeyView. A code without a view still loses
     * its name and position.
     */
    private void removeKeyData(int keyCode) {
        KeyViewStore store = host.getKeyViewStore();
        KeyBoardDragView keyView = store.getKeyView(keyCode);
        host.getMouseListener().removeKeyView(keyView);
        host.getTemplateFactory().removeKeyMapping(keyCode);
        store.removeKeyView(keyCode);
        host.getKeyNameStore().removeKey(keyCode);
        host.getKeyPositions().remove(keyCode);
    }

    /**
     * Hides the drag views for each fixed code that has a view and for each code in the
     * KeyNameStore, together with their copies at code plus 4000, and shows their icons and
     * labels. For fixed codes, the code is read from the view's tag.
     */
    public void restoreAllKeyStates() {
        KeyViewStore store = host.getKeyViewStore();
        for (int i = 0; i < host.getKeyCodes().length; i++) {
            KeyBoardDragView dragView = store.findKeyView(host.getKeyCodes()[i]);
            if (dragView != null) {
                int keyCode = (Integer) dragView.getTag();
                setKeyVisibility(keyCode, false);
                setKeyVisibility(keyCode + 4000, false);
            }
        }
        Map<Integer, String> keyLabels = host.getKeyNameStore().getMap();
        for (Map.Entry<Integer, String> entry : keyLabels.entrySet()) {
            int keyCode = entry.getKey();
            setKeyVisibility(keyCode, false);
            setKeyVisibility(keyCode + 4000, false);
        }
    }

    /**
     * The view's tag must be a code that labelResolver indexes into host.getKeyNames(). Only the
     * direction key and the mouse rocker are updated. A missing config is created and stored
     * first.
     */
    public void updateRockerRadius(View view, int radius) {
        KeyLabelResolver labelResolver = host.getKeyLabelResolver();
        Map<String, Object> keyConfigs = host.getConfigMap();
        int index = labelResolver.indexOfCode((Integer) view.getTag());
        String[] keyNames = host.getKeyNames();
        String keyName = keyNames[index];

        if (keyName.equals("Key_Keyboard_Dir")) {
            KeyMappingData.OrientationKey orientationKey =
                    (KeyMappingData.OrientationKey) keyConfigs.get(keyName);
            if (orientationKey == null) {
                orientationKey = new KeyMappingData.OrientationKey();
                keyConfigs.put(keyName, orientationKey);
            }
            // The incoming size is halved and floored at 100. For example, 150 gives 75, which is
            // stored as 100, and 300 gives 150.
            radius = radius / 2;
            if (radius < 100) {
                orientationKey.setRadiusSize(100);
            } else {
                orientationKey.setRadiusSize(radius);
            }
        }

        if (keyName.equals("Key_Mouse_Rocker")) {
            KeyMappingData.MouseRocker mouseRocker = (KeyMappingData.MouseRocker) keyConfigs.get(keyName);
            if (mouseRocker == null) {
                mouseRocker = new KeyMappingData.MouseRocker();
                keyConfigs.put(keyName, mouseRocker);
            }
            // Uses the same halving and floor of 100 as the direction key.
            radius = radius / 2;
            if (radius < 100) {
                mouseRocker.setRadiusSize(100);
            } else {
                mouseRocker.setRadiusSize(radius);
            }
        }
    }

    /**
     * Reports each fixed code's drag view visibility to the host's mouse listener: true when
     * VISIBLE, false for INVISIBLE or GONE. Codes with no view are not reported.
     */
    public void syncKeyVisibility() {
        KeyViewStore store = host.getKeyViewStore();
        for (int i = 0; i < host.getKeyCodes().length; i++) {
            int keyCode = host.getKeyCodes()[i];
            KeyBoardDragView dragView = store.getKeyView(keyCode);
            if (dragView != null) {
                if (dragView.getVisibility() == View.VISIBLE) {
                    host.getMouseListener().setKeyVisibility(keyCode, true);
                } else {
                    host.getMouseListener().setKeyVisibility(keyCode, false);
                }
            }
        }
    }
}
