package com.zenbevio.secure.e;

import java.util.ArrayDeque;

class a extends ArrayDeque<Runnable> {
}
