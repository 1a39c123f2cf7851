package com.zennemex.injectmotionevent.core;

import android.os.SystemClock;
import android.util.SparseArray;

import com.zennemex.injectmotionevent.bean.GamePadEvent;
import com.zennemex.injectmotionevent.control.FightWatcher;
import com.zennemex.injectmotionevent.control.GameInfo;
import com.zennemex.injectmotionevent.control.WeaponsMgr;
import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.bean.Position;
import com.zennemex.injectmotionevent.bean.Rocker;
import com.zennemex.injectmotionevent.bean.ZFpsSwitchHelper;
import com.zennemex.injectmotionevent.event.EventInjector;
import com.zennemex.injectmotionevent.listener.KeyActionListener;
import com.zennemex.injectmotionevent.server.InjectServer;
import com.zennemex.injectmotionevent.inject.TouchInjector;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;
import com.zennemex.injectmotionevent.util.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手柄按键核心分发器
 */
public class KeyDispatcher {

    private static final Object LOCK = new Object();
    /**
     * One EntityId per keycode, shared by every series thread on that key and used as its wait
     * monitor.
     */
    private static SparseArray<EntityId> seriesThreads = new SparseArray<>();
    /**
     * Fractions of the full stick offset used by moveRelatedRocker for its five move steps.
     */
    private float[] easingCurve = new float[]{0.02f, 0.06f, 0.5f, 0.8f, 1.0f};
    /**
     * Keycodes whose timed action is still running. Removal always uses a boxed Integer.
     */
    private List<Integer> pressedKeys = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * -1 until setLastKeycode records a key, so the first press always selects index 0.
     */
    private int lastKeycode = -1;

    /**
     * Unit offsets for startRangeClick, scaled by rangeSize.
     */
    private final float[][] ringOffsets = new float[][]{
            {0.0f, 0.0f},
            {0.0f, -0.25f},
            {-0.25f, 0.0f},
            {0.25f, 0.0f},
            {0.0f, 0.25f},
            {-0.172f, -0.41f},
            {0.172f, -0.41f},
            {-0.41f, -0.172f},
            {0.41f, -0.172f},
            {-0.41f, 0.172f},
            {0.41f, 0.172f},
            {-0.172f, 0.41f},
            {0.172f, 0.41f},
            {0.0f, -0.7f},
            {-0.27f, -0.64f},
            {0.27f, -0.64f},
            {-0.49f, -0.49f},
            {0.49f, -0.49f},
            {-0.64f, -0.27f},
            {0.64f, -0.27f},
            {-0.7f, 0.0f},
            {0.7f, 0.0f},
            {-0.64f, 0.27f},
            {0.64f, 0.27f},
            {-0.49f, 0.49f},
            {0.49f, 0.49f},
            {-0.27f, 0.64f},
            {0.27f, 0.64f},
            {0.0f, 0.7f},
            {-0.195f, -0.98f},
            {0.195f, -0.98f},
            {-0.55f, -0.83f},
            {0.55f, -0.83f},
            {-0.83f, -0.55f},
            {0.83f, -0.55f},
            {-0.98f, -0.195f},
            {0.98f, -0.195f},
            {-0.98f, 0.195f},
            {0.98f, 0.195f},
            {-0.83f, 0.55f},
            {0.83f, 0.55f},
            {-0.55f, 0.83f},
            {0.55f, 0.83f},
            {-0.195f, 0.98f},
            {0.195f, 0.98f},
    };

    /**
     * Read from Config once, when the singleton is built.
     */
    private float ringRadiusX = Config.screenWidth * 0.72f;
    private float ringRadiusY = Config.screenHeight * 0.23f;

    public static KeyDispatcher getInstance() {
        return INSTANCE;
    }

    private KeyDispatcher() {
    }

    public void dispatchKeyAction(int action, int keycode) {
        try {
            // Interception, pause and key blocking are checked before listeners are notified, so a
            // filtered key reaches nobody.
            if (shouldInterceptKey(keycode, action) || Config.isPaused || Config.keyBlocked) {
                return;
            }
            // Listeners hear every key that passes the filter, whether mapped or not.
            notifyKeyListeners(keycode, action);
            // In input mode 0 the rocker controller sees the switch-key state before the mapping
            // runs.
            updateKeyState(keycode, action);
            NormalKey key = KeyMapManager.normalKeys.get(keycode);
            List<NormalKey.MultiFunctionKey> keyList = key != null ? key.multiFunctionKeyList : null;
            switch (action) {
                case 0:
                    // A trigger group that handles the press consumes it. The key mapping runs
                    // only when it does not.
                    if (KeyTriggerManager.getInstance().hasGroup(keycode)) {
                        if (KeyTriggerManager.getInstance().triggerGroup(keycode)) {
                            return;
                        }
                        if (keyList == null) {
                            return;
                        }
                        if (Config.triggerMode == 1) {
                            // Repeated presses of the same key step through the function list and
                            // wrap. With 3 entries the selections go 0, 1, 2, 0. A press that
                            // follows any other key starts again at 0.
                            int currentIndex = (lastKeycode == keycode && key.getCurrentSelect() < keyList.size() - 1)
                                    ? key.getCurrentSelect() + 1 : 0;
                            key.currentSelect = currentIndex;
                            handleKeyDown(keycode, keyList.get(currentIndex), currentIndex);
                        } else {
                            // With a triggerMode other than 1, a grouped key's down becomes a
                            // touch on slot 3000 + keycode. The up below uses the same slot.
                            EventInjector.getInstance().postTouchEvent(3000 + keycode, 0, 0, 0, 50, 1);
                        }
                    } else if (keyList != null) {
                        int currentIndex = (lastKeycode == keycode && key.getCurrentSelect() < keyList.size() - 1)
                                ? key.getCurrentSelect() + 1 : 0;
                        key.currentSelect = currentIndex;
                        handleKeyDown(keycode, keyList.get(currentIndex <= keyList.size() - 1 ? currentIndex : 0), currentIndex);
                    }
                    break;
                case 1:
                    if (KeyTriggerManager.getInstance().hasGroup(keycode)) {
                        if (KeyTriggerManager.getInstance().releaseKey(keycode)) {
                            return;
                        }
                        if (keyList == null) {
                            return;
                        }
                        if (Config.triggerMode == 1) {
                            // Release uses the index chosen on press. An index beyond the end of
                            // the list falls back to 0.
                            int currentIndex = key.currentSelect <= keyList.size() - 1 ? key.currentSelect : 0;
                            handleKeyUp(keycode, keyList.get(currentIndex), currentIndex);
                        } else {
                            EventInjector.getInstance().postTouchEvent(keycode + 3000, 1, 0f, 0f, 1, 1);
                        }
                    } else if (keyList != null) {
                        int currentIndex = key.currentSelect <= keyList.size() - 1 ? key.currentSelect : 0;
                        handleKeyUp(keycode, keyList.get(currentIndex), currentIndex);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            // Any exception is printed and the event is dropped.
            exception.printStackTrace();
        }
    }

    public void dispatchMultiFunctionKey(int actionType, int keycode, float offsetX, float offsetY, NormalKey.MultiFunctionKey multiFunctionKey) {
        // Drives the key at mappingPos, not position. Action 2 moves only mode 13 keys, shifting
        // mappingPos by the offset.
        int keyMode = multiFunctionKey.keyMode;
        if (actionType == 0) {
            switch (keyMode) {
                case 0:
                case 1:
                    if (multiFunctionKey.seriesClickTimes > 0) {
                        new MultiFunctionThread(keycode, multiFunctionKey, true).start();
                        break;
                    }
                    if (multiFunctionKey.releaseMouse == 1) {
                        // releaseMouse 1 makes the press a 16 ms tap, so the release branch posts
                        // nothing.
                        EventInjector.getInstance().postTouch(keycode, 0, (int) multiFunctionKey.mappingPos.X, (int) multiFunctionKey.mappingPos.Y);
                        EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 16);
                    } else {
                        EventInjector.getInstance().postTouch(keycode, 0, (int) multiFunctionKey.mappingPos.X, (int) multiFunctionKey.mappingPos.Y);
                    }
                    break;
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                case 12:
                case 14:
                case 17:
                case 18:
                    break;
                case 3:
                    GestureScheduler.getInstance().triggerMultiFunction(keycode, 0, multiFunctionKey);
                    break;
                case 13:
                    EventInjector.getInstance().postTouch(keycode, 0, (int) multiFunctionKey.mappingPos.X, (int) multiFunctionKey.mappingPos.Y);
                    break;
                default:
                    break;
            }
        } else if (actionType == 1) {
            switch (keyMode) {
                case 0:
                case 1:
                    if (multiFunctionKey.seriesClickTimes > 0) {
                        stopMultiFunctionSeries(keycode, multiFunctionKey);
                        break;
                    }
                    if (multiFunctionKey.releaseMouse != 1) {
                        EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
                    }
                    break;
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                case 12:
                case 14:
                case 17:
                case 18:
                    break;
                case 3:
                    GestureScheduler.getInstance().triggerMultiFunction(keycode, 1, multiFunctionKey);
                    break;
                case 13:
                    EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
                    break;
                default:
                    break;
            }
        } else if (actionType == 2 && keyMode == 13) {
            EventInjector.getInstance().postTouch(keycode, 2, (int) multiFunctionKey.mappingPos.X + offsetX, (int) multiFunctionKey.mappingPos.Y + offsetY);
        }
        // Unlike handleKeyDown, the copy key here follows every action and every list index.
        if (multiFunctionKey.isCopy == 1) {
            dispatchCopyNormalKey(2000 + keycode, actionType, offsetX, offsetY, multiFunctionKey.copyNormalKey);
        }
    }

    /**
     * Mirrors dispatchMultiFunctionKey for the copy key. The keycode already carries the +2000
     * offset.
     */
    private void dispatchCopyNormalKey(int keycode, int actionType, float offsetX, float offsetY, NormalKey.CopyNormalKey copyNormalKey) {
        if (copyNormalKey == null) {
            return;
        }
        int keyMode = copyNormalKey.keyMode;
        if (actionType == 0) {
            switch (keyMode) {
                case 0:
                case 1:
                    if (copyNormalKey.seriesClickTimes > 0) {
                        new CopyNormalThread(keycode, copyNormalKey, true).start();
                        break;
                    }
                    if (copyNormalKey.releaseMouse == 1) {
                        EventInjector.getInstance().postTouch(keycode, 0, (int) copyNormalKey.mappingPos.X, (int) copyNormalKey.mappingPos.Y);
                        EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 16);
                    } else {
                        EventInjector.getInstance().postTouch(keycode, 0, (int) copyNormalKey.mappingPos.X, (int) copyNormalKey.mappingPos.Y);
                    }
                    break;
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                case 12:
                case 14:
                case 17:
                case 18:
                    break;
                case 3:
                    GestureScheduler.getInstance().triggerCopyKey(keycode, 0, copyNormalKey);
                    break;
                case 13:
                    EventInjector.getInstance().postTouch(keycode, 0, (int) copyNormalKey.mappingPos.X, (int) copyNormalKey.mappingPos.Y);
                    break;
                default:
                    break;
            }
        } else if (actionType == 1) {
            switch (keyMode) {
                case 0:
                case 1:
                    if (copyNormalKey.seriesClickTimes > 0) {
                        stopCopyNormalSeries(keycode, copyNormalKey);
                        break;
                    }

                    if (copyNormalKey.releaseMouse != 1) {
                        EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
                    }
                    break;
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                case 12:
                case 14:
                case 17:
                case 18:
                    break;
                case 3:
                    GestureScheduler.getInstance().triggerCopyKey(keycode, 1, copyNormalKey);
                    break;
                case 13:
                    EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
                    break;
                default:
                    break;
            }
        } else if (actionType == 2 && keyMode == 13) {
            EventInjector.getInstance().postTouch(keycode, 2, (int) copyNormalKey.mappingPos.X + offsetX, (int) copyNormalKey.mappingPos.Y + offsetY);
        }
    }

