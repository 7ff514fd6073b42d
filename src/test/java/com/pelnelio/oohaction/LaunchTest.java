/*
 * Checks where the loading screen sends the app on a first and a later run, and how the two guide
 * screens end. Activities are built directly with Robolectric, and started intents are read off
 * each activity's shadow.
 */
package com.pelnelio.oohaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.pelnelio.oohaction.view.ViewFlow1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome screen and the guide. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Builds the loading screen, waits for the screen it starts, asserts that it finished itself
	 * and returns the started intent.
	 */
	private Intent launch() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = AppRunner.waitFor(() -> shadowOf(loading).getNextStartedActivity());
		assertTrue(loading.isFinishing());
		return next;
	}

	@Test
	public void firstRunOpensTheGuideLaterRunsTheMainScreen() {
		Intent first = launch();
		assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(first.getExtras().getBoolean("myfirst"));
		// The first launch sets the notice flag. Preferences persist within the test, so the
		// second launch below runs with the flag set and reaches the main screen.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("oohbailing", Context.MODE_PRIVATE)
				.getBoolean("notice", false));
		assertEquals(pageMainActivity.class.getName(), launch().getComponent().getClassName());
	}

	/**
	 * myfirst true makes a guide finish into the main screen. With false, the guide acts as a help
	 * screen that just closes.
	 */
	private Activity guide(Class<? extends Activity> cls, boolean first) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("myfirst", first)).setup().get();
	}

	@Test
	public void guideShowsFivePagesAndItsFinishButtonGoesToTheMainScreen() {
		MainActivity guide = (MainActivity) guide(MainActivity.class, true);
		ViewFlow1 flow = (ViewFlow1) guide.findViewById(R.id.viewflow1);
		assertEquals(5, flow.getAdapter().getCount());
		// Page index 4 is the last of the five pages. Only that page shows the finish button, and
		// page 0 is checked as the contrast.
		View last = flow.getAdapter().getView(4, null, flow);
		assertEquals(View.VISIBLE, last.findViewById(R.id.switch_finish1).getVisibility());
		assertEquals(View.GONE, flow.getAdapter().getView(0, null, flow).findViewById(R.id.switch_finish1).getVisibility());
		last.findViewById(R.id.switch_finish1).performClick();
		assertEquals(pageMainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		MainActivity again = (MainActivity) guide(MainActivity.class, false);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	public void scrollGuideFinishesToTheMainScreenOnlyOnFirstRun() {
		Activity guide = guide(SwitchViewDemoActivity.class, true);
		guide.findViewById(R.id.switch_finish).performClick();
		assertEquals(pageMainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		Activity help = guide(SwitchViewDemoActivity.class, false);
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(help).getNextStartedActivity());
		assertTrue(help.isFinishing());
		// The scroll guide must hold at least five children, the same page count as the flow
		// guide.
		assertFalse(((MyScrollLayout) help.findViewById(R.id.ScrollLayout)).getChildCount() < 5);
	}
}
