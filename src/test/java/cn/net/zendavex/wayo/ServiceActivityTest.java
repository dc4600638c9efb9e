package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The parent's services page, five web pages with their titles. */
public class ServiceActivityTest extends ScreenTest {

	@Test
	public void eachServiceOpensItsPageUnderItsTitle() throws Exception {
		MainActivity home = login("parent1", "1111");
		click(home, R.id.a02_3);
		ServiceActivity services = next(home, ServiceActivity.class);
		// The last button having a listener is taken as the sign that the service.php answer has
		// been applied.
		waitUntil("service.php", () -> services.findViewById(R.id.other).hasOnClickListeners());

		List<String> pages = new ArrayList<String>();
		for (int button : new int[] { R.id.audio, R.id.video, R.id.game, R.id.store, R.id.other }) {
			click(services, button);
			ServiceContentActivity page = next(services, ServiceContentActivity.class);
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			String html = fetch(url);
			pages.add(text(page, R.id.tvTitle) + ": " + html.substring(html.indexOf("<p>") + 3, html.indexOf("</p>")));
		}
		assertEquals(Arrays.asList("音频: 儿歌与故事音频。", "视频: 亲子律动视频。", "家庭游战/课程: 在家里和宝宝一起玩的游戏。",
				"商场: 绘本与玩具。", "其它: 常见问题。"), pages);
	}

	@Test
	public void failedAnswerShowsTheServersMessage() throws Exception {
		login("parent1", "1111");
		// An id the store doesn't know makes service.php fail, and the dialog shows its message.
		GlobalValues.g_user_id = "signed-out";
		open(ServiceActivity.class, new Intent());
		waitUntil("service.php", () -> message(dialog()).equals("请先登入"));
	}

	@Test
	public void unreachableServerIsToldToTheUser() throws Exception {
		login("parent1", "1111");
		stopServer();
		open(ServiceActivity.class, new Intent());
		assertEquals("取得资料失败", message(dialog()));
	}
}
