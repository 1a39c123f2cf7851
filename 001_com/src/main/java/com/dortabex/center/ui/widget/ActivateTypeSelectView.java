/*
 * Guides the user through the steps needed before the main screen opens: granting the
 * floating-window permission, turning on USB debugging and activating mapping, plus three
 * device-type rows that each record a selectedType and open a detail panel. refreshLayoutStates
 * reads the current permission, ADB and socket state and decides which row is expanded. Once the
 * permission is granted, ADB counts as enabled and SocketClient reports a connection, it starts
 * MainActivity instead. The refresh runs at construction, from refreshStatus, and from bus events
 * received between attach and detach. Tutorial rows use AppState.phoneCourse, which is fetched
 * over the network only while it is still null.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.bean.ResultDataItem;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.UsbEvent1;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.PopupPositioner;

import java.util.HashMap;
import java.util.Map;

public class ActivateTypeSelectView extends LinearLayout {

    /**
     * Each request tag built by buildRequestKey is stored here as a key with a null value; a
     * repeated tag just overwrites its entry.
     */
    private Map<String, String> requestKeys = new HashMap<>();

    private View bgActivateDetail, layoutActivateDetail;
    private CheckConnectView pcLayout, betopK1Layout, betopActivatorLayout;
    private View decorView;
    private CheckConnectView floatLayout, usbLayout, mappingLayout;
    /**
     * -1 means no device type has been chosen yet; the type rows set 1, 3 or 2, and the tutorial
     * callback updates the mapping row only once this is no longer -1.
     */
    private int selectedType = -1;
    /**
     * Time of the last tap on the USB row, read by refreshStatus; it is set back to 0 once it has
     * been used.
     */
    private long lastUsbClickTime;

    /**
     * The other constructors delegate here. Views are inflated before refreshStatus runs because
     * the refresh works on the rows.
     */
    public ActivateTypeSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        refreshStatus();
        if (AppState.phoneCourse == null) {
            loadActivationTutorial();
        }
    }

    public ActivateTypeSelectView(Context context) {
        this(context, null);
    }

    public ActivateTypeSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Public entry for the host to re-check state; besides refreshing the rows it may reopen
     * developer settings.
     */
    public void refreshStatus() {
        // returning within 300 ms of tapping the USB item
        if (System.currentTimeMillis() - lastUsbClickTime < 300) {
            // Clearing the time makes the reopen happen once: with a tap at t, a refresh at t+120
            // ms reopens settings and a second refresh does nothing, while a refresh at t+400 ms
            // only refreshes the rows.
            lastUsbClickTime = 0;
            PermissionHelper.openDeveloperSettings(getContext());
        }
        refreshLayoutStates();
    }

    /**
     * Builds the device label as the manufacturer, a dash and the model, where a model containing
     * an underscore is cut to its second underscore-separated segment: maker "M" with model "A_X1"
     * gives "M-X1". The response is read from and written to a cache under a fixed key, and the
     * request is tagged with this view's request key.
     */
    private void loadActivationTutorial() {
        String phoneTypeName = DeviceUtils.getModelName();

        if (phoneTypeName.contains("_")) {
            phoneTypeName = phoneTypeName.split("_")[1];
        }
        String phoneTypeName1 = DeviceUtils.getManufacturer() + "-" + phoneTypeName;
        ParamBuilder builder = new ParamBuilder()
                .addBaseParams()
                .addDeviceParams()
                .addIntParam(3)
                .addIntParam(1)
                .addStringParam(phoneTypeName1);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getBaseUrl(), "activationTutorial", builder);
        new RequestBuilder().setTag(buildRequestKey(ApiUrlBuilder.getApiKey("activationTutorial"))).setReadCache(true).setWriteCache(true).setCacheKey(ApiUrlBuilder.getCacheKey("activationTutorial", "")).setUrl(url).build().enqueue(new ResponseCallback<ResultDataItem<PhoneCourseBean>>() {
            // Stores the rows in the shared AppState so later instances skip the request, then
            // redraws the float and USB tutorials. The mapping tutorial needs a chosen type, so it
            // is redrawn only after a type row was picked. If getData() is null, the exception is
            // caught and nothing changes.
            @Override
            public void onSuccess(ResultDataItem<PhoneCourseBean> ab, boolean fromCache) {
                try {
                    AppState.phoneCourse = ab.getData().getRows();
                    floatLayout.showTutorial(1, -1);
                    usbLayout.showTutorial(2, -1);
                    if (selectedType != -1) {
                        mappingLayout.showTutorial(3, selectedType);
                    }
                } catch (Exception ex) {

                }
            }

            public void onCacheSuccess(ResultDataItem<PhoneCourseBean> ab) {

            }

            @Override
            public void onError(int code) {
                super.onError(code);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(String message, int code) {
                super.onFailure(message, code);

            }
        }, "activationTutorial");
    }

    /**
     * Joins this view's toString() with each given part after a comma, e.g.
     * "View@1f,activationTutorial" for one part; with no parts the key is toString() alone. The
     * key is also recorded in requestKeys.
     */
    protected String buildRequestKey(String... type) {
        StringBuilder keyBuilder = new StringBuilder(toString());
        if (type != null && type.length > 0) {
            for (String t : type) {
                keyBuilder.append(",").append(t);
            }
        }
        String requestKey = keyBuilder.toString();
        requestKeys.put(requestKey, null);
        return requestKey;
    }

    /**
     * Kept for showCourseDetail, which hands it to PopupPositioner.applyBackground; it stays null
     * until this is called.
     */
    public void setDecorView(View decorView) {
        this.decorView = decorView;
    }

    /**
     * Wires every row of the inflated layout. The 8 passed to setHint2Visibility and
     * setSwitchTextVisibility is View.GONE.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.activate_type_select, this);
        pcLayout = (CheckConnectView) findViewById(R.id.pc_layout);
        pcLayout.setHint1("Windows系统的电脑").setHint2Visibility(8).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_windows);
        pcLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Each type row stores its own code (1 here, 3 and 2 below) before redrawing the
                // mapping tutorial, which reads selectedType.
                selectedType = 1;
                updateMappingLayout();
                showCourseDetail(3);
            }
        });
        betopK1Layout = (CheckConnectView) findViewById(R.id.betop_k1_layout);
        betopK1Layout.setHint1("北通键盘K1").setHint2Visibility(8).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_keyboard);
        betopK1Layout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                selectedType = 3;
                updateMappingLayout();
                showCourseDetail(4);
            }
        });
        betopActivatorLayout = (CheckConnectView) findViewById(R.id.betop_activator_layout);
        betopActivatorLayout.setHint1("北通激活器").setHint2Visibility(8).setSwitchText("选择").setIconBackground(R.mipmap.icon_course_jihuoqi);
        betopActivatorLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                selectedType = 2;
                updateMappingLayout();
                showCourseDetail(5);
            }
        });

        bgActivateDetail = findViewById(R.id.bg_activate_detail);
        layoutActivateDetail = findViewById(R.id.layout_activate_detail);
        ViewFinder.findViewWithClick(ActivateTypeSelectView.this, R.id.btn_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the background applied by showCourseDetail as well as hiding the
                // panel.
                bgActivateDetail.setBackground(null);
                layoutActivateDetail.setVisibility(GONE);
            }
        });


        floatLayout = (CheckConnectView) findViewById(R.id.float_layout);
        floatLayout.setHint1("悬浮窗权限").setHint2Visibility(8).setSwitchText("开启").setIconBackground(R.mipmap.icon_course_float).showTutorial(1, -1);
        floatLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                PermissionHelper.requestFloatPermission(getContext(), null);
            }
        });
        usbLayout = (CheckConnectView) findViewById(R.id.usb_layout);
        usbLayout.setHint1("USB调试").setHint2Visibility(8).setSwitchText("开启").setIconBackground(R.mipmap.icon_course_usb).showTutorial(2, -1);
        usbLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {
                // Recording the tap time lets refreshStatus tell that the user came back right
                // after this tap.
                lastUsbClickTime = System.currentTimeMillis();
                PermissionHelper.openDeveloperSettings(getContext(), null);
            }
        });

        mappingLayout = (CheckConnectView) findViewById(R.id.mapping_layout);
        mappingLayout.setHint1("激活映射").setHint2Visibility(8).setSwitchText("开启").setSwitchTextVisibility(8).setIconBackground(R.mipmap.icon_course_mapping);
        mappingLayout.setOnViewClickListener(new CheckConnectView.ClickListener() {
            @Override
            public void onSwitchClick() {

            }
        });
    }

    private void updateMappingLayout() {
        mappingLayout.showTutorial(3, selectedType);
    }

    /**
     * Applies the background behind the detail panel using decorView, then shows the panel; the
     * close button undoes both.
     */
    private void showCourseDetail(int i) {
        PopupPositioner.applyBackground(getContext(), decorView, bgActivateDetail);
        layoutActivateDetail.setVisibility(VISIBLE);
    }

    /**
     * With the float permission denied, the float row stays expanded and the USB and mapping rows
     * collapse. With it granted, the float row collapses; ADB off then expands the USB row, ADB on
     * without a socket connection expands the mapping row, and ADB on with a connection opens
     * MainActivity. The USB row's selected state and label are then set from isAdbEnabled alone,
     * whatever the permission result.
     */
    private void refreshLayoutStates() {
        PermissionHelper.checkFloatPermission(getContext(), new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted() {
                setFloatLayoutStyle(true);
                if (!isAdbEnabled()) {
                    usbLayout.setExpansion(true);
                    mappingLayout.setExpansion(false);
                } else {
                    if (!SocketClient.isConnect) {
                        usbLayout.setExpansion(false);
                        mappingLayout.setExpansion(true);
                    } else {
                        openMainActivity();
                    }
                }
            }

            @Override
            public void onDenied() {
                setFloatLayoutStyle(false);
                usbLayout.setExpansion(false);
                mappingLayout.setExpansion(false);
            }

        });
        if (isAdbEnabled()) {
            setUsbLayoutStyle(true);
        } else {
            setUsbLayoutStyle(false);
        }
    }

    /**
     * Starts from Settings.Secure.ADB_ENABLED, then applies at most one device rule, checked in
     * order. A device needing usb_conn_prompt requires both settings. A device using the adbinput
     * property requires it to parse as a positive number; a missing property gives false and an
     * unparsable one keeps the ADB_ENABLED result. A device using the USB state property on API 26
     * or later requires sys.usb.state to contain "adb" plus one of mtp, rndis or ptp, so "mtp,adb"
     * passes and "adb" alone fails.
     */
    public boolean isAdbEnabled() {
        boolean enableAdb = (Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0);//是否开启ADB
        boolean enableLine = (Settings.Secure.getInt(getContext().getContentResolver(), "usb_conn_prompt", 0) > 0);
        boolean enableAdbInput = enableAdb;
        if (DeviceUtils.requiresUsbConnPrompt()) {
            enableAdbInput = enableAdb && enableLine;
        } else if (DeviceUtils.usesAdbInputProperty()) {
            String s = DeviceUtils.getSystemProperty("persist.security.adbinput");
            if (s != null) {
                try {
                    int i = Integer.parseInt(s);
                    enableAdbInput = enableAdb && i > 0;
                } catch (Exception ex) {

                }
            } else {
                enableAdbInput = false;
            }
        } else if (DeviceUtils.usesUsbStateProperty() && Build.VERSION.SDK_INT >= 26) {
            String usbStateProperty = DeviceUtils.getSystemProperty("sys.usb.state");
            if (!TextUtils.isEmpty(usbStateProperty) && usbStateProperty.contains("adb") && (usbStateProperty.contains("mtp") || usbStateProperty.contains("rndis") || usbStateProperty.contains("ptp"))) {
                enableAdbInput = enableAdb;
            } else {
                enableAdbInput = false;
            }
        }
        return enableAdbInput;
    }

    /**
     * Otto delivers these events only while the view is registered, between onAttachedToWindow and
     * onDetachedFromWindow; both event kinds just rerun the row refresh.
     */
    @Subscribe
    public void usbChange(UsbEvent1 granted) {
        refreshLayoutStates();
    }

    @Subscribe
    public void refreshInjectStatus(InjectStatusEvent event) {
        refreshLayoutStates();
    }

    /**
     * NEW_TASK together with CLEAR_TASK replaces the whole current task with a fresh MainActivity;
     * if that start throws, a plain intent without flags is tried.
     */
    private void openMainActivity() {
        try {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);
        } catch (Exception ex) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * Selected state is 1 when ADB counts as enabled and 0 otherwise; the label switches between
     * the enabled text and the enable text.
     */
    private void setUsbLayoutStyle(boolean expansion) {
        usbLayout.setSelectedState(expansion ? 1 : 0);
        usbLayout.setSwitchLabel(expansion ? "已开启" : "开启");
    }

    /**
     * Expansion is inverted: a granted permission collapses the float row, while a denied one
     * keeps it open.
     */
    private void setFloatLayoutStyle(boolean expansion) {
        floatLayout.setExpansion(!expansion);
        floatLayout.setSelectedState(expansion ? 1 : 0);
        floatLayout.setSwitchLabel(expansion ? "已开启" : "开启");
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration here is paired with unregister on detach, so bus events stop once the view
        // leaves the window.
        BusProvider.register(this);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }
}
