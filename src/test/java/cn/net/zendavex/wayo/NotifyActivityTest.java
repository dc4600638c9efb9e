package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

/** A parent's notifications; a row opens its text. */
public class NotifyActivityTest extends ScreenTest {

	@Test
	public void listsTheParentsNotificationsAndOpensOne() throws Exception {
		MainActivity home = login("parent1", "1111");
		click(home, R.id.a02_2);
		NotifyActivity notify = next(home, NotifyActivity.class);
		final ListView list = (ListView) notify.findViewById(R.id.news_list);
		waitUntil("notify.php", () -> list.getAdapter().getCount() == 2);
		assertEquals("体检通知", text(NewsActivityTest.row(list, 1), R.id.news_content));

		list.performItemClick(NewsActivityTest.row(list, 1), 1, 1);
		ShowContentActivity content = next(notify, ShowContentActivity.class);
		assertEquals("体检通知", text(content, R.id.news_content));
		assertEquals("明明本周四体检，请空腹入园。", text(content, R.id.news_text));

		// a notification without a picture opens with the frame in its place
		list.performItemClick(NewsActivityTest.row(list, 0), 0, 0);
		assertEquals(R.drawable.news_frame, image(next(notify, ShowContentActivity.class), R.id.news_pic));

		// an answer whose item lacks its fields empties the list, and the list is told so
		notify.setNewsContent("[{}]");
		assertEquals(0, list.getCount());
	}
}
