package com.zenbevio.secure.e;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class c implements ThreadFactory {
	private final AtomicInteger a = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "AsyncTask #" + a.getAndIncrement());
	}
}
