/*
 * Stores a device type number per device name as a JSON list in the default preferences, and shows
 * a full-screen popup for changing it. saveDeviceType and getDeviceType share one preference key.
 * Saving reads the whole list, drops the old entry for the name, appends the new one and writes
 * the list back. Reading scans the stored list for the name. toggleDeviceTypeSettings keeps one
 * popup in a static field, so a second call closes the open popup instead of stacking another.
 */
package com.dortabex.center.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.widget.DeviceTypeSettingView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DeviceTypeUtils {

    /**
     * In-memory copy of the stored list. It is replaced whenever the preference parses to a
     * non-null list; otherwise it keeps the entries from earlier saves in this process.
     */
    private static List<DeviceTypeItem> deviceTypeList = new ArrayList<>();
    private static PopupWindow popupWindow;

    public static void saveDeviceType(String name, int type) {
        // Gson returns null for the empty default, so a save with nothing stored yet starts from
        // the in-memory list.
        List<DeviceTypeItem> stored = new Gson().fromJson(DefaultPrefs.getInstance().getString("device_name_type", ""), new TypeToken<List<DeviceTypeItem>>() {
        }.getType());
        if (stored != null) {
            deviceTypeList = stored;
        }
        DeviceTypeItem removeDeviceType = null;
        // The loop keeps the last entry with this name and only that one is removed. The new item
        // goes to the end, so a re-saved name moves to the tail of the list.
        for (DeviceTypeItem deviceTypeItem : deviceTypeList) {
            if (name.equals(deviceTypeItem.getName())) {
                removeDeviceType = deviceTypeItem;
            }
        }
        if (removeDeviceType != null) {
            deviceTypeList.remove(removeDeviceType);
        }
        DeviceTypeItem item = new DeviceTypeItem(name, type);
        deviceTypeList.add(item);
        Gson gson = new Gson();
        String list = gson.toJson(deviceTypeList);
        DefaultPrefs.getInstance().putString("device_name_type", list);
    }

    /**
     * Returns the type of the first stored entry whose name equals the argument, or -1 when
     * nothing is stored or no entry matches; name must not be null because equals is called on it.
     */
    public static int getDeviceType(String name) {
        String listStr = DefaultPrefs.getInstance().getString("device_name_type", "");
        Gson gson = new Gson();
        List<DeviceTypeItem> list = gson.fromJson(listStr, new TypeToken<List<DeviceTypeItem>>() {
        }.getType());
        if (list != null) {
            for (DeviceTypeItem item : list) {
                if (name.equals(item.getName())) {
                    return item.getType2();
                }
            }
        }
        return -1;
    }

    //显示手柄类型切换的设置窗口
    public static void toggleDeviceTypeSettings(Activity activity, final GameInfoList gameInfoList) {
        try {
            // A popup already on screen makes this call a toggle-off. It is dismissed but the
            // field stays set, and the next call sees isShowing false and builds a new popup.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return;
            }
            DeviceTypeSettingView deviceTypeSettingView = new DeviceTypeSettingView(activity, activity.getWindow().getDecorView(), gameInfoList);
            popupWindow = new PopupWindow(deviceTypeSettingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            enableLayoutInScreen(popupWindow);
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            //页面消失监听， 及时释放 popupWindow
            deviceTypeSettingView.setCloseListener(new DeviceTypeSettingView.CloseListener() {
                @Override
                public void onClose(View view) {
                    try {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通过反射让popWindow可以布局到整个屏幕
    public static void enableLayoutInScreen(PopupWindow popupWindow) {
        // On API 21 and above, sets the private PopupWindow flag that lets the window extend over
        // the whole screen. If the field is absent or not writable, the error is printed and the
        // popup keeps its normal bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Class<PopupWindow> clazz = PopupWindow.class;
            try {
                Field mLayoutInScreen = clazz.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Element of the stored JSON list. Gson reads and writes the name and type fields by their
     * field names, so renaming them changes the stored keys and older entries would load with
     * empty values.
     */
    static class DeviceTypeItem {
        private String name;
        private int type;

        public DeviceTypeItem(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType2() {
            return type;
        }
    }
}
