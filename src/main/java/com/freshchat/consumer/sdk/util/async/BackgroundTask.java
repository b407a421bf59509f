/*
 * Runs a piece of work off the calling thread and hands its progress and result back to the thread
 * that owns the shared Handler. executeOnExecutor calls onPreExecute on the caller, then submits a
 * FutureTask that wraps a callable running doInBackground. The outcome reaches the handler either
 * from that callable or, when the work never started, from TaskFuture.done. finish then picks
 * onPostExecute or onCancelled and marks the task FINISHED. Each instance may be executed only
 * once, and the status, the cancel flag and the invoked flag together keep that rule and a single
 * delivery per task.
 */
package com.freshchat.consumer.sdk.util.async;

import android.os.Handler;
import android.os.Message;

import com.freshchat.consumer.sdk.util.BuildUtils;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {

    private static final ThreadFactory THREAD_FACTORY;
    private static final BlockingQueue<Runnable> POOL_QUEUE;
    public static final Executor THREAD_POOL_EXECUTOR;
    public static final Executor SERIAL_EXECUTOR;
    public static final Executor FIXED_THREAD_POOL;
    private static final ResultHandler HANDLER;
    /**
     * Starts as SERIAL_EXECUTOR, so execute() runs tasks one after another unless a caller picks
     * another executor through executeOnExecutor.
     */
    private static volatile Executor DEFAULT_EXECUTOR;
    private volatile Status status;
    private final AtomicBoolean cancelled;
    /**
     * Set by the worker just before doInBackground runs; deliverResult checks it so a result the
     * worker already posted is not posted again from TaskFuture.done.
     */
    final AtomicBoolean taskInvoked;
    private final WorkerCallable<Params, Result>  worker;
    private final FutureTask<Result> future;

    // Lets TaskFuture hand its result back to the task.
    static void dispatchResult(BackgroundTask task, Object result) {
        task.deliverResult(result);
    }

    private void deliverResult(Result result) {
        // Only posts when the worker never started, for example a task cancelled while still
        // queued: done() sees the cancellation, passes null here, and onCancelled(null) then runs
        // on the handler thread.
        if(!taskInvoked.get())
            postResult(result);
    }

    final Result postResult(Result result) {
        TaskMessage message = new TaskMessage(this, result);
        // Code 1 tells ResultHandler to call finish with the single value in the message;
        // returning the result lets the worker's call() complete its future with that same value.
        HANDLER.obtainMessage(1, message).sendToTarget();

        return result;
    }

    private void finish(Result result) {
        // Because cancel() sets the flag before cancelling the future, a task cancelled after
        // doInBackground returned but before this message is handled still ends in onCancelled.
        if(isCancelled())
            this.onCancelled(result);
        else
            this.onPostExecute(result);

        this.status = Status.FINISHED;
    }

    protected void onPreExecute() {}

    protected abstract Result doInBackground(Params... params);

    protected abstract void onPostExecute(Result result);

    protected void onProgressUpdate(Progress... values) {}

    protected void onCancelled(Result result) {
        this.onCancelled();
    }

    protected void onCancelled() {}

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelled.set(true);
        return this.future.cancel(mayInterruptIfRunning);
    }

    protected final void publishProgress(Progress... values) {
        // Progress published after cancel() is dropped; values that pass arrive on the handler
        // thread as code 2 and reach onProgressUpdate as one array.
        if(!isCancelled())
            HANDLER.obtainMessage(2, new TaskMessage<>(this, values)).sendToTarget();
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return this.executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // PENDING is the only state that may start; a second call throws, naming whether the task
        // is still RUNNING or already FINISHED.
        if(this.status != Status.PENDING) {
            switch(this.status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }

        this.status = Status.RUNNING;
        // Runs on the calling thread before the work is handed over, so it always completes before
        // doInBackground begins.
        this.onPreExecute();
        // Params must be stored before the future is submitted, because the worker reads them when
        // the executor runs it.
        this.worker.params = params;
        exec.execute(this.future);
        return this;
    }

    public BackgroundTask() {
        this.status = Status.PENDING;
        this.cancelled = new AtomicBoolean();
        this.taskInvoked = new AtomicBoolean();
        this.worker = new DoInBackgroundCallable(this);
        // The executor runs doInBackground through this future, and its done() hook sees every
        // completion, cancellation or failure.
        this.future = new TaskFuture(this, this.worker);
    }

    static {
        THREAD_FACTORY = new TaskThreadFactory();
        POOL_QUEUE = new LinkedBlockingQueue<>(10);
        // Five core threads, up to 128 in all, extra threads stop after one idle second; with five
        // busy, the next ten tasks wait in the queue, further tasks add threads up to 128, and
        // once threads and queue are both full the oldest waiting task is dropped.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, POOL_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
        // Either choice runs submitted tasks one at a time, in order.
        SERIAL_EXECUTOR = BuildUtils.isSerialExecutorSupported() ? new SerialExecutor() : Executors.newSingleThreadExecutor(THREAD_FACTORY);
        FIXED_THREAD_POOL = Executors.newFixedThreadPool(2, THREAD_FACTORY);
        // A Handler built with no arguments binds to the looper of the thread that first loads
        // this class, so that thread receives every onPostExecute, onCancelled and
        // onProgressUpdate.
        HANDLER = new ResultHandler();
        DEFAULT_EXECUTOR = SERIAL_EXECUTOR;
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;

        WorkerCallable() {
        }
    }

    private static class DoInBackgroundCallable<Params, Result> extends WorkerCallable<Params, Result> {
        final BackgroundTask<Params, ?, Result> task;

        DoInBackgroundCallable(BackgroundTask<Params, ?, Result> task) {
            this.task = task;
        }

        @Override
        public Result call() {
            // Marked before doInBackground so that, once the work has started, only this callable
            // posts the result.
            task.taskInvoked.set(true);
            return task.postResult(task.doInBackground(params));
        }
    }

    private static class TaskMessage<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            TaskMessage result = (TaskMessage) msg.obj;
            switch(msg.what) {
                case 1:
                    // A result message always carries exactly one value, read as data[0].
                    result.task.finish(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
            }

        }
    }

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks;
        Runnable active;

        private SerialExecutor() {
            this.tasks = new ArrayDeque<>();
        }

        @Override
        public synchronized void execute(final Runnable r) {
            // Each runnable is wrapped so that, finished or failed, it pulls the next queued one;
            // work therefore runs one at a time on THREAD_POOL_EXECUTOR in submission order.
            this.tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // active is null only when nothing is running, so the first task starts the chain;
            // later ones wait for scheduleNext from the finally block.
            if(this.active == null) {
                this.scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // Leaves active null when the queue is drained, which lets the next execute() start
            // the chain again.
            if((this.active = this.tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(this.active);
            }

        }
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }
}
