/*
 * Checks the home menu for both roles. routes() clicks each of the eight buttons in order and
 * records the started screen, plus task, key and camera flag when the Intent has a task. The
 * teacher routes six buttons to the baby list with different tasks; the parent gets a direct
 * screen for each, and the back key restarts LoginActivity in a cleared task.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The home menu routes its eight buttons by role; the back key returns to the login screen. */
public class MainActivityTest extends ScreenTest {

	/**
	 * Their order, a02_1 to a02_8, is the order of the expected route lists.
	 */
	private static final int[] BUTTONS = { R.id.a02_1, R.id.a02_2, R.id.a02_3, R.id.a02_4, R.id.a02_5,
			R.id.a02_6, R.id.a02_7, R.id.a02_8 };

	/** What each button starts: the screen, and for the baby list its task (and key, camera flag). */
	private static List<String> routes(MainActivity home) {
		List<String> routes = new ArrayList<String>();
		for (int button : BUTTONS) {
			click(home, button);
			// getNextStartedActivity removes the Intent it returns, so each click reads only its
			// own.
			Intent intent = shadowOf(home).getNextStartedActivity();
			// A short class name starts with a dot within the app package; removing every dot
			// gives a bare name such as "BabySelectActivity".
			String route = intent.getComponent().getShortClassName().replace(".", "");
			if (intent.hasExtra("task")) {
				route += " " + intent.getIntExtra("task", 0) + (intent.hasExtra("key") ? " key" + intent.getStringExtra("key") : "")
						+ (intent.getBooleanExtra("fromCamera", false) ? " camera" : "");
			}
			routes.add(route);
		}
		return routes;
	}

	@Test
	public void buttonsOpenTheScreensOfTheRoleAndBackReturnsToLogin() throws Exception {
		MainActivity teacher = login("teacher1", "1234");
		assertEquals(Arrays.asList("BabySelectActivity 2", "BabySelectActivity 6", "BabySelectActivity 4",
				"BabySelectActivity 1 camera", "BabySelectActivity 3", "KnowTeacherActivity", "NewsActivity",
				"BabySelectActivity 5 key1"), routes(teacher));

		MainActivity parent = login("parent1", "1111");
		assertEquals(Arrays.asList("BabyInfoActivity", "NotifyActivity", "ServiceActivity", "CameraActivity",
				"IEPActivity", "KnowBabyActivity", "NewsActivity", "InteractContentActivity"), routes(parent));
		click(parent, R.id.a02_4);
		// The parent's a02_4 button passes the baby number as a String extra.
		assertEquals("101", shadowOf(parent).getNextStartedActivity().getStringExtra("b_no"));

		parent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(parent).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// Both flags and no others, so login starts a fresh task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
	}
}
