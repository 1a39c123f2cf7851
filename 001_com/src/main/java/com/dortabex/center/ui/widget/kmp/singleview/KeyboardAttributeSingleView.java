/*
 * Opens per-key setting dialogs for mouse-and-keyboard mapping keys and applies their results.
 * onItemClick looks up the key name from the clicked view's Integer tag and picks one of five
 * dialog types from that name. openSettingView then builds the dialog centred on the key, using
 * its cached bitmap and its current config from the MouseConfig extras. Each dialog is added to
 * rootLayout. On cancel or confirm the dialog is removed and this view hides itself through
 * onContentCreate. The outcome goes to the OnItemChangeListener: cancel through onAdd, confirm
 * through onRemove with the saved object attached. Confirmed values are also stored in the
 * KeyTemplateManager under the key name.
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
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;
import com.dortabex.center.ui.widget.kmp.controller.KeyBitmapCache;
import com.dortabex.center.ui.widget.kmp.controller.KeyIdSet;
import com.dortabex.center.ui.widget.kmp.controller.KeyNameStore;
import com.dortabex.center.ui.widget.kmp.controller.KeyTemplateManager;
import com.dortabex.center.ui.widget.kmp.listener.MarkerListener;
import com.dortabex.center.ui.widget.kmp.listener.OnItemChangeListener;
import com.dortabex.center.ui.widget.kmp.mapping.AttributeChangeParameter;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardDirSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyboardSettingCopyView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyboardSettingWheelView;
import com.dortabex.center.ui.widget.newkeysetting.NewMouseMoveSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewMouseRockerSettingView;

public class KeyboardAttributeSingleView extends BaseMappingSingleView {

    /**
     * Receives every dialog outcome. When it is null, confirmed values are still stored, but no
     * one is told.
     */
    private OnItemChangeListener operateListener;
    private MarkerListener singleListener;

    private RelativeLayout rootLayout;

    /**
     * Supplies key names, each key's current config, the key views and the template manager. Each
     * clicked view's tag must be an Integer key code.
     */
    private MouseConfig mappingData;

    public KeyboardAttributeSingleView(@NonNull Context context, String pageTag, MouseConfig mouseConfig) {
        super(context, pageTag);
        this.mappingData = mouseConfig;
        initView();
    }

    private void initView(){
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_attribute_single_view, this);
        rootLayout = (RelativeLayout)findViewById(R.id.rootview);
    }

    public void onItemClick(View v) {
        String tag = mappingData.getKeyCodeTable().keyName((Integer) v.getTag());
        // Exact names are checked before the substring test, so only names that are not
        // Key_Mouse_Move or Key_Keyboard_Dir and contain "copy" get type 2. Key_Mouse_Rocker is
        // reached only after that test. Every other name, side mouse keys included, gets type 1.
        if (tag.equals("Key_Mouse_Move")) {

            openSettingView(3, v);
        } else if (tag.equals("Key_Keyboard_Dir")) {
            openSettingView(4, v);
        } else if (tag.contains("copy")) {
            openSettingView(2, v);
        } else if (tag.equals("Key_Mouse_Rocker")) {
            openSettingView(5, v);
        } else {
            openSettingView(1, v);
        }

    }

    private void openSettingView(int type, View v) {
        String keyName = mappingData.getKeyCodeTable().keyName((Integer) v.getTag());
        // Fetched from the shared bitmap cache by the same tag. The direction dialog, type 4, does
        // not take it.
        Bitmap bitmap = (Bitmap) KeyBitmapCache.getInstance(getContext()).getBitmaps().get(v.getTag());
        // Centre of the clicked key in its parent's coordinates. Width and height are halved with
        // integer division before the float conversion. A key at left 100 with width 51 therefore
        // gives x = 125.0, not 125.5.
        float x = v.getLeft() + v.getWidth() / 2;
        float y = v.getTop() + v.getHeight() / 2;
        switch (type) {
            case 1:
                openMultiFunctionSetting(v, keyName, bitmap, x, y);
                break;
            case 2:
                openCopySetting(v, keyName, bitmap, x, y);
                break;
            case 3:
                openMouseSetting(v, keyName, bitmap, x, y);
                break;
            case 4:
                openDirectionSetting(v, keyName, x, y);
                break;
            case 5:
                openRockerSetting(v, keyName, bitmap, x, y);
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 dialog. Side mouse keys get the wheel variant and all other keys the plain keyboard
     * variant. Both are seeded with the key's MultiFunctionKey from the extras.
     */
    private void openMultiFunctionSetting(View v, String key, Bitmap bitmap, float x, float y) {
        KeyMappingData.MultiFunctionKey normalKey = (KeyMappingData.MultiFunctionKey) mappingData.getExtras().get(key);
        NewKeySettingView keySettingView;
        if (key.contains("Key_Mouse_Side")) {
            keySettingView = new NewKeyboardSettingWheelView(getContext(), key, bitmap, normalKey, (int) x, (int) y, false);
        } else {
            keySettingView = new NewKeyBoardSettingView(getContext(), key, bitmap, normalKey, (int) x, (int) y, false);
        }
        keySettingView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
            @Override
            public void onCancel() {
                // On cancel the dialog is removed, then this view hides, and the listener is told
                // last. The parameter carries no object and the stored config is not touched.
                removeSettingView(keySettingView);
                onContentCreate();
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 1, key);
                if (operateListener != null) {
                    operateListener.onAdd(parameter);
                }
            }

            @Override
            public void onSave(Object obj) {
                removeSettingView(keySettingView);
                onContentCreate();
                KeyTemplateManager keyTemplateManager = mappingData.getMappingManager();
                // Every dialog type stores its result through the KeyTemplateManager, keyed by the key
                // name.
                keyTemplateManager.putKeyConfig(key, obj);
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 1, key);
                parameter.setObj(obj);
                // Of the five dialog types, only this one also puts the integer key code on the
                // parameter.
                parameter.setKey((Integer) v.getTag());
                if (operateListener != null) {
                    operateListener.onRemove(parameter);
                }
            }
        });
        addSettingView(keySettingView);
    }

    /**
     * Type 2 dialog for copy keys, seeded with the key's CopyNormalKey. Its parameters carry type
     * 2 and no key code.
     */
    private void openCopySetting(View v, String key, Bitmap bitmap, float x, float y) {
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) mappingData.getExtras().get(key);
        NewKeyboardSettingCopyView view = new NewKeyboardSettingCopyView(getContext(), key, bitmap, copyNormalKey, (int) x, (int) y, false);
        view.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
            @Override
            public void onCancel() {
                removeSettingView(view);
                onContentCreate();
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 2, key);
                if (operateListener != null) {
                    operateListener.onAdd(parameter);
                }
            }

            @Override
            public void onSave(Object obj) {
                removeSettingView(view);
                onContentCreate();
                KeyTemplateManager keyTemplateManager = mappingData.getMappingManager();
                keyTemplateManager.putKeyConfig(key, obj);
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 2, key);
                parameter.setObj(obj);
                if (operateListener != null) {
                    operateListener.onRemove(parameter);
                }
            }
        });
        addSettingView(view);
    }

    private void openDirectionSetting(View v, String key, float x, float y) {
        // Type 4 dialog, built from the OrientationKey in the extras and the key centre only,
        // without a bitmap.
        KeyMappingData.OrientationKey o = (KeyMappingData.OrientationKey) mappingData.getExtras().get(key);
        NewKeyBoardDirSettingView view = new NewKeyBoardDirSettingView(getContext(), key, o, x, y, false);
        // Key code of the clicked view. The live size callback uses it to find the key's drag view
        // in getKeyBoardViews.
        int i = (Integer) v.getTag();
        view.setKeySettingOnclickListener(new NewKeyBoardDirSettingView.DirSettingListener() {
            @Override
            public void onClose() {
                removeSettingView(view);
                onContentCreate();
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 4, key);
                if (operateListener != null) {
                    operateListener.onAdd(parameter);
                }
            }

            // Live preview while the dialog is open. The value is doubled and multiplied by
            // InjectGameManager.scaleY, then truncated to int. For example, size 40 with scaleY
            // 1.5 sets the drag view to 120.
            @Override
            public void onRingWidthChanged(int size) {
                ((KeyBoardDragView) mappingData.getKeyBoardViews().get(i)).setSize((int) (size * 2 * InjectGameManager.scaleY));
            }

            @Override
            public void onConfirm(KeyMappingData.OrientationKey obj) {
                removeSettingView(view);
                onContentCreate();
                KeyTemplateManager keyTemplateManager = mappingData.getMappingManager();
                keyTemplateManager.putKeyConfig(key, obj);
                // Before bindOrientationKey runs with the confirmed key, the name store drops each
                // id held in the KeyIdSet. Both the id set and the name store come from the same
                // MouseConfig.
                KeyIdSet keyIdSet = mappingData.getKeyIdSet();
                KeyNameStore nameStore = mappingData.getKeyNameStore();
                for (Integer id : keyIdSet.getIds()) {
                    nameStore.removeKey(id);
                }
                keyTemplateManager.bindOrientationKey(obj);
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 4, key);
                parameter.setObj(obj);
                if (operateListener != null) {
                    operateListener.onRemove(parameter);
                }
            }
        });
        addSettingView(view);
    }

    /**
     * Type 5 dialog for the mouse rocker. Like the direction dialog, it resizes the key's drag
     * view live, here from a radius.
     */
    private void openRockerSetting(View v, String key, Bitmap bitmap, float x, float y) {
        KeyMappingData.MouseRocker rocker = (KeyMappingData.MouseRocker) mappingData.getExtras().get(key);
        NewMouseRockerSettingView view = new NewMouseRockerSettingView(getContext(), key, bitmap, rocker, x, y, false);
        int i = (Integer) v.getTag();
        view.setKeySettingOnclickListener(new NewMouseRockerSettingView.KeySettingListener() {
            @Override
            public void onCloseClick() {
                removeSettingView(view);
                onContentCreate();
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 5, key);
                if (operateListener != null) {
                    operateListener.onAdd(parameter);
                }
            }

            // Same sizing rule as the direction ring: radius 30 with scaleY 2.0 gives a drag view
            // size of 120.
            @Override
            public void onRadiusChanged(int radius) {
                ((KeyBoardDragView) mappingData.getKeyBoardViews().get(i)).setSize((int) (radius * 2 * InjectGameManager.scaleY));
            }

            @Override
            public void onConfirm(KeyMappingData.MouseRocker r) {
                removeSettingView(view);
                onContentCreate();
                KeyTemplateManager keyTemplateManager = mappingData.getMappingManager();
                keyTemplateManager.putKeyConfig(key, r);
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 5, key);
                parameter.setObj(r);
                if (operateListener != null) {
                    operateListener.onRemove(parameter);
                }
            }
        });
        addSettingView(view);
    }

    /**
     * Type 3 dialog for mouse movement, seeded with the key's Mouse config. It has no live preview
     * callback.
     */
    private void openMouseSetting(View v, String key, Bitmap bitmap, float x, float y) {
        KeyMappingData.Mouse mouse = (KeyMappingData.Mouse) mappingData.getExtras().get(key);
        NewMouseMoveSettingView view = new NewMouseMoveSettingView(getContext(), key, bitmap, mouse, x, y, false);
        view.setKeySettingOnclickListener(new NewMouseMoveSettingView.KeySettingListener() {
            @Override
            public void onCancel() {
                removeSettingView(view);
                onContentCreate();
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 3, key);
                if (operateListener != null) {
                    operateListener.onAdd(parameter);
                }
            }

            @Override
            public void onConfirm(KeyMappingData.Mouse o) {
                // Here the config is stored before the dialog is removed. The other dialogs remove
                // the dialog first.
                KeyTemplateManager keyTemplateManager = mappingData.getMappingManager();
                keyTemplateManager.putKeyConfig(key, o);
                removeSettingView(view);
                onContentCreate();
                AttributeChangeParameter parameter = new AttributeChangeParameter(v, 3, key);
                parameter.setObj(o);
                if (operateListener != null) {
                    operateListener.onRemove(parameter);
                }
            }
        });
        addSettingView(view);
    }

    /**
     * Dialogs are stacked on rootLayout from the inflated layout. Each callback removes its own
     * dialog, so only dialogs that have not yet closed remain.
     */
    private void addSettingView(View view) {
        rootLayout.addView(view);
    }

    private void removeSettingView(View view) {
        rootLayout.removeView(view);
    }


    public void setSingleListener(MarkerListener listener) {
        this.singleListener = listener;
    }

    public void setKeySettingViewOperateListener(OnItemChangeListener listener) {
        this.operateListener = listener;
    }


    @Override
    public void onContentCreate() {
        hide();
        dispatchPageTag();
    }

    @Override
    protected void onContentBind() {
        // Hides the whole view, open dialogs included, while keeping its layout space.
        // onContentRecycle shows it again.
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onContentRecycle() {
        setVisibility(VISIBLE);
    }
}
