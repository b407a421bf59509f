/*
 * Gives each new thread a name carrying a running number, shared by every call on one factory
 * instance.
 */
package com.freshchat.consumer.sdk.util.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the executors' threads "BackgroundTask #1", "BackgroundTask #2", ...
 */
class TaskThreadFactory implements ThreadFactory {
    /**
     * Atomic, so concurrent calls never share a number.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "BackgroundTask #" + count.getAndIncrement());
    }
}
