/*
 * Stores a duration as minutes, seconds and total milliseconds, and keeps no link between them
 * after construction.
 */
package vo;

public class TimeDownBean {
	private int msecond;
	private int mtime;//分
	private int stime;//秒
	
	public TimeDownBean(int mtime, int stime) {
		super();
		this.mtime = mtime;
		this.stime = stime;
		// For mtime 2 and stime 30 this gives (120+30)*1000 = 150000, and later setmtime or
		// setStime calls leave msecond unchanged.
		this.msecond = (this.mtime*60+this.stime)*1000;
	}
	public TimeDownBean(int second) {
		// This constructor leaves mtime and stime at 0.
		this.msecond = second*1000;
	}
	public TimeDownBean() {

	}
	
	public int getmtime() {
		return mtime;
	}
	public void setmtime(int mtime) {
		this.mtime = mtime;
	}
	public int getStime() {
		return stime;
	}
	public void setStime(int stime) {
		this.stime = stime;
	}
	public void setMsecond(int msecond) {
		this.msecond = msecond;
	}
	public int getMsecond() {
		return msecond;
	}
}
