/*
 * Shows a live tester for a game controller's keys beside a two-column grid of remappable key
 * entries. Input arrives by two routes, Android key and generic motion events and GATT joystick
 * events posted on the Otto bus, and both look up the target widget in pcCheck by key code. The
 * tester layout is rebuilt when the handle type in AppState.userIdText changes, checked on resume,
 * on input device add or removal, and on Bluetooth state and firmware events. onResume and onPause
 * pair notification refresh with the direction-mode inject settings, and the device listener
 * registered before the content view is set is unregistered in onDestroy.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.bean.CustomKeyBean;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BtStateChangedEvent;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.SubClassChangeEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.JoystickDpadDiffView;
import com.dortabex.center.ui.widget.JoystickDpadH1View;
import com.dortabex.center.ui.widget.JoystickDpadT1View;
import com.dortabex.center.ui.widget.JoystickDpadView;
import com.dortabex.center.ui.widget.JoystickTextView;
import com.dortabex.center.ui.widget.JoystickView;
import com.dortabex.center.ui.widget.SlideDiscGroupView;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.PcHandleDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

/**
 * PC手柄按键自定义界面
 * 用户在此界面可以查看和修改手柄按键映射。
 * 默认使用 check_default_layout 显示普通手柄按键，
 * 若当前手柄类型包含 T9，则切换为 check_axl2pro_layout。
 */
