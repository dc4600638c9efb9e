/*
 * Drives the teacher's two seasonal records for the baby 小明. Each test opens a record from the
 * baby list, reads the season, week and row texts, switches season through the list dialog and
 * uploads. It then reopens the screen with the same intent to check that the saved answers come
 * back for that season. The helpers read the checkbox, item and choice views in a fixed order, so
 * the lists compare position by position.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The behaviour record; the development record; both per season. */
public class RecordsTest extends ScreenTest {

	/**
	 * The behaviour record's five boxes, one per label of a season.
	 */
	private static final int[] BOXES = { R.id.chk1, R.id.chk2, R.id.chk3, R.id.chk4, R.id.chk5 };
	/**
	 * The development record's six rows: the item names, and in the same order the choice picked
	 * for each.
	 */
	private static final int[] ITEMS = { R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6 };
	private static final int[] CHOICES = { R.id.tt1, R.id.tt2, R.id.tt3, R.id.tt4, R.id.tt5, R.id.tt6 };

	/**
	 * Opens a record from the baby list and waits until the season table tb01 is visible, the sign
	 * that the record's request has answered.
	 */
	static <T extends Activity> T record(int button, Class<T> type) throws Exception {
		BabySelectActivity list = BabySelectActivityTest.babyList(login("teacher1", "1234"), button, 3);
		BabySelectActivityTest.row(list, "小明").performClick();
		T record = next(list, type);
		waitUntil("the seasons", () -> record.findViewById(R.id.tb01).getVisibility() == View.VISIBLE);
		return record;
	}

	/** The boxes as "label" or "label ✓" when ticked. */
	static List<String> boxes(Activity record) {
		List<String> boxes = new ArrayList<String>();
		for (int id : BOXES) {
			CheckBox box = (CheckBox) record.findViewById(id);
			// Adds a space and a tick only when checked, so an unticked box compares as its bare
			// label.
			boxes.add(box.getText() + (box.isChecked() ? " ✓" : ""));
		}
		return boxes;
	}

	static List<String> texts(Activity screen, int[] ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(text(screen, id));
		}
		return texts;
	}

	@Test
	public void behaviourShowsTheSeasonsTicksAndSavesThoseOfTheChosenSeason() throws Exception {
		BehaviorContentActivity record = record(R.id.a02_5, BehaviorContentActivity.class);
		assertEquals("夏季", text(record, R.id.season));
		assertEquals("11-20周", text(record, R.id.week));
		assertEquals(Arrays.asList("会自己洗手 ✓", "能安静午睡", "愿意分享 ✓", "会排队等候", "能听完故事"), boxes(record));

		// Three seasons are offered; picking autumn relabels the season and replaces all five
		// labels, none of them ticked.
		assertEquals(3, choose(record, R.id.sel_season, "秋季(21-30周)"));
		assertEquals("秋季", text(record, R.id.season));
		assertEquals(Arrays.asList("会穿脱鞋子", "能主动问好", "会轮流玩", "爱护图书", "会整理书包"), boxes(record));
		((CheckBox) record.findViewById(R.id.chk2)).setChecked(true);
		((CheckBox) record.findViewById(R.id.chk5)).setChecked(true);
		click(record, R.id.btn_upload);
		// The screen finishes once the upload succeeds, so isFinishing serves as the wait
		// condition.
		waitUntil("behavior_ok_new.php", record::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// A fresh screen built from the same intent loads again from the server, so the ticks
		// below prove the save rather than leftover view state.
		BehaviorContentActivity again = open(BehaviorContentActivity.class, record.getIntent());
		waitUntil("behavior.php", () -> again.findViewById(R.id.tb01).getVisibility() == View.VISIBLE);
		choose(again, R.id.sel_season, "秋季(21-30周)");
		assertEquals(Arrays.asList("会穿脱鞋子", "能主动问好 ✓", "会轮流玩", "爱护图书", "会整理书包 ✓"), boxes(again));
	}

	@Test
	public void developmentShowsTheItemsChoicesAndSavesThoseOfTheChosenSeason() throws Exception {
		PerformContentActivity record = record(R.id.a02_2, PerformContentActivity.class);
		assertEquals("春季", text(record, R.id.season));
		assertEquals(Arrays.asList("大运动", "精细动作", "语言", "认知", "社会性", "自理"), texts(record, ITEMS));
		assertEquals(Arrays.asList("很好", "好", "", "", "", ""), texts(record, CHOICES));
		// Each row's choice dialog offers five answers.
		assertEquals(5, choose(record, R.id.tt6, "需加强"));
		assertEquals("需加强", text(record, R.id.tt6));

		choose(record, R.id.sel_season, "夏季(11-20周)");
		assertEquals("夏季", text(record, R.id.season));
		assertEquals("11-20周", text(record, R.id.week));
		assertEquals(Arrays.asList("大运动", "精细动作", "语言", "情绪", "交往", "卫生习惯"), texts(record, ITEMS));
		// A season with no saved answers shows every choice empty.
		assertEquals(Arrays.asList("", "", "", "", "", ""), texts(record, CHOICES));
		choose(record, R.id.tt2, "未观察");
		assertEquals(5, choose(record, R.id.tt5, "一般"));
		click(record, R.id.btn_upload);
		waitUntil("perform_ok_new.php", record::isFinishing);

		PerformContentActivity again = open(PerformContentActivity.class, record.getIntent());
		waitUntil("perform.php", () -> again.findViewById(R.id.tb01).getVisibility() == View.VISIBLE);
		// The spring pick of 需加强 was made before switching to summer and was never uploaded, so
		// tt6 comes back empty.
		assertEquals("", text(again, R.id.tt6));
		choose(again, R.id.sel_season, "夏季(11-20周)");
		assertEquals(Arrays.asList("大运动", "精细动作", "语言", "情绪", "交往", "卫生习惯"), texts(again, ITEMS));
		assertEquals(Arrays.asList("", "未观察", "", "", "一般", ""), texts(again, CHOICES));
		// a season of three items leaves the other rows empty
		assertEquals(3, choose(again, R.id.sel_season, "秋季(21-30周)"));
		assertEquals(Arrays.asList("大运动", "语言", "认知", "", "", ""), texts(again, ITEMS));
	}
}