    private void notifyKeyListeners(int keycode, int action) {
        List<KeyActionListener> instantiation = KeyMapManager.keyListeners.get(keycode);
        if (instantiation != null) {
            for (KeyActionListener next : instantiation) {
                next.onKeyAction(action);
            }
        }
    }

    /**
     * In gamepad mode the pad's virtual mouse (MouseController2) takes keys only while the app has
     * it open (openMouse#1). Keyboard mode lets MouseController decide. True means the key is
     * consumed.
     */
    private boolean shouldInterceptKey(int keycode, int action) {
        if (Config.deviceMode == 0) {
            if (Config.notifyEnabled) {
                return false;
            }
            return MouseController2.getInstance().handleKey(keycode, action, 0.0f, 0.0f);
        }
        return MouseController.getInstance().handleKeyEvent(keycode, action);
    }

    /**
     * Handles both down (0) and up (1) for a multi-function key, using the same wrap-around
     * selection as dispatchKeyAction. Returns early when the key has no functions or the chosen
     * function has no position.
     */
    public void handleMultiKeyRelease(int keycode, int action) {
        int index;
        try {
            NormalKey normalKeyInstantiation = KeyMapManager.normalKeys.get(keycode);
            if (normalKeyInstantiation == null) {
                return;
            }
            List<NormalKey.MultiFunctionKey> list = normalKeyInstantiation.multiFunctionKeyList;
            if (list == null || list.size() <= 0) {
                return;
            }
            if (action == 0) {
                if (lastKeycode == keycode) {
                    // Wraps to 0 after the last entry.
                    if (normalKeyInstantiation.getCurrentSelect() >= list.size() - 1) {
                        index = 0;
                    } else {
                        index = normalKeyInstantiation.getCurrentSelect() + 1;
                    }
                } else {
                    index = 0;
                }
                normalKeyInstantiation.currentSelect = index;
                NormalKey.MultiFunctionKey multiFunctionKey = list.get(index);
                if (multiFunctionKey == null || multiFunctionKey.position == null) {
                    return;
                }
                int keyMode = multiFunctionKey.keyMode;
                if (keyMode != 0 && keyMode != 1) {
                    if (keyMode == 3) {
                        GestureScheduler.getInstance().triggerMultiFunction(keycode, 0, multiFunctionKey);
                    } else if (keyMode != 2 && keyMode != 6) {
                        if (keyMode == 8) {
                            // Here the delay is 50 ms shorter: longClickTime 0.5 gives 450 ms.
                            EventInjector.getInstance().postTouchDelayed(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y, (long) ((multiFunctionKey.longClickTime * 1000.0f) - 50.0f));
                        } else if (keyMode == 9) {
                            if (multiFunctionKey.separate == 0) {
                                EventInjector.getInstance().postTouchDelayed(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y, 0);
                                EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 10);
                            }
                        } else if (keyMode == 10) {
                            startRangeClick(keycode, multiFunctionKey.position.X, multiFunctionKey.position.Y, multiFunctionKey.rangeClickProp);
                        } else if (keyMode == 11) {
                            startDirectionMove(keycode, multiFunctionKey.position.X, multiFunctionKey.position.Y, multiFunctionKey.getDirectionKey());
                        } else if (keyMode != 12 && keyMode != 14) {
                            if (keyMode == 15) {
                                FightWatcher.getInstance().moveToFighting(multiFunctionKey.separate);
                            } else if (keyMode == 16) {
                                EventInjector.getInstance().postTouchSpaced(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 16, 0);
                                addToggleKey(keycode, multiFunctionKey);
                                FileLogger.discardLog("SlideDisc", "-=-=-=-=-=-=-=- keyMode -= " + keyMode + " --keycode-= " + keycode + " --relateProp-= " + multiFunctionKey.relateProp);
                            }
                        } else {
                            EventInjector.getInstance().postTouchDelayed(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 60);
                            registerKeyMode(keycode, multiFunctionKey);
                        }
                    } else if (GameInfo.currentGame.equals("com.tencent.tmgp.pubgm")) {
                        releaseRelatedRocker(multiFunctionKey);
                        EventInjector.getInstance().postTouchDelayed(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y, 60);
                        registerKeyMode(keycode, multiFunctionKey);
                        moveRelatedRocker(keycode, multiFunctionKey);
                    } else if (GameInfo.currentGame.equals("com.tencent.tmgp.pubgmhd")) {
                        releaseRelatedRocker(multiFunctionKey);
                        EventInjector.getInstance().postTouchDelayed(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y, 45);
                        registerKeyMode(keycode, multiFunctionKey);
                        moveRelatedRocker(keycode, multiFunctionKey);
                    } else {
                        releaseRelatedRocker(multiFunctionKey);
                        EventInjector.getInstance().postTouchDelayed(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y, 0);
                        registerKeyMode(keycode, multiFunctionKey);
                        moveRelatedRocker(keycode, multiFunctionKey);
                    }
                } else if (multiFunctionKey.seriesClickTimes > 0) {
                    new MultiFunctionThread(keycode, multiFunctionKey, false).start();
                } else if (multiFunctionKey.isSlipMode()) {
                    slideToggleMove(multiFunctionKey.position.X, multiFunctionKey.position.Y, action);
                } else {
                    EventInjector.getInstance().postTouch(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y);
                }
                if (index != 0 || multiFunctionKey.isCopy != 1) {
                    return;
                }
                handleCopyKeyAction(2000 + keycode, action, multiFunctionKey.copyNormalKey, false, multiFunctionKey);
            } else if (action == 1) {
                if (normalKeyInstantiation.currentSelect > list.size() - 1) {
                    index = 0;
                } else {
                    index = normalKeyInstantiation.currentSelect;
                }
                NormalKey.MultiFunctionKey multiFunctionKey = list.get(index);
                int keyMode = multiFunctionKey.keyMode;
                // needStop is set only when a mode 8 long press had already fired. It tells a mode
                // 9 copy key to skip its release tap.
                boolean needStop = false;
                if (keyMode != 0 && keyMode != 1) {
                    if (keyMode == 3) {
                        GestureScheduler.getInstance().triggerMultiFunction(keycode, 1, multiFunctionKey);
                    } else if (keyMode != 2 && keyMode != 6) {
                        if (keyMode == 8) {
                            if (!EventInjector.getInstance().cancelCode(keycode)) {
                                EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 10);
                                needStop = true;
                            }
                        } else if (keyMode == 9) {
                            if (multiFunctionKey.separate == 1) {
                                EventInjector.getInstance().postTouchDelayed(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y, 0);
                                EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 10);
                            }
                        } else if (keyMode != 12 && keyMode != 14) {
                            if (keyMode == 15) {
                                if (multiFunctionKey.getSeparate() == 0) {
                                    FightWatcher.getInstance().releaseDownAction();
                                }
                            } else if (keyMode == 16) {
                                EventInjector.getInstance().postTouchSpaced(keycode, 1, 0.0f, 0.0f, 16, 0);
                                removeToggleKey(keycode, multiFunctionKey);
                            }
                        } else {
                            EventInjector.getInstance().postTouchSpaced(keycode, 1, 0.0f, 0.0f, 16, 0);
                            unregisterKeyMode(keycode, multiFunctionKey);
                        }
                    } else {
                        EventInjector.getInstance().postTouchSpaced(keycode, 1, 0f, 0f, 16, 0);
                        unregisterKeyMode(keycode, multiFunctionKey);
                    }
                } else {
                    if (multiFunctionKey.seriesClickTimes > 0) {
                        stopMultiFunctionSeries(keycode, multiFunctionKey);
                    } else if (multiFunctionKey.isSlipMode()) {
                        slideToggleMove(multiFunctionKey.position.X, multiFunctionKey.position.Y, action);
                    } else {
                        EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
                    }
                    needStop = false;
                }
                if (index != 0 || multiFunctionKey.isCopy != 1) {
                    return;
                }
                handleCopyKeyAction(2000 + keycode, action, multiFunctionKey.copyNormalKey, needStop, multiFunctionKey);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Press and release with a 250 ms debounce, used for keycodes 9018 and 9019.
     */
    private void pressMultiFunctionKey(int keycode, int action, NormalKey.MultiFunctionKey multiFunctionKey) {

        if (action == 0) {
            // A second down within 250 ms of the first is dropped. The timer below frees the
            // keycode.
            if (pressedKeys.contains(keycode)) {
                return;
            }
            pressedKeys.add(keycode);
            if (multiFunctionKey.releaseMouse == 1) {
                EventInjector.getInstance().postTouch(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y);
                EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 16);
                MouseController.getInstance().releaseNextPending();
                OrientationController.getInstance().scheduleUpdate();
            } else {
                EventInjector.getInstance().postTouch(keycode, action, multiFunctionKey.position.X, multiFunctionKey.position.Y);
            }
            EventDispatcher.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Boxing with Integer.valueOf makes List.remove match by value, not by index.
                    pressedKeys.remove(Integer.valueOf(keycode));
                }
            }, 250);
        } else {
            // The lift is posted on every release, however long the key was held. With
            // releaseMouse 1 the press already lifted itself after 16 ms.
            if (multiFunctionKey.releaseMouse == 1) {
                return;
            }
            EventInjector.getInstance().postTouchDelayed(keycode, action, multiFunctionKey.position.X, multiFunctionKey.position.Y, 16);
        }


    }

    /**
     * Same as pressMultiFunctionKey, for copy keycodes 11018 and 11019.
     */
    private void pressCopyNormalKey(int keycode, int action, NormalKey.CopyNormalKey multiFunctionKey) {
        if (action == 0) {
            if (pressedKeys.contains(keycode)) {
                return;
            }
            pressedKeys.add(keycode);
            if (multiFunctionKey.releaseMouse == 1) {
                EventInjector.getInstance().postTouch(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y);
                EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 16);
                MouseController.getInstance().releaseNextPending();
                OrientationController.getInstance().scheduleUpdate();
            } else {
                EventInjector.getInstance().postTouch(keycode, action, multiFunctionKey.position.X, multiFunctionKey.position.Y);
            }
            EventDispatcher.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pressedKeys.remove(Integer.valueOf(keycode));
                }
            }, 250);
        } else {
            if (multiFunctionKey.releaseMouse == 1) {
                return;
            }
            EventInjector.getInstance().postTouchDelayed(keycode, action, multiFunctionKey.position.X, multiFunctionKey.position.Y, 16);
        }


    }

    /**
     * Switch-key state is tracked only in input mode 0.
     */
    private void updateKeyState(int keycode, int action) {
        if (Config.deviceMode == 0) {
            RockerController.getInstance().onSwitchKeyChanged(keycode, action);
        }
    }

    /**
     * Runs the selected function's down behaviour, then the copy key's down when this is index 0.
     */
    private void handleKeyDown(int keycode, NormalKey.MultiFunctionKey multiFunctionKey, int selectIndex) {
        if (multiFunctionKey != null) {
            int keyMode = multiFunctionKey.keyMode;
            FileLogger.logConsole("handlerActionDownByNormal keyMode:" + keyMode);
            switch (keyMode) {
                case 0:
                case 1:
                    if (multiFunctionKey.seriesClickTimes > 0) {
                        new MultiFunctionThread(keycode, multiFunctionKey, false).start();
                    } else if (multiFunctionKey.isSlipMode()) {
                        slideToggleMove(multiFunctionKey.position.X, multiFunctionKey.position.Y, 0);
                    } else {
                        // Keycodes 9018 and 9019 go through the 250 ms debounce in
                        // pressMultiFunctionKey. Their copy slots are 11018 and 11019 (keycode +
                        // 2000).
                        if (keycode == 9018 || keycode == 9019) {
                            pressMultiFunctionKey(keycode, 0, multiFunctionKey);
                        } else {
                            // releaseMouse 1 turns the press into a 16 ms tap and hands control
                            // straight back to the mouse controller and orientation update. The
                            // key-up then posts nothing.
                            if (multiFunctionKey.releaseMouse == 1) {
                                EventInjector.getInstance().postTouch(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y);
                                EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 16);
                                MouseController.getInstance().releaseNextPending();
                                OrientationController.getInstance().scheduleUpdate();
                            } else {
                                EventInjector.getInstance().postTouch(keycode, 0, (int) multiFunctionKey.position.X, (int) multiFunctionKey.position.Y);
                            }
                        }
                    }
                    break;
                case 2:
                    releaseRelatedRocker(multiFunctionKey);
                    EventInjector.getInstance().postTouchSpaced(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 16, 0);
                    registerKeyMode(keycode, multiFunctionKey);
                    moveRelatedRocker(keycode, multiFunctionKey);
                    break;
                case 3:
                    GestureScheduler.getInstance().triggerMultiFunction(keycode, 0, multiFunctionKey);
                    break;
                case 4:
                case 5:
                default:
                    break;
                case 6:
                    // For the two game packages checked here, the down is delayed 60 ms or 45 ms
                    // after the rocker touch is lifted. For any other package the down is posted
                    // at once and registered before the rocker is lifted.
                    if (GameInfo.currentGame.equals("com.tencent.tmgp.pubgm")) {
                        releaseRelatedRocker(multiFunctionKey);
                        EventInjector.getInstance().postTouchDelayed(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 60);
                        registerKeyMode(keycode, multiFunctionKey);
                        moveRelatedRocker(keycode, multiFunctionKey);
                    } else if (GameInfo.currentGame.equals("com.tencent.tmgp.pubgmhd")) {
                        releaseRelatedRocker(multiFunctionKey);
                        EventInjector.getInstance().postTouchDelayed(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 45);
                        registerKeyMode(keycode, multiFunctionKey);
                        moveRelatedRocker(keycode, multiFunctionKey);
                    } else {
                        EventInjector.getInstance().postTouchDelayed(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 0);
                        registerKeyMode(keycode, multiFunctionKey);
                        releaseRelatedRocker(multiFunctionKey);
                        moveRelatedRocker(keycode, multiFunctionKey);
                    }
                    break;
                case 7:
                    EventInjector.getInstance().postTouchDelayed(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 45);
                    registerKeyMode(keycode, multiFunctionKey);
                    multiFunctionKey.updateMovePosition(multiFunctionKey.position.X, multiFunctionKey.position.Y);
                    if (Config.slideLinkEnabled && TouchInjector.slideLinkActive) {
                        MouseController.getInstance().handleSlideStage(1);
                        MouseController.getInstance().fireRadialMove(keycode, multiFunctionKey);
                    }
                    break;
                case 8:
                    // Long press: the down is delayed by longClickTime seconds (0.5 gives 500 ms).
                    // Releasing earlier cancels it in handleKeyUp.
                    EventInjector.getInstance().postTouchDelayed(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, (int) (multiFunctionKey.longClickTime * 1000.0f));
                    break;
                case 9:
                    if (multiFunctionKey.separate == 0) {
                        EventInjector.getInstance().postTouchDelayed(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 0);
                        EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 16);
                    }
                    break;
                case 10:
                    startRangeClick(keycode, multiFunctionKey.position.X, multiFunctionKey.position.Y, multiFunctionKey.rangeClickProp);
                    break;
                case 11:
                    startDirectionMove(keycode, multiFunctionKey.position.X, multiFunctionKey.position.Y, multiFunctionKey.getDirectionKey());
                    break;
                case 12:
                    registerKeyMode(keycode, multiFunctionKey);
                    break;
                case 13:
                    break;
                case 14:
                    registerKeyMode(keycode, multiFunctionKey);
                    break;
                case 15:
                    FightWatcher.getInstance().moveToFighting(multiFunctionKey.separate);
                    break;
                case 16:
                    EventInjector.getInstance().postTouchSpaced(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 16, 0);
                    addToggleKey(keycode, multiFunctionKey);
                    break;
                case 17:
                case 18:
                    break;
                case 19:
                    InjectServer.sendMsg("IncreaseOrDecrease#" + multiFunctionKey.increaseOrDecrease);
                    break;
            }
            // Only the first function in a key's list drives the copy key.
            if (selectIndex != 0 || multiFunctionKey.isCopy != 1) {
                return;
            }
            // the copy key is addressed by the keycode offset by 2000
            handleCopyKeyAction(2000 + keycode, 0, multiFunctionKey.copyNormalKey, false, multiFunctionKey);
        }
    }

    /**
     * Up counterpart of handleKeyDown. The copy key follows only for index 0.
     */
    private void handleKeyUp(int keycode, NormalKey.MultiFunctionKey multiFunctionKey, int selectIndex) {
        if (multiFunctionKey != null) {
            boolean needStop = false;
            int keyMode = multiFunctionKey.keyMode;
            FileLogger.logConsole("handlerActionUpByNormal keyMode:" + multiFunctionKey.keyMode);
            switch (keyMode) {
                case 0:
                case 1:
                    if (multiFunctionKey.seriesClickTimes > 0) {
                        stopMultiFunctionSeries(keycode, multiFunctionKey);
                    } else if (multiFunctionKey.isSlipMode()) {
                        slideToggleMove(0, 0, 1);
                    } else {
                        if (keycode == 9018 || keycode == 9019) {
                            pressMultiFunctionKey(keycode, 1, multiFunctionKey);
                        } else if (multiFunctionKey.releaseMouse != 1) {
                            EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
                        }
                    }
                    break;
                case 2:
                case 6:
                    EventInjector.getInstance().postTouchSpaced(keycode, 1, 0f, 0f, 16, 0);
                    unregisterKeyMode(keycode, multiFunctionKey);
                    break;
                case 3:
                    GestureScheduler.getInstance().triggerMultiFunction(keycode, 1, multiFunctionKey);
                    break;
                case 4:
                case 5:
                default:
                    break;
                case 7:
                    if (GameInfo.currentGame.equals("com.tencent.tmgp.pubgm") || GameInfo.currentGame.equals("com.tencent.tmgp.pubgmhd")) {
                        // For the two game packages checked here, the mouse controller's release
                        // waits 80 ms.
                        MouseController.getInstance().releaseDelay = 80L;
                    }
                    // With slide-link enabled but inactive, the pending move for this key is
                    // withdrawn before the lift.
                    if (Config.slideLinkEnabled && !TouchInjector.slideLinkActive) {
                        EventInjector.getInstance().removeTouch(keycode, 2, multiFunctionKey.position.X, multiFunctionKey.position.Y);
                    }
                    EventInjector.getInstance().postTouchSpaced(keycode, 1, 0f, 0f, 16, 0);
                    unregisterKeyMode(keycode, multiFunctionKey);
                    break;
                case 8:
                    if (!EventInjector.getInstance().cancelCode(keycode)) {
                        // cancelCode false means the delayed long-press down had already been
                        // sent, so the touch is lifted here. needStop then tells a mode 9 copy key
                        // to skip its own release tap.
                        needStop = true;
                        EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
                    }
                    break;
                case 9:
                    // When the first function's copy key is a long press (mode 8), the separate
                    // tap is left to handleCopyKeyAction, which taps at this key's position.
                    if (selectIndex != 0 || multiFunctionKey.isCopy != 1 || multiFunctionKey.copyNormalKey == null || multiFunctionKey.copyNormalKey.keyMode != 8) {
                        if (multiFunctionKey.separate == 1) {
                            Position position = multiFunctionKey.position;
                            if (position != null) {
                                EventInjector.getInstance().postTouchDelayed(keycode, 0, position.X, position.Y, 10);
                                EventInjector.getInstance().postTouch(keycode, 1, 0.0f, 16.0f);
                            }
                        }
                    }
                    break;
                case 10:
                case 11:
                case 13:
                case 17:
                case 18:
                case 19:
                    break;
                case 12:
                case 14:
                    unregisterKeyMode(keycode, multiFunctionKey);
                    break;
                case 15:
                    if (multiFunctionKey.getSeparate() == 0) {
                        FightWatcher.getInstance().releaseDownAction();
                    }
                    break;
                case 16:
                    EventInjector.getInstance().postTouchSpaced(keycode, 1, 0.0f, 0.0f, 16, 0);
                    removeToggleKey(keycode, multiFunctionKey);
                    break;
            }
            if (selectIndex != 0 || multiFunctionKey.isCopy != 1) {
                return;
            }
            handleCopyKeyAction(2000 + keycode, 1, multiFunctionKey.copyNormalKey, needStop, multiFunctionKey);
        }
    }

    /**
     * Action 0 is down; anything else is a release. The last argument is the owning function,
     * whose separate flag and position the mode 8 release uses.
     */
    public void handleCopyKeyAction(int keycode, int action, NormalKey.CopyNormalKey copyNormalKey, boolean needStop, NormalKey.MultiFunctionKey multiFunctionKey) {
        if (copyNormalKey == null) {
            return;
        }
        int keyMode = copyNormalKey.keyMode;
        if (action == 0) {
            // Coordinates are truncated to int for modes 8 to 11.
            int touchX = (int) copyNormalKey.position.X;
            int touchY = (int) copyNormalKey.position.Y;
            switch (keyMode) {
                case 0:
                case 1:
                    if (copyNormalKey.seriesClickTimes > 0) {
                        new CopyNormalThread(keycode, copyNormalKey, false).start();
                    } else if (copyNormalKey.isSlipMode()) {
                        slideToggleMove(copyNormalKey.position.X, copyNormalKey.position.Y, action);
                    } else {
                        if (keycode == 11018 || keycode == 11019) {
                            pressCopyNormalKey(keycode, 0, copyNormalKey);
                        } else {
                            if (copyNormalKey.releaseMouse == 1) {
                                EventInjector.getInstance().postTouch(keycode, 0, (int) copyNormalKey.position.X, (int) copyNormalKey.position.Y);
                                EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 16);
                                MouseController.getInstance().releaseNextPending();
                                OrientationController.getInstance().scheduleUpdate();
                            } else {
                                EventInjector.getInstance().postTouch(keycode, 0, (int) copyNormalKey.position.X, (int) copyNormalKey.position.Y);
                            }
                        }
                    }
                    break;
                case 3:
                    GestureScheduler.getInstance().triggerCopyKey(keycode, 0, copyNormalKey);
                    break;
                case 8:
                    EventInjector.getInstance().postTouchDelayed(keycode, 0, touchX, touchY, (long) (copyNormalKey.longClickTime * 1000.0f));
                    break;
                case 9:
                    if (copyNormalKey.separate == 0) {
                        EventInjector.getInstance().postTouchDelayed(keycode, 0, touchX, touchY, 0);
                        EventInjector.getInstance().postTouchDelayed(keycode, 1, 0, 0, 10);
                    }
                    break;
                case 10:
                    startRangeClick(keycode, touchX, touchY, copyNormalKey.rangeClickProp);
                    break;
                case 11:
                    startDirectionMove(keycode, touchX, touchY, copyNormalKey.getDirectionKey());
                    break;
                case 19:
                    InjectServer.sendMsg("IncreaseOrDecrease#" + copyNormalKey.increaseOrDecrease);
                    break;
                default:
                    break;
            }
        } else {
            switch (keyMode) {
                case 0:
                case 1:
                    if (copyNormalKey.seriesClickTimes > 0) {
                        stopCopyNormalSeries(keycode, copyNormalKey);
                        return;
                    }
                    if (copyNormalKey.isSlipMode()) {
                        slideToggleMove(copyNormalKey.position.X, copyNormalKey.position.Y, action);
                        return;
                    } else {
                        if (keycode == 11018 || keycode == 11019) {
                            pressCopyNormalKey(keycode, action, copyNormalKey);
                        } else if (copyNormalKey.releaseMouse != 1) {
                            EventInjector.getInstance().postTouch(keycode, 1, copyNormalKey.position.X, copyNormalKey.position.Y);
                        }
                        return;
                    }
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                case 12:
                case 14:
                case 17:
                case 18:
                    return;
                case 3:
                    GestureScheduler.getInstance().triggerCopyKey(keycode, 1, copyNormalKey);
                    return;
                case 8:
                    if (!EventInjector.getInstance().cancelCode(keycode)) {
                        EventInjector.getInstance().postTouch(keycode, 1, 0, 0);
                        return;
                    } else if (multiFunctionKey.separate == 1) {
                        Position position = multiFunctionKey.position;
                        if (position != null) {
                            EventInjector.getInstance().postTouchDelayed(keycode, 0, (int) position.X, (int) position.Y, 10);
                            EventInjector.getInstance().postTouch(keycode, 1, 0.0f, 10.0f);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 9:
                    // When the condition fails, this falls through to the plain return below.
                    if (!needStop && copyNormalKey.separate == 1) {
                        Position position = copyNormalKey.position;
                        if (position != null) {
                            EventInjector.getInstance().postTouchDelayed(keycode, 0, (int) position.X, (int) position.Y, 10);
                            EventInjector.getInstance().postTouch(keycode, 1, 0.0f, 10.0f);
                            return;
                        }
                        return;
                    }
                case 10:
                case 13:
                case 19:
                default:
                    return;
            }
        }
    }

    /**
     * Taps every ring point on a background thread. Ignored while the key is busy or when no range
     * props are given.
     */
    public void startRangeClick(int keycode, float centerX, float centerY, NormalKey.RangeClickProp rangeClickProp) {
        // pressedKeys is the shared busy set for range clicks, direction moves and keycodes
        // 9018/9019. A keycode already present is ignored.
        if (pressedKeys.contains(keycode) || rangeClickProp == null) {
            return;
        } else {
            pressedKeys.add(keycode);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int rangeSize = rangeClickProp.rangeSize;
                    // Taps 45 points in rings around the centre, scaled by rangeSize: the centre,
                    // 4 at 0.25, 8 at about 0.44, 16 at about 0.7 and 16 at about 1.0. With
                    // rangeSize 100, entry 13 taps 70 px above the centre.
                    for (int i = 0; i < ringOffsets.length; i++) {
                        float pointX = centerX + ringOffsets[i][0] * rangeSize;
                        float pointY = centerY + rangeSize * ringOffsets[i][1];
                        // Every sixth point adds 5 ms, so a full sweep takes 45 × (16 + 25) + 8 ×
                        // 5 = 1885 ms before the 100 ms tail.
                        if (i % 6 == 0) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Each tap gets a fresh id from idGenerator rather than using the keycode,
                        // so every point is its own touch.
                        int trackingId = idGenerator.nextId();
                        EventInjector.getInstance().injectTouch(trackingId, 0, pointX, pointY);
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EventInjector.getInstance().injectTouch(trackingId, 1, 0.0f, 0.0f);
                        try {
                            Thread.sleep(25);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The keycode stays in pressedKeys for the whole sweep plus 100 ms, and a new
                    // press on it is ignored meanwhile.
                    KeyDispatcher.this.pressedKeys.remove(Integer.valueOf(keycode));
                } catch (Exception e) {
                    FileLogger.logError(e.toString());
                }

            }
        }).start();
    }

    /**
     * Supplies a fresh tracking id for each range-click tap.
     */
    UniqueIdGenerator idGenerator = new UniqueIdGenerator();

    /**
     * Drags a touch four steps in one of directions 0 to 8 from the start point, then lifts it.
     * Ignored while the key is still busy.
     */
    public void startDirectionMove(final int keycode, float startX, float startY, NormalKey.DirectionKey directionKey) {
        if (directionKey == null) {
            return;
        }
        if (pressedKeys.contains(keycode)) {
            return;
        }
        pressedKeys.add(keycode);
        // Even directions use radius / 5.65, close to radius / (4·√2), so four diagonal steps
        // cover the radius along the diagonal. Odd directions use radius / 4. With radius 200 that
        // is 50 px per straight step and about 35.4 px per axis diagonally. Direction 0 is even
        // too and gets the shorter step.
        float moveOffset = directionKey.direction % 2 == 0 ? directionKey.radiusSize / 5.65f : directionKey.radiusSize / 4.00f;
        // moveSpeed 60 gives speed 41, rounded up below to a 48 ms interval. moveSpeed 69 gives
        // 32, already a multiple of 16.
        int speed = 101 - directionKey.moveSpeed;
        // step interval rounded up to a multiple of 16 ms
        int interval = 16 * ((speed / 16) + (speed % 16 == 0 ? 0 : 1));
        EventInjector.getInstance().postTouch(keycode, 0, startX, startY);
        // Directions 0 and 1 both drag upward. Screen y grows downward, so upward moves subtract
        // from startY.
        switch (directionKey.direction) {
            case 0:
            case 1:
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX, startY - moveOffset, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX, startY - (moveOffset * 2.0f), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX, startY - (moveOffset * 3.0f), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX, startY - (4.0f * moveOffset), interval);
                break;
            case 2:
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + moveOffset, startY - moveOffset, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (2.0f * moveOffset), startY - (2.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (3.0f * moveOffset), startY - (moveOffset * 3.0f), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (4.0f * moveOffset), startY - (4.0f * moveOffset), interval);
                break;
            case 3:
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + moveOffset, startY, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (2.0f * moveOffset), startY, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (3.0f * moveOffset), startY, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (4.0f * moveOffset), startY, interval);
                break;
            case 4:
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + moveOffset, startY + moveOffset, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (2.0f * moveOffset), startY + (2.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (3.0f * moveOffset), startY + (3.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX + (4.0f * moveOffset), startY + (4.0f * moveOffset), interval);
                break;
            case 5:
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX, startY + moveOffset, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX, startY + (2.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX, startY + (3.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX, startY + (4.0f * moveOffset), interval);
                break;
            case 6:
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - moveOffset, startY + moveOffset, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (2.0f * moveOffset), startY + (2.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (3.0f * moveOffset), startY + (3.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (4.0f * moveOffset), startY + (4.0f * moveOffset), interval);
                break;
            case 7:
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - moveOffset, startY, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (2.0f * moveOffset), startY, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (3.0f * moveOffset), startY, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (4.0f * moveOffset), startY, interval);
                break;
            case 8:
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - moveOffset, startY - moveOffset, interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (2.0f * moveOffset), startY - (2.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (3.0f * moveOffset), startY - (3.0f * moveOffset), interval);
                EventInjector.getInstance().postTouchDelayed(keycode, 2, startX - (4.0f * moveOffset), startY - (4.0f * moveOffset), interval);
                break;
            default:
                break;
        }
        EventInjector.getInstance().postTouchDelayed(keycode, 1, 0f, 0f, interval);
        // The keycode stays busy for five intervals, 240 ms at 48 ms: the count of the moves plus
        // the lift posted above.
        EventDispatcher.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pressedKeys.remove(Integer.valueOf(keycode));
            }
        }, 5 * interval);

    }

    /**
     * Records the key in the TouchInjector list that matches its mode, so move handling can follow
     * it until unregisterKeyMode.
     */
    public void registerKeyMode(int keycode, NormalKey.MultiFunctionKey multiFunctionKey) {
        if (multiFunctionKey.keyMode == 2) {
            // Only keyMode 2 claims slideKeycode here. keyMode 16 claims it in addToggleKey.
            TouchInjector.getInstance().slideKeycode = keycode;
        }
        try {
            if (multiFunctionKey.keyMode == 6) {
                NormalKey.SlideScreenProp slideScreenProp = multiFunctionKey.slideScreenProp;
                if (slideScreenProp != null) {
                    if (slideScreenProp.relateJostick == 1) {
                        if (!TouchInjector.getInstance().sightKeys.contains(keycode)) {
                            // New keys go to the front of the list, so the latest held key comes
                            // first. The contains check prevents duplicates and enqueues the move
                            // only once per hold.
                            TouchInjector.getInstance().sightKeys.add(0, keycode);
                            RockerController.getInstance().enqueueSlideMove(keycode, slideScreenProp, multiFunctionKey.position, true, true);
                        }
                    } else if (!TouchInjector.getInstance().sprintKeys.contains(keycode)) {
                        TouchInjector.getInstance().sprintKeys.add(0, keycode);
                        RockerController.getInstance().enqueueSlideMove(keycode, slideScreenProp, multiFunctionKey.position, false, true);
                    }
                }
            } else if (multiFunctionKey.keyMode == 2) {
                NormalKey.RockerRelateProp rockerRelateProp = multiFunctionKey.relateProp;
                if (rockerRelateProp != null) {
                    // synchro 1 puts the key on both lists regardless of relateJostick.
                    if (rockerRelateProp.synchro == 1) {
                        if (!TouchInjector.getInstance().sightKeys.contains(keycode)) {
                            TouchInjector.getInstance().sightKeys.add(0, keycode);
                        }
                        if (!TouchInjector.getInstance().sprintKeys.contains(keycode)) {
                            TouchInjector.getInstance().sprintKeys.add(0, keycode);
                        }
                    } else if (rockerRelateProp.relateJostick == 1) {
                        if (!TouchInjector.getInstance().sightKeys.contains(keycode)) {
                            TouchInjector.getInstance().sightKeys.add(0, keycode);
                        }
                    } else if (!TouchInjector.getInstance().sprintKeys.contains(keycode)) {
                        TouchInjector.getInstance().sprintKeys.add(0, keycode);
                    }
                }
            } else if (multiFunctionKey.keyMode == 7) {
                NormalKey.NomMoveRelateProp nomMoveRelateProp = multiFunctionKey.nomMoveRelateProp;
                if (nomMoveRelateProp != null) {
                    nomMoveRelateProp.slideCode = keycode;
                    if (!TouchInjector.getInstance().crouchKeys.contains(keycode)) {
                        TouchInjector.getInstance().crouchKeys.add(0, keycode);
                    }
                }
            } else if (multiFunctionKey.keyMode == 12) {
                NormalKey.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                if (fpsShoot != null) {
                    if (fpsShoot.relateJostick == 0) {
                        MouseController.getInstance().pressShoot(keycode, fpsShoot, multiFunctionKey.position);
                        TouchInjector.getInstance().crouchKeys.add(keycode);
                    } else if (fpsShoot.relateJostick == 1) {
                        EventInjector.getInstance().postTouchSpaced(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 16, 0);
                        // The key's own touch goes down before the rocker touch is lifted.
                        releaseRocker(true);
                        if (!TouchInjector.getInstance().sightKeys.contains(keycode)) {
                            TouchInjector.getInstance().sightKeys.add(0, keycode);
                            RockerController.getInstance().enqueueFpsMove(keycode, fpsShoot, multiFunctionKey.position, true, true);
                        }
                    } else {
                        // fpsMode 1 hands the whole shoot to TouchController. Otherwise the touch
                        // is posted here and tracked in sprintKeys.
                        if (Config.fpsMode == 1) {
                            TouchController.getInstance().startFps(keycode, multiFunctionKey.position, fpsShoot);
                        } else {
                            EventInjector.getInstance().postTouchSpaced(keycode, 0, multiFunctionKey.position.X, multiFunctionKey.position.Y, 16, 0);
                            releaseRocker(false);
                            if (!TouchInjector.getInstance().sprintKeys.contains(keycode)) {
                                TouchInjector.getInstance().sprintKeys.add(0, keycode);
                                RockerController.getInstance().enqueueFpsMove(keycode, fpsShoot, multiFunctionKey.position, false, true);
                            }
                        }
                    }
                }
            } else if (multiFunctionKey.keyMode == 14) {
                // Mode 14 needs the weapon switch helper. Without it nothing is registered.
                ZFpsSwitchHelper switchHelper = WeaponsMgr.getInstance().switchHelper;
                if (switchHelper != null) {
                    if (Config.fpsMode == 2) {
                        MouseController.getInstance().pressFpsSwitchKey(keycode, multiFunctionKey.position, switchHelper);
                        TouchInjector.getInstance().crouchKeys.add(keycode);
                    } else {
                        TouchController.getInstance().startFpsSwitch(keycode, multiFunctionKey.position, switchHelper);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Repeats taps on one keycode until stopMultiFunctionSeries runs, the service pauses or stops,
     * or a newer series on the same keycode replaces it. mapping true taps at mappingPos,
     * otherwise at position.
     */
    public static class MultiFunctionThread extends Thread {
        private final EntityId seriesLock;
        int interval;
        NormalKey.MultiFunctionKey key;
        int keycode;
        boolean firstRun = false;
        private long startTime;
        float posX;
        float posY;
        int seriesMode;

        public MultiFunctionThread(int keycode, NormalKey.MultiFunctionKey multiFunctionKey, boolean mapping) {
            this.keycode = keycode;
            this.key = multiFunctionKey;
            if (mapping) {
                posX = multiFunctionKey.mappingPos.X;
                posY = multiFunctionKey.mappingPos.Y;
            } else {
                posX = multiFunctionKey.position.X;
                posY = multiFunctionKey.position.Y;
            }
            this.seriesMode = multiFunctionKey.seriesClickMode;
            if (this.seriesMode == 2) {
                // Needs seriesClickTimes > 0, and every caller checks that. In mode 2 the 16 ms
                // sleep before each later press is taken out of the wait: 10 clicks per second
                // gives an 84 ms wait plus a 16 ms sleep, 100 ms per click.
                this.interval = (1000 / multiFunctionKey.seriesClickTimes) - 16;
            } else {
                // Other modes wait the full period after a short tap: 10 clicks per second gives
                // 100 ms.
                this.interval = 1000 / multiFunctionKey.seriesClickTimes;
            }
            multiFunctionKey.isContinue = true;
            // LOCK makes looking up or creating the shared EntityId and stamping the id one step,
            // so two threads starting on the same keycode always share one object.
            synchronized (LOCK) {
                EntityId entityId = seriesThreads.get(keycode);
                if (entityId == null) {
                    entityId = new EntityId();
                    seriesThreads.put(keycode, entityId);
                }
                this.seriesLock = entityId;
                this.startTime = SystemClock.uptimeMillis();
                this.seriesLock.setId(startTime);
            }
        }

        @Override
        public void run() {
            // The loop also ends on pause or shutdown; the id check inside covers an explicit
            // stop.
            while (Config.isRunning && !Config.isPaused) {
                // Every series thread on a keycode shares one EntityId. A newer thread overwrites
                // the id with its own start time, and a stop sets it to 10. This older thread then
                // sees a mismatch and exits at its next check.
                if (this.seriesLock.getId() != this.startTime) {
                    return;
                }
                // Mode 2 holds the touch down for the whole interval and lifts it just before the
                // next press. Other modes tap (down, then up 16 ms later) and then wait.
                if (this.seriesMode == 2) {
                    if (this.firstRun) {
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.firstRun = true;
                    }
                    EventInjector.getInstance().postTouch(this.keycode, 0, posX, posY);
                    synchronized (this.seriesLock) {
                        try {
                            this.seriesLock.wait(this.interval);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    EventInjector.getInstance().postTouch(this.keycode, 1, 0, 0);
                } else {
                    EventInjector.getInstance().postTouch(this.keycode, 0, posX, posY);
                    EventInjector.getInstance().postTouchDelayed(this.keycode, 1, 0.0f, 0.0f, 16);
                    synchronized (this.seriesLock) {
                        try {
                            this.seriesLock.wait(this.interval);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same loop as MultiFunctionThread for an FpsShoot at a given position.
     */
    public static class FpsShootThread extends Thread {
        private final EntityId seriesLock;
        int interval;
        NormalKey.FpsShoot shoot;
        int keycode;
        boolean firstRun = false;
        private long startTime;
        float posX;
        float posY;
        int seriesMode;

        public FpsShootThread(int keycode, NormalKey.FpsShoot fpsShoot, Position position) {
            this.keycode = keycode;
            this.shoot = fpsShoot;
            posX = position.X;
            posY = position.Y;
            this.seriesMode = fpsShoot.seriesClickMode;
            if (this.seriesMode == 2) {
                this.interval = (1000 / fpsShoot.seriesClickTimes) - 16;
            } else {
                this.interval = 1000 / fpsShoot.seriesClickTimes;
            }
            fpsShoot.isContinue = true;
            synchronized (LOCK) {
                EntityId entityId = seriesThreads.get(keycode);
                if (entityId == null) {
                    entityId = new EntityId();
                    seriesThreads.put(keycode, entityId);
                }
                this.seriesLock = entityId;
                this.startTime = SystemClock.uptimeMillis();
                this.seriesLock.setId(startTime);
            }
        }

        @Override
        public void run() {
            while (Config.isRunning && !Config.isPaused) {
                // Unlike the other series threads, this one also stops as soon as the shoot's
                // isContinue flag is cleared, without waiting for the id to change.
                if (!this.shoot.isContinue) {
                    return;
                }
                if (this.seriesLock.getId() != this.startTime) {
                    return;
                }
                if (this.seriesMode == 2) {
                    if (this.firstRun) {
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.firstRun = true;
                    }
                    EventInjector.getInstance().postTouch(this.keycode, 0, posX, posY);
                    synchronized (this.seriesLock) {
                        try {
                            this.seriesLock.wait(this.interval);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    EventInjector.getInstance().postTouch(this.keycode, 1, 0, 0);
                } else {
                    EventInjector.getInstance().postTouch(this.keycode, 0, posX, posY);
                    EventInjector.getInstance().postTouchDelayed(this.keycode, 1, 0.0f, 0.0f, 16);
                    synchronized (this.seriesLock) {
                        try {
                            this.seriesLock.wait(this.interval);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same loop as MultiFunctionThread for a copy key.
     */
    public static class CopyNormalThread extends Thread {
        private final EntityId seriesLock;
        int interval;
        NormalKey.CopyNormalKey copyKey;
        int keycode;
        boolean firstRun = false;
        private long startTime;
        float posX;
        float posY;
        int seriesMode;

        public CopyNormalThread(int keycode, NormalKey.CopyNormalKey copyNormalKey, boolean mapping) {
            this.keycode = keycode;
            this.copyKey = copyNormalKey;
            if (mapping) {
                posX = copyNormalKey.mappingPos.X;
                posY = copyNormalKey.mappingPos.Y;
            } else {
                posX = copyNormalKey.position.X;
                posY = copyNormalKey.position.Y;
            }
            this.seriesMode = copyNormalKey.seriesClickMode;
            if (this.seriesMode == 2) {
                this.interval = (1000 / copyNormalKey.seriesClickTimes) - 16;
            } else {
                this.interval = 1000 / copyNormalKey.seriesClickTimes;
            }
            copyNormalKey.isContinue = true;
            synchronized (LOCK) {
                EntityId entityId = seriesThreads.get(keycode);
                if (entityId == null) {
                    entityId = new EntityId();
                    seriesThreads.put(keycode, entityId);
                }
                this.seriesLock = entityId;
                this.startTime = SystemClock.uptimeMillis();
                this.seriesLock.setId(startTime);
            }
        }

        @Override
        public void run() {
            while (Config.isRunning && !Config.isPaused) {
                if (this.seriesLock.getId() != this.startTime) {
                    return;
                }
                if (this.seriesMode == 2) {
                    if (this.firstRun) {
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.firstRun = true;
                    }
                    EventInjector.getInstance().postTouch(this.keycode, 0, posX, posY);
                    synchronized (this.seriesLock) {
                        try {
                            this.seriesLock.wait(this.interval);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    EventInjector.getInstance().postTouch(this.keycode, 1, 0, 0);
                } else {
                    EventInjector.getInstance().postTouch(this.keycode, 0, posX, posY);
                    // The copy tap lifts after 18 ms instead of 16.
                    EventInjector.getInstance().postTouchDelayed(this.keycode, 1, 0.0f, 0.0f, 18);
                    synchronized (this.seriesLock) {
                        try {
                            this.seriesLock.wait(this.interval);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Drags the key's touch from its position toward the held stick direction in five spaced
     * steps.
     */
    public void moveRelatedRocker(int keycode, NormalKey.MultiFunctionKey multiFunctionKey) {
        float stickX;
        float stickY;

        if (multiFunctionKey == null || multiFunctionKey.relateProp == null) {
            return;
        }
        // relateJostick 1 follows the left stick. With synchro 1 and only the right stick held, it
        // follows the right stick instead. opposite 1 flips the direction.
        if (multiFunctionKey.relateProp.relateJostick == 1) {
            if (RockerController.leftPressed) {
                if (multiFunctionKey.relateProp.opposite == 1) {
                    stickX = -RockerController.leftStickX;
                    stickY = -RockerController.leftStickY;
                } else {
                    stickX = RockerController.leftStickX;
                    stickY = RockerController.leftStickY;
                }
            } else if (multiFunctionKey.relateProp.synchro == 1 && !RockerController.leftPressed && RockerController.rightPressed) {
                if (multiFunctionKey.relateProp.opposite == 1) {
                    stickX = -RockerController.rightStickX;
                    stickY = -RockerController.rightStickY;
                } else {
                    stickX = RockerController.rightStickX;
                    stickY = RockerController.rightStickY;
                }
            } else {
                stickX = 0.0f;
                stickY = 0.0f;
            }
        } else if (multiFunctionKey.relateProp.relateJostick == 2) {
            if (RockerController.rightPressed) {
                if (multiFunctionKey.relateProp.opposite == 1) {
                    stickX = -RockerController.rightStickX;
                    stickY = -RockerController.rightStickY;
                } else {
                    stickX = RockerController.rightStickX;
                    stickY = RockerController.rightStickY;
                }
            } else if (multiFunctionKey.relateProp.synchro == 1 && !RockerController.rightPressed && RockerController.leftPressed) {
                if (multiFunctionKey.relateProp.opposite == 1) {
                    stickX = -RockerController.leftStickX;
                    stickY = -RockerController.leftStickY;
                } else {
                    stickX = RockerController.leftStickX;
                    stickY = RockerController.leftStickY;
                }
            } else {
                stickX = 0.0f;
                stickY = 0.0f;
            }
        } else {
            stickX = 0.0f;
            stickY = 0.0f;
        }
        // Nothing is posted while no followed stick is held, so the touch stays at the key's
        // position.
        if (stickX != 0.0f || stickY != 0.0f) {
            float rockerSize = multiFunctionKey.relateProp.rockerSize;
            float centerX = multiFunctionKey.position.X;
            float centerY = multiFunctionKey.position.Y;
            float offsetX = stickX * rockerSize;
            float offsetY = rockerSize * stickY;
            // Five move points along the stick direction, at 2 %, 6 %, 50 %, 80 % and 100 % of
            // rockerSize. Stick (1, 0) with rockerSize 100 gives x offsets 2, 6, 50, 80 and 100.
            int x1 = (int) ((easingCurve[0] * offsetX) + centerX);
            int y1 = (int) ((easingCurve[0] * offsetY) + centerY);
            int x2 = (int) ((easingCurve[1] * offsetX) + centerX);
            int y2 = (int) ((easingCurve[1] * offsetY) + centerY);
            int x3 = (int) ((easingCurve[2] * offsetX) + centerX);
            int y3 = (int) ((easingCurve[2] * offsetY) + centerY);
            int x4 = (int) ((easingCurve[3] * offsetX) + centerX);
            int y4 = (int) ((easingCurve[3] * offsetY) + centerY);
            int x5 = (int) (centerX + (offsetX * easingCurve[4]));
            int y5 = (int) (centerY + (offsetY * easingCurve[4]));
            EventInjector eventInjector = EventInjector.getInstance();
            eventInjector.postTouchSpaced(keycode, 2, x1, y1, 16, 0);
            eventInjector = EventInjector.getInstance();
            eventInjector.postTouchSpaced(keycode, 2, x2, y2, 16, 0);
            eventInjector = EventInjector.getInstance();
            eventInjector.postTouchSpaced(keycode, 2, x3, y3, 16, 0);
            eventInjector = EventInjector.getInstance();
            eventInjector.postTouchSpaced(keycode, 2, x4, y4, 16, 0);
            eventInjector = EventInjector.getInstance();
            eventInjector.postTouchSpaced(keycode, 2, x5, y5, 16, 0);
        }

    }

    /**
     * Undoes registerKeyMode for the same keyMode, and for linked rockers schedules a release and
     * retouch of the rocker.
     */
    public void unregisterKeyMode(int keycode, NormalKey.MultiFunctionKey multiFunctionKey) {
        // slideKeycode is cleared only if this key still owns it, since another key may have
        // claimed it since.
        if (multiFunctionKey.keyMode == 2 && TouchInjector.getInstance().slideKeycode == keycode) {
            TouchInjector.getInstance().slideKeycode = -1;
        }
        try {
            if (multiFunctionKey.keyMode == 6) {
                NormalKey.SlideScreenProp slideScreenProp = multiFunctionKey.slideScreenProp;
                if (slideScreenProp != null) {
                    if (slideScreenProp.relateJostick == 1) {
                        if (TouchInjector.getInstance().sightKeys.contains(keycode)) {
                            TouchInjector.getInstance().sightKeys.remove(Integer.valueOf(keycode));
                            RockerController.getInstance().stopMove(keycode, true);
                            RockerController.getInstance().scheduleReleaseAndRetouch(true);
                        }
                    } else if (TouchInjector.getInstance().sprintKeys.contains(keycode)) {
                        TouchInjector.getInstance().sprintKeys.remove(Integer.valueOf(keycode));
                        RockerController.getInstance().stopMove(keycode, false);
                        RockerController.getInstance().scheduleReleaseAndRetouch(false);
                    }
                }
            } else if (multiFunctionKey.keyMode == 2) {
                NormalKey.RockerRelateProp rockerRelateProp = multiFunctionKey.relateProp;
                if (rockerRelateProp != null) {
                    if (rockerRelateProp.synchro == 1) {
                        if (TouchInjector.getInstance().sightKeys.contains(keycode)) {
                            TouchInjector.getInstance().sightKeys.remove(Integer.valueOf(keycode));
                        }
                        if (TouchInjector.getInstance().sprintKeys.contains(keycode)) {
                            TouchInjector.getInstance().sprintKeys.remove(Integer.valueOf(keycode));
                        }
                        // The rocker is retouched according to relateJostick, although synchro
                        // removed the key from both lists.
                        if (rockerRelateProp.relateJostick == 1) {
                            RockerController.getInstance().scheduleReleaseAndRetouch(true);
                        } else {
                            RockerController.getInstance().scheduleReleaseAndRetouch(false);
                        }
                    } else if (rockerRelateProp.relateJostick == 1) {
                        if (TouchInjector.getInstance().sightKeys.contains(keycode)) {
                            TouchInjector.getInstance().sightKeys.remove(Integer.valueOf(keycode));
                            RockerController.getInstance().scheduleReleaseAndRetouch(true);
                        }
                    } else if (TouchInjector.getInstance().sprintKeys.contains(keycode)) {
                        TouchInjector.getInstance().sprintKeys.remove(Integer.valueOf(keycode));
                        RockerController.getInstance().scheduleReleaseAndRetouch(false);
                    }
                }
            } else if (multiFunctionKey.keyMode == 7) {
                if (multiFunctionKey.nomMoveRelateProp != null) {
                    // For one game package the key stays in crouchKeys 65 ms after release.
                    // Otherwise removal runs on the next handler turn.
                    long delayTime = GameInfo.currentGame.equals("com.tencent.tmgp.pubgm") ? 65 : 0;
                    EventDispatcher.getInstance().handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (TouchInjector.getInstance().crouchKeys.contains(keycode)) {
                                TouchInjector.getInstance().crouchKeys.remove(Integer.valueOf(keycode));
                            }
                        }
                    }, delayTime);
                }
            } else if (multiFunctionKey.keyMode == 12) {
                NormalKey.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                if (fpsShoot != null) {
                    if (fpsShoot.relateJostick == 0) {
                        MouseController.getInstance().releaseShoot(keycode);
                        TouchInjector.getInstance().crouchKeys.remove(Integer.valueOf(keycode));
                    } else if (fpsShoot.relateJostick == 1) {
                        EventInjector.getInstance().postTouchSpaced(keycode, 1, 0.0f, 0.0f, 16, 0);
                        TouchInjector.getInstance().sightKeys.remove(Integer.valueOf(keycode));
                        RockerController.getInstance().stopMove(keycode, true);
                    } else {
                        EventInjector.getInstance().postTouchSpaced(keycode, 1, 0.0f, 0.0f, 16, 0);
                        if (Config.fpsMode == 1) {
                            TouchController.getInstance().stopFps(keycode);
                        } else {
                            TouchInjector.getInstance().sprintKeys.remove(Integer.valueOf(keycode));
                            RockerController.getInstance().stopMove(keycode, false);
                        }
                    }
                }
            } else if (multiFunctionKey.keyMode == 14) {
                if (Config.fpsMode == 2) {
                    MouseController.getInstance().cancelShoot(keycode);
                    TouchInjector.getInstance().crouchKeys.remove(Integer.valueOf(keycode));
                } else {
                    TouchController.getInstance().stopFire(keycode);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * relateJostick 1 lifts touch 106 and 2 lifts 107. A rocker in mode 6 also has its separated
     * state reset to zero.
     */
    public void releaseRelatedRocker(NormalKey.MultiFunctionKey multiFunctionKey) {
        Rocker rocker;
        if (multiFunctionKey.relateProp != null) {
            if (multiFunctionKey.relateProp.relateJostick == 1) {
                EventInjector.getInstance().postTouch(106, 1, 0.0f, 0.0f);
                rocker = KeyMapManager.rockerKeys.get(106);
                if (rocker != null) {
                    if (rocker.rockerMode == 6) {
                        RockerController.getInstance().updateSeparatedRocker(rocker.rockerSeparationDirection, true, 0.0f, 0.0f, 0.0f);
                    }
                }
            } else if (multiFunctionKey.relateProp.relateJostick == 2) {
                EventInjector.getInstance().postTouch(107, 1, 0.0f, 0.0f);
                rocker = KeyMapManager.rockerKeys.get(107);
                if (rocker != null) {
                    if (rocker.rockerMode == 6) {
                        RockerController.getInstance().updateSeparatedRocker(rocker.rockerSeparationDirection, false, 0.0f, 0.0f, 0.0f);
                    }
                }
            }
        }
        // Both relateProp and slideScreenProp are checked, so a key carrying both may lift both
        // rocker touches.
        if (multiFunctionKey.slideScreenProp != null) {
            if (multiFunctionKey.slideScreenProp.relateJostick == 1) {
                EventInjector.getInstance().postTouch(106, 1, 0.0f, 0.0f);
                rocker = KeyMapManager.rockerKeys.get(106);
                if (rocker != null) {
                    if (rocker.rockerMode == 6) {
                        RockerController.getInstance().updateSeparatedRocker(rocker.rockerSeparationDirection, true, 0.0f, 0.0f, 0.0f);
                    }
                }
            } else if (multiFunctionKey.slideScreenProp.relateJostick == 2) {
                EventInjector.getInstance().postTouch(107, 1, 0.0f, 0.0f);
                rocker = KeyMapManager.rockerKeys.get(107);
                if (rocker != null) {
                    if (rocker.rockerMode == 6) {
                        RockerController.getInstance().updateSeparatedRocker(rocker.rockerSeparationDirection, false, 0.0f, 0.0f, 0.0f);
                    }
                }
            }
        }
    }

    /**
     * Lifts touch 106 when blsLeft, otherwise touch 107.
     */
    public void releaseRocker(boolean blsLeft) {
        Rocker rocker;
        if (blsLeft) {
            EventInjector.getInstance().postTouch(106, 1, 0.0f, 0.0f);
            rocker = KeyMapManager.rockerKeys.get(106);
            if (rocker != null) {
                if (rocker.rockerMode == 6) {
                    RockerController.getInstance().updateSeparatedRocker(rocker.rockerSeparationDirection, true, 0.0f, 0.0f, 0.0f);
                }
            }
        } else {
            EventInjector.getInstance().postTouch(107, 1, 0.0f, 0.0f);
            rocker = KeyMapManager.rockerKeys.get(107);
            if (rocker != null) {
                if (rocker.rockerMode == 6) {
                    RockerController.getInstance().updateSeparatedRocker(rocker.rockerSeparationDirection, false, 0.0f, 0.0f, 0.0f);
                }
            }
        }
    }

    /**
     * Makes a mode 16 key the slide key and puts it at the front of lookupEvent and sprintKeys.
     */
    private void addToggleKey(int keycode, NormalKey.MultiFunctionKey multiFunctionKey) {
        try {
            if (multiFunctionKey.keyMode == 16) {
                TouchInjector.getInstance().slideKeycode = keycode;
                // lookupEvent and sprintKeys are kept in step: entries are added together here and
                // removed together in removeToggleKey.
                if (!TouchInjector.getInstance().lookupEvent.contains(keycode)) {
                    TouchInjector.getInstance().lookupEvent.add(0, keycode);
                    TouchInjector.getInstance().sprintKeys.add(0, keycode);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void removeToggleKey(int keycode, NormalKey.MultiFunctionKey multiFunctionKey) {
        try {
            if (multiFunctionKey.keyMode == 16) {
                if (TouchInjector.getInstance().slideKeycode == keycode) {
                    TouchInjector.getInstance().slideKeycode = -1;
                }
                if (TouchInjector.getInstance().lookupEvent.contains(keycode)) {
                    TouchInjector.getInstance().lookupEvent.remove(Integer.valueOf(keycode));
                    TouchInjector.getInstance().sprintKeys.remove(Integer.valueOf(keycode));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void slideToggleMove(float targetX, float targetY, int action) {
        try {
            // slideKeycode > 0 means a slide key (mode 2 or 16) is active; -1 means none.
            if (TouchInjector.getInstance().slideKeycode > 0) {
                int slideKeycode = TouchInjector.getInstance().slideKeycode;
                NormalKey normalKeyInstantiation = KeyMapManager.normalKeys.get(slideKeycode);
                // On release, the slide key's touch lifts at the target after 15 ms and the key
                // leaves every tracking list.
                if (action == 1) {
                    EventInjector.getInstance().postTouchDelayed(slideKeycode, 1, targetX, targetY, 15);
                    TouchInjector.getInstance().lookupEvent.remove(Integer.valueOf(slideKeycode));
                    TouchInjector.getInstance().sightKeys.remove(Integer.valueOf(slideKeycode));
                    TouchInjector.getInstance().sprintKeys.remove(Integer.valueOf(slideKeycode));
                    TouchInjector.getInstance().slideKeycode = -1;
                } else if (normalKeyInstantiation != null) {
                    List<NormalKey.MultiFunctionKey> list = normalKeyInstantiation.multiFunctionKeyList;
                    // The drag starts from the slide key's currently selected function position,
                    // falling back to index 0.
                    NormalKey.MultiFunctionKey multiFunctionKey = list.get(normalKeyInstantiation.currentSelect > list.size() - 1 ? 0 : normalKeyInstantiation.currentSelect);
                    float startX = multiFunctionKey.position.X;
                    float startY = multiFunctionKey.position.Y;
                    float deltaX = targetX - startX;
                    float deltaY = targetY - startY;
                    // Steps at 20, 50, 75 and 100 % with alternating ±0.01 px. From (100, 100) to
                    // (200, 300) this gives (119.99, 139.99), (150.01, 200.01), (174.99, 249.99)
                    // and (200.01, 300.01).
                    EventInjector.getInstance().postTouchDelayed(slideKeycode, 2, (deltaX * 0.2f) + startX - 0.01f, (deltaY * 0.2f) + startY - 0.01f, 15);
                    EventInjector.getInstance().postTouchDelayed(slideKeycode, 2, (deltaX * 0.5f) + startX + 0.01f, (deltaY * 0.5f) + startY + 0.01f, 15);
                    EventInjector.getInstance().postTouchDelayed(slideKeycode, 2, startX + (deltaX * 0.75f) - 0.01f, startY + (deltaY * 0.75f) - 0.01f, 15);
                    EventInjector.getInstance().postTouchDelayed(slideKeycode, 2, targetX + 0.01f, targetY + 0.01f, 15);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stops the series of every active key and drops pending handler messages with code 43.
     */
    public void cancelSeriesClicks() {
        try {
            if (TouchInjector.getInstance().activeEvents != null) {
                for (GamePadEvent event : TouchInjector.getInstance().activeEvents) {
                    int keycode = event.keycode;
                    NormalKey key = KeyMapManager.normalKeys.get(keycode);
                    if (key != null) {
                        List<NormalKey.MultiFunctionKey> list = key.multiFunctionKeyList;
                        // Uses the selected function, clamped to 0 like the other handlers.
                        NormalKey.MultiFunctionKey mfk = list.get(key.currentSelect > list.size() - 1 ? 0 : key.currentSelect);
                        if (mfk != null) {
                            // Only keyMode 1 series and keyMode 12 shooting series are stopped
                            // here; keyMode 0 series are not touched.
                            if (mfk.keyMode == 1 && mfk.seriesClickTimes > 0) {
                                stopMultiFunctionSeries(keycode, mfk);
                            }
                            if (mfk.keyMode == 12 && mfk.fpsShoot != null && mfk.fpsShoot.seriesClickTimes > 0) {
                                stopFpsShootSeries(keycode, mfk.fpsShoot);
                            }
                        }
                    }
                }
            }
            // Also drops every pending message with code 43 on the shared handler.
            EventDispatcher.getInstance().handler.removeMessages(43);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void stopMultiFunctionSeries(int keycode, NormalKey.MultiFunctionKey multiFunctionKey) {
        try {
            multiFunctionKey.isContinue = false;
            EntityId seriesLock = seriesThreads.get(keycode);
            if (seriesLock != null) {
                // Changing the id retires the running thread. The notify below wakes it from its
                // interval wait, so it exits without waiting out the rest of the interval.
                seriesLock.setId(10);
                // Removing the entry gives the next series on this keycode a fresh EntityId.
                seriesThreads.remove(keycode);
                synchronized (seriesLock) {
                    seriesLock.notify();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Entries are keyed by keycode alone, so this ends any series on that keycode, whichever kind
     * started it.
     */
    public void stopCopyNormalSeries(int keycode, NormalKey.CopyNormalKey copyNormalKey) {
        try {
            copyNormalKey.isContinue = false;
            EntityId seriesLock = seriesThreads.get(keycode);
            if (seriesLock != null) {
                seriesLock.setId(10);
                seriesThreads.remove(keycode);
                synchronized (seriesLock) {
                    seriesLock.notify();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Shares seriesThreads with the other series, so stopping by keycode ends whatever series is
     * running on it.
     */
    public void stopFpsShootSeries(int keycode, NormalKey.FpsShoot fpsShoot) {
        try {
            fpsShoot.isContinue = false;
            EntityId seriesLock = seriesThreads.get(keycode);
            if (seriesLock != null) {
                seriesLock.setId(10);
                seriesThreads.remove(keycode);
                synchronized (seriesLock) {
                    seriesLock.notify();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * lastKeycode is what the down handlers compare against to decide whether to advance to the
     * next function. It only changes in input mode 0.
     */
    public void setLastKeycode(int keycode) {
        if (Config.deviceMode == 0) {
            // Keycodes 106 and 107 are never recorded, so they do not reset another key's function
            // cycle.
            if (keycode != 106) {
                if (keycode != 107) {
                    // A press on the copy slot (keycode + 2000) does not overwrite lastKeycode, so
                    // the main key's next press still counts as a repeat and keeps cycling through
                    // its function list.
                    if (keycode != this.lastKeycode + 2000) {
                        this.lastKeycode = keycode;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }

    }

    /**
     * Static fields initialise top to bottom, so LOCK and seriesThreads exist before this
     * constructor runs.
     */
    public static final KeyDispatcher INSTANCE = new KeyDispatcher();
}
