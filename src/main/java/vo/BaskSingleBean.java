package vo;

public class BaskSingleBean {
	private String postAllPic;
	private String postTitle;
	private int postID;
	public String getPostAllPic() {
		return postAllPic;
	}
	public String getPostTitle() {
		return postTitle;
	}
	public int getPostID() {
		return postID;
	}
}
