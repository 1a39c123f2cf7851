package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyDelBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionListener, DragView.OnDragActionListener {

    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    private List<Integer> copyKeyIds = new ArrayList<>();
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchViews = new HashMap<>();
    private Gson gson = new Gson();
    public int layoutMode = 1;
    private int alpha = 100;
    private TemplateDbManager syncManager = new TemplateDbManager();
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();
    private HandleDelectView deleteView;
    public InterceptFrameLayout deleteContainer;
    private MyKeyTemplateView myTemplateView;
    private InterceptFrameLayout keyContainer;
    private InterceptLinearLayout keyLinearLayout;
    private InterceptFrameLayout createTeamKeyContainer;
    private InterceptFrameLayout popupContainer;
    private InterceptFrameLayout dragViewContainer;
    private TextView hintText;
    private ImageView hintImageView;
    private RelativeLayout descLayout;
    private int delayTime;
    public KeyMappingData.KeyTemplate keyTemplate;

    private void showDeleteDialog(final CloudKeyBean cloudKey) {
        if (cloudKey == null) return;
        setDialogShowing(true);
        deleteContainer.setVisibility(View.VISIBLE);
        deleteView = new HandleDelectView(context);
        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteParams.gravity = Gravity.CENTER;
        deleteView.setLayoutParams(deleteParams);
        deleteView.setYesOnclickListener(new HandleDelectView.DeleteListener() {
            @Override
            public void onConfirm() {
                setDialogShowing(false);
                if (deleteView != null)
                    deleteContainer.removeView(deleteView);
                deleteContainer.setVisibility(View.GONE);
                List<CloudKeyDelBean> dels = new ArrayList<>();
                CloudKeyDelBean delBean = new CloudKeyDelBean();
                delBean.setTemplateId(cloudKey.getTemplateId());
                delBean.setTemplateMd5(cloudKey.getTemplateMd5());
                dels.add(delBean);

                ApiClient.getInstance().removeUserKey(new Gson().toJson(dels), new ResponseCallback<BaseRowResult>() {
                    @Override
                    public void onSuccess(BaseRowResult body, boolean isQuickly) {
                        if ("1".equals(body.getCode())) {
                            syncManager.deleteTemplate(cloudKey.getPackName(), cloudKey.getTemplateMd5());
                            if (myTemplateView != null) {
                                myTemplateView.removeKey(cloudKey);
                                myTemplateView.refreshAdapter();//刷新适配器
                            }
                            showToast(StringHelper.getStringRes(R.string.key_name_delete_ok));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                    }

                    @Override
                    public void onFailed(BaseRowResult body) {
                    }
                });
            }

            @Override
            public void onCancel() {
                setDialogShowing(false);
                if (deleteView != null)
                    deleteContainer.removeView(deleteView);
                deleteContainer.setVisibility(View.GONE);
            }
        });
        deleteContainer.addView(deleteView);
    }

    private void addDefaultKey(String keyName) {
        if (keyMap == null)
            return;
        if (keyMap.get(keyName) != null)
            return;
        if (hintImageView.getVisibility() != View.VISIBLE) {
            hintText.setVisibility(View.VISIBLE);
        }
        if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
            rocker.setRockerSize(250);
            rocker.setRockerMode(3);
            rocker.setRockerType(keyName);
            rocker.setOrientation(1);
            if (keyName.equals("ROCKET_L"))
                updateRockerSize(250, 1009);
            else
                updateRockerSize(250, 1015);
            keyMap.put(keyName, rocker);
        } else {
            KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
            multiFunctionKey.setKeyMode(1);
            multiFunctionKey.setKeyName(keyName);
            multiFunctionKey.setSeriesClickTimes(0);
            keyMap.put(keyName, multiFunctionKey);
        }
    }

    private void loadTemplateKeys(KeyMappingData.KeyTemplate template) {
        keyMap.clear();
        List<KeyMappingData.NormalKey> keys = template.getNormalKeyList();
        if (keys != null) {
            for (KeyMappingData.NormalKey normalKey : keys) {
                if (normalKey == null) continue;
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                if (multiFunctionKeys != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                        if (multiFunctionKey == null) continue;
                        if (multiFunctionKey.getKeyMode() == 0) {
                            multiFunctionKey.setKeyMode(1);
                        }
                        KeyMappingData.MultiFunctionKey mfk = gson.fromJson(gson.toJson(multiFunctionKey), KeyMappingData.MultiFunctionKey.class);
                        keyMap.put(mfk.getKeyName(), mfk);
                        addFpsSwitchViews(mfk);

                        if (multiFunctionKey.isCopy() == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                            keyMap.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                        }
                    }
                }

            }
        }

        List<KeyMappingData.Rocker> rockers = template.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                if (rocker.getRockerType().equals("ROCKET_L")) {
                    if (rocker.getComposite() == 1) {
                        loadBitmapCached(R.mipmap.key_c_rocker_l_big, 1009);
                    } else {
                        loadBitmapCached(R.mipmap.key_rocker_l_big, 1009);
                    }
                }

                if (rocker.getRockerType().equals("ROCKET_R")) {
                    if (rocker.getComposite() == 1) {
                        loadBitmapCached(R.mipmap.key_c_rocker_r_big, 1015);
                    } else {
                        loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);
                    }
                }
                keyMap.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }

        List<KeyMappingData.NormalKey> vkeys = template.getVirtualKeyList();
        if (vkeys != null) {
            for (KeyMappingData.NormalKey normalKey : vkeys) {
                if (normalKey == null) continue;
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                if (multiFunctionKeys != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                        if (multiFunctionKey == null) continue;
                        if (multiFunctionKey.getKeyMode() == 0) {
                            multiFunctionKey.setKeyMode(1);
                        }
                        KeyMappingData.MultiFunctionKey mfk = gson.fromJson(gson.toJson(multiFunctionKey), KeyMappingData.MultiFunctionKey.class);
                        keyMap.put(mfk.getKeyName(), mfk);
                        if (multiFunctionKey.isCopy() == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                            keyMap.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                        }
                    }
                }

            }
        }
    }

    private void addFpsSwitchViews(KeyMappingData.MultiFunctionKey multiFunctionKey) {
        if (!supportsFpsShoot(multiFunctionKey.getKeyName())) return;//不支持fps打枪的映射不加
        //先移除
        List<FpsVirtualSwitchView> list = fpsSwitchViews.get(multiFunctionKey.getKeyName());
        if (list != null) {
            for (FpsVirtualSwitchView fpsView : list) {
                dragViewContainer.removeView(fpsView);
            }
            fpsSwitchViews.remove(multiFunctionKey.getKeyName());
        }

        if (multiFunctionKey.getKeyMode() == 12) {
            KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
            if (fpsShoot != null) {
                KeyMappingData.FpsSwitchKey[][] fpsSwitchKeys = fpsShoot.getSwitchKeys();
                if (fpsSwitchKeys != null) {
                    for (int i = 0; i < fpsSwitchKeys.length; i++) {
                        KeyMappingData.FpsSwitchKey[] keys = fpsSwitchKeys[i];
                        if (keys == null) continue;
                        if (keys.length > 0 && "1".equals(keys[0].getSign())) {
                            if (keys[0].getPosition() != null) {
                                List<FpsVirtualSwitchView> list1 = fpsSwitchViews.get(multiFunctionKey.getKeyName());
                                if (list1 == null) {
                                    list1 = new ArrayList<>();
                                    fpsSwitchViews.put(multiFunctionKey.getKeyName(), list1);
                                }
                                KeyMappingData.Position position = keys[0].getPosition();
                                FpsVirtualSwitchView fpsView = createFpsVirtualSwitchView(keys, i, multiFunctionKey.getKeyName());
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                Bitmap b = decodeBitmap(R.mipmap.fps_small_center_nor);
                                params.width = b.getWidth();
                                params.height = b.getHeight();
                                params.leftMargin = (int) (position.getX() - params.width / 2);
                                params.topMargin = (int) (position.getY() - params.height / 2);
                                fpsView.setBackgroundResource(R.mipmap.fps_small_center_nor);
                                list1.add(fpsView);
                                dragViewContainer.addView(fpsView, params);
                                b.recycle();
                            }
                        }
                    }
                }
            }

        }
    }

    private void showFpsSwitchViews() {
        if (fpsSwitchViews.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchViews.entrySet()) {
                for (FpsVirtualSwitchView fpsView : entry.getValue()) {
                    fpsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideFpsSwitchViews() {
        if (fpsSwitchViews.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchViews.entrySet()) {
                for (FpsVirtualSwitchView fpsView : entry.getValue()) {
                    fpsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 加载模版
     */
    private void loadTemplate() {
        KeyMappingData.JoystickTemplate template = null;

        KeyMappingData.KeyTemplate keyTemplate = null;
        int maxLastTemplateSize = -1;
        if (gameMode == 2) {
            maxLastTemplateSize = 1000;
            if (InjectKeyManager.singleRecommendMappings.get(packageName) != null)
                delayTime = InjectKeyManager.singleRecommendMappings.get(packageName).getDelayed();
        } else if (gameMode == 1 || gameMode == 3) {
            maxLastTemplateSize = 4000;
            if (InjectKeyManager.recommendMappings.get(packageName) != null)
                delayTime = InjectKeyManager.recommendMappings.get(packageName).getDelayed();
        } else if (gameMode == 4) {
            maxLastTemplateSize = 2000;
        }
        keyTemplate = syncManager.selectLastTemplate(packageName, maxLastTemplateSize);
        if (keyTemplate == null) {
            template = syncManager.selectTemplate(packageName);
            if (template != null)
                keyTemplate = template.getKeyTemplate();
            if (keyTemplate == null && gameMode != 4) {
                if (BluetoothDeviceUtils.isSpecialSubClass()) {
                    KeyMappingData data = InjectKeyManager.singleRecommendMappings.get(packageName);
                    if (data != null) {
                        delayTime = data.getDelayed();
                        List<KeyMappingData.JoystickTemplate> list = data.getJoystickTemplateList();
                        if (list.size() > 0) {
                            template = list.get(0);
                            keyTemplate = template.getKeyTemplate();
                        }
                    }
                } else {
                    KeyMappingData data = InjectKeyManager.recommendMappings.get(packageName);
                    if (data != null) {
                        delayTime = data.getDelayed();
                        List<KeyMappingData.JoystickTemplate> list = data.getJoystickTemplateList();
                        if (list.size() > 0) {
                            template = list.get(0);
                            keyTemplate = template.getKeyTemplate();
                        }
                    }
                }
            }
        }
        loadKeyTemplate(keyTemplate, false, false, 0);
        updateKeyViews();
        if (this.keyTemplate != null) {
            List<KeyMappingData.Rocker> rockers = this.keyTemplate.getRockerList();
            if (rockers != null && rockers.size() > 0) {
                for (KeyMappingData.Rocker rocker : rockers) {
                    if (rocker == null) continue;
                    if (rocker.getRockerMode() == 6) {
                        layoutSeparatedRocker(rocker.rockerType, rocker);
                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(1009) != null) {
                                dragViews.get(1009).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(1015) != null) {
                                dragViews.get(1015).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据状态确定适配器的一些参数
     */
    private void applyTemplateSettings(@NonNull KeyMappingData.KeyTemplate keyTemplate) {
        if (keyTemplate != null) {
            layoutMode = DefaultPrefs.getInstance().getInt("smallKeyShowOrHideState", 0);
            alpha = keyTemplate.getAlph();

            if (alpha < 10) {
                alpha = 100;//透明度
            }
        }
    }

    private void applyTemplateSettingsWithState(@NonNull KeyMappingData.KeyTemplate keyTemplate, int state) {
        if (keyTemplate != null) {
            layoutMode = state;
            alpha = keyTemplate.getAlph();
            if (alpha < 10) {
                alpha = 100;//透明度
            }
        }
    }

    /**
     * 将各个按键的坐标缓存起来
     */
    private void cachePositions(KeyMappingData.KeyTemplate keyTemplate) {
        if (keyTemplate != null) {

            List<KeyMappingData.NormalKey> keys = keyTemplate.getNormalKeyList();
            if (keys != null) {
                for (KeyMappingData.NormalKey normalKey : keys) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {

                            KeyMappingData.Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                int keyCode = getKeyCode(multiFunctionKey.getKeyName());
                                if (multiFunctionKey.getKeyName().contains("+")) {
                                    this.positionMap.put(keyCode, position);
                                } else if (keyCode != -1) {
                                    this.positionMap.put(keyCode, position);
                                }
                                if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                    KeyMappingData.Position p = multiFunctionKey.getCopyNormalKey().getPosition();
                                    if (p != null) {
                                        this.positionMap.put(keyCode + 2000, p);
                                        copyKeyIds.add(keyCode + 2000);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            List<KeyMappingData.Rocker> rockers = keyTemplate.getRockerList();
            if (rockers != null) {
                for (KeyMappingData.Rocker rocker : rockers) {
                    KeyMappingData.Position position = rocker.getPosition();
                    if ("ROCKET_L".equals(rocker.rockerType)) {
                        if (position != null) {
                            this.positionMap.put(1009, position);//模拟一个固定的值作为左摇杆的key值
                            setLeftRockerRadius(rocker.getRockerSize());
                        }
                    } else {
                        if (position != null) {
                            this.positionMap.put(1015, position);//模拟一个固定的值作为右摇杆的key值
                            setRightRockerRadius(rocker.getRockerSize());
                        }
                    }
                }
            }

            List<KeyMappingData.NormalKey> vkeys = keyTemplate.getVirtualKeyList();
            if (vkeys != null) {
                for (KeyMappingData.NormalKey normalKey : vkeys) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                            KeyMappingData.Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                int keyCode = getKeyCode(multiFunctionKey.getKeyName());
                                if (keyCode != -1)
                                    this.positionMap.put(keyCode, position);
                                if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                    KeyMappingData.Position p = multiFunctionKey.getCopyNormalKey().getPosition();
                                    if (p != null) {
                                        this.positionMap.put(keyCode + 2000, p);
                                        copyKeyIds.add(keyCode + 2000);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    public interface ActionCallback {
        void onAction();
    }
}
