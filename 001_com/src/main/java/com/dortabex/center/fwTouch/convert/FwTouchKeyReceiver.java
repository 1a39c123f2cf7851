/*
 * Turns raw controller packets into injected Android key events. onReceived checks that the
 * session is ready and that the packet has the expected shape. It then passes fixed byte offsets
 * to four decoders in turn: face buttons, d-pad, both sticks and the two triggers. Each decoder is
 * built once in the constructor, and the listener wired to it here maps each reported change to a
 * key code and calls CommandDispatcher.injectEvent. The d-pad and stick decoders compare each
 * packet with the one before it, so every packet from one device should pass through the same
 * instance.
 */
package com.dortabex.center.fwTouch.convert;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zennemex.injectmotionevent.server.CommandDispatcher;
import com.dortabex.center.fwTouch.convert.Joystick.JoystickEvent;
import com.dortabex.center.fwTouch.convert.Joystick.JoystickListener;
import com.dortabex.center.fwTouch.convert.Joystick.JoystickManager;
import com.dortabex.center.fwTouch.convert.dpad.DpadHandler;
import com.dortabex.center.fwTouch.convert.gamepad.FloatBallHelper;
import com.dortabex.center.fwTouch.convert.gamepad.GamepadKeyDataProcessor;
import com.dortabex.center.fwTouch.convert.signal.ByteStateDispatcher;
import com.dortabex.center.fwTouch.session.TouchSession;
import com.dortabex.center.fwTouch.util.HexFormatter;
import com.dortabex.center.fwTouch.util.KeyBitMask;
import com.dortabex.center.fwTouch.util.KeyTimeCache;
import com.dortabex.center.utils.LogUtils2;

/**
 * 扩展键值数据处理类：
 * 解析按键数据包中的按键、方向键、摇杆和扳机数据，并注入对应的按键事件
 */
public class FwTouchKeyReceiver {

    private DpadHandler dpadHandler; // 上下左右按键点击
    /**
     * Decodes the two button bytes and also supplies the key code for each button name, which the
     * listener below looks up.
     */
    private GamepadKeyDataProcessor gamepadProcessor;
    private JoystickManager joystickManager; // 摇杆
    private ByteStateDispatcher triggerHandler; // 扳机
    /**
     * Only its ready flag is read, as a gate in onReceived.
     */
    private TouchSession deviceState; // 设备数据
    private KeyTimeCache buffer; // 缓存

    /**
     * Builds all four decoders and attaches their listeners before any packet can arrive;
     * onReceived uses every decoder field without a null check, so none of these init calls may be
     * skipped.
     */
    public FwTouchKeyReceiver(TouchSession deviceState) {
        this.deviceState = deviceState;
        this.buffer = new KeyTimeCache();
        initDpadHandler();
        initGamepadProcessor();
        initJoystickManager();
        initTriggerHandler();
    }

    // 上下左右按键点击
    private void initDpadHandler() {
        dpadHandler = new DpadHandler();
        // Each d-pad callback injects the matching DPAD key code as a single down or up event,
        // with both coordinates passed as zero.
        dpadHandler.setListener(new DpadHandler.DpadListener() {
            @Override
            public void pressUp() {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initDpadHandler", "上：按下");
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN, 0.0f, 0.0f);
            }

            @Override
            public void releaseUp() {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initDpadHandler", "上：抬起");
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP, 0.0f, 0.0f);
            }

            @Override
            public void pressDown() {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initDpadHandler", "下：按下");
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN, 0.0f, 0.0f);
            }

