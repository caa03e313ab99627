package vo;

import java.util.List;

import vo.renqiclick.Rows1;
import vo.renqiclick.Rows2;
import vo.renqiclick.Rows3;

/**
 * Each field has the same name as its type, and in the setters the bare name assigns the field.
 * All three are null until set.
 */
public class RenQiClick {

	private  Rows2 Rows2;
	private List<Rows1> Rows1;
	private Rows3 Rows3;
	
	
	public Rows2 getRows2() {
		return Rows2;
	}
	public void setRows2(Rows2 rows2) {
		Rows2 = rows2;
	}
	public List<Rows1> getRows1() {
		return Rows1;
	}
	public void setRows1(List<Rows1> rows1) {
		Rows1 = rows1;
	}
	public Rows3 getRows3() {
		return Rows3;
	}
	public void setRows3(Rows3 rows3) {
		Rows3 = rows3;
	}
	

}
