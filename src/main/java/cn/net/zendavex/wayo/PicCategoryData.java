/*
 * Groups the service pictures of one date: a date string and a PicData list that starts empty and
 * can be replaced whole through its setter.
 */
package cn.net.zendavex.wayo;

import java.util.ArrayList;
import java.util.List;

/**
 * The service pictures of one date.
 */
public class PicCategoryData {
	String date;
	List<PicData> picDatas = new ArrayList<PicData>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<PicData> getPicDatas() {
		return picDatas;
	}

	public void setPicDatas(List<PicData> picDatas) {
		this.picDatas = picDatas;
	}
}
