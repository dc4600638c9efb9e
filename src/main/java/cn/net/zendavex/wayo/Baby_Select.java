/*
 * Holds one row of the teacher's baby list: num, name and pic as strings and id, area and ok as
 * ints. Every field has a getter and a setter, and there is no other logic.
 */
package cn.net.zendavex.wayo;

/**
 * One baby of the teacher's list (babylist.php).
 */
public class Baby_Select {
	int id;
	String num;
	String name;
	int area;
	String pic;
	int ok;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getOk() {
		return ok;
	}

	public void setOk(int ok) {
		this.ok = ok;
	}
}
