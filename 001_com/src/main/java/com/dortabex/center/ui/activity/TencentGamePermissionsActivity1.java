/*
 * Shows a dialog-styled screen that lists the permissions passed in as a JSON array of permission
 * names, each as a row with a label and a description. The caller launches it through start, which
 * stores the JSON as an intent extra. During bindViews the activity reads that extra, fills a
 * built-in table of texts and then builds one row per permission. A table entry takes priority,
 * and the package manager's label and description are used only when the table has none. Either of
 * the two clickable views closes the screen.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏权限详情界面
 */

public class TencentGamePermissionsActivity1 extends BaseFragmentActivity {

    /**
     * Raw JSON from the launching intent. It stays null if the intent or the extra is absent, and
     * showPermissions then draws nothing.
     */
    private String permissionsJson;
    /**
     * Container that receives one inflated row per shown permission. It is cleared at the start of
     * every showPermissions call.
     */
    private LinearLayout permissionsLayout;
    /**
     * 权限-文本描述映射
     */
    private Map<String, String[]> permissionTexts = new HashMap<>();

    /**
     * The JSON travels under the same extra key that readPermissionsJson reads back. The fade
     * transition can only be applied when the context is an Activity, so a plain context starts
     * the screen with the default animation.
     */
    public static void start(Context context, String permissionsJson) {
        Intent intent = new Intent(context, TencentGamePermissionsActivity1.class);
        intent.putExtra("permissionsJson", permissionsJson);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    /**
     * The theme is set here because a theme has to be applied before the content view is inflated
     * to affect it.
     */
    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        setTheme( R.style.shareDialogStyle);
    }

