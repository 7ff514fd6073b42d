/*
 * Robolectric tests that drive the account screens with real clicks and read results from toasts,
 * the static login fields in Variable and the main screen's action button. setUp clears those
 * statics before each test, and the third-party test calls it again inside its loop, because the
 * statics carry login state across activities. The helpers open the main screen, reach the login
 * screen through the action button, fill text fields and capture the toast that a click leads to.
 * Third-party accounts are supplied through system properties, which are cleared again in a
 * finally block.
 */
package com.pelnelio.oohaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnelio.oohaction.tools.Variable;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts (login, register, third-party login, logout, remember login). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		// AppRunner.host runs before the statics are reset, so every test starts logged out.
		AppRunner.host();
		Variable.user_id = "";
		Variable.user_name = "";
		Variable.user_password = "";
		Variable.m_land_ok = false;
	}

	private static pageMainActivity main() {
		// setup drives the activity through create, start and resume so that its views can be
		// clicked.
		return Robolectric.buildActivity(pageMainActivity.class).setup().get();
	}

	private static LandActivity land(pageMainActivity main) {
		main.findViewById(R.id.main_action_button).performClick();
		// The login screen is whatever activity the click started, as AppRunner.next returns it.
		return (LandActivity) AppRunner.next(main);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and gives the text of the first toast it leads to. */
	private static String toast(Activity a, int id) {
		// Reset first so that a toast left by an earlier step cannot be returned for this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return AppRunner.waitFor(ShadowToast::getTextOfLatestToast);
	}

	private static String action(pageMainActivity main) {
		Button b = (Button) main.findViewById(R.id.main_action_button);
		// A hidden button reads as empty, which is how the tests see a screen offering no action.
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	@Test
	public void loginFromTheMainScreen() {
		pageMainActivity main = main();
		// The checks run in order: a malformed email gets a resource error, then lengths 5 and 21
		// both fail the password check, while 7 characters passes it but is refused with a literal
		// message; only 123456 logs in.
		assertEquals("激活作品", action(main));
		LandActivity land = land(main);
		type(land, R.id.land_user_text, "test@example");
		assertEquals(land.getString(R.string.email_error), toast(land, R.id.land_land_button));
		type(land, R.id.land_user_text, "test@example.com");
		type(land, R.id.land_password_text, "12345");
		assertEquals(land.getString(R.string.password_error1), toast(land, R.id.land_land_button));
		type(land, R.id.land_password_text, "123456789012345678901");
		assertEquals(land.getString(R.string.password_error1), toast(land, R.id.land_land_button));
		type(land, R.id.land_password_text, "1234567");
		assertEquals("密码错误", toast(land, R.id.land_land_button));
		// A refused login sets no login state and keeps the screen open.
		assertFalse(Variable.m_land_ok || land.isFinishing());
		type(land, R.id.land_password_text, "123456");
		assertEquals(land.getString(R.string.land_ok), toast(land, R.id.land_land_button));
		assertEquals("1", Variable.user_id);
		assertEquals("test@example.com", Variable.user_name);
		assertTrue(Variable.m_land_ok && land.isFinishing());
		// After login the main button is hidden until index_table5 is clicked, which shows the
		// logout label.
		assertEquals("", action(main));
		main.findViewById(R.id.index_table5).performClick();
		assertEquals("退出登录", action(main));

		LandActivity other = land(main);
		// Register starts RegisteActivity and closes the login screen.
		other.findViewById(R.id.land_rigist_button).performClick();
		assertEquals(RegisteActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
		// A fresh login screen closes on its back control.
		LandActivity back = Robolectric.buildActivity(LandActivity.class).setup().get();
		back.findViewById(R.id.top_land_left).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void registerThroughTheAgreement() {
		pageMainActivity main = main();
		LandActivity land = land(main);
		land.findViewById(R.id.land_rigist_button).performClick();
		Activity form = AppRunner.next(land);
		// nanoTime keeps the email unique, so this registration is not refused as already taken.
		String email = "reg" + System.nanoTime() + "@example.com";
		type(form, R.id.registe_user_text, "reg.example.com");
		assertEquals(form.getString(R.string.email_error), toast(form, R.id.registe_rigist_button));
		// The form checks the email first, then the password length, then that both passwords
		// match.
		type(form, R.id.registe_user_text, email);
		type(form, R.id.registe_password_text1, "abc");
		assertEquals(form.getString(R.string.password_error1), toast(form, R.id.registe_rigist_button));
		type(form, R.id.registe_password_text1, "abcdef");
		type(form, R.id.registe_password_text2, "abcdeg");
		assertEquals(form.getString(R.string.password_error2), toast(form, R.id.registe_rigist_button));
		type(form, R.id.registe_password_text2, "abcdef");
		form.findViewById(R.id.registe_rigist_button).performClick();
		Activity agree = AppRunner.next(form);
		// Valid input moves on to the agreement and closes the form.
		assertTrue(agree instanceof AgreeActivity && form.isFinishing());

		// Backing out of the agreement reopens the form with all three fields refilled.
		agree.findViewById(R.id.agree_back_button).performClick();
		Activity again = AppRunner.next(agree);
		assertEquals(email, ((TextView) again.findViewById(R.id.registe_user_text)).getText().toString());
		assertEquals("abcdef", ((TextView) again.findViewById(R.id.registe_password_text1)).getText().toString());
		assertEquals("abcdef", ((TextView) again.findViewById(R.id.registe_password_text2)).getText().toString());

		again.findViewById(R.id.registe_rigist_button).performClick();
		agree = AppRunner.next(again);
		// Agreeing registers and logs in under the new email.
		assertEquals(agree.getString(R.string.registe_ok), toast(agree, R.id.agree_regist_button));
		assertTrue(Variable.m_land_ok && agree.isFinishing() && Variable.user_id.length() > 0);
		assertEquals(email, Variable.user_name);
		main.findViewById(R.id.index_table5).performClick();
		assertEquals("退出登录", action(main));

		// Registering the same email again straight through the agreement is refused, and the
		// screen stays open.
		Intent taken = new Intent(main, AgreeActivity.class).putExtra("name", email).putExtra("password", "abcdef");
		Activity twice = Robolectric.buildActivity(AgreeActivity.class, taken).setup().get();
		assertEquals("该邮箱已被注册", toast(twice, R.id.agree_regist_button));
		assertFalse(twice.isFinishing());
	}

	@Test
	public void thirdPartyLoginUnderTheNickname() {
		pageMainActivity main = main();
		// Each row gives the property that names the account, its value as nickname and id joined
		// by a colon, and the nickname expected in user_name.
		String[][] ways = { { "oohaction.sina.account", "微博用户甲:s9001", "微博用户甲" },
				{ "oohaction.tencent.account", "腾讯用户乙:t9002", "腾讯用户乙" } };
		int[] buttons = { R.id.land_sina_button, R.id.land_tencent_button };
		for (int i = 0; i < 2; i++) {
			// Each pass starts logged out again.
			setUp();
			LandActivity land = land(main);
			System.setProperty(ways[i][0], ways[i][1]);
			try {
				ShadowToast.reset();
				land.findViewById(buttons[i]).performClick();
				AppRunner.waitFor(() -> land.isFinishing());
			} finally {
				// Cleared in finally so that a failed wait cannot leave the account set for later
				// steps.
				System.clearProperty(ways[i][0]);
			}
			// Two toasts: the third-party grant first, then the login one, which is the latest.
			assertTrue(ShadowToast.showedToast(land.getString(R.string.user_share_ok)));
			assertEquals(land.getString(R.string.land_ok), ShadowToast.getTextOfLatestToast());
			assertEquals(ways[i][2], Variable.user_name);
			assertTrue(Variable.m_land_ok && Variable.user_id.length() > 0);
		}
		main.findViewById(R.id.index_table5).performClick();
		assertEquals("退出登录", action(main));

		setUp();
		LandActivity land = land(main);
		// With no property set, the Sina button fails and no login happens.
		assertEquals(land.getString(R.string.user_share_error), toast(land, R.id.land_sina_button));
		assertFalse(Variable.m_land_ok || land.isFinishing());
	}

	@Test
	public void logoutFromTheUserTab() {
		pageMainActivity main = main();
		// Login state is written straight into the statics instead of going through the screens.
		Variable.user_id = "2";
		Variable.user_name = "second@example.com";
		Variable.m_land_ok = true;
		main.findViewById(R.id.index_table5).performClick();
		assertEquals("退出登录", action(main));
		// Logout empties all three fields, clears the flag and opens the login screen.
		main.findViewById(R.id.main_action_button).performClick();
		assertEquals("", Variable.user_id + Variable.user_name + Variable.user_password);
		assertFalse(Variable.m_land_ok);
		assertEquals(LandActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmedExitIsRememberedAtTheNextLaunch() {
		pageMainActivity main = main();
		Variable.user_id = "3";
		Variable.user_name = "designer@example.com";
		Variable.user_password = "123456";
		// Confirming back on tab TWO finishes it; a fresh main screen after setUp must bring the
		// user back, which shows the exit stored the login.
		Activity tab = AppRunner.tab(main, "TWO");
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.waitFor(() -> tab.isFinishing()));
		setUp();
		main();
		assertEquals("3", Variable.user_id);
		assertEquals("designer@example.com", Variable.user_name);
		assertTrue(Variable.m_land_ok);
	}

	@Test
	public void loginWithoutAServerSaysNetFaile() throws Exception {
		LandActivity land = land(main());
		type(land, R.id.land_user_text, "test@example.com");
		type(land, R.id.land_password_text, "123456");
		// Under withFailingServer the login shows the generic network string and changes nothing.
		AppRunner.withFailingServer(() ->
				assertEquals(land.getString(R.string.net_faile), toast(land, R.id.land_land_button)));
		assertFalse(Variable.m_land_ok || land.isFinishing());
	}
}
