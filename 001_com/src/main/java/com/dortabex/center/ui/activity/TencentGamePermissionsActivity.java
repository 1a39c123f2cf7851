/*
 * Shows a list of permission rows, each with a name and a description, for the permission names
 * passed in as a JSON array under the intent extra "permissionsJson". bindViews drives the flow:
 * it reads the extra, wires the back button, fills the built-in text table, and then builds the
 * rows. For each name, showPermissions prefers the hard-coded Chinese texts in permissionTexts.
 * Otherwise it falls back to the label and description that PackageManager reports through
 * loadPermissionInfo. Names the fallback cannot describe are left out rather than shown blank.
 */
package com.dortabex.center.ui.activity;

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
 * 功能： 展示游戏申请的权限列表及其说明。
 */

public class TencentGamePermissionsActivity extends BaseFragmentActivity {

    /**
     * Container that receives one inflated p_item_view row per displayed permission;
     * showPermissions clears it before each rebuild.
     */
    private LinearLayout permissionsLayout;

    /**
     * Raw JSON array of permission name strings from the launching intent. It stays null when
     * there is no intent or no extra, and then no rows are shown.
     */
    private String permissionsJson;

    /**
     * Maps a full permission name to a two-element array of {title, description}.
     * initPermissionTexts fills it, and showPermissions checks it before using the system texts.
     */
    private Map<String, String[]> permissionTexts = new HashMap<>();

    @Override
    protected void bindViews() {
        super.bindViews();
        // The extra must be read before showPermissions runs; otherwise permissionsJson is still
        // null and the list stays empty.
        readIntentExtras();
        permissionsLayout = findView(R.id.permissions_layout);

        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The table has to be filled before showPermissions. With an empty map every name would go
        // through the system lookup, and names the system labels poorly would drop out of the
        // list.
        initPermissionTexts();

        showPermissions();
    }

