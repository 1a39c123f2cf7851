/*
 * Shows the settings panel for one mapped gamepad key on top of the key editor and reports the
 * result to an OnItemChangeListener. onKeyClick reads the key code from the clicked view's tag,
 * hides the FPS views and picks one of three panels: rocker for the left and right sticks, normal
 * for other listed codes, copy for the rest. Each panel is added to the root layout. Its close
 * callbacks remove it, call onContentCreate, show the FPS views again and pass an
 * AttributeChangeParameter to the listener: onAdd from the close or cancel callback, onRemove from
 * the save callback. The shared GamepadConfig holds the key data map, drag views and direction
 * controller that the panels read and update.
 */
package com.dortabex.center.ui.widget.kmp.singleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.widget.DirectionDragView;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;
import com.dortabex.center.ui.widget.kmp.listener.MarkerListener;
import com.dortabex.center.ui.widget.kmp.listener.OnItemChangeListener;
import com.dortabex.center.ui.widget.kmp.direction.KeyBitmapCache;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.AttributeChangeParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyRockerSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingCopyView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingNomView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingView;
import com.dortabex.center.utils.DrawableUtils2;

public class KeyAttributeSingleView extends BaseMappingSingleView {

    /**
     * Shared editor state that every panel callback reads or writes through, so it must be set
     * before any key is clicked.
     */
    private GamepadConfig mappingDataHolder;

    private OnItemChangeListener operateListener;
    private MarkerListener singleListener;

    private RelativeLayout rootLayout;
    
    public KeyAttributeSingleView(@NonNull Context context, String name, GamepadConfig markerDataHolder) {
        super(context, name);
        this.mappingDataHolder = markerDataHolder;
        initView();
    }

