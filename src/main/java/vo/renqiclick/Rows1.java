package vo.renqiclick;

/**
 * Both fields start null, and the setters store any value, null included, unchecked.
 */
public class Rows1 {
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