    /**
     * Order matters here: the JSON and the layout reference must be ready, and the text table
     * filled, before showPermissions looks entries up.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        readPermissionsJson();
        permissionsLayout = (LinearLayout) findView(R.id.permissions_layout);
        View pos = findView(R.id.layout);
        View cancel = findView(R.id.cancel);

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initPermissionTexts();
        showPermissions();
    }


    /**
     * For each name, a table hit is used as is. On a miss the system label is used only if it is
     * non-empty and does not contain "permission", otherwise the entry is skipped. For example, a
     * name missing from the table and unknown to the package manager gets empty strings and no
     * row. A label that falls back to the raw name, such as "android.permission.X", is also
     * skipped.
     */
    private void showPermissions() {
        permissionsLayout.removeAllViews();
        if (TextUtils.isEmpty(permissionsJson)) return;
        Gson gson = new Gson();
        // Gson parses into a raw List, so each element is read back as a String in the loop. A
        // JSON literal null yields null, which the next check handles.
        List<String> permissions = gson.fromJson(permissionsJson, List.class);
        if (permissions == null || permissions.size() <= 0) return;
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            String[] labelAndDesc = permissionTexts.get(permission);
            // The system lookup runs for every permission, even when the table already has texts
            // and the result goes unused.
            String[] array =   getPermissionLabelAndDesc(permission);
            if (labelAndDesc ==null){
                if (TextUtils.isEmpty(array[0])) {
                    continue;
                }else if (!TextUtils.isEmpty(array[0])&& !array[0].contains("permission")){
                    labelAndDesc=array;
                }else {
                    continue;
                }
            }
            // Inflating with a null parent means the row's root layout parameters are not applied
            // until addView attaches it to the container.
            View view = LayoutInflater.from(this).inflate(R.layout.p_item_view, null);
            TextView permissions1Tv = view.findViewById(R.id.permissions);
            TextView permissionsDesc = view.findViewById(R.id.permissions_desc);
            // The + "" turns each array slot into a String for setText, so a null slot would show
            // as the text "null".
            permissions1Tv.setText(labelAndDesc[0] + "");
            permissionsDesc.setText(labelAndDesc[1] + "");
            permissionsLayout.addView(view);
        }
    }

    /**
     * Always returns a two-element array of label then description. When the name is unknown to
     * the package manager, both slots are empty strings instead of an exception reaching the
     * caller.
     */
    public String[] getPermissionLabelAndDesc(String permissionName) {
        String[] result = new String[2];
        PackageManager pm = getPackageManager();
        try {
            PermissionInfo permissionInfo = pm.getPermissionInfo(permissionName, 0);

            CharSequence label = permissionInfo.loadLabel(pm);
            result[0] = label.toString();


            // A descriptionRes of 0 means the permission declares no description resource, so an
            // empty description is stored instead of attempting a lookup.
            if (permissionInfo.descriptionRes != 0) {
                // The text is resolved from the package that defines the permission, so its
                // resources are used rather than this app's.
                CharSequence desc = pm.getText(
                        permissionInfo.packageName,
                        permissionInfo.descriptionRes,
                        null
                );
                result[1] = desc.toString();
            } else {
                result[1] = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result[0] = "";
            result[1] = "";
        }

        return result;
    }

    /**
     * Each key is a full permission name mapped to a pair of Chinese label and description. These
     * entries override whatever the package manager would report.
     */
    private void initPermissionTexts() {
        permissionTexts.put("android.permission.ACCESS_BACKGROUND_LOCATION", new String[]{"后台位置访问", "允许应用在后台持续获取位置信息"});
        permissionTexts.put("android.permission.ACCESS_MEDIA_LOCATION", new String[]{"访问媒体位置", "读取照片、视频文件中嵌入的位置元数据"});
        permissionTexts.put("android.permission.MANAGE_EXTERNAL_STORAGE", new String[]{"管理外部存储", "允许应用访问设备上的所有文件"});
        permissionTexts.put("android.permission.READ_MEDIA_IMAGES", new String[]{"读取图像媒体", "仅允许读取图片和照片文件"});
        permissionTexts.put("android.permission.READ_MEDIA_VIDEO", new String[]{"读取视频媒体", "仅允许读取视频文件"});
        permissionTexts.put("android.permission.READ_MEDIA_AUDIO", new String[]{"读取音频媒体", "仅允许读取音频文件"});
        permissionTexts.put("android.permission.WRITE_MEDIA_IMAGES", new String[]{"写入图像媒体", "仅允许写入图片和照片文件"});
        permissionTexts.put("android.permission.WRITE_MEDIA_VIDEO", new String[]{"写入视频媒体", "仅允许写入视频文件"});
        permissionTexts.put("android.permission.WRITE_MEDIA_AUDIO", new String[]{"写入音频媒体", "仅允许写入音频文件"});
        permissionTexts.put("android.permission.BLUETOOTH_SCAN", new String[]{"蓝牙扫描", "允许扫描附近的蓝牙设备"});
        permissionTexts.put("android.permission.BLUETOOTH_ADVERTISE", new String[]{"蓝牙广播", "允许通过蓝牙向外广播数据"});
        permissionTexts.put("android.permission.BLUETOOTH_CONNECT", new String[]{"蓝牙连接", "允许连接到已配对的蓝牙设备"});
        permissionTexts.put("android.permission.BLUETOOTH_PRIVILEGED", new String[]{"蓝牙特权访问", "允许访问蓝牙设备的特权功能"});
        permissionTexts.put("android.permission.SCHEDULE_EXACT_ALARM", new String[]{"调度精确闹钟", "允许应用设置精确到毫秒级的闹钟"});
        permissionTexts.put("android.permission.USE_EXACT_ALARM", new String[]{"使用精确闹钟", "允许应用设置不受系统优化影响的精确闹钟"});
        permissionTexts.put("android.permission.ACTIVITY_RECOGNITION", new String[]{"活动识别", "允许应用识别用户的物理活动"});
        permissionTexts.put("android.permission.BODY_SENSORS_BACKGROUND", new String[]{"后台身体传感器", "允许应用在后台访问身体传感器"});
        permissionTexts.put("android.permission.POST_NOTIFICATIONS", new String[]{"发送通知", "允许应用发送通知（需动态申请）"});
        permissionTexts.put("android.permission.NOTIFICATION_LISTENER_SERVICE", new String[]{"通知监听服务", "允许应用监听和读取系统通知"});
        permissionTexts.put("android.permission.REQUEST_DELETE_PACKAGES", new String[]{"请求卸载应用", "允许应用请求卸载其他应用"});
        permissionTexts.put("android.permission.ACCESS_NOTIFICATION_POLICY", new String[]{"访问通知政策", "允许应用修改通知静音、优先级等政策"});
        permissionTexts.put("android.permission.CONNECTIVITY_INTERNAL", new String[]{"内部网络连接", "允许访问系统内部网络连接"});
        permissionTexts.put("android.permission.MOUNT_UNMOUNT_FILESYSTEMS", new String[]{"挂载/卸载文件系统", "允许挂载或卸载外部存储设备的文件系统，仅系统应用可用"});
        permissionTexts.put("android.permission.FORMAT_FILESYSTEMS", new String[]{"格式化文件系统", "允许格式化存储设备（如SD卡），仅系统应用可用"});
        permissionTexts.put("android.permission.WRITE_MEDIA_STORAGE", new String[]{"写入媒体存储", "允许修改媒体存储底层配置，仅系统应用可用"});
        permissionTexts.put("android.permission.REBOOT", new String[]{"重启设备", "允许重启设备，仅系统应用或系统签名应用可用"});
        permissionTexts.put("android.permission.SHUTDOWN", new String[]{"关闭设备", "允许关闭设备电源，仅系统应用可用"});
        permissionTexts.put("android.permission.DEVICE_POWER", new String[]{"设备电源控制", "允许控制设备电源管理功能，仅系统应用可用"});
        permissionTexts.put("android.permission.MODIFY_PHONE_STATE", new String[]{"修改电话状态", "允许修改设备电话状态（信号、网络类型等），仅系统应用可用"});
        permissionTexts.put("android.permission.INSTALL_PACKAGES", new String[]{"安装应用", "允许直接安装应用，无需用户确认，仅系统应用可用"});
        permissionTexts.put("android.permission.DELETE_PACKAGES", new String[]{"删除应用", "允许直接卸载应用，无需用户确认，仅系统应用可用"});
        permissionTexts.put("android.permission.WRITE_SECURE_SETTINGS", new String[]{"写入安全设置", "允许修改系统安全相关设置，仅系统应用或特殊授权应用可用"});
        permissionTexts.put("android.permission.READ_SECURE_SETTINGS", new String[]{"读取安全设置", "允许读取系统安全相关设置，仅系统应用可用"});
        permissionTexts.put("android.permission.CHANGE_CONFIGURATION", new String[]{"修改系统配置", "允许修改系统全局配置（如屏幕方向、语言），仅系统应用可用"});
        permissionTexts.put("android.permission.BATTERY_STATS", new String[]{"电池统计信息访问", "允许访问详细电池使用统计数据，主要供系统电池管理应用使用"});
        permissionTexts.put("android.permission.PACKAGE_USAGE_STATS", new String[]{"应用使用统计", "允许访问应用使用时长等统计信息，需用户手动授权"});
        permissionTexts.put("android.permission.CAMERA_DISABLE", new String[]{"禁用相机", "允许禁用设备相机硬件，仅系统应用可用"});
        permissionTexts.put("android.permission.CONTROL_VIBRATOR", new String[]{"控制振动器", "允许底层控制设备振动器，仅系统应用可用"});
        permissionTexts.put("android.permission.ACCESS_HARDWARE_PROPERTIES", new String[]{"访问硬件属性", "允许读取硬件设备底层属性，仅系统应用可用"});
        // This key was already added above, and since HashMap.put replaces the value, this later
        // description is the one shown.
        permissionTexts.put("android.permission.CONNECTIVITY_INTERNAL", new String[]{"内部网络连接", "允许访问系统内部网络连接管理，仅系统应用可用"});
        permissionTexts.put("android.permission.MANAGE_VPN", new String[]{"管理VPN", "允许管理系统VPN连接，仅系统应用可用"});
        permissionTexts.put("android.permission.CHANGE_NETWORK_STATE", new String[]{"更改网络状态", "允许修改网络连接状态，部分设备上普通应用无法获取描述"});
        permissionTexts.put("android.permission.SYSTEM_ALERT_WINDOW", new String[]{"显示悬浮窗", "允许在其他应用上方显示窗口，部分系统中描述获取受限"});
        permissionTexts.put("android.permission.MASTER_CLEAR", new String[]{"恢复出厂设置", "允许执行恢复出厂设置操作，仅系统应用可用"});
        permissionTexts.put("android.permission.READ_FRAME_BUFFER", new String[]{"读取帧缓冲区", "允许访问屏幕帧缓冲区（截图底层数据），仅系统应用可用"});
    }

    /**
     * getIntent is checked for null, and a missing extra simply leaves the field null.
     */
    private void readPermissionsJson() {
        Intent intent = getIntent();
        if (intent != null) {
            permissionsJson = intent.getStringExtra("permissionsJson");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The switch has no cases, so every click is passed only to the superclass handler.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    /**
     * This layout must contain the ids permissions_layout, layout and cancel that bindViews looks
     * up.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_tencnet_game_permissions1;
    }

}
