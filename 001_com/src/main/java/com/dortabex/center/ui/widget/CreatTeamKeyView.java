package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.inject.FloatWindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The older gamepad editor's "create team key" panel: the user holds two pad keys, which fill the
 * two slots; half a second later, if both are still held, the pair is reported in both orders
 * ("A+B" and "B+A"). While the panel is open the float window takes the key input.
 */
public class CreatTeamKeyView extends FrameLayout {
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    static {
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_A, "A");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_B, "B");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_X, "X");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_Y, "Y");
        KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_LEFT, "LEFT");
        KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_RIGHT, "RIGHT");
        KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_UP, "UP");
        KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_DOWN, "DOWN");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_L1, "LB");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_L2, "LT");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_R1, "RB");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_R2, "RT");
        // Stick presses arrive as these negative codes.
        KEY_NAMES.put(-10001, "LS");
        KEY_NAMES.put(-10002, "RS");
    }

    private final ListenerHolder holder;
    private TextView keyOne, keyTwo, keyOneArrow, keyTwoArrow, keyOneTips, keyTwoTips;
    private int keyOneCode = -1;
    private int keyTwoCode = -1;

    public CreatTeamKeyView(Context context, ListenerHolder holder) {
        super(context);
        this.holder = holder;
        LayoutInflater.from(context).inflate(R.layout.key_lib_create_team_key_dialog, this);
        keyOne = (TextView) findViewById(R.id.key_one);
        keyTwo = (TextView) findViewById(R.id.key_two);
        keyOneArrow = (TextView) findViewById(R.id.key_one2);
        keyTwoArrow = (TextView) findViewById(R.id.key_two2);
        keyOneTips = (TextView) findViewById(R.id.key_one_tips);
        keyTwoTips = (TextView) findViewById(R.id.key_two_tips);
        hide();
    }

    /** Opens the panel for input: empty slots, and the float window takes the keys. */
    public void reset() {
        hide();
        FloatWindowManager.getInstance().setFocusable(true);
    }

    /** Closes the panel: empty slots, and the keys go back to the game. */
    public void dismiss() {
        hide();
        FloatWindowManager.getInstance().setFocusable(false);
    }

    /** Empties both slots and shows the first tip. */
    public void hide() {
        keyOneCode = -1;
        keyTwoCode = -1;
        clearSlot(keyOne, keyOneArrow);
        clearSlot(keyTwo, keyTwoArrow);
        keyOneTips.setVisibility(VISIBLE);
        keyTwoTips.setVisibility(GONE);
    }

    private void clearSlot(TextView name, TextView arrow) {
        name.setText("");
        name.setVisibility(VISIBLE);
        arrow.setText("");
        arrow.setVisibility(GONE);
    }

    private void fillSlot(int keyCode, TextView name, TextView arrow) {
        name.setText(KEY_NAMES.get(keyCode));
        String symbol = null;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            symbol = "◀";
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            symbol = "▶";
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            symbol = "▲";
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            symbol = "▼";
        }
        if (symbol != null) {
            name.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText(symbol);
        }
    }

    /**
     * A pad key went down or up. Stick clicks under their Android codes are ignored;
     * the sticks come as LS/RS.
     */
    public void onKeyInput(int keyCode, int action) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR
                || !KEY_NAMES.containsKey(keyCode)) {
            return;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyOneCode == -1) {
                keyOneCode = keyCode;
                fillSlot(keyCode, keyOne, keyOneArrow);
                keyOneTips.setVisibility(GONE);
                keyTwoTips.setVisibility(VISIBLE);
            } else if (keyTwoCode == -1 && keyCode != keyOneCode) {
                keyTwoCode = keyCode;
                fillSlot(keyCode, keyTwo, keyTwoArrow);
                keyTwoTips.setVisibility(GONE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (keyOneCode != -1 && keyTwoCode != -1 && holder.getListener() != null) {
                            String first = KEY_NAMES.get(keyOneCode);
                            String second = KEY_NAMES.get(keyTwoCode);
                            holder.getListener().onComboEntered(first + "+" + second, second + "+" + first);
                        }
                    }
                }, 500);
            }
        } else if (action == KeyEvent.ACTION_UP) {
            if (keyCode == keyOneCode) {
                keyOneCode = -1;
                clearSlot(keyOne, keyOneArrow);
            }
            if (keyCode == keyTwoCode) {
                keyTwoCode = -1;
                clearSlot(keyTwo, keyTwoArrow);
            }
            if (keyOneCode == -1 && keyTwoCode == -1) {
                keyOneTips.setVisibility(VISIBLE);
                keyTwoTips.setVisibility(GONE);
                if (holder.getListener() != null) {
                    holder.getListener().onCleared();
                }
            }
        }
    }

    public interface KeyComboListener {
        /** Both orders of the pair held, e.g. "A+B" and "B+A". */
        void onComboEntered(String firstKey, String secondKey);

        /** Both keys were let go without a pair being taken. */
        void onCleared();
    }

    public static class ListenerHolder {
        private KeyComboListener listener;

        public KeyComboListener getListener() {
            return listener;
        }

        public void setListener(KeyComboListener listener) {
            this.listener = listener;
        }
    }
}