            @Override
            public void releaseDown() {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initDpadHandler", "下：抬起");
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP, 0.0f, 0.0f);
            }

            @Override
            public void pressLeft() {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initDpadHandler", "左：按下");
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN, 0.0f, 0.0f);
            }

            @Override
            public void releaseLeft() {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initDpadHandler", "左：抬起");
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP, 0.0f, 0.0f);
            }

            @Override
            public void pressRight() {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initDpadHandler", "右：按下");
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN, 0.0f, 0.0f);
            }

            @Override
            public void releaseRight() {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initDpadHandler", "右：抬起");
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP, 0.0f, 0.0f);
            }
        });
    }

    private void initGamepadProcessor() {
        gamepadProcessor = new GamepadKeyDataProcessor();
        gamepadProcessor.setListener(new GamepadKeyDataProcessor.ButtonListener() {
            @Override
            public void onButtonChanged(final GamepadKeyDataProcessor.Button button, boolean isDown) {

                // The key code comes from the processor's own lookup by button name; -1 from it
                // means the button has no mapping, and that button is dropped below.
                int keyCode = gamepadProcessor.getKeyCode(button.name());
                // START is tested before the -1 check and is never injected as a key: it goes to
                // FloatBallHelper instead, with 0 for a press and 1 for a release.
                if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
                    FloatBallHelper.onFloatBallTouch(KeyEvent.KEYCODE_BUTTON_START, isDown ? 0 : 1);
                    return;
                }
                if (keyCode == -1) return; // 无效按键
                if (isDown) {
                    // 按键按下
                    LogUtils2.logDebugChecked("XXXXAAAAABBBBBB FwTouchHandleReceivedKeyProcessor initGamepadDataProcessor", "按下: " + button.name());
                    CommandDispatcher.getInstance().injectEvent(keyCode, KeyEvent.ACTION_DOWN, 0.0f, 0.0f);
                } else {
                    // 按键抬起
                    LogUtils2.logDebugChecked("XXXXAAAAABBBBBB FwTouchHandleReceivedKeyProcessor initGamepadDataProcessor", "抬起: " + button.name());
                    CommandDispatcher.getInstance().injectEvent(keyCode, KeyEvent.ACTION_UP, 0.0f, 0.0f);
                }
            }
        });
    }


    private void initJoystickManager() {
        // A deadzone of 0.08 gives a radius of 0.08 × 127 = 10.16, so on each axis raw values from
        // 118 to 138 read as centred.
        joystickManager = new JoystickManager(0.08f);
        final long[] leftStickTime = {0};
        final long[] rightStickTime = {0};

        joystickManager.setListener(new JoystickListener() {
            @Override
            public void onJoystickEvent(JoystickEvent e, boolean isLeft) {
                String stickName = isLeft ? "左摇杆" : "右摇杆";
                // Events arrive only on transitions computed by JoystickManager: DOWN on leaving
                // centre, MOVE while off centre, UP on returning to centre.
                switch (e.getType()) {
                    case DOWN:
                        LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initJoystickProcessor", stickName + " 按下: x=" + (int) (e.getX() * 100) + ", y=" + (int) (e.getY() * 100));
                        int keyCode = isLeft ? KeyEvent.KEYCODE_BUTTON_THUMBL : KeyEvent.KEYCODE_BUTTON_THUMBR;
                        // On DOWN the thumb key is pressed first and the starting position is then
                        // sent as a move, so the first deflection is injected with this packet
                        // rather than waiting for the next one.
                        CommandDispatcher.getInstance().injectEvent(keyCode, KeyEvent.ACTION_DOWN, 0.0f, 0.0f);
                        if (isLeft) {
                            CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_THUMBL, MotionEvent.ACTION_MOVE, e.getX(), e.getY());
                        } else {
                            CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_THUMBR, MotionEvent.ACTION_MOVE, e.getX(), e.getY());
                        }
                        break;
                    case MOVE:
                        LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initJoystickProcessor", stickName + " 移动: x=" + (int) (e.getX() * 100) + ", y=" + (int) (e.getY() * 100) + ", 强度=" + (int) (e.getStrength() * 100));
                        if (isLeft) {
                            CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_THUMBL, MotionEvent.ACTION_MOVE, e.getX(), e.getY());
                        } else {
                            CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_THUMBR, MotionEvent.ACTION_MOVE, e.getX(), e.getY());
                        }
                        break;
                    case UP:
                        LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor initJoystickProcessor", stickName + " 释放");
                        if (isLeft) {
                            // UP carries no position; only the key release is injected.
                            CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.ACTION_UP, 0.0f, 0.0f);
                        } else {
                            CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.ACTION_UP, 0.0f, 0.0f);
                        }
                        break;
                }
            }
        });
    }

    // 扳机处理
    private void initTriggerHandler() {
        triggerHandler = new ByteStateDispatcher();
        triggerHandler.addListener(new ByteStateDispatcher.StateListener() {
            @Override
            public void onFirstPressed(ByteStateDispatcher.KeyState state) {
                // The first-state callbacks inject L2 and the second-state callbacks inject R2.
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor intiTriggerHandler", "左扳机按下: 强度=" + state.getPercent());
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.ACTION_DOWN, 0.0f, 0.0f);
            }

            @Override
            public void onFirstReleased(ByteStateDispatcher.KeyState state) {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor intiTriggerHandler", "左扳机释放: 强度=" + state.getPercent());
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.ACTION_UP, 0.0f, 0.0f);
            }

            @Override
            public void onSecondPressed(ByteStateDispatcher.KeyState state) {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor intiTriggerHandler", "右扳机按下: 强度=" + state.getPercent());
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.ACTION_DOWN, 0.0f, 0.0f);
            }

            @Override
            public void onSecondReleased(ByteStateDispatcher.KeyState state) {
                LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor intiTriggerHandler", "右扳机释放: 强度=" + state.getPercent());
                CommandDispatcher.getInstance().injectEvent(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.ACTION_UP, 0.0f, 0.0f);
            }

        });
    }

    public void onReceived(byte[] data) {
        // Packets are ignored until the session reports ready, so input that arrives during setup
        // injects nothing.
        if (!deviceState.isReady()) return;
        // The length check guarantees that index 10, the last one read by handleTriggers, exists;
        // a packet must also start with 0x65, or it is skipped silently. Within one packet the
        // handlers run in this fixed order, so button events are injected before d-pad, stick and
        // trigger events.
        if (data.length > 10 && data[0] == (byte) 0x65) {
            LogUtils2.logDebugChecked("FwTouchHandleReceivedKeyProcessor receivedKey", HexFormatter.format(data));
            handleButtons(data);   // 按键处理
            handleDpad(data);      // 上下左右按键处理
            handleJoysticks(data); // 摇杆
            handleTriggers(data);  // 扳机处理
        }
    }

    // 按键处理
    private void handleButtons(byte[] data) {
        // Bytes 3 and 4 hold the buttons and are passed on as signed bytes.
        gamepadProcessor.updateState(data[3], data[4]);
    }

    // 上下左右按键处理
    private void handleDpad(byte[] data) {
        // Byte 2 holds the d-pad; it goes through KeyBitMask.toBit before DpadHandler tests it
        // against its direction masks.
        int mask = KeyBitMask.toBit(data[2]);
        dpadHandler.onDpadData(mask);
    }

    // 摇杆
    private void handleJoysticks(byte[] data) {
        // Masking with 0xFF turns signed bytes into 0–255, which AxisNormalizer requires; without
        // it a raw 0x80 would become -128 and be rejected.
        int lx = data[5] & 0xFF, ly = data[6] & 0xFF;
        int rx = data[7] & 0xFF, ry = data[8] & 0xFF;
        // The left stick is bytes 5–6 and the right stick is bytes 7–8, each given as x then y.
        joystickManager.updateLeft(lx, ly);
        joystickManager.updateRight(rx, ry);
    }

    // 扳机处理
    private void handleTriggers(byte[] data) {
        // The two trigger bytes are copied into a fresh two-element array for the dispatcher.
        triggerHandler.dispatchBytes(new byte[]{data[9], data[10]});
    }
}
