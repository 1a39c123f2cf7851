/*
 * Builds fixed catalogues of list entries, each a set of icon, color or text values paired with a
 * numeric code, and hands out adjusted copies of them. The private constructor fills six base
 * lists once per instance, and create() is the only way to get an instance from outside. Each
 * cached getter copies its base list, returns the copy unchanged for a null or empty key, and
 * otherwise may add entries depending on whether the key contains "T9" and, for buttons, on the
 * type value. The input, rocker, vibration and tool getters build their lists from scratch on
 * every call instead. Handle titles are read through ZApplication.getAppContext(), so that context
 * must exist before create() runs.
 */
package com.dortabex.center.application;

import android.text.TextUtils;

import com.dortabex.center.R;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.bean.CustomKeyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一管理各种映射item
 */

public class MappingItemFactory {

    /**
     * Base list behind getHandleItems: eight text entries with codes 1 to 8, the only base list
     * built with true as the last constructor argument.
     */
    private List<BaseItemBean> handleItems;

    /**
     * Fourteen entries, each with a normal icon, a red icon and a code; the add order here is the
     * order getButtonItems starts from, and the last two use the negative codes -10001 and -10002.
     */
    private List<BaseItemBean> buttonItems;

    /**
     * Holds the same fourteen codes as buttonItems in the same order, but with only the normal
     * icon; getCustomKeyItems appends 198 and 199 just as getButtonItems does, so when changing
     * one list check the other to keep their codes matching.
     */
    private List<CustomKeyBean> customKeyItems;

    /**
     * Twelve icon entries coded 1 to 12 in list order, so in the base list a code minus one is its
     * index, for example code 5 sits at index 4.
     */
    private List<BaseItemBean> kinectItems;

    /**
     * Six text entries coded 1 to 6, again with each code equal to its index plus one.
     */
    private List<BaseItemBean> modeItems;

    /**
     * Seventeen entries coded 1 to 17, each pairing a background value with a check image.
     */
    private List<BaseItemBean> lightItems;


    /**
     * Private, so instances come only from create(); every base list is filled before the
     * constructor returns, so no getter ever reads a null base list.
     */
    private MappingItemFactory() {
        initItems();
    }

    /**
     * Builds a new factory on every call, so each call rebuilds all six base lists and resolves
     * the eight handle titles again; a caller that needs the lists often can keep one instance.
     */
    public static MappingItemFactory create() {
        return new MappingItemFactory();
    }

