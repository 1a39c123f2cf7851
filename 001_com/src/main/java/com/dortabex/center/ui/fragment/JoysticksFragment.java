/*
 * Shows the status of a connected game controller or keyboard: its mapping (inject) activation
 * state, its battery level and a firmware update hint. Taps lead to tutorials, connection guides,
 * device checks and a shop page. Refreshes come from input-device callbacks, Otto bus events, a
 * version broadcast and onResume, and most of them lead to onLoadData, often after a delay through
 * delayRefresh. onLoadData reads the current input device and GATT device, may start a firmware
 * check, and then requests the handle list. That list's callback picks the shown name through
 * setHandleStatus, which ends by calling refreshInjectStatus. The fetched list kept in mData is
 * shared by findUrl, the URL choice and the click handlers that need server data.
 */
package com.dortabex.center.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContextHolder;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BannerBean;
import com.dortabex.center.bean.ConfigResult;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.IconListBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.business.bluetooth.BluetoothHandleManager;
import com.dortabex.center.business.manager.AnalyticsHelper;
import com.dortabex.center.business.manager.FirmwareChecker;
import com.dortabex.center.business.manager.HandleStateManager;
import com.dortabex.center.business.manager.InjectStateManager;
import com.dortabex.center.business.network.NetworkChecker;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.CachedRequest;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.util.CacheKeys;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BtStateChangedEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattStatusChangeEvent;
import com.dortabex.center.business.otto.HandleUpdateTipsEvent;
import com.dortabex.center.business.otto.HandlerDfuEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.common.input.InputDeviceHelper;
import com.dortabex.center.common.prefs.ConfigStore;
import com.dortabex.center.ui.activity.CheckHandlerActivity;
import com.dortabex.center.ui.activity.InstructionActivity;
import com.dortabex.center.ui.activity.NfcDfuActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.dialog.DfuTipsDialog;
import com.dortabex.center.ui.widget.dialog.InjectUpdateDialog;
import com.dortabex.center.utils.AppInfoUtils;
import com.dortabex.center.utils.AppUtils;
import com.dortabex.center.utils.DeviceModelUtils;
import com.dortabex.center.utils.KeyNameUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoysticksFragment extends BaseFragment implements InputManager.InputDeviceListener,View.OnClickListener {
    /**
     * Handle list from the last successful handlelist request; it stays null until then, and
     * onClick skips the connect and shop actions while it is null.
     */
    private PageItemData<HandleInfo> mData;
    private TextView handtv;
    private View mTextState;
    private InputDevice mInput;
    private TextView inject_tv,connect_tv;
    private BluetoothHandleManager handleManager;
    private TextView injectState,injectVersion,tv_connect_name,connectState,battery_tv,war_version,update_tips;
    private String name;
    private String deviceBrand;
    private TextView nfcUpdate_tv;
    private LinearLayout mMallLinerLayout;
    private String mBuyUrl;
    private ImageView handt_img, led_set, battery_img,connect_tip,inject_tip,connect_img;
    /**
     * GATT-connected device read in onLoadData; when it is non-null, the list callback handles it
     * before any input device.
     */
    private BluetoothDevice device;
    private AnimationDrawable anim;
    /**
     * Set true by a GATT connection event and false when an input device is added; while true, the
     * list callback stops after showing the GATT device and skips the input-device naming.
     */
    private boolean isReconnect;
    /**
     * Firmware type key chosen from the GATT device name in onLoadData; it is passed to
     * FirmwareChecker and to the update tips dialog opened from iv_onekey.
     */
    private String mType;
    /**
     * URL picked in the list callback: from findUrl when a name matches a list entry, otherwise
     * from the first row of mData.
     */
    private String handleUrl;
    private String brandUrl;
    /**
     * Set true on every disconnect so the next keyboard connection starts the LED animation once;
     * setHandleStatus clears it right after.
     */
    private boolean led;
    private String huodTip;
    private String uninHuodTip;
    /**
     * Kept so onDestroy can unregister the receiver that initViews registers.
     */
    private VersionReceiver versionReceiver;


    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    protected boolean isImmersive() {
        return true;
    }

    @Override
    public void initViews(View rootView) {


        headerTitleRes(R.string.me_joystick);
        headerRight();


        // The activated and not-activated labels are read once here so every refreshInjectStatus
        // call can reuse them.
        huodTip=ResourceUtils.getString(R.string.inject_activation);

        uninHuodTip=ResourceUtils.getString(R.string.inject_not_activation);

        handt_img= (ImageView) findView(R.id.handt_img);

        handtv= (TextView) findView(R.id.handtv);

        connect_img= (ImageView) findView(R.id.connect_img);

        connectState = (TextView) findView(R.id.connect_state);

        mTextState = (View) findView(R.id.red_tip);

        injectVersion = (TextView) findView(R.id.inject_version);

        battery_tv = (TextView) findView(R.id.battery_tv);

        battery_img = (ImageView) findView(R.id.battery_img);

        war_version = (TextView) findView(R.id.war_version);

        injectState = (TextView) findView(R.id.inject_state);
        inject_tip = (ImageView) findView(R.id.inject_tip);

        update_tips= (TextView) findView(R.id.update_tips);

        connect_tip= (ImageView) findView(R.id.connect_tip);

        tv_connect_name = (TextView) findView(R.id.tv_connect_name);

        // Each id fetched with findClickView has a matching case in one of the two switches in
        // onClick; the views fetched with findView are only updated for display.
        nfcUpdate_tv= (TextView) findClickView(R.id.nfc_update);

        inject_tv = (TextView) findView(R.id.inject_tv);

        mMallLinerLayout= (LinearLayout) findClickView(R.id.rl_mall);

        led_set= (ImageView) findClickView(R.id.led_set);

        findClickView(R.id.rl_check_handler);

        findClickView(R.id.iv_onekey);

        connect_tv= (TextView) findClickView(R.id.connect_tv);


        inject_tv= (TextView) findClickView(R.id.inject_tv);
        findClickView(R.id.rl_instruction);


        // The listener is registered with a null handler, so callbacks arrive on the registering
        // thread's looper; onDestroy unregisters it.
        inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);

        inputManager.registerInputDeviceListener(this, null);

        // Fills the inject area from stored state before any network data arrives.
        refreshInjectStatus();


        //更新tips

        BusProvider.post(new HandleUpdateTipsEvent(false));

        // The version receiver is registered on the host activity, so onDestroy must unregister it
        // from that same activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.version");
        versionReceiver = new VersionReceiver();
        getActivity().registerReceiver(versionReceiver, filter);

        handt_img.setImageResource(R.mipmap.game);

    }

    /**
     * Rebuilds the inject (mapping) area from HandleStateManager's state code, the stored version
     * and InjectStateManager's update flag. It is called from initViews, onResume, the version
     * receiver, the inject status event and the end of every setHandleStatus call. Any exception
     * is swallowed, so a failure partway through leaves some views updated and others not.
     */
    private void refreshInjectStatus(){
        try {
            // A state code of "1" selects the activated layout, and any other value selects the
            // not-activated one; a null code throws before any view changes and is caught below.
            String code = HandleStateManager.getInstance().getInjectState();
            // Stored mapping version; 0 means no version has been reported yet, and it is also the
            // value the VersionReceiver stores when its extra is missing.
            int injectversion = ConfigStore.getInstance().getInt("injectversion", 0);
            if(code.equals("1")){
                if(injectversion == 0){
                    injectVersion.setText(ResourceUtils.getString(R.string.mapping_version_acquisition));
                } else {
                    // The suffix "beta" is added when the version equals either of the two listed
                    // codes or when injectnew is set. injectnew defaults to true, so with no
                    // stored flag the suffix shows. For example, version 300 with injectnew false
                    // shows only the stored name.
                    boolean isNew = ConfigStore.getInstance().getBoolean("injectnew", true);
                    String injectversion_name =  ConfigStore.getInstance().getString("injectversion_name", "0");
                    //判断注入版本是否为最新的
                    if((injectversion == 259)||(injectversion == 261)||isNew) {
                        //最新为beta版本
                        injectVersion.setText(getString(R.string.current_inject_version) + injectversion_name + "beta");
                    }else {
                        //否则当前版本为release版本
                        injectVersion.setText(getString(R.string.current_inject_version) + injectversion_name);
                    }
                    // The normal tip icon is set only when a version is known; the update branch
                    // below can replace it.
                    inject_tip.setImageResource(R.mipmap.inject_tip);
                }
                // These activated defaults are written first, and the update branch may overwrite
                // them, so update text wins whenever an update exists.
                injectState.setText(huodTip);
                inject_tip.setVisibility(View.VISIBLE);
                inject_tv.setText(ResourceUtils.getString(R.string.activation_tutorials));
                mTextState.setVisibility(View.GONE);
                // The update check runs only once a version is known; with version 0 the
                // "acquiring" text stays and no update is offered.
                if(injectversion != 0) {
                    if(InjectStateManager.getInstance().hasUpdate()){
                        int ver = InjectStateManager.getInstance().getLatestVersion();
                        String s = (String.valueOf(ver).equals("0") ? getString(R.string.unkonwn) : String.valueOf(ver));
                        injectState.setText(ResourceUtils.getString(R.string.mapping_be_update));
                        mTextState.setVisibility(View.VISIBLE);
                        inject_tip.setImageResource(R.mipmap.inject_update);
                        inject_tip.setVisibility(View.VISIBLE);
                        inject_tv.setText(ResourceUtils.getString(R.string.update_mapping));
                    }
                }

            }else {
                // Not activated: hides the red dot and the tip and clears the version text, while
                // the button still points to the activation tutorial.
                mTextState.setVisibility(View.GONE);
                injectVersion.setText("");
                inject_tv.setText(ResourceUtils.getString(R.string.activation_tutorials));
                injectVersion.setText("");
                injectState.setText(uninHuodTip);
                inject_tip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.joystic_first;
    }


    /**
     * Applies the connected or disconnected layout for the given display name and always ends by
     * refreshing the inject area. Several branches of the list callback may call this in turn for
     * one load, so the last call decides what the user sees.
     */
    private void setHandleStatus(boolean isconnected, String handleName) {
        try {
            if (isconnected) {
                connect_tip.setVisibility(View.VISIBLE);
                handt_img.setImageResource(R.mipmap.game);
                handtv.setText(ResourceUtils.getString(R.string.check_handle));
                connectState.setText(ResourceUtils.getString(R.string.handle_connect));
                tv_connect_name.setText(handleName);
                led_set.setVisibility(View.GONE);
                // Name substrings are tested in order and the first match picks the picture; a
                // name that matches none gets the generic handle image.
                if (handleName.contains(getString(R.string.w1))) {
                    connect_img.setImageResource(R.mipmap.whandle_game);
                }else if (handleName.contains(getString(R.string.p1))) {
                    connect_img.setImageResource(R.mipmap.p1);
                }else if (handleName.contains(getString(R.string.d3))) {
                    connect_img.setImageResource(R.mipmap.bf3);
                }else if (handleName.contains(getString(R.string.axl2_))) {
                    connect_img.setImageResource(R.mipmap.axl2);
                }else if (handleName.contains("X1")) {
                    connect_img.setImageResource(R.mipmap.axlx1);
                }else {
                    connect_img.setImageResource(R.mipmap.handle_game);
                }
                // A keyboard name overrides the picture and texts set above, shows the LED button
                // and sends the native mouse command through GattManager.
                if ((handleName.contains(getString(R.string.betop_keyboard)))) {
                    led_set.setVisibility(View.VISIBLE);
                    // The animation starts only when led is true, which is the case after a
                    // disconnect; led is then cleared so later refreshes while still connected do
                    // not restart it here.
                    if (led == true)
                        startAni();
                    led = false;
                    handtv.setText(ResourceUtils.getString(R.string.check_keyboard));
                    connect_img.setImageResource(R.mipmap.mouselinked);
                    connectState.setText(ResourceUtils.getString(R.string.keyboard_connect));
                    handt_img.setImageResource(R.mipmap.keyboradss);
                    GattManager.getInstance().sendNativeMouse();
                }
                connect_tv.setText(ResourceUtils.getString(R.string.connect_handle));
            } else {
                //判断led_set按钮是否需要出现
                led = true;
                // Disconnected layout: sets led so the next keyboard connection animates, and
                // hides the LED button, battery, connect tip, name and update tip.
                led_set.setVisibility(View.GONE);
                battery_img.setVisibility(View.GONE);
                battery_tv.setVisibility(View.GONE);
                connect_tip.setVisibility(View.GONE);
                connectState.setText(ResourceUtils.getString(R.string.handle_not_connect));
                handtv.setText(ResourceUtils.getString(R.string.check_equipment));
                tv_connect_name.setText("");
                handt_img.setImageResource(R.mipmap.game);
                connect_img.setImageResource(R.mipmap.handle_game);
                // setUpdateTips(false) cannot hide a tip that is already visible, which is why the
                // next line hides it directly.
                setUpdateTips(false);
                update_tips.setVisibility(View.GONE);
                connect_tv.setText(getString(R.string.connect_handle));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the try block threw (for example, a null name when connected makes contains
        // throw), so the inject area is refreshed on every call.
        refreshInjectStatus();
    }

    /**
     * Replaces the LED button image with the animation resource and starts it; the cast needs that
     * resource to inflate as an AnimationDrawable. It is called on every onResume as well as on
     * keyboard connect.
     */
    private void startAni()  {
        if (null != led_set) {
            led_set.setImageResource(R.drawable.led_set_anim);

            anim = (AnimationDrawable) led_set.getDrawable();
            anim.start();
        }
    }

    /**
     * Handles the "intent.action.version" broadcast by storing the new mapping version and
     * redrawing the inject area.
     */
    public class VersionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("intent.action.version".equals(action)){
                // A missing extra stores 0, which refreshInjectStatus then shows as the version
                // still being acquired.
                int version = intent.getIntExtra("version", 0);
                ConfigStore.getInstance().putInt("injectversion", version);
                refreshInjectStatus();
            }
        }
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();

        try {

            mInput = InputDeviceHelper.getGameInputDevice(getContext());
            handleManager = BluetoothHandleManager.getInstance();

            // The device is read only while GattManager holds a gatt object; otherwise it is null.
            device = GattManager.getInstance().gatt != null ? GattManager.getInstance().gatt.getDevice() : null;

            // The disconnected layout is applied only when both sources are absent; when either
            // exists, the connected layout waits for the list callback.
            if (mInput == null&&device==null) {
                setHandleStatus(false, "");
            }
            else {
                setUpdateTips(false);
            }

            if (device!=null) {

                String name = device.getName();
                // The firmware check runs only while the tip is hidden, so once a new firmware has
                // been found it is not queried again on every refresh.
                if (!TextUtils.isEmpty(name)&&update_tips.getVisibility()==View.GONE) {
                    // mType is reset and then set by the first matching substring; for example, a
                    // name containing "BD3NH" gives "p1". An unmatched name leaves it null and no
                    // check is made. An empty name or a visible tip skips this block, so mType
                    // keeps its previous value.
                    mType=null;
                    if(name.contains("W1")){
                        mType="w1";
                    }
                    else if(name.contains("BD3NH")){
                        mType="p1";
                    }
                    else if(name.contains("BD3IN")){
                        mType="bdn3";
                    }

                    else if(name.contains("BETOP K1")){
                        mType="k1";
                    }

                    if(!TextUtils.isEmpty(mType)) {
                        // A new firmware shows the tip, and no update hides it directly; the null
                        // check keeps the callback from touching a view that is not there.
                        FirmwareChecker.checkFirmware(mType, false,new FirmwareChecker.Callback() {
                            @Override
                            public void onNewFirmware(FirmwareBean bean) {
                                setUpdateTips(true);
                            }

                            @Override
                            public void onNoUpdate() {
                                if(update_tips!=null)
                                    update_tips.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            }

            // Both requests go out on every load; requestBuyUrl itself returns early when a
            // buy_url value is already stored.
            requestList();

            requestBuyUrl();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Changes visibility only while the tip is gone, so true shows it and false leaves a visible
     * tip as it is; code that must hide the tip sets visibility directly.
     */
    private void setUpdateTips(boolean isConnect){
        if(update_tips != null &&  update_tips.getVisibility() == View.GONE){
            update_tips.setVisibility(isConnect ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Reads the shop URL from ConfigStore and, if it is empty, fetches the config with type 1 and
     * the app channel, using the cache when allowed. Success only sets mBuyUrl, and a failure
     * leaves it empty, in which case the shop tap does nothing.
     */
    private void requestBuyUrl(){
        mBuyUrl = ConfigStore.getInstance().getString("buy_url", "");
        if(TextUtils.isEmpty(mBuyUrl)) {
            RequestBuilder builder = new RequestBuilder().withDefaultParams()
                    .putType(1)
                    .putChannel(AppInfoUtils.getChannel(getContext()))
                    .build();
            String url = CacheKeys.buildUrl(AppContextHolder.getContext(), "config", builder);

            new CachedRequest().setTag(createRequestKey(new String[]{
                    CacheKeys.buildKey("config", "sticks")
            })).setUseCache(true).setCacheKey(CacheKeys.buildKey("config", ""))
                    .setUrl(url).create().enqueue(new ResponseCallback<ConfigResult<BannerBean, IconListBean>>() {
                @Override
                public void onSuccess(ConfigResult<BannerBean, IconListBean> result, boolean isFromCache) {
                    mBuyUrl = result.getData().getBuyurl();
                }

                @Override
                public void onFailure(ConfigResult<BannerBean, IconListBean> result) {

                }
            });
        }
    }


    /**
     * Fetches the controller list (cache allowed) and, in the success callback, picks the name to
     * show, stores it as handle_name and reports it to analytics. The GATT device is handled
     * first; unless isReconnect is set, the input-device logic then runs and may call
     * setHandleStatus several more times, and the last call wins.
     */
    private void requestList() {

        RequestBuilder builder = new RequestBuilder().withDefaultParams().build();
        String url = CacheKeys.buildUrl(AppContextHolder.getContext(), "handlelist", builder);
        String[] urlPatterns = new String[]{
                CacheKeys.buildKey("handlelist", "")
        };

        new CachedRequest()
                .setTag(createRequestKey(urlPatterns))
                .setUseCache(true)
                .setCacheKey(CacheKeys.buildKey("handlelist", ""))
                .setCacheTime(604800000)
                .setUrl(url).create()
                .enqueue(new ResponseCallback<PageItem<HandleInfo>>() {
                    @Override
                    public void onSuccess(PageItem<HandleInfo> data, boolean isFromCache) {
                        // mData is set before any naming, so findUrl and the click handlers see
                        // the new list from here on.
                        mData = data.getData();

                                if (device !=null) {
                                    String deviceName = "";
                                    // The name is mapped through KeyNameUtils; an empty mapping
                                    // falls back to the raw name, and a device with no name is
                                    // shown as an empty string.
                                    if(!TextUtils.isEmpty(device.getName())) {
                                        deviceName = KeyNameUtils.getHandleName(device.getName());
                                        if(TextUtils.isEmpty(deviceName)) {
                                            deviceName = device.getName();
                                        }

                                    }
                                    ConfigStore.getInstance().putString("handle_name", deviceName);
                                    AnalyticsHelper.onEvent("stick_brand", deviceName);
                                    AnalyticsHelper.getInstance().record("5.1."+deviceName);
                                    setHandleStatus(true, deviceName);
                                    // While isReconnect is set, only the GATT device is shown and
                                    // the input-device checks below are skipped.
                                    if (isReconnect) {
                                        return;
                                    }
                                }

                                if (mInput != null) {
                                    name = mInput.getName();
                                    deviceBrand=KeyNameUtils.getHandleName(name);

                                    // Input names that contain the listed chipset markers do not
                                    // identify the controller, so the name of the first connected
                                    // Bluetooth device is used instead.
                                    if (name.contains("MTK") || name.contains("mtk") || name.contains("broadcom") || name.contains("Broadcom")) {
                                        List<BluetoothDevice> bluetoothDevices=handleManager.getConnectedDevices();
                                        if (bluetoothDevices!=null&&!(bluetoothDevices.size()==0)&&bluetoothDevices.get(0).getName()!=null) {
                                            name=bluetoothDevices.get(0).getName();

                                        }
                                        // Three independent checks follow on the Bluetooth name: a
                                        // name that maps, an unmapped name containing the vendor
                                        // markers (shown under the generic joystick label), and
                                        // any other unmapped name (shown raw). They read element 0
                                        // of the device list and the first row of mData, so a
                                        // non-empty row list is required.
                                        if (bluetoothDevices!=null&&!(bluetoothDevices.size()==0)&&KeyNameUtils.getHandleName(name)!=null) {

                                            name=KeyNameUtils.getHandleName(name);
                                            deviceBrand=KeyNameUtils.getHandleName(name);
                                            setHandleStatus(true, name);
                                            ConfigStore.getInstance().putString("handle_name", name);
                                            AnalyticsHelper.onEvent("stick_brand", name);
                                            AnalyticsHelper.getInstance().record("5.1."+name);
                                            // When the mapped name has no list entry, handleUrl
                                            // comes from the first row; otherwise it is looked up
                                            // again from the first Bluetooth device's mapped name.
                                            brandUrl=findUrl(name);
                                            if (brandUrl==null){
                                                handleUrl=mData.getRows().get(0).getHandleurl();

                                            }
                                            if (brandUrl!=null) {
                                                handleUrl=findUrl(KeyNameUtils.getHandleName(bluetoothDevices.get(0).getName()));
                                            }

                                        }
                                        if (bluetoothDevices!=null&&!(bluetoothDevices.size()==0)&&bluetoothDevices.get(0).getName()!=null&&KeyNameUtils.getHandleName(bluetoothDevices.get(0).getName())==null&&
                                                (bluetoothDevices.get(0).getName().contains("BETOP")||
                                                        bluetoothDevices.get(0).getName().contains("BTP"))) {
                                            setHandleStatus(true, ResourceUtils.getString(R.string.betop_joystick));
                                            deviceBrand=ResourceUtils.getString(R.string.betop_joystick);
                                            handleUrl=mData.getRows().get(0).getHandleurl();
                                            ConfigStore.getInstance().putString("handle_name", ResourceUtils.getString(R.string.betop_joystick));
                                            AnalyticsHelper.onEvent("stick_brand", ResourceUtils.getString(R.string.betop_joystick));
                                            AnalyticsHelper.getInstance().record("5.1."+ResourceUtils.getString(R.string.betop_joystick));

                                        }
                                        if (bluetoothDevices!=null&&!(bluetoothDevices.size()==0)&&bluetoothDevices.get(0).getName()!=null&&KeyNameUtils.getHandleName(bluetoothDevices.get(0).getName())==null&&
                                                !bluetoothDevices.get(0).getName().contains("BETOP")&&
                                                !bluetoothDevices.get(0).getName().contains("BTP")) {
                                            setHandleStatus(true, bluetoothDevices.get(0).getName());
                                            ConfigStore.getInstance().putString("handle_name", bluetoothDevices.get(0).getName());
                                            AnalyticsHelper.onEvent("stick_brand", bluetoothDevices.get(0).getName());
                                            AnalyticsHelper.getInstance().record("5.1."+bluetoothDevices.get(0).getName());

                                        }
                                    }
                                    // Input names with the vendor markers take handleUrl from
                                    // findUrl on the mapped name, or from the first row's URL when
                                    // there is no match and that URL is non-null.
                                    if (mInput!=null&&(mInput.getName().contains("BETOP")|| mInput.getName().contains("BTP"))) {

                                      String betopHandle=findUrl(KeyNameUtils.getHandleName(mInput.getName()));
                                        if (betopHandle==null){
                                            if (mData.getRows().get(0).getHandleurl()!=null) {
                                            handleUrl=mData.getRows().get(0).getHandleurl();
                                            }
                                        }

                                        if (betopHandle!=null){
                                            handleUrl=findUrl(KeyNameUtils.getHandleName(mInput.getName()));

                                        }

                                        // A name that maps is shown, stored and reported, and its
                                        // list URL replaces the first-row fallback when present.
                                        if (KeyNameUtils.getHandleName(mInput.getName())!=null) {
                                            String handleName=KeyNameUtils.getHandleName(mInput.getName());
                                            setHandleStatus(true, handleName);
                                            ConfigStore.getInstance().putString("handle_name", handleName);
                                            AnalyticsHelper.onEvent("stick_brand", handleName);
                                            AnalyticsHelper.getInstance().record("5.1."+handleName);

                                            String findHandleurl=findUrl(handleName);

                                            if (findHandleurl==null) {
                                                if (mData.getRows().get(0).getHandleurl() != null) {
                                                    handleUrl = mData.getRows().get(0).getHandleurl();
                                                }
                                            }
                                            if (findHandleurl!=null&&KeyNameUtils.getHandleName(mInput.getName())!=null){

                                                handleUrl=findUrl(KeyNameUtils.getHandleName(mInput.getName()));

                                            }


                                        }

                                        // A marker name that does not map is shown under the
                                        // generic joystick label, but only when the first row has
                                        // a URL.
                                        if (KeyNameUtils.getHandleName(mInput.getName())==null&&
                                                (mInput.getName().contains("BETOP")||
                                                        mInput.getName().contains("BTP"))
                                                ) {

                                            if (mData.getRows().get(0).getHandleurl() != null) {
                                                ConfigStore.getInstance().putString("handle_name", ResourceUtils.getString(R.string.betop_joystick));
                                                AnalyticsHelper.onEvent("stick_brand", ResourceUtils.getString(R.string.betop_joystick));
                                                AnalyticsHelper.getInstance().record("5.1."+ResourceUtils.getString(R.string.betop_joystick));
                                                setHandleStatus(true, ResourceUtils.getString(R.string.betop_joystick));

                                                handleUrl = mData.getRows().get(0).getHandleurl();
                                            }
                                        }

                                    }


                                    // Any other input name is shown, stored and reported as is;
                                    // names with the chipset or vendor markers reach only the
                                    // branches above.
                                    if (mInput != null && !mInput.getName().contains("MTK") && !mInput.getName().contains("mtk") && !mInput.getName().contains("BETOP") &&
                                            !mInput.getName().contains("BTP") &&
                                            !mInput.getName().contains("Broadcom") && !mInput.getName().contains("broadcom")
                                            ) {
                                        ConfigStore.getInstance().putString("handle_name", mInput.getName());
                                        AnalyticsHelper.onEvent("stick_brand", mInput.getName());
                                        AnalyticsHelper.getInstance().record("5.1."+mInput.getName());

                                        setHandleStatus(true, mInput.getName());
                                    }
                                }

                    }

                    @Override
                    public void onFailure(PageItem<HandleInfo> data) {
                        // A failure only shows the server message; mData keeps its previous value,
                        // which may be null.
                        ToastUtils.show(data.getMsg());
                    }
                });
    }

    /**
     * Builds a map from each child's type name to its URL across all rows, then looks up the given
     * name. With duplicate type names the last child wins; for example, rows A{X to u1} and B{X to
     * u2} give u2 for "X". It returns null for a null list or name, an absent name, a name mapped
     * to null, or any exception while walking the rows.
     */
    private String findUrl(String data){
        try {
            if (mData == null || data == null) return null;
            Map<String, String> map = new HashMap<>();

            for (int i = 0; i < mData.getRows().size(); i++) {
                for (int j = 0; j < mData.getRows().get(i).getChildrenList().size(); j++) {
                    String name = mData.getRows().get(i).getChildrenList().get(j).getTypename();
                    String url = mData.getRows().get(i).getChildrenList().get(j).getHandleurl();

                    map.put(name, url);
                }
            }
            return map.containsKey(data) ? map.get(data) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    @Override
    public void onClick(View view) {
        super.onClick(view);
        // This bundle is used only by the instruction case.
        Bundle bundle=new Bundle();
        switch (view.getId()){
            case R.id.inject_tv:
                onInjectClicked();
               break;

            case R.id.led_set:
              FragmentLauncher.startFragment(ZApplication.getAppContext(), 4225, null, Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            case R.id.iv_onekey:
                // While the update tip is visible, the tips dialog gets the mType from the last
                // load; otherwise the one-key fragment opens.
                if(update_tips.getVisibility() == View.VISIBLE) {
                    DfuTipsDialog.showTips(getActivity(), mType);
                } else {
                    FragmentLauncher.startFragment(getContext(), 4183);
                }
                break;

            case R.id.rl_check_handler:
                // Special device models open a fragment through the application context, and other
                // models open CheckHandlerActivity.
                if (DeviceModelUtils.isSpecialModel()) {
                    FragmentLauncher.openFragment4176(ZApplication.getAppContext());
                } else {
                    startActivity(new Intent(getActivity(), CheckHandlerActivity.class));
                }
                break;


           case R.id.rl_instruction:

                // Passes the name currently shown, which is empty while disconnected.
                bundle.putString("handlename", tv_connect_name.getText().toString());
                Intent intent = new Intent(getContext(), InstructionActivity.class);
                intent.putExtras(bundle);


               getContext().startActivity(intent);

                break;

            case R.id.nfc_update:

                startActivity(new Intent(getContext(), NfcDfuActivity.class));

                break;


        }

        // Tells the user to check the network when the list never loaded and there is no
        // connection; in that case the connect and shop taps below do nothing.
        if(mData == null && !NetworkChecker.isAvailable()) {
            ToastUtils.show(ResourceUtils.getString(R.string.check_network));
        }

        if(mData != null) {
            switch (view.getId()){
                case R.id.connect_tv:
                    try {
                        if(mData != null) {
                            Bundle bundle1 = new Bundle();
                            // Every row is scanned, and rows whose type name equals the
                            // GATT-connection or Bluetooth-connection label go into the bundle; if
                            // several rows share a label, the last one is kept.
                            for (int i = 0; i < mData.getRows().size(); i++) {
                                HandleInfo info = mData.getRows().get(i);
                                if (info != null) {
                                    String s = info.getHandleTypeName();
                                    if ("GATT连接".equals(s)) {
                                        bundle1.putSerializable("datagatt", info);
                                    }
                                    if ("蓝牙连接".equals(s)) {
                                        bundle1.putSerializable("data", info);
                                    }
                                }
                            }
                            FragmentLauncher.openFragment4117(getActivity(), bundle1);
                        }
                    } catch (Exception e) {

                    }
                    break;

                case R.id.rl_mall:
                    // An empty URL means the config request has not succeeded, so the tap is
                    // ignored.
                    if(!TextUtils.isEmpty(mBuyUrl)) {
                        AnalyticsHelper.onEvent("mall_click", "");
                        AnalyticsHelper.getInstance().record("4.1");
                        MobclickAgent.onEvent(getContext(), "mall_click");
                        Intent intent1 = new Intent();
                        intent1.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(mBuyUrl);
                        intent1.setData(content_url);
                        try {
                            // The URL is opened in the first of two shopping apps found installed,
                            // checked in order by package name; otherwise, or if starting either
                            // one throws, it opens in WebViewActivity.
                            if(AppUtils.isAppInstalled(getContext(), "com.taobao.taobao")) {
                                intent1.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopUrlRouterActivity");
                                startActivity(intent1);
                            } else if(AppUtils.isAppInstalled(getContext(), "com.tmall.wireless")) {
                                intent1.setClassName("com.tmall.wireless", "com.tmall.wireless.splash.TMSplashActivity");
                                startActivity(intent1);
                            } else {
                                Intent intent = new Intent(getContext(),WebViewActivity.class);
                                intent.putExtra("url", mBuyUrl);
                                getContext().startActivity(intent);
                            }
                        } catch (Throwable ex) {
                            Intent intent = new Intent(getContext(),WebViewActivity.class);
                            intent.putExtra("url", mBuyUrl);
                            getContext().startActivity(intent);
                        }
                    }
                    break;

            }
        }

    }

    /**
     * Opens the tutorial fragment with isFromTutor set to false; this is used both after the
     * update dialog and for models that are not special.
     */
    private void openTutorial() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromTutor", false);
        FragmentLauncher.startFragment(getContext(), 4229, bundle);
    }

    /**
     * Shows the update dialog only when an update exists and the state code is "1", and confirming
     * it opens the tutorial. Otherwise special models open the activation fragment with mode
     * extras, and other models open the tutorial directly.
     */
    private void onInjectClicked() {
        String code = HandleStateManager.getInstance().getInjectState();
        if(InjectStateManager.getInstance().hasUpdate() && code.equals("1")){ //有升级
            InjectUpdateDialog dialog = new InjectUpdateDialog();
            dialog.setOnConfirmListener(new InjectUpdateDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    openTutorial();
                }
            });
            dialog.show(getFragmentManager(), "");
        } else {
            if(DeviceModelUtils.isSpecialModel()) {
                Bundle bundle = new Bundle();
                bundle.putInt("ACTIVATION_MODE", 4);
                bundle.putInt("ACTIVATION_ENTER_MODE", 1);
                FragmentLauncher.startFragment(ZApplication.getAppContext(), 4229, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                openTutorial();
            }
        }
    }

    /**
     * A Bluetooth state change reloads after 1000 ms, leaving isReconnect unchanged.
     */
    @Subscribe
    public void BluetoothStateRefresh(BtStateChangedEvent btStateChangedEvent) {
        delayRefresh(1000);
    }

    /**
     * Only connections trigger a reload; isReconnect is set first so the resulting list callback
     * stops after showing the GATT device.
     */
    @Subscribe
    public void GattStateRefresh(GattStatusChangeEvent gattStatusChangeEvent) {
        if(gattStatusChangeEvent.isConnected()) {
            isReconnect = true;
            delayRefresh(1000);
        }

    }
    /**
     * A firmware number change reloads at once, which also re-runs the firmware check when the tip
     * is hidden.
     */
    @Subscribe
    public void Refush(FirNumChangeEvent event) {
        if (event!=null) {
            onLoadData();
        }

    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        isReconnect = false;
        delayRefresh(1500);
    }

    /**
     * Posts onLoadData through ZApplication.postDelayed; each call schedules its own reload, so
     * overlapping events run onLoadData several times.
     */
    private void delayRefresh(int delayMillis) {
        ZApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadData();
            }
        }, delayMillis);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        delayRefresh(1500);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    private InputManager inputManager;

    @Subscribe
    public void refreshStats(InjectStatusEvent event) {
       if(event != null) {
           refreshInjectStatus();
       }
    }



    @Override
    public void onResume() {
        // Each resume restarts the LED animation, schedules a reload after 1500 ms, redraws the
        // inject area at once and replays the stored battery level.
        super.onResume();
        startAni();
        delayRefresh(1500);
        refreshInjectStatus();
        LogUtils.d("GattStateRefresh onResume is ");
        try {
            // Battery levels are looked up under the connected address with "1" appended; a
            // missing entry leaves the battery views unchanged.
            if(GattManager.batteryLevels != null && GattManager.batteryLevels.get(GattManager.getInstance().connectedAddress+"1") != null){
                refreshBatteryStats(new BatteryEvent(GattManager.batteryLevels.get(GattManager.getInstance().connectedAddress+"1")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the Bluetooth manager taken in onLoadData and removes both listeners that
        // initViews registered, before the base class teardown.
        if(handleManager != null) {
            handleManager.release();
        }

        if(inputManager != null) {
            inputManager.unregisterInputDeviceListener(this);
        }
        if(versionReceiver != null){
            // Unregisters from getActivity(), the same activity the receiver was registered on in
            // initViews.
            getActivity().unregisterReceiver(versionReceiver);
        }
        super.onDestroy();
    }

    @Subscribe
    public void handlerDfus(HandlerDfuEvent event) {
        if(event != null && update_tips != null) {
            if(event.isUpdate()) {
                setUpdateTips(true);
            } else {
                setUpdateTips(false);
            }
        }
    }

    @Subscribe
    public void refreshBatteryStats(BatteryEvent event) {
        // Returns early until initViews has found both battery views.
        if(battery_img == null || battery_tv == null) {
            return;
        }

        // Battery is shown only for a non-null event while GattManager reports a connection;
        // otherwise both views are hidden.
        if(event != null && GattManager.getInstance().isConnected()) { //已连接且电量不小于0才显示, 否则不显示
            int level = event.getBattery();
            if(level < 0){
                battery_img.setVisibility(View.GONE);
                battery_tv.setVisibility(View.GONE);
            }else{
                battery_img.setVisibility(View.VISIBLE);
                // Special models show only the icon, without the percentage text.
                if(!DeviceModelUtils.isSpecialModel()) {
                    battery_tv.setVisibility(View.VISIBLE);
                }
                // Icon bands are up to 20, 21 to 50, 51 to 75, and above 75; for example, 60 picks
                // battery_3.
                if (level<=20) {
                    battery_img.setImageResource(R.mipmap.battery_1);

                }
                if (level>20&&level<=50) {
                    battery_img.setImageResource(R.mipmap.battery_2);

                }
                if (level>50&&level<=75) {
                    battery_img.setImageResource(R.mipmap.battery_3);

                }
                if (level>75) {
                    battery_img.setImageResource(R.mipmap.battery_4);

                }
                // The text is capped at 100, so a level of 130 shows the top icon and "100%".
                int l = level > 100 ? 100 : level;
                battery_tv.setText(l+"%");
            }
        } else {
            battery_img.setVisibility(View.GONE);
            battery_tv.setVisibility(View.GONE);
        }
    }

}
