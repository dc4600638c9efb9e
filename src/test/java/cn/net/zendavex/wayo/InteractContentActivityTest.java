/*
 * Tests the parent's message screen. rows() rebuilds every adapter item through getView, so
 * messages outside the visible part count too. conversation() signs in as a parent, opens the
 * screen from a02_8 and waits for the two stored messages.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Parent-teacher messages. */
public class InteractContentActivityTest extends ScreenTest {

	/** Each message as "message", marked "<" when it is the other side's. */
	static List<String> rows(InteractContentActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.inter_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The "< " mark rests only on whether the row's first child is an ImageView.
			boolean other = ((ViewGroup) row).getChildAt(0) instanceof ImageView;
			rows.add((other ? "< " : "") + text(row, R.id.inter_msg));
		}
		return rows;
	}

	static InteractContentActivity conversation() throws Exception {
		MainActivity home = login("parent1", "1111");
		click(home, R.id.a02_8);
		InteractContentActivity screen = next(home, InteractContentActivity.class);
		waitUntil("interact.php", () -> rows(screen).size() == 2);
		return screen;
	}

	/**
	 * A sent message is added last as one's own, and the input box is emptied.
	 */
	@Test
	public void conversationIsListedOldestFirstAndASentMessageJoinsIt() throws Exception {
		InteractContentActivity screen = conversation();
		assertEquals(List.of("< 明明今天午睡很好。", "谢谢老师!"), rows(screen));
		type(screen, R.id.input_message, "明天请假一天");
		click(screen, R.id.send);
		waitUntil("the message sent", () -> rows(screen).size() == 3);
		assertEquals("明天请假一天", rows(screen).get(2));
		assertEquals("", text(screen, R.id.input_message));
	}

	/**
	 * A message posted as the teacher is not shown after an empty send, but appears once the
	 * handler gets message 1. A second screen, built and paused, has its timer field null.
	 */
	@Test
	public void emptyBoxSendsNothingAndTheListRefreshesWhileShown() throws Exception {
		InteractContentActivity screen = conversation();
		post(WebAPI.InteractAPI, "id=teacher1&b_no=101&area=1&message=%E5%A5%BD%E7%9A%84");
		click(screen, R.id.send);
		// The sleep gives background work time to finish before the looper idles, so a send from
		// the empty box would show up.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(screen).size());

		assertTrue(ReflectionHelpers.getField(screen, "timer") != null);
		Handler refresh = ReflectionHelpers.getField(screen, "handler");
		refresh.sendEmptyMessage(1);
		waitUntil("the refresh", () -> rows(screen).size() == 3);
		assertEquals("< 好的", rows(screen).get(2));

		ActivityController<InteractContentActivity> controller = Robolectric.buildActivity(InteractContentActivity.class,
				screen.getIntent()).setup();
		controller.pause();
		assertNull(ReflectionHelpers.getField(controller.get(), "timer"));
	}
}
