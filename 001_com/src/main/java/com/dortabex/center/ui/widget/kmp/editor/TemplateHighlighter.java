/*
 * Sets the triangle marker on key views in the mapping editor according to each key's stored
 * multi-function settings. Members (isVipUser true) look views up in the MouseConfig keyboard view
 * array, and others in the GamepadConfig drag view array; both arrays are keyed by key index. Each
 * highlight call first sets the view with setTriangleImage(false, triangle_down). Only for key
 * mode 9 does it call again with true, choosing triangle_down when separate is 0 and triangle
 * otherwise. The reset methods touch gamepad views only.
 */
package com.dortabex.center.ui.widget.kmp.editor;

import android.util.SparseArray;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;

public class TemplateHighlighter {

    /**
     * Source of the view arrays and of the extras map that holds MultiFunctionKey entries by key
     * tag.
     */
    private KmpConfig mappingHost;

    public TemplateHighlighter(KmpConfig mappingHost) {
        this.mappingHost = mappingHost;
    }

    // 根据按键的模式刷新对应按键视图上的三角图标
    public void highlightTemplate(String keyTag, int clickedIndex) {
        // A missing view at the index ends the call. If the tag has no extras entry, the view
        // stays in the state set by the first setTriangleImage call.
        if (mappingHost.isVipUser()) {
            SparseArray<KeyBoardDragView> keyViews = ((MouseConfig) mappingHost).getKeyBoardViews();
            KeyBoardDragView keyBoardDragView = keyViews.get(clickedIndex);
            if (keyBoardDragView == null) {
                return;
            }
            keyBoardDragView.setTriangleImage(false, R.mipmap.triangle_down);
            // The extras entry for the tag is cast to MultiFunctionKey, so any other type stored
            // under that tag would throw.
            KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) mappingHost.getExtras().get(keyTag);
            if (multiFunctionKey != null) {
                int separate = multiFunctionKey.getSeparate();
                if (multiFunctionKey.getKeyMode() == 9) {
                    if (separate == 0) {
                        keyBoardDragView.setTriangleImage(true, R.mipmap.triangle_down);
                    } else {
                        keyBoardDragView.setTriangleImage(true, R.mipmap.triangle);
                    }
                }
                // For a copied key (isCopy 1), the copy's view sits in the same array at
                // clickedIndex + 4000 and is marked from the copy's own mode and separate values.
                // For example, index 12 marks the copy at 4012.
                if (multiFunctionKey.isCopy() == 1) {
                    if (multiFunctionKey.getCopyNormalKey() != null) {
                        KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                        int separate1 = copyNormalKey.getSeparate();
                        if (copyNormalKey.getKeyMode() == 9) {
                            if (separate1 == 0) {
                                keyViews.get(clickedIndex + 4000).setTriangleImage(true, R.mipmap.triangle_down);
                            } else {
                                keyViews.get(clickedIndex + 4000).setTriangleImage(true, R.mipmap.triangle);
                            }
                        }
                    }
                }
            }
        } else {
            // The gamepad branch has no copy handling; only the clicked view is marked.
            GamepadConfig helperHost = (GamepadConfig) mappingHost;
            DragView dragView = (DragView) helperHost.getDragViews().get(clickedIndex);
            if (dragView == null) {
                return;
            }
            dragView.setTriangleImage(false, R.mipmap.triangle_down);

            KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) mappingHost.getExtras().get(keyTag);
            if (multiFunctionKey != null) {
                int separate = multiFunctionKey.getSeparate();
                if (multiFunctionKey.getKeyMode() == 9) {
                    if (separate == 0) {
                        dragView.setTriangleImage(true, R.mipmap.triangle_down);
                    } else {
                        dragView.setTriangleImage(true, R.mipmap.triangle);
                    }
                }
            }
        }
    }

    /**
     * Marks one view from a CopyNormalKey passed in directly rather than looked up by tag. A null
     * copy key leaves the view in its first-call state.
     */
    public void highlightCopyKey(int index, KeyMappingData.CopyNormalKey copyNormalKey) {
        if (mappingHost.isVipUser()) {
            KmpConfig helperHost = mappingHost;
            KeyBoardDragView keyBoardDragView = ((MouseConfig) helperHost).getKeyBoardViews().get(index);
            if (keyBoardDragView == null) {
                return;
            }
            keyBoardDragView.setTriangleImage(false, R.mipmap.triangle_down);
            if (copyNormalKey != null) {
                int separate = copyNormalKey.getSeparate();
                if (copyNormalKey.getKeyMode() == 9) {
                    if (separate == 0) {
                        keyBoardDragView.setTriangleImage(true, R.mipmap.triangle_down);
                    } else {
                        keyBoardDragView.setTriangleImage(true, R.mipmap.triangle);
                    }
                }
            }
        } else {
            GamepadConfig helperHost = (GamepadConfig) mappingHost;
            DragView dragView = helperHost.getDragViews().get(index);
            if (dragView == null) {
                return;
            }
            dragView.setTriangleImage(false, R.mipmap.triangle_down);
            if (copyNormalKey != null) {
                int separate = copyNormalKey.getSeparate();
                if (copyNormalKey.getKeyMode() == 9) {
                    if (separate == 0) {
                        dragView.setTriangleImage(true, R.mipmap.triangle_down);
                    } else {
                        dragView.setTriangleImage(true, R.mipmap.triangle);
                    }
                }
            }
        }
    }

    /**
     * Sets every gamepad drag view back to the first-call state. It walks the stored keys with
     * keyAt, so gaps in the index range are skipped. Members' keyboard views are left as they are.
     */
    public void resetHighlights() {
        if (!mappingHost.isVipUser()) {
            SparseArray<DragView> keyViews = ((GamepadConfig) mappingHost).getDragViews();
            for (int i = 0; i < keyViews.size(); i++) {
                DragView value = keyViews.get(keyViews.keyAt(i));
                if (value != null) {
                    value.setTriangleImage(false, R.mipmap.triangle_down);
                }
            }
        }
    }

    /**
     * Resets one gamepad view. copyIndex is unboxed for the lookup, so it must not be null.
     * Members' views are not touched.
     */
    public void resetHighlight(Integer copyIndex) {
        if (!mappingHost.isVipUser()) {
            DragView dragView = ((GamepadConfig) mappingHost).getDragViews().get(copyIndex);
            if (dragView != null) {
                dragView.setTriangleImage(false, R.mipmap.triangle_down);
            }
        }
    }
}
