package com.zenbevio.secure.e;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class e extends FutureTask {
	final b a;

	e(b task, Callable callable) {
		super(callable);
		a = task;
	}

	@Override
	protected void done() {
		try {
			b.access$5800(a, get());
		} catch (InterruptedException x) {
			Log.w("AsyncTask", x);
		} catch (ExecutionException x) {
			throw new RuntimeException("An error occured while executing doInBackground()", x.getCause());
		} catch (CancellationException x) {
			b.access$5800(a, null);
		}
	}
}
