/*
 * Builds the main tab screen for a logged-out user against the local server. It checks the bottom
 * entries, the help overlay, the news entry's web page and the message detail screen. The web and
 * detail screens are built either from the intent that main started or from hand-made extras.
 * Assertions cover texts, visibility, started intents and finishing.
 */
package com.pelnelio.oohaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnelio.oohaction.tools.Variable;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen, the news page and the message detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private pageMainActivity main;

	@Before
	public void setUp() {
		// host() runs first, so storage is mounted and requests go to the local server before the
		// screen is created.
		AppRunner.host();
		// Variable's fields are static and outlive a single test, so each test starts logged out.
		Variable.user_id = Variable.user_name = Variable.user_password = "";
		Variable.m_land_ok = false;
		main = Robolectric.buildActivity(pageMainActivity.class).setup().get();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.main_title_text)).getText().toString();
	}

	@Test
	public void bottomEntriesSwitchTitleAndTab() {
		String[] tags = { "ONE", "TWO", "THREE", "FIVE" };
		int[] entries = { R.id.index_table1, R.id.index_table2, R.id.index_table3, R.id.index_table5 };
		int[] titles = { R.string.main_title1, R.string.main_title2, R.string.main_title3, R.string.main_title5 };
		// The entries are walked from FIVE back to ONE. index_table4 is left out because it opens
		// a web page rather than a tab.
		for (int i = entries.length - 1; i >= 0; i--) {
			main.findViewById(entries[i]).performClick();
			assertEquals(main.getString(titles[i]), title());
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
		}
		Button action = (Button) main.findViewById(R.id.main_action_button);
		assertEquals("激活作品", action.getText().toString());
		// The temp directory under external storage exists once the screen is set up, which relies
		// on the mounted state that host() sets.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bailingooh/temp").isDirectory());
	}

	@Test
	public void helpOverlayShowsOnFirstStartAndFromTheHelpButton() {
		View overlay = main.findViewById(R.id.index_mainpage_des_layout);
		TextView overlayTitle = (TextView) main.findViewById(R.id.index_mainpage_des_text1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(main.getString(R.string.index_des_one_title), overlayTitle.getText().toString());
		main.findViewById(R.id.index_mainpage_des_button).performClick();
		// Dismissing the overlay makes it INVISIBLE, not GONE, so it keeps its place in the
		// layout.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		main.findViewById(R.id.main_action_des_button).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(main.getString(R.string.index_des_two_title), overlayTitle.getText().toString());
	}

	@Test
	public void newsEntryOpensTheWebPage() {
		main.findViewById(R.id.index_table4).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(main.getString(R.string.main_title4),
				((TextView) web.findViewById(R.id.top_webview_title)).getText().toString());
		assertEquals("http://m.portal.example/ztlist-1342.htm",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.WebView01)).getLastLoadedUrl());
		// A key the page does not handle is not consumed and leaves the screen open. The top-left
		// button is what closes it.
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(web.isFinishing());
		web.findViewById(R.id.top_webview_left).performClick();
		assertTrue(web.isFinishing());
		WebViewActivity untitled = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("weburl", "http://m.portal.example/")).setup().get();
		// Without a title extra, the top bar title stays empty.
		assertEquals("", ((TextView) untitled.findViewById(R.id.top_webview_title)).getText().toString());
	}

	@Test
	public void messageDetailOpensAndItsBackButtonCloses() {
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		detail.findViewById(R.id.top_messagedetail_left).performClick();
		assertTrue(detail.isFinishing());
	}
}