    private void initView(){
        // rootview is the container that later hosts each settings panel.
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_attribute_single_view, this);
        rootLayout = (RelativeLayout) findViewById(R.id.rootview);
    }

    /**
     * The source view's tag must be an Integer key code; the casts here and in each panel throw on
     * a null or non-Integer tag.
     */
    public void onKeyClick(View sourceView){
        // FPS views stay hidden while a panel is open, and every close callback shows them again.
        mappingDataHolder.getFpsHelper().hideFpsViews();
        int keyType = KeyMappingUtils.indexOfKeyCode((Integer) sourceView.getTag());
        String propName = KeyMappingUtils.getKeyName((Integer) sourceView.getTag());

        // A result of -1 sends the key to the copy panel; among the other codes, only the two
        // stick names get the rocker panel.
        if (keyType != -1) {
            if (propName.equals("ROCKET_L") || propName.equals("ROCKET_R"))
                dispatchKeyAction(3, sourceView);
            else
                dispatchKeyAction(1, sourceView); // 普通按键
        } else {
            dispatchKeyAction(2, sourceView);
        }
    }

    /**
     * The action numbers match the type each panel passes to AttributeChangeParameter: 1 normal, 2
     * copy, 3 rocker. Any other value shows nothing.
     */
    private void dispatchKeyAction(int action, View sourceView) {
        switch (action) {
            case 1:
                showNormalKeySetting(sourceView);
                break;
            case 2:
                showCopyKeySetting(sourceView);
                break;
            case 3:
                showRockerKeySetting(sourceView);
                break;
        }
    }

    private void showRockerKeySetting(final View sourceView) {
        NewKeyRockerSettingView  settingView;
        int index = (Integer) sourceView.getTag();
        final String propName = KeyMappingUtils.getKeyName(index);
        // The boxed tag is the bitmap cache key here, the same value as index.
        final Bitmap noneImg = KeyBitmapCache.getInstance(getContext()).getBitmaps().get(sourceView.getTag());

        // With no stored stick data, a default Rocker feeds the panel, but the map is only written
        // on save.
        KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) mappingDataHolder.getKeyDataMap().get(propName);
        if (rocker == null)
            rocker = new KeyMappingData.Rocker();

        // The panel anchor is the key's centre in parent coordinates; for example, left 100 and
        // width 60 give x = 130.
        int x = sourceView.getLeft() + sourceView.getWidth() / 2;
        int y = sourceView.getTop() + sourceView.getHeight() / 2;

        settingView = new NewKeyRockerSettingView(getContext(), propName, noneImg, rocker, false, null, x, y);
        final NewKeyRockerSettingView finalSettingView = settingView;
        settingView.setKeySettingOnclickListener(new NewKeyRockerSettingView.KeySettingListener() {
            @Override
            public void onClosed(int i) {
                // Closing without saving reports the stored entry, which may be null, and marks
                // the bean composite only when the panel reports 1.
                removeKeySettingView(finalSettingView);
                onContentCreate();
                AttributeChangeParameter bean = new AttributeChangeParameter(sourceView, 3, propName);
                bean.setComposite(i == 1);
                mappingDataHolder.getFpsHelper().showFpsViews();
                // The try covers only filling and sending the bean; if it throws, the panel is
                // already removed and the FPS views already shown.
                try {
                    KeyMappingData.Rocker eb = (KeyMappingData.Rocker) mappingDataHolder.getKeyDataMap().get(propName);
                    bean.setObj(eb);
                    bean.setKey((Integer) sourceView.getTag());
                    bean.setDirection(finalSettingView.direction);
                    if (operateListener != null){
                        operateListener.onAdd(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //保存摇杆设置信息
            @Override
            public void onRockerSaved(KeyMappingData.Rocker eb) {
                removeKeySettingView(finalSettingView);
                // Stored before the listener is told, so a listener reading the map sees the saved
                // stick.
                mappingDataHolder.getKeyDataMap().put(propName, eb);
                onContentCreate();
                AttributeChangeParameter bean = new AttributeChangeParameter(sourceView, 3, propName);
                mappingDataHolder.getFpsHelper().showFpsViews();
                try {
                    bean.setObj(eb);
                    bean.setKey((Integer) sourceView.getTag());
                    bean.setDirection(finalSettingView.direction);
                    if (operateListener!=null)
                        operateListener.onRemove(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSizeChanged(int i) {
                DragView view = (DragView) mappingDataHolder.getDragViews().get(index);
                // The panel's value is doubled, scaled by the vertical screen factor and
                // truncated; for example, 50 with scaleY 1.5 gives 150.
                view.setViewSize((int) (i*2* InjectGameManager.scaleY));
            }

            @Override
            public void onCompositeToggled(boolean flag) {
                DragView view = (DragView) mappingDataHolder.getDragViews().get(index);
                if (propName.equals("ROCKET_L")) {
                    if (flag){
                        view.setDragViewBitmap(DrawableUtils2.toBitmap(getContext().getDrawable(R.mipmap.key_c_rocker_l_big)));
                        view.setOutViewImg(R.mipmap.key_l_bg);
                    } else {
                        view.setDragViewBitmap(DrawableUtils2.toBitmap(getContext().getDrawable(R.mipmap.key_rocker_l_big)));
                        view.setOutViewDefaultBackground();
                    }
                } else if (propName.equals("ROCKET_R")) {
                    if (flag){
                        view.setDragViewBitmap(DrawableUtils2.toBitmap(getContext().getDrawable(R.mipmap.key_c_rocker_r_big)));
                        view.setOutViewImg(R.mipmap.key_r_bg);
                    } else {
                        view.setDragViewBitmap(DrawableUtils2.toBitmap(getContext().getDrawable(R.mipmap.key_rocker_r_big)));
                        view.setOutViewDefaultBackground();
                    }
                }
            }

            @Override
            public void onPanelToggled(boolean outView, boolean show) {
                int key = (Integer) sourceView.getTag();
                DragView view = (DragView) mappingDataHolder.getDragViews().get(key);
                view.setOutView(outView);
                view.setVisibility(show?View.VISIBLE:View.INVISIBLE);
                if (show){
                    mappingDataHolder.getDirectionController().setDirectionVisibility(propName,0);
                } else {
                    mappingDataHolder.getDirectionController().setDirectionVisibility(propName,finalSettingView.direction);
                }
            }

            @Override
            public void onDirectionChanged(int i) {
                // Only direction-type drag views re-lay their direction views around the drag
                // view's centre: the left stick uses one layout, every other name the rocker
                // layout.
                if (sourceView instanceof DirectionDragView) {
                    int index = (Integer) sourceView.getTag();
                    DragView view = (DragView) mappingDataHolder.getDragViews().get(index);
                    int centerx = view.getLeft() + view.getWidth() / 2;
                    int centery = view.getTop() + view.getHeight() / 2;
                    if (propName.equals("ROCKET_L"))
                        mappingDataHolder.getDirectionController().layoutDirectionViews(centerx, centery);
                    else
                        mappingDataHolder.getDirectionController().layoutRockerDirectionViews(centerx, centery);
                }
                // Visibility follows the new direction for any kind of source view.
                mappingDataHolder.getDirectionController().setDirectionVisibility(propName,i);
            }
        });

        addKeySettingView(settingView);
    }

    private void showCopyKeySetting(final View sourceView) {
        NewKeySettingCopyView settingView;
        final int index = (Integer) sourceView.getTag();
        final String propName = KeyMappingUtils.getKeyName(index);
        // A copy (its key's code + 2000) shows its key's picture, as the editor draws it.
        final Bitmap noneImg = KeyBitmapCache.getInstance(getContext()).getBitmaps().get(index - 2000);

        // May be null when no copy data is stored; it is passed to the panel as is.
        KeyMappingData.CopyNormalKey keyCopy = (KeyMappingData.CopyNormalKey) mappingDataHolder.getKeyDataMap().get(propName);

        int x = sourceView.getLeft()+sourceView.getWidth()/2;
        int y = sourceView.getTop()+sourceView.getHeight()/2;

        settingView = new NewKeySettingCopyView(getContext(), propName, noneImg, keyCopy, x, y, false);
        final NewKeySettingCopyView finalKeySettingView = settingView;
        settingView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
            @Override
            public void onCancel() {
                removeKeySettingView(finalKeySettingView);
                onContentCreate();
                AttributeChangeParameter bean = new AttributeChangeParameter(sourceView, 2, propName);
                mappingDataHolder.getFpsHelper().showFpsViews();
                try {
                    // Cancel reports whatever copy data the map holds, unchanged.
                    bean.setObj((KeyMappingData.CopyNormalKey) mappingDataHolder.getKeyDataMap().get(propName));
                    bean.setKey(index);
                    if (operateListener != null) {
                        operateListener.onAdd(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSave(Object obj) {
                KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) obj;
                // The saved copy replaces the map entry before the panel closes and before the
                // listener is told.
                mappingDataHolder.getKeyDataMap().put(propName, copyNormalKey);
                removeKeySettingView(finalKeySettingView);
                onContentCreate();
                AttributeChangeParameter bean = new AttributeChangeParameter(sourceView, 2, propName);
                mappingDataHolder.getFpsHelper().showFpsViews();
                try {
                    bean.setObj(copyNormalKey);
                    bean.setKey(index);
                    if (operateListener != null) {
                        operateListener.onRemove(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addKeySettingView(settingView);
    }

    private void showNormalKeySetting(final View sourceView) {
        NewKeySettingNomView settingView;
        final int index = (Integer) sourceView.getTag();
        final String propName = KeyMappingUtils.getKeyName(index);
        final Bitmap noneImg = KeyBitmapCache.getInstance(getContext()).getBitmaps().get(sourceView.getTag());

        KeyMappingData.MultiFunctionKey key = (KeyMappingData.MultiFunctionKey) mappingDataHolder.getKeyDataMap().get(propName);

        int x = sourceView.getLeft()+sourceView.getWidth()/2;
        int y = sourceView.getTop()+sourceView.getHeight()/2;

        settingView = new NewKeySettingNomView(getContext(), propName, noneImg, key, x, y, false);
        final NewKeySettingNomView finalKeySettingView = settingView;
        settingView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
            @Override
            public void onCancel() {
                removeKeySettingView(finalKeySettingView);
                onContentCreate();
                // The normal cancel sends a bean without data, and unlike the other panels it
                // shows the FPS views after the listener runs.
                AttributeChangeParameter bean = new AttributeChangeParameter(sourceView, 1, propName);
                bean.setKey(index);
                if (operateListener != null)
                    operateListener.onAdd(bean);
                mappingDataHolder.getFpsHelper().showFpsViews();
            }

            @Override
            public void onSave(Object obj) {
                // Unlike the rocker and copy panels, save does not write the key map here; the
                // saved object only reaches the listener and refreshFpsSwitches.
                removeKeySettingView(finalKeySettingView);
                onContentCreate();
                AttributeChangeParameter bean = new AttributeChangeParameter(sourceView, 1, propName);
                bean.setObj(obj);
                bean.setKey(index);
                if (operateListener != null)
                    operateListener.onRemove(bean);
                // The template loader is updated after the listener runs, and in this panel the
                // gesture lock is released last.
                mappingDataHolder.getTemplateManager().refreshFpsSwitches((KeyMappingData.MultiFunctionKey) obj);
                mappingDataHolder.getFpsHelper().showFpsViews();
            }
        });

        addKeySettingView(settingView);
    }

    /**
     * Panels are stacked in the root layout, and each callback removes its own panel by reference.
     */
    private void addKeySettingView(View settingView) {
        rootLayout.addView(settingView);
    }

    private void removeKeySettingView(View settingView){
        rootLayout.removeView(settingView);
    }

    @Override
    public void onContentCreate() {
        hide();
        dispatchPageTag();
    }

    @Override
    protected void onContentBind() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onContentRecycle() {
        setVisibility(View.VISIBLE);
    }

    public void setSingleListener(MarkerListener singleListener) {
        this.singleListener = singleListener;
    }

    public void setKeySettingViewOperateListener(OnItemChangeListener operateListener){
        this.operateListener = operateListener;
    }
}
