/*
 * Keeps the most recent log lines in memory, prefixed with the time, within a count limit (7 by
 * default, adjustable from 1 to 19) and a total of 20 * 1024 characters. addLog, getLogs and
 * getLogQueue all hold one lock, which guards the queue and the running length together. The
 * static d() methods only forward to Passport.basecore().printLog and never touch the queue.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.Passport;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 在内存中保存最近的log，按条数和总长度限制
 */
public class PassportLog {

    private static final int LIMIT_DEFAULT = 7;
    private static final int MAX_LENGTH = 20 * 1024;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PassportLog instance;

    private int limit = LIMIT_DEFAULT;
    /**
     * Running sum of the character lengths of the queued entries, timestamp prefix included; it
     * changes only under the lock.
     */
    private int length;
    private final ReentrantLock lock = new ReentrantLock();
    private final LinkedList<String> queue = new LinkedList<>();
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside addLog while the lock is held.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("(HH:mm:ss)");

    public static PassportLog getInstance() {
        if (instance == null) {
            synchronized (PassportLog.class) {
                if (instance == null) {
                    instance = new PassportLog();
                }
            }
        }
        return instance;
    }

    public static void d(String tag, String msg){
        Passport.basecore().printLog(tag , msg);
    }

    public static void d(String tag, String msgFormat, Object... objects){
            Passport.basecore().printLog(tag,String.format(msgFormat,objects));

    }

    private PassportLog() {
    }

    public void setLimit(String limit) {
        try {
            int i = Integer.parseInt(limit);
            // Only values 1 through 19 are accepted; out-of-range or unparsable input keeps the
            // previous limit.
            if (i > 0 && i < 20) {
                this.limit = i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addLog(String str) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Evicts the oldest entries until there is room. With limit 7 and 7 entries queued,
            // one entry is dropped. The loop cannot poll an empty queue, because length returns to
            // 0 once every entry is gone. A single entry longer than MAX_LENGTH is still added and
            // is evicted by the next call.
            while (queue.size() >= limit || length >= MAX_LENGTH) {
                final String result = queue.poll();
                length = length - result.length();
            }
            final String result = dateFormat.format(new Date()) + str;
            queue.offer(result);
            length = length + result.length();
        } finally {
            lock.unlock();
        }
    }

    public String getLogs() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return queue.toString();
        } finally {
            lock.unlock();
        }
    }

    public LinkedList<String> getLogQueue() {
        LinkedList<String> newQueue = new LinkedList<>();
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            newQueue.addAll(queue);
        } finally {
            lock.unlock();
        }
        // The copy is reversed outside the lock, so the newest entry comes first; the live queue
        // stays oldest-first.
        Collections.reverse(newQueue);
        return newQueue;
    }

}
