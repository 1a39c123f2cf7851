package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.utils.DrawableBitmapUtils;
import com.dortabex.center.utils.DrawableUtils;
import java.util.HashMap;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {

    private String currentAppName = "";

    private static class KeyInfo {
        public int row;
        public String label;
        public int span;

        public KeyInfo(int row, String label, int span) {
            this.row = row;
            this.label = label;
            this.span = span;
        }
    }

    private static class KeyBinding {
        private int index;
        private int row;
        private int column;
        private int span;
        private int[] extras;

        public KeyBinding(int row, int column, int span) {
            this.row = row;
            this.column = column;
            this.span = span;
        }

        public KeyBinding(int row, int column, int span, int[] extras) {
            this.row = row;
            this.column = column;
            this.span = span;
            this.extras = extras;
        }

        public int getRow() {
            return this.row;
        }

        public int getColumn() {
            return this.column;
        }

        public int getSpan() {
            return this.span;
        }
    }
    interface SlotCallback {
        void onSlotChanged(KeyBinding view, int def);
    }

    public ImageView iconI,iconF,iconK,iconN;

    private LinearLayout listLayout;
    public boolean dragActive;
    private InterceptLinearLayout interceptLinear;
    private InterceptRelativeLayout relativeLayout;
    private InterceptFrameLayout leftFrame;


    public boolean dirty;
    private Map<String, Object> keyDataMap = new HashMap<>();
    //屏幕宽高
    private int screenWidth;
    private int screenHeight;

    public SparseArray<DragView> dragViews = new SparseArray<>();
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    private DirectionDragView leftRockerUp;
    private DirectionDragView leftRockerDown;
    private DirectionDragView leftRockerLeft;
    private DirectionDragView leftRockerRight;

    private DirectionDragView rightRockerUp;
    private DirectionDragView rightRockerLeft;
    private DirectionDragView buttonBView;
    private DirectionDragView rightRockerRight;

    public InterceptFrameLayout overlayLayout;

    public final float[] identityMatrix = new float[]{
            1.0f,  0.0f,  0.0f,  0.0f,
            200.0f,  0.0f,  1.0f,  0.0f,
            0.0f,  200.0f,  0.0f,  0.0f,
            1.0f,  0.0f,  200.0f,  0.0f,
            0.0f,  0.0f,  1.0f,  0.0f
    };
    public final float[] identityMatrix2 = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f
    };
    private Context context;

    private ProgressBar progressBar;
    private String currentTemplateKey;
    public ImageView keyImage,centerImage;

    private void applyRockerSeparation(boolean isShow) {
        if (isShow){
            if (keyDataMap.containsKey("ROCKET_R")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get("ROCKET_R");
                if (rocker!=null && rocker.getRockerMode() == 6){ //摇杆模式是6---分离
                    KeyMappingData.RockerSeparationDirection separationDirection = rocker.getRockerSeparationDirection();
                    if (separationDirection!=null){
                        setRockerDirectionVisible("ROCKET_R",separationDirection.getDirection());
                    }
                }
            }
            if(keyDataMap.containsKey("ROCKET_L")){
                KeyMappingData.Rocker rocker2 = (KeyMappingData.Rocker) keyDataMap.get("ROCKET_L");
                if ( rocker2!=null&&rocker2.getRockerMode() == 6){
                    KeyMappingData.RockerSeparationDirection separationDirection = rocker2.getRockerSeparationDirection();
                    if (separationDirection!=null){
                        setRockerDirectionVisible("ROCKET_L",separationDirection.getDirection());
                    }
                }
            }


        }else {
            setRockerDirectionVisible("ROCKET_R",0);
            setRockerDirectionVisible("ROCKET_L",0);
        }

    }

    //dragView点击事件
    @Override
    public void onClickView(View view) {
        dragActive = false;//可以点击，燥作点击事件

        removeAllDialogs();//1，移除所有弹出个窗口

        //2，处理一下数据
        overlayLayout.removeAllViews(); //移除之前旧的的View
        relativeLayout.setVisibility(INVISIBLE);
        interceptLinear.setVisibility(GONE);
        overlayLayout.setVisibility(VISIBLE);
        int initIndex = indexOfKeyId((Integer) view.getTag());
        final String keyName = (initIndex == -1) ? keyNameArray[indexOfKeyId((Integer) view.getTag() - 2000)] + "copy" : keyNameArray[initIndex];
        final int viewId = (Integer) view.getTag();
        float centerX = view.getLeft() + (view.getWidth() / 2);
        float centerY = view.getTop() + (view.getHeight() / 2);
        final Bitmap bitmap = bitmapCache.get(view.getTag());
        setKeysVisible(false);
        hideFpsSwitches();

        if (initIndex == -1) {//复制键
            final Bitmap bitmapK = DrawableUtils.getViewBitmap(dragViews.get(viewId));
            final KeyMappingData.CopyNormalKey kData = (KeyMappingData.CopyNormalKey) keyDataMap.get(keyName);
            final KeySettingCopyView kFsettingView = new KeySettingCopyView(context, keyName, bitmapK, kData, (int) centerX, (int) centerY,false);
            applyRockerSeparation( false );//显示时候方向设置黑影都先隐藏起来
            kFsettingView.setKeySettingCallbackListener(new KeySettingView.KeySettingCallback() {
                @Override
                public void onCancel() {
                    overlayLayout.removeView(kFsettingView);
                    showEditorPanels();
                    showFpsSwitches();
                    updateCopyIcon(keyName, viewId);
                    addBitmapKey(bitmapK, viewId, (int) centerX, (int) centerY);
                    //打开方向设置展示
                    applyRockerSeparation( true );
                    refreshFirstLayout();
                }

                @Override
                public void onSave(Object obj) {
                    KeyMappingData.CopyNormalKey keyF = (KeyMappingData.CopyNormalKey) obj;
                    overlayLayout.removeView(kFsettingView);
                    keyDataMap.put(keyName, keyF);
                    showEditorPanels();
                    showFpsSwitches();
                    updateCopyIcon(keyName, viewId);
                    addBitmapKey(bitmapK, viewId, (int) centerX, (int) centerY);
                    //打开方向设置展示
                    applyRockerSeparation( true );
                    refreshFirstLayout();
                }
            });
            overlayLayout.addView(kFsettingView);
        } else if(keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")){
            dragViews.get(viewId).setVisibility(VISIBLE);
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get(keyName);
            if (rocker==null) rocker = new KeyMappingData.Rocker();//解决rocker==null的情况
            final KeyRockerSettingView keyRockerSettingView = new KeyRockerSettingView(context, keyName, bitmap, rocker, false,currentTemplateKey,centerX,centerY);
            final KeyRockerSettingView finalKeyRockerSettingView = keyRockerSettingView;
            keyRockerSettingView.setKeySettingOnclickListener(new KeyRockerSettingView.RockerSettingListener() {
                @Override
                public void onCancel(int opacity) {
                    if (finalKeyRockerSettingView !=null){
                        overlayLayout.removeView(finalKeyRockerSettingView);
                    }
                    try {
                        KeyMappingData.Rocker keyF = (KeyMappingData.Rocker) keyDataMap.get(keyName);
                        if (keyName.equals("ROCKET_L")) {
                            if (keyF.getComposite() == 1) {//综合摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(viewId).setOutViewImg(R.mipmap.key_l_bg);
                            } else {//普通摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                                dragViews.get(viewId).clearOutViewImg();
                            }
                            if (keyF.getRockerSize() != 0) {
                                applyDragViewScale(keyF.getRockerSize(), 1009);
                            }
                        }
                        if (keyName.equals("ROCKET_R")) {
                            if (keyF.getComposite() == 1) {//综合摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(viewId).setOutViewImg(R.mipmap.key_r_bg);
                            } else {//普通摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                                dragViews.get(viewId).clearOutViewImg();
                            }
                            if (keyF.getRockerSize() != 0) {
                                applyDragViewScale(keyF.getRockerSize(), 1015);
                            }
                        }
                        showEditorPanels();
                        showFpsSwitches();
                        if (view instanceof DragView) {
                            setRockerDirectionVisible(keyName, 0);//隐藏黑影
                        }
                        if (keyF!=null&&keyF.getRockerMode() == 6) {//分离模式
                            dragViews.get(viewId).setVisibility(INVISIBLE);//隐藏
                            setRockerDirectionVisible(keyName, finalKeyRockerSettingView.mWebView); //显示摇杆黑影
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSave(KeyMappingData.Rocker keyF) {
                    if (finalKeyRockerSettingView !=null)overlayLayout.removeView(finalKeyRockerSettingView);
                    try {
                        if (keyF!=null){
                            keyDataMap.put(keyName, keyF);

                            int opList = keyF.getRockerSize();
                            if (opList  != 0) {
                                if ("ROCKET_L".equals(keyF .getRockerType())){
                                    setLeftRockerRadius(opList );
                                    applyDragViewScale(opList , 1009);
                                }
                            }
                            if (opList != 0) {
                                if (("ROCKET_R".equals(keyF.getRockerType()))){
                                    setRightRockerRadius(opList );
                                    applyDragViewScale(opList , 1015);
                                }
                            }
                        }

                        if (keyName.equals("ROCKET_L")) {
                            if (keyF.getComposite() == 1) {//综合摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(viewId).setOutViewImg(R.mipmap.key_l_bg);
                                decodeAndCacheBitmap(R.mipmap.key_c_rocker_l_big, 1009);
                            } else {//普通摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                                decodeAndCacheBitmap(R.mipmap.key_rocker_l_big, 1009);
                                dragViews.get(viewId).clearOutViewImg();
                            }
                        }
                        if (keyName.equals("ROCKET_R")) {
                            if (keyF.getComposite() == 1) {//综合摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(viewId).setOutViewImg(R.mipmap.key_r_bg);
                                decodeAndCacheBitmap(R.mipmap.key_c_rocker_r_big, 1015);
                            } else {//普通摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                                decodeAndCacheBitmap(R.mipmap.key_rocker_r_big,1015);
                                dragViews.get(viewId).clearOutViewImg();
                            }
                        }
                        showEditorPanels();
                        showFpsSwitches();
                        if (keyF.getRockerMode()==6){
                            dragViews.get(viewId).setVisibility(INVISIBLE);//隐藏
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onSizeChanged(int radius) {
                    if (radius != 0) {
                        if ("ROCKET_L".equals(keyName )){
                            applyDragViewScale(radius, 1009);
                        }
                    }
                    if (radius != 0) {
                        if (("ROCKET_R".equals(keyName))){
                            applyDragViewScale(radius, 1015);
                        }
                    }

                }

                @Override
                public void onCompositeChanged(boolean isCallBigBg) {
                    if (keyName.equals("ROCKET_L")) {
                        if (isCallBigBg ) {//综合摇杆
                            dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                            dragViews.get(viewId).setOutViewImg(R.mipmap.key_l_bg);
                        } else {//普通摇杆
                            dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                            dragViews.get(viewId).clearOutViewImg();
                        }

                    }
                    if (keyName.equals("ROCKET_R")) {
                        if (isCallBigBg ) {//综合摇杆
                            dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                            dragViews.get(viewId).setOutViewImg(R.mipmap.key_r_bg);
                        } else {//普通摇杆
                            dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                            dragViews.get(viewId).clearOutViewImg();
                        }
                    }
                }

                @Override
                public void onDisplayChanged(boolean isShowBg, boolean isShowKey) {
                    if (keyName.equals("ROCKET_L")) {
                        dragViews.get(viewId).setOutView(isShowBg );//摇杆黑影
                    }
                    if (keyName.equals("ROCKET_R")) {
                        dragViews.get(viewId).setOutView(isShowBg);//摇杆黑影
                    }
                    dragViews.get(viewId).setVisibility(isShowKey ? VISIBLE : INVISIBLE);//摇杆按钮
                    if (isShowKey){
                        setRockerDirectionVisible(keyName,0);//隐藏摇杆模式
                    }else {
                        setRockerDirectionVisible(keyName,finalKeyRockerSettingView.mWebView);//当前摇杆模式
                    }

                }

                @Override
                public void onModeChanged(int mode) {
                    if (view instanceof DirectionDragView) {
                        if (keyName.equals("ROCKET_L")) {
                            DragView dragView = dragViews.get(viewId);
                            int x = dragView.getLeft() + dragView.getWidth() / 2; //再算左边按键摇杆
                            int y = dragView.getTop() + dragView.getHeight() / 2;
                            layoutLeftRockerDirections(x, y);
                        }else{
                            DragView dragView = dragViews.get(viewId);
                            int x = dragView.getLeft() + dragView.getWidth() / 2; //再算右边按键摇杆
                            int y = dragView.getTop() + dragView.getHeight() / 2;
                            layoutRightRockerDirections(x, y);
                        }
                    }
                    setRockerDirectionVisible(keyName, mode);//按模式显示方向黑影
                }
            });
            overlayLayout.addView(keyRockerSettingView);
        } else {
            Log.d("KeyAdapterView###","1");
            applyRockerSeparation( false);
            KeyMappingData.MultiFunctionKey keyF = (KeyMappingData.MultiFunctionKey) keyDataMap.get(keyName);
            KeySettingNomView kFunSettingNomView = new KeySettingNomView(context, keyName, bitmap, keyF, (int) centerX, (int) centerY,false);
            kFunSettingNomView.setKeySettingCallbackListener(new KeySettingView.KeySettingCallback() {
                @Override
                public void onCancel() {
                    overlayLayout.removeView(kFunSettingNomView);
                    showEditorPanels();
                    showFpsSwitches();
                    //没有修改数据修改背景
                    updateMultiIcon(keyName,viewId);
                    //打开方向设置展示
                    applyRockerSeparation(true);
                    refreshFirstLayout();
                }
                @Override
                public void onSave(Object obj) {
                    KeyMappingData.MultiFunctionKey keyF= (KeyMappingData.MultiFunctionKey) obj;
                    overlayLayout.removeView(kFunSettingNomView);
                    keyDataMap.put(keyName, keyF);
                    showEditorPanels();
                    showFpsSwitches();
                    updateMultiIcon(keyName,viewId);
                    applyRockerSeparation(true);
                    refreshFpsSwitch(keyF);
                    keyF.getKeyMode();
                    refreshFirstLayout();
                }
            });
            overlayLayout.addView(kFunSettingNomView);
        }
    }

    //按模式显示摇杆方向黑影
    private void setRockerDirectionVisible(String s, int mix) {
        try {
            if (s.equals("ROCKET_L")) {
                if (mix == 0) {
                    leftRockerUp.setVisibility(GONE);
                    leftRockerDown.setVisibility(GONE);
                    leftRockerLeft.setVisibility(GONE);
                    leftRockerRight.setVisibility(GONE);

                }
                if (mix == 1) {
                    leftRockerUp.setVisibility(VISIBLE);
                    leftRockerDown.setVisibility(VISIBLE);
                    leftRockerLeft.setVisibility(VISIBLE);
                    leftRockerRight.setVisibility(VISIBLE);

                }
                if (mix == 2) {
                    leftRockerUp.setVisibility(VISIBLE);
                    leftRockerDown.setVisibility(VISIBLE);
                    leftRockerLeft.setVisibility(GONE);
                    leftRockerRight.setVisibility(GONE);
                }
                if (mix == 3) {
                    leftRockerUp.setVisibility(GONE);
                    leftRockerDown.setVisibility(GONE);
                    leftRockerLeft.setVisibility(VISIBLE);
                    leftRockerRight.setVisibility(VISIBLE);
                }
            }else {
                if (mix == 0) {
                    rightRockerUp.setVisibility(GONE);
                    buttonBView.setVisibility(GONE);
                    rightRockerLeft.setVisibility(GONE);
                    rightRockerRight.setVisibility(GONE);
                }
                if (mix == 1) {
                    rightRockerUp.setVisibility(VISIBLE);
                    buttonBView.setVisibility(VISIBLE);
                    rightRockerLeft.setVisibility(VISIBLE);
                    rightRockerRight.setVisibility(VISIBLE);

                }
                if (mix == 2) {
                    rightRockerUp.setVisibility(VISIBLE);
                    buttonBView.setVisibility(VISIBLE);
                    rightRockerLeft.setVisibility(GONE);
                    rightRockerRight.setVisibility(GONE);
                }
                if (mix == 3) {
                    rightRockerUp.setVisibility(GONE);
                    buttonBView.setVisibility(GONE);
                    rightRockerLeft.setVisibility(VISIBLE);
                    rightRockerRight.setVisibility(VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void layoutLeftRockerDirections(int left, int top) {
        int x = left-40;
        int y = top-40;
        //往左,右，布局
        if (x - 100 < 0) {
            x = 100;
        }
        if (x + 100 > screenWidth) {
            x = x - 100;
        }

        //往上下边布局
        if (y - 100 < 0) {
            y = 100;
        }
        if (y + 100 > screenHeight) {
            y = y - 100;
        }

        FrameLayout.LayoutParams prams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams.leftMargin = x;
        prams.topMargin = y - 100;
        leftRockerUp.setLayoutParams(prams);

        FrameLayout.LayoutParams prams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams1.leftMargin = x;
        prams1.topMargin = y + 100;
        leftRockerDown.setLayoutParams(prams1);

        FrameLayout.LayoutParams prams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams2.leftMargin = x - 100;
        prams2.topMargin = y;
        leftRockerLeft.setLayoutParams(prams2);
        FrameLayout.LayoutParams prams3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams3.leftMargin = x + 100;
        prams3.topMargin = y;
        leftRockerRight.setLayoutParams(prams3);

    }
    private void layoutRightRockerDirections(int left, int top) {
        int x = left-40;
        int y = top-40;
        //往左,右，布局
        if (x - 100 < 0) {
            x = 100;
        }
        if (x + 100 > screenWidth) {
            x = x - 100;
        }

        //往上下边布局
        if (y - 100 < 0) {
            y = 100;
        }
        if (y + 100 > screenHeight) {
            y = y - 100;
        }

        FrameLayout.LayoutParams prams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams.leftMargin = x;
        prams.topMargin = y - 100;
        rightRockerUp.setLayoutParams(prams);

        FrameLayout.LayoutParams prams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams1.leftMargin = x;
        prams1.topMargin = y + 100;
        buttonBView.setLayoutParams(prams1);

        FrameLayout.LayoutParams prams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams2.leftMargin = x - 100;
        prams2.topMargin = y;
        rightRockerLeft.setLayoutParams(prams2);
        FrameLayout.LayoutParams prams3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams3.leftMargin = x + 100;
        prams3.topMargin = y;
        rightRockerRight.setLayoutParams(prams3);

    }
    private void removeFromRoot(View child) {
        if (child!=null)
        leftFrame.removeView(child);
    }
}
