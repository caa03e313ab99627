/*
 * Holds fourteen values for one record that mixes code, goods and user fields, in a mutable object
 * with a getter and setter per field. No setter validates, derives or links values, so fields read
 * 0 or null until filled.
 */
package vo;

public class NewKnowBean {
	
	private int codeID;
	private int codePeriod;
	private String goodsName;
	private String userName;
	private int codePrice;
	private String userPhoto;
	/**
	 * codeRIpAddr is a free String, and no format is checked when it is set.
	 */
	private String codeRIpAddr;
	private int codeRNO;
	/**
	 * codeRTime is stored as text, so it is compared or formatted only by whoever reads it.
	 */
	private String codeRTime;
	private String userWeb;
	private int codeType;
	/**
	 * codeRUserBuyCount is an int set from outside, and nothing here increments it.
	 */
	private int codeRUserBuyCount;
	private String codeGoodsPic;
	/**
	 * codeGoodsID is a String here although codeID is an int, and BaskDetailsBean stores a field
	 * of the same name as int, so copying between them needs a conversion.
	 */
	private String codeGoodsID;
	
	
	public int getCodeID() {
		return codeID;
	}
	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}
	public int getCodePeriod() {
		return codePeriod;
	}
	public void setCodePeriod(int codePeriod) {
		this.codePeriod = codePeriod;
	}
	public int getCodePrice() {
		return codePrice;
	}
	public void setCodePrice(int codePrice) {
		this.codePrice = codePrice;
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
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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
	public int getCodeRUserBuyCount() {
		return codeRUserBuyCount;
	}
	public void setCodeRUserBuyCount(int codeRUserBuyCount) {
		this.codeRUserBuyCount = codeRUserBuyCount;
	}
	public String getCodeRIpAddr() {
		return codeRIpAddr;
	}
	public void setCodeRIpAddr(String codeRIpAddr) {
		this.codeRIpAddr = codeRIpAddr;
	}
	public String getCodeGoodsPic() {
		return codeGoodsPic;
	}
	public void setCodeGoodsPic(String codeGoodsPic) {
		this.codeGoodsPic = codeGoodsPic;
	}
	public String getCodeGoodsID() {
		return codeGoodsID;
	}
	public void setCodeGoodsID(String codeGoodsID) {
		this.codeGoodsID = codeGoodsID;
	}
	
}
