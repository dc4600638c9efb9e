/*
 * Holds three text values, sn, zone and ans, each read and written through its own getter and
 * setter without any checks.
 */
package cn.net.zendavex.wayo;

public class Baby_Course_Sub {

    String sn;
    String zone;
    String ans;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getAns() {
		return ans;
	}

	public void setAns(String ans) {
		this.ans = ans;
	}
}
