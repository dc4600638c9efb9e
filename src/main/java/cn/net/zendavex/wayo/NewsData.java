/*
 * Holds one row of news.php as five strings, the date, content, picture, text and URL of a news
 * item or notice, each with a getter and a setter and no other logic.
 */
package cn.net.zendavex.wayo;

/**
 * One row of news.php: a news item or a campus notice.
 */
public class NewsData {
	String newsDate;
	String newsContent;
	String newsPic;
	String newsText;
	String newsUrl;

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

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}
}
