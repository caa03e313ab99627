package vo;

/**
 * Four ints that read 0 until set. The getters and setters only copy values, with no checks, and
 * the class is not Serializable.
 */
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
