package com.zennemex.injectmotionevent.core;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓冲队列
 */
public class RingBuffer
{
    private final Lock lock = new ReentrantLock();
    private final Condition notFull = lock.newCondition();//写锁等待标记
    private final Condition notEmpty = lock.newCondition();//读锁等待标记

    private int capacity;
    private Object[] buffer;//数据

    private int writeIndex;//写指针
    private int readIndex;//读指针

    public RingBuffer(int capacity)
    {
        this.capacity = capacity;
        buffer = new Object[capacity];
    }

    public void put(Object value)
    {
        lock.lock();
        try
        {
            // One slot is always left empty, so full (write just behind read) differs from empty
            // (indices equal). The buffer holds at most capacity - 1 items.
            while ((writeIndex + 1) % capacity == readIndex)
            {
                notFull.awaitUninterruptibly();//队列满，等待有空闲位置
            }

            buffer[writeIndex] = value;
            writeIndex++;
            if (writeIndex == capacity)
            {
                writeIndex = 0;
            }
            notEmpty.signal();//添加了数据之后，唤醒读数据的线程。
        }
        catch (Exception e)
        {
            // The wait is not ended by an interrupt; the interrupt status stays set after the value is stored.
            e.printStackTrace();
        }
        finally
        {
            lock.unlock();
        }
    }

    public Object take()
    {
        lock.lock();
        try
        {
            // Equal indices mean empty. If this wait is interrupted, take returns null with the interrupt status kept set.
            while (writeIndex == readIndex)
            {
                notEmpty.await();//队列空，等待有数据可取
            }

            Object value = buffer[readIndex];
            readIndex++;
            if (readIndex >= capacity)
            {
                readIndex = 0;
            }
            notFull.signal();//取了数据之后，唤醒存数据的线程。
            return value;
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            lock.unlock();
        }
        return null;
    }


}
