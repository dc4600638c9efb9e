/*
 * Checks the teacher's baby list through Robolectric: which rows it shows and how they are marked,
 * where back and each row lead, and how the search box filters. The static helpers babyList, rows
 * and row are shared with the other screen tests, which reach a baby's screen through them.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The teacher's baby list, its search and its rows, which open the screen of the task. */
public class BabySelectActivityTest extends ScreenTest {

	/** The baby list that the home button opens, once babylist.php has filled it. */
	static BabySelectActivity babyList(MainActivity home, int button, int rows) throws Exception {
		click(home, button);
		BabySelectActivity list = next(home, BabySelectActivity.class);
		// Reaching the expected row count is the sign that babylist.php has answered and the rows
		// have been laid out.
		waitUntil("the baby list", () -> rows(list).size() == rows);
		return list;
	}

	/** The rows shown, as "number name". */
	static List<String> rows(BabySelectActivity list) {
		RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
		List<String> rows = new ArrayList<String>();
		// Only the rows the RecyclerView has laid out as children are read, so this sees the
		// visible rows, which is enough for three test babies.
		for (int i = 0; i < recycler.getChildCount(); i++) {
			View row = recycler.getChildAt(i);
			rows.add(text(row, R.id.txtNo) + " " + text(row, R.id.txtName));
		}
		return rows;
	}

	static View row(BabySelectActivity list, String name) {
		RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
		for (int i = 0; i < recycler.getChildCount(); i++) {
			if (text(recycler.getChildAt(i), R.id.txtName).equals(name)) {
				return recycler.getChildAt(i);
			}
		}
		// Failing here names the missing baby, instead of leaving a null click to fail later.
		throw new AssertionError("no row of " + name);
	}

	@Test
	public void listsTheTeachersBabiesAndARowOpensTheScreenOfTheTask() throws Exception {
		MainActivity home = login("teacher1", "1234");
		BabySelectActivity files = babyList(home, R.id.a02_1, 3);
		assertEquals(Arrays.asList("101 小明", "102 小红", "103 大华"), rows(files));
		// Rows alternate two background colours, the first taking bg1 and the second bg2.
		assertEquals(files.getResources().getColor(R.color.babylist_list_bg1),
				((ColorDrawable) row(files, "小明").getBackground()).getColor());
		assertEquals(files.getResources().getColor(R.color.babylist_list_bg2),
				((ColorDrawable) row(files, "小红").getBackground()).getColor());
		// The first baby carries the mark icon, while the third has the plain next arrow.
		assertEquals(R.drawable.babylist_mark, image(row(files, "小明"), R.id.ivNext));
		assertEquals(R.drawable.babylist_next, image(row(files, "大华"), R.id.ivNext));
		assertEquals(View.VISIBLE, files.findViewById(R.id.ivAdd).getVisibility());
		assertEquals(View.GONE, files.findViewById(R.id.ivService).getVisibility());
		// back: the home screen again, in place of the screens under this one
		click(files, R.id.ivBack);
		int flags = next(files, MainActivity.class).getIntent().getFlags();
		// Masking compares only these two flags, so both must be set, and any other flag is
		// ignored.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

		List<String> opened = new ArrayList<String>();
		// Tasks 1 to 6 of the same list each open a different screen for the clicked baby and pass
		// its number as the b_no extra.
		for (int task = 1; task <= 6; task++) {
			Intent intent = new Intent(files.getIntent()).putExtra("task", task);
			BabySelectActivity list = open(BabySelectActivity.class, intent);
			waitUntil("the baby list", () -> rows(list).size() == 3);
			row(list, "小红").performClick();
			Intent started = shadowOf(list).getNextStartedActivity();
			opened.add(started.getComponent().getShortClassName().replace(".", "") + " " + started.getStringExtra("b_no"));
		}
		assertEquals(Arrays.asList("CameraActivity 102", "BabyInfoActivity 102", "BehaviorContentActivity 102",
				"ClassActivity 102", "InteractContentActivity 102", "PerformContentActivity 102"), opened);
		// Clicking a row also leaves that baby's number in the global state.
		assertEquals(102, GlobalValues.g_b_no);
	}

	@Test
	public void messagesListMarksTheBabiesAwaitingAnAnswerAndAlbumListOffersServicePictures() throws Exception {
		MainActivity home = login("teacher1", "1234");
		// In the list opened by the messages button, the mark shows a baby that is awaiting an
		// answer.
		BabySelectActivity messages = babyList(home, R.id.a02_8, 3);
		assertEquals(R.drawable.babylist_mark, image(row(messages, "小明"), R.id.ivNext));
		assertEquals(R.drawable.babylist_next, image(row(messages, "小红"), R.id.ivNext));
		assertEquals(View.GONE, messages.findViewById(R.id.ivAdd).getVisibility());

		BabySelectActivity album = babyList(home, R.id.a02_4, 3);
		// The album list shows the service button, which the file list hides, and that button
		// opens the service pictures screen.
		assertEquals(View.VISIBLE, album.findViewById(R.id.ivService).getVisibility());
		click(album, R.id.ivService);
		next(album, PicServiceActivity.class);
	}

	@Test
	public void searchKeepsTheRowsWhoseNameOrNumberStartsWithTheText() throws Exception {
		BabySelectActivity list = babyList(login("teacher1", "1234"), R.id.a02_1, 3);
		// Filtering keeps rows whose name or number starts with the text: a first character shared
		// by two names keeps those two, a number keeps one row, and empty text restores all three.
		type(list, R.id.inputSearch, "小");
		waitUntil("the names", () -> rows(list).equals(Arrays.asList("101 小明", "102 小红")));
		type(list, R.id.inputSearch, "103");
		waitUntil("the number", () -> rows(list).equals(Arrays.asList("103 大华")));
		type(list, R.id.inputSearch, "");
		waitUntil("all again", () -> rows(list).size() == 3);
	}
}
