/*
 * Runs doInBackground on a pool thread and delivers its result to onPostExecute, or to onCancelled
 * after cancel, through the static InternalHandler. Each task moves from PENDING to RUNNING to
 * FINISHED and can run only once. execute uses the serial executor, which passes queued runnables
 * to the shared pool one at a time; executeOnExecutor accepts any executor. The worker callable
 * posts its own result, and the FutureTask's done() posts only when the callable never started, so
 * each task delivers one result.
 */
package com.zenbevio.secure.e;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务：在线程池中执行，结果通过主线程Handler回调
 */
public abstract class BackgroundTask {
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + count.getAndIncrement());
		}
	};
	/**
	 * The pool keeps 5 core threads and adds more only when this 10-slot queue is full, up to 128.
	 * When all 128 are busy and the queue is full, ThreadPoolExecutor's default policy throws
	 * RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(10);
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS,
			poolWorkQueue, threadFactory);
	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
	/**
	 * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
	 * that initialized this class.
	 */
	private static final InternalHandler handler = new InternalHandler();
	private static volatile Executor defaultExecutor = SERIAL_EXECUTOR;
	private volatile Status status = Status.PENDING;
	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Set once the callable starts, so done() knows whether call() has already posted a result.
	 */
	private final AtomicBoolean taskInvoked = new AtomicBoolean();
	private final WorkerRunnable worker = new WorkerRunnable() {
		@Override
		public Object call() throws Exception {
			// Set before any work is done, so even if doInBackground throws, done() will not post
			// a second result.
			taskInvoked.set(true);
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			return postResult(doInBackground(params));
		}
	};
	private final FutureTask<Object> future = new FutureTask<Object>(worker) {
		@Override
		protected void done() {
			try {
				// After a normal completion, call() has already posted the result and taskInvoked
				// is true, so this post does nothing.
				postResultIfNotInvoked(get());
			} catch (InterruptedException x) {
				Log.w("AsyncTask", x);
			} catch (ExecutionException x) {
				// An exception from doInBackground is rethrown, wrapped, on the pool thread that
				// ran the future.
				throw new RuntimeException("An error occured while executing doInBackground()", x.getCause());
			} catch (CancellationException x) {
				// Cancelled before call() ran: null is posted, so finish calls onCancelled(null).
				// Cancelled after call() started: nothing is posted here, because call() posts its
				// own result when it returns.
				postResultIfNotInvoked(null);
			}
		}
	};

	// 任务未被调用时直接投递结果
	private void postResultIfNotInvoked(Object result) {
		if (!taskInvoked.get())
			postResult(result);
	}

	// 将结果投递到主线程
	private Object postResult(Object result) {
		// What value 1 makes InternalHandler route the result to finish. The single result travels
		// inside the varargs array of TaskResult.
		handler.obtainMessage(1, new TaskResult(this, result)).sendToTarget();
		return result;
	}

	private void finish(Object result) {
		if (isCancelled())
			onCancelled(result);
		else
			onPostExecute(result);
		// The status becomes FINISHED only after the callback has run on the handler's thread.
		status = Status.FINISHED;
	}

	public final BackgroundTask executeOnExecutor(Executor executor, Object... params) {
		// A second call to execute throws, whether the task is still running or already finished.
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed "
								+ "(a task can be executed only once)");
			default:
				break;
			}
		}
		status = Status.RUNNING;
		// onPreExecute runs on the caller's thread before the future is handed to the executor.
		onPreExecute();
		// params must be set before submission, because the worker reads them on the pool thread.
		worker.params = params;
		executor.execute(future);
		return this;
	}

	protected abstract Object doInBackground(Object... params);

	protected void onPostExecute(Object result) {
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled, so finish routes to onCancelled even
		// when call() still returns its result.
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	protected void onPreExecute() {
	}

	protected void onCancelled(Object result) {
		onCancelled();
	}

	protected void onProgressUpdate(Object... values) {
	}

	public final BackgroundTask execute(Object... params) {
		return executeOnExecutor(defaultExecutor, params);
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	private static class TaskResult {
		final BackgroundTask task;
		final Object[] data;

		TaskResult(BackgroundTask task, Object... data) {
			this.task = task;
			this.data = data;
		}
	}

	private static abstract class WorkerRunnable implements Callable<Object> {
		Object[] params;
	}

	private static class InternalHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			TaskResult result = (TaskResult) message.obj;
			switch (message.what) {
			case 1:
				// Results travel as data[0] of the varargs array. A progress message, what 2,
				// passes the whole array to onProgressUpdate.
				result.task.finish(result.data[0]);
				break;
			case 2:
				result.task.onProgressUpdate(result.data);
				break;
			default:
				break;
			}
		}
	}

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	// 按顺序逐个把任务交给线程池执行
	private static class SerialExecutor implements Executor {
		Runnable active;
		final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

		protected synchronized void scheduleNext() {
			// active becomes null when the queue is empty, which lets the next execute start the
			// chain again.
			if ((active = tasks.poll()) != null)
				THREAD_POOL_EXECUTOR.execute(active);
		}

		@Override
		public synchronized void execute(final Runnable runnable) {
			// Each runnable is wrapped so the next one is scheduled in finally, even when the
			// current one throws.
			tasks.offer(new Runnable() {
				@Override
				public void run() {
					try {
						runnable.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// Only an idle executor starts a task directly. Otherwise the running wrapper's
			// finally picks the new one up. For example, three tasks submitted together reach the
			// pool one after another.
			if (active == null)
				scheduleNext();
		}
	}
}
