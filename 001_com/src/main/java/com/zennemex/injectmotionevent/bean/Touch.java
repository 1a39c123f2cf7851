package com.zennemex.injectmotionevent.bean;

/**
 * Receives the touches that the key mapping produces, one pointer per key code. The injector on
 * the phone implements it, and the app hands in its own to send them to a pad's firmware.
 */
public interface Touch {
    void clear();

    void down(int keyCode, float x, float y);

    void move(int keyCode, float x, float y);

    void up(int keyCode);
}
