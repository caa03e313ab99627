package vo;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int points;
	private double balance;
	private String levelName;
	private String phone;
	private int experience;
	private String faceImg;
	public int getPoints() {
		return points;
	}
	public double getBalance() {
		return balance;
	}
	public String getLevelName() {
		return levelName;
	}
	public String getPhone() {
		return phone;
	}
	public int getExperience() {
		return experience;
	}
	public String getFaceImg() {
		return faceImg;
	}
	public void setFaceImg(String faceImg) {
		this.faceImg = faceImg;
	}
}
