/*
 * Event that carries, in a public string field, the id of an emulator game to remove.
 */
package com.dortabex.center.business.otto;

/**
 * 移除游戏模拟器游戏
 */

public class RemoveEmuEvent extends BaseEvent {
    public String id;

    public RemoveEmuEvent(String id) {
        this.id = id;
    }
}
