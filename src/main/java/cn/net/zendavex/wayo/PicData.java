/*
 * Holds one picture's number, date, thumbnail and full-size file locations, and a flag that hides
 * its delete control in PicAdapter. The fields are package-visible, so PicAdapter also reads
 * pic_no directly instead of through its getter.
 */
package cn.net.zendavex.wayo;

public class PicData {
	int pic_no;
	String date;
	String thumb_file;
	boolean isBaby;
	String pic_file;
	
	public boolean isBaby() {
		return isBaby;
	}
	public void setBaby(boolean isBaby) {
		this.isBaby = isBaby;
	}
	public int getPic_no() {
		return pic_no;
	}
	public void setPic_no(int pic_no) {
		this.pic_no = pic_no;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getThumb_file() {
		return thumb_file;
	}
	public void setThumb_file(String thumb_file) {
		this.thumb_file = thumb_file;
	}
	public String getPic_file() {
		return pic_file;
	}
	public void setPic_file(String pic_file) {
		this.pic_file = pic_file;
	}
}
