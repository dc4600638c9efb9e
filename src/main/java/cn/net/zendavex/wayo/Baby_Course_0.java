package cn.net.zendavex.wayo;

import java.util.ArrayList;
import java.util.List;

/**
 * A lesson by age segment and week, sent to receive.php as Gson JSON: the field names are that JSON's keys.
 */
public class Baby_Course_0 {
	int b_no;
	int t_no;
	int type;
	String sage;
	String sweek;
	String ps;
	List<Baby_Course_Sub> course = new ArrayList<Baby_Course_Sub>();

	public void setB_no(int b_no) {
		this.b_no = b_no;
	}

	public void setT_no(int t_no) {
		this.t_no = t_no;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSage(String sage) {
		this.sage = sage;
	}

	public void setSweek(String sweek) {
		this.sweek = sweek;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public List<Baby_Course_Sub> getCourse() {
		return course;
	}
}
