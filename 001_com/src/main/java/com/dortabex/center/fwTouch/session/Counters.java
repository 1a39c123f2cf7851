/*
 * Holds three int tallies (sent, received, lost) behind plain getters and setters; all start at
 * zero, and nothing in this class changes them on its own.
 */
package com.dortabex.center.fwTouch.session;

public class Counters {
    //发送的数据包
    private int sent=0;
    //接收的数据包
    private int received=0;
    //丢包
    private int lost=0;

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public int getLost() {
        return lost;
    }

    public void setLost(int lost) {
        this.lost = lost;
    }
}
