/*
 * Groups three parts of one answer, a GoodsInfo, a list of GoodsPicture and a BaskCount, into one
 * object with getters and setters.
 */
package vo;

import java.util.List;

import vo.renqiclick.GoodsPicture;
import vo.renqiclick.GoodsInfo;
import vo.renqiclick.BaskCount;

/**
 * Each field is named by its key in the goods-details answer.
 */
public class RenQiClick {

	private  GoodsInfo Rows2;
	private List<GoodsPicture> Rows1;
	private BaskCount Rows3;
	
	
	public GoodsInfo getRows2() {
		return Rows2;
	}
	public void setRows2(GoodsInfo rows2) {
		Rows2 = rows2;
	}
	public List<GoodsPicture> getRows1() {
		return Rows1;
	}
	/**
	 * setRows1 stores the given list reference, so later changes to that list show through
	 * getRows1.
	 */
	public void setRows1(List<GoodsPicture> rows1) {
		Rows1 = rows1;
	}
	public BaskCount getRows3() {
		return Rows3;
	}
	public void setRows3(BaskCount rows3) {
		Rows3 = rows3;
	}
	

}
