/*
 * Checks `BackgroundTask` through a subclass that logs when its work starts and ends, can block on
 * a latch until released, and records the result and the thread that delivered it. The tests check
 * that the result reaches the main looper's thread, that a second execute is refused, that tasks
 * run one after another, and that a cancelled task gets its cancel callback and no result
 * callback.
 */
package com.zenbevio.secure.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;

/** The background task runs its work on the pool and hands its result to the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

	static class Task extends BackgroundTask {
		final List<String> log;
		final CountDownLatch gate;
		/**
		 * "unset" tells a task with no result callback yet apart from one whose result was null.
		 */
		volatile Object result = "unset";
		/**
		 * Fields are volatile because callbacks write them while the test thread polls them.
		 */
		volatile Thread resultThread;
		volatile boolean cancelled;

		Task(List<String> log, CountDownLatch gate) {
			this.log = log;
			this.gate = gate;
		}

		@Override
		protected Object doInBackground(Object... params) {
			log.add("start " + params[0]);
			try {
				// Without a gate the work finishes at once.
				if (gate != null)
					gate.await();
			} catch (InterruptedException e) {
				// `cancel(true)` interrupts the blocked await, and the work ends early with null.
				return null;
			}
			log.add("end " + params[0]);
			return params[0] + " done";
		}

		@Override
		protected void onPostExecute(Object r) {
			result = r;
			resultThread = Thread.currentThread();
		}

		@Override
		protected void onCancelled(Object r) {
			cancelled = true;
			result = r;
		}
	}

	@Test
	public void resultComesOnTheMainThreadAndATaskRunsOnce() {
		final Task task = new Task(Collections.synchronizedList(new ArrayList<String>()), null);
		task.execute("x");
		Host.waitFor(() -> task.resultThread != null);
		assertEquals("x done", task.result);
		assertEquals(Looper.getMainLooper().getThread(), task.resultThread);
		try {
			// Executing the same task a second time must throw `IllegalStateException`.
			task.execute("again");
			fail("a task may run only once");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void serialExecutorRunsTasksOneAfterAnother() throws Exception {
		List<String> log = Collections.synchronizedList(new ArrayList<String>());
		CountDownLatch gate = new CountDownLatch(1);
		final Task first = new Task(log, gate);
		final Task second = new Task(log, null);
		first.execute("1");
		second.execute("2");
		// The 200 ms give the second task time to start if tasks ran in parallel; a serial
		// executor keeps it queued behind the blocked first task.
		Thread.sleep(200);
		assertEquals(Collections.singletonList("start 1"), log);
		gate.countDown();
		Host.waitFor(() -> second.resultThread != null);
		assertEquals(List.of("start 1", "end 1", "start 2", "end 2"), log);
	}

	@Test
	public void aCancelledTaskGetsNoResultCallback() {
		CountDownLatch gate = new CountDownLatch(1);
		final Task task = new Task(Collections.synchronizedList(new ArrayList<String>()), gate);
		task.execute("x");
		// The task is still blocked on a gate that is never released, so `cancel` returns true and
		// its interrupt ends the work.
		assertTrue(task.cancel(true));
		Host.waitFor(() -> task.cancelled);
		assertTrue(task.isCancelled());
		// A cancelled task must not reach `onPostExecute`.
		assertNull(task.resultThread);
	}
}
