/*
 * Exercises the baby album screen and UpLoadImage with Robolectric: slot pictures show each slot's
 * state, a gallery picture is scaled down before upload, a camera picture within the bound goes up
 * unchanged, and UpLoadImage on its own fills a slot. Pictures are JPEG files written during the
 * test, and uploads are checked by downloading what the server hands back.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The baby album; UpLoadImage. */
public class CameraActivityTest extends ScreenTest {

	/** A picture file of that size, such as a camera or a gallery hands back. */
	static File picture(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap is enough, since only the size and the bytes of the file are checked.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static int[] size(byte[] image) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reading the bounds only gives the width and height without decoding the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, options);
		return new int[] { options.outWidth, options.outHeight };
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static CameraActivity album(MainActivity home) throws Exception {
		click(home, R.id.a02_4);
		CameraActivity album = next(home, CameraActivity.class);
		// The loading view turning invisible is taken as pic.php having answered.
		waitUntil("pic.php", () -> album.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
		return album;
	}

	/** Answers the picker or the camera that the album started, then confirms the upload. */
	static void answer(Activity screen, Intent result) throws Exception {
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
		// The upload question is confirmed with its negative button.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void galleryPictureIsDownscaledAndUploadedIntoTheChosenSlot() throws Exception {
		MainActivity home = login("parent1", "1111");
		CameraActivity album = album(home);
		assertEquals(R.drawable.android1512, image(album, R.id.pic1));
		assertEquals(R.drawable.android1506, image(album, R.id.pic2));
		assertEquals(R.drawable.android1514, image(album, R.id.pic3));

		click(album, R.id.pic1);
		click(album, R.id.main_pic);
		Intent big = shadowOf(album).getNextStartedActivity();
		assertEquals("小明", big.getStringExtra("b_name"));
		// The big view has to get the same bytes as the picture stored for that slot.
		assertArrayEquals(download("http://api.example/0baby/upload/pic/photo1.png"),
				download(big.getStringExtra("main_url")));

		click(album, R.id.pic2);
		click(album, R.id.edit_pic);
		click(album, R.id.take_pic2);
		File large = picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "large.jpg"), 3000, 2000);
		answer(album, new Intent().setData(Uri.fromFile(large)));
		final ProgressBar bar = (ProgressBar) album.findViewById(R.id.bar2);
		// A slot's drawable follows its state, so the new drawable marks the finished upload; the
		// progress bar has then reached 100 and is hidden.
		waitUntil("pic_upload.php", () -> image(album, R.id.pic2) == R.drawable.android1513);
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());
		click(album, R.id.pic2);

		CameraActivity reopened = album(home);
		assertEquals(R.drawable.android1513, image(reopened, R.id.pic2));
		click(reopened, R.id.pic2);
		click(reopened, R.id.main_pic);
		byte[] uploaded = download(shadowOf(reopened).getNextStartedActivity().getStringExtra("main_url"));
		// A 3000 by 2000 picture comes back as 1440 by 960: both sides are scaled by 0.48, which
		// keeps the 3:2 ratio.
		assertArrayEquals(new int[] { 1440, 960 }, size(uploaded));
	}

	@Test
	public void cameraPictureWithinTheBoundIsUploadedAsItIsIntoTheShownSlot() throws Exception {
		MainActivity home = login("parent2", "2222");
		// The upload below lands in pic1 of a fresh screen, not in the slot picked on this earlier
		// one.
		click(album(home), R.id.pic2);
		click(home, R.id.a02_4);
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		click(screen.get(), R.id.edit_pic);
		click(screen.get(), R.id.take_pic1);
		IntentForResult camera = shadowOf(screen.get()).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test writes the photo itself to the file that the camera intent names as its output.
		File photo = picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1000, 800);
		// the album is made anew while the camera is open
		CameraActivity album = screen.recreate().get();
		// The recreated album reloads pic.php before the camera's answer is delivered, so the
		// chosen slot and the output file have to outlive the old screen.
		waitUntil("pic.php", () -> album.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
		// A camera answers with no data, so a null result must make the screen read the output
		// file.
		answer(album, null);
		waitUntil("pic_upload.php", () -> image(album, R.id.pic1) == R.drawable.android1512);

		click(album, R.id.main_pic);
		String main = shadowOf(album).getNextStartedActivity().getStringExtra("main_url");
		// A 1000 by 800 photo is within the bound, so the stored file is byte for byte the photo.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), download(main));
	}

	@Test
	public void upLoadImagePostsAPictureIntoASlot() throws Exception {
		MainActivity home = login("parent1", "1111");
		File photo = picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "slot5.jpg"), 600, 400);
		new UpLoadImage("parent1", "101", "5", photo.getPath());
		// Polling the picture API until slot 5 reports 1 shows that the upload finished without
		// any screen open.
		waitUntil("pic_upload.php", () -> post(WebAPI.ShowPicAPI, "id=parent1&b_no=101").contains("\"o5\":1"));
		assertEquals(R.drawable.android1516, image(album(home), R.id.pic5));
	}
}
