package vo;

import android.os.Handler;
import android.os.Message;

public class MyThread extends Thread{

	private Handler mHandler;
	private int what;
	private volatile boolean flage;
	
	public MyThread(Handler mHandler, int what,boolean flage) {
		super();
		this.mHandler = mHandler;
		this.what = what;
		this.flage = flage;
	}



	public void setFlage(boolean flage) {
		this.flage = flage;
	}



	@Override
	public void run() {
		super.run();
		// Posts a message at once, then every 20 s until flage is false. flage is checked only
		// between sleeps, and an interrupt just ends the current sleep.
		while(this.flage){
			Message msg = new Message();
			msg.what = what;
		    mHandler.sendMessage(msg);
		    try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}




	
}
