/*
 * Shows a helper row for the float permission that PermissionHelper checks, and reacts to whether
 * that permission is granted. On construction it inflates the row and checks the permission. If
 * the shared AppState.phoneCourse tutorial data is still null, it also requests that data from the
 * "activationTutorial" endpoint. A granted permission switches the row to its enabled style and
 * launches MainActivity, while a denied one leaves the row expanded with its switch prompt.
 * Tapping the switch asks PermissionHelper to request the permission, and refresh() runs the check
 * again.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.bean.ResultDataItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.tools.PermissionHelper;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮窗权限辅助控件
 */

public class FlowPermissionView extends FrameLayout {


    private CheckConnectView checkConnectView;
    /**
     * Collects every key built by buildCacheKey, each mapped to null.
     */
    private Map<String, String> params = new HashMap<>();

    public FlowPermissionView(@NonNull Context context) {
        this(context, null);
    }

    public FlowPermissionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowPermissionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        // Because refresh runs inside the constructor, a permission that is already granted starts
        // MainActivity as soon as this view is created.
        refresh();
        if (AppState.phoneCourse == null) {
            requestTutorial();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.float_permission_helper, this);
        checkConnectView = (CheckConnectView) findViewById(R.id.float_layout);
        // Each setter returns the view, so the calls chain on one instance.
        checkConnectView.setHint1("悬浮窗权限").setHint2Visibility(View.GONE).setSwitchText("开启")
                .showTutorial(1, -1).setIconBackground(R.mipmap.icon_course_float);
        checkConnectView.setOnViewClickListener(new CheckConnectView.ClickListener() {

            @Override
            public void onSwitchClick() {
                PermissionHelper.requestFloatPermission(getContext(), (String[]) null);
            }
        });
    }

    private void requestTutorial() {
        String model = DeviceUtils.getModel();
        // Only the second underscore-separated segment of the model is kept. For example, model
        // "ABC_X1" with manufacturer "M" gives "M-X1".
        if (model.contains("_")) {
            String[] settings = model.split("_");
            model = settings[1];
        }
        String manfmodel = DeviceUtils.getManufacturer() + "-" + model;

        // The device id, the app info, two fixed ints and the manufacturer-model string go into
        // ApiUrlBuilder to form the request URL.
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addIntParam(3)
                .addIntParam(1)
                .addParam(manfmodel);

        String originUrl = AppUrls.getPubUrl();

        String url = ApiUrlBuilder.buildUrl(originUrl, "activationTutorial", builder);
        // The cache is enabled but a network fetch is forced. The tag comes from buildCacheKey, so
        // it starts with this view's toString().
        new RequestBuilder()
                .setTag(buildCacheKey(ApiUrlBuilder.getRequestKey("activationTutorial")))
                .setUseCache(true).setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("activationTutorial", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<ResultDataItem<PhoneCourseBean>>() {
                    @Override
                    public void onSuccess(ResultDataItem<PhoneCourseBean> result, boolean isCache) {
                        // The rows from the response become the shared tutorial data, and
                        // showTutorial is called again so the row can use them. Any exception,
                        // such as a result with no data, is caught and leaves the row as it was.
                        try {
                            LogUtils2.logDebug("#########result", "" + new Gson().toJson(result));
                            AppState.phoneCourse = result.getData().getRows();
                            checkConnectView.showTutorial(1, -1);
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFailed(ResultDataItem<PhoneCourseBean> t) {
                        LogUtils2.logDebug("#########result", "" + new Gson().toJson(t));
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onResponse(String t, int code) {
                        LogUtils2.logDebug("#########result", "" + t);
                        super.onResponse(t, code);

                    }
                }, "activationTutorial");
    }

    /**
     * Joins this view's toString() with each key, separated by commas: keys {"k"} give toString()
     * + ",k", and a null array gives toString() alone. The result is recorded in params before it
     * is returned.
     */
    protected String buildCacheKey(String... keys) {
        StringBuilder sb = new StringBuilder(toString());
        if (null != keys) {
            for (String key : keys) {
                sb.append(",");
                sb.append(key);
            }
        }
        String ret = sb.toString();
        params.put(ret, null);

        return ret;
    }

    public void refresh() {
        checkPermission();
    }

    private void checkPermission() {
        PermissionHelper.checkFloatPermission(getContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                setFloatLayoutStyle(true);
                openMainActivity();
            }

            @Override
            public void onDenied() {
                setFloatLayoutStyle(false);
            }
        });
    }

    /**
     * When enabled, the row collapses, state 1 is selected and the label is "已开启". When disabled,
     * the row expands, state 0 is selected and the label is "开启".
     */
    private void setFloatLayoutStyle(boolean enable) {
        checkConnectView.setExpansion(!enable);
        checkConnectView.setSelectedState(enable ? 1 : 0);
        checkConnectView.setSwitchLabel(enable ? "已开启" : "开启");
    }

    private void openMainActivity() {
        try {
            Intent intent = new Intent(getContext(), MainActivity.class);
            // NEW_TASK lets the start succeed from a context that is not an Activity, and
            // CLEAR_TASK together with it clears the task that MainActivity starts in. If this
            // throws, a plain intent with no flags is tried instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            getContext().startActivity(intent);
        }
    }


}
