/*
 * Plain data holder; of its fields, only code is read by CommandSender.sendPacketCommand.
 */
package com.dortabex.center.ui.gatt;

public class Packet {
    public byte[] data;
    public String text;
    public int index;
    public int length;
    public int code;
}
