/*
 * Plain holder of command fields; GattCommandSender.sendConfigCommand reads only type from it.
 */
package com.dortabex.center.ui.gatt;

/**
 * 命令参数类，用于封装命令所需的参数。
 */
public class CommandParams {

    /**
     * Only its low byte is sent, at frame byte 4.
     */
    public int type;

    public int length;

    public String label;

    public int index;

    public byte[] data;

}
