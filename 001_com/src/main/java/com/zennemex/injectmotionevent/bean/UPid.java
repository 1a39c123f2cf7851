package com.zennemex.injectmotionevent.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A uid and the pids of its processes that have foreground activities.
 */
public class UPid {
    public int uid;
    public List<Integer> pids = new ArrayList<>();

    public UPid(int uid, int pid) {
        this.uid = uid;
        pids.add(pid);
    }
}
