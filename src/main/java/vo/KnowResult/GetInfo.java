/*
 * Carries one record about a goods period and its winning user as plain fields: goods name,
 * picture, code counters, draw and buy times, and the user's name, photo and IP. It is a
 * serializable bean with no logic of its own, so every value is set and read back through its own
 * setter and getter exactly as stored, and nothing here is shared with other classes.
 */
package vo.KnowResult;

import java.io.Serializable;

//知晓结果接口的对应信息
public class GetInfo implements Serializable {
    private String goodsName;                       //商品名称
    private String codeGoodsPic;                    //商品图片
    /**
     * Both time fields are plain strings: nothing here parses or checks their format, so a caller
     * gets back exactly the text it set, including null.
     */
    private String  codeRTime;                      //开奖时间
    private String codeRBuyTime;                    //购买时间
    private String codeRIpAddr;                     //中奖人IP地址
    private String userName;                        //用户名
    private String userPhoto;                       //用户头像
    /**
     * Stored as free text with no stated meaning or check; it is read and written only through its
     * getter and setter.
     */
    private String userWeb;
    /**
     * The int fields start at 0 until set, so a 0 read back cannot be told apart from a value that
     * was never filled in.
     */
    private int codePrice;                          //商品的总量（价格）
    private int codeGoodsID;                        //商品的ID号
    private int codePeriod;                         //商品的期号
    private int codeState;                          //商品的状态
    private int codeRNO;                            //中奖码
    private int codeRUserBuyCount;                  //用户购买次数
    private int codeType;                           //商品类型
    /**
     * Quantity and sales are stored independently; nothing here keeps codeSales at or below
     * codeQuantity or derives one from the other.
     */
    private int codeQuantity;                       //商品计划量
    private int codeSales;                          //已经销售量

    public int getCodePrice() {
        return codePrice;
    }

    /**
     * Like every setter in the class, this one stores the value as given, with no range or sign
     * check.
     */
    public void setCodePrice(int codePrice) {
        this.codePrice = codePrice;
    }

    public int getCodeGoodsID() {
        return codeGoodsID;
    }

    public void setCodeGoodsID(int codeGoodsID) {
        this.codeGoodsID = codeGoodsID;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCodeGoodsPic() {
        return codeGoodsPic;
    }

    public void setCodeGoodsPic(String codeGoodsPic) {
        this.codeGoodsPic = codeGoodsPic;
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

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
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
}
