/*
 * Signs in as a teacher and as a parent, opens each profile from the home screen and checks the
 * texts it shows and whether its logout button is visible. The second test confirms logout and
 * checks that the login screen is started with the task cleared.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The profiles of the school, the centre, the teacher and the baby; logging out. */
public class ProfileActivityTest extends ScreenTest {

	/**
	 * Waits for a non-empty title, the sign that the screen's request has answered; the label only
	 * names the endpoint in the failure message.
	 */
	private static ProfileActivity profile(MainActivity home, int view) throws Exception {
		click(home, view);
		final ProfileActivity profile = next(home, ProfileActivity.class);
		waitUntil("intro.php", () -> !text(profile, R.id.profile_title).isEmpty());
		return profile;
	}

	@Test
	public void eachProfileShowsItsDetailsAndOnlyPeopleCanLogOut() throws Exception {
		MainActivity teacher = login("teacher1", "1234");
		ProfileActivity school = profile(teacher, R.id.ivVendor);
		assertEquals("阳光幼儿园", text(school, R.id.profile_title));
		assertEquals("sunshine_kg", text(school, R.id.et01));
		assertEquals(View.GONE, school.findViewById(R.id.ivLogout).getVisibility());
		ProfileActivity centre = profile(teacher, R.id.ivSubMain);
		assertEquals("阳光早教中心", text(centre, R.id.profile_title));
		assertEquals("010-62000001", text(centre, R.id.et02));
		ProfileActivity self = profile(teacher, R.id.tvName);
		assertEquals("王老师", text(self, R.id.profile_title));
		assertEquals("wang@sunshine.example", text(self, R.id.et03));
		assertEquals(View.VISIBLE, self.findViewById(R.id.ivLogout).getVisibility());

		ProfileActivity baby = profile(login("parent1", "1111"), R.id.tvName);
		assertEquals("小明", text(baby, R.id.profile_title));
		assertEquals("明明活泼好动，喜欢唱歌。", text(baby, R.id.text));
	}

	@Test
	public void logoutAsksThenReturnsToLoginWithTheTaskCleared() throws Exception {
		ProfileActivity self = profile(login("teacher1", "1234"), R.id.tvName);
		click(self, R.id.ivLogout);
		// Here the negative button is the one that confirms logging out, since the login screen
		// must follow this click.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		LoginActivity login = next(self, LoginActivity.class);
		assertEquals("已登出", ShadowToast.getTextOfLatestToast());
		// With FLAG_ACTIVITY_CLEAR_TASK on the intent, the signed-in screens are gone from the
		// back stack.
		assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
