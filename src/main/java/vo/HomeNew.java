/*
 * Holds eight values for one home-list item, is Serializable, and has a toString that lists all of
 * them on one line.
 */
package vo;

import java.io.Serializable;

public class HomeNew implements Serializable{
	private int codeID;
	private int period;
	private int price;
	private int codeQuantity;
	private int codeSales;
	private String goodsPic;
	private String goodsSName;
	/**
	 * seconds is a String, not a number, so it is stored and printed unchanged.
	 */
	private String seconds;
	public int getCodeID() {
		return codeID;
	}
	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	
	public int getCodeQuantity() {
		return codeQuantity;
	}
	public void setCodeQuantity(int codeQuantity) {
		this.codeQuantity = codeQuantity;
	}
	public int getCodeSales() {
		return codeSales;
	}
	public void setCodeSales(int codeSales) {
		this.codeSales = codeSales;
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
	public String getSeconds() {
		return seconds;
	}
	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}
	/**
	 * toString joins all eight fields with colons in declaration order. For example, codeID 5,
	 * period 3, price 1, quantity 100, sales 40, pic a.jpg, name b and seconds 60 give
	 * 5:3:1:100:40:a.jpg:b:60, and a null String prints as null.
	 */
	@Override
	public String toString() {
		return codeID+":"+period+":"+price+":"+codeQuantity+":"+codeSales+":"
				+goodsPic+":"+goodsSName+":"+seconds;
	}

}
