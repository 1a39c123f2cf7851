package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener,
    View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionListener,
    DragView.OnDragActionListener {

  private InterceptRelativeLayout keyContainerLayout;
  private InterceptFrameLayout dragViewContainer;
  private InterceptFrameLayout dragViewContainer2;

  private View displaySwitchOpen;

  private ImageView backgroundImage;

  private int bitmapWidth;
  private int bitmapHeight;

  /**
   * Keyed by key code, the same codes used in keyCodes and keyBitmaps.
   */
  public SparseArray<ImageView> imageViews = new SparseArray();

  public SparseArray<DragView> dragViews = new SparseArray();

  private List<String> keyComboList =
      new ArrayList<>();

  private List<String> addedKeyNames = new ArrayList<>();


  public static Map<Integer, String> keyNameMap = new HashMap<>();

  private List<Integer> teamKeyIds = new ArrayList<>();

  /**
   * Filled by loadBitmapCached and emptied only by recycleBitmaps on detach.
   */
  private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();

  private Map<String, Integer>
      keyCodeMap =
      new HashMap<>();

  public int layoutMode = 1;

  private int alpha = 100;


  private InterceptLinearLayout contentPanel;
  private NoScrollView noScrollView;

  /**
   * Only tested for "AX1" in initKeyImages, which picks the image set.
   */
  private String keyConfig = "";

  private KeyMappingData.KeyTemplate getCurrentShowKeyTemplate() {
    KeyMappingData.KeyTemplate
        keyTemplate =
        new KeyMappingData.KeyTemplate();
    keyTemplate.setxScale(
        xScale);
    keyTemplate.setyScale(
        yScale);
    LogUtils2.logInfo(
        "saveKeyDate xScale=", xScale
            + "");
    LogUtils2.logInfo(
        "saveKeyDate yScale=", yScale
            + "");
    keyTemplate.setNormalKeyList(
        new ArrayList<>());
    keyTemplate.setVirtualKeyList(
        new ArrayList<>());
    keyTemplate.setRockerList(
        new ArrayList<>());
    // keyCodes and keyNames are parallel arrays: keyNames[i] must name the key whose drag view is
    // stored under keyCodes[i]. Codes with no drag view are skipped.
    for (int i = 0; i < keyCodes.length; i++) {
      View view = dragViews.get(keyCodes[i]);
      if (view != null) {
        if (view.getVisibility()
                == View.VISIBLE) {
          // The saved position is the view's centre, not its corner. Example: left 100, width 61
          // gives x = 100 + 30 = 130, because integer division drops the half pixel.
          KeyMappingData.Position
              position =
              new KeyMappingData.Position(
                  view.getLeft()
                      + view.getWidth() / 2,
                  view.getTop()
                      + view.getHeight() / 2);
          LogUtils2.logInfo(
              "saveKeyDate1 x=",
              position.getX() + "");
          LogUtils2.logInfo(
              "saveKeyDate1 y=",
              position.getY() + "");
          addKeyToTemplate(
              keyNames[i], keyTemplate,
              position);
        }
        // 左右摇杆在模式 6 下也记录位置
        if (keyCodes[i] == 1009
                || keyCodes[i] == 1015) {
          KeyMappingData.Rocker
              rocker =
              (KeyMappingData.Rocker) rockerMap
                  .get(keyNames[i]);
          if (rocker != null && rocker.getRockerMode() == 6) {
            KeyMappingData.Position
                position =
                new KeyMappingData.Position(
                    view.getLeft()
                        + view.getWidth()
                        / 2,
                    view.getTop()
                        + view.getHeight()
                        / 2);
            LogUtils2.logInfo(
                "saveKeyDate2 x=",
                position.getX() + "");
            LogUtils2.logInfo(
                "saveKeyDate2 y=",
                position.getY() + "");
            addKeyToTemplate(
                keyNames[i], keyTemplate,
                position);
          }
        }
      }
    }
    // layoutMode is saved through setIsShowKeyBtn and alpha through setAlph, so loading a template
    // restores both.
    keyTemplate
        .setIsShowKeyBtn(layoutMode);
    keyTemplate.setAlph(alpha);
    keyTemplate.setPackageName(packageName);
    return keyTemplate;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Bitmaps are recycled before the detach completes; onAttachedToWindow does not reload them.
    recycleBitmaps();
    super.onDetachedFromWindow();
    // Pairs with the register call in onAttachedToWindow, so each attach registers exactly once
    // and each detach removes it.
    BusProvider.unregister(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    BusProvider.register(this);
  }

  private void recycleBitmaps() {
    if (this.keyBitmaps != null) {
      // Entries are removed as they are recycled, so the map never keeps a recycled bitmap. Every
      // stored value must be non-null, because recycle is called without a check.
      Iterator<Map.Entry<Integer, Bitmap>> iterator = this.keyBitmaps.entrySet().iterator();
      while (iterator.hasNext()) {
        Bitmap bitmap = iterator.next().getValue();
        bitmap.recycle();
        iterator.remove();
      }
    }
  }

  /**
   * All four containers get the same flag and must already be initialised, or this throws.
   */
  private void setInterceptEnabled(boolean paramBoolean) {
    this.contentPanel.setIntercepting(paramBoolean);
    this.keyContainerLayout.setIntercepting(paramBoolean);
    this.dragViewContainer.setIntercepting(paramBoolean);
    this.dragViewContainer2.setIntercepting(paramBoolean);
  }

  @Override
  protected void onMeasure(int paramInt1, int paramInt2) {
    super.onMeasure(
        paramInt1, paramInt2);
    // The parent's measured size is discarded: width is always AppState.brightnessValue and height
    // AppState.volumeValue, so both must hold pixel sizes before layout.
    setMeasuredDimension(
        AppState.brightnessValue,
        AppState.volumeValue);
  }

  private void initKeyMappings() {

    // 按键码到按键名称的映射
    keyNameMap.put(96,"A");
    keyNameMap.put(97,"B");
    keyNameMap.put(99,"X");
    keyNameMap.put(100,"Y");
    keyNameMap.put(21,"LEFT");
    keyNameMap.put(22,"RIGHT");
    keyNameMap.put(19,"UP");
    keyNameMap.put(20,"DOWN");
    keyNameMap.put(102,"LB");
    keyNameMap.put(104,"LT");
    keyNameMap.put(103,"RB");
    keyNameMap.put(105,"RT");

    keyNameMap.put(-10002,"RS");
    keyNameMap.put(-10001,"LS");

    keyComboList.add("RB+A");
    keyComboList.add("RB+B");
    keyComboList.add("RB+X");
    keyComboList.add("RB+Y");
    keyComboList.add("RT+A");
    keyComboList.add("RT+B");
    keyComboList.add("RT+X");
    keyComboList.add("RT+Y");
    keyComboList.add("LB+A");
    keyComboList.add("LB+B");
    keyComboList.add("LB+X");
    keyComboList.add("LB+Y");
    keyComboList.add("LT+A");
    keyComboList.add("LT+B");
    keyComboList.add("LT+X");
    keyComboList.add("LT+Y");
    keyComboList.add("LS+RS");

    // Reads by packageName, so packageName must be set before this runs.
    addedKeyNames =
            InjectKeyManager.getInstance()
            .readStringList(this.packageName);

    // A missing stored list becomes empty so the addAll below cannot throw.
    if (addedKeyNames == null) {
      addedKeyNames = new ArrayList<>();
    }

    // keyComboList is an instance list and addAll appends, so this method must run once per
    // instance. A second call adds every combo again.
    keyComboList.addAll(addedKeyNames);

    // 组合键名称到组合键码的映射
    keyCodeMap.put("A+B", Integer.valueOf(1080));
    keyCodeMap.put("A+X", Integer.valueOf(1081));
    keyCodeMap.put("A+Y", Integer.valueOf(1082));

    keyCodeMap.put("A+LEFT", Integer.valueOf(1085));
    keyCodeMap.put("A+RIGHT", Integer.valueOf(1086));
    keyCodeMap.put("A+UP", Integer.valueOf(1087));
    keyCodeMap.put("A+DOWN", Integer.valueOf(1088));

    keyCodeMap.put("A+LS", Integer.valueOf(1083));
    keyCodeMap.put("A+RS", Integer.valueOf(1084));

    keyCodeMap.put("B+X", Integer.valueOf(1090));
    keyCodeMap.put("B+Y", Integer.valueOf(1091));

    keyCodeMap.put("B+LEFT", Integer.valueOf(1094));
    keyCodeMap.put("B+RIGHT", Integer.valueOf(1095));
    keyCodeMap.put("B+UP", Integer.valueOf(1096));
    keyCodeMap.put("B+DOWN", Integer.valueOf(1097));

    keyCodeMap.put("B+LS", Integer.valueOf(1092));
    keyCodeMap.put("B+RS", Integer.valueOf(1093));

    keyCodeMap.put("X+Y", Integer.valueOf(1104));

    keyCodeMap.put("X+LEFT", Integer.valueOf(1100));
    keyCodeMap.put("X+RIGHT", Integer.valueOf(1101));
    keyCodeMap.put("X+UP", Integer.valueOf(1102));
    keyCodeMap.put("X+DOWN", Integer.valueOf(1103));

    keyCodeMap.put("X+LS", Integer.valueOf(1098));
    keyCodeMap.put("X+RS", Integer.valueOf(1099));

    keyCodeMap.put("Y+LEFT", Integer.valueOf(1107));
    keyCodeMap.put("Y+RIGHT", Integer.valueOf(1108));
    keyCodeMap.put("Y+UP", Integer.valueOf(1109));
    keyCodeMap.put("Y+DOWN", Integer.valueOf(1110));

    keyCodeMap.put("Y+LS", Integer.valueOf(1105));
    keyCodeMap.put("Y+RS", Integer.valueOf(1106));

    keyCodeMap.put("LB+LT", Integer.valueOf(1111));
    keyCodeMap.put("LB+LS", Integer.valueOf(1112));
    keyCodeMap.put("LB+RB", Integer.valueOf(1113));
    keyCodeMap.put("LB+RT", Integer.valueOf(1114));
    keyCodeMap.put("LB+RS", Integer.valueOf(1115));
    keyCodeMap.put("LB+LEFT", Integer.valueOf(1116));
    keyCodeMap.put("LB+RIGHT", Integer.valueOf(1117));
    keyCodeMap.put("LB+UP", Integer.valueOf(1118));
    keyCodeMap.put("LB+DOWN", Integer.valueOf(1119));

    keyCodeMap.put("LT+LS", Integer.valueOf(1120));
    keyCodeMap.put("LT+RB", Integer.valueOf(1121));
    keyCodeMap.put("LT+RT", Integer.valueOf(1122));
    keyCodeMap.put("LT+RS", Integer.valueOf(1123));
    keyCodeMap.put("LT+LEFT", Integer.valueOf(1124));
    keyCodeMap.put("LT+RIGHT", Integer.valueOf(1125));
    keyCodeMap.put("LT+UP", Integer.valueOf(1126));
    keyCodeMap.put("LT+DOWN", Integer.valueOf(1127));

    keyCodeMap.put("RB+LS", Integer.valueOf(1130));
    keyCodeMap.put("RB+RT", Integer.valueOf(1128));
    keyCodeMap.put("RB+RS", Integer.valueOf(1129));
    keyCodeMap.put("RB+LEFT", Integer.valueOf(1131));
    keyCodeMap.put("RB+RIGHT", Integer.valueOf(1132));
    keyCodeMap.put("RB+UP", Integer.valueOf(1133));
    keyCodeMap.put("RB+DOWN", Integer.valueOf(1134));

    keyCodeMap.put("RT+LS", Integer.valueOf(1136));
    keyCodeMap.put("RT+RS", Integer.valueOf(1135));
    keyCodeMap.put("RT+LEFT", Integer.valueOf(1137));
    keyCodeMap.put("RT+RIGHT", Integer.valueOf(1138));
    keyCodeMap.put("RT+UP", Integer.valueOf(1139));
    keyCodeMap.put("RT+DOWN", Integer.valueOf(1140));

    keyCodeMap.put("RS+LEFT", Integer.valueOf(1145));
    keyCodeMap.put("RS+RIGHT", Integer.valueOf(1146));
    keyCodeMap.put("RS+UP", Integer.valueOf(1147));
    keyCodeMap.put("RS+DOWN", Integer.valueOf(1148));

    keyCodeMap.put("LS+LEFT", Integer.valueOf(1141));
    keyCodeMap.put("LS+RIGHT", Integer.valueOf(1142));
    keyCodeMap.put("LS+UP", Integer.valueOf(1143));
    keyCodeMap.put("LS+DOWN", Integer.valueOf(1144));

    keyCodeMap.put("LEFT+RIGHT", Integer.valueOf(1149));
    keyCodeMap.put("LEFT+UP", Integer.valueOf(1150));
    keyCodeMap.put("LEFT+DOWN", Integer.valueOf(1151));
    keyCodeMap.put("RIGHT+UP", Integer.valueOf(1152));
    keyCodeMap.put("RIGHT+DOWN", Integer.valueOf(1153));

    keyCodeMap.put("UP+DOWN", Integer.valueOf(1154));

    // These 16 ids must match the team bitmaps loaded in initKeyImages. Each group of four (2xxx,
    // 3xxx, 4xxx, 5xxx) is one team image set.
    teamKeyIds.add(2135);
    teamKeyIds.add(2132);
    teamKeyIds.add(2133);
    teamKeyIds.add(2130);
    teamKeyIds.add(3150);
    teamKeyIds.add(3149);
    teamKeyIds.add(3148);
    teamKeyIds.add(3147);
    teamKeyIds.add(4211);
    teamKeyIds.add(4208);
    teamKeyIds.add(4209);
    teamKeyIds.add(4214);
    teamKeyIds.add(5264);
    teamKeyIds.add(5267);
    teamKeyIds.add(5266);
    teamKeyIds.add(5269);
  }

  private void initKeyImages() {
    loadBitmapCached(R.mipmap.key_a_big, 1001);
    loadBitmapCached(R.mipmap.key_b_big, 1002);
    loadBitmapCached(R.mipmap.key_x_big, 1003);
    loadBitmapCached(R.mipmap.key_y_big, 1004);
    loadBitmapCached(R.mipmap.key_c_big, 1020);
    loadBitmapCached(R.mipmap.key_d_big, 1021);
    loadBitmapCached(R.mipmap.key_z_big, 1022);
    loadBitmapCached(R.mipmap.key_attack_big, 1023); // 射击键

    loadBitmapCached(R.mipmap.key_rocker_l_big, 1009);
    loadBitmapCached(R.mipmap.key_drap_up_big, 1005);
    loadBitmapCached(R.mipmap.key_drap_down_big, 1007);
    loadBitmapCached(R.mipmap.key_drap_left_big, 1026);
    loadBitmapCached(R.mipmap.key_drap_right_big, 1008);

    // A null keyConfig, or one without "AX1", takes the else branch. Both branches load bitmaps
    // under the same key codes (5018, 6009, 1013, 3006, 4007, 1012, 1014, 1015); only the image
    // set differs.
    if (this.keyConfig != null
            && this.keyConfig.contains("AX1")) {
      loadBitmapCached(R.mipmap.key_r1_big, 5018);
      loadBitmapCached(R.mipmap.key_r2_big, 6009);
      loadBitmapCached(R.mipmap.key_r3_big, 1013);

      loadBitmapCached(R.mipmap.key_l1_big, 3006);
      loadBitmapCached(R.mipmap.key_l2_big, 4007);
      loadBitmapCached(R.mipmap.key_l3_big, 1012);

      loadBitmapCached(R.mipmap.key_select_big, 1014);
      loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);

      loadBitmapCached(R.mipmap.team_l1_a_big, 2135);
      loadBitmapCached(R.mipmap.team_l1_b_big, 2132);
      loadBitmapCached(R.mipmap.team_l1_x_big, 2133);
      loadBitmapCached(R.mipmap.team_l1_y_big, 2130);

      loadBitmapCached(R.mipmap.team_l2_a_big, 3150);
      loadBitmapCached(R.mipmap.team_l2_b_big, 3149);
      loadBitmapCached(R.mipmap.team_l2_x_big, 3148);
      loadBitmapCached(R.mipmap.team_l2_y_big, 3147);

      loadBitmapCached(R.mipmap.team_r1_a_big, 4211);
      loadBitmapCached(R.mipmap.team_r1_b_big, 4208);
      loadBitmapCached(R.mipmap.team_r1_x_big, 4209);
      loadBitmapCached(R.mipmap.team_r1_y_big, 4214);

      loadBitmapCached(R.mipmap.team_r2_a_big, 5264);
      loadBitmapCached(R.mipmap.team_r2_b_big, 5267);
      loadBitmapCached(R.mipmap.team_r2_x_big, 5266);
      loadBitmapCached(R.mipmap.team_r2_y_big, 5269);
    } else {
      // With deviceType 2 and no BtpG3 device, no team bitmaps are loaded, so the team key ids
      // have no image.
      if (this.deviceType != 2 || BluetoothDeviceUtils.isBtpG3()) {
        loadBitmapCached(R.mipmap.team_lb_a_big, 2135);
        loadBitmapCached(R.mipmap.team_lb_b_big, 2132);
        loadBitmapCached(R.mipmap.team_lb_x_big, 2133);
        loadBitmapCached(R.mipmap.team_lb_y_big, 2130);
        loadBitmapCached(R.mipmap.team_lt_a_big, 3150);
        loadBitmapCached(R.mipmap.team_lt_b_big, 3149);
        loadBitmapCached(R.mipmap.team_lt_x_big, 3148);
        loadBitmapCached(R.mipmap.team_lt_y_big, 3147);
        loadBitmapCached(R.mipmap.team_rb_a_big, 4211);
        loadBitmapCached(R.mipmap.team_rb_b_big, 4208);
        loadBitmapCached(R.mipmap.team_rb_x_big, 4209);
        loadBitmapCached(R.mipmap.team_rb_y_big, 4214);
        loadBitmapCached(R.mipmap.team_rt_a_big, 5264);
        loadBitmapCached(R.mipmap.team_rt_b_big, 5267);
        loadBitmapCached(R.mipmap.team_rt_x_big, 5266);
        loadBitmapCached(R.mipmap.team_rt_y_big, 5269);
      }
      loadBitmapCached(R.mipmap.key_rb_big, 5018);
      loadBitmapCached(R.mipmap.key_rt_big, 6009);
      loadBitmapCached(R.mipmap.key_rs_big, 1013);
      loadBitmapCached(R.mipmap.key_lb_big, 3006);
      loadBitmapCached(R.mipmap.key_lt_big, 4007);
      loadBitmapCached(R.mipmap.key_ls_big, 1012);
      loadBitmapCached(R.mipmap.key_back_big, 1014);
      loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);
    }

    loadBitmapCached(R.mipmap.big_v1, 1155);
    loadBitmapCached(R.mipmap.big_v2, 1156);
    loadBitmapCached(R.mipmap.big_v3, 1157);
    loadBitmapCached(R.mipmap.big_v4, 1158);
    loadBitmapCached(R.mipmap.big_v5, 1159);
    loadBitmapCached(R.mipmap.big_v6, 1160);
    loadBitmapCached(R.mipmap.big_v7, 1161);
    loadBitmapCached(R.mipmap.big_v8, 1162);
    loadBitmapCached(R.mipmap.big_v9, 1163);
    loadBitmapCached(R.mipmap.big_v10, 1164);
    loadRTopSize();
  }

  // 读取 r_top 图片的尺寸
  private void loadRTopSize() {
    // The bitmap is decoded only to read its size. The size fields keep their values after it is
    // recycled.
    Bitmap localBitmap = BitmapFactory.decodeResource(getResources(),
        R.mipmap.r_top);
    this.bitmapWidth = localBitmap.getWidth();
    this.bitmapHeight = localBitmap.getHeight();
    if (!localBitmap.isRecycled()) {
      localBitmap.recycle();
    }
  }

  private Drawable loadDrawable(@DrawableRes int paramInt) {
    return getContext().getResources()
        .getDrawable(paramInt);
  }

  private boolean isNullView(View paramView) {
    return paramView == null;
  }

  public class JsBridge {

    @JavascriptInterface
    public String getDeviceId() {
      return DefaultPrefs.getInstance().getString(
          "key_device_id",
          "");
    }

    @JavascriptInterface
    public int getVesion() {
      Log.d("JsOperation##3",
          "ApkUtils.getVersionCode(ZApplication.getContext()):" +
          PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
      return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
    }

    @JavascriptInterface
    public String getInfo() {

      // Result has the form "account&deviceId&versionCode", for example "name&id&57". Only the
      // account name goes through StringUtils.encode. A missing device id leaves an empty field
      // between the ampersands.
      String str =
          StringUtils.encode(DefaultPrefs.getInstance().getString(
              "key_account_name",
              ""))
              + "&" + DefaultPrefs.getInstance().getString("key_device_id", "")
              + "&"
              + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());

      Log.d("JsOperation##5", str);
      return str;
    }

    @JavascriptInterface
    public void closeWebView() {
      // The call runs on the bridge thread, so the view change is posted to the main thread.
      ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          KeyTemptateAdapterView.this.showGuideUrl(false, null);
        }
      });
    }
  }

  public interface ActionCallback {

    void onAction();
  }



  @Override
  public void onDrop(View paramView) {
  }

  @Override
  public void onOneClick(View paramView) {
  }
}
