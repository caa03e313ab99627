/*
 * Holds a picture's name and remark as two strings, with no logic beyond plain getters and
 * setters; either may be null.
 */
package vo.renqiclick;

public class GoodsPicture {
    private String picName;
    private String picRemark;

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPicRemark() {
        return picRemark;
    }

    public void setPicRemark(String picRemark) {
        this.picRemark = picRemark;
    }
}
