/*
 * Holds six values for one goods entry, with price, sales and quantity as ints, and is
 * Serializable, so all six fields are written when it is serialized.
 */
package vo;

import java.io.Serializable;

public class PopularityBean implements Serializable {
	
	private int codePrice;
	/**
	 * codeSales and codeQuantity are independent, and nothing here keeps sales at or below
	 * quantity, so any pair of ints is accepted.
	 */
	private int codeSales;
	private int codeQuantity;
	private int goodsID;
	private String goodsPic;
	private String goodsSName;
	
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
	public int getGoodsID() {
		return goodsID;
	}
	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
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
	public int getCodePrice() {
		return codePrice;
	}
	public void setCodePrice(int codePrice) {
		this.codePrice = codePrice;
	}
	
}
