/*
 * Checks the news screen: the news tab lists its rows in alternating colours, btn_nerws1 switches
 * to campus notices with their own title and colours, and tapping a row opens ShowContentActivity.
 * row() builds a fresh row view from the adapter, and color() reads the background colour of its
 * news_layout. setNewsContent is finally called directly to feed an answer with a bad item.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

/** News and campus notices in two tabs; a row opens its content page. */
public class NewsActivityTest extends ScreenTest {

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static int color(View row) {
		// The cast holds only while news_layout's background is a ColorDrawable.
		return ((ColorDrawable) row.findViewById(R.id.news_layout).getBackground()).getColor();
	}

	@Test
	public void tabsListTheirRowsAndARowOpensItsPage() throws Exception {
		MainActivity home = login("parent1", "1111");
		click(home, R.id.a02_7);
		final NewsActivity news = next(home, NewsActivity.class);
		final ListView list = (ListView) news.findViewById(R.id.news_list);
		waitUntil("news.php", () -> list.getAdapter().getCount() == 2);
		assertEquals("冬季运动会", text(row(list, 0), R.id.news_content));
		// News rows alternate news_list1 and news_list2; notice rows use news_list3 and
		// news_list4.
		assertEquals(news.getResources().getColor(R.color.news_list1), color(row(list, 0)));
		assertEquals(news.getResources().getColor(R.color.news_list2), color(row(list, 1)));

		click(news, R.id.btn_nerws1);
		waitUntil("the notices", () -> text(row(list, 0), R.id.news_content).equals("流感预防"));
		assertEquals("校园通知", text(news, R.id.tvTitle));
		assertEquals(news.getResources().getColor(R.color.news_list3), color(row(list, 0)));
		assertEquals(news.getResources().getColor(R.color.news_list4), color(row(list, 1)));

		// Row 1 opens its own page, whose title, date and web text come from that row.
		list.performItemClick(row(list, 1), 1, 1);
		ShowContentActivity content = next(news, ShowContentActivity.class);
		assertEquals("开放日", text(content, R.id.news_content));
		assertEquals("2026-12-05", text(content, R.id.news_date));
		String page = shadowOf((WebView) content.findViewById(R.id.news_web)).getLastLoadedUrl();
		assertTrue(fetch(page).contains("周五上午家长可进班观摩。"));

		// an answer whose second item lacks its fields keeps the first, and the list is told so
		news.setNewsContent("[{\"date\":\"2026-12-15\",\"content\":\"期末汇演\",\"thumb\":\"\",\"text\":\"\"},{}]", true);
		// One row remains, so the bad second item was dropped.
		assertEquals(1, list.getCount());
		assertEquals("期末汇演", text(row(list, 0), R.id.news_content));
	}
}
