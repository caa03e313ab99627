/*
 * Holds four int values, codeID, goodsID, productPeriod and spellbuyCount, with getters and
 * setters. Each reads 0 until set, and no setter checks the range or sign of its argument.
 */
package vo;

public class CarUpdataBean {

	private int codeID;
	private int goodsID;
	private int productPeriod;
	private int spellbuyCount;
	
	
	public int getCodeID() {
		return codeID;
	}
	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}
	public int getProductPeriod() {
		return productPeriod;
	}
	public void setProductPeriod(int productPeriod) {
		this.productPeriod = productPeriod;
	}
	public int getSpellbuyCount() {
		return spellbuyCount;
	}
	public void setSpellbuyCount(int spellbuyCount) {
		this.spellbuyCount = spellbuyCount;
	}
	public int getGoodsID() {
		return goodsID;
	}
	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}
	
	
	
}
