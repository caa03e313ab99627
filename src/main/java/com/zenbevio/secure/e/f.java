package com.zenbevio.secure.e;

class f implements Runnable {
	final b.c a;
	final Runnable b;

	f(b.c owner, Runnable r) {
		a = owner;
		b = r;
	}

	@Override
	public void run() {
		try {
			b.run();
		} finally {
			a.a();
		}
	}
}
