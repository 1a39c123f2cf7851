/*
 * Creates copies of on-screen key views and tracks them in the owner's copy-key list. copyKey
 * calls createCopy, which validates the source key and gives the copy the id source id + 4000.
 * createCopy also records the copy's position and key config in the owner and registers the id.
 * copyKey then adds a view for that id to the layout and marks it as a copy. clearCopies removes
 * the views of all registered copies and empties the list.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * Key-copy book-keeping and view materialization.
 */
public class KeyCopyManager {

    private MouseConfig owner;

    public KeyCopyManager(MouseConfig owner) {
        this.owner = owner;
    }

    /** The registered copied keys list. */
    public List<Integer> getCopiedKeys() {
        return owner.getCopyKeyList();
    }

    public void addCopiedKey(int copyId) {
        getCopiedKeys().add(copyId);
    }

    /**
     * For each registered id, the view is removed from the layout only if the store still has one,
     * but the store entry is dropped either way. The list is emptied after the loop, since
     * removing during the for-each would throw ConcurrentModificationException.
     */
    public void clearCopies() {
        List<Integer> copies = getCopiedKeys();
        KeyViewStore store = owner.getKeyViewStore();
        KeyLayoutHelper layout = owner.getMouseListener();
        for (Integer id : copies) {
            KeyBoardDragView v = store.findKeyView(id);
            if (v != null) {
                layout.removeKeyView(v);
            }
            store.removeKeyView(id);
        }
        copies.clear();
    }

    public boolean containsCopy(int copyId) {
        List<Integer> copies = getCopiedKeys();
        // Returns false for a null or empty list as well as for an unregistered id.
        return copies != null && copies.size() > 0 && copies.contains(copyId);
    }

    /**
     * Returns null after showing a title message when the key cannot be copied: an unknown name
     * (keys_copy_3), one of the four composite controls (keys_copy_2), a key that is already a
     * copy (keys_copy_3), a copy already registered (keys_copy_4), or a name containing _MULTI
     * (keys_copy_5). All checks run before any state changes, so a refusal leaves the owner
     * untouched. The view's tag must be an Integer key id, and the store must hold a view for it.
     */
    private DragViewParameter createCopy(View imageView){
        int imageKey = (int) imageView.getTag();
        String keyName = owner.getKeyCodeTable().keyName(imageKey);
        if (TextUtils.isEmpty(keyName)) {
            owner.getDragListener().onTitle(StringHelper.getStringRes(R.string.keys_copy_3));
            return null;
        }
        boolean isMouseMove = keyName.equals("Key_Mouse_Move");
        boolean isKeyboardDir = keyName.equals("Key_Keyboard_Dir");
        boolean isKeyboard = keyName.equals("Key_Keyboard_Temp");
        boolean isMouseRocker = keyName.equals("Key_Mouse_Rocker");
        if (isMouseMove || isKeyboardDir || isKeyboard || isMouseRocker) {
            owner.getDragListener().onTitle(StringHelper.getStringRes(R.string.keys_copy_2));
            return null;
        } else if (keyName.contains("copy")) {
            owner.getDragListener().onTitle(StringHelper.getStringRes(R.string.keys_copy_3));
            return null;
        }

        KeyBoardDragView mouseView = owner.getKeyViewStore().findKeyView(imageKey);
        // The copy is placed at the source's horizontal centre and a quarter of its height down.
        // width/2 and height/4 use integer division, so left 100, width 51, top 40 and height 90
        // give (125, 62).
        float locx = mouseView.getLeft() + mouseView.getWidth() / 2;
        float locy = mouseView.getTop() + mouseView.getHeight() / 4;
        // keyName reverses this copy-id offset: source 9006 becomes 13006, and source 29 becomes
        // 4029.
        int x = imageKey + 4000;
        // copy mouse name
        String name = keyName + "copy";
        KeyCopyManager copyHelper = owner.getCopyKeyManager();

        if (copyHelper.getCopiedKeys().contains(x)) {
            owner.getDragListener().onTitle(StringHelper.getStringRes(R.string.keys_copy_4));
            return null;
        }

        // is MULTIKEY no add
        if (keyName.contains("_MULTI")) {
            owner.getDragListener().onTitle(StringHelper.getStringRes(R.string.keys_copy_5));
            return null;
        }

        Map<Integer, KeyMappingData.Position> positions = owner.getKeyPositions();
        KeyMappingData.Position p = new KeyMappingData.Position(locx, locy);
        // Position, key config and copy registration are written in this order and only on
        // success. The config is keyed by the name ending in "copy".
        positions.put(x, p);

        KeyMappingData.CopyNormalKey key = owner.getTemplateFactory().createCopyNormalKey(name);
        owner.getMappingManager().putKeyConfig(name, key);

        copyHelper.addCopiedKey(x);

        Map<Integer, Bitmap> bitmapMap = KeyBitmapCache.getInstance(owner.getContext()).getBitmaps();
        DragViewParameter param = new DragViewParameter();
        param.setKeyCode(x);
        // The bitmap comes from the shared cache under the source id, so it is null for ids the
        // cache does not hold.
        param.setBitmap(bitmapMap.get(imageKey));
        param.setLocationX((int) locx);
        param.setLocationY((int) locy);
        return param;
    }

    public void copyKey(View imageView) {
        KeyLabelResolver resolver = owner.getKeyLabelResolver();
        KeyLayoutHelper layout = owner.getMouseListener();
        KeyViewStore store = owner.getKeyViewStore();
        KeyCodeTable codeTable = owner.getKeyCodeTable();

        DragViewParameter param = createCopy(imageView);

        if (param == null) {
            return;
        }

        int tag = (int) imageView.getTag();
        String keyName = codeTable.keyName(tag);

        // Left, right and the two side mouse buttons (9006, 9007, 9018, 9019) keep their own
        // cached image. Every other key gets the generic key_temp_630 image, labelled with the
        // source's display name; for example, L_Shift shows the left_shift string.
        if (tag == 9007 || tag == 9006 || tag == 9018 || tag == 9019) {
            layout.addKeyView(param.getKeyCode(), param.getBitmap(), param.getLocationX(), param.getLocationY(), null);
        } else {
            layout.addKeyView(param.getKeyCode(), BitmapUtils.getBitmap(R.mipmap.key_temp_630), param.getLocationX(), param.getLocationY(), null);
            // The lookup by copy id relies on the view added just above being in the store under
            // that id.
            store.getKeyView(param.getKeyCode()).setKeyLabel(resolver.displayName(keyName));
        }
        store.findKeyView(param.getKeyCode()).setCopyVisible(true);
        owner.getMouseListener().setKeyVisibility(param.getKeyCode(), true);
    }

    /**
     * Takes an Integer, so List.remove(Object) removes the matching id rather than the element at
     * that index.
     */
    public void removeCopy(Integer copyId) {
        getCopiedKeys().remove(copyId);
    }
}
