package com.zennemex.injectmotionevent.inject;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.zennemex.injectmotionevent.action.TouchAction;
import com.zennemex.injectmotionevent.bean.GamePadEvent;
import com.zennemex.injectmotionevent.bean.Touch;
import com.zennemex.injectmotionevent.input.InputInjector;
import com.zennemex.injectmotionevent.pattern.RecoilState;
import com.zennemex.injectmotionevent.pattern.Calibration;
import com.zennemex.injectmotionevent.pattern.KeyTracker;
import com.zennemex.injectmotionevent.pattern.SightState;
import com.zennemex.injectmotionevent.util.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TouchInjector implements Touch {
    public static boolean sightHeld = false;

    public static boolean fireHeld = false;

    public static boolean reloadHeld = false;

    public static boolean jumpHeld = false;
    public static boolean crouchHeld = false;

    public static boolean leanHeld = false;

    public static boolean scopeHeld = false;

    public Vector<GamePadEvent> activeEvents = new Vector();

    public List<Integer> sprintKeys = new ArrayList();
    public List<Integer> sightKeys = new ArrayList();
    public List<Integer> crouchKeys = new ArrayList();
    public List<Integer> lookupEvent = new ArrayList();
    // the key whose touch a slip-mode key drags; -1 when none
    public int slideKeycode = -1;
    public static boolean slideLinkActive = false;
    private GamePadEvent probeEvent;
    private Queue<TouchAction> actionQueue;
    public static float touchX;
    public static float touchY;
    public static float touchScale;
    public static float touchOffset;
    public static int leftEdge;

    private MotionEvent.PointerProperties[] pointerProperties;
    private MotionEvent.PointerCoords[] pointerCoords;
    private long downTime;
    private boolean pendingUpdate;
    private int idleCounter;

    public static final TouchInjector instance = new TouchInjector();

    public static TouchInjector getInstance() {
        return instance;
    }

    private TouchInjector() {
        probeEvent = GamePadEvent.obtain(-1);
        actionQueue = new ConcurrentLinkedQueue<>();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (pendingUpdate) {
                            pendingUpdate = false;
                            idleCounter = 0;
                        } else {
                            idleCounter++;
                        }

                        // keep re-sending the pointers only for a few 15 ms ticks after the last update
                        if (idleCounter < 4) {
                            MotionEvent motionEvent = buildMoveEvent();
                            if (motionEvent != null) {
                                InputInjector.getInstance().injectMotionEvent(motionEvent, 0);
                            }
                            while (!actionQueue.isEmpty()) {
                                TouchAction event = actionQueue.poll();
                                if (event != null) {
                                    if (event.kind == 0) {
                                        down(event.keycode, event.x, event.y);
                                    } else {
                                        up(event.keycode);
                                    }
                                }
                            }
                        }
                        Thread.sleep(15);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    private float applyOffset(float x) {
        return Config.offsetMode == 1 ? x + Config.offsetX : x;
    }

    private MotionEvent buildMotionEvent(GamePadEvent curEvent) {
        if (activeEvents.size() == 0) {
            return null;
        }

        long curTime = SystemClock.uptimeMillis();
        // MotionEvent actions: 0 down, 1 up, 2 move, 5 pointer down, 6 pointer up
        int action = 2;
        if (curEvent.action == 0) {
            action = activeEvents.size() > 1 ? 5 : 0;
            if (action == 0) {
                downTime = curTime;
                // event time is shifted by 1 ms for touches left of leftEdge
                if (leftEdge > 0 && curEvent.x < leftEdge) {
                    curTime++;
                }
            }
        }
        int actionIndex = 0;
        if (curEvent.action == 1) {
            action = activeEvents.size() > 1 ? 6 : 1;
        }

        this.pointerProperties = new PointerProperties[activeEvents.size()];
        this.pointerCoords = new PointerCoords[activeEvents.size()];

        int i = 0;
        for (GamePadEvent event : activeEvents) {
            PointerCoords pc = new PointerCoords();
            pc.pressure = 0.0F;
            pc.x = event.x;
            pc.y = event.y;
            this.pointerCoords[i] = pc;
            PointerProperties pp = new PointerProperties();
            pp.id = event.sid;
            pp.toolType = 1;
            this.pointerProperties[i] = pp;
            actionIndex = event.keycode == curEvent.keycode ? i : actionIndex;
            i++;
        }
        if (action != 2) {
            action += actionIndex << 8;
        }

        return MotionEvent.obtain(this.downTime, curTime, action, activeEvents.size(),
                this.pointerProperties,
                this.pointerCoords, 0, 0, 0.0F, 0.0F, 0, 0, 4098, 0);
    }

    private MotionEvent buildMoveEvent() {
        if (activeEvents.size() == 0) {
            return null;
        }

        long curTime = SystemClock.uptimeMillis();

        int i = 0;
        for (GamePadEvent event : activeEvents) {
            PointerCoords pc = new PointerCoords();
            pc.pressure = 0.0F;
            pc.x = event.x;
            pc.y = event.y;
            this.pointerCoords[i] = pc;
            PointerProperties pp = new PointerProperties();
            pp.id = event.sid;
            pp.toolType = 1;
            this.pointerProperties[i] = pp;
            i++;
        }

        int action = 2;
        return MotionEvent.obtain(this.downTime, curTime, action, activeEvents.size(),
                this.pointerProperties,
                this.pointerCoords, 0, 0, 0.0F, 0.0F, 0, 0, 4098, 0);
    }


    public void enqueueAction(TouchAction touchAction) {

        if (!touchAction.raw) {
            touchAction.x = applyOffset(touchAction.x);
        }
        if (touchAction.kind == 0) {
            actionQueue.offer(touchAction);
            pendingUpdate = true;
        } else if (touchAction.kind == 1) {
            actionQueue.offer(touchAction);
            pendingUpdate = true;
        } else {
            probeEvent.keycode = touchAction.keycode;
            int idx = this.activeEvents.indexOf(probeEvent);
            if (idx >= 0) {
                GamePadEvent e = this.activeEvents.get(idx);
                if (e != null) {
                    e.move(touchAction.x,  touchAction.y);
                    pendingUpdate = true;
                }
            }

        }
    }

    public void resetState() {
        RecoilState.getInstance().reset();
        SightState.getInstance().reset();
        KeyTracker.getInstance().reset();
        Calibration.getInstance().reset();
        clear();
        sprintKeys.clear();
        sightKeys.clear();
        crouchKeys.clear();
        sightHeld = false;
        fireHeld = false;
        reloadHeld = false;
        jumpHeld = false;
        crouchHeld = false;
        scopeHeld = false;
        leanHeld = false;
    }

    @Override
    public void clear() {
        try {
            synchronized (this) {

                if (this.activeEvents != null) {
                    Iterator<GamePadEvent> iterator = new ArrayList(this.activeEvents).iterator();
                    while (iterator.hasNext()) {
                        GamePadEvent mGamePadEvent = (GamePadEvent) iterator.next();
                        up(mGamePadEvent.keycode);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void down(int keyCode, float x, float y) {
        try {
            probeEvent.keycode = keyCode;
            if (!this.activeEvents.contains(probeEvent)) {
                GamePadEvent mGamePadEvent = GamePadEvent.obtain(keyCode);
                if ((keyCode < 4000) || (keyCode >= 4010)) {
                    mGamePadEvent.randomOffset();
                }
                mGamePadEvent.down(x, y);
                KeyTracker.getInstance().onKeyDown(keyCode);
                boolean innerContains;
                if (activeEvents.size() > 0) {
                    int sid;
                    for (sid = 0; sid < 10; sid++) {
                        innerContains = false;
                        for (GamePadEvent event : activeEvents) {
                            if (event.sid == sid) {
                                innerContains = true;
                                break;
                            }
                        }
                        if (!innerContains) {
                            break;
                        }
                    }
                    mGamePadEvent.sid = sid;
                    activeEvents.add(sid, mGamePadEvent);
                } else {
                    mGamePadEvent.sid = 0;
                    activeEvents.add(0, mGamePadEvent);
                }

                //send event to UI
                MotionEvent event = buildMotionEvent(mGamePadEvent);
                if (event != null) {
                    InputInjector.getInstance().injectMotionEvent(event, 0);
                }

            }  else {

                Log.e("MultiTouch", "down: contains" + keyCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void move(int keyCode, float x, float y) {
        synchronized (this) {
            try {
                probeEvent.keycode = keyCode;
                int idx = this.activeEvents.indexOf(probeEvent);
                if (idx >= 0) {
                    GamePadEvent e = this.activeEvents.get(idx);
                    e.move(x, y);
                    //send event to UI
                    MotionEvent event = buildMotionEvent(e);
                    if (event != null) {
                        InputInjector.getInstance().injectMotionEvent(event, 0);
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void up(int keyCode) {
        try {
            probeEvent.keycode = keyCode;
            int idx = this.activeEvents.indexOf(probeEvent);
            if (idx >= 0) {
                GamePadEvent e = this.activeEvents.get(idx);
                e.up();
                //send event to UI
                MotionEvent event = buildMotionEvent(e);
                this.activeEvents.remove(idx);
                e.recycleUnchecked();
                if (event != null) {
                    InputInjector.getInstance().injectMotionEvent(event, 0);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
