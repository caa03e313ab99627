package vo;

public class MyNum {
	private String time;
	private int count;
	private String[] randomNumber;
	public String getTime() {
		return time;
	}
	public int getCount() {
		return count;
	}
	public String[] getRandomNumber() {
		return randomNumber;
	}
}
