package vo;

public class JoinBean {
	private String userPhoto;
	private String userName;
	private String buyIPAddr;
	private int buyNum;
	private String buyTime;
	public String getUserPhoto() {
		return userPhoto;
	}
	public String getUserName() {
		return userName;
	}
	public String getBuyIPAddr() {
		return buyIPAddr;
	}
	public int getBuyNum() {
		return buyNum;
	}
	public String getBuyTime() {
		return buyTime;
	}
}
