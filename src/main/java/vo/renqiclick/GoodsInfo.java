/*
 * Plain bean for one goods entry that combines goods details, period counters and the winning
 * record's fields, read and written only through getters and setters. Unlike GetInfo it is not
 * Serializable, adds an alternate name, a code ID and a seconds value, and has no goods ID or
 * picture field; toString renders every field on one line.
 */
package vo.renqiclick;

public class GoodsInfo {
    private String goodsName;
    private String goodsAltName;
    private int codeID;
    private int codePrice;
    /**
     * codeQuantity and codeSales are independent; no check keeps sales within quantity, and a
     * remaining count has to be worked out by the caller, e.g. quantity 100 with sales 37 leaves
     * 63.
     */
    private int codeQuantity;
    private int codeSales;
    private int codeState;
    private int codePeriod;
    private int codeType;
    /**
     * Held as a raw int with no unit conversion; nothing here updates it over time or relates it
     * to codeRTime.
     */
    private int seconds;
    /**
     * The winner fields from codeRNO to codeRUserBuyCount are plain values; none is cleared or
     * checked against codeState, so they may hold data whatever the state is.
     */
    private int codeRNO;
    private String codeRTime;
    private String codeRBuyTime;
    private String codeRIpAddr;
    private String userName;
    private String userWeb;
    private String userPhoto;
    private int codeRUserBuyCount;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsAltName() {
        return goodsAltName;
    }

    public void setGoodsAltName(String goodsAltName) {
        this.goodsAltName = goodsAltName;
    }

    public int getCodeID() {
        return codeID;
    }

    /**
     * Setters store values as given; a zero or negative codeID is accepted.
     */
    public void setCodeID(int codeID) {
        this.codeID = codeID;
    }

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

    public int getCodeState() {
        return codeState;
    }

    public void setCodeState(int codeState) {
        this.codeState = codeState;
    }

    public int getCodePeriod() {
        return codePeriod;
    }

    public void setCodePeriod(int codePeriod) {
        this.codePeriod = codePeriod;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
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

    public String getCodeRBuyTime() {
        return codeRBuyTime;
    }

    public void setCodeRBuyTime(String codeRBuyTime) {
        this.codeRBuyTime = codeRBuyTime;
    }

    public String getCodeRIpAddr() {
        return codeRIpAddr;
    }

    public void setCodeRIpAddr(String codeRIpAddr) {
        this.codeRIpAddr = codeRIpAddr;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserWeb() {
        return userWeb;
    }

    public void setUserWeb(String userWeb) {
        this.userWeb = userWeb;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public int getCodeRUserBuyCount() {
        return codeRUserBuyCount;
    }

    public void setCodeRUserBuyCount(int codeRUserBuyCount) {
        this.codeRUserBuyCount = codeRUserBuyCount;
    }

    /**
     * Overrides Object.toString with a one-line dump of all eighteen fields, so any change to the
     * field list needs a matching change here.
     */
    @Override
    public String toString() {
        // Builds the text by concatenation in field order; string fields are wrapped in single
        // quotes and a null one prints as null inside them, e.g. goodsName='null', while ints
        // print as numbers, so an unset record shows codeID=0.
        return "GoodsInfo{" +
                "goodsName='" + goodsName + '\'' +
                ", goodsAltName='" + goodsAltName + '\'' +
                ", codeID=" + codeID +
                ", codePrice=" + codePrice +
                ", codeQuantity=" + codeQuantity +
                ", codeSales=" + codeSales +
                ", codeState=" + codeState +
                ", codePeriod=" + codePeriod +
                ", codeType=" + codeType +
                ", seconds=" + seconds +
                ", codeRNO=" + codeRNO +
                ", codeRTime='" + codeRTime + '\'' +
                ", codeRBuyTime='" + codeRBuyTime + '\'' +
                ", codeRIpAddr='" + codeRIpAddr + '\'' +
                ", userName='" + userName + '\'' +
                ", userWeb='" + userWeb + '\'' +
                ", userPhoto='" + userPhoto + '\'' +
                ", codeRUserBuyCount=" + codeRUserBuyCount +
                '}';
    }
}
