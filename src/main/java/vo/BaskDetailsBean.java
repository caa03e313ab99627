/*
 * Gathers twenty-one values in three groups (code and goods fields, user fields and post fields)
 * into one mutable holder with a getter and setter per field. Nothing links the fields: no setter
 * validates or derives another value, so whoever fills the object keeps them consistent. Unlike
 * AllProduct, it does not implement Serializable.
 */
package vo;

public class BaskDetailsBean {

	private int codeID;
	/**
	 * codeGoodsID is an int here, while NewKnowBean stores a field of the same name as String.
	 */
	private int codeGoodsID;
	private String codeGoodsPic;
	private String codeGoodsSName;
	private int codePrice;
	private int codePeriod;
	/**
	 * nowCodePeriod is stored apart from codePeriod, and neither setter reads or updates the
	 * other, so both must be set before they can be compared.
	 */
	private int nowCodePeriod;
	private String userName;
	private String userPhoto;
	private String userWeb;
	private int codeRNO;
	/**
	 * codeRTime and postTime are kept as String and never parsed, so any format given is stored
	 * and returned as is.
	 */
	private String codeRTime;
	private int codeType;
	private int codeRUserBuyCount;
	private String postTitle;
	private String postContent;
	private String postTime;
	/**
	 * postAllPic is a single String; however a caller packs several pictures into it, nothing here
	 * splits or checks it.
	 */
	private String postAllPic;
	/**
	 * postHits, postReplyCount and postPoint are plain int counters with no increment method; they
	 * change only through their setters.
	 */
	private int postHits;
	private int postReplyCount;
	private int postPoint;
	
	
	public int getCodeID() {
		return codeID;
	}
	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}
	public int getCodeGoodsID() {
		return codeGoodsID;
	}
	public void setCodeGoodsID(int codeGoodsID) {
		this.codeGoodsID = codeGoodsID;
	}
	public String getCodeGoodsPic() {
		return codeGoodsPic;
	}
	public void setCodeGoodsPic(String codeGoodsPic) {
		this.codeGoodsPic = codeGoodsPic;
	}
	public String getCodeGoodsSName() {
		return codeGoodsSName;
	}
	public void setCodeGoodsSName(String codeGoodsSName) {
		this.codeGoodsSName = codeGoodsSName;
	}
	public int getCodePrice() {
		return codePrice;
	}
	public void setCodePrice(int codePrice) {
		this.codePrice = codePrice;
	}
	public int getCodePeriod() {
		return codePeriod;
	}
	public void setCodePeriod(int codePeriod) {
		this.codePeriod = codePeriod;
	}
	public int getNowCodePeriod() {
		return nowCodePeriod;
	}
	public void setNowCodePeriod(int nowCodePeriod) {
		this.nowCodePeriod = nowCodePeriod;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public String getUserWeb() {
		return userWeb;
	}
	public void setUserWeb(String userWeb) {
		this.userWeb = userWeb;
	}
	
	public int getCodeRNO() {
		return codeRNO;
	}
	public void setCodeRNO(int codeRNO) {
		this.codeRNO = codeRNO;
	}
	public String getCodeRTime() {
		return codeRTime;
	}
	public void setCodeRTime(String codeRTime) {
		this.codeRTime = codeRTime;
	}
	public int getCodeType() {
		return codeType;
	}
	public void setCodeType(int codeType) {
		this.codeType = codeType;
	}
	public int getCodeRUserBuyCount() {
		return codeRUserBuyCount;
	}
	public void setCodeRUserBuyCount(int codeRUserBuyCount) {
		this.codeRUserBuyCount = codeRUserBuyCount;
	}
	public String getPostTitle() {
		return postTitle;
	}
	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}
	public String getPostContent() {
		return postContent;
	}
	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}
	public String getPostTime() {
		return postTime;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public String getPostAllPic() {
		return postAllPic;
	}
	public void setPostAllPic(String postAllPic) {
		this.postAllPic = postAllPic;
	}
	public int getPostHits() {
		return postHits;
	}
	public void setPostHits(int postHits) {
		this.postHits = postHits;
	}
	public int getPostReplyCount() {
		return postReplyCount;
	}
	public void setPostReplyCount(int postReplyCount) {
		this.postReplyCount = postReplyCount;
	}
	public int getPostPoint() {
		return postPoint;
	}
	public void setPostPoint(int postPoint) {
		this.postPoint = postPoint;
	}
	
	
	
}
