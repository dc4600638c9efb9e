/*
 * Holds one lesson question in eleven package-visible fields, ten strings and an int id. Every
 * string has a getter and a setter, while id can only be set. The strings a, b, c and ans are
 * stored as they arrive, and nothing here relates ans to a, b or c.
 */
package cn.net.zendavex.wayo;

/**
 * One question of a lesson (course.php) and the answer given to it.
 */
public class Baby_Course {
	int id;
	String zone;
	String sn;
	String name;
	String act;
	String q;
	String goal;
	String a;
	String b;
	String c;
	String ans;

	public void setId(int id) {
		this.id = id;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getAns() {
		return ans;
	}

	public void setAns(String ans) {
		this.ans = ans;
	}
}
