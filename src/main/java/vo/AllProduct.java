/*
 * Holds one product row as ten independent fields with plain getters and setters and no checks, so
 * numeric fields read 0 and strings read null until set. It implements Serializable, so every
 * field is written when an instance is serialized.
 */
package vo;

import java.io.Serializable;

public class AllProduct implements Serializable{
	private int codeID;
	private int codePeriod;
	private int codePrice;
	private int codeQuantity;
	private int codeSales;
	private int codeType;
	private int goodsID;
	private String goodsPic;
	/**
	 * goodsPic and goodsSName are the only reference fields, and their setters store whatever
	 * reference is passed, null included.
	 */
	private String goodsSName;
	private int goodsTag;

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

	/**
	 * Price, quantity and sales are plain ints with no range check, so their setters accept zero
	 * or negative values unchanged.
	 */
	public int getCodePrice() {
		return codePrice;
	}

	public void setCodePrice(int codePrice) {
		this.codePrice = codePrice;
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

	public int getCodeType() {
		return codeType;
	}

	public void setCodeType(int codeType) {
		this.codeType = codeType;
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

	public int getGoodsTag() {
		return goodsTag;
	}

	public void setGoodsTag(int goodsTag) {
		this.goodsTag = goodsTag;
	}
	
	
	
}
