/*
 * A clickable row that shows one DfuDevicesBean's image and name and, when tapped, starts a
 * firmware update for that device. setData must run before a tap, since it supplies the device
 * type that drives everything after. onClick either shows a VersionSelectDialog for types that
 * come in several hardware revisions ("newbdn3", "w1", "p1") or goes straight to checkFirmware.
 * checkFirmware asks the "handleTutorial" endpoint about the type. Only when at least one firmware
 * row comes back does launchDfu pick one of three update activities by type and start it on the
 * host activity.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DfuDevicesBean;
import com.dortabex.center.bean.FirmwareBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.api.ApiClient;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.http.request.builder.HttpRequestBuilder;
import com.dortabex.center.business.network.http.request.builder.RequestBuilder;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.FirmwareUpdateActivity;
import com.dortabex.center.ui.activity.KeyBoradDFUActivity;
import com.dortabex.center.ui.activity.W1DFUActivity;
import com.dortabex.center.utils.ImageLoader;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BlueConnectItem2 extends LinearLayout implements View.OnClickListener {

    private ImageView deviceImage;
    private TextView deviceName;
    private Activity activity;
    /**
     * Set only by setData, so it stays null until a bean has been bound.
     */
    private String deviceType;
    private DfuDevicesBean dfuDevice;
    public BlueConnectItem2(Activity context) {
        this(context, null);
    }

    public BlueConnectItem2(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The Activity is kept because VersionSelectDialog and startActivityForResult both need an
     * Activity rather than a plain Context.
     */
    public BlueConnectItem2(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        activity = context;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_blue_connect, this);
        deviceImage = (ImageView) ViewFinder.findView(this, R.id.device_img);
        deviceName = (TextView) ViewFinder.findView(this, R.id.device_name);
        // The listener sits on the blue_layout child, not on this view itself, which is why
        // onClick checks for that id.
        ViewFinder.setClickListener(this, R.id.blue_layout, this);
    }

    public void setData(DfuDevicesBean data) {
        // A null bean is ignored, so the previously bound device and views stay as they were.
        if (data == null)
            return;
        dfuDevice = data;
        deviceType = data.getType();
        ImageLoader.loadImage(this.deviceImage, data.getUrl(), 20, R.mipmap.category_default_cir);
        deviceName.setText(data.getDeviceName());
    }

    @Override
    public void onClick(View v) {
        try {
            int vid = v.getId();
            if (vid == R.id.blue_layout) {

                // For multi-revision types the user picks a revision, and the chosen bean's type
                // is what gets checked. For example, choosing "版本3" under "newbdn3" checks
                // "oldtwobdn3", not "newbdn3".
                if ("newbdn3".equals(deviceType)) {
                    List<DfuDevicesBean> dfuDevicesBeans = new ArrayList<>();
                    dfuDevicesBeans.add(new DfuDevicesBean("newbdn3", null, "版本1", "背贴的版本为:HBN47、GBZ46"));
                    dfuDevicesBeans.add(new DfuDevicesBean("bdn3", null, "版本2", "背贴的版本为:FCS35"));
                    dfuDevicesBeans.add(new DfuDevicesBean("oldtwobdn3", null, "版本3", "背贴的版本为:EC124、DCS12"));

                    final VersionSelectDialog versionSelectDialog = new VersionSelectDialog(activity, dfuDevicesBeans );
                    versionSelectDialog.setOnVersionSelectListener(new VersionSelectDialog.OnVersionSelectListener() {
                        @Override
                        public void onVersionSelected(View v, DfuDevicesBean bean) {
                            checkFirmware(bean.getType());
                        }
                    });
                    versionSelectDialog.show();
                } else if ("w1".equals(deviceType)) {
                    List<DfuDevicesBean> dfuDevicesBeans = new ArrayList<>();
                    dfuDevicesBeans.add(new DfuDevicesBean("w1", null, "版本1", "背贴的版本为:ARW00、ARW01、ARW02、BRW02"));
                    dfuDevicesBeans.add(new DfuDevicesBean("lowpowerw1", null, "版本2", "背贴的版本为:B8W00、C8W01、ARW03"));

                    final VersionSelectDialog versionSelectDialog = new VersionSelectDialog(activity, dfuDevicesBeans );
                    versionSelectDialog.setOnVersionSelectListener(new VersionSelectDialog.OnVersionSelectListener() {
                        @Override
                        public void onVersionSelected(View v, DfuDevicesBean bean) {
                            checkFirmware(bean.getType());
                        }
                    });
                    versionSelectDialog.show();
                } else if ("p1".equals(deviceType)) {
                    List<DfuDevicesBean> dfuDevicesBeans = new ArrayList<>();
                    dfuDevicesBeans.add(new DfuDevicesBean("p1", null, "版本1", "背贴的版本为:ACR00、BCR01、CCR02"));
                    dfuDevicesBeans.add(new DfuDevicesBean("newp1", null, "版本2", "背贴的版本为:DCR03"));

                    final VersionSelectDialog versionSelectDialog = new VersionSelectDialog(activity, dfuDevicesBeans );
                    versionSelectDialog.setOnVersionSelectListener(new VersionSelectDialog.OnVersionSelectListener() {
                        @Override
                        public void onVersionSelected(View v, DfuDevicesBean bean) {
                            checkFirmware(bean.getType());
                        }
                    });
                    versionSelectDialog.show();
                } else {
                    // Every other type, null included, is checked directly without a dialog.
                    checkFirmware(deviceType);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so a caller can also start the check with a type directly. The request carries the
     * type followed by three empty parameters.
     */
    public void checkFirmware(final String type) {
        //检测手柄或手机是否有可升级的固件
        RequestBuilder builder = new RequestBuilder()
                .init()
                .add(type)
                .add("")
                .add("")
                .add("")
                .build();
        String url = ApiClient.buildUrl(AppContext.get(), "handleTutorial", builder);
        // cache(false) makes every tap query the server afresh instead of reusing an earlier
        // answer.
        new HttpRequestBuilder().url(url).cache(false).build().execute(new ResponseCallback<PageItem<FirmwareBean>>() {

            @Override
            public void onResponse(PageItem<FirmwareBean> response, boolean isUpdate) {
                // Only the row count matters here: one or more rows launches the update, and the
                // rows themselves are not read.
                List<FirmwareBean> list = response.getData().getRows();
                if (list != null && list.size() >= 1) {
                    launchDfu(type);
                } else {
                    ToastUtils.show(ResourceUtils.getString(R.string.no_available_firmware));
                }
            }

            @Override
            public void onError(PageItem<FirmwareBean> response) {
                // An error response gets the same message as an empty list, so the user cannot
                // tell the two apart.
                ToastUtils.show(ResourceUtils.getString(R.string.no_available_firmware));
            }

            @Override
            public void onFailure(int mCode) {
                super.onFailure(mCode);
                // Transport failures also end with the same "no available firmware" toast, after
                // the base callback's handling.
                ToastUtils.show(ResourceUtils.getString(R.string.no_available_firmware));
            }
        });
    }

    /**
     * Routes by type: W1DFUActivity for w1, h1, g1, lowpowerw1, newbdn3, 2585N2 and 2585N2S;
     * FirmwareUpdateActivity for p1, newp1, bdn3 and oldtwobdn3; KeyBoradDFUActivity for k1, e1,
     * ea and e2. Any other type starts nothing. Every branch uses request code 101, so the host
     * sees the same code whichever screen ran.
     */
    private void launchDfu(String type) {
        if ("w1".equals(type)) {
            Intent intent = createW1Intent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("h1".equals(type)) {
            Intent intent = createW1Intent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("g1".equals(type)) {
            Intent intent = createW1Intent(type);
            activity.startActivityForResult(intent, 101);
        }else if ("lowpowerw1".equals(type)) {
            Intent intent = createW1Intent(type);
            activity.startActivityForResult(intent, 101);
        }else if ("newbdn3".equals(type)) {
            Intent intent = createW1Intent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("p1".equals(type)) {
            Intent intent = createFirmwareIntent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("newp1".equals(type)) {
            Intent intent = createFirmwareIntent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("bdn3".equals(type)) {
            Intent intent = createFirmwareIntent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("oldtwobdn3".equals(type)) {
            Intent intent = createFirmwareIntent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("2585N2".equals(type)) {
            Intent intent = createW1Intent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("2585N2S".equals(type)) {
            Intent intent = createW1Intent(type);
            activity.startActivityForResult(intent, 101);
        }else if ("k1".equals(type)) {
                Intent intent = createKeyboardIntent(type);
                activity.startActivityForResult(intent, 101);
        } else if ("e1".equals(type)) {
            Intent intent = createKeyboardIntent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("ea".equals(type)) {
            Intent intent = createKeyboardIntent(type);
            activity.startActivityForResult(intent,101);
        } else if ("e2".equals(type)) {
            Intent intent = createKeyboardIntent(type);
            activity.startActivityForResult(intent, 101);
        } else if ("e2".equals(type)) {
            Intent intent = createKeyboardIntent(type);
            activity.startActivityForResult(intent, 101);
        }
    }


    /**
     * The three intent factories differ only in their target activity. Each passes the type as
     * "handlerType" and sets "dfuMode" to 1, and each is built on the application context.
     */
    private Intent createFirmwareIntent(String type) {
        Intent intent = new Intent(ZApplication.getAppContext(), FirmwareUpdateActivity.class);
        intent.putExtra("handlerType", type);
        intent.putExtra("dfuMode", 1);
        return intent;
    }

    private Intent createW1Intent(String type) {
        Intent intent = new Intent(ZApplication.getAppContext(), W1DFUActivity.class);
        intent.putExtra("handlerType", type);
        intent.putExtra("dfuMode", 1);
        return intent;
    }

    private Intent createKeyboardIntent(String type) {
        Intent intent = new Intent(ZApplication.getAppContext(), KeyBoradDFUActivity.class);
        intent.putExtra("handlerType", type);
        intent.putExtra("dfuMode", 1);
        return intent;
    }
}
