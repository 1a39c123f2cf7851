/*
 * Blocking fixed-size FIFO queue shared between producer and consumer threads. put and take both
 * hold one lock. put waits on notFull and signals notEmpty, and take does the reverse, so each
 * call wakes a thread waiting in the other.
 */
package com.zennemex.injectmotionevent.control;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RingBuffer {

    /**
     * read is the next slot to take and write is the next slot to fill. read == write means empty,
     * so one slot always stays unused, and a buffer of capacity 4 holds at most 3 items.
     */
    private int read,write,capacity;
    private Object[] items;

    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private final Condition notFull = lock.newCondition();

    public RingBuffer(int capacity) {
        this.capacity=capacity;
        items = new Object[capacity];
    }

    public Object take() {
        Object x = null;
       lock.lock();
        try {
            // A loop rather than an if re-checks after spurious wakeups. An interrupt is caught
            // below, and take then returns null with the interrupt status kept set.
            while (read == write)
                notEmpty.await();
            x = items[read];

            // Wraps read back to 0 after the last array slot.
            if (++read >= capacity) read = 0;
            notFull.signal();
        }catch (InterruptedException e){
            Thread.currentThread().interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
        return x;
    }

    public void put(Object x) {
        lock.lock();
        try {
            // The buffer is full when advancing write would reach read. Waiting here ignores
            // interrupts until take frees a slot.
            while ((write + 1) % capacity == read)
                notFull.awaitUninterruptibly();

            items[write] = x;
            if (++write == capacity) write = 0;
            notEmpty.signal();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
    }
}
