/*
 * Holds one notification as four strings, named like the news row's date, content, picture and
 * text but with no URL, each behind a getter and a setter.
 */
package cn.net.zendavex.wayo;

/**
 * One notification from notify.php.
 */
public class NotifysData {
	String newsDate;
	String newsContent;
	String newsPic;
	String newsText;

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsPic() {
		return newsPic;
	}

	public void setNewsPic(String newsPic) {
		this.newsPic = newsPic;
	}

	public String getNewsText() {
		return newsText;
	}

	public void setNewsText(String newsText) {
		this.newsText = newsText;
	}
}
