/*
 * Duplicates a placed key mapping inside the editor held by GamepadConfig. A copy gets the source
 * code plus 2000 and a position derived from the source view. copyKey checks the source, writes
 * the copy into the editor's shared position map, extras map and selected-key list, and returns
 * its parameters. pasteKey runs copyKey and hands the result to the drag listener so a view is
 * created. removeKey removes copy views and their list entries.
 */
package com.dortabex.center.ui.widget.kmp.direction;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.utils.StringHelper;

import java.util.List;
import java.util.Map;

public class KeyCopyHelper {
    private GamepadConfig editor;

    public KeyCopyHelper(GamepadConfig gamepadConfig) {
        this.editor = gamepadConfig;
    }

    /**
     * Checks run in this order, and each shows a different toast and returns null: the name is
     * already a team key, the key is the left or right stick, the key is itself a copy, a copy of
     * it already exists, or the name is a multi key. On success the editor maps are already
     * updated before the parameters are returned.
     */
    public DragViewParameter copyKey(View view) {
        DragViewParameter dragViewParameter;
        int indexOfKeyCode = KeyMappingUtils.indexOfKeyCode(((Integer) view.getTag()).intValue());
        String keyNameFallback = KeyMappingUtils.getKeyNameFallback(((Integer) view.getTag()).intValue());
        Map<String, Integer> mappedKeys = this.editor.getTeamKeyManager().getKeyCodes();
        SparseArray<DragView> dragViews = this.editor.getDragViews();
        List<Integer> selectedKeys = this.editor.getSelectedKeys();
        Map<Integer, KeyMappingData.Position> keyPositions = this.editor.getKeyPositions();
        Map<String, Object> extras = this.editor.getExtras();
        if (!mappedKeys.containsKey(keyNameFallback)) {
            if (!keyNameFallback.equals("ROCKET_L") && !keyNameFallback.equals("ROCKET_R")) {
                if (keyNameFallback.contains("copy")) {
                    this.editor.getDragListener().onToast(StringHelper.getString(R.string.keys_copy_3));
                    return null;
                }
                // The code comes from the editor's key-code array at the tag's index. The source
                // key must have a DragView registered under that code, or the next lines throw.
                int keyCode = this.editor.getKeyCodes()[indexOfKeyCode];
                DragView dragView = dragViews.get(keyCode);
                // Example: left 300, width 80, top 200, height 80 gives x = 340 and y = 220, the
                // horizontal centre and a quarter of the way down. The halving uses integer
                // division.
                float width = dragView.getLeft() + (dragView.getWidth() / 2);
                float height = dragView.getTop() + (dragView.getHeight() / 4);
                // A copied key uses the source key code offset by 2000
                int i = keyCode + 2000;
                // The extras entry for the copy is stored under this name.
                String str = keyNameFallback + "copy";
                if (isKeyPlaced(i)) {
                    this.editor.getDragListener().onToast(StringHelper.getString(R.string.keys_copy_4));
                    return null;
                } else if (keyNameFallback.contains("_MULTI")) {
                    this.editor.getDragListener().onToast(StringHelper.getString(R.string.keys_copy_5));
                    return null;
                } else {
                    keyPositions.put(Integer.valueOf(i), new KeyMappingData.Position(width, height));
                    KeyMappingData.CopyNormalKey copyNormalKey = new KeyMappingData.CopyNormalKey();
                    copyNormalKey.setKeyMode(1);
                    copyNormalKey.setKeyName(str);
                    copyNormalKey.setSeriesClickTimes(0);
                    extras.put(str, copyNormalKey);
                    // Adding the copy code here makes isKeyPlaced true for it, so a second copy of
                    // the same key is rejected with keys_copy_4.
                    selectedKeys.add(Integer.valueOf(i));
                    Map<Integer, Bitmap> bitmaps = KeyBitmapCache.getInstance(this.editor.getContext()).getBitmaps();
                    dragViewParameter = new DragViewParameter();
                    dragViewParameter.setKeyCode(i);
                    // The copy reuses the source key's cached image, looked up by the source code.
                    // It is null if KeyBitmapCache has not loaded that code.
                    dragViewParameter.setBitmap(bitmaps.get(Integer.valueOf(keyCode)));
                    dragViewParameter.setLocationX((int) width);
                    dragViewParameter.setLocationY((int) height);
                }
            } else {
                this.editor.getDragListener().onToast(StringHelper.getString(R.string.keys_copy_2));
                return null;
            }
        } else {
            this.editor.getDragListener().onToast(StringHelper.getString(R.string.keys_copy_1));
            return null;
        }
        return dragViewParameter;
    }

    /**
     * Returns false for a null or empty list.
     */
    public boolean isKeyPlaced(int i) {
        List<Integer> selectedKeys = this.editor.getSelectedKeys();
        return selectedKeys != null && selectedKeys.size() > 0 && selectedKeys.contains(Integer.valueOf(i));
    }

    /**
     * All editor state changes happen inside copyKey. The copy overlay is shown only if the
     * listener has registered a view under the copy code by the time onMappingAdded returns.
     */
    public void pasteKey(View view) {
        SparseArray<DragView> dragViews = this.editor.getDragViews();
        DragViewParameter copyKey = copyKey(view);
        if (copyKey != null) {
            DragViewParameter dragViewParameter = new DragViewParameter(copyKey.getKeyCode(), copyKey.getBitmap(), copyKey.getLocationX(), copyKey.getLocationY(), null);
            this.editor.getDragListener().onMappingAdded(dragViewParameter, true, true);
            DragView dragView = dragViews.get(copyKey.getKeyCode());
            if (dragView != null) {
                dragView.setCopyViewVisible(true);
            }
        }
    }

    /**
     * If num names a copy, its own view and list entry are removed. In every case, any copy of num
     * (num + 2000) is removed too. Example: removing 1001 also removes 3001 if it exists.
     */
    public void removeKey(Integer num) {
        DragViewHelper dragHandler = this.editor.getDragHandler();
        if (KeyMappingUtils.getKeyNameFallback(num.intValue()).contains("copy")) {
            DragView dragView = this.editor.getDragViews().get(num.intValue());
            if (dragView != null) {
                dragHandler.removeView(dragView);
            }
            this.editor.getDragViews().remove(num);
            // num is an Integer, so List.remove(Object) runs and removes by value, not by index.
            // Integer.valueOf below serves the same purpose.
            this.editor.getSelectedKeys().remove(num);
        }
        DragView dragView2 = this.editor.getDragViews().get(Integer.valueOf(num.intValue() + 2000));
        if (dragView2 != null) {
            dragHandler.removeView(dragView2);
            this.editor.getDragViews().remove(Integer.valueOf(num.intValue() + 2000));
            this.editor.getSelectedKeys().remove(Integer.valueOf(num.intValue() + 2000));
        }
    }
}
