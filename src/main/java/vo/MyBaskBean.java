package vo;

public class MyBaskBean {
	private int postState;
	private String postID;
	private String postPic;
	private String postTitle;
	private String postTime;
	private String postContent;
	public int getPostState() {
		return postState;
	}
	public String getPostID() {
		return postID;
	}
	public String getPostPic() {
		return postPic;
	}
	public String getPostTitle() {
		return postTitle;
	}
	public String getPostTime() {
		return postTime;
	}
	public String getPostContent() {
		return postContent;
	}
}
