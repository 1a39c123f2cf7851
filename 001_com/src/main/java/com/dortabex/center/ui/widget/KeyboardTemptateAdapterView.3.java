package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyboardTemptateAdapterView
        extends FrameLayout
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyBoardDragView.DropListener {

    /**
     * These static collections are shared by every instance of this view.
     */
    public static List<Integer> pendingKeyIds = new ArrayList<>();

    public static Map<Integer, String> keyCodeToName = new HashMap<>();

    public static Map<String, Integer> keyIdByName = new HashMap<>();

    public static Map<Integer, String> boundKeyNames = new HashMap<>();

    private LinearLayout buttonLayout;

    private InterceptRelativeLayout drag_view_layout;

    private InterceptFrameLayout rename_view_layout;

    private RelativeLayout rootLayout;

    private DelectView mDeletView;

    private RenameView mRenameView;

    private LoginTip loginTip;

    private TextView tipTitle,
            clear_button,
            toast_content_view,
            hintText;

    private ProgressBar progressBar;

    private ImageView tlineImage;

    private KeyboardLibraryView keyboardLibraryView;

    private int width,
            height,
            delayTime;

    private MouseOpenBean mouseOpenBean;

    // 缓存选中的键盘编码
    private List<Integer> selectedKeyCodes = new ArrayList<>();
    private Map<Integer, KeyMappingData.Position> resourcePosition = new HashMap<>();
    /**
     * This array and dataNames are parallel: index i pairs an id with a name, such as 9010 with
     * "Key_Keyboard_Dir". Reordering one without the other breaks getKeyCodeByName,
     * getKeyNameByCode and the layout loop.
     */
    private int[] resourceIds = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019}; // 全部资源
    private String[] dataNames = {"Key_Mouse_Move", "Key_Mouse_Left", "Key_Mouse_Right", "Key_Keyboard_Dir", "Key_Mouse_Rocker", "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};

    private Map<String, Object> selectedDataCache = new HashMap<>();

    // 控制拖拽的集合
    public SparseArray<ImageView> ivMouseSources = new SparseArray<>();
    public SparseArray<KeyBoardDragView> keyMouseDragViews = new SparseArray<>();

    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();

    public boolean isEdit;

    public int isShowKeyBtn = 1;

    /**
     * Field initializers run in source order, so baseSize is already 100 when both radii are set
     * from it. Both radii start at 100.
     */
    private int alpha = 100,
            baseSize = 100,
            rightRockerRadius,
            moveVerticalRadiusSize = rightRockerRadius = baseSize;

    private Gson gson = new Gson();

    // 复制键盘按钮id
    private List<Integer> copiedKeyIds = new ArrayList<>();

    private int status = 1;

    private TemplateDbManager keyboardManager = new TemplateDbManager();

    private boolean firstLayout = true;

    private String packageName;

    private KeyboardInjectManager injectManager;

    public interface OnCompleteListener {
        void onComplete();
    }

    public void loadTemplate() {

        // The saved choice selects which template source is loaded: -1 (never saved), 0, 1 or 2.
        // With -1, initDataDir is used when this package has no mapping, otherwise the default.
        // Any other value loads nothing.
        int flag = DefaultPrefs.getInstance().getInt(packageName + "tables", -1);
        if (flag == -1) {
            if (KeyboardInjectManager.mappingByPackage == null || KeyboardInjectManager.mappingByPackage.get(packageName) == null) {
                initDataDir();
            } else {
                initDataDirDefault();
            }
        } else if (flag == 0) {
            initDataDirDefault();
        } else if (flag == 1) {
            initDataDir();
        } else if (flag == 2) {
            initDataDirLast();
        }
    }

    /**
     * 移除后添加的布局
     */
    private void removeAddView() {
        // Only overlays that were actually created are removed from rename_view_layout.
        if (mRenameView != null)
            rename_view_layout.removeView(mRenameView);
        if (mDeletView != null)
            rename_view_layout.removeView(mDeletView);
        if (loginTip != null)
            rename_view_layout.removeView(loginTip);
    }

    /**
     * 加载所有的资源
     */
    private void loadAllAssetsFile() {
        // Each resource id in resourceIds is paired with its drawable here. Adding an id there
        // needs a matching line here.
        placeDragViewBitmap(loadDrawable(R.mipmap.mouse_move_big), 9005);
        placeDragViewBitmap(loadDrawable(R.mipmap.mouse_left_big), 9006);
        placeDragViewBitmap(loadDrawable(R.mipmap.mouse_right_big), 9007);
        placeDragViewBitmap(loadDrawable(R.mipmap.keyboard_dir_big), 9010);
        placeDragViewBitmap(loadDrawable(R.mipmap.mouse_rocker_big), 9008);
        placeDragViewBitmap(loadDrawable(R.mipmap.key_temp), 9009);
        placeDragViewBitmap(loadDrawable(R.mipmap.ups_big), 9018);
        placeDragViewBitmap(loadDrawable(R.mipmap.downs_big), 9019);
    }

    // 加载图片
    private Drawable loadDrawable(@DrawableRes int drawableResId) {
        return getContext().getResources().getDrawable(drawableResId);
    }

    /**
     * 创建默认的键位
     *
     * @param key 键名
     */
    private void createDefaultKey(String key) {
        // A default is created only when the cache has no entry for this key, so a key loaded from
        // a template is never overwritten.
        if (selectedDataCache != null && null == selectedDataCache.get(key)) {
            // 说明新建一个默认的操作按键
            if (tlineImage.getVisibility() != View.VISIBLE)
                hintText.setVisibility(View.VISIBLE);// 显示屏幕中的文字提示
            // The hint text is shown only while the guide line image is not visible.
            if (key.equals("Key_Keyboard_Dir")) { // 方向键

                KeyMappingData.OrientationKey orientationBean = new KeyMappingData.OrientationKey();

                orientationBean.setRadiusSize(230);// 半径
                orientationBean.setMoveSpeed(90); // 移动系数
                orientationBean.setTopKeyName("W");
                orientationBean.setBottomKeyName("S");
                orientationBean.setLeftKeyName("A");
                orientationBean.setRightKeyName("D");

                // A radius of 230 produces a view 460 × scaleY pixels across.
                applyKeySize(230, 9010);

                // These are the Android KeyEvent codes for W, S, A and D, matching the four
                // default direction names above.
                selectedKeyCodes.add(51); // W
                selectedKeyCodes.add(47); // S
                selectedKeyCodes.add(29); // A
                selectedKeyCodes.add(32); // D

                selectedDataCache.put(key, orientationBean);

            } else if (key.equals("Key_Mouse_Move")) // 鼠标移动

            {

                KeyMappingData.Mouse mouseBean = new KeyMappingData.Mouse();

                mouseBean.setKeyName(key);
                mouseBean.setRadiusSize(200);
                mouseBean.setMouseMode(1);
                mouseBean.setFirstSens(10);

                selectedDataCache.put(key, mouseBean);

            } else if (key.equals("Key_Mouse_Rocker")) { // 鼠标摇杆

                KeyMappingData.MouseRocker rockerBean = new KeyMappingData.MouseRocker();
                rockerBean.setKeyName(key);

                applyKeySize(250, 9008);

                rockerBean.setRadiusSize(250);
                // 设置默认的鼠标摇杆移动系数为50
                rockerBean.setMouseSpeed(50);

                selectedDataCache.put(key, rockerBean);

            } else {
                KeyMappingData.MultiFunctionKey multiFunctionKeyBean = new KeyMappingData.MultiFunctionKey();

                multiFunctionKeyBean.setKeyMode(1);
                multiFunctionKeyBean.setKeyName(key);
                // 设置默认值为0
                multiFunctionKeyBean.setSeriesClickTimes(0);
                selectedDataCache.put(key, multiFunctionKeyBean);

            }
        }

    }

    /**
     * 数据填充
     *
     * @param keyTemplate 数据对象
     */
    private void fillKeyConfigs(KeyMappingData.KeyTemplate keyTemplate) {

        // 每次请过缓存，然后以保证每次都是最新的场景数据
        selectedDataCache.clear();
        // 将所有的按键放入缓存中
        List<KeyMappingData.NormalKey> normalKeyData = keyTemplate.getNormalKeyList();
        if (normalKeyData != null) {
            for (KeyMappingData.NormalKey normalKeyBean : normalKeyData) {
                if (normalKeyBean == null)
                    continue;

                List<KeyMappingData.MultiFunctionKey> normalDataList = normalKeyBean.getMultiFunctionKeyList();

                if (normalDataList == null)
                    continue;

                for (KeyMappingData.MultiFunctionKey bean : normalDataList) {
                    if (bean == null)
                        continue;
                    if (bean.getKeyMode() == 0)
                        bean.setKeyMode(1);
                    // The Gson round trip stores a separate instance, so later edits to the cache
                    // leave the template bean untouched. The keyMode fix above is written into the
                    // template bean itself.
                    selectedDataCache.put(bean.getKeyName(), gson.fromJson(gson.toJson(bean), KeyMappingData.MultiFunctionKey.class));

                    if (bean.isCopy() == 1) {
                        KeyMappingData.CopyNormalKey copyNormalKey = bean.getCopyNormalKey();
                        selectedDataCache.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                    }
                }
            }
        }

        KeyMappingData.OrientationKey orientationKeyBean = keyTemplate.getOrientationKey();

        // The direction key, mouse and mouse rocker are cached only when they carry a position. A
        // template without positions leaves them absent.
        if (orientationKeyBean != null) {

            if (orientationKeyBean.getPosition() != null) {
                selectedDataCache.put(orientationKeyBean.getKeyName(), gson.fromJson(gson.toJson(orientationKeyBean), KeyMappingData.OrientationKey.class));

            }
        }

        // 取出鼠标移动
        KeyMappingData.Mouse mHeartBeatBean = keyTemplate.getMouse();

        if (mHeartBeatBean != null) {

            if (mHeartBeatBean.getPosition() != null) {
                selectedDataCache.put(mHeartBeatBean.getKeyName(), gson.fromJson(gson.toJson(mHeartBeatBean), KeyMappingData.Mouse.class));
            }
        }

        // 取出鼠标摇杆
        KeyMappingData.MouseRocker mouseRockerBean = keyTemplate.getMouseRocker();

        if (mouseRockerBean != null) {

            if (mouseRockerBean.getPosition() != null) {
                selectedDataCache.put(mouseRockerBean.getKeyName(), gson.fromJson(gson.toJson(mouseRockerBean), KeyMappingData.MouseRocker.class));
            }

        }

    }

    /**
     * 页面初始化
     */
    private void initTemplateState() {
        if (KeyboardInjectManager.mappingByPackage.get(packageName) != null) {
            KeyMappingData keyMappingData = KeyboardInjectManager.mappingByPackage.get(packageName);
            delayTime = keyMappingData.getDelayed();
            if (keyMappingData.getMouseOpeanBean() != null)
                mouseOpenBean = keyMappingData.getMouseOpeanBean();
            setSwitchButtonState(keyMappingData.getIsOpeanSmall());
        } else
            setSwitchButtonState(0);

        // 查库最后的模版
        KeyMappingData.KeyTemplate lastKeyboardTemplate = keyboardManager
                .selectLastTemplate(packageName, 3000);

        // The fallbacks run in order: the last saved template, then the stored online template,
        // then the first template of the in-memory mapping, then a network download.
        // useKeyTemplate and layoutKeyViews still run below with whatever was found, even null. A
        // download that succeeds applies its template again later.
        if (lastKeyboardTemplate == null) {
            // 再次的走默认的线上模版
            KeyMappingData.JoystickTemplate template = keyboardManager.selectTemplate(packageName);
            if (template != null) {
                lastKeyboardTemplate = template.getKeyTemplate();
            }

            if (lastKeyboardTemplate == null) {
                KeyMappingData keyMappingData_other = KeyboardInjectManager.mappingByPackage.get(packageName);
                if (keyMappingData_other != null && keyMappingData_other.getJoystickTemplateList() != null && keyMappingData_other.getJoystickTemplateList().get(0) != null) {
                    lastKeyboardTemplate = keyMappingData_other.getJoystickTemplateList().get(0).getKeyTemplate();
                }
            }

            if (lastKeyboardTemplate == null)
                downloadTemplate(packageName);
        }

        // 使用
        useKeyTemplate(lastKeyboardTemplate, false, false, 0);

        layoutKeyViews();
    }

    private void applyTemplateSettings(@NonNull KeyMappingData.KeyTemplate lastKeyboardTemplate) {
        if (lastKeyboardTemplate != null) {
            // The show/hide state for the small key is read from preferences, defaulting to 0.
            // applyTemplateMode takes it from the caller instead.
            isShowKeyBtn = DefaultPrefs.getInstance().getInt("smallKeyShowOrHideState", 0);
            alpha = lastKeyboardTemplate.getAlph();
            // A template alpha below 10 is treated as unset and replaced with full 100. For
            // example, 0 becomes 100.
            if (alpha < 10)
                alpha = 100;
        }
    }
    private void applyTemplateMode(@NonNull KeyMappingData.KeyTemplate lastKeyboardTemplate, int isOpernSmall) {
        if (lastKeyboardTemplate != null) {
            this.isShowKeyBtn = isOpernSmall;
            alpha = lastKeyboardTemplate.getAlph();
            if (alpha < 10)
                alpha = 100;
        }
    }

    /**
     * 网络判断
     */
    private void downloadTemplate(String packageName) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            progressBar.setVisibility(View.GONE);
            initRecommendViews();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // 从网络中获取请求
        int deviceId = BluetoothDeviceUtils.isK1Contained() ? 3 : 4;
        // The stored user id is decoded before being sent. If none is saved, the stored value
        // defaults to the empty string.
        String uid = StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id", ""));
        Log.d("keybo-log", "userId2：" + uid);
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addParam(packageName)
                .addParam(AppState.brightnessValue + "*" + AppState.volumeValue)
                .addParam(Build.MODEL)
                .addIntParam(deviceId)
                .addParam(uid);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "keyMouseMap", builder);

        // The response may come from the cache under the keyMouseMap key. The isFromCache flag
        // does not change how it is handled.
        new RequestBuilder().setCacheKey(ApiUrlBuilder.getNetworkTypeCode("keyMouseMap"))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<KeyMappingData>>() {
            @Override
            public void onSuccess(PageItem<KeyMappingData> data, boolean isFromCache) {
                progressBar.setVisibility(View.GONE);
                // Only the first prepared mapping is used. An empty result just hides the progress
                // bar.
                List<KeyMappingData> dataList = injectManager.prepareMappings(data.getData().getRows());
                if (dataList != null && dataList.size() > 0) {
                    // 更新本地的数据
                    injectManager.putMapping(dataList.get(0));
                    initRecommendViews();
                    // 加载库中的数据
                    injectManager.sendTemplate(dataList.get(0).getJoystickTemplateList().get(0).getKeyTemplate());
                    // 模版数据
                    KeyMappingData.KeyTemplate lastKeyboardTemplate = dataList.get(0).getJoystickTemplateList().get(0).getKeyTemplate();
                    useKeyTemplate(lastKeyboardTemplate, false, false, 0);
                }
            }

            @Override
            public void onFailed(PageItem<KeyMappingData> errorData) {
                progressBar.setVisibility(View.GONE);
                // On failure the views are laid out with whatever positions are already known, and
                // the recommendation views are still built.
                layoutKeyViews();

                initRecommendViews();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progressBar.setVisibility(View.GONE);
                initRecommendViews();
            }
        }, "keyMouseMap");

    }

    /**
     * 设置所有包含的按键
     *
     * @param bean
     */
    private void setDirKeyToHasKeyBoardCode(KeyMappingData.OrientationKey bean) {
        // selectedKeyCodes is rebuilt from scratch. Key names missing from keyIdByName are
        // skipped, so it can end up holding fewer than four codes.
        selectedKeyCodes.clear();
        String keyNameUp = bean.getTopKeyName();
        if (keyIdByName.containsKey(keyNameUp)) {
            boundKeyNames.put(keyIdByName.get(keyNameUp), keyNameUp);
            selectedKeyCodes.add(keyIdByName.get(keyNameUp));
        }
        String keyNameDown = bean.getBottomKeyName();
        if (keyIdByName.containsKey(keyNameDown)) {
            boundKeyNames.put(keyIdByName.get(keyNameDown), keyNameDown);
            selectedKeyCodes.add(keyIdByName.get(keyNameDown));
        }
        String keyNameLeft = bean.getLeftKeyName();
        if (keyIdByName.containsKey(keyNameLeft)) {
            boundKeyNames.put(keyIdByName.get(keyNameLeft), keyNameLeft);
            selectedKeyCodes.add(keyIdByName.get(keyNameLeft));
        }
        String keyNameRight = bean.getRightKeyName();
        if (keyIdByName.containsKey(keyNameRight)) {
            boundKeyNames.put(keyIdByName.get(keyNameRight), keyNameRight);
            selectedKeyCodes.add(keyIdByName.get(keyNameRight));
        }
    }

    /**
     * 映射出所有的键，和他们的位置
     *
     * @param bean
     */
    private void mapKeyPositions(KeyMappingData.KeyTemplate bean) {

        if (bean == null)
            return;

        // 方向键
        KeyMappingData.OrientationKey directionBtnBean = bean.getOrientationKey();

        if (directionBtnBean != null) {

            // The direction key is mapped only when it has both a position and a bottom key name.
            // Mapping it also rebuilds selectedKeyCodes and sets the direction radius.
            if (directionBtnBean.getPosition() != null && !TextUtils.isEmpty(directionBtnBean.getBottomKeyName())) {
                resourcePosition.put(9010, directionBtnBean.getPosition());
                setDirKeyToHasKeyBoardCode(directionBtnBean);
                this.setRightRockerRadius(directionBtnBean.getRadiusSize());
            }

        }

        // 移动键
        KeyMappingData.Mouse mouseCursorBean = bean.getMouse();

        if (mouseCursorBean != null) {
            if (mouseCursorBean.getPosition() != null)
                resourcePosition.put(9005, mouseCursorBean.getPosition());
        }

        // 鼠标摇杆
        KeyMappingData.MouseRocker MouseRockerBean = bean.getMouseRocker();

        if (MouseRockerBean != null) {
            if (MouseRockerBean.getPosition() != null) {
                resourcePosition.put(9008, MouseRockerBean.getPosition());
                this.setMoveRockerRadius(MouseRockerBean.getRadiusSize());
            }
        }

        List<KeyMappingData.NormalKey> normalKeyData = bean.getNormalKeyList();

        if (normalKeyData == null)
            return;

        for (KeyMappingData.NormalKey itemBean : normalKeyData) {

            List<KeyMappingData.MultiFunctionKey> normalDataList = itemBean.getMultiFunctionKeyList();

            if (normalDataList == null) {
                continue;
            }

            for (KeyMappingData.MultiFunctionKey model : normalDataList) {

                KeyMappingData.Position seo = model.getPosition();

                if (seo == null)
                    continue;

                String dataName = model.getKeyName();
                // The code for a name is found by scanning keyCodeToName and stopping at the first
                // match. If two codes share a name, which one wins depends on the map's iteration
                // order.
                for (Map.Entry<Integer, String> entry : keyCodeToName.entrySet()) {
                    Integer key = entry.getKey();
                    String value = entry.getValue();
                    if (value.equals(dataName)) {

                        resourcePosition.put(key, seo);

                        if (model.isCopy() == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = model.getCopyNormalKey();

                            if (copyNormalKey != null) {
                                KeyMappingData.Position copySeo = copyNormalKey.getPosition();
                                if (copySeo != null) {
                                    // A copy of a key is stored under the original id plus 4000,
                                    // so a copy of 9006 becomes 13006. The layout code later
                                    // subtracts 4000 to find the original's bitmap and name.
                                    resourcePosition.put(key + 4000, copySeo);
                                    copiedKeyIds.add(key + 4000);
                                }

                                if (copyNormalKey.getKeyMode() == 3)
                                    pendingKeyIds.add(key + 4000);

                            }

                        }

                        // The name is recorded in boundKeyNames only when getKeyIndex returns -1
                        // for this code.
                        if (getKeyIndex(key) == -1)
                            boundKeyNames.put(key, model.getKeyName());
                        // Ids in key mode 3 (rapid click, per the comment) are added to the shared
                        // static pendingKeyIds list. Their copies are added under the id plus
                        // 4000.
                        if (model.getKeyMode() == 3) {//连点模式id存起来
                            pendingKeyIds.add(key);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置键盘控制 按钮的大小
     *
     * @param sizeIndex
     */
    private void applyKeySize(int sizeIndex, int keyId) {

        if (keyMouseDragViews.get(keyId) != null)
            keyMouseDragViews.get(keyId).setViewSize((int) (sizeIndex * 2 * InjectGameManager.scaleY));
    }

    /**
     * 设置方向键的半径大小
     *
     * @param radiusSize
     */
    private void setRightRockerRadius(int radiusSize) {
        // A radius below 1 falls back to baseSize. With scaleY 0.5, a radius of 0 becomes 50 px
        // and a radius of 230 becomes 115 px.
        if (radiusSize < 1) {
            rightRockerRadius = (int) (baseSize * InjectGameManager.scaleY);
            return;
        }
        rightRockerRadius = (int) (radiusSize * InjectGameManager.scaleY);
    }

    /**
     * 设置移动杆的半径大小
     *
     * @param radiusSize
     */
    private void setMoveRockerRadius(int radiusSize) {
        if (radiusSize < 1) {
            moveVerticalRadiusSize = (int) (baseSize * InjectGameManager.scaleY);
            return;
        }
        moveVerticalRadiusSize = (int) (radiusSize * InjectGameManager.scaleY);
    }

    private int getKeyCodeByName(String dataName) {

        // Returns -1 when the name is not one of the resource names.
        for (int i = 0, count = dataNames.length; i < count; i++) {
            if (dataNames[i].equals(dataName)) {
                return resourceIds[i];
            }
        }
        return -1;
    }

    private String getKeyNameByCode(int keyCode) {

        // Returns null when the code is not one of the resource ids.
        for (int i = 0, count = resourceIds.length; i < count; i++) {
            if (resourceIds[i] == keyCode) {
                return dataNames[i];
            }
        }
        return null;
    }

    private class DragViewRunnable implements Runnable {

        private ImageView imageView;
        private int keyCode;

        public DragViewRunnable(ImageView imageView, int keyCode) {
            this.imageView = imageView;
            this.keyCode = keyCode;
        }

        @Override
        public void run() {
            // If the library icon is still visible it is updated. Otherwise the inner view of the
            // drag view already placed for this code is updated.
            updateDragView(imageView.getVisibility() == View.VISIBLE ? imageView : keyMouseDragViews.get(keyCode).getDragView(),
                    identityMatrix);
        }
    }

    public class JsInterface {
        @JavascriptInterface
        public void closeWebView() {
            // Methods annotated with JavascriptInterface are called on a WebView background
            // thread, so view changes are posted to the UI thread.
            ZApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWebView(false, null);
                }
            });
        }
    }

    // 资源库中视图的垂直中心
    private int getViewCenterY(View view) {
        // Example: an offset of 40, a top of 100 and a height of 60 give a centre of 170.
        return keyboardLibraryView.getOtherOffsetTop() + view.getTop() + view.getHeight() / 2;
    }

    /**
     * 匹配出所有的键位信息 初始化所有的view
     */
    private void layoutKeyViews() {

        if (resourcePosition == null)
            return;

        if (firstLayout)
            showLibraryPanel();

        // Resource keys that have a saved position are placed there and shown. The rest are parked
        // over their icon in the library and hidden.
        for (int i = 0, count = resourceIds.length; i < count; i++) {
            if (resourcePosition.get(resourceIds[i]) != null) {
                int dragLeft = (int) resourcePosition.get(resourceIds[i]).getX();
                int dragTop = (int) resourcePosition.get(resourceIds[i]).getY();

                // Only a coordinate beyond the view's width or height is pulled back, to 60
                // px-dimen inside that edge. Smaller values pass through unchanged.
                dragLeft = dragLeft > width ? width - getResources().getDimensionPixelOffset(R.dimen.px60) : dragLeft;
                dragTop = dragTop > height ? height - getResources().getDimensionPixelOffset(R.dimen.px60) : dragTop;

                placeDragView(resourceIds[i], keyBitmaps.get(resolveKeyCode(resourceIds[i])), dragLeft, dragTop, null);
                setKeyViewVisible(resourceIds[i], true);
            } else {
                // The loop index is copied here because the posted Runnable can only capture a
                // variable that is effectively final.
                int index = i;

                final int keyCode = resolveKeyCode(resourceIds[i]);

                final ImageView keyImage = ivMouseSources.get(keyCode);

                if (keyImage != null) {

                    // Posting waits until keyImage has been laid out, so its getLeft, getTop and
                    // size are real values rather than zero.
                    keyImage.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int left = keyboardLibraryView.getOffsetLeft() + keyImage.getLeft() + keyImage.getWidth() / 2;

                                int top = keyboardLibraryView.getOffsetTop() + keyImage.getTop() + keyImage.getHeight() / 2;

                                // Every branch takes x from computeKeyX. Only ids outside this
                                // list keep the y based on getOffsetTop; the listed ids are
                                // centred with getViewCenterY instead.
                                if (keyCode == 9008) {
                                    left = computeKeyX(keyCode, keyImage);
                                    top = getViewCenterY(keyImage);
                                } else if (keyCode == 9009) {
                                    left = computeKeyX(keyCode, keyImage);
                                    top = getViewCenterY(keyImage);
                                } else if (keyCode == 9018 || keyCode == 9019) {
                                    left = computeKeyX(keyCode, keyImage);
                                    top = getViewCenterY(keyImage);
                                } else {
                                    left = computeKeyX(keyCode, keyImage);
                                }

                                placeDragView(resourceIds[index], keyBitmaps.get(keyCode), left, top, null);
                                setKeyViewVisible(resourceIds[index], false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
        }

        // Every bound key with a position is drawn with the key_temp bitmap and labelled with its
        // display name.
        Iterator<Integer> it = boundKeyNames.keySet().iterator();

        while (it.hasNext()) {

            int cKeyCode = it.next();// key中存的就是key值

            if (resourcePosition.get(cKeyCode) != null) {
                int dragLeft = (int) resourcePosition.get(cKeyCode).getX();
                int dragTop = (int) resourcePosition.get(cKeyCode).getY();

                placeDragView(cKeyCode, keyBitmaps.get(9009), dragLeft, dragTop, null);

                KeyBoardDragView mainView = keyMouseDragViews.get(cKeyCode);

                mainView.setDragViewBitmap(BitmapUtils.getBitmap(R.mipmap.key_temp));

                String dataName = boundKeyNames.get(cKeyCode);

                mainView.setKeyText(getKeyDisplayName(dataName));

                setKeyViewVisible(cKeyCode, true);

            }

        }

        // Copies are drawn only when a position was recorded for them.
        for (Integer copyKeyCode : copiedKeyIds) {

            if (resourcePosition.get(copyKeyCode) != null) {

                int dragLeft = (int) resourcePosition.get(copyKeyCode).getX();
                int dragTop = (int) resourcePosition.get(copyKeyCode).getY();

                // These four ids are copies of 9006, 9007, 9018 and 9019. They reuse the
                // original's own bitmap. Every other copy is drawn with the key_temp bitmap and
                // labelled with the original key's name.
                if (copyKeyCode == 13006 || copyKeyCode == 13007 || copyKeyCode == 13018 || copyKeyCode == 13019) {
                    placeDragView(copyKeyCode, keyBitmaps.get(copyKeyCode - 4000), dragLeft, dragTop, null);
                    setKeyViewVisible(copyKeyCode, true);
                    continue;
                }

                placeDragView(copyKeyCode, keyBitmaps.get(9009), dragLeft, dragTop, null);

                KeyBoardDragView copyDragView = keyMouseDragViews.get(copyKeyCode);

                copyDragView.setDragViewBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.key_temp));

                String copyDataName = boundKeyNames.get(copyKeyCode - 4000);

                copyDragView.setKeyText(getKeyDisplayName(copyDataName));

                setKeyViewVisible(copyKeyCode, true);

            }
        }


        // The library panel is shown before the first placement and hidden 50 ms after it.
        // Clearing firstLayout afterwards keeps later layouts from toggling the panel again.
        if (firstLayout) {
            status = 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLibraryPanel(false);
                }
            }, 50);
        }

        firstLayout = false;

    }

}
