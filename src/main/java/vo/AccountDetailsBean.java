package vo;

public class AccountDetailsBean {
	private String logTime;
	private String typeName;
	private int logMoney;
	public String getLogTime() {
		return logTime;
	}
	public String getTypeName() {
		return typeName;
	}
	public int getLogMoney() {
		return logMoney;
	}
}
