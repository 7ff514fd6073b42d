/*
 * Walks the app from the loading screen through the guide to the main screen and the first works
 * list, saving a screenshot of each step into target/screens. Each later activity is built from
 * the intent the previous one started, and each tab activity from its tab spec, so the walk
 * follows the app's own navigation.
 */
package com.pelnelio.oohaction;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app as Android would, from the launcher through the welcome
 * screen and the guide to the main screen and its first tab, saving a screenshot of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppRunner.host();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AppRunner.screenshot(loading, "1-welcome");
		Activity guide = AppRunner.next(loading);
		AppRunner.screenshot(guide, "2-guide");
		((MainActivity) guide).CloseActivity();
		pageMainActivity main = (pageMainActivity) AppRunner.next(guide);
		PageoneActivity works = AppRunner.tab(main, "ONE");
		worksindexActivity list = AppRunner.tab(works, "ONE");
		// The test waits until the list exists and its adapter holds more than one entry, so the
		// screenshots show loaded data.
		AppRunner.waitFor(() -> list.findViewById(R.id.worksindex_ls) != null
				&& ((android.widget.ListView) list.findViewById(R.id.worksindex_ls)).getAdapter().getCount() > 1);
		AppRunner.screenshot(main, "3-main-help");
		main.findViewById(R.id.index_mainpage_des_button).performClick();
		AppRunner.screenshot(main, "3-main");
		AppRunner.screenshot(works, "4-works");
		AppRunner.screenshot(list, "5-works-list");
		assertTrue(main.findViewById(R.id.index_table1).isShown());
	}
}
