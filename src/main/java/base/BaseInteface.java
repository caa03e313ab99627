/*
 * Three setup steps a screen implements. CarFragment runs them in this order.
 */
package base;

public interface BaseInteface {
	/**
	 * 初始化view或者是变量
	 */
	public void initViews();

	/**
	 * 为View赋值
	 */
	public void initDatas();

	/**
	 * 为View设置监听
	 */
	public void initViewOper();

}
