package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.callback.KeyViewCallback;
import com.dortabex.center.utils.CompatUtil;
import com.dortabex.center.utils.ResUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyViewCallback, DirectionDragView.DirectionDragListener, DragView.OnDragListener {

    private int[] keyCodes2;/*按键键码数组*/
    private String[] keyNames2;/*与键码数组一一对应的键名*/
    private boolean dragging;
    private float yScale;
    private Map<Integer, Bitmap> bitmapCache;/*存储bitmap对象的集合*/
    private Map<String, Integer> keyCodeByName;/*通过名字获取键码的集合*/
    private List<String> extraKeyNames;
    /**
     * Holds copy codes, that is, source codes plus 2000.
     */
    private List<Integer> copyKeyIds;/*已复制按键的键码集合*/
    private int[] colorCodes;/*长按时只弹出删除弹窗的按键键码*/
    private List<View> tipViews;/*当前可见的按键view集合*/
    private Map<String, Object> extraParams;
    public boolean dragMoved;/*控件是否拖动*/
    public int currentIndex;
    /**
     * Static, so it is shared by every instance of this view.
     */
    public static boolean enabled = true;/*针对长按弹出copy和delect的弹窗状态，只有不是激活状态，才可以重新点击弹出*/
    private boolean keyExists;/*点击的key的键值是否存在*/
    /**
     * Static, so the code-to-name map is shared by every instance.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();/*按键键码对应的名字*/
    private Map<Integer, KeyMappingData.Position> positions;/*按键键码对应的控件位置*/
    private int baseIndex;
    public boolean bottomVisible;/*是否显示底部栏目*/
    public SparseArray<DragView> dragViews;
    public SparseArray<VirtualImageView> virtualImageViews;
    public SparseArray<View> keyViews;
    public SparseArray<ImageView> imageViews;
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchMap;/*存储第一视角切换的map*/
    public InterceptFrameLayout copyPopContainer;/*弹出删除确认视图的父view*/
    private InterceptRelativeLayout comboContainer;
    private InterceptFrameLayout contentLayout;
    private InterceptFrameLayout bottomContainer;
    private InterceptLinearLayout tabPanel;
    private RelativeLayout keyContainer;
    private RelativeLayout bottomBar;
    private RelativeLayout leftPanel2;
    private RelativeLayout arrowPanel;
    private TextView editTipView;
    private TextView hintView;
    private ImageView dragHintView;
    private TextView dragTipView;
    private NoScrollViewPager viewPager;

    //弹出复制和删除弹窗
    private void showCopyPopup(final View anchor){
        try {
            //加载布局
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Anchors in the top 340 screen pixels get the layout variant meant to open below the
            // key. Elsewhere the popup opens above.
            if(location[1]<340){
                view = layoutInflater.inflate(R.layout.copy_pop_bottom,null);
            }else {
                view = layoutInflater.inflate(R.layout.copy_pop, null);
            }
            LinearLayout layout = view.findViewById(R.id.copy);
            LinearLayout delLayout = view.findViewById(R.id.delect);
            //设置popuwindow的宽高属性
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px266);
            final PopupWindow popupWindow = new PopupWindow(view,width,height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyKey(anchor);
                    popupWindow.dismiss();
                }
            });
            delLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first so the confirmation view is not shown under the open popup.
                    popupWindow.dismiss();
                    if(copyKeyIds!=null&&copyKeyIds.size()>0){
                        // Deleting a source key also deletes its copy (tag plus 2000), so a
                        // confirmation view is shown only when such a copy exists.
                        if(copyKeyIds.contains((int)anchor.getTag()+2000)){
                            setInterceptEnabled(true);
                            final DelectCopyKey key = new DelectCopyKey(getContext());
                            key.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onConfirm() {
                                    removeKey(anchor);
                                    setInterceptEnabled(false);
                                    // Confirm and cancel both release the intercept and empty and
                                    // hide the container, so the next long click can open a popup
                                    // again.
                                    copyPopContainer.removeAllViews();
                                    copyPopContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onCancel() {
                                    setInterceptEnabled(false);
                                    copyPopContainer.removeAllViews();
                                    copyPopContainer.setVisibility(View.GONE);
                                }
                            });
                            copyPopContainer.setVisibility(View.VISIBLE);
                            copyPopContainer.addView(key);
                        }else {
                            removeKey(anchor);
                        }
                    }else {
                        removeKey(anchor);
                    }
                }
            });
            //设置popuwindow的消失监听
            popupWindow.setClippingEnabled(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Long click clears the static enabled flag. Every way the popup closes must
                    // set it back, or later long clicks stay blocked.
                    enabled = true;/*设置弹窗事件开放状态*/
                }
            });
            //设置窗口动画
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            //加载背景图片
            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            // A non-null background is what lets setOutsideTouchable dismiss the popup on outside
            // touches on older platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //设置popuwindow是否在外部点击请求关闭
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            //弹出窗口：靠近屏幕顶部时显示在控件下方，否则显示在控件上方
            if(location[1]<340){
                // Centres the popup on the anchor horizontally. With anchor x 500, anchor width
                // 100 and popup width 230: 500 + 50 - 115 = 435.
                popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]+anchor.getWidth()/2-width/2,location[1]+height/2-getResources().getDimensionPixelOffset(R.dimen.px5));
            }else {
                popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]+anchor.getWidth()/2-width/2,location[1]-height);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //弹出只有删除项的弹窗
    private void showCopyTeamPopup(final View anchor){
        try {
            //加载布局
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if(location[1]<340){
                view = layoutInflater.inflate(R.layout.copy_team_pop_bottom,null);
            }else {
                view = layoutInflater.inflate(R.layout.copy_team_pop, null);
            }
            LinearLayout delLayout = view.findViewById(R.id.delect);
            //设置popuwindow的宽高属性
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px122);
            final PopupWindow popupWindow = new PopupWindow(view,width,height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            delLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    removeKey(anchor);
                }
            });
            //设置popuwindow的消失监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enabled = true;/*设置弹窗事件开放状态*/
                }
            });
            //设置窗口动画
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            //加载背景图片
            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //设置popuwindow是否在外部点击请求关闭
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            //弹出窗口
            if(location[1]<340){
                popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]+anchor.getWidth()/2+5-width/2,location[1]+height);
            }else {
                popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]+anchor.getWidth()/2+5-width/2,location[1]-height);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Positioned on targetView, but the delete acts on anchor, so the two views may differ.
     */
    private void showCopyTeamPopupAt(final View targetView, final View anchor) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup;
            int[] anchorPos = new int[2];
            targetView.getLocationOnScreen(anchorPos);

            if (anchorPos[1] < 340) {
                popup = inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                popup = inflater.inflate(R.layout.copy_team_pop, null);
            }

            LinearLayout delLayout = popup.findViewById(R.id.delect);
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px122);

            PopupWindow popupWindow = new PopupWindow(popup, width, height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    removeKey(anchor);
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enabled = true;
                }
            });

            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();

            if (anchorPos[1] < 340) {
                popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY,
                        anchorPos[0] + targetView.getWidth() / 2 + 5 - width / 2,
                        anchorPos[1] + height);
            } else {
                popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY,
                        anchorPos[0] + targetView.getWidth() / 2 + 5 - width / 2,
                        anchorPos[1] - height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //复制指定按键，复制键的键码为原键码+2000，键名为原键名+"copy"
    private void copyKey(View view) {
        int index = indexOfTag((Integer) view.getTag());
        String name = getKeyName((Integer) view.getTag());
        // A name already mapped in keyCodeByName is rejected before any other check.
        if (keyCodeByName.containsKey(name)) {
            showErrorTip(ResUtil.getString(R.string.keys_copy_1));
            return;
        }
        // Rockers cannot be copied. Names that already contain "copy" or "_MULTI", and sources
        // already copied, are rejected below.
        if (!name.equals("ROCKET_L") && !name.equals("ROCKET_R")) {
            if (name.contains("copy")) {
                showErrorTip(ResUtil.getString(R.string.keys_copy_3));
                return;
            }
            int keyCode = keyCodes2[index];
            DragView dragView = this.dragViews.get(keyCode);
            float centerX = dragView.getLeft() + dragView.getWidth() / 2;
            // Places the copy a quarter of the source height down from its top, at the horizontal
            // centre of the source.
            float centerY = dragView.getTop() + dragView.getHeight() / 4;
            // A copy gets the source key code plus 2000 and the source name plus "copy". For
            // example, key 1009 named "A" becomes copy 3009 named "Acopy". Its position, its
            // CopyNormalKey params and its copyKeyIds entry all use these derived values.
            int copyCode = keyCode + 2000;
            String copyName = name + "copy";
            if (copyKeyIds.contains(copyCode)) {
                showErrorTip(ResUtil.getString(R.string.keys_copy_4));
                return;
            }
            if (name.contains("_MULTI")) {
                showErrorTip(ResUtil.getString(R.string.keys_copy_5));
                return;
            }
            KeyMappingData.Position position = new KeyMappingData.Position(centerX, centerY);
            this.positions.put(copyCode, position);
            KeyMappingData.CopyNormalKey copyNormalKey = new KeyMappingData.CopyNormalKey();
            copyNormalKey.setKeyMode(1);
            copyNormalKey.setKeyName(copyName);
            copyNormalKey.setSeriesClickTimes(0);
            extraParams.put(copyName, copyNormalKey);
            copyKeyIds.add(Integer.valueOf(copyCode));
            // The copy reuses the source key's cached bitmap.
            addOrUpdateDragView(copyCode, bitmapCache.get(Integer.valueOf(keyCode)), (int) centerX, (int) centerY, null);
            setKeyVisible(copyCode, true);
            this.dragViews.get(copyCode).setCopyKey(true);
            return;
        }
        showErrorTip(ResUtil.getString(R.string.keys_copy_2));
    }

    @Override
    public boolean onLongClick(View view) {
        hideDragHints();
        // Cleared even when no popup is shown. onUp and the popup dismiss listener set it back.
        enabled = false;
        // No popup opens while the delete confirmation view is showing in copyPopContainer.
        if (copyPopContainer.getVisibility() != View.VISIBLE) {
            // Keys listed in colorCodes, and all keys in active team mode, get the delete-only
            // popup and cannot be copied.
            if (!isSpecialTag((Integer) view.getTag())) {
                if (CompatUtil.isTeamMode() && CompatUtil.isTeamEnabled()) {
                    showCopyTeamPopup(view);
                } else {
                    showCopyPopup(view);
                }
            } else {
                showCopyTeamPopup(view);
            }
        }
        PreferenceManager.getInstance().putBoolean("is_first_show_delect", false);
        return true;
    }

    //隐藏拖动提示
    private void hideDragHints() {
        dragHintView.setVisibility(View.GONE);
        dragTipView.setVisibility(View.GONE);
    }

    @Override
    public void onDown(View view) {
        int index = indexOfTag((Integer) view.getTag());
        String name;
        if (index == -1) {
            /*复制键：通过原键码查找键名*/
            int sourceIndex = indexOfTag((Integer) view.getTag() - 2000);
            name = keyNames2[sourceIndex] + "copy";
        } else {
            name = keyNames2[index];
        }
        // A null extraParams counts as the key existing. Only a present map without an entry for
        // the name gives false.
        if (extraParams != null && extraParams.get(name) == null) {
            keyExists = false;
        } else {
            keyExists = true;
        }
    }

    @Override
    public void onUp(View view) {
        dragMoved = true;
        enabled = true;
        hideDragHints();
        showFirstLookGuide();
        if (dragging) {
            showHintLayout();
        }
        dragging = false;
        // The flag is stored per handle, keyed by AppConfig.userIdText.
        PreferenceManager.getInstance().putBoolean("fisrt_handle" + AppConfig.userIdText, false);
        int index = indexOfTag((Integer) view.getTag());
        if (index != -1) {
            // Guards against an index past the end of keyNames2.
            if (keyNames2.length > index) {
                String name = keyNames2[index];
                if (name.equals("ROCKET_L")) {
                    // Rockers are released at the centre of the dragged view, in parent
                    // coordinates.
                    releaseLeftRocket(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                }
                if (name.equals("ROCKET_R")) {
                    releaseRightRocket(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                }
            }
        }
    }

    //删除某个键码处理
    private void removeKey(View view){
        Integer code = (Integer) view.getTag();
        //删除指定键位之后的处理
        DragView dragView = dragViews.get(code);
        // Removing a key drops its params by name and sets a preference flag under that same name.
        if(dragView!=null){ /*处理删除组合键的行为*/
            String name = dragView.getKeyName();
            if(!TextUtils.isEmpty(name)){
                extraParams.remove(name);
                PreferenceManager.getInstance().putBoolean(name,true);
            }
        }
        // Names containing "copy" are treated as copies: only the copy's own view and tracking are
        // removed.
        if(getKeyName(code).contains("copy")){
            //删除复制键
            DragView key = dragViews.get(code);
            if(key!=null){
                contentLayout.removeView(key);
            }
            dragViews.remove(code);
            // code is already an Integer here, so this removes by value, not by index.
            copyKeyIds.remove(code);
        }else {
            //同时删除该键的复制键
            DragView key1 = dragViews.get(code+2000);
            if(key1!=null){
                contentLayout.removeView(key1);
                dragViews.remove(code+2000);
                // The cast picks List.remove(Object). A plain int would call remove(int) and
                // remove by position instead of by value.
                copyKeyIds.remove((Integer)(code+2000));
            }
            DragView key = dragViews.get(code);
            if(key!=null){
                key.setTriangleIcon(false,R.mipmap.triangle_down);
            }
            int index = indexOfTag(code);
            if(index>=0&&index<keyNames2.length){/*判断删除对应按键的第一视角*/
                List<FpsVirtualSwitchView> vList = fpsSwitchMap.get(keyNames2[index]);
                if(vList!=null){
                    for (FpsVirtualSwitchView fpsVirtualSwitchView : vList) {
                        contentLayout.removeView(fpsVirtualSwitchView);
                    }
                    fpsSwitchMap.remove(keyNames2[index]);
                }
            }
            // The panel view is looked up in imageViews, then keyViews, then virtualImageViews. If
            // none matches, the key is only hidden: its positions entry and any extraKeyNames
            // entries are kept.
            View targetView = imageViews.get(resolveKeyId(code));
            if (targetView == null) {
                targetView = keyViews.get(resolveKeyId(code));
            }
            if (targetView == null) {
                targetView = virtualImageViews.get(code);
            }
            if (targetView == null) {
                setKeyVisible(code, false);
                return;
            }
            /*从更改显示的键名集合中移除该键位*/
            if (extraKeyNames != null && extraKeyNames.size() >0) {
                Iterator<String> iterator = extraKeyNames.iterator();
                while (iterator.hasNext()) {
                    if (code.equals(keyCodeByName.get(iterator.next()))) {
                        iterator.remove();
                    }
                }
            }
            int l, t;
            //将按键移回其在键位面板中对应控件的中心位置
            l = keyContainer.getLeft() + comboContainer.getLeft() + targetView.getLeft() + targetView.getWidth() / 2;
            t = arrowPanel.getTop() + comboContainer.getTop() + viewPager.getTop() + keyContainer.getTop() + targetView.getTop() + targetView.getHeight() / 2;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = l - view.getWidth() / 2;
            layoutParams.topMargin = t - view.getWidth() / 2;
            // Removing the stored position marks the key as no longer placed on screen.
            positions.remove(code);
            view.setLayoutParams(layoutParams);
            setKeyVisible(code,false);/*设置key在界面不可见*/
            setKeyIndexVisibility(code);
            // 重置摇杆方向
            if (code ==  1009) {
                setRockerDirection("ROCKET_L", 0);
                dragViews.get(1009).setOutView(true);
            }
            if (code ==  1015) {
                setRockerDirection("ROCKET_R", 0);
                dragViews.get(1015).setOutView(true);
            }
        }
    }

    /**
     * Linear search; returns -1 when absent, which is always the case for copy codes.
     */
    private int indexOfTag(int tag) {
        for (int i = 0, temp = keyCodes2.length; i < temp; i++) {
            if (keyCodes2[i]== tag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the tag is one of colorCodes.
     */
    private boolean isSpecialTag(int tag) {
        for (int i = 0, temp = colorCodes.length; i < temp; i++) {
            if (colorCodes[i]== tag) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据拖动后的大小更新摇杆大小，最小为100
     * @param vRoScaleReadyView
     * @param newProgress 拖动后的大小
     */
    @Override
    public void onRockerSizeChanged(View vRoScaleReadyView, int newProgress) {
        int index = indexOfTag((int) vRoScaleReadyView.getTag());
        String keyName = keyNames2[index];
        // Only the two rockers store a size. Any other key is ignored, and its params are not
        // created.
        if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
            KeyMappingData.Rocker mKeyRocker = (KeyMappingData.Rocker) extraParams.get(keyName);
            if (mKeyRocker == null) {
                mKeyRocker= new KeyMappingData.Rocker();
                extraParams.put(keyName, mKeyRocker);
            }
            // newProgress / 2 is integer division before dividing by the float scale. With
            // newProgress 301 and yScale 1.5: 150 / 1.5 = 100. Results below 100 are raised to
            // 100.
            int rockerSize = (int)( newProgress / 2 / yScale);
            if (rockerSize < 100) {
                mKeyRocker.setRockerSize(100);
            }else {
                mKeyRocker.setRockerSize(rockerSize);
            }
        }
    }

    /**
     * Records the currently visible keys in tipViews before changing visibility, so showing again
     * restores only those keys. Entries are appended on every call, so the list must be cleared
     * after showing, as restoreLayout does.
     */
    private void setKeysVisible(boolean isVisible) {
        for(int i =0;i<dragViews.size();i++){
            View dragView = dragViews.get(dragViews.keyAt(i));
            if(dragView.getVisibility()==VISIBLE){
                tipViews.add(dragView);
            }
        }
        for(View view :tipViews){
            if(isVisible){
                view.setVisibility(VISIBLE);
            }else {
                view.setVisibility(INVISIBLE);
            }
        }

        // A pending animation is cleared first so it does not run on top of the visibility set
        // below.
        comboContainer.clearAnimation();
        if (isVisible) {
            if(bottomVisible){
                tabPanel.setVisibility(View.VISIBLE);
            }
            comboContainer.setVisibility(View.VISIBLE);
        } else {
            tabPanel.setVisibility(View.GONE);
            comboContainer.setVisibility(View.INVISIBLE);
        }
    }

    //恢复布局
    private void restoreLayout() {
        /* 恢复按键显示*/
        setKeysVisible(true);

        // Emptied after showing, so the next hide records a fresh set.
        tipViews.clear();
        bottomBar.setVisibility(View.VISIBLE);
        comboContainer.setVisibility(View.VISIBLE);
        if(bottomVisible){
            tabPanel.setVisibility(View.VISIBLE);
        }
        contentLayout.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        copyPopContainer.setVisibility(View.GONE);
    }

    private void showKeyBitmap(Bitmap bitmap, int keyId, int centerX, int centerY) {
        //展示对应的键码view
        addOrUpdateDragView(keyId, bitmap, centerX, centerY, null);
        dragViews.get(keyId).setVisibility(VISIBLE);
    }

    //更新多功能键的弹窗展示小图标
    public void updateMultiFunctionState(String name,int keyCode){
        if(dragViews.get(keyCode)==null){
            return;
        }
        /*先隐藏小图标，再根据数据决定显示哪种图标*/
        dragViews.get(keyCode).setTriangleIcon(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey)extraParams.get(name);
        if(multiFunctionKey !=null) {
            int separate = multiFunctionKey.getSeparate();
            if (multiFunctionKey.getKeyMode() ==  9) {
                if (separate == 0) {
                    dragViews.get(keyCode).setTriangleIcon(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(keyCode).setTriangleIcon(true, R.mipmap.triangle);
                }
            }
        }
    }

    //更新复制键的弹窗展示小图标
    public void updateCopyNormalState(String name,int keyCode){
        if(dragViews.get(keyCode)==null){
            return;
        }
        /*先隐藏小图标，再根据数据决定显示哪种图标*/
        dragViews.get(keyCode).setTriangleIcon(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey)extraParams.get(name);
        if(copyNormalKey !=null) {
            int separate = copyNormalKey.getSeparate();
            if (copyNormalKey.getKeyMode() ==  9) {
                if (separate == 0) {
                    dragViews.get(keyCode).setTriangleIcon(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(keyCode).setTriangleIcon(true, R.mipmap.triangle);
                }
            }
        }
    }

    //重置左右摇杆的方向，或恢复为分离方向模式下保存的方向
    private void restoreRockets(boolean ResetLastDirection) {
        // With false, both rockers go back to direction 0. With true, only rockers in mode 6 with
        // a saved separation direction are changed; others keep their current direction.
        if (!ResetLastDirection) {
            setRockerDirection("ROCKET_R", 0);
            setRockerDirection("ROCKET_L", 0);
        } else {
            if (extraParams.containsKey("ROCKET_R")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) extraParams.get("ROCKET_R");
                if (rocker != null && rocker.getRockerMode() ==  6) {
                    KeyMappingData.RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
                    if (rockerSeparationDirection != null) {
                        setRockerDirection("ROCKET_R", rockerSeparationDirection.getDirection());
                    }
                }
            }
            if (extraParams.containsKey("ROCKET_L")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) extraParams.get("ROCKET_L");
                if (rocker != null && rocker.getRockerMode() ==  6) {
                    KeyMappingData.RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
                    if (rockerSeparationDirection != null) {
                        setRockerDirection("ROCKET_L", rockerSeparationDirection.getDirection());
                    }
                }
            }
        }
    }

    private static class Point {
        private int column;
        private int index;

        public int getIndex() {
            return index;
        }
    }

    public interface Callback {

        void onComplete();
    }

    interface SlotListener {

        void onCellChanged(Point activePoint, int direction);
    }

    private static class KeyEntry {

        public String label;
        public int keyCode;
    }

}
