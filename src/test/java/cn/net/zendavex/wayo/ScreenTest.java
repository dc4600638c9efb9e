package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import schoolapi.SchoolApiServer;

/**
 * The screen tests' harness: a stand-in web API with a fresh store for each test; opening a
 * screen, clicking, and waiting until its AsyncTask or Volley request has answered; signing in
 * through LoginActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	private static HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = SchoolApiServer.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Idles the main looper, where the background threads post their answers, until it holds. */
	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("waited in vain for " + what);
			}
			Thread.sleep(10);
		}
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the screen starts another, checks which, and opens it. */
	static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** The intent that starts the app: the manifest's launcher. */
	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.net.zendavex.wayo");
	}

	/** Signs in through the login screen and opens the home screen that it starts. */
	static MainActivity login(String id, String pw) throws Exception {
		LoginActivity login = open(LoginActivity.class, launcher());
		type(login, R.id.input_username, id);
		type(login, R.id.input_password, pw);
		click(login, R.id.btn_signin);
		return next(login, MainActivity.class);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Picks the item of that text in the list dialog that a view opens; returns how many it offered. */
	static int choose(Activity screen, int view, String item) throws Exception {
		click(screen, view);
		AlertDialog dialog = dialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(item)) {
				shadowOf(dialog).clickOnItem(i);
				return items.getCount();
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Sets the date in the date picker that a view opens. */
	static void pickDate(Activity screen, int view, LocalDate date) throws Exception {
		click(screen, view);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The drawable resource that an image view shows. */
	static int image(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static int image(Activity screen, int id) {
		return image(screen.getWindow().getDecorView(), id);
	}

	/** The newest dialog, once one that isn't a loading dialog is showing. */
	static AlertDialog dialog() throws Exception {
		waitUntil("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Fetches a page or a picture from the stand-in web API, as the app's views would. */
	static String fetch(String url) throws Exception {
		return post(url, null);
	}

	/** Calls the stand-in web API with a form, as another phone would; a GET without one. */
	static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
