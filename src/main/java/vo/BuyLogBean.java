/*
 * Holds eleven values for one buy-log row in a mutable object with one getter and setter per field
 * and no validation. codeSales and codeQuantity sit side by side, but no method derives a
 * remainder or ratio from them, so callers compute any such figure themselves.
 */
package vo;

public class BuyLogBean {

	private int codeID;
	private String goodsName;
	private String goodsPic;
	private int buyNum;
	private int codePeriod;
	private String userName;
	private int codeSales;
	private int codeQuantity;
	private String userWeb;
	/**
	 * codeRTime is held as text, so sorting or formatting it is left to whoever reads the object.
	 */
	private String codeRTime;
	/**
	 * codeState is an int with no listed allowed values, and its setter accepts any number.
	 */
	private int codeState;
	
	
	public int getCodeState() {
		return codeState;
	}
	public void setCodeState(int codeState) {
		this.codeState = codeState;
	}
	public int getCodeID() {
		return codeID;
	}
	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsPic() {
		return goodsPic;
	}
	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}
	public int getBuyNum() {
		return buyNum;
	}
	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}
	public int getCodePeriod() {
		return codePeriod;
	}
	public void setCodePeriod(int codePeriod) {
		this.codePeriod = codePeriod;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getCodeSales() {
		return codeSales;
	}
	public void setCodeSales(int codeSales) {
		this.codeSales = codeSales;
	}
	public int getCodeQuantity() {
		return codeQuantity;
	}
	public void setCodeQuantity(int codeQuantity) {
		this.codeQuantity = codeQuantity;
	}
	public String getUserWeb() {
		return userWeb;
	}
	public void setUserWeb(String userWeb) {
		this.userWeb = userWeb;
	}
	public String getCodeRTime() {
		return codeRTime;
	}
	public void setCodeRTime(String codeRTime) {
		this.codeRTime = codeRTime;
	}
	
	
	
}
