/*
 * Checks the know-the-baby screen (parent) and the know-the-teacher screen (teacher), both reached
 * from home button a02_6. Each tab loads its own page into the one WebView and takes its _ok image
 * while the other tabs revert to plain. page() fetches the URL last loaded, and tabs() reads each
 * tab's image after asserting that it has a width.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Know the baby and know the teacher, three tabs of web pages each. */
public class KnowActivitiesTest extends ScreenTest {

	static String page(Activity screen) throws Exception {
		return fetch(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The tabs' pictures, once each tab is on screen with a width to tap. */
	static List<Integer> tabs(Activity screen, int... ids) {
		Integer[] images = new Integer[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// A width of zero would mean the tab was never laid out and could not be tapped.
			assertTrue("tab shown and tappable", screen.findViewById(ids[i]).getWidth() > 0);
			images[i] = image(screen, ids[i]);
		}
		return Arrays.asList(images);
	}

	@Test
	public void knowTheBabyLoadsEachTabsPageAndMarksTheTab() throws Exception {
		MainActivity home = login("parent1", "1111");
		click(home, R.id.a02_6);
		KnowBabyActivity know = next(home, KnowBabyActivity.class);
		// The parents tab gaining a click listener is taken as the sign that know_baby.php has
		// answered.
		waitUntil("know_baby.php", () -> know.findViewById(R.id.parents).hasOnClickListeners());
		assertTrue(page(know).contains("按时接种疫苗"));

		click(know, R.id.parents);
		assertTrue(page(know).contains("如何陪伴宝宝阅读"));
		// After tapping parents, only its image carries _ok.
		assertEquals(Arrays.asList(R.drawable.know_baby_bringup, R.drawable.know_baby_health, R.drawable.know_baby_parents_ok),
				tabs(know, R.id.bringup, R.id.health, R.id.parents));
		click(know, R.id.bringup);
		assertTrue(page(know).contains("规律作息"));
		assertEquals(Arrays.asList(R.drawable.know_baby_bringup_ok, R.drawable.know_baby_health, R.drawable.know_baby_parents),
				tabs(know, R.id.bringup, R.id.health, R.id.parents));
	}

	@Test
	public void knowTheTeacherLoadsEachTabsPageAndMarksTheTab() throws Exception {
		MainActivity home = login("teacher1", "1234");
		click(home, R.id.a02_6);
		KnowTeacherActivity know = next(home, KnowTeacherActivity.class);
		waitUntil("know_teacher.php", () -> know.findViewById(R.id.teach).hasOnClickListeners());
		assertTrue(page(know).contains("尊重每个孩子的节奏"));
		// The teacher screen opens on bringup, already marked _ok.
		assertEquals(Arrays.asList(R.drawable.know_teacher_bringup_ok, R.drawable.know_teacher_pro, R.drawable.know_teacher_teach),
				tabs(know, R.id.bringup, R.id.pro, R.id.teach));

		click(know, R.id.pro);
		assertTrue(page(know).contains("每月一次教研活动"));
		assertEquals(Arrays.asList(R.drawable.know_teacher_bringup, R.drawable.know_teacher_pro_ok, R.drawable.know_teacher_teach),
				tabs(know, R.id.bringup, R.id.pro, R.id.teach));
		click(know, R.id.teach);
		assertTrue(page(know).contains("以游戏为主的学习"));
		assertEquals(Arrays.asList(R.drawable.know_teacher_bringup, R.drawable.know_teacher_pro, R.drawable.know_teacher_teach_ok),
				tabs(know, R.id.bringup, R.id.pro, R.id.teach));
		click(know, R.id.bringup);
		// Returning to bringup loads its page again.
		assertTrue(page(know).contains("尊重每个孩子的节奏"));
	}
}
