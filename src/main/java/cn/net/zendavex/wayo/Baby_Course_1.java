package cn.net.zendavex.wayo;

import java.util.ArrayList;
import java.util.List;

/**
 * A lesson by date with height and weight, sent to receive.php as Gson JSON: the field names are that JSON's keys.
 */
public class Baby_Course_1 {
	int b_no;
	int t_no;
	int type;
	float height;
	float weight;
	int month;
	int day;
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

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public List<Baby_Course_Sub> getCourse() {
		return course;
	}
}
