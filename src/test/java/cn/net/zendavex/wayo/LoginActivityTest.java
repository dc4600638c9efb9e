/*
 * Covers sign-in: the launcher target, each role's home screen and stored role data, the
 * remember-me refill, and the three refusals. Teacher and parent credentials come from the test
 * server, and the kid_pref preferences are read directly to check what login wrote.
 */
package cn.net.zendavex.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Signing in as a teacher or a parent. */
public class LoginActivityTest extends ScreenTest {

	@Test
	public void teacherAndParentEachLandOnTheirHomeScreen() throws Exception {
		// The launcher Intent resolves to LoginActivity.
		assertEquals(LoginActivity.class.getName(), launcher().getComponent().getClassName());
		MainActivity teacher = login("teacher1", "1234");
		assertTrue(teacher.getApplication() instanceof AppController);
		assertEquals("发育记录", text(teacher, R.id.a02_2));
		assertEquals("11 王老师", text(teacher, R.id.tvName));
		// A teacher login stores kid_is_T true and kid_t_no; a parent login stores false and
		// kid_s_no.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kid_pref", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("kid_is_T", false));
		assertEquals("11", prefs.getString("kid_t_no", ""));
		// The wait ends when LoginActivity logs the push alias success line.
		waitUntil("the push alias", () -> ShadowLog.getLogsForTag("LoginActivity").stream()
				.anyMatch(log -> log.msg.equals("set alias success")));

		MainActivity parent = login("parent1", "1111");
		assertEquals("通知", text(parent, R.id.a02_2));
		assertEquals("101 小明", text(parent, R.id.tvName));
		// The default passed here is true, so a false result must come from the stored value.
		assertFalse(prefs.getBoolean("kid_is_T", true));
		assertEquals("101", prefs.getString("kid_s_no", ""));
		// The parent's baby number is also kept in the static GlobalValues.g_b_no.
		assertEquals(101, GlobalValues.g_b_no);
	}

	@Test
	public void rememberMeRefillsTheFieldsAtTheNextStart() throws Exception {
		LoginActivity first = open(LoginActivity.class, launcher());
		type(first, R.id.input_username, "parent2");
		type(first, R.id.input_password, "2222");
		((CheckBox) first.findViewById(R.id.chk_remember)).setChecked(true);
		click(first, R.id.btn_signin);
		next(first, MainActivity.class);

		// A new LoginActivity from the launcher refills the fields saved with remember checked.
		LoginActivity again = open(LoginActivity.class, launcher());
		assertEquals("parent2", text(again, R.id.input_username));
		assertEquals("2222", text(again, R.id.input_password));

		((CheckBox) again.findViewById(R.id.chk_remember)).setChecked(false);
		click(again, R.id.btn_signin);
		next(again, MainActivity.class);
		// Signing in with remember unchecked clears the saved values, so the next start shows an
		// empty user name.
		LoginActivity forgotten = open(LoginActivity.class, launcher());
		assertEquals("", text(forgotten, R.id.input_username));
	}

	@Test
	public void emptyFieldsWrongPasswordAndNoNetworkAreEachAnswered() throws Exception {
		LoginActivity login = open(LoginActivity.class, launcher());
		type(login, R.id.input_username, "teacher1");
		click(login, R.id.btn_signin);
		// An empty password is caught locally with a dialog, before any request.
		assertEquals("请输入帐号密码!!", message(dialog()));

		type(login, R.id.input_password, "wrong");
		click(login, R.id.btn_signin);
		waitUntil("the server's answer", () -> message(dialog()).equals("帐号或密码错误"));
		// A wrong password gets the server's refusal and starts no screen.
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);

		ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, even the right password ends at the no-network message.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		type(login, R.id.input_password, "1234");
		click(login, R.id.btn_signin);
		assertEquals("您网路未开启", message(dialog()));
	}
}
