/*
 * Carries one class record of a baby as plain fields: age, week, absent, date and l_no as strings
 * and area as an int, each with a getter and a setter, while id has only a setter.
 */
package cn.net.zendavex.wayo;

/**
 * One class record of a baby (class.php).
 */
public class Baby_Class {
	int id;
	String age;
	String week;
	String absent;
	String date;
	String l_no;
	int area;

	public void setId(int id) {
		this.id = id;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getAbsent() {
		return absent;
	}

	public void setAbsent(String absent) {
		this.absent = absent;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getL_no() {
		return l_no;
	}

	public void setL_no(String l_no) {
		this.l_no = l_no;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}
}
