/*
 * Hands out increasing long ids from one process-wide AtomicLong, so concurrent callers each get a
 * distinct value, starting at 1.
 */
package com.dortabex.center.business.manager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 自增序列生成器
 */
public class SequenceGenerator {

    private static final SequenceGenerator mInstance = new SequenceGenerator();

    public static SequenceGenerator getInstance() {
        return mInstance;
    }

    private SequenceGenerator() {

    }

    private final AtomicLong counter = new AtomicLong(0);

    public long nextId() {
        return counter.incrementAndGet();
    }
}
