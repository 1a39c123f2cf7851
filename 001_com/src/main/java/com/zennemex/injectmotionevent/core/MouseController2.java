package com.zennemex.injectmotionevent.core;

import android.view.MotionEvent;

import com.zennemex.injectmotionevent.bean.MouseEvent;
import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.event.EventInjector;
import com.zennemex.injectmotionevent.server.InjectServer;
import com.zennemex.injectmotionevent.server.MouseCommandServer;
import com.zennemex.injectmotionevent.inject.TouchInjector;
import com.zennemex.injectmotionevent.util.Config;
import com.google.gson.Gson;

public class MouseController2 {

    private static final MouseController2 instance = new MouseController2();
    private boolean firstKeyDown;
    private boolean secondKeyDown;
    private float cursorX = Config.screenWidth / 2;
    private float cursorY = Config.screenHeight / 2;
    private float lastX = cursorX;
    private float lastY = cursorY;
    private volatile float dx;
    private volatile float dy;
    private volatile boolean moving;
    private CursorThread cursorThread;
    private Gson gson = new Gson();
    private long secondDownTime;
    private long firstDownTime;

    public static MouseController2 getInstance() {
        return instance;
    }

    public void resetCursor() {
        if (cursorThread != null) {
            cursorThread.running = false;
        }
        lastX = cursorX;
        lastY = cursorY;
        this.dx = 0.0f;
        this.dy = 0.0f;
        cursorThread = new CursorThread();
        cursorThread.start();
    }


    public void setMoveVector(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
        if (Math.abs(this.dx) < 0.04 && Math.abs(this.dy) < 0.04) {
            this.moving = false;
        } else {
            this.moving = true;
        }
    }

    public int getCursorX() {
        return (int) cursorX;
    }

    public int getCursorY() {
        return (int) cursorY;
    }

    public void stopMoving() {
        if (cursorThread != null) {
            cursorThread.running = false;
        }
    }

    public boolean handleKey(int keyCode, int action, float x, float y) {
        int originKey = -1;
        if (keyCode == -10001) {
            originKey = -10002;
            if (action == MotionEvent.ACTION_DOWN) {
                firstKeyDown = true;
                firstDownTime = System.currentTimeMillis();
            } else {
                firstKeyDown = false;
                firstDownTime = 0;
            }
        } else if (keyCode == -10002) {
            originKey = -10001;
            if (action == MotionEvent.ACTION_DOWN) {
                secondKeyDown = true;
                secondDownTime = System.currentTimeMillis();
            } else {
                secondKeyDown = false;
                secondDownTime = 0;
            }
        }
        if (originKey != -1 && firstKeyDown && secondKeyDown && Math.abs(firstDownTime - secondDownTime) < 50) {
            //开启鼠标
            if (Config.toggleMode == 1) {
                NormalKey normalKey = KeyMapManager.normalKeys.get(originKey);
                if (normalKey != null) {
                    NormalKey.MultiFunctionKey multiFunctionKey = normalKey.multiFunctionKeyList.get(
                            normalKey.currentSelect < normalKey.multiFunctionKeyList.size() ?
                                    normalKey.currentSelect : 0);
                    KeyDispatcher.getInstance().unregisterKeyMode(originKey, multiFunctionKey);
                    EventInjector.getInstance().postTouch(originKey, MotionEvent.ACTION_UP, 0, 0);
                }
            } else {
                EventInjector.getInstance().cancelCode(originKey + 3000);
            }
            Config.mouseShown = !Config.mouseShown;
            if (Config.mouseShown) {
                TouchInjector.getInstance().resetState();
                //显示光标
                cursorX = Config.screenWidth / 2;
                cursorY = Config.screenHeight / 2;
                String message = "showMouse#" + gson.toJson(new MouseEvent((int) cursorX, (int) cursorY));
                if (Config.udpMode) {
                    MouseCommandServer.sendMessage(message);
                } else {
                    InjectServer.sendMsg(message);
                }
            } else {
                //关闭光标
                if (Config.udpMode) {
                    MouseCommandServer.sendMessage("closeMouse");
                } else {
                    InjectServer.sendMsg("closeMouse");
                }
            }
            return true;
        } else if (Config.mouseShown) {
            if (keyCode == 106) {
                setMoveVector(x, y);
            } else if (keyCode == 96) {
                EventInjector.getInstance().postTouch(keyCode, action, getCursorX(), getCursorY());
            }
            return true;
        }
        return false;
    }

    class CursorThread extends Thread {
        public volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (moving) {
                    cursorX = cursorX == 0 ? dx * Config.radius : cursorX + dx * Config.radius;
                    cursorY = cursorY == 0 ? dy * Config.radius : cursorY + dy * Config.radius;

                    if (cursorX < 0) {
                        cursorX = 0;
                    } else if (cursorX > Config.screenWidth - 30) {
                        cursorX = Config.screenWidth - 30;
                    }

                    if (cursorY < 0) {
                        cursorY = 0;
                    } else if (cursorY > Config.screenHeight - 30) {
                        cursorY = Config.screenHeight - 30;
                    }

                    if (lastX != cursorX || lastY != cursorY) {
                        lastX = cursorX;
                        lastY = cursorY;
                        EventInjector.getInstance().postTouch(96, MotionEvent.ACTION_MOVE, (int) cursorX, (int) cursorY);
                        String json = gson.toJson(new MouseEvent((int) cursorX, (int) cursorY));
                        if (Config.udpMode) {
                            MouseCommandServer.sendMessage("move_mouse#" + json);
                        } else {
                            InjectServer.sendMsg("move_mouse#" + json);
                        }
                    }
                }
            }
        }
    }

}
