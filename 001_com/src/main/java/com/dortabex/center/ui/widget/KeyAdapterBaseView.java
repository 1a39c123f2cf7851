/*
 * Key-mapping base layout that scales itself against a 1080x1920 portrait reference, builds the
 * list of supported physical keys plus ten virtual keys, and creates a KeyDispatcher that turns
 * raw key messages into single-key and two-key combo events. Raw events enter through
 * dispatcher.dispatch with a message id and a MotionEvent action. The dispatcher looks up the
 * ViewHolder, decides whether the key may belong to a combo, and hands each result through
 * keyListener to the subclass's onKeyEvent. The constructor does screen sizing, key lists and
 * dispatcher setup in that order, after field initializers such as deviceType have run.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.bean.KeyData;
import com.dortabex.center.bean.KeyVirtualData;
import com.dortabex.center.ui.gatt.BitPosTable;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class KeyAdapterBaseView extends FrameLayout{

    /**
     * Filled by initKeys with only the keys whose bits are all present in DeviceInfo.supportKeys;
     * stays empty when supportKeys is 0.
     */
    protected List<KeyData> keys;
    protected List<KeyVirtualData> virtualKeys;
    /**
     * keyCodes and keyNames are read as parallel arrays by initVirtualKeys, which takes their last
     * ten entries.
     */
    protected int[] keyCodes=KeyMappingUtils.keyCodes;
    protected String[] keyNames=KeyMappingUtils.keyNames;
    protected int[] keyMasks=KeyMappingUtils.comboKeyCodes;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    /**
     * Ratios of the real screen to the 1080x1920 reference, computed in initScreenSize.
     */
    protected float widthScale;
    protected float heightScale;
    //标签
    protected String label;
    //保存参数
    protected Map<String,Object> params;
    public KeyAdapterBaseView(Context context,AttributeSet attributeSet,int defStyle,String label){
        super(context,attributeSet,defStyle);
        params=new HashMap<>();
        params.clear();
        keys=new ArrayList<>();
        virtualKeys=new ArrayList<>();
        this.label=label;
        this.context=context;
        initScreenSize();
        initKeys();
        initDispatcher();
    }

    // 初始化屏幕尺寸和缩放比例
    private void initScreenSize(){
        // AppState sizes are used only when both are nonzero; otherwise the display metrics are
        // sorted so screenHeight is always the longer side, whatever the current rotation.
        if (AppState.screenLongSide != 0 && AppState.screenShortSide != 0) {
            screenHeight = AppState.screenLongSide;
            screenWidth = AppState.screenShortSide;
        } else {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                if (Build.VERSION.SDK_INT >= 17) {
                    display.getRealMetrics(dm);
                } else {
                    display.getMetrics(dm);
                }
                if (dm.heightPixels>dm.widthPixels){
                    screenHeight = dm.heightPixels;
                    screenWidth = dm.widthPixels;
                }else {
                    screenHeight = dm.widthPixels;
                    screenWidth = dm.heightPixels;
                }
            }
        }
        // For a 1440x2560 screen, heightScale = 2560/1920 ≈ 1.333 and widthScale = 1440/1080 ≈
        // 1.333.
        heightScale=(float) screenHeight / (float) 1920;
        widthScale=(float) screenWidth / (float) 1080;
        // screenHeight stays 0 only when AppState gave no sizes and no WindowManager was found;
        // both scales then fall back to 1 so later multiplications don't collapse to zero.
        if (heightScale == 0) {
            widthScale = 1f;
            heightScale =1f;
        }
    }

    // 根据不同的标志位来判定是不是组合键
    protected static class KeyDispatcher {

        private SparseArray<ViewHolder> configsByMsg = new SparseArray<>(); // 单个按键的通道
        private List<ViewHolder> comboConfigs = new ArrayList<>();          // 组合按键的通道
        private KeyEventListener listener;                                  // 按键的监听
        private final long comboWindow = 80;                                // 组合触发的窗口80ms
        private Handler handler;                                            // 延迟分发单键按下
        private int heldMask;                                               // 当前按下的按键
        private int firedMask;                                              // 已触发组合键的按键
        private int supportedMask;                                          // 参与组合键的按键位
        /**
         * Becomes deviceType; mode 3 switches single-key downs to the delayed path in dispatch.
         */
        private int mode;

        public KeyDispatcher(ViewHolder[] configs, ViewHolder[] combos, KeyEventListener listener, int mode) {
            // Runs on the main looper and delivers single-key downs that were held back for
            // comboWindow.
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ViewHolder holder = (ViewHolder) msg.obj;
                    // Clearing the held bit here marks the down as already delivered, so a later
                    // UP sends a plain UP instead of replaying DOWN then UP.
                    heldMask &= ~holder.keyBit;
                    // A combo that fired during the 80 ms window suppresses the held-back single
                    // down.
                    if ((firedMask & holder.keyBit) == 0) {
                        KeyDispatcher.this.listener.onKey(holder, msg.arg1);
                    }
                }
            };

            this.listener = listener;
            this.mode = mode;
            this.registerConfigs(configs);
            this.registerCombos(combos);
        }

        /**
         * Keyed by msgId; a second holder with the same msgId replaces the first.
         */
        private void registerConfigs(ViewHolder[] configs) {
            for (ViewHolder config : configs) {
                this.configsByMsg.put(config.getMsgId(), config);
            }
        }

        /**
         * A combo is kept only when the BitPosTable.bitPositions entries for the bytes of its keyBit
         * add up to exactly 2 values. Any other combo never joins supportedMask and is never
         * detected. A negative keyBit skips the loop and is dropped.
         */
        private void registerCombos(ViewHolder[] combos) {
            for (ViewHolder config : combos) {
                int temp = config.keyBit;
                int count = 0;
                // Each pass uses the low byte of keyBit as a table index, so bitPositions needs at
                // least 256 entries; 4097 reads the entries for bytes 1 and 16.
                while (temp > 0) {
                    int index = temp & 0xFF;
                    byte[] keyValues = BitPosTable.bitPositions[index];
                    if (keyValues != null) {
                        count += keyValues.length;
                    }
                    temp >>= 8;
                }
                if (count == 2) {
                    this.comboConfigs.add(config);
                    this.supportedMask |= config.keyBit;
                }
            }
        }

        /**
         * Entry point for raw key events; a msgId with no registered holder is ignored.
         */
        public void dispatch(final int msgId, int msgType) {

            ViewHolder holder = this.configsByMsg.get(msgId);
            if (holder == null) return;

            final int keyBit = holder.getKeyBit();
            // 不参与组合键的按键直接分发
            if ((this.supportedMask & keyBit) != keyBit) {
                // supportedMask is the union of every accepted combo's bits, so a key in no combo
                // goes out at once with no delay or combo tracking.
                this.listener.onKey(holder, msgType);
                return;
            }
            boolean straight_out = true;
            // 模式3或retryLimit为2时，单键按下延迟分发
            if (this.mode != 3 && AppState.retryLimit != 2) {
                // Straight-out mode sends single downs immediately and, if a combo completes
                // later, releases the partner key before sending the combo.
                straight_out = true;
            } else {
                straight_out = false;
            }

            switch (msgType) {
                case MotionEvent.ACTION_DOWN:
                    this.heldMask |= keyBit;
                    // 判断是不是组合键
                    for (ViewHolder config : this.comboConfigs) {
                        int mask = config.keyBit;
                        if ((mask & keyBit) == keyBit) {
                            if ((mask & this.heldMask) == mask) {
                                this.firedMask |= mask;
                                if (straight_out) {
                                    // 先抬起组合中的另一个按键
                                    int triggerKey;
                                    // The dispatcher reads each 16-bit half of a combo msgId as a
                                    // single key's msgId and picks the half that is not the key
                                    // just pressed.
                                    if ((config.getMsgId() & 0xFFFF) != msgId) {
                                        triggerKey = config.getMsgId();
                                    } else {
                                        triggerKey = config.getMsgId() >> 16;
                                    }
                                    triggerKey &= 0xFFFF;
                                    ViewHolder key = this.configsByMsg.get(triggerKey);
                                    // The partner's down was already delivered in straight-out
                                    // mode, so it gets an UP before the combo down goes out.
                                    this.listener.onKey(key, MotionEvent.ACTION_UP);
                                }
                                this.listener.onKey(config, msgType);
                            }
                        }
                    }
                    // what is set to msgId so an UP for the same key can cancel the pending down
                    // with removeMessages.
                    Message msg = Message.obtain();
                    msg.what = msgId;
                    msg.arg1 = msgType;
                    msg.obj = holder;
                    if (!straight_out) {
                        this.handler.sendMessageDelayed(msg, this.comboWindow);
                    } else {
                        // In straight-out mode the pressed key's own down is skipped when this
                        // press just completed a combo.
                        if ((firedMask & holder.keyBit) == 0) {
                            this.listener.onKey(holder, msgType);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Cancels a held-back down that has not fired yet; the branch below decides
                    // whether to replay it.
                    this.handler.removeMessages(msgId);
                    // 如果这个键没有触发组合键
                    if ((firedMask & keyBit) == 0) {
                        // 按下尚未分发时，先补发down，40ms后再发up
                        if (!straight_out && (heldMask & keyBit) == keyBit) {
                            // heldMask still holds the bit only while the delayed down has not
                            // run, because the handler clears it; the down is sent now and the UP
                            // 40 ms later so the pair stays ordered.
                            this.listener.onKey(holder, MotionEvent.ACTION_DOWN);
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KeyDispatcher.this.listener.onKey(holder, MotionEvent.ACTION_UP);
                                }
                            }, 40);
                        } else {
                            this.listener.onKey(holder, MotionEvent.ACTION_UP);
                        }
                    } else {
                        // The first key of a fired combo to be released sends the combo UP, and
                        // only while every bit of that combo is still in firedMask.
                        for (ViewHolder config : this.comboConfigs) {
                            int mask = config.keyBit;
                            if ((mask & keyBit) == keyBit) {
                                // 已经触发了combo就up
                                if ((mask & firedMask) == mask) {
                                    this.listener.onKey(config, msgType);
                                }
                            }
                        }
                        // Only this key's fired bit is cleared. When the partner is released, its
                        // remaining fired bit sends it into this branch again, the combo is no
                        // longer fully fired, and nothing is sent, so neither a single UP nor a
                        // second combo UP goes out.
                        firedMask &= ~keyBit;
                    }
                    // Runs for every UP, so a key leaves the held set whatever branch was taken.
                    this.heldMask &= ~keyBit;
                    break;
                default:
                    break;
            }
        }
    }

    // 按键事件回调
    interface KeyEventListener {

        /**
         * Receives either a single-key holder or a combo holder, with the MotionEvent action to
         * apply.
         */
        void onKey(KeyAdapterBaseView.ViewHolder holder, int msgType);
    }

    // 这里作为事件的分发
    private KeyEventListener keyListener = new KeyEventListener() {

        // Bridges the static dispatcher to this instance, forwarding every dispatched event to
        // onKeyEvent.
        @Override
        public void onKey(ViewHolder holder, int msgType) {
            KeyAdapterBaseView.this.onKeyEvent(holder, msgType);
        }

    };

    //按键子类重写
    protected abstract void onKeyEvent(ViewHolder holder, int msgType);

    protected InjectKeyManager injector = InjectKeyManager.getInstance();

    // 初始化所有的按键分别赋值按键的src，位数和掩码
    private void initKeys() {
        KeyData lbKey = new KeyData(3006, "KEY_L1", R.mipmap.key_lb, 4096);
        KeyData ltKey = new KeyData(4007, "KEY_L2", R.mipmap.key_lt, 8192);
        KeyData lsKey = new KeyData(1012, "KEY_THUMB_L", R.mipmap.key_ls, 16384);

        KeyData rbKey = new KeyData(5018, "KEY_R1", R.mipmap.key_rb, 256);
        KeyData rtKey = new KeyData(6009, "KEY_R2", R.mipmap.key_rt, 512);
        KeyData rsKey = new KeyData(1013, "KEY_THUMB_R", R.mipmap.key_rs, 1024);

        KeyData aKey = new KeyData(1001, "KEY_A", R.mipmap.key_a, 1);
        KeyData bKey = new KeyData(1002, "KEY_B", R.mipmap.key_b, 2);
        KeyData xKey = new KeyData(1003, "KEY_X", R.mipmap.key_x, 4);
        KeyData yKey = new KeyData(1004, "KEY_Y", R.mipmap.key_y, 8);
        KeyData cKey = new KeyData(1020, "KEY_C", R.mipmap.key_c, 524288);
        KeyData dKey = new KeyData(1021, "KEY_D", R.mipmap.key_d, 2097152);
        KeyData zKey = new KeyData(1022, "KEY_Z", R.mipmap.key_z, 1048576);
        KeyData attckKey = new KeyData(1023, "KEY_ATTACK", R.mipmap.key_attack, 4194304);

        KeyData upKey = new KeyData(1005, "KEY_UP", R.mipmap.key_drap_up, 16);
        KeyData downKey = new KeyData(1007, "KEY_DOWN", R.mipmap.key_drap_down, 32);
        KeyData leftKey = new KeyData(1026, "KEY_LEFT", R.mipmap.key_drap_left, 64);
        KeyData rightKey = new KeyData(1008, "KEY_RIGHT", R.mipmap.key_drap_right, 128);

        KeyData selectKey = new KeyData(1014, "KEY_SELECT", R.mipmap.key_back, 131072);
        KeyData rocketlkey = new KeyData(1009, "ROCKET_L", R.mipmap.key_rocker_l, 32768);
        KeyData rocketRkey = new KeyData(1015, "ROCKET_R", R.mipmap.key_rocker_r, 2048);

        KeyData[] alllKeys = {aKey, bKey, xKey, yKey, cKey, dKey, zKey, attckKey, lbKey, ltKey, lsKey,
                rbKey, rtKey, rsKey, upKey, downKey, leftKey, rightKey, selectKey, rocketlkey, rocketRkey};
        // A key is kept only when every bit of its keyBit is in supportKeys; for example a
        // supportKeys containing 4096 keeps the KEY_L1 entry.
        int supportKeys = DeviceInfo.supportKeys;
        if (supportKeys == 0) {
            LogUtils2.logError("There is no set support keyss");
        } else {
            for (int i = 0; i < alllKeys.length; i++) {
                if ((alllKeys[i].keyBit & supportKeys) == alllKeys[i].keyBit) {
                    keys.add(alllKeys[i]);
                }
            }
            // 如果是g3，需要把ROCKET_R remove掉
            if (BluetoothDeviceUtils.isBtpG3()) {
                // Removes by object identity or equality; nothing changes if the supportKeys
                // filter did not add it.
                keys.remove(rocketRkey);
            }
        }

        // Virtual keys are built even when supportKeys is 0 and the physical list stays empty.
        initVirtualKeys();
    }

    // 添加虚拟按键
    private void initVirtualKeys() {
        // Requires keyCodes to hold at least ten entries and keyNames to be at least as long as
        // keyCodes, otherwise the computed index goes out of range.
        int keySize = keyCodes.length;
        virtualKeys.clear();
        for (int i = 0; i < 10; i++) {
            int keyCode = keyCodes[keySize + i - 10];
            String key = keyNames[keySize + i - 10];
            String name = "v" + (i + 1);
            // Resource names v1 to v10 are paired in order with the last ten key codes and names.
            int resId = ResourceUtils.getMipmapId(name);
            KeyVirtualData virtualKeyData = new KeyVirtualData(keyCode, key, resId);
            virtualKeys.add(virtualKeyData);
        }
    }

    /**
     * Set by a field initializer, so it is ready before the constructor body calls initDispatcher
     * and passes it as the dispatcher mode.
     */
    protected int deviceType = InputModeUtils.getInputMode();

    /**
     * One dispatch channel: msgId is the lookup key in the dispatcher, and keyBit is the mask
     * tested against heldMask, firedMask and supportedMask.
     */
    public static class ViewHolder {

        public int msgId;
        public int keyBit;
        public int keyCode;
        public int state;
        public int[] comboKeys; // 该按键及其组合按键的键值

        public ViewHolder(int msgId, int keyCode, int keyBit) {
            this.msgId = msgId;
            this.keyCode = keyCode;
            this.keyBit = keyBit;
        }

        public ViewHolder(int msgId, int keyCode, int keyBit, int[] comboKeys) {
            this.msgId = msgId;
            this.keyCode = keyCode;
            this.keyBit = keyBit;
            this.comboKeys = comboKeys;
        }

        public int getMsgId() {
            return msgId;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public int getKeyBit() {
            return keyBit;
        }
    }

    // 初始化单键和组合键的消息号、键值和按键位，并创建分发器
    private void initDispatcher() {
        // Single-key channels registered by msgId; ls and rs use negative msgIds, so no combo half
        // can ever refer to them.
        KeyAdapterBaseView.ViewHolder lb = new KeyAdapterBaseView.ViewHolder(102, 3006, 4096, new int[]{3006, 2016, 2017, 2018, 2019});
        KeyAdapterBaseView.ViewHolder lt = new KeyAdapterBaseView.ViewHolder(104, 4007, 8192, new int[]{4007, 2020, 2021, 2022, 2023});
        KeyAdapterBaseView.ViewHolder ls = new KeyAdapterBaseView.ViewHolder(-10001, 1012, 16384);

        KeyAdapterBaseView.ViewHolder rb = new KeyAdapterBaseView.ViewHolder(103, 5018, 256, new int[]{5018, 2024, 2025, 2026, 2027});
        KeyAdapterBaseView.ViewHolder rt = new KeyAdapterBaseView.ViewHolder(105, 6009, 512, new int[]{6009, 2028, 2029, 2030, 2031});
        KeyAdapterBaseView.ViewHolder rs = new KeyAdapterBaseView.ViewHolder(-10002, 1013, 1024);

        KeyAdapterBaseView.ViewHolder a = new KeyAdapterBaseView.ViewHolder(96, 1001, 1, new int[]{1001, 2000, 2001, 2002, 2003});
        KeyAdapterBaseView.ViewHolder b = new KeyAdapterBaseView.ViewHolder(97, 1002, 2, new int[]{1002, 2004, 2005, 2006, 2007});
        KeyAdapterBaseView.ViewHolder x = new KeyAdapterBaseView.ViewHolder(99, 1003, 4, new int[]{1003, 2008, 2009, 2010, 2011});
        KeyAdapterBaseView.ViewHolder y = new KeyAdapterBaseView.ViewHolder(100, 1004, 8, new int[]{1004, 2012, 2013, 2014, 2015});
        KeyAdapterBaseView.ViewHolder up = new KeyAdapterBaseView.ViewHolder(19, 1005, 16);
        KeyAdapterBaseView.ViewHolder down = new KeyAdapterBaseView.ViewHolder(20, 1007, 32);
        KeyAdapterBaseView.ViewHolder left = new KeyAdapterBaseView.ViewHolder(21, 1026, 64);
        KeyAdapterBaseView.ViewHolder right = new KeyAdapterBaseView.ViewHolder(22, 1008, 128);
        KeyAdapterBaseView.ViewHolder select = new KeyAdapterBaseView.ViewHolder(109, 1014, 131072);
        KeyAdapterBaseView.ViewHolder rocketl = new KeyAdapterBaseView.ViewHolder(106, 1009, 32768);
        KeyAdapterBaseView.ViewHolder rocketr = new KeyAdapterBaseView.ViewHolder(107, 1015, 2048);

        // L1 + A/B/X/Y
        KeyAdapterBaseView.ViewHolder comL1_A_DRAPS = new KeyAdapterBaseView.ViewHolder(6291558, 2135, 4097);
        KeyAdapterBaseView.ViewHolder comL1_B_DRAPS = new KeyAdapterBaseView.ViewHolder(6357094, 2132, 4098);
        KeyAdapterBaseView.ViewHolder comL1_X_DRAPS = new KeyAdapterBaseView.ViewHolder(6488166, 2133, 4100);
        KeyAdapterBaseView.ViewHolder comL1_Y_DRAPS = new KeyAdapterBaseView.ViewHolder(6553702, 2130, 4104);

        // L2 + A/B/X/Y
        KeyAdapterBaseView.ViewHolder comL2_A_DRAPS = new KeyAdapterBaseView.ViewHolder(6291560, 3150, 8193);
        KeyAdapterBaseView.ViewHolder comL2_B_DRAPS = new KeyAdapterBaseView.ViewHolder(6357096, 3149, 8194);
        KeyAdapterBaseView.ViewHolder comL2_X_DRAPS = new KeyAdapterBaseView.ViewHolder(6488168, 3148, 8196);
        KeyAdapterBaseView.ViewHolder comL2_Y_DRAPS = new KeyAdapterBaseView.ViewHolder(6553704, 3147, 8200);

        // R1 + A/B/X/Y
        KeyAdapterBaseView.ViewHolder comR1_A_DRAPS = new KeyAdapterBaseView.ViewHolder(6291559, 4211, 257);
        KeyAdapterBaseView.ViewHolder comR1_B_DRAPS = new KeyAdapterBaseView.ViewHolder(6357095, 4208, 258);
        KeyAdapterBaseView.ViewHolder comR1_X_DRAPS = new KeyAdapterBaseView.ViewHolder(6488167, 4209, 260);
        KeyAdapterBaseView.ViewHolder comR1_Y_DRAPS = new KeyAdapterBaseView.ViewHolder(6553703, 4214, 264);

        // R2 + A/B/X/Y
        KeyAdapterBaseView.ViewHolder comR2_A_DRAPS = new KeyAdapterBaseView.ViewHolder(6291561, 5264, 513);
        KeyAdapterBaseView.ViewHolder comR2_B_DRAPS = new KeyAdapterBaseView.ViewHolder(6357097, 5267, 514);
        KeyAdapterBaseView.ViewHolder comR2_X_DRAPS = new KeyAdapterBaseView.ViewHolder(6488169, 5266, 516);
        KeyAdapterBaseView.ViewHolder comR2_Y_DRAPS = new KeyAdapterBaseView.ViewHolder(6553705, 5269, 520);


        // Single keys go to registerConfigs, and combos to registerCombos, which keeps only those
        // passing the BitPosTable count check.
        KeyAdapterBaseView.ViewHolder[] keysMap = {
                a, b, x, y,
                lb, lt, ls, rb,
                rt, rs, up, down,
                left, right, select, rocketl,
                rocketr
        };

        // Each combo keyBit joins two single-key bits, for example 4097 is lb's 4096 plus a's 1,
        // which is what the heldMask and firedMask tests compare against.
        KeyAdapterBaseView.ViewHolder[] combas = {
                comL1_A_DRAPS, comL1_B_DRAPS, comL1_X_DRAPS, comL1_Y_DRAPS,
                comL2_A_DRAPS, comL2_B_DRAPS, comL2_X_DRAPS, comL2_Y_DRAPS,
                comR1_A_DRAPS, comR1_B_DRAPS, comR1_X_DRAPS, comR1_Y_DRAPS,
                comR2_A_DRAPS, comR2_B_DRAPS, comR2_X_DRAPS, comR2_Y_DRAPS
        };
        // Created last, because the keyListener and deviceType it receives must already be set.
        dispatcher = new KeyAdapterBaseView.KeyDispatcher(keysMap, combas, keyListener, deviceType);
    }

    /**
     * Assigned in the constructor to the same Context passed to the superclass.
     */
    protected Context context;

    /**
     * Created during construction by initDispatcher, so it is non-null once the constructor
     * returns.
     */
    protected KeyAdapterBaseView.KeyDispatcher dispatcher;
}