    private void showPermissions() {
        // Clearing first means a second call rebuilds the list instead of appending duplicate
        // rows.
        permissionsLayout.removeAllViews();

        if (!TextUtils.isEmpty(permissionsJson)) {
            Gson gson = new Gson();
            // Gson parses into a raw List and each element is then read as a String, so the JSON
            // is expected to be an array of strings such as ["android.permission.CAMERA"].
            List<String> permission = gson.fromJson(permissionsJson, List.class);
            if (permission != null && permission.size() > 0) {
                for (int i = 0; i < permission.size(); i++) {
                    String p = permission.get(i);
                    String[] permissionText = permissionTexts.get(p);
                    // The system lookup runs for every name, even those the table already covers;
                    // its result is only used when the table has no entry.
                    String[] permissionsx = loadPermissionInfo(p);
                    if (permissionText == null) {
                        // The condition reduces to: label is non-empty and does not contain
                        // "permission". An unknown name comes back as "" and is skipped. A label
                        // that still reads like a raw name, for example "android.permission.FOO",
                        // is skipped too, because loadLabel falls back to the permission's name
                        // when no label is defined.
                        if (!TextUtils.isEmpty(permissionsx[0]) && !(!TextUtils.isEmpty
                                (permissionsx[0]) && permissionsx[0].contains("permission"))) {
                            View view = LayoutInflater.from(this)
                                    .inflate(R.layout.p_item_view, null);
                            final TextView permissions = view.findViewById(R.id.permissions);
                            final TextView permissionsDesc = view.findViewById(R.id
                                    .permissions_desc);
                            permissions.setText("" + permissionsx[0]);
                            permissionsDesc.setText("" + permissionsx[1]);
                            permissionsLayout.addView(view);
                        }
                    } else {
                        // Table entries take priority over the system texts, so a name listed in
                        // permissionTexts is always shown, whatever the system would return for
                        // it.
                        View view = LayoutInflater.from(this).inflate(R.layout.p_item_view, null);
                        final TextView permissions = view.findViewById(R.id.permissions);
                        final TextView permissionsDesc = view.findViewById(R.id.permissions_desc);
                        permissions.setText("" + permissionText[0]);
                        permissionsDesc.setText("" + permissionText[1]);
                        permissionsLayout.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Looks up a permission by name in PackageManager and returns {label, description}. The array
     * is never null and both slots are always assigned: an unknown name gives {"", ""}, and a
     * permission without a description resource gives an empty description.
     */
    public String[] loadPermissionInfo(String permissionName) {
        String[] strings = new String[2];
        PackageManager pm = getPackageManager();
        PermissionInfo pi;
        try {
            pi = pm.getPermissionInfo(permissionName, 0);
            strings[0] = pi.loadLabel(pm).toString();
            // A descriptionRes of 0 means the permission declares no description resource, so the
            // text lookup is skipped.
            if (pi.descriptionRes != 0) {
                // The description is resolved from the package that declares the permission, not
                // from this app's own resources.
                strings[1] = pm.getText(pi.packageName, pi.descriptionRes, null).toString();
            } else {
                strings[1] = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown permission name does not stop the list. Both slots become "", so the
            // emptiness check in showPermissions drops that row.
            e.printStackTrace();
            strings[0] = "";
            strings[1] = "";
        }
        return strings;
    }

    /**
     * Fills the table of Chinese titles and descriptions that replace the system texts. Keys must
     * be full permission names exactly as they appear in the JSON. CONNECTIVITY_INTERNAL is put
     * twice; HashMap keeps the later value, so the shown description is the second, longer one.
     */
    private void initPermissionTexts() {
        // 后台定位
        permissionTexts.put(
            "android.permission.ACCESS_BACKGROUND_LOCATION",
            new String[]{"后台位置访问", "允许应用在后台持续获取位置信息"});
        // 访问媒体位置
        permissionTexts.put(
            "android.permission.ACCESS_MEDIA_LOCATION",
            new String[]{"访问媒体位置", "读取照片、视频文件中嵌入的位置元数据"});
        // 管理外部存储
        permissionTexts.put(
            "android.permission.MANAGE_EXTERNAL_STORAGE",
            new String[]{"管理外部存储", "允许应用访问设备上的所有文件"});
        // 读取图像媒体
        permissionTexts.put(
            "android.permission.READ_MEDIA_IMAGES",
            new String[]{"读取图像媒体", "仅允许读取图片和照片文件"});
        // 读取视频媒体
        permissionTexts.put(
            "android.permission.READ_MEDIA_VIDEO",
            new String[]{"读取视频媒体", "仅允许读取视频文件"});
        // 读取音频媒体
        permissionTexts.put(
            "android.permission.READ_MEDIA_AUDIO",
            new String[]{"读取音频媒体", "仅允许读取音频文件"});
        // 写入图像媒体
        permissionTexts.put(
            "android.permission.WRITE_MEDIA_IMAGES",
            new String[]{"写入图像媒体", "仅允许写入图片和照片文件"});
        // 写入视频媒体
        permissionTexts.put(
            "android.permission.WRITE_MEDIA_VIDEO",
            new String[]{"写入视频媒体", "仅允许写入视频文件"});
        // 写入音频媒体
        permissionTexts.put(
            "android.permission.WRITE_MEDIA_AUDIO",
            new String[]{"写入音频媒体", "仅允许写入音频文件"});
        // 蓝牙扫描
        permissionTexts.put(
            "android.permission.BLUETOOTH_SCAN",
            new String[]{"蓝牙扫描", "允许扫描附近的蓝牙设备"});
        // 蓝牙广播
        permissionTexts.put(
            "android.permission.BLUETOOTH_ADVERTISE",
            new String[]{"蓝牙广播", "允许通过蓝牙向外广播数据"});
        // 蓝牙连接
        permissionTexts.put(
            "android.permission.BLUETOOTH_CONNECT",
            new String[]{"蓝牙连接", "允许连接到已配对的蓝牙设备"});
        // 蓝牙特权
        permissionTexts.put(
            "android.permission.BLUETOOTH_PRIVILEGED",
            new String[]{"蓝牙特权访问", "允许访问蓝牙设备的特权功能"});
        // 调度精确闹钟
        permissionTexts.put(
            "android.permission.SCHEDULE_EXACT_ALARM",
            new String[]{"调度精确闹钟", "允许应用设置精确到毫秒级的闹钟"});
        // 使用精确闹钟
        permissionTexts.put(
            "android.permission.USE_EXACT_ALARM",
            new String[]{"使用精确闹钟", "允许应用设置不受系统优化影响的精确闹钟"});
        // 活动识别
        permissionTexts.put(
            "android.permission.ACTIVITY_RECOGNITION",
            new String[]{"活动识别", "允许应用识别用户的物理活动"});
        // 后台身体传感器
        permissionTexts.put(
            "android.permission.BODY_SENSORS_BACKGROUND",
            new String[]{"后台身体传感器", "允许应用在后台访问身体传感器"});
        // 发送通知
        permissionTexts.put(
            "android.permission.POST_NOTIFICATIONS",
            new String[]{"发送通知", "允许应用发送通知（需动态申请）"});
        // 通知监听服务
        permissionTexts.put(
            "android.permission.NOTIFICATION_LISTENER_SERVICE",
            new String[]{"通知监听服务", "允许应用监听和读取系统通知"});
        // 请求删除应用
        permissionTexts.put(
            "android.permission.REQUEST_DELETE_PACKAGES",
            new String[]{"请求卸载应用", "允许应用请求卸载其他应用"});
        // 访问通知策略
        permissionTexts.put(
            "android.permission.ACCESS_NOTIFICATION_POLICY",
            new String[]{"访问通知政策", "允许应用修改通知静音、优先级等政策"});

        // 内部网络连接
        permissionTexts.put(
            "android.permission.CONNECTIVITY_INTERNAL",
            new String[]{"内部网络连接", "允许访问系统内部网络连接"});
        // 挂载/卸载文件系统
        permissionTexts.put(
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            new String[]{"挂载/卸载文件系统", "允许挂载或卸载外部存储设备的文件系统，仅系统应用可用"});
        // 格式化文件系统
        permissionTexts.put(
            "android.permission.FORMAT_FILESYSTEMS",
            new String[]{"格式化文件系统", "允许格式化存储设备（如SD卡），仅系统应用可用"});
        // 写入媒体存储
        permissionTexts.put(
            "android.permission.WRITE_MEDIA_STORAGE",
            new String[]{"写入媒体存储", "允许修改媒体存储底层配置，仅系统应用可用"});
        // 重启设备
        permissionTexts.put(
            "android.permission.REBOOT",
            new String[]{"重启设备", "允许重启设备，仅系统应用或系统签名应用可用"});
        // 关闭设备
        permissionTexts.put(
            "android.permission.SHUTDOWN",
            new String[]{"关闭设备", "允许关闭设备电源，仅系统应用可用"});
        // 设备电源控制
        permissionTexts.put(
            "android.permission.DEVICE_POWER",
            new String[]{"设备电源控制", "允许控制设备电源管理功能，仅系统应用可用"});
        // 修改电话状态
        permissionTexts.put(
            "android.permission.MODIFY_PHONE_STATE",
            new String[]{"修改电话状态", "允许修改设备电话状态（信号、网络类型等），仅系统应用可用"});
        // 安装应用
        permissionTexts.put(
            "android.permission.INSTALL_PACKAGES",
            new String[]{"安装应用", "允许直接安装应用，无需用户确认，仅系统应用可用"});
        // 删除应用
        permissionTexts.put(
            "android.permission.DELETE_PACKAGES",
            new String[]{"删除应用", "允许直接卸载应用，无需用户确认，仅系统应用可用"});
        // 写入安全设置
        permissionTexts.put(
            "android.permission.WRITE_SECURE_SETTINGS",
            new String[]{"写入安全设置", "允许修改系统安全相关设置，仅系统应用或特殊授权应用可用"});
        // 读取安全设置
        permissionTexts.put(
            "android.permission.READ_SECURE_SETTINGS",
            new String[]{"读取安全设置", "允许读取系统安全相关设置，仅系统应用可用"});
        // 修改系统配置
        permissionTexts.put(
            "android.permission.CHANGE_CONFIGURATION",
            new String[]{"修改系统配置", "允许修改系统全局配置（如屏幕方向、语言），仅系统应用可用"});
        // 电池统计信息访问
        permissionTexts.put(
            "android.permission.BATTERY_STATS",
            new String[]{"电池统计信息访问", "允许访问详细电池使用统计数据，主要供系统电池管理应用使用"});
        // 应用使用统计
        permissionTexts.put(
            "android.permission.PACKAGE_USAGE_STATS",
            new String[]{"应用使用统计", "允许访问应用使用时长等统计信息，需用户手动授权"});
        // 禁用相机
        permissionTexts.put(
            "android.permission.CAMERA_DISABLE",
            new String[]{"禁用相机", "允许禁用设备相机硬件，仅系统应用可用"});
        // 控制振动器
        permissionTexts.put(
            "android.permission.CONTROL_VIBRATOR",
            new String[]{"控制振动器", "允许底层控制设备振动器，仅系统应用可用"});
        // 访问硬件属性
        permissionTexts.put(
            "android.permission.ACCESS_HARDWARE_PROPERTIES",
            new String[]{"访问硬件属性", "允许读取硬件设备底层属性，仅系统应用可用"});
        // 内部网络连接
        permissionTexts.put(
            "android.permission.CONNECTIVITY_INTERNAL",
            new String[]{"内部网络连接", "允许访问系统内部网络连接管理，仅系统应用可用"});
        // 管理VPN
        permissionTexts.put(
            "android.permission.MANAGE_VPN",
            new String[]{"管理VPN", "允许管理系统VPN连接，仅系统应用可用"});
        // 更改网络状态
        permissionTexts.put(
            "android.permission.CHANGE_NETWORK_STATE",
            new String[]{"更改网络状态", "允许修改网络连接状态，部分设备上普通应用无法获取描述"});
        // 显示悬浮窗
        permissionTexts.put(
            "android.permission.SYSTEM_ALERT_WINDOW",
            new String[]{"显示悬浮窗", "允许在其他应用上方显示窗口，部分系统中描述获取受限"});
        // 恢复出厂设置
        permissionTexts.put(
            "android.permission.MASTER_CLEAR",
            new String[]{"恢复出厂设置", "允许执行恢复出厂设置操作，仅系统应用可用"});
        // 读取帧缓冲区
        permissionTexts.put(
            "android.permission.READ_FRAME_BUFFER",
            new String[]{"读取帧缓冲区", "允许访问屏幕帧缓冲区（截图底层数据），仅系统应用可用"});
    }

    /**
     * Only delegates to the base class; the switch has no cases, so this screen adds no per-view
     * click handling here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            default:
                break;

        }
    }

    /**
     * 功能: 用于读取来自意图的参数值
     * 
     */
    private void readIntentExtras() {
        // getIntent may be null, so it is checked before the extra is read; if the check fails,
        // permissionsJson stays null.
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields null, which showPermissions treats the same as an empty list.
            permissionsJson = intent.getStringExtra("permissionsJson");
        }
    }

    /**
     * Adds nothing beyond the super call, so closing this screen behaves exactly as in the base
     * activity.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Supplies the layout resource for this screen. It must contain the permissions_layout and
     * back views that bindViews looks up.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_tencnet_game_permissions;
    }
}
