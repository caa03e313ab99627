/*
 * Holds nine values for one goods entry, including order fields, as a mutable object with one
 * getter and setter per field and no checks. Fields read 0 or null until set.
 */
package vo;

public class GetGoodsBean {

	private int codeID;
	private String goodsPic;
	private String goodsSName;
	private int codeRNO;
	private String codeRTime;
	private int codePeriod;
	/**
	 * orderState takes any int, and the class defines no named states for it.
	 */
	private int orderState;
	private int orderNo;
	
	/**
	 * isPostSingle is an int, not a boolean, so its getter returns whatever number was set rather
	 * than true or false.
	 */
	private int isPostSingle;
	
	
	public int getCodeID() {
		return codeID;
	}
	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}
	public String getGoodsPic() {
		return goodsPic;
	}
	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}
	public String getGoodsSName() {
		return goodsSName;
	}
	public void setGoodsSName(String goodsSName) {
		this.goodsSName = goodsSName;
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
	public int getCodePeriod() {
		return codePeriod;
	}
	public void setCodePeriod(int codePeriod) {
		this.codePeriod = codePeriod;
	}
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	public int getIsPostSingle() {
		return isPostSingle;
	}
	public void setIsPostSingle(int isPostSingle) {
		this.isPostSingle = isPostSingle;
	}
	
	
	
}
