/*
 * Holds one row of the sc table as a plain serializable object with getters and setters.
 * MyDatabaseAdapter copies its fields into SQL arguments on insert and update, and fills a fresh
 * instance through the setters when reading a cursor.
 */
package mydb;

import java.io.Serializable;

public class CarBean implements Serializable{
	/**
	 * Primary key assigned by the database's autoincrement column; it stays 0 on objects built
	 * with the constructor that takes no id, until a row read back supplies it.
	 */
	private int id;
	private int codeID;
	private  String name;
	private int period;
	private int  residualTime;
	private int   joinTime;
	private String goodsPic;
	private int   goodsID;

	public CarBean(){}

	/**
	 * Constructor for rows not yet stored: id is left at 0, and MyDatabaseAdapter.add never sends
	 * id, so the database picks it.
	 */
	public CarBean(int codeID,String name,int period,int residualTime,int joinTime,String goodsPic,int goodsID){
		this.codeID =codeID;
		this.name =name;
		this.period =period;
		this.residualTime =residualTime;
		this.joinTime =joinTime;
		this.goodsPic =goodsPic;
		this.goodsID = goodsID;
	}
	/**
	 * Constructor for a row whose database id is already known; same argument order as the one
	 * above, with id in front.
	 */
	public CarBean(int id,int codeID,String name,int period,int residualTime,int joinTime,String goodsPic,int goodsID){
		this.id =id;
		this.codeID =codeID;
		this.name =name;
		this.period =period;
		this.residualTime =residualTime;
		this.joinTime =joinTime;
		this.goodsPic =goodsPic;
		this.goodsID = goodsID;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCodeID() {
		return codeID;
	}

	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getResidualTime() {
		return residualTime;
	}

	public void setResidualTime(int residualTime) {
		this.residualTime = residualTime;
	}

	public int getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(int joinTime) {
		this.joinTime = joinTime;
	}

	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}

	@Override
	public String toString() {
		return "CarBean{" +
				"id=" + id +
				", codeID=" + codeID +
				", name='" + name + '\'' +
				", period=" + period +
				", residualTime=" + residualTime +
				", joinTime=" + joinTime +
				", joinTime=" + goodsPic +
				", joinTime=" + goodsID +
				'}';
	}

	public int getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}
}
