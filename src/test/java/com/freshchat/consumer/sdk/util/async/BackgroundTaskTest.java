/*
 * Checks BackgroundTask's life cycle under Robolectric: which thread each callback runs on and in
 * what order, that a task executes only once, how cancelling before or during doInBackground
 * changes the callbacks, and that SERIAL_EXECUTOR runs tasks one after another. Recorder's two
 * latches let a test hold doInBackground open and act while it runs.
 */
package com.freshchat.consumer.sdk.util.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelnetec.classes.Unity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    /** Records each step with the thread it ran on; doInBackground waits for release. */
    static class Recorder extends BackgroundTask<String, Integer, String> {
        /**
         * Synchronized because the worker and main threads both append.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        static String thread() {
            return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
        }

        @Override
        protected void onPreExecute() {
            events.add("pre " + thread());
        }

        @Override
        protected String doInBackground(String... params) {
            events.add("do " + thread() + " " + String.join(",", params));
            started.countDown();
            try {
                // Bounded wait, so a broken test fails instead of hanging; on timeout it just
                // carries on.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                events.add("interrupted");
            }
            publishProgress(1, 2);
            return "result";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            events.add("progress " + thread() + " " + Arrays.toString(values));
        }

        @Override
        protected void onPostExecute(String result) {
            events.add("post " + thread() + " " + result);
        }

        @Override
        protected void onCancelled(String result) {
            events.add("cancelled " + thread() + " " + result);
        }

        /**
         * Callbacks meant for the main thread only run when its looper is driven, which
         * Unity.await does.
         */
        void awaitEvents(int count) throws InterruptedException {
            Unity.await(() -> events.size() >= count);
        }
    }

    @Test
    public void runsOnceEachStepOnItsThread() throws Exception {
        Recorder task = new Recorder();
        task.execute("a", "b");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        // A second execute while the first is still in doInBackground is refused.
        assertThrows(IllegalStateException.class, () -> task.execute());
        task.release.countDown();
        task.awaitEvents(4);

        assertEquals(Arrays.asList("pre main", "do worker a,b", "progress main [1, 2]", "post main result"), task.events);
        // Still refused after the task has finished, so a task runs at most once.
        assertThrows(IllegalStateException.class, () -> task.execute());
    }

    @Test
    public void cancelBeforeItRunsEndsInOnCancelledWithNull() throws Exception {
        Recorder task = new Recorder();
        List<Runnable> queued = new ArrayList<>();
        // The executor only collects the runnable, so doInBackground waits until the test runs it,
        // while onPreExecute has already run.
        task.executeOnExecutor(queued::add, "a");
        assertTrue(task.cancel(false));
        // Running the queued work after the cancel skips doInBackground and yields onCancelled
        // with null.
        queued.get(0).run();
        task.awaitEvents(2);

        assertEquals(Arrays.asList("pre main", "cancelled main null"), task.events);
    }

    @Test
    public void cancelWhileRunningEndsInOnCancelledWithTheResultAndNoProgress() throws Exception {
        Recorder task = new Recorder();
        task.execute("a");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        // cancel(false) does not interrupt, so doInBackground finishes after release; its progress
        // is dropped and onCancelled gets its result.
        task.cancel(false);
        task.release.countDown();
        task.awaitEvents(3);

        assertEquals(Arrays.asList("pre main", "do worker a", "cancelled main result"), task.events);
    }

    @Test
    public void serialExecutorRunsTasksOneAtATimeInOrder() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 3; i++) {
            new BackgroundTask<Integer, Void, Void>() {
                @Override
                protected Void doInBackground(Integer... params) {
                    events.add("start " + params[0]);
                    try {
                        // The sleep would let the tasks overlap on a parallel executor; run
                        // serially, each start follows the previous end.
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }
                    events.add("end " + params[0]);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                }
            }.executeOnExecutor(BackgroundTask.SERIAL_EXECUTOR, i);
        }
        // Six events: a start and an end for each of the three tasks.
        Unity.await(() -> events.size() == 6);

        assertEquals(Arrays.asList("start 0", "end 0", "start 1", "end 1", "start 2", "end 2"), events);
    }
}
