package com.zenbevio.secure.e;

import android.os.Process;

class d extends b.e {
	final b a;

	d(b task) {
		a = task;
	}

	@Override
	public Object call() throws Exception {
		a.k.set(true);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return a.d(a.a(b_3));
	}
}
