/*
 * Plain bean holding four int values, a code ID, period number, state and goods ID, with no logic
 * beyond getters and setters. It does not implement Serializable, and any field never set reads
 * back as 0.
 */
package vo.newclick;

public class NewDetails {
    private int codeID;
    private int codePeriod;
    private int codeState;
    private int goodsID;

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

    public int getCodeState() {
        return codeState;
    }

    public void setCodeState(int codeState) {
        this.codeState = codeState;
    }

    public int getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(int goodsID) {
        this.goodsID = goodsID;
    }
}
