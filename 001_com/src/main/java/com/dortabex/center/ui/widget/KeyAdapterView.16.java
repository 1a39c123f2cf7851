package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.PrefsManager;
import com.dortabex.center.common.utils.StringUtils;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.gatt.BitPosTable;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {
    private View contentView;//本地视图
    private LinearLayout listLayout;

    public ImageView iconA;
    public ImageView iconC;
    public ImageView iconF;
    public ImageView iconG;
    public ImageView iconI;
    public ImageView iconN;
    private TextView addText;
    private TextView clearText;
    private TextView bannerText;
    private String currentAppName = "";
    private int mode;

    /**
     * The same key codes get controller-specific images: the AX1 set when the app name contains
     * "AX1", the LB/LT/RB/RT set otherwise. In that other set, team icons are left out only when
     * mode is 2 and the device lacks team mode.
     */
    private void addButtonImages() {/*分别填充各个位置的按键*/
        addKeyIcon(R.mipmap.key_a_big, 1001);
        addKeyIcon(R.mipmap.key_b_big, 1002);
        addKeyIcon(R.mipmap.key_x_big, 1003);
        addKeyIcon(R.mipmap.key_y_big, 1004);
        addKeyIcon(R.mipmap.key_c_big, 1020);
        addKeyIcon(R.mipmap.key_d_big, 1021);
        addKeyIcon(R.mipmap.key_z_big, 1022);
        addKeyIcon(R.mipmap.key_attack_big, 1023);
        addKeyIcon(R.mipmap.key_rocker_l_big, 1009);
        addKeyIcon(R.mipmap.key_drap_up_big, 1005);
        addKeyIcon(R.mipmap.key_drap_down_big, 1007);
        addKeyIcon(R.mipmap.key_drap_left_big, 1026);
        addKeyIcon(R.mipmap.key_drap_right_big, 1008);
        if (currentAppName != null && currentAppName.contains("AX1")) {
            addKeyIcon(R.mipmap.key_r1_big, 5018);
            addKeyIcon(R.mipmap.key_r2_big, 6009);
            addKeyIcon(R.mipmap.key_r3_big, 1013);
            addKeyIcon(R.mipmap.key_l1_big, 3006);
            addKeyIcon(R.mipmap.key_l2_big, 4007);
            addKeyIcon(R.mipmap.key_l3_big, 1012);
            addKeyIcon(R.mipmap.key_select_big, 1014);
            addKeyIcon(R.mipmap.key_rocker_r_big, 1015);
            addKeyIcon(R.mipmap.team_l1_a_big, 2135);
            addKeyIcon(R.mipmap.team_l1_b_big, 2132);
            addKeyIcon(R.mipmap.team_l1_x_big, 2133);
            addKeyIcon(R.mipmap.team_l1_y_big, 2130);
            addKeyIcon(R.mipmap.team_l2_a_big, 3150);
            addKeyIcon(R.mipmap.team_l2_b_big, 3149);
            addKeyIcon(R.mipmap.team_l2_x_big, 3148);
            addKeyIcon(R.mipmap.team_l2_y_big, 3147);
            addKeyIcon(R.mipmap.team_r1_a_big, 4211);
            addKeyIcon(R.mipmap.team_r1_b_big, 4208);
            addKeyIcon(R.mipmap.team_r1_x_big, 4209);
            addKeyIcon(R.mipmap.team_r1_y_big, 4214);
            addKeyIcon(R.mipmap.team_r2_a_big, 5264);
            addKeyIcon(R.mipmap.team_r2_b_big, 5267);
            addKeyIcon(R.mipmap.team_r2_x_big, 5266);
            addKeyIcon(R.mipmap.team_r2_y_big, 5269);
        } else {
            if (mode != 2 || DeviceUtils.isTeamModeSupported()) {
                addKeyIcon(R.mipmap.team_lb_a_big, 2135);
                addKeyIcon(R.mipmap.team_lb_b_big, 2132);
                addKeyIcon(R.mipmap.team_lb_x_big, 2133);
                addKeyIcon(R.mipmap.team_lb_y_big, 2130);
                addKeyIcon(R.mipmap.team_lt_a_big, 3150);
                addKeyIcon(R.mipmap.team_lt_b_big, 3149);
                addKeyIcon(R.mipmap.team_lt_x_big, 3148);
                addKeyIcon(R.mipmap.team_lt_y_big, 3147);
                addKeyIcon(R.mipmap.team_rb_a_big, 4211);
                addKeyIcon(R.mipmap.team_rb_b_big, 4208);
                addKeyIcon(R.mipmap.team_rb_x_big, 4209);
                addKeyIcon(R.mipmap.team_rb_y_big, 4214);
                addKeyIcon(R.mipmap.team_rt_a_big, 5264);
                addKeyIcon(R.mipmap.team_rt_b_big, 5267);
                addKeyIcon(R.mipmap.team_rt_x_big, 5266);
                addKeyIcon(R.mipmap.team_rt_y_big, 5269);
            }
            addKeyIcon(R.mipmap.key_rb_big, 5018);
            addKeyIcon(R.mipmap.key_rt_big, 6009);
            addKeyIcon(R.mipmap.key_rs_big, 1013);
            addKeyIcon(R.mipmap.key_lb_big, 3006);
            addKeyIcon(R.mipmap.key_lt_big, 4007);
            addKeyIcon(R.mipmap.key_ls_big, 1012);
            addKeyIcon(R.mipmap.key_back_big, 1014);
            addKeyIcon(R.mipmap.key_rocker_r_big, 1015);
        }
        addKeyIcon(R.mipmap.big_v1, 1155);
        addKeyIcon(R.mipmap.big_v2, 1156);
        addKeyIcon(R.mipmap.big_v3, 1157);
        addKeyIcon(R.mipmap.big_v4, 1158);
        addKeyIcon(R.mipmap.big_v5, 1159);
        addKeyIcon(R.mipmap.big_v6, 1160);
        addKeyIcon(R.mipmap.big_v7, 1161);
        addKeyIcon(R.mipmap.big_v8, 1162);
        addKeyIcon(R.mipmap.big_v9, 1163);
        addKeyIcon(R.mipmap.big_v10, 1164);
        // Runs last, so the size measured from r_top is set after every icon has been added.
        loadButtonSize();
    }

    private void loadButtonSize() {
        // Decoded only to read its size. It is recycled right away, so nothing but buttonWidth and
        // buttonHeight outlives this call.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.r_top);
        buttonWidth = bitmap.getWidth();
        buttonHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 根据资源生成Drawable对象
     */
    private Drawable loadDrawable(@DrawableRes int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    private boolean hasAccount() {
        // An account exists only if the stored name decodes to a non-empty string.
        return !TextUtils.isEmpty(StringUtils.decode(PrefsManager.getInstance().getString("key_account_name", "")));
    }

    private int buttonWidth;
    private int buttonHeight;

    private int alpha = 100;

    // Lays the virtual keys out in a grid of five columns
    private void layoutVirtualKeys() {
        RelativeLayout vkeys =
                (RelativeLayout) contentView.findViewById(R.id.key_virtual_library);
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.px94);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.px93);
        int verInterval = getContext().getResources().getDimensionPixelSize(R.dimen.px133);
        int horInterval = getContext().getResources().getDimensionPixelSize(R.dimen.px124);

        for (int i = 0; i < keyEntries.size(); i++) {
            KeyEntry entry = keyEntries.get(i);

            int row = i % 5;
            int line = i / 5;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = verInterval * line;
            params.leftMargin = horInterval * row;

            VirtualImageView keyImage = new VirtualImageView(getContext());
            // count holds the image resource, and index is both the view tag and the key into
            // virtualImageViews. A duplicate index still adds a view, but the map keeps only the
            // later one.
            keyImage.setImageResource(entry.count);
            keyImage.setOnTouchListener(this);
            keyImage.setTag(entry.index);
            vkeys.addView(keyImage, params);
            virtualImageViews.put(entry.index, keyImage);
        }
    }

    private List<KeyEntry> keyEntries = new ArrayList<KeyEntry>();

    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();

    /**
     * index identifies the key, and count is used as its drawable resource.
     */
    private static class KeyEntry {
        public int index;
        public String label;
        public int count;

        public KeyEntry(int index, String label, int count) {
            this.index = index;
            this.label = label;
            this.count = count;
        }
    }

    /**
     * mask is the set of key bits this binding covers. For a combo, command holds both member
     * commands, one in each 16-bit half.
     */
    private static class KeyBinding {
        private int reserved;
        private int command;
        private int param;
        private int mask;
        private int[] codes;

        public KeyBinding(int command, int param, int mask) {
            this.command = command;
            this.param = param;
            this.mask = mask;
        }

        /**
         * codes is set only by this constructor and stays null otherwise.
         */
        public KeyBinding(int command, int param, int mask, int[] codes) {
            this.command = command;
            this.param = param;
            this.mask = mask;
            this.codes = codes;
        }

        public int getCommand() {
            return command;
        }

        public int getParam() {
            return param;
        }

        public int getMask() {
            return mask;
        }
    }

    interface SlotCallback {
        void onSlotChanged(KeyBinding key, int event);
    }

    private static class ComboDispatcher {
        private int pressedMask = 0;
        private int pendingMask = 0;
        private int comboMask = 0;
        private final long holdDelay;

        private SparseArray<KeyBinding> groupsByCode = new SparseArray<KeyBinding>();

        private List<KeyBinding> comboGroups = new ArrayList<KeyBinding>();

        /**
         * Runs on the main looper, so delayed callbacks always reach the listener on the UI
         * thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Fires after the hold delay. It clears the key's pressed bits to record that its
                // down has been delivered, and stays silent if a combo claimed the key meanwhile.
                KeyBinding binding = (KeyBinding) msg.obj;
                pressedMask &= ~binding.mask;
                if ((pendingMask & binding.mask) == 0) {
                    listener.onSlotChanged(binding, msg.arg1);
                }
            }
        };

        private SlotCallback listener;

        private int mode;

        /**
         * holdDelay is fixed at 80 ms and combos are taken from the combos array only.
         */
        public ComboDispatcher(KeyBinding[] groups, KeyBinding[] combos, SlotCallback l, int mode_) {
            holdDelay = 80L;
            listener = l;
            mode = mode_;
            indexGroups(groups);
            collectCombos(combos);
        }

        /**
         * A command registered twice keeps the last binding.
         */
        private void indexGroups(KeyBinding[] groups) {
            for (KeyBinding binding : groups) {
                groupsByCode.put(binding.getCommand(), binding);
            }
        }

        /**
         * Splits each combo mask into bytes, low byte first, and totals the BitPosTable.bitPositions
         * entries of each byte. Only masks that total exactly two become combos. A mask of zero or
         * less never enters the loop and is skipped.
         */
        private void collectCombos(KeyBinding[] combos) {
            for (KeyBinding binding : combos) {
                int val = binding.mask;
                int size = 0;
                while (val > 0) {
                    byte[] vals = BitPosTable.bitPositions[val & 255];
                    if (vals != null) {
                        size += vals.length;
                    }
                    val = val >> 8;
                }
                if (size == 2) {
                    comboGroups.add(binding);
                    comboMask |= binding.mask;
                }
            }
        }

        /**
         * Routes one key event for the binding registered under command. Unknown commands are
         * dropped, and bindings whose mask bits are not all combo bits go straight to the
         * listener.
         */
        public void dispatch(int command, final int event) {
            final KeyBinding binding = groupsByCode.get(command);
            if (binding == null) {
                return;
            }

            final int val = binding.getMask();
            if ((comboMask & val) != val) {
                listener.onSlotChanged(binding, event);
                return;

            }

            // In delay mode a single key's down is held back holdDelay ms, so that a second key
            // arriving in that window can turn it into a combo instead.
            boolean delay = mode == 3 || AppConfig.deviceMode == 2;

            switch (event) {

                case KeyEvent.ACTION_DOWN: {
                    pressedMask |= val;
                    for (final KeyBinding groupBinding : comboGroups) {
                        if ((groupBinding.mask & val) == val && (groupBinding.mask & pressedMask) == groupBinding.mask) {
                            pendingMask |= groupBinding.mask;
                            KeyBinding keyBinding;
                            if (!delay) {
                                // A combo's command packs two key commands in its high and low 16
                                // bits, and this picks the partner of the key just pressed. For
                                // example, with command (1002 << 16) | 1001, pressing 1001 matches
                                // the low half and yields 1002.
                                int lowOctet = (groupBinding.command & 0xFFFF) != command ? groupBinding.command : groupBinding.command >> 16;
                                keyBinding = groupsByCode.get(lowOctet & 0xFFFF);
                                // Without delay the partner's down has already gone out, so it is
                                // released before the combo's down is sent.
                                listener.onSlotChanged(keyBinding, MotionEvent.ACTION_UP);
                            }
                            listener.onSlotChanged(groupBinding, event);
                        }
                    }

                    Message msg = Message.obtain();
                    // what is set to the command so that the matching ACTION_UP can cancel this
                    // message with removeMessages.
                    msg.what = command;
                    msg.arg1 = event;
                    msg.obj = binding;
                    if (delay) {
                        handler.sendMessageDelayed(msg, holdDelay);
                    } else {
                        if ((pendingMask & binding.mask) == 0) {
                            listener.onSlotChanged(binding, event);
                        }
                    }
                }
                break;

                case KeyEvent.ACTION_UP: {
                    // Cancels a delayed down that has not fired yet.
                    handler.removeMessages(command);
                    if ((pendingMask & val) == 0) {
                        // In delay mode, bits still set here mean the key was released within
                        // holdDelay and its down never went out. It is replayed as a 40 ms tap:
                        // down now, up later.
                        if ((pressedMask & val) == val) {
                            listener.onSlotChanged(binding, KeyEvent.ACTION_DOWN);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSlotChanged(binding, KeyEvent.ACTION_UP);
                                }
                            }, 40);
                        } else {
                            listener.onSlotChanged(binding, KeyEvent.ACTION_UP);
                        }
                    } else {
                        // Releases every combo this key belongs to that is still fully pending.
                        // Only this key's bits leave pendingMask, so when the partner is released
                        // its own up is suppressed and the combo is not released twice.
                        for (final KeyBinding groupBinding : comboGroups) {
                            if ((groupBinding.mask & val) == val && (groupBinding.mask & pendingMask) == groupBinding.mask) {
                                listener.onSlotChanged(groupBinding, event);
                            }
                        }
                        pendingMask &= ~val;
                    }
                    pressedMask &= ~val;
                }
                break;

            }
        }
    }

    private static class KeyInfo {
        public int code;
        public String name;
        public int value;
        public int type;

        public KeyInfo(int code, String name, int value, int type) {
            this.code = code;
            this.name = name;
            this.value = value;
            this.type = type;
        }
    }

    public interface ActionListener {
        void onAction();
    }

    @Override
    public void onOneClick(View v) {

    }

    @Override
    public void onDrop(View v) {

    }

    //js交互方法
    public class JsBridge {
        //获取设备id
        @JavascriptInterface
        public String getDeviceId() {
            return PrefsManager.getInstance().getString("key_device_id", "");
        }

        //获取APP版本号
        @JavascriptInterface
        public int getVesion() {
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getVersionCode(ZApplication.getAppContext());
        }

        /**
         * 以 & 连接的字符串(手柄账号&设备id&APP版本号)
         **/
        @JavascriptInterface
        public String getInfo() {
            // Fields are joined with "&" even when empty, so a missing account gives a string that
            // starts with "&".
            String info = StringUtils.decode(PrefsManager.getInstance().getString("key_account_name", "")) + "&"
                    + PrefsManager.getInstance().getString("key_device_id", "") + "&"
                    + PackageUtils.getVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##5", info);
            return info;
        }

        @JavascriptInterface
        public void closeWebView() {
            // JavaScript interface calls arrive off the UI thread, so the view change is posted
            // rather than run here.
            ZApplication.post(new Runnable() {
                @Override
                public void run() {
                    showGuidePage(false, null);
                }
            });
        }
    }

    private boolean isNullView(View view) {
        return view == null;
    }
}
