package vo;

public class GoodsBaskBean {
	private int postID;
	private String userName;
	private String postTime;
	private String postTitle;
	private String postContent;
	private String userPhoto;
	private String postAllPic;
	public int getPostID() {
		return postID;
	}
	public String getUserName() {
		return userName;
	}
	public String getPostTime() {
		return postTime;
	}
	public String getPostTitle() {
		return postTitle;
	}
	public String getPostContent() {
		return postContent;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public String getPostAllPic() {
		return postAllPic;
	}
}
