/*
 * Captures a two-button gamepad combination. The dialog registers itself as the GamepadConfig's
 * SizeChangedListener, so each key event reaches onSizeChanged: a first press fills slot one, a
 * different second press fills slot two, and if both slots are still filled 500 ms later the pair
 * is sent to the controller's drag listener in both orders. Releasing a key clears its slot and
 * moves the hint back. D-pad keys show an arrow glyph instead of their name.
 */
package com.dortabex.center.ui.widget.kmp.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingDialog;
import com.dortabex.center.ui.widget.kmp.listener.SizeChangedListener;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;

import java.util.HashMap;
import java.util.Map;

public class KeyLibraryCreateTeamKeyDialog extends BaseMappingDialog implements SizeChangedListener {
    /**
     * Static and shared by all instances; each constructor refills it, and put overwrites, so the
     * repeats do no harm. A code with no entry looks up as null.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();

    private GamepadConfig controller;
    private TextView keyOne, keyTwo,keyOneAlt,keyTwoAlt,keyOneTips,keyTwoTips;
    private int keyOneCode, keyTwoCode;

    public KeyLibraryCreateTeamKeyDialog(Context context, GamepadConfig controller) {
        super(context);
        this.controller = controller;
        // initViews must run before reset, because reset writes to the views it finds.
        this.controller.setSizeChangedListener(this);

        initKeyNames();
        initViews();

        reset();
    }

    private void initKeyNames() {
        keyNames.put(KeyEvent.KEYCODE_BUTTON_A, "A");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_B, "B");

        keyNames.put(KeyEvent.KEYCODE_BUTTON_X, "X");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_Y, "Y");
        // 21, 22, 19 and 20 are the values of KEYCODE_DPAD_LEFT, RIGHT, UP and DOWN, the same
        // codes that showArrow tests.
        keyNames.put(21, "LEFT");
        keyNames.put(22, "RIGHT");
        keyNames.put(19, "UP");
        keyNames.put(20, "DOWN");

        keyNames.put(KeyEvent.KEYCODE_BUTTON_L1, "LB");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_L2, "LT");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_R1, "RB");
        keyNames.put(KeyEvent.KEYCODE_BUTTON_R2, "RT");
        // Stick presses use custom negative codes
        keyNames.put(-10002, "RS");
        keyNames.put(-10001, "LS");
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_lib_create_team_key_dialog, this);
        keyOne = findView(R.id.key_one);
        keyTwo = findView(R.id.key_two);


        keyOneAlt = findView(R.id.key_one2);
        keyTwoAlt = findView(R.id.key_two2);


        keyOneTips = findView(R.id.key_one_tips);
        keyTwoTips = findView(R.id.key_two_tips);
    }


    /**
     * Returns to the empty state: both codes set to -1, both slots showing blank text views with
     * their arrow views hidden, the first hint shown, and true passed to the floating window's
     * setFocusable.
     */
    public void reset() {
        keyOneCode = -1;
        keyTwoCode = -1;
        keyOne.setText("");
        keyTwo.setText("");

        keyOneAlt.setText("");
        keyTwoAlt.setText("");

        keyOne.setVisibility(VISIBLE);
        keyTwo.setVisibility(VISIBLE);


        keyOneAlt.setVisibility(GONE);
        keyTwoAlt.setVisibility(GONE);

        keyOneTips.setVisibility(VISIBLE);
        setInputLocked(true);
    }

    /**
     * Only the four d-pad codes change anything: the text view l is hidden and the arrow view
     * shows the matching glyph. For any other code, both views are left as they are.
     */
    private void showArrow(int keyCode, TextView l,TextView arrow) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
           l.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setText("◀");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            l.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setText("▶");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            l.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setText("▼");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)  {
           l.setVisibility(View.GONE);
           arrow.setVisibility(View.VISIBLE);
           arrow.setText("▲");
       }
    }

    private void showFirstTips(){
        keyOneTips.setVisibility(VISIBLE);
    }

    private void setInputLocked(boolean locked) {
        FloatWindowManager.getInstance().setFocusable(locked);

    }


    /**
     * V is inferred from the assignment, so a wrong target type fails with ClassCastException at
     * the assignment, not inside this method.
     */
    public <V> V findView(@IdRes int id) {
        return (V) findViewById(id);
    }



    @Override
    public void onSizeChanged(int keyCode, int action) {
        // Stick-button presses never fill or clear a slot.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR) {
            return;
        }
        // Slots are judged by their text, not their codes. A code missing from keyNames sets null
        // text, which TextView shows as empty, so slot one stays empty and the next press tries
        // slot one again.
        if (action == 0) {
            if (TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                showArrow(keyCode, keyOne,keyOneAlt);
                keyOne.setText(keyNames.get(keyCode));
                keyOneCode = keyCode;
                keyOneTips.setVisibility(GONE);
                keyTwoTips.setVisibility(VISIBLE);
            } else if (!TextUtils.isEmpty(keyOne.getText())
                    && TextUtils.isEmpty(keyTwo.getText())
                    && keyCode != keyOneCode) {
                // The second key must differ from the first; pressing the first key again while
                // slot two is empty does nothing.
                showArrow(keyCode, keyTwo,keyTwoAlt);
                keyTwoCode = keyCode;
                keyTwo.setText(keyNames.get(keyCode));
                keyTwoTips.setVisibility(GONE);
                // The check waits 500 ms, so both slots must still be filled then; releasing
                // either key first empties its text, and the first hint is shown instead of
                // sending. Example: hold A, then X, for over 500 ms, and onMessage receives "A+X"
                // and "X+A".
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyTwoTips.setVisibility(GONE);
                        if(!TextUtils.isEmpty(keyOne.getText()) && !TextUtils.isEmpty(keyTwo.getText())){
                            String key1 = keyOne.getText().toString().trim()+ "+" + keyTwo.getText().toString().trim();
                            String key2 = keyTwo.getText().toString().trim()+ "+" + keyOne.getText().toString().trim();
                            if(controller.getDragListener()!=null){
                                controller.getDragListener().onMessage(key1,key2);
                            }
                        }else{
                            showFirstTips();
                        }

                    }
                },500);
            }
        }
        if (action == 1) {
            // A release is matched against the stored codes, so only the slot that holds this key
            // is cleared and its arrow view hidden.
            if (keyOneCode == keyCode) {
                keyOne.setText("");
                keyOne.setVisibility(VISIBLE);


                keyOneAlt.setText("");
                keyOneAlt.setVisibility(GONE);
            }
            if (keyTwoCode == keyCode) {
                keyTwo.setText("");
                keyTwo.setVisibility(VISIBLE);

                keyTwoAlt.setText("");
                keyTwoAlt.setVisibility(GONE);
            }
            // After clearing, the hints follow what is left: with both slots empty the first hint
            // shows, and with only slot one filled the second hint shows.
            if(TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())){
                keyOneTips.setVisibility(VISIBLE);
                keyTwoTips.setVisibility(GONE);
            }
            if(!TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())){
                keyTwoTips.setVisibility(VISIBLE);
                keyOneTips.setVisibility(GONE);
            }
        }
    }
}
