/*
 * Tests the service-picture album. rows() turns each visible date row into "date: count", taking
 * the count from the child count of that row's horizontal list from pictures(); both read laid-out
 * children only. teacherScreen() signs in as a teacher, opens the baby list from a02_4, taps
 * ivService and waits for two date rows. Pictures are made and returned to the screen through
 * CameraActivityTest's picture and answer helpers; the parent path goes through ServiceActivity
 * instead.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The service pictures by date; the teacher uploads and deletes, the parent only looks. */
public class PicServiceActivityTest extends ScreenTest {

	/** Each date row as "date: number of pictures". */
	static List<String> rows(PicServiceActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_pics);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.tvDate) + ": " + pictures(screen, i).getChildCount());
		}
		return rows;
	}

	static HorizontalListView pictures(PicServiceActivity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.lv_pics);
		// row is a position among laid-out children, not an adapter position.
		return (HorizontalListView) list.getChildAt(row).findViewById(R.id.pic_scrollview);
	}

	static PicServiceActivity teacherScreen() throws Exception {
		MainActivity home = login("teacher1", "1234");
		BabySelectActivity album = BabySelectActivityTest.babyList(home, R.id.a02_4, 3);
		click(album, R.id.ivService);
		PicServiceActivity screen = next(album, PicServiceActivity.class);
		waitUntil("service_pic.php", () -> rows(screen).size() == 2);
		return screen;
	}

	@Test
	public void teacherSeesPicturesByDateUploadsOneAndDeletesOne() throws Exception {
		PicServiceActivity screen = teacherScreen();
		assertEquals(Arrays.asList("2026-12-10: 2", "2026-12-03: 1"), rows(screen));
		// The second picture of the newest date opens ShowPicActivity; its main_url serves the
		// same bytes as that picture's file.
		pictures(screen, 0).getChildAt(1).performClick();
		ShowPicActivity big = next(screen, ShowPicActivity.class);
		assertEquals(fetch("http://api.example/0baby/upload/pic/photo2.png"),
				fetch(big.getIntent().getStringExtra("main_url")));

		click(screen, R.id.take_pic);
		File photo = CameraActivityTest.picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "class.jpg"), 800, 600);
		CameraActivityTest.answer(screen, new Intent().setData(Uri.fromFile(photo)));
		String today = java.time.LocalDate.now().toString();
		// Today's row is added first with one picture, ahead of the two older dates.
		waitUntil("the reloaded list", () -> rows(screen).equals(Arrays.asList(today + ": 1", "2026-12-10: 2", "2026-12-03: 1")));
		// The progress bar ends at 100 after the upload.
		assertEquals(100, ((android.widget.ProgressBar) screen.findViewById(R.id.bar)).getProgress());

		// Today's row now holds index 0, so row 1 is the older date that had two pictures.
		View second = pictures(screen, 1).getChildAt(1);
		second.findViewById(R.id.ivDelete).performClick();
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil("service_pic_del.php", () -> pictures(screen, 1).getChildCount() == 1);

		PicServiceActivity again = open(PicServiceActivity.class, screen.getIntent());
		// A fresh screen shows the older date down to one picture, so the delete reached the
		// server.
		waitUntil("service_pic.php", () -> rows(again).equals(Arrays.asList(today + ": 1", "2026-12-10: 1", "2026-12-03: 1")));
	}

	/**
	 * take_camera starts an activity for result whose EXTRA_OUTPUT Uri names the target file. The
	 * test writes the picture there, recreates the screen and answers the new instance.
	 */
	@Test
	public void cameraPictureIsUploadedAlsoWhenTheScreenIsMadeAnewMeanwhile() throws Exception {
		ActivityController<PicServiceActivity> screen = Robolectric.buildActivity(PicServiceActivity.class,
				teacherScreen().getIntent()).setup();
		click(screen.get(), R.id.take_camera);
		IntentForResult camera = shadowOf(screen.get()).peekNextStartedActivityForResult();
		CameraActivityTest.picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
		PicServiceActivity again = screen.recreate().get();
		waitUntil("service_pic.php", () -> rows(again).size() == 2);
		// With null data, the picture can be found only through the output path kept across
		// recreation.
		CameraActivityTest.answer(again, null);
		String today = java.time.LocalDate.now().toString();
		waitUntil("the reloaded list", () -> rows(again).get(0).equals(today + ": 1"));
	}

	/**
	 * A plain file named TMMFOLDER in external storage takes the place of the copy folder, yet a
	 * 3000x2000 picture still shows up under today.
	 */
	@Test
	public void largePictureIsUploadedAsItIsWhenItsCopyCannotBeWritten() throws Exception {
		PicServiceActivity screen = teacherScreen();
		// a file stands where the folder of the downscaled copies goes
		assertTrue(new File(Environment.getExternalStorageDirectory(), "TMMFOLDER").createNewFile());
		click(screen, R.id.take_pic);
		File photo = CameraActivityTest.picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "large.jpg"), 3000, 2000);
		CameraActivityTest.answer(screen, new Intent().setData(Uri.fromFile(photo)));
		String today = java.time.LocalDate.now().toString();
		waitUntil("the reloaded list", () -> rows(screen).get(0).equals(today + ": 1"));
	}

	/**
	 * The parent reaches the album through ServiceActivity; the upload footer and each picture's
	 * delete button are GONE.
	 */
	@Test
	public void parentSeesTheClassPicturesWithoutUploadOrDelete() throws Exception {
		MainActivity home = login("parent2", "2222");
		click(home, R.id.a02_3);
		ServiceActivity services = next(home, ServiceActivity.class);
		click(services, R.id.pic);
		PicServiceActivity screen = next(services, PicServiceActivity.class);
		waitUntil("service_pic.php", () -> rows(screen).size() == 2);
		assertEquals(View.GONE, screen.findViewById(R.id.footer).getVisibility());
		ViewGroup first = (ViewGroup) pictures(screen, 0).getChildAt(0);
		assertEquals(View.GONE, first.findViewById(R.id.ivDelete).getVisibility());
	}
}
