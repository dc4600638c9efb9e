/*
 * Drives a teacher through a baby's class records: the records list, the lesson questions, the
 * answer summary and the leave form, checking what each screen shows and what each upload changes
 * on the server. The static helpers chain: classList signs in and opens the class list, records
 * taps a baby and waits for its rows, firstQuestion presses next, and rows flattens the visible
 * rows into strings for comparison. GlobalValues.g_Baby_Courses is static state that the summary
 * screen reads, and two tests rewrite it before opening the summary with an empty Intent.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** A baby's class records; the lesson assessment; leave. */
public class ClassActivityTest extends ScreenTest {

	/**
	 * The expected row count is the wait condition for the class.php answer, so passing a count
	 * the server will not return leaves the wait unmet.
	 */
	static ClassActivity records(BabySelectActivity list, String name, int rows) throws Exception {
		BabySelectActivityTest.row(list, name).performClick();
		ClassActivity records = next(list, ClassActivity.class);
		waitUntil("class.php", () -> rows(records).size() == rows);
		return records;
	}

	/** The first question of the lesson that the records' next button opens. */
	static LessonCourseActivity firstQuestion(ClassActivity records) throws Exception {
		click(records, R.id.ivNext);
		return next(records, LessonCourseActivity.class);
	}

	/**
	 * On the teacher home a02_3 starts BabySelectActivity with task 4 (see MainActivityTest); the
	 * 3 is handed to babyList as it stands.
	 */
	static BabySelectActivity classList() throws Exception {
		return BabySelectActivityTest.babyList(login("teacher1", "1234"), R.id.a02_3, 3);
	}

