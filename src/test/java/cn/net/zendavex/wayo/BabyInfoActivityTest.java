/*
 * Drives the baby file screen through Robolectric with the shared ScreenTest helpers. A teacher
 * adds a baby from the list, add mode refuses an empty name or unfilled fields, a parent and a
 * teacher each find different fields editable, and a teacher deletes a baby. Saved data is checked
 * by opening a fresh list or file.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Adding a baby; the baby file; deleting a baby. */
public class BabyInfoActivityTest extends ScreenTest {

	/**
	 * Opens the named baby's file from the list and returns once et02 shows text, which is taken
	 * as the sign that babyinfo.php has answered.
	 */
	static BabyInfoActivity openFile(BabySelectActivity list, String name) throws Exception {
		BabySelectActivityTest.row(list, name).performClick();
		BabyInfoActivity file = next(list, BabyInfoActivity.class);
		waitUntil("babyinfo.php", () -> !text(file, R.id.et02).isEmpty());
		return file;
	}

	@Test
	public void addedBabyIsCreatedFromItsFileAndListed() throws Exception {
		MainActivity home = login("teacher1", "1234");
		BabySelectActivity list = BabySelectActivityTest.babyList(home, R.id.a02_1, 3);
		click(list, R.id.ivAdd);
		// The add icon first asks for the name in a dialog, and the file screen opens only after
		// that dialog is confirmed.
		AlertDialog name = dialog();
		((EditText) shadowOf(name).getView()).setText("小兰");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		BabyInfoActivity file = next(list, BabyInfoActivity.class);
		assertEquals("小兰", text(file, R.id.b_name));
		// In add mode the name comes from the dialog, and et05 already holds the teacher's name.
		assertEquals("王老师", text(file, R.id.et05));

		type(file, R.id.et01, "兰兰");
		choose(file, R.id.et02, "女");
		pickDate(file, R.id.et03, LocalDate.of(2025, 3, 8));
		pickDate(file, R.id.et04, LocalDate.of(2026, 9, 1));
		choose(file, R.id.et06, "周三");
		// After the weekday, a second dialog offers parts of the day; item 1 is joined to the
		// weekday with a dash, as the check of et06 below shows.
		shadowOf(dialog()).clickOnItem(1);
		choose(file, R.id.et07, "50");
		choose(file, R.id.et08, "3.5");
		// Dates are shown as year-month-day with zero padding, so 8 March 2025 reads 2025-03-08.
		assertEquals("2025-03-08", text(file, R.id.et03));
		assertEquals("周三-下午", text(file, R.id.et06));
		click(file, R.id.ivEdit);
		waitUntil("babyinfo_add_ok.php", file::isFinishing);

		BabySelectActivity again = open(BabySelectActivity.class, list.getIntent());
		// The list held 101 to 103 before, so the added baby is expected as number 104.
		waitUntil("the new baby", () -> BabySelectActivityTest.rows(again).contains("104 小兰"));
		BabyInfoActivity added = openFile(again, "小兰");
		assertEquals("女", text(added, R.id.et02));
		// Height and weight are stored as chosen and shown back with cm and kg appended.
		assertEquals("50cm", text(added, R.id.et07));
		assertEquals("3.5kg", text(added, R.id.et08));
	}

	@Test
	public void addModeRefusesMissingFieldsAndAnEmptyNameSendsNothing() throws Exception {
		MainActivity home = login("teacher1", "1234");
		BabySelectActivity list = BabySelectActivityTest.babyList(home, R.id.a02_1, 3);
		click(list, R.id.ivAdd);
		// Confirming the name dialog while it is empty must start no screen.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(list).getNextStartedActivity());

		click(list, R.id.ivAdd);
		AlertDialog name = dialog();
		((EditText) shadowOf(name).getView()).setText("小兰");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		BabyInfoActivity file = next(list, BabyInfoActivity.class);
		type(file, R.id.et01, "兰兰");
		choose(file, R.id.et02, "男");
		click(file, R.id.ivEdit);
		assertEquals("尚有资料未填写", ShadowToast.getTextOfLatestToast());
		assertFalse(file.isFinishing());
		// A fresh list that still shows three rows proves the refused save sent nothing.
		BabySelectActivity again = open(BabySelectActivity.class, list.getIntent());
		waitUntil("the baby list", () -> BabySelectActivityTest.rows(again).size() == 3);
	}

