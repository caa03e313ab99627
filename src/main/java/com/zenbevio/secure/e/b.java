package com.zenbevio.secure.e;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台任务：在线程池中执行，结果通过主线程Handler回调
 */
public abstract class b {
	private static final ThreadFactory a = new com.zenbevio.secure.e.c();
	private static final BlockingQueue b_3 = new LinkedBlockingQueue<>(10);
	public static final Executor c_2 = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS,
			b_3, a);
	public static final Executor d_2 = new c();
	private static final b_2 e = new b_2();
	private static volatile Executor f = d_2;
	private volatile d i_2 = d.PENDING;
	private final AtomicBoolean j_2 = new AtomicBoolean();
	final AtomicBoolean k = new AtomicBoolean();
	private final e g_2 = new com.zenbevio.secure.e.d(this);
	private final FutureTask h = new com.zenbevio.secure.e.e(this, g_2);

	static void access$5800(b task, Object result) {
		task.c(result);
	}

	// 任务未被调用时直接投递结果
	private void c(Object result) {
		if (!k.get())
			d(result);
	}

	// 将结果投递到主线程
	final Object d(Object result) {
		e.obtainMessage(1, new a(this, result)).sendToTarget();
		return result;
	}

	private void e(Object result) {
		if (d())
			b(result);
		else
			a(result);
		i_2 = d.FINISHED;
	}

	public final b a(Executor executor, Object... params) {
		if (i_2 != d.PENDING) {
			switch (i_2) {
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
		i_2 = d.RUNNING;
		b();
		g_2.b_3 = params;
		executor.execute(h);
		return this;
	}

	protected abstract Object a(Object... params);

	protected void a(Object result) {
	}

	public final boolean a(boolean mayInterruptIfRunning) {
		j_2.set(true);
		return h.cancel(mayInterruptIfRunning);
	}

	protected void b() {
	}

	protected void b(Object result) {
		c();
	}

	protected void b(Object... values) {
	}

	public final b c(Object... params) {
		return a(f, params);
	}

	protected void c() {
	}

	public final boolean d() {
		return j_2.get();
	}

	private static class a {
		final b a;
		final Object[] b;

		a(b task, Object... data) {
			a = task;
			b = data;
		}
	}

	static abstract class e implements Callable {
		Object[] b_3;

		e() {
		}
	}

	private static class b_2 extends Handler {
		@Override
		public void handleMessage(Message message) {
			a result = (a) message.obj;
			switch (message.what) {
			case 1:
				result.a.e(result.b[0]);
				break;
			case 2:
				result.a.b(result.b);
				break;
			default:
				break;
			}
		}
	}

	public enum d {
		PENDING, RUNNING, FINISHED
	}

	// 按顺序逐个把任务交给线程池执行
	static class c implements Executor {
		Runnable b_3;
		final com.zenbevio.secure.e.a a = new com.zenbevio.secure.e.a();

		protected synchronized void a() {
			if ((b_3 = (Runnable) a.poll()) != null)
				b.c_2.execute(b_3);
		}

		@Override
		public synchronized void execute(Runnable runnable) {
			a.offer(new f(this, runnable));
			if (b_3 == null)
				a();
		}
	}
}