    /**
     * No list here depends on another, so the order of the blocks is free, but the order of add
     * calls inside a block is exactly the order getters return.
     */
    private void initItems() {

        buttonItems = new ArrayList<>();
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_a,R.mipmap.icon_pc_set_a_red,96,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_b,R.mipmap.icon_pc_set_b_red,97,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_x,R.mipmap.icon_pc_set_x_red,99,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_y,R.mipmap.icon_pc_set_y_red,100,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_up,R.mipmap.icon_pc_set_up_red,19,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_down,R.mipmap.icon_pc_set_down_red,20,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_left,R.mipmap.icon_pc_set_left_red,21,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_right,R.mipmap.icon_pc_set_right_red,22,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_lb,R.mipmap.icon_pc_set_lb_red,102,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_lt,R.mipmap.icon_pc_set_lt_red,104,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_rb,R.mipmap.icon_pc_set_rb_red,103,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_rt,R.mipmap.icon_pc_set_rt_red,105,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_ls,R.mipmap.icon_pc_set_ls_red,  -10001,false));
        buttonItems.add(new BaseItemBean(R.mipmap.icon_pc_set_rs,R.mipmap.icon_pc_set_rs_red,  -10002,false));

        customKeyItems = new ArrayList<>();
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_a,96));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_b,97));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_x,99));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_y,100));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_up,19));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_down,20));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_left,21));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_right,22));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_lb,102));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_lt,104));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_rb,103));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_rt,105));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_ls,  -10001));
        customKeyItems.add(new CustomKeyBean(R.mipmap.icon_pc_set_rs,  -10002));

        kinectItems = new ArrayList<>();
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_updown,1,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_rightleft,2,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_up,3,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_left1,4,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_down,5,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_right1,6,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_front1,7,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_front,8,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_back1,9,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_back,10,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_right,11,false));
        kinectItems.add(new BaseItemBean(R.mipmap.icon_kinect_left,12,false));

        modeItems = new ArrayList<>();
        modeItems.add(new BaseItemBean("默认",1,false));
        modeItems.add(new BaseItemBean("延迟",2,false));
        modeItems.add(new BaseItemBean("即时",3,false));
        modeItems.add(new BaseItemBean("高性能",4,false));
        modeItems.add(new BaseItemBean("平滑",5,false));
        modeItems.add(new BaseItemBean("自定义",6,false));

        // Titles are resolved from string resources once, at build time, so a locale change after
        // create() shows only in a factory created afterwards.
        handleItems = new ArrayList<>();
        handleItems.add(new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_test),"",R.mipmap.pc_handle_img_test, 1,true));
        handleItems.add(new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_kinect),"关闭",R.mipmap.pc_handle_img_kinect, 2,true));
        handleItems.add(new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_sensitivity),"默认",R.mipmap.pc_handle_img_sensitivity,3,true));
        handleItems.add(new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_shake),"3档",R.mipmap.pc_handle_img_shake, 4,true));
        handleItems.add(new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_light),"",R.mipmap.pc_handle_img_light, 5,true));
        handleItems.add(new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_frequency),"中频",R.mipmap.pc_handle_img_frequency, 6,true));
        handleItems.add(new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_custom),"",R.mipmap.pc_handle_img_custom,7,true));
        handleItems.add(new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_dormancy),"",R.mipmap.pc_handle_img_dormancy, 8,true));


        lightItems = new ArrayList<>();
        // Index 0 differs from the rest: it passes an icon where the other sixteen pass a color
        // resource, and pairs with the gray check image instead of the white one.
        lightItems.add(new BaseItemBean(R.mipmap.lights_white_back,R.mipmap.lights_checked_img_gray,1,false));
        lightItems.add(new BaseItemBean(R.color.color_E50019,R.mipmap.lights_checked_img_white,2,false));
        lightItems.add(new BaseItemBean(R.color.color_EC4115,R.mipmap.lights_checked_img_white,3,false));
        lightItems.add(new BaseItemBean(R.color.color_F77E0B,R.mipmap.lights_checked_img_white, 4,false));
        lightItems.add(new BaseItemBean(R.color.color_FFD400,R.mipmap.lights_checked_img_white, 5,false));

        lightItems.add(new BaseItemBean(R.color.color_BFCE18,R.mipmap.lights_checked_img_white, 6,false));
        lightItems.add(new BaseItemBean(R.color.color_8ABB2A,R.mipmap.lights_checked_img_white, 7,false));
        lightItems.add(new BaseItemBean(R.color.color_45A735,R.mipmap.lights_checked_img_white, 8,false));
        lightItems.add(new BaseItemBean(R.color.color_3BAF8A,R.mipmap.lights_checked_img_white, 9,false));
        lightItems.add(new BaseItemBean(R.color.color_00B3CF,R.mipmap.lights_checked_img_white, 10,false));

        lightItems.add(new BaseItemBean(R.color.color_00A1ED,R.mipmap.lights_checked_img_white, 11,false));
        lightItems.add(new BaseItemBean(R.color.color_007FCD,R.mipmap.lights_checked_img_white, 12,false));
        lightItems.add(new BaseItemBean(R.color.color_0060AF,R.mipmap.lights_checked_img_white, 13,false));
        lightItems.add(new BaseItemBean(R.color.color_333E92,R.mipmap.lights_checked_img_white, 14,false));
        lightItems.add(new BaseItemBean(R.color.color_511F7F,R.mipmap.lights_checked_img_white, 15,false));

        lightItems.add(new BaseItemBean(R.color.color_76187E,R.mipmap.lights_checked_img_white, 16,false));
        lightItems.add(new BaseItemBean(R.color.color_E0007A,R.mipmap.lights_checked_img_white, 17,false));

    }



    /**
     * Passes 1000 as the type; every one-argument getter in this class uses the same default.
     */
    public List<BaseItemBean> getHandleItems(String controllerKey) {
        return getHandleItems(controllerKey, 1000);
    }


    /**
     * Copies handleItems into a new ArrayList before any change, so edits to the result never
     * reach the base list; a null or empty key returns the eight base entries as they are.
     */
    public List<BaseItemBean> getHandleItems(String controllerKey, int type) {
        List<BaseItemBean> items=new ArrayList<>(handleItems);

        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }


        if (!controllerKey.contains("T9") && controllerKey.contains("T9")) {  //t9
            //替换声音位置
            items.set(5, new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_sound),"",R.mipmap.pc_handle_img_sound, 9, true));//声音
            //加入AI语音项
            items.add(6, new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_ai_custom), "",R.mipmap.pc_handle_img_ai_custom,10, true));//AI语音自定义
            items.add(8,new BaseItemBean(ZApplication.getAppContext().getString(R.string.pc_handle_text_mouse),"",R.mipmap.pc_handle_img_mouse, 11,true));//鼠标
        }

        return items;
    }

    /**
     * Starts from a copy of the fourteen base buttons. A key containing "T9" appends codes 198 and
     * 199, and type 4000 then appends 985 and 654. Example: key "T9" with type 4000 gives 14 + 2 +
     * 2 = 18 entries ending 198, 199, 985, 654, while any other non-empty key with type 1000 gives
     * the base 14.
     */
    public List<BaseItemBean> getButtonItems(String controllerKey, int type) {

        // The copy keeps buttonItems untouched, so additions below apply to this call only; adding
        // to the shared list instead would make it grow on each repeated call.
        List<BaseItemBean> items=new ArrayList<>(buttonItems);

        // TextUtils.isEmpty treats null and "" alike, so neither reaches contains() and a null key
        // causes no NullPointerException.
        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        // contains() matches the substring anywhere, so a key such as "AT9B" qualifies as well as
        // "T9".
        if(controllerKey.contains("T9")){

            items.add(new BaseItemBean(R.mipmap.icon_pc_set_m1,R.mipmap.icon_pc_set_m1_red,198,false));
            items.add(new BaseItemBean(R.mipmap.icon_pc_set_m2,R.mipmap.icon_pc_set_m2_red,199,false));

        } else if(controllerKey.contains("T9")){

            items.add(new BaseItemBean(R.mipmap.icon_pc_set_m1,R.mipmap.icon_pc_set_m1_red,198,false));
            items.add(new BaseItemBean(R.mipmap.icon_pc_set_m2,R.mipmap.icon_pc_set_m2_red,199,false));
            items.add(new BaseItemBean(R.mipmap.icon_pc_set_m3,R.mipmap.icon_pc_set_m3_red,200,false));
            items.add(new BaseItemBean(R.mipmap.icon_pc_set_m4,R.mipmap.icon_pc_set_m4_red,201,false));
            items.add(new BaseItemBean(R.mipmap.icon_pc_set_m5,R.mipmap.icon_pc_set_m5_red,202,false));
            items.add(new BaseItemBean(R.mipmap.icon_pc_set_m6,R.mipmap.icon_pc_set_m6_red,203,false));

        }

        // Checked after and apart from the key branch, so these two codes always come last; with
        // an empty key the method has already returned and type 4000 adds nothing.
        if(type==4000){

            //拍摄按键
            items.add(new BaseItemBean(R.mipmap.icon_pc_set_capture,R.mipmap.icon_pc_set_capture_red,985,false));
            //Home按键
            items.add(new BaseItemBean(R.mipmap.icon_pc_set_home,R.mipmap.icon_pc_set_home_red,654,false));

        }


        return items;
    }

    /**
     * Delegates with the default type 1000.
     */
    public List<CustomKeyBean> getCustomKeyItems(String controllerKey) {
        return getCustomKeyItems(controllerKey, 1000);
    }

    /**
     * Same steps as getButtonItems on the single-icon list: a key containing "T9" yields 16
     * entries ending in codes 198 and 199, and any other non-empty key yields the base 14.
     */
    public List<CustomKeyBean> getCustomKeyItems(String controllerKey, int type) {

        // Copied for the same reason as in getButtonItems, so the appended entries never leak into
        // customKeyItems.
        List<CustomKeyBean> items=new ArrayList<>(customKeyItems);

        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){

            items.add(new CustomKeyBean(R.mipmap.icon_pc_set_m1,198));
            items.add(new CustomKeyBean(R.mipmap.icon_pc_set_m2,199));

        } else if(controllerKey.contains("T9")){

            items.add(new CustomKeyBean(R.mipmap.icon_pc_set_m1, 198));
            items.add(new CustomKeyBean(R.mipmap.icon_pc_set_m2, 199));
            items.add(new CustomKeyBean(R.mipmap.icon_pc_set_m3, 200));
            items.add(new CustomKeyBean(R.mipmap.icon_pc_set_m4, 201));
            items.add(new CustomKeyBean(R.mipmap.icon_pc_set_m5, 202));
            items.add(new CustomKeyBean(R.mipmap.icon_pc_set_m6, 203));

        }

        return items;
    }

    public List<BaseItemBean> getKinectItems(String controllerKey) {
        return getKinectItems(controllerKey, 1000);
    }


    /**
     * Returns a fresh copy of kinectItems, so callers may reorder or remove entries without
     * touching the base list.
     */
    public List<BaseItemBean> getKinectItems(String controllerKey, int type) {

        List<BaseItemBean> items = new ArrayList<>(kinectItems);
        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){


        }

        return items;
    }

    public List<BaseItemBean> getModeItems(String controllerKey) {
        return getModeItems(controllerKey, 1000);
    }



    /**
     * Returns a fresh copy of the six mode entries, leaving modeItems unchanged whatever the
     * caller does with the result.
     */
    public List<BaseItemBean> getModeItems(String controllerKey, int type) {
        List<BaseItemBean> items = new ArrayList<>(modeItems);
        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){




        }
        return items;

    }

    public List<BaseItemBean> getLightItems(String controllerKey) {
        return getLightItems(controllerKey, 1000);
    }


    /**
     * Returns a fresh copy of the seventeen light entries; the beans inside are the same objects
     * as in lightItems, since the ArrayList copy is shallow.
     */
    public List<BaseItemBean> getLightItems(String controllerKey, int type) {
        List<BaseItemBean> items = new ArrayList<>(lightItems);
        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){


        }
        return items;
    }

    public List<BaseItemBean> getInputItems(String controllerKey) {
        return getInputItems(controllerKey, 1000);
    }


    /**
     * Unlike the cached getters, this creates five new text entries coded 1 to 5 on each call, so
     * beans returned by two calls are never the same objects.
     */
    public List<BaseItemBean> getInputItems(String controllerKey, int type) {
        List<BaseItemBean> items = new ArrayList<>();
        items.add(new BaseItemBean("左摇杆",1,false));
        items.add(new BaseItemBean("右摇杆",2,false));
        items.add(new BaseItemBean("鼠标移动",3,false));
        items.add(new BaseItemBean("鼠标滚轮",4,false));
        items.add(new BaseItemBean("按键",5,false));

        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){


        }

        return items;
    }

    public List<BaseItemBean> getRockerDirectionItems(String controllerKey) {
        return getRockerDirectionItems(controllerKey, 1000);
    }



    /**
     * Creates four icon entries coded 1 to 4 on each call, in the order listed.
     */
    public List<BaseItemBean> getRockerDirectionItems(String controllerKey, int type) {
        List<BaseItemBean> items = new ArrayList<>();
        items.add(new BaseItemBean(R.mipmap.rocker_mapping_up,1,false));
        items.add(new BaseItemBean(R.mipmap.rocker_mapping_down,2,false));
        items.add(new BaseItemBean(R.mipmap.rocker_mapping_left,3,false));
        items.add(new BaseItemBean(R.mipmap.rocker_mapping_right,4,false));

        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){


        }

        return items;
    }

    public List<BaseItemBean> getRockerLevelItems(String controllerKey) {
        return getRockerLevelItems(controllerKey, 1000);
    }

    /**
     * Creates three icon entries coded 1 to 3 on each call.
     */
    public List<BaseItemBean> getRockerLevelItems(String controllerKey, int type) {
        List<BaseItemBean> items = new ArrayList<>();
        items.add(new BaseItemBean(R.mipmap.rocker_mapping_l,1,false));
        items.add(new BaseItemBean(R.mipmap.rocker_mapping_m,2,false));
        items.add(new BaseItemBean(R.mipmap.rocker_mapping_h,3,false));

        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){


        }

        return items;
    }



    public List<BaseItemBean> getVibrationItems(String controllerKey) {
        return getVibrationItems(controllerKey, 1000);
    }



    /**
     * Creates five text entries coded 1 to 5 on each call; the texts are literals, not string
     * resources, so they do not follow the device language.
     */
    public List<BaseItemBean> getVibrationItems(String controllerKey, int type) {
        List<BaseItemBean> items = new ArrayList<>();
        items.add(new BaseItemBean("游戏触发左右握把和扳机同时震动",1,false));
        items.add(new BaseItemBean("游戏触发左握把和左扳机同时震动",2,false));
        items.add(new BaseItemBean("游戏触发右握把和右扳机同时震动",3,false));
        items.add(new BaseItemBean("扳机行程触发震动强度由弱到强",4,false));
        items.add(new BaseItemBean("达到自定义扳机行程数值时震动",5,false));

        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){


        }

        return items;
    }




    public List<BaseItemBean> getToolItems(String controllerKey) {
        return getToolItems(controllerKey, 1000);
    }



    /**
     * Creates five text entries coded 1 to 5 on each call, again from literal strings.
     */
    public List<BaseItemBean> getToolItems(String controllerKey, int type) {
        List<BaseItemBean> items = new ArrayList<>();
        items.add(new BaseItemBean("屏幕捕捉",1,false));
        items.add(new BaseItemBean("游戏加速",2,false));
        items.add(new BaseItemBean("手柄助手",3,false));
        items.add(new BaseItemBean("游戏攻略",4,false));
        items.add(new BaseItemBean("屏幕录制",5,false));

        if (TextUtils.isEmpty(controllerKey)) {
            return items;
        }

        if(controllerKey.contains("T9")){


        }

        return items;
    }


}