	@Test
	public void parentEditsTheLaterFieldsAndEachSaveFromTheOpenFileIsShownAgain() throws Exception {
		MainActivity home = login("parent1", "1111");
		click(home, R.id.a02_1);
		BabyInfoActivity file = next(home, BabyInfoActivity.class);
		waitUntil("babyinfo.php", () -> text(file, R.id.et18).equals("li_family"));
		assertEquals("明明", text(file, R.id.et01));
		assertEquals("2025-01-15", text(file, R.id.et03));
		assertEquals("王老师", text(file, R.id.et05));
		// For a parent the early fields are locked and the later ones are open; only et01, et08,
		// et09 and et18 are checked here.
		assertFalse(file.findViewById(R.id.et01).isEnabled());
		assertFalse(file.findViewById(R.id.et08).isEnabled());
		assertTrue(file.findViewById(R.id.et09).isEnabled());
		assertTrue(file.findViewById(R.id.et18).isEnabled());

		choose(file, R.id.et09, "90");
		choose(file, R.id.et12, "偏胖");
		type(file, R.id.et17, "13911112222");
		click(file, R.id.ivEdit);
		waitUntil("babyinfo_modify.php", () -> message(dialog()).equals("上传成功!"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		choose(file, R.id.et10, "14");
		// A second save from the same open screen has to succeed as well, not only the first.
		click(file, R.id.ivEdit);
		assertEquals("a second save from the same screen", "上传成功!", message(dialog()));

		click(home, R.id.a02_1);
		BabyInfoActivity reopened = next(home, BabyInfoActivity.class);
		// Reopening from home and waiting for the phone number shows that all three edits were
		// stored.
		waitUntil("babyinfo.php", () -> text(reopened, R.id.et17).equals("13911112222"));
		assertEquals("90cm", text(reopened, R.id.et09));
		assertEquals("14kg", text(reopened, R.id.et10));
		assertEquals("偏胖", text(reopened, R.id.et12));
	}

	@Test
	public void teacherEditsTheFirstFields() throws Exception {
		BabySelectActivity list = BabySelectActivityTest.babyList(login("teacher1", "1234"), R.id.a02_1, 3);
		BabyInfoActivity file = openFile(list, "小红");
		// For a teacher the locks are reversed, except that et05, the teacher field, stays locked.
		assertTrue(file.findViewById(R.id.et01).isEnabled());
		assertTrue(file.findViewById(R.id.et08).isEnabled());
		assertFalse(file.findViewById(R.id.et05).isEnabled());
		assertFalse(file.findViewById(R.id.et09).isEnabled());
		pickDate(file, R.id.et04, LocalDate.of(2025, 10, 15));
		assertEquals("2025-10-15", text(file, R.id.et04));
	}

	@Test
	public void deletedBabyLeavesTheList() throws Exception {
		BabySelectActivity list = BabySelectActivityTest.babyList(login("teacher1", "1234"), R.id.a02_1, 3);
		BabyInfoActivity file = openFile(list, "大华");
		click(file, R.id.ivDel);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting asks for confirmation first; on success the screen finishes and a toast reports
		// it.
		waitUntil("babyinfo_del.php", file::isFinishing);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());

		BabySelectActivity again = open(BabySelectActivity.class, list.getIntent());
		waitUntil("the list without it", () -> BabySelectActivityTest.rows(again).size() == 2);
		assertFalse(BabySelectActivityTest.rows(again).contains("103 大华"));
	}
}
