package com.zennemex.injectmotionevent.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pointer ids for touches that belong to no key, such as the taps of a range click. They run
 * from 30000 to 39999 and wrap, so they never meet a key code.
 */
public class UniqueIdGenerator {
    private static final int FIRST = 30000;
    private static final int COUNT = 10000;
    private final AtomicInteger next = new AtomicInteger();

    public int nextId() {
        return FIRST + Math.floorMod(next.getAndIncrement(), COUNT);
    }
}
