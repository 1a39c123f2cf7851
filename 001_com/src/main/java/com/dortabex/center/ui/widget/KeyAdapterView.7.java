package com.dortabex.center.ui.widget;

import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.NetworkHelper;
import com.dortabex.center.business.network.http.core.ResponseCallback;
import com.dortabex.center.business.network.http.core.request.RequestBuilder;
import com.dortabex.center.business.network.http.core.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.CalibrationManager;
import com.dortabex.center.ui.inject.InjectKeyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overlay that shows key mapping positions, rocker direction buttons and draggable key views. It
 * also fetches the recommended mapping and applies its first template.
 */
public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {
    /**
     * Static, so one map is shared by every instance.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();
    private LinearLayout listLayout;
    private InterceptFrameLayout absoluteLayout;
    public ImageView keyImage;
    public ImageView thirdImage;
    public ImageView secondImage;
    public SparseArray<DragView> dragViews = new SparseArray<>();
    public boolean dragActive;
    public int currentLayer = 1;
    private List<Integer> copiedKeyCodes = new ArrayList<>();
    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    private String currentTemplateKey;
    private int leftRockerRadius;
    private int minRockerRadius = 100;
    /**
     * Both radii start at minRockerRadius (100). This works only because minRockerRadius is
     * declared above: field initializers run in textual order, so moving it below would leave both
     * radii at 0.
     */
    private int rightRockerRadius = leftRockerRadius = minRockerRadius;
    private ProgressBar progressBar;
    private InjectKeyManager injectManager;
    private int buttonWidth;
    private int buttonHeight;
    private DirectionDragView leftRockerUp, leftRockerDown, leftRockerLeft, leftRockerRight;
    private DirectionDragView rightRockerUp, rightRockerDown, rightRockerLeft, rightRockerRight;
    private int mode;
    private boolean betopFound;
    private String currentAppName = "";

    /**
     * Grid slot for a key: row, column and span, with optional extra values.
     */
    private static class KeyBinding {
        private int tag;
        private int row, column, span;
        private int[] extras;

        public KeyBinding(int r, int c, int s) {
            row = r; column = c;span = s;
        }

        public KeyBinding(int r, int c, int s, int[] e) {
            row = r;column = c;span = s;extras = e;
        }

        public int getRow() {return row;}

        public int getColumn() {return column;}

        public int getSpan() {return span;}

    }

    public interface ActionListener {
        void onAction();
    }

    /**
     * One key choice: code, label, icon resource and action value.
     */
    private static class KeyEntry {
        public int keyCode;
        public String name;
        public int iconRes;
        public int action;

        public KeyEntry(int key, String label, int icon, int act) {
            keyCode = key;name = label;iconRes = icon;action = act;
        }

    }

    /**
     * Called when a slot is bound to a new key code.
     */
    interface SlotCallback {void onSlotChanged(KeyBinding binding, int code);  }

    /**
     * Without a network only the template tabs are loaded and no request is sent. Mode 4 queries
     * "keymapExkey" with a fixed 3. Every other mode queries "keymapping2", sending 1 for mode 2
     * and 2 otherwise, plus the device subclass and the encoded user id.
     */
    private void requestKeyMapping(String nickname) {
        if (!NetworkHelper.isNetworkAvailable()) {
            progressBar.setVisibility(View.GONE);
            loadTemplateTabs();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        if (mode == 4) {
            RequestBuilder params = new RequestBuilder().addCommonParams().addClientParams().addParam("").addParam(nickname)
                    .addParam(AppConfig.brightnessValue + "*" + AppConfig.volumeValue)
                    .addParam(Build.MODEL).addIntParam(3);
            String requestParams = UrlBuilder.buildParams(AppContext.get(), "keymapExkey", params);
            new RequestExecutor()
                    .setUrl(UrlBuilder.getUrl("keymapExkey"))
                    .setParams(requestParams).build().enqueue(new ResponseCallback<PageItem<KeyMappingData>>() {
                        @Override
                        public void onSuccess(PageItem<KeyMappingData> model, boolean success) {
                            progressBar.setVisibility(View.GONE);
                            // Only the first prepared mapping is used, and only its first joystick
                            // template is sent and applied. An empty or null list leaves the view
                            // unchanged, apart from hiding the progress bar.
                            List<KeyMappingData> list = injectManager.prepareMappings(model.getData().getRows());
                            if (list != null && list.size() > 0) {
                                injectManager.putRecommendMapping(list.get(0));
                                loadTemplateTabs();
                                // This assumes the mapping has at least one joystick template. The
                                // template is sent to the inject manager before the view is laid
                                // out from it.
                                injectManager.sendKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate());
                                applyKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate(), false, false, 0);
                            }
                        }

                        @Override
                        public void onFailure(PageItem<KeyMappingData> failResponse) {
                            // Failure lays the keys out again before restoring the keyboard,
                            // whereas onError skips layoutKeys.
                            progressBar.setVisibility(View.GONE);layoutKeys();
                            // The keyboard is shown again only when the preference stored for the
                            // current template key with the "table" suffix is 1. A missing value
                            // reads as -1.
                            if (PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1) == 1) {
                                showLayoutKeyboard();
                            }
                            loadTemplateTabs();
                        }

                        @Override
                        public void onError() {
                            super.onError();progressBar.setVisibility(View.GONE);
                            if (PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1) == 1) {
                                showLayoutKeyboard();
                            }
                            loadTemplateTabs();
                        }
                    }, "keymapExkey");
        } else {
            String token = StringUtils.encode(PreferenceManager.getInstance().getString("key_user_id", ""));
            RequestBuilder params = new RequestBuilder().addCommonParams().addClientParams().addParam("").addParam(nickname)
                    .addParam(AppConfig.brightnessValue + "*" + AppConfig.volumeValue).addParam(Build.MODEL)
                    .addIntParam(mode == 2 ? 1 : 2)
                    .addParam(DeviceInfo.subClass).addParam(token);
            String requestParams = UrlBuilder.buildParams(AppContext.get(), "keymapping2", params);
            new RequestExecutor()
                    .setUrl(UrlBuilder.getUrl("keymapping2#" + DeviceInfo.subClass))
                    .setParams(requestParams).build().enqueue(new ResponseCallback<PageItem<KeyMappingData>>() {
                @Override
                public void onSuccess(PageItem<KeyMappingData> model, boolean success) {
                    progressBar.setVisibility(View.GONE);
                    List<KeyMappingData> list = injectManager.prepareMappings(model.getData().getRows());
                    if (list != null && list.size() > 0) {
                        injectManager.putRecommendMapping(list.get(0));
                        loadTemplateTabs();
                        // Team mode changes only for a non-zero combo value.
                        if (list.get(0).getCombo() != 0) {
                            setTeamMode(list.get(0).getCombo());
                        }
                        // This handle model gets its own template when the mapping provides one
                        if (currentAppName.contains("BETOP W1 BFM")) {
                            for (KeyMappingData.JoystickTemplate template : list.get(0).getJoystickTemplateList()) {
                                if (template.getHandlesign() != null && template.getHandlesign().equals("BETOP W1 BFM")) {
                                    // This method only ever sets betopFound to true. Once set, it
                                    // stays set on later responses, and the fallback below is then
                                    // skipped.
                                    betopFound = true;
                                    injectManager.sendKeyTemplate(template.getKeyTemplate());
                                    applyKeyTemplate(template.getKeyTemplate(), false, false, 0);
                                    break;
                                }
                            }
                            // If no template carries the handle sign, the first template is used,
                            // exactly as in the else branch.
                            if (!betopFound) {
                                injectManager.sendKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate());
                                applyKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate(), false, false, 0);
                            }
                        } else {
                            injectManager.sendKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate());
                            applyKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate(), false, false, 0);
                        }
                    }
                }

                @Override
                public void onFailure(PageItem<KeyMappingData> failResponse) {
                    progressBar.setVisibility(View.GONE);
                    layoutKeys();
                    if (PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1) == 1) {
                        showLayoutKeyboard();
                    }
                    loadTemplateTabs();
                }

                @Override
                public void onError() {
                    super.onError();progressBar.setVisibility(View.GONE);
                    if (PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1) == 1) {
                        showLayoutKeyboard();
                    }
                    loadTemplateTabs();
                }
            }, "keymapping2");
        }
    }

    /**
     * Neither positionMap nor copiedKeyCodes is cleared here. Entries from an earlier template
     * stay unless the same code is written again, and copiedKeyCodes gains a new entry on every
     * call.
     */
    private void mapTemplatePositions(KeyMappingData.KeyTemplate template) {
        if (template != null) {
            List<KeyMappingData.NormalKey> normalKeys = template.getNormalKeyList();
            if (normalKeys != null)
                for (KeyMappingData.NormalKey normalKey : normalKeys) {
                    List<KeyMappingData.MultiFunctionKey> multiKeys = normalKey.getMultiFunctionKeyList();
                    if (multiKeys != null)
                        for (KeyMappingData.MultiFunctionKey multiKey : multiKeys) {
                            KeyMappingData.Position pos = multiKey.getPosition();
                            if (pos != null) {
                                // A name containing "+" is stored even when the lookup gives -1.
                                // Every such unknown combination shares map key -1, and the last
                                // one read wins.
                                int keyCode = findKeyCode(multiKey.getKeyName());
                                if (multiKey.getKeyName().contains("+")) {
                                    positionMap.put(keyCode, pos);
                                } else if (keyCode != -1) {
                                    positionMap.put(keyCode, pos);
                                }
                                // Copies of a key are stored under the key code offset by 2000
                                if (multiKey.isCopy() == 1 && multiKey.getCopyNormalKey() != null) {
                                    KeyMappingData.Position copyPos = multiKey.getCopyNormalKey().getPosition();
                                    if (copyPos != null) {
                                        // A copy is stored under the key code plus 2000, so key
                                        // code 96 puts its copy at 2096. For a "+" name with no
                                        // table entry the code is -1, so its copy lands at 1999.
                                        positionMap.put(keyCode + 2000, copyPos);
                                        copiedKeyCodes.add(keyCode + 2000);
                                    }
                                }
                            }
                        }
                }
            List<KeyMappingData.Rocker> rockerList = template.getRockerList();
            if (rockerList != null) {
                for (KeyMappingData.Rocker rocker : rockerList) {
                    KeyMappingData.Position pos = rocker.getPosition();
                    if ("ROCKET_L".equals(rocker.rockerType)) {
                        if (pos != null) {
                            // The left rocker uses fixed map key 1009 and the right uses 1015. Any
                            // rocker type other than "ROCKET_L" is treated as the right one, and
                            // the radius changes only when a position is present.
                            positionMap.put(1009, pos);
                            setLeftRockerRadius(rocker.getRockerSize());
                        }
                    } else if (pos != null) {
                        positionMap.put(1015, pos);
                        setRightRockerRadius(rocker.getRockerSize());
                    }
                }
            }
            // Virtual keys have no "+" exception: an unknown name stores only its copy, under
            // 1999.
            List<KeyMappingData.NormalKey> virtualKeys = template.getVirtualKeyList();
            if (virtualKeys != null)
                for (KeyMappingData.NormalKey virtualKey : virtualKeys) {
                    List<KeyMappingData.MultiFunctionKey> multiKeys = virtualKey.getMultiFunctionKeyList();
                    if (multiKeys != null)
                        for (KeyMappingData.MultiFunctionKey multiKey : multiKeys) {
                            KeyMappingData.Position pos = multiKey.getPosition();
                            if (pos != null) {
                                int keyCode = findKeyCode(multiKey.getKeyName());
                                if (keyCode != -1) {
                                    positionMap.put(keyCode, pos);
                                }
                                if (multiKey.isCopy() == 1 && multiKey.getCopyNormalKey() != null) {
                                    KeyMappingData.Position copyPos = multiKey.getCopyNormalKey().getPosition();
                                    if (copyPos != null) {
                                        positionMap.put(keyCode + 2000, copyPos);
                                        copiedKeyCodes.add(keyCode + 2000);
                                    }
                                }
                            }
                        }
                }
        }
    }

    /**
     * Runs only for rocker mode 6. Direction 1 places all four direction views, 2 only top and
     * bottom, and 3 only left and right. Any other value, or a null separation, changes nothing.
     * Views are only shown here, never hidden, and any type other than "ROCKET_L" drives the
     * right-hand views.
     */
    private void layoutRockerSeparation(String type, KeyMappingData.Rocker rocker) {
        if (rocker.getRockerMode() == 6) {
            KeyMappingData.RockerSeparationDirection separationDirection = rocker.getRockerSeparationDirection();
            if (separationDirection == null)return;
            int direction = separationDirection.getDirection();
            if (direction == 1) {
                KeyMappingData.Position topPos = separationDirection.getTop();
                if (topPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margins centre the button on the stored point. With x = 500 and
                    // buttonWidth = 80, leftMargin is 460. The coordinate is truncated before
                    // subtracting, and an odd width loses half a pixel.
                    params.leftMargin = (int) topPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) topPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerUp.setLayoutParams(params);leftRockerUp.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerUp.setLayoutParams(params);rightRockerUp.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position bottomPos = separationDirection.getBottom();
                if (bottomPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) bottomPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) bottomPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerDown.setLayoutParams(params);leftRockerDown.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerDown.setLayoutParams(params);rightRockerDown.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position leftPos = separationDirection.getLeft();
                if (leftPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) leftPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) leftPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerLeft.setLayoutParams(params);leftRockerLeft.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerLeft.setLayoutParams(params);rightRockerLeft.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position rightPos = separationDirection.getRight();
                if (rightPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) rightPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) rightPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerRight.setLayoutParams(params);leftRockerRight.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerRight.setLayoutParams(params);rightRockerRight.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (direction == 2) {
                KeyMappingData.Position topPos = separationDirection.getTop();
                if (topPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) topPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) topPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerUp.setLayoutParams(params);leftRockerUp.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerUp.setLayoutParams(params);rightRockerUp.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position bottomPos = separationDirection.getBottom();
                if (bottomPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) bottomPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) bottomPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerDown.setLayoutParams(params);leftRockerDown.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerDown.setLayoutParams(params);rightRockerDown.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (direction == 3) {
                KeyMappingData.Position leftPos = separationDirection.getLeft();
                if (leftPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) leftPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) leftPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerLeft.setLayoutParams(params);leftRockerLeft.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerLeft.setLayoutParams(params);rightRockerLeft.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position rightPos = separationDirection.getRight();
                if (rightPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) rightPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) rightPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerRight.setLayoutParams(params);leftRockerRight.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerRight.setLayoutParams(params);rightRockerRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Left radii at or below the minimum are raised to it, so 60 becomes 100. The right setter
     * below replaces only values under 1, so 60 stays 60 there and 0 becomes 100.
     */
    private void setLeftRockerRadius(int radius) {
        if (radius <= minRockerRadius)
            leftRockerRadius = minRockerRadius;
        else leftRockerRadius = radius;
    }

    private void applyDragViewScale(int scale, int keyIndex) {
        if (dragViews.get(keyIndex) != null) {
            DragView dragView = dragViews.get(keyIndex);
            // The size is scale × 2 × calibration scale, truncated. For example, 50 with a
            // calibration of 1.5 gives 150. A key index with no DragView is ignored.
            dragView.setSize((int) (scale * 2 * CalibrationManager.scale));
            Log.i("########11######", scale + "");
            Log.i("########11######", (int) (scale * 2 * CalibrationManager.scale) + "");
        }
    }

    private void setRightRockerRadius(int radius) {
        if (radius < 1)
            rightRockerRadius = minRockerRadius;
        else rightRockerRadius = radius;
    }

    /**
     * keyNameArray and keyArray are read as parallel arrays by index. The first matching name
     * wins, and -1 means not found.
     */
    private int findKeyCode(String name) {
        for (int i = 0; i < keyNameArray.length; i++) {
            if (keyNameArray[i].equals(name))
                return keyArray[i];
        }
        return -1;
    }

    /**
     * This is the reverse of findKeyCode: the first matching code wins, and null means not found.
     */
    private String findKeyName(int code) {
        for (int i = 0; i < keyArray.length; i++) {
            if (keyArray[i] == code)
                return keyNameArray[i];
        }
        return null;
    }

}
