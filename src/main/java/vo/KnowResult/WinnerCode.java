/*
 * Serializable pair of strings, a code number and a buy time, kept as text with no parsing, checks
 * or logic beyond plain getters and setters.
 */
package vo.KnowResult;

import java.io.Serializable;

public class WinnerCode implements Serializable
{
    private String rnoNum;
    private String buyTime;

    public String getRnoNum()
    {
        return rnoNum;
    }

    public void setRnoNum(String rnoNum)
    {
        this.rnoNum = rnoNum;
    }

    public String getBuyTime()
    {
        return buyTime;
    }

    public void setBuyTime(String buyTime)
    {
        this.buyTime = buyTime;
    }
}
