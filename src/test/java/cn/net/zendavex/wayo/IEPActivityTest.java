/*
 * Checks the parent's IEP screen: its two date labels, the guards applied when a date is picked,
 * the growth chart that a query opens in a WebView, and the e-book viewer. iep() signs in as a
 * parent and opens the screen from home button a02_5, and each test starts there.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

/** The IEP date range and the growth chart; the e-book. */
public class IEPActivityTest extends ScreenTest {

	static IEPActivity iep() throws Exception {
		MainActivity home = login("parent1", "1111");
		click(home, R.id.a02_5);
		return next(home, IEPActivity.class);
	}

	/**
	 * The chart is fetched from the URL the WebView last loaded; it holds the range heading and
	 * only the measurements inside the range, so an earlier one is absent.
	 */
	@Test
	public void queryShowsTheBabysGrowthWithinTheRange() throws Exception {
		IEPActivity iep = iep();
		String today = LocalDate.now().toString();
		assertEquals(today, text(iep, R.id.tvStartDate));
		assertEquals(today, text(iep, R.id.tvEndDate));
		pickDate(iep, R.id.tvStartDate, LocalDate.of(2026, 5, 1));
		assertEquals("2026-05-01", text(iep, R.id.tvStartDate));

		click(iep, R.id.btnQuery);
		DrawActivity draw = next(iep, DrawActivity.class);
		String chart = fetch(shadowOf((WebView) draw.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(chart.contains("小明 2026-05-01 ~ " + today));
		assertTrue(chart.contains("<td>2026-06-01</td><td>76</td>"));
		assertTrue(chart.contains("<td>2026-09-01</td><td>80</td>"));
		assertFalse(chart.contains("2026-03-01"));
	}

	/**
	 * A start after the end, or an end before the start, is refused and the label keeps its value.
	 * Tomorrow as the start leaves today; with the start ten days back, an end eleven days back
	 * leaves today, while five days back is taken.
	 */
	@Test
	public void startAfterTheEndAndEndBeforeTheStartLeaveTheLabels() throws Exception {
		IEPActivity iep = iep();
		String today = LocalDate.now().toString();
		pickDate(iep, R.id.tvStartDate, LocalDate.now().plusDays(1));
		assertEquals(today, text(iep, R.id.tvStartDate));
		pickDate(iep, R.id.tvStartDate, LocalDate.now().minusDays(10));
		pickDate(iep, R.id.tvEndDate, LocalDate.now().minusDays(11));
		assertEquals(today, text(iep, R.id.tvEndDate));
		pickDate(iep, R.id.tvEndDate, LocalDate.now().minusDays(5));
		assertEquals(LocalDate.now().minusDays(5).toString(), text(iep, R.id.tvEndDate));
	}

	@Test
	public void ebookShowsTheVolumesPagesInOrder() throws Exception {
		IEPActivity iep = iep();
		click(iep, R.id.btnEbook);
		EbookActivity book = next(iep, EbookActivity.class);
		GalleryViewPager viewer = (GalleryViewPager) book.findViewById(R.id.viewer);
		// The adapter appears once book.php has answered.
		waitUntil("book.php", () -> viewer.getAdapter() != null);
		assertEquals(3, viewer.getAdapter().getCount());
		// The transformer is read from the private mPageTransformer field.
		assertTrue(ReflectionHelpers.getField(viewer, "mPageTransformer") instanceof RotateDownTransformer);
		List<String> pages = new ArrayList<String>();
		for (String url : book.bookPages) {
			pages.add(url.substring(url.lastIndexOf('/') + 1));
			// Each page URL is fetched to show that it is served.
			fetch(url);
		}
		assertEquals(List.of("page1.png", "page2.png", "page3.png"), pages);
	}
}
