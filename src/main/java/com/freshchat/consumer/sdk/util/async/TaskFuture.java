/*
 * Passes a finished FutureTask's outcome back to its owning BackgroundTask, since done() runs
 * after completion, cancellation or failure. A cancelled future makes get() throw, which lands in
 * the last catch and delivers null; an error inside doInBackground is rethrown unchecked with its
 * cause.
 */
package com.freshchat.consumer.sdk.util.async;

import com.freshchat.consumer.sdk.util.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask {
    final BackgroundTask owner;

    TaskFuture(BackgroundTask owner, Callable callable) {
        super(callable);
        this.owner = owner;
    }

    @Override
    protected void done() {
        try {
            BackgroundTask.dispatchResult(this.owner, this.get());
        } catch(InterruptedException e) {
            Logger.error("AsyncTask", "", e);
        } catch(ExecutionException e) {
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch(Exception e) {
            BackgroundTask.dispatchResult(this.owner, null);
        }

    }
}
