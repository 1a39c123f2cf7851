package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyRockerSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingCopyView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingNomView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingView;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.DrawableUtils2;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editing view for a key template. Drag views are kept by tag, and clicking one opens its settings
 * panel in deleteContainer.
 */
public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DirectionDragView.DirectionViewListener, DragView.DragViewListener {
    public boolean hasTemplate;
    public boolean customFpsEnabled;
    private InterceptFrameLayout dragViewContainer;
    private InterceptFrameLayout dragViewContainer2;
    private InterceptFrameLayout frameLayout;
    private RelativeLayout descLayout;
    private InterceptLinearLayout linearContainer;
    private RelativeLayout keysRootView;
    private RelativeLayout relativeContainer;
    private LinearLayout linearLayout;
    private boolean isModeLocked;
    public InterceptFrameLayout deleteContainer;
    public SparseArray<DragView> dragViews = new SparseArray<>();
    private List<View> hiddenViews = new ArrayList<>();
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();
    public boolean enabled = true;
    private long lastClickTime = 0L;

    public interface OnActionListener {
        void onAction();
    }

    /**
     * Only ROCKET_L and ROCKET_R react to zoom. The view's tag must resolve through findKeyIndex.
     */
    @Override
    public void onZoom(View view, int delta) {
        int index = findKeyIndex(((Integer) view.getTag()).intValue());
        String key = keyNames[index];

        if (key.equals("ROCKET_L") || key.equals("ROCKET_R")) {
            // A rocker with no entry is created and stored here, so zooming alone is enough to
            // save a size.
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyMap.get(key);
            if (rocker == null) {
                rocker = new KeyMappingData.Rocker();
                keyMap.put(key, rocker);
            }

            // 计算新的摇杆半径
            int size = (int) (delta / 2 / this.scale);

            // The radius never goes below 100. A computed 75 is stored as 100.
            if (size < 100) {
                rocker.setRockerSize(100);
            } else {
                rocker.setRockerSize(size);
            }
        }
    }

    /**
     * Records every drag view that is visible right now into hiddenViews, then shows or hides only
     * those recorded views. Views that were already invisible, such as a rocker in mode 6, are not
     * recorded and so are not brought back later. The list is not cleared here; showKeyContainer
     * clears it after restoring.
     */
    private void setKeyViewsVisible(boolean visible) {

        for (int i = 0; i < dragViews.size(); i++) {
            DragView dragView = dragViews.get(dragViews.keyAt(i));
            if (dragView.getVisibility() == View.VISIBLE) {
                hiddenViews.add(dragView);
            }
        }
        for (View hiddenView : hiddenViews) {
            if (visible) {
                hiddenView.setVisibility(View.VISIBLE);
            } else {
                hiddenView.setVisibility(View.INVISIBLE);
            }

        }
        if (visible) {
            LogUtils2.logDebug("key_tem_log","hideView-openKeyContainer");
            openKeyContainer();
        } else {
            closeKeyContainer();
        }
    }

    private void showKeyContainer() {
        isModeLocked = false;
        // Restoring has to run before hiddenViews is cleared, or the views hidden by the last
        // setKeyViewsVisible(false) would stay hidden. Clearing afterwards makes the next hide
        // start from an empty list.
        setKeyViewsVisible(true);
        hiddenViews.clear();
        keysRootView.setVisibility(View.VISIBLE);
        LogUtils2.logDebug("key_tem_log","swichView-openKeyContainer");
        deleteContainer.setVisibility(View.GONE);
        openKeyContainer();
        dragViewContainer.setVisibility(View.VISIBLE);
        dragViewContainer2.setVisibility(View.VISIBLE);
    }

    /**
     * addOrUpdateDragView is called with a null last argument, and the view is then forced visible
     * whatever state it had before.
     */
    private void addKeyView(Bitmap bitmap, int tag, int centerX, int centerY) {
        addOrUpdateDragView(tag, bitmap, centerX, centerY, null);
        dragViews.get(tag).setVisibility(View.VISIBLE);
    }

    /**
     * The triangle is first hidden and is then shown again only for keyMode 9: triangle_down when
     * separate is 0, triangle otherwise. The call does nothing when no drag view has this tag. A
     * keyMap entry under key must be a MultiFunctionKey or null.
     */
    public void updateMultiFunctionIndicator(String key, int tag) {
        if (dragViews.get(tag) == null) return;
        dragViews.get(tag).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) keyMap.get(key);
        if (multiFunctionKey != null) {
            int separate = multiFunctionKey.getSeparate();
            int keyMode = multiFunctionKey.getKeyMode();
            if (keyMode == 9) {
                if (separate == 0) {
                    dragViews.get(tag).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(tag).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    /**
     * Same rule as updateMultiFunctionIndicator, applied to a CopyNormalKey entry.
     */
    public void updateCopyKeyIndicator(String key, int tag) {
        if (dragViews.get(tag) == null) return;
        dragViews.get(tag).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) keyMap.get(key);
        if (copyNormalKey != null) {
            int separate = copyNormalKey.getSeparate();
            int keyMode = copyNormalKey.getKeyMode();
            if (keyMode == 9) {
                if (separate == 0) {
                    dragViews.get(tag).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(tag).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    /**
     * With false, both rockers get direction 0. With true, only a rocker in keyMap whose mode is 6
     * and that has a separation direction gets its direction reapplied; the others are left alone.
     */
    private void applyRockerSeparation(boolean enabled) {
        if (!enabled) {
            setDirectionVisibility("ROCKET_R", 0);
            setDirectionVisibility("ROCKET_L", 0);
        } else {
            if (keyMap.containsKey("ROCKET_R")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyMap.get("ROCKET_R");
                if (rocker != null && rocker.getRockerMode() == 6) {
                    KeyMappingData.RockerSeparationDirection direction = rocker.getRockerSeparationDirection();
                    if (direction != null) {
                        setDirectionVisibility("ROCKET_R", direction.getDirection());
                    }
                }
            }
            if (keyMap.containsKey("ROCKET_L")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyMap.get("ROCKET_L");
                if (rocker != null && rocker.getRockerMode() == 6) {
                    KeyMappingData.RockerSeparationDirection direction = rocker.getRockerSeparationDirection();
                    if (direction != null) {
                        setDirectionVisibility("ROCKET_L", direction.getDirection());
                    }
                }
            }
        }
    }


    @Override
    public void onClickView(View view) {
        // Clicks that come within 300 ms of lastClickTime are dropped.
        if (System.currentTimeMillis() - lastClickTime < 300) return;
        // While the description layout is showing, a click only closes it and opens no panel.
        if (descLayout.getVisibility() == View.VISIBLE) {
            hideDescLayout();
            return;
        }
        isModeLocked = true;
        hasTemplate = false;
        // deleteContainer holds at most one settings panel at a time. It is emptied before a new
        // panel is added, and each panel removes itself on close.
        deleteContainer.removeAllViews();
        deleteContainer.setVisibility(View.VISIBLE);
        int index = findKeyIndex(((Integer)view.getTag()).intValue());
        String key;
        // findKeyIndex returns -1 for a tag that is not in the key list. This branch and the later
        // copy branch both rely on that.
        if (index == -1) {
            // copied keys carry the original key's tag offset by 2000
            int i = findKeyIndex((Integer)view.getTag() - 2000);
            key = keyNames[i] + "copy";
        } else {
            key = keyNames[index];
        }
        int dragViewTag = ((Integer) view.getTag()).intValue();
        // The centre is in parent coordinates, and width and height are halved with integer
        // division. It anchors the panel and is where a copy is put back.
        float x = view.getLeft() + view.getWidth() / 2;
        float y = view.getTop() + view.getHeight() / 2;
        Bitmap bitmap = keyBitmaps.get(view.getTag());
        // Hides the keys while a panel is open and records which ones were visible, so that cancel
        // or save can restore exactly those.
        setKeyViewsVisible(false);
        hideFpsSwitchViews();
        closeKeyContainer();
        LogUtils2.logInfo("onClickView-log", key + "   " + dragViewTag);
        if (index == -1) {
            // For a copy, the bitmap is rendered from its drag view rather than taken from
            // keyBitmaps.
            Bitmap bp = BitmapUtils.viewToBitmap(this.dragViews.get(dragViewTag));
            KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) this.keyMap.get(key);
            NewKeySettingCopyView newKeySettingCopyView = new NewKeySettingCopyView(this.context, key, bp, copyNormalKey, (int) x, (int) y, false);
            applyRockerSeparation(false);
            String k = key;
            newKeySettingCopyView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {

                @Override
                public void onCancel() {
                    deleteContainer.removeView(newKeySettingCopyView);
                    showKeyContainer();
                    showFpsSwitchViews();
                    updateCopyKeyIndicator(k, dragViewTag);
                    // Re-adds the copy at the same centre with the rendered bitmap and forces it
                    // visible.
                    addKeyView(bp, dragViewTag, (int) x, (int) y);
                    applyRockerSeparation(true);
                    updateCloudVisibility();
                }

                @Override
                public void onSave(Object o) {
                    KeyMappingData.CopyNormalKey copyNkey = (KeyMappingData.CopyNormalKey) o;
                    KeyTemptateAdapterView.this.deleteContainer.removeView((View) newKeySettingCopyView);
                    KeyTemptateAdapterView.this.keyMap.put(k, copyNkey);
                    KeyTemptateAdapterView.this.showKeyContainer();
                    showFpsSwitchViews();
                    updateCopyKeyIndicator(k, dragViewTag);
                    addKeyView(bp, dragViewTag, (int) x, (int) y);
                    applyRockerSeparation(true);
                    updateCloudVisibility();
                }
            });
            this.deleteContainer.addView((View) newKeySettingCopyView);
        } else if (key.equals("ROCKET_L") || key.equals("ROCKET_R")) {
            // The edited rocker stays visible so size and composite changes can be seen live. The
            // other keys stay hidden.
            dragViews.get(dragViewTag).setVisibility(View.VISIBLE);
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyMap.get(key);
            // A fresh Rocker only feeds the panel. keyMap changes only in onRockerSaved.
            if (rocker == null) {
                rocker = new KeyMappingData.Rocker();
            }
            NewKeyRockerSettingView et;
            et = new NewKeyRockerSettingView(context, key, bitmap, rocker, false, this.keySettingListener, x, y);
            et.setKeySettingOnclickListener(new NewKeyRockerSettingView.KeySettingListener() {
                @Override
                public void onClosed(int size) {
                    if (et != null) {
                        deleteContainer.removeView(et);
                    }

                    try {
                        KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyMap.get(key);
                        if (key.equals("ROCKET_L")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_l_bg);
                            } else {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                                dragViews.get(dragViewTag).setOutViewDefaultBackground();
                            }
                            int size2 = rocker.getRockerSize();
                            if (size2 != 0) {
                                // 1009 is paired with the left rocker and 1015 with the right
                                // everywhere in this class. A size of 0 leaves the radius
                                // unchanged.
                                updateDragRadius(size2, 1009);
                            }
                        }
                        if (key.equals("ROCKET_R")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_r_bg);
                            } else {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                                dragViews.get(dragViewTag).setOutViewDefaultBackground();
                            }
                            int size2 = rocker.getRockerSize();
                            if (size2 != 0) {
                                updateDragRadius(size2, 1015);
                            }
                        }
                        showKeyContainer();
                        showFpsSwitchViews();
                        if (view instanceof DragView) {
                            setDirectionVisibility(key, 0);
                        }
                        // In mode 6 the rocker's drag view is hidden and the direction views are
                        // shown with the direction chosen in the panel.
                        if (rocker != null && rocker.getRockerMode() == 6) {
                            dragViews.get(dragViewTag).setVisibility(View.INVISIBLE);
                            setDirectionVisibility(key, et.direction);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }


                @Override
                public void onRockerSaved(KeyMappingData.Rocker rock) {
                    if (et != null) {
                        deleteContainer.removeView(et);
                    }

                    try {
                        if (rock != null) {
                            // The saved rocker replaces the map entry. Its radius goes to both the
                            // stored rocker radius and the drag view, chosen by getRockerType()
                            // rather than by key.
                            keyMap.put(key, rock);
                            int size = rock.getRockerSize();
                            if (size != 0 && "ROCKET_L".equals(rock.getRockerType())) {
                                setLeftRockerRadius(size);
                                updateDragRadius(size, 1009);
                            }
                            if (size != 0 && "ROCKET_R".equals(rock.getRockerType())) {
                                setRightRockerRadius(size);
                                updateDragRadius(size, 1015);
                            }
                        }
                        if (key.equals("ROCKET_L")) {
                            if (rock.getComposite() == 1) {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_l_bg);
                                // Refreshes the cached bitmap for this tag so the next panel opens
                                // with the current artwork.
                                loadBitmapCached(R.mipmap.key_c_rocker_l_big, 1009);
                            } else {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                                loadBitmapCached(R.mipmap.key_rocker_l_big, 1009);
                                dragViews.get(dragViewTag).setOutViewDefaultBackground();
                            }
                        }
                        if (key.equals("ROCKET_R")) {
                            if (rock.getComposite() == 1) {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_r_bg);
                                loadBitmapCached(R.mipmap.key_c_rocker_r_big, 1015);
                            } else {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                                loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);
                                dragViews.get(dragViewTag).setOutViewDefaultBackground();
                            }
                        }
                        showKeyContainer();
                        showFpsSwitchViews();
                        // In mode 6 only the drag view is hidden here, after showKeyContainer has
                        // made it visible again.
                        if (rock.getRockerMode() == 6) {
                            dragViews.get(dragViewTag).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSizeChanged(int size) {
                    // Live preview while the panel is open. A size of 0 is ignored.
                    if (size != 0 && "ROCKET_L".equals(key)) {
                        updateDragRadius(size, 1009);
                    }
                    if (size != 0 && "ROCKET_R".equals(key)) {
                        updateDragRadius(size, 1015);
                    }

                }

                @Override
                public void onCompositeToggled(boolean isChecked) {
                    if (key.equals("ROCKET_L")) {
                        if (isChecked) {
                            dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                            dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_l_bg);
                        } else {
                            dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                            dragViews.get(dragViewTag).setOutViewDefaultBackground();
                        }
                    }
                    if (key.equals("ROCKET_R")) {
                        if (isChecked) {
                            dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                            dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_r_bg);
                        } else {
                            dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                            dragViews.get(dragViewTag).setOutViewDefaultBackground();
                        }
                    }
                }


                @Override
                public void onPanelToggled(boolean isActionUp, boolean isShowPanel) {
                    if (key.equals("ROCKET_L")) {
                        dragViews.get(dragViewTag).setOutView(isActionUp);
                    }
                    if (key.equals("ROCKET_R")) {
                        dragViews.get(dragViewTag).setOutView(isActionUp);
                    }
                    // A hidden panel swaps the drag view for the direction views. Showing the
                    // panel swaps them back with direction 0.
                    if (!isShowPanel) {
                        dragViews.get(dragViewTag).setVisibility(View.INVISIBLE);
                        setDirectionVisibility(key, et.direction);
                    } else {
                        dragViews.get(dragViewTag).setVisibility(View.VISIBLE);
                        setDirectionVisibility(key, 0);
                    }
                }

                @Override
                public void onDirectionChanged(int direction) {
                    // Direction views are laid out again around the drag view's current centre,
                    // but only when the clicked view is a DirectionDragView.
                    if (view instanceof DirectionDragView) {
                        DragView dragView2 = dragViews.get(dragViewTag);
                        int centerX = dragView2.getLeft() + dragView2.getWidth() / 2;
                        int centerY = dragView2.getTop() + dragView2.getHeight() / 2;
                        if (key.equals("ROCKET_L")) {
                            layoutRocketDirections(centerX, centerY);
                        } else {
                            layoutLeftDirections(centerX, centerY);
                        }
                    }
                    setDirectionVisibility(key, direction);
                }
            });

            this.deleteContainer.addView((View) et);
        } else {
            Log.d("KeyAdapterView###","1");
            // Rocker direction views are switched to direction 0 while this panel is open. Cancel
            // and save switch them back through applyRockerSeparation(true).
            applyRockerSeparation(false);
            KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) keyMap.get(key);
            NewKeySettingNomView et = new NewKeySettingNomView(context, key, bitmap, multiFunctionKey, (int) x, (int) y, false);
            String k = key;
            et.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {

                @Override
                public void onCancel() {
                    deleteContainer.removeView(et);
                    showKeyContainer();
                    showFpsSwitchViews();
                    updateMultiFunctionIndicator(k, dragViewTag);
                    applyRockerSeparation(true);
                    updateCloudVisibility();
                }

                @Override
                public void onSave(Object o) {
                    KeyMappingData.MultiFunctionKey multiNkey = (KeyMappingData.MultiFunctionKey) o;
                    KeyTemptateAdapterView.this.deleteContainer.removeView((View) et);
                    KeyTemptateAdapterView.this.keyMap.put(k, multiNkey);
                    KeyTemptateAdapterView.this.showKeyContainer();
                    showFpsSwitchViews();
                    updateMultiFunctionIndicator(k, dragViewTag);
                    applyRockerSeparation(true);
                    // FPS switch views are added from the saved key only on save, not on cancel.
                    addFpsSwitchViews(multiNkey);
                    multiNkey.getKeyMode();
                    updateCloudVisibility();
                }
            });
            this.deleteContainer.addView((View)et);
        }
    }
}