@SuppressLint("NewApi")
public class PCHandlerCustomActivity extends BaseFragmentActivity
        implements InputManager.InputDeviceListener, View.OnClickListener {

    private InputManager mInputManager;
    private GattManager gattManager;
    private RecyclerView pcHandleRecycler;
    private SimpleAdapter<CustomKeyBean> adapter;
    /**
     * Backs the adapter and is read by the item click callbacks by adapter position; restore
     * replaces the whole list, so callbacks then index the new one.
     */
    private List<CustomKeyBean> lists;
    /**
     * 设备切换中的遮罩
     */
    private RelativeLayout progressLayout;
    /**
     * 实际按键盘展示容器，会在不同设备下动态填充
     */
    private RelativeLayout contentLayout;
    /**
     * Handle type the current tester layout was built for; starting empty makes the first
     * non-empty type always trigger a rebuild.
     */
    private String checkType = "";
    /**
     * Created on the first item click and reused for every later click, so its items are loaded
     * only once.
     */
    private PcHandleDialog pcHandleDialog;
    /**
     * 按键码到视图的映射，便于 dispatchKey/GenericMotionEvent 事件快速定位目标控件。
     */
    private SparseArray<Object> pcCheck = new SparseArray<>();

    /**
     * 同步注入状态，并注册 {@link InputManager} 以感知外设增删事件。
     */
    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        gattManager = GattManager.getInstance();
        gattManager.syncInjectState();
        mInputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        // A null handler makes Android deliver the add, remove and change callbacks on the looper
        // of the calling thread, here the main thread.
        mInputManager.registerInputDeviceListener(this, null);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        progressLayout = (RelativeLayout) findView(R.id.progress_layout);
        contentLayout = (RelativeLayout) findView(R.id.layout);
        findViewAttachOnclick(R.id.novice_back);
        findViewAttachOnclick(R.id.custom_restore);
        pcHandleRecycler = (RecyclerView) findView(R.id.pc_handle_recycler);
        setAdapter();
        initViews();
    }

    /**
     * 组装设备名称并刷新设备信息。
     */
    private void initViews() {
        // Keeps only the text between the first and second underscore, so a model of "AB_CD_EF"
        // gives "CD"; a model without an underscore is kept whole.
        String type = DeviceUtils.getDeviceModel();
        if (type.contains("_")) {
            type = type.split("_")[1];
        }

        String deviceName = DeviceUtils.getDeviceBrand() + "-" + type;
        refreshDeviceInfo(null);
    }


    /**
     * 加载按键配置列表并绑定到 RecyclerView。
     */
    private void setAdapter() {
        // Key entries are loaded for the current handle type, the same value that picks the tester
        // layout.
        lists = MappingItemFactory.create().getCustomKeyItems(AppState.userIdText);
        adapter = new SimpleAdapter<CustomKeyBean>(getApplicationContext(), R.layout.item_pc_handle_custom, lists) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, CustomKeyBean bean, int position) {
                holder.setImageResource(R.id.item_custom_img, bean.getItemImg());
                // The red image shows the checked image only when the entry is remapped (changed
                // key code differs from its own type) and a checked image exists; otherwise both
                // images show the base image.
                if (bean.getItemType() != bean.getChangeKeyCode()) {
                    if (bean.getItemCheckedImg() != 0){
                        holder.setImageResource(R.id.item_custom_img_red, bean.getItemCheckedImg());
                    } else {
                        holder.setImageResource(R.id.item_custom_img_red, bean.getItemImg());
                    }
                } else {
                    holder.setImageResource(R.id.item_custom_img_red, bean.getItemImg());
                }
                holder.setOnClickListener(R.id.item_custom_img_red, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dialog setup happens once; a later change of AppState.userIdText does
                        // not reload its items.
                        if (pcHandleDialog == null) {
                            pcHandleDialog = new PcHandleDialog(PCHandlerCustomActivity.this);
                            pcHandleDialog.loadItems(AppState.userIdText, 4000);
                        }
                        // Preselects the key this entry is currently mapped to, so reopening shows
                        // the last choice.
                        pcHandleDialog.selectItemByType(lists.get(position).getChangeKeyCode());

                        // The listener is replaced on every click, so callbacks always write to
                        // the entry that opened the dialog.
                        pcHandleDialog.setSelectListener(new ItemSelectCallback() {
                            @Override
                            public void onSelected(BaseItemBean item) {
                                // This item type opens the macro editor and does not change the
                                // entry's mapping.
                                if (item.getItemType() == 985) {
                                    Intent intent = new Intent(getApplicationContext(), PCHandlerEditMacroActivity.class);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onItemSelected(BaseItemBean item, int type) {
                                // A null item leaves the entry unchanged; otherwise the entry is
                                // marked changed and the whole grid is redrawn so its red image
                                // updates.
                                if (item != null) {
                                    CustomKeyBean b = lists.get(position);
                                    b.setItemCheck(true);
                                    b.setChangeKeyCode(item.getItemType());
                                    b.setItemCheckedImg(item.getItemCheckedImg());
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        });
                        pcHandleDialog.show(getWindow().getDecorView());
                    }
                });
            }
        };
        // Two columns of entries.
        pcHandleRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        pcHandleRecycler.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is checked before notifications are turned on, so incoming GATT key events
        // find the views of the current handle type in pcCheck.
        changeDeviceType();
        GattManager.getInstance().refreshNotification(true);
        setCheckDirection(true);
    }

    /**
     * 方向模式下，进入界面时关闭注入标志，退出界面时发送模式复位。
     */
    private void setCheckDirection(boolean flag) {
        // Does nothing outside direction mode, so the inject flag and AppState.featureEnabled are
        // then untouched by resume and pause.
        if (BluetoothDeviceUtils.isDirectionMode()) {
            LogUtils2.writeMappingLog("checkDIR " + flag);
            if (flag) {
                GattManager.getInstance().sendInjectFlag(false);
                AppState.featureEnabled = false;
            } else {
                GattManager.getInstance().sendModeReset();
                AppState.featureEnabled = true;
            }

        }
    }

    /**
     * 当前手柄类型标识，决定使用普通布局还是 T9 布局。
     */
    public String getCurrentHandleType() {
        return AppState.userIdText;
    }

    /**
     * Rebuilds the tester only when the type is non-empty and differs from checkType; an empty
     * type keeps the old layout and its map.
     */
    private void changeDeviceType() {
        String type = getCurrentHandleType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (!checkType.equals(type)) {
            checkType = type;
            // Hides the switching overlay once a real type is known, before the new layout is
            // built.
            progressLayout.setVisibility(View.GONE);
            rebuildCheckLayout();
        }
    }

    /**
     * Views and map entries are cleared first so no key code still points to a view from the
     * previous layout.
     */
    private void rebuildCheckLayout() {
        contentLayout.removeAllViews();
        pcCheck.clear();
        // A substring match: any type containing "T9" anywhere gets the extended layout.
        if (checkType.contains("T9")) {
            bindAxl2ProKeys();
        } else {
            bindDefaultKeys();
        }
    }

    private void bindAxl2ProKeys() {
        // Passing contentLayout as root attaches the inflated views, so the lookups below must
        // follow the inflate to find them.
        LayoutInflater.from(this).inflate(R.layout.check_axl2pro_layout, contentLayout);
        // All four direction codes map to one D-pad view; the generic motion handler finds it
        // through the DPAD_DOWN entry.
        Object dpadView = findView(R.id.key_dpad);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_A, findView(R.id.key_a));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_B, findView(R.id.key_b));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_X, findView(R.id.key_x));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_Y, findView(R.id.key_y));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.key_lt));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.key_lb));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.key_rt));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_R1, findView(R.id.key_rb));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.key_start));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_SELECT, findView(R.id.key_select));
        // These four numeric codes are mapped only in this layout, so events carrying them are
        // ignored under the default layout.
        pcCheck.put(136, findView(R.id.key_turbo));
        pcCheck.put(137, findView(R.id.key_shift));
        pcCheck.put(198, findView(R.id.key_m1));
        pcCheck.put(199, findView(R.id.key_m2));
        Object rockerLTem = findView(R.id.rocker_l);
        Object rockerRTem = findView(R.id.rocker_r);
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_THUMBL, rockerLTem);
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_THUMBR, rockerRTem);
        // Two negative codes also map to the right and left rocker views, so GATT events carrying
        // them reach the same sticks as the thumb buttons.
        pcCheck.put(-10002, rockerRTem);
        pcCheck.put(-10001, rockerLTem);
    }

    /**
     * Same mapping as the extended layout minus its four extra numeric codes.
     */
    private void bindDefaultKeys() {
        LayoutInflater.from(this).inflate(R.layout.check_default_layout, contentLayout);
        Object dpadView = findView(R.id.key_dpad);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_UP, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadView);
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_A, findView(R.id.key_a));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_B, findView(R.id.key_b));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_X, findView(R.id.key_x));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_Y, findView(R.id.key_y));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_L2, findView(R.id.key_lt));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_L1, findView(R.id.key_lb));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_R2, findView(R.id.key_rt));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_R1, findView(R.id.key_rb));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_START, findView(R.id.key_start));
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_SELECT, findView(R.id.key_select));
        Object rockerLTem = findView(R.id.rocker_l);
        Object rockerRTem = findView(R.id.rocker_r);

        pcCheck.put(KeyEvent.KEYCODE_BUTTON_THUMBL, rockerLTem);
        pcCheck.put(KeyEvent.KEYCODE_BUTTON_THUMBR, rockerRTem);
        pcCheck.put(-10002, rockerRTem);
        pcCheck.put(-10001, rockerLTem);
    }


    @Override
    public void onInputDeviceAdded(int deviceId) {
        // Re-reads the handle type one second after a device is added instead of at once.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                changeDeviceType();
            }
        }, 1000L);
    }


    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // Removal is handled at once, with no delay.
        changeDeviceType();
    }


    @Override
    public void onInputDeviceChanged(int deviceId) {

    }


    @Subscribe
    public void WBluetoothStateRefresh(BtStateChangedEvent event) {
        // Bluetooth state changes are checked two seconds later.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                changeDeviceType();
            }
        }, 2000);
    }

    @Subscribe
    public void refreshDeviceInfo(BleINFChangeEvent event) {
    }

    @Subscribe
    public void FirNumChange(FirNumChangeEvent firNumChangeEvent){
        // Layout is checked at once; the direction-mode inject state and notifications are
        // reapplied one second later.
        changeDeviceType();
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                setCheckDirection(true);
                GattManager.getInstance().refreshNotification(true);
            }
        }, 1000);
    }

    @Subscribe
    public void dispatchGattEvent(GattJoystickEvent event) {
        // Events without a gamepad bean are dropped.
        GamepadBean bean = event.getGamepadBean();
        if (bean == null) {
            return;
        }
        LogUtils2.logInfo("---- dispatchGattEvent -= " + bean.getKeyCode()+" --Action-= "+bean.getAction());
        // An unmapped key code yields null, which matches no branch below, so the event is
        // ignored.
        Object view = pcCheck.get(bean.getKeyCode());
        if (view instanceof JoystickTextView) {
            JoystickTextView v = (JoystickTextView) view;
            v.setAction(bean.getAction());
        } else if (view instanceof JoystickDpadView) {
            JoystickDpadView v = (JoystickDpadView) view;
            v.setKeyState(bean.getKeyCode(), bean.getAction());
        }else if (view instanceof  JoystickDpadH1View){
            JoystickDpadH1View v = (JoystickDpadH1View) view;
            v.setKeyState(bean.getKeyCode(), bean.getAction());
        }else if (view instanceof JoystickDpadDiffView){
            JoystickDpadDiffView v = (JoystickDpadDiffView) view;
            v.setKeyState(bean.getKeyCode(), bean.getAction());
        }else if (view instanceof  JoystickDpadT1View){
            JoystickDpadT1View v = (JoystickDpadT1View) view;
            v.setKeyState(bean.getKeyCode(), bean.getAction());
        }
        else if (view instanceof JoystickView) {
            JoystickView v = (JoystickView) view;
            GamepadBean.Motion motion = bean.getMotion();
            if (motion != null) {
                v.setPosition(motion.getX(), motion.getY());
            } else {
                v.setAction(bean.getAction());
            }
        }else if(view instanceof  SlideDiscGroupView){
            SlideDiscGroupView v = (SlideDiscGroupView) view;
            // On a SlideDiscGroupView, THUMBR with motion carries axis data. Every other event is a key action.
            if (bean.getKeyCode()==KeyEvent.KEYCODE_BUTTON_THUMBR && bean.getMotion() != null){
                GamepadBean.Motion motion = bean.getMotion();
                v.moveContainer(motion.getX(), motion.getY());
            }else{
                v.setJoystickAction(bean.getKeyCode(), bean.getAction());
            }
        }
    }

    /**
     * 手柄子品类变化时重建按键布局。
     */
    @Subscribe
    public void subClassChange(SubClassChangeEvent event) {
        rebuildCheckLayout();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Only events whose source equals SOURCE_JOYSTICK exactly are handled here; any other
        // source value, including a combined one, goes to super.
        if (ev.getSource() == InputDevice.SOURCE_JOYSTICK) {
            LogUtils2.logInfo("---- dispatchGenericMotionEvent " + ev);
            // The D-pad view is looked up through the DPAD_DOWN entry, present in both layouts.
            Object dPadView = pcCheck.get(KeyEvent.KEYCODE_DPAD_DOWN);
            if (dPadView != null) {
                float dch = ev.getAxisValue(MotionEvent.AXIS_HAT_X);
                float dcv = ev.getAxisValue(MotionEvent.AXIS_HAT_Y);
                // 方向键位掩码：右 8、左 4、下 1、上 2
                int keyCode = 0;
                // Builds the mask from the hat axes, for example X at 1.0 and Y at -1.0 gives 8 |
                // 2 = 10 (right and up), and both at 0 gives 0 (released).
                if (dch == 1.0f) {
                    keyCode = 8;
                } else if (dch == -1.0f) {
                    keyCode = 4;
                }

                if (dcv == 1.0f) {
                    keyCode |= 1;
                } else if (dcv == -1.0f) {
                    keyCode |= 2;
                }

                // Each D-pad widget type takes the mask through its own setter; another view type
                // under this code is left untouched.
                if (dPadView instanceof JoystickDpadView) {
                    ((JoystickDpadView) dPadView).setDirection(keyCode);
                }else if (dPadView instanceof  JoystickDpadH1View){
                    ((JoystickDpadH1View) dPadView).setDirectionState(keyCode);
                }else if (dPadView instanceof JoystickDpadDiffView){
                    ((JoystickDpadDiffView) dPadView).setDirectionState(keyCode);
                }else if (dPadView instanceof JoystickDpadT1View){
                    ((JoystickDpadT1View) dPadView).setDirectionState(keyCode);
                }
            }

            // Triggers are treated as buttons with a 0.5 threshold, for example a brake value of
            // 0.3 gives ACTION_UP and 0.5 gives ACTION_DOWN.
            float lt = ev.getAxisValue(MotionEvent.AXIS_BRAKE);
            float rt = ev.getAxisValue(MotionEvent.AXIS_GAS);
            Object ltView = pcCheck.get(KeyEvent.KEYCODE_BUTTON_L2);
            Object rtView = pcCheck.get(KeyEvent.KEYCODE_BUTTON_R2);

            if (ltView instanceof JoystickTextView) {
                ((JoystickTextView) ltView).setAction(lt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            } else if (ltView instanceof JoystickView) {
                ((JoystickView) ltView).setAction(lt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            }

            if (rtView instanceof JoystickTextView) {
                ((JoystickTextView) rtView).setAction(rt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            } else if (rtView instanceof JoystickView) {
                ((JoystickView) rtView).setAction(rt >= 0.5f ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            }


            // The left stick axes move the view mapped to THUMBL, either as a stick position or as
            // a disc group offset.
            Object r = pcCheck.get(KeyEvent.KEYCODE_BUTTON_THUMBL);
            if (r != null) {
                if (r instanceof JoystickView) {
                    JoystickView view = (JoystickView) r;
                    view.setPosition(ev.getAxisValue(MotionEvent.AXIS_X), ev.getAxisValue(MotionEvent.AXIS_Y));
                } else  if(r instanceof SlideDiscGroupView){
                    ((SlideDiscGroupView) r).moveContainer(ev.getAxisValue(MotionEvent.AXIS_X),ev.getAxisValue(MotionEvent.AXIS_Y));
                }
            }
            // Consumes every joystick-source event even when no view is mapped, so none reaches
            // super.
            return true;
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils2.logInfo("---- dispatchKeyEvent -= " + event.getKeyCode() + " --action-= " + event.getAction());
        // Key events are consumed only when mapped to a text, stick or disc group view; unmapped
        // keys and keys mapped to D-pad views go to super.
        Object o = pcCheck.get(event.getKeyCode());
        if (o instanceof JoystickTextView) {
            JoystickTextView j = (JoystickTextView) pcCheck.get(event.getKeyCode());
            j.setAction(event.getAction());
            return true;
        } else if (o instanceof JoystickView) {
            JoystickView j = (JoystickView) pcCheck.get(event.getKeyCode());
            j.setAction(event.getAction());
            return true;
        } else if (o  instanceof SlideDiscGroupView){
            SlideDiscGroupView j = (SlideDiscGroupView) pcCheck.get(event.getKeyCode());
            j.setJoystickAction(event.getKeyCode(),event.getAction());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result code and finishes; super still runs afterwards with the same event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(8196);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.novice_back:
                setResult(8196);
                finish();
                break;
            case R.id.custom_restore:
                WxBindFailDialog d = new WxBindFailDialog(PCHandlerCustomActivity.this);
                d.setTitle(getString(R.string.rocker_more_recover))
                        .setContent(getString(R.string.handle_custom_dialog))
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.ok:
                                        // Replaces the list field and the adapter items with a new
                                        // list from the factory for the current handle type, so
                                        // edits held only in the old entries stop being shown.
                                        lists = MappingItemFactory.create().getCustomKeyItems(AppState.userIdText);
                                        adapter.setItems(lists);

                                        break;
                                }
                            }
                        });
                d.show();
            default:

                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Notifications are turned off and direction mode is reset when the screen leaves the
        // foreground, mirroring onResume.
        GattManager.getInstance().refreshNotification(false);
        setCheckDirection(false);
    }


    @Override
    protected void onDestroy() {
        // Removes the listener added in initBeforeSetContentView so the destroyed activity gets no
        // more device callbacks.
        if (mInputManager != null) {
            mInputManager.unregisterInputDeviceListener(this);
        }
        super.onDestroy();
        // Notifications are turned off again here as well as in onPause.
        GattManager.getInstance().refreshNotification(false);

    }

    @Override
    protected int getLayoutRes() {
        // Layout supplied to the base activity; it holds the progress overlay, content container
        // and grid looked up in bindViews.
        return R.layout.activity_pc_handle_custom_layout;
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
    }
}