	/** Each record as "age week date status". */
	static List<String> rows(ClassActivity records) {
		// Only laid-out children are read, so records scrolled out of view would be missing from
		// the result.
		ListView list = (ListView) records.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.month) + " " + text(row, R.id.week) + " " + text(row, R.id.date) + " " + text(row, R.id.status));
		}
		return rows;
	}

	/**
	 * Records come back newest first (week 3 above week 2), and the pickers start on the newest
	 * record's age and week.
	 */
	@Test
	public void recordsAreListedNewestFirstAndOneIsDeleted() throws Exception {
		BabySelectActivity list = classList();
		ClassActivity records = records(list, "小明", 2);
		assertEquals(Arrays.asList("07-09 3 2026-11-09 出席", "07-09 2 2026-11-02 出席"), rows(records));
		assertEquals("07-09", text(records, R.id.sel_age));
		assertEquals("3", text(records, R.id.sel_week));

		ListView shown = (ListView) records.findViewById(R.id.list);
		// Child 1 is the older week-2 record, because rows are newest first.
		shown.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		// The dialog's negative button is the one that confirms the delete.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil("course_delete.php", () -> rows(records).size() == 1);
		assertEquals(Arrays.asList("07-09 3 2026-11-09 出席"), rows(records));
		// A fresh screen built from the same Intent reloads from class.php, so matching the shrunk
		// list shows the delete reached the server and not only the adapter.
		ClassActivity again = open(ClassActivity.class, records.getIntent());
		waitUntil("class.php", () -> rows(again).equals(rows(records)));
	}

	/**
	 * For the first baby, choose returns 8 for each age segment, and after each age change the
	 * week shows 1 again; the week figure follows the segment (6 under 25-30, 12 under 10-12). The
	 * second baby's area gives 4 and 18.
	 */
	@Test
	public void agePickerOffersTheAreasSegmentsAndResetsTheWeekToItsList() throws Exception {
		BabySelectActivity list = classList();
		ClassActivity first = records(list, "小明", 2);
		assertEquals(8, choose(first, R.id.sel_age, "25-30"));
		assertEquals("1", text(first, R.id.sel_week));
		assertEquals(6, choose(first, R.id.sel_week, "4"));
		assertEquals(8, choose(first, R.id.sel_age, "10-12"));
		assertEquals("1", text(first, R.id.sel_week));
		assertEquals(12, choose(first, R.id.sel_week, "12"));

		ClassActivity second = records(list, "小红", 1);
		assertEquals(4, choose(second, R.id.sel_age, "4"));
		assertEquals("1", text(second, R.id.sel_week));
		assertEquals(18, choose(second, R.id.sel_week, "18"));
	}

	@Test
	public void answeredLessonIsUploadedAndListed() throws Exception {
		BabySelectActivity list = classList();
		ClassActivity records = records(list, "小明", 2);
		LessonCourseActivity question = firstQuestion(records);
		assertEquals("第1题", text(question, R.id.title));
		assertEquals("语言区", text(question, R.id.zone));
		assertEquals("叫名字", text(question, R.id.name));
		assertEquals("宝宝听到名字会转头吗?", text(question, R.id.question));
		assertEquals("马上转头", text(question, R.id.ans_a));
		assertEquals(View.VISIBLE, question.findViewById(R.id.btn_leave).getVisibility());
		// an answer, then back from the second question: the first keeps its index and its leave button
		click(question, R.id.ans_b);
		next(question, LessonCourseActivity.class);
		// Resuming the first question after the second has started; its leave button must stay
		// visible.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(question);
		assertEquals(View.VISIBLE, question.findViewById(R.id.btn_leave).getVisibility());
		// Question 1 gets A, overwriting its earlier B, and question 2 gets C; each later question
		// hides the leave button.
		for (int answer : new int[] { R.id.ans_a, R.id.ans_c }) {
			click(question, answer);
			question = next(question, LessonCourseActivity.class);
			assertEquals(View.GONE, question.findViewById(R.id.btn_leave).getVisibility());
		}
		assertEquals("第3题", text(question, R.id.title));
		click(question, R.id.ans_b);
		LessonLastCourseActivity summary = next(question, LessonLastCourseActivity.class);
		assertEquals("评测1: A", text(summary, R.id.ans1));
		assertEquals("评测3: B", text(summary, R.id.ans3));
		// ans4 is hidden because this lesson has three questions.
		assertEquals(View.GONE, summary.findViewById(R.id.ans4).getVisibility());

		type(summary, R.id.ed_light, "很专心");
		click(summary, R.id.btn_upload);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		BabySelectActivity back = next(summary, BabySelectActivity.class);
		// Returning after the upload carries task 4, the same task the teacher home gives the
		// class button.
		assertEquals(4, back.getIntent().getIntExtra("task", 0));
		// The upload body is recovered from the screen's log line prefixed "JSON =".
		String json = ShadowLog.getLogsForTag("LessonLastCourseActivity").stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith("JSON =")).findFirst().get().substring("JSON =".length());
		JsonObject sent = JsonParser.parseString(json).getAsJsonObject();
		assertEquals(101, sent.get("b_no").getAsInt());
		assertEquals(11, sent.get("t_no").getAsInt());
		assertEquals("07-09", sent.get("sage").getAsString());
		assertEquals("3", sent.get("sweek").getAsString());
		assertEquals("很专心", sent.get("ps").getAsString());
		// Index 1 is the second question, answered C in the loop; comparing serialized JSON also
		// fixes the field order.
		assertEquals("{\"sn\":\"3-2\",\"zone\":\"运动区\",\"ans\":\"C\"}", sent.getAsJsonArray("course").get(1).toString());

		ClassActivity again = open(ClassActivity.class, records.getIntent());
		waitUntil("class.php", () -> rows(again).size() == 3);
		// The new record comes first, with today's date and the age and week picked on the records
		// screen.
		assertEquals("07-09 3 " + LocalDate.now() + " 出席", rows(again).get(0));
	}

	/**
	 * The leave upload fails after the baby is deleted through BabyInfoDelAPI. The summary upload
	 * then fails twice: first with the server still up, then after stopServer, and no activity
	 * starts either time.
	 */
	@Test
	public void refusedOrUnreachableUploadsAreToldAndTheScreenStays() throws Exception {
		ClassActivity records = records(classList(), "小明", 2);
		LessonCourseActivity question = firstQuestion(records);
		click(question, R.id.btn_leave);
		LeaveActivity leave = next(question, LeaveActivity.class);
		post(WebAPI.BabyInfoDelAPI, "id=teacher1&b_no=101");
		click(leave, R.id.btn_upload);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("上传请假资料失败", message(dialog()));

		// Every shared course gets an answer before the summary is opened directly.
		for (Baby_Course course : GlobalValues.g_Baby_Courses) {
			course.setAns("A");
		}
		LessonLastCourseActivity summary = open(LessonLastCourseActivity.class, new Intent());
		for (int i = 0; i < 2; i++) {
			click(summary, R.id.btn_upload);
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals("上传失败", message(dialog()));
			assertEquals(null, shadowOf(summary).getNextStartedActivity());
			stopServer();
		}
	}

	/**
	 * For counts 4 and 9, rows ans1..ans9 are visible exactly up to count; for 4, rows[3] reads
	 * "评测4: A" and rows[4..8] are GONE.
	 */
	@Test
	public void summaryShowsOneRowPerQuestionUpToNine() throws Exception {
		int[] rows = { R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4, R.id.ans5, R.id.ans6, R.id.ans7, R.id.ans8, R.id.ans9 };
		for (int count : new int[] { 4, 9 }) {
			// A fresh list on each pass, so the 9-entry run does not build on the 4-entry one.
			GlobalValues.g_Baby_Courses = new ArrayList<Baby_Course>();
			for (int i = 0; i < count; i++) {
				Baby_Course course = new Baby_Course();
				course.setAns("A");
				GlobalValues.g_Baby_Courses.add(course);
			}
			LessonLastCourseActivity summary = open(LessonLastCourseActivity.class, new Intent());
			for (int i = 0; i < rows.length; i++) {
				assertEquals(i < count ? View.VISIBLE : View.GONE, summary.findViewById(rows[i]).getVisibility());
			}
			assertEquals("评测" + count + ": A", text(summary, rows[count - 1]));
		}
	}

	/**
	 * The leave form shows the records screen's age and week; r2 plus a reason, once confirmed,
	 * returns with task 4, finishes the form and adds today's record with r2's status.
	 */
	@Test
	public void leaveOnTheFirstQuestionRecordsTheAbsence() throws Exception {
		BabySelectActivity list = classList();
		ClassActivity records = records(list, "小明", 2);
		LessonCourseActivity question = firstQuestion(records);
		click(question, R.id.btn_leave);
		LeaveActivity leave = next(question, LeaveActivity.class);
		assertEquals("小明", text(leave, R.id.name));
		assertEquals("月龄段: 07-09", text(leave, R.id.value1));
		assertEquals("周次: 3", text(leave, R.id.value2));

		((RadioButton) leave.findViewById(R.id.r2)).setChecked(true);
		type(leave, R.id.reason, "发烧");
		click(leave, R.id.btn_upload);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		BabySelectActivity back = next(leave, BabySelectActivity.class);
		assertEquals(4, back.getIntent().getIntExtra("task", 0));
		assertTrue(leave.isFinishing());

		ClassActivity again = open(ClassActivity.class, records.getIntent());
		waitUntil("class.php", () -> rows(again).size() == 3);
		assertEquals("07-09 3 " + LocalDate.now() + " 病假", rows(again).get(0));
	}
}
