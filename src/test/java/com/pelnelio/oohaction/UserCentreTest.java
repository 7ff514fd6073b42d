/*
 * Drives the app's user tab and its update download under Robolectric, checking what each screen
 * shows and which screen it starts. Every test rebuilds the main screen as a guest in setUp. Tests
 * that need a user log in through TalkTest.login, and open() reaches each entry screen by clicking
 * an entry on the "FIVE" tab and taking the activity started next. The download tests share
 * startDownload, which confirms the update dialog and steps the paused main looper until the
 * progress dialog appears. They then watch the apk file from the test thread with await.
 */
package com.pelnelio.oohaction;

import static com.pelnelio.oohaction.TalkTest.list;
import static com.pelnelio.oohaction.TalkTest.login;
import static com.pelnelio.oohaction.TalkTest.row;
import static com.pelnelio.oohaction.TalkTest.scrollToEnd;
import static com.pelnelio.oohaction.TalkTest.started;
import static com.pelnelio.oohaction.TalkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelnelio.oohaction.tools.Variable;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens opened from the user tab of the main screen, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	/**
	 * Built fresh for each test, so no tab or started-activity state carries over.
	 */
	private pageMainActivity main;
	/**
	 * The file the update download writes to; the download tests read its length and whether it
	 * exists.
	 */
	private File apk;

	@Before
	public void setUp() {
		AppRunner.host();
		main = Robolectric.buildActivity(pageMainActivity.class).setup().get();
		// The login fields are static and would otherwise carry a user over from an earlier test,
		// so clearing them makes every test begin as a guest.
		Variable.user_id = Variable.user_name = Variable.user_password = "";
		Variable.m_land_ok = false;
		apk = new File(Environment.getExternalStorageDirectory(), "bailingooh/aa.apk");
	}

	/**
	 * Returns the screen that a user-tab entry starts; entry is one of the tab's view ids, such as
	 * those in the entries array below.
	 */
	private Activity open(int entry) {
		pagefiveActivity user = AppRunner.tab(main, "FIVE");
		user.findViewById(entry).performClick();
		return AppRunner.next(user);
	}

	@Test
	public void userCentreAsksGuestsToLogInOpensEntriesAndHelp() {
		int[] entries = {R.id.user_works_layout, R.id.user_talk_layout, R.id.user_action_layout, R.id.user_message_layout};
		Class<?>[] screens = {UserWorksActivity.class, UserTalkActivity.class, UserActivatActivity.class, UserMessageActivity.class};
		pagefiveActivity user = AppRunner.tab(main, "FIVE");
		// A guest sees the youke string in place of an email, and each entry starts LandActivity,
		// which is recorded on main rather than on the tab.
		assertEquals(main.getString(R.string.youke), text(user, R.id.user_email));
		for (int entry : entries) {
			user.findViewById(entry).performClick();
			started(main, LandActivity.class);
		}
		// After login the same four entries start their own screens, recorded on the tab activity,
		// matched pairwise by index in entries and screens.
		login("1", "test@example.com");
		user = AppRunner.tab(main, "FIVE");
		assertEquals("test@example.com", text(user, R.id.user_email));
		for (int i = 0; i < entries.length; i++) {
			user.findViewById(entries[i]).performClick();
			started(user, screens[i]);
		}

		user.findViewById(R.id.user_help_layout).performClick();
		Intent guide = started(main, MainActivity.class);
		// With a default of true, this fails both when the extra is missing and when it is true.
		assertFalse(guide.getBooleanExtra("myfirst", true));
		// The guide is closed in two ways on two separate instances, by its own CloseActivity and
		// by the back key; both must finish and start nothing.
		MainActivity done = Robolectric.buildActivity(MainActivity.class, guide).setup().get();
		done.CloseActivity();
		MainActivity back = Robolectric.buildActivity(MainActivity.class, guide).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(done.isFinishing() && back.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void myWorksActivateTheInactiveWork() {
		login("1", "test@example.com");
		Activity works = open(R.id.user_works_layout);
		// Row 2 is the work not yet activated, so its button shows jihuo_yes while row 0 shows
		// jihuo_no; clicking it gives the vote_ok toast and turns that row's button to jihuo_no.
		ListView l = list(works, R.id.user_activat_ls, 4);
		View r = row(l, 2);
		assertEquals("绿色出行 46", text(r, R.id.user_acitvat_item_text1));
		assertEquals(works.getString(R.string.jihuo_yes), text(r, R.id.user_acitvat_item_button));
		assertEquals(works.getString(R.string.jihuo_no), text(row(l, 0), R.id.user_acitvat_item_button));
		r.findViewById(R.id.user_acitvat_item_button).performClick();
		assertEquals(works.getString(R.string.vote_ok), AppRunner.waitFor(ShadowToast::getTextOfLatestToast));
		assertEquals(works.getString(R.string.jihuo_no), text(row(l, 2), R.id.user_acitvat_item_button));
	}

	@Test
	public void myTopicsOpenReplyAndTopic() {
		login("1", "test@example.com");
		Activity topics = open(R.id.user_talk_layout);
		ListView l = (ListView) topics.findViewById(R.id.user_activat_ls);
		// Waits for more than one row because the topics load after the screen opens; the topic in
		// row 0 has id 23, which its title repeats in brackets.
		AppRunner.waitFor(() -> l.getAdapter().getCount() > 1);
		View r = row(l, 0);
		assertEquals("地铁广告哪家强（23）", text(r, R.id.user_talk_item_text1));
		assertEquals("大家来聊聊地铁广告哪家强，欢迎留言。", text(r, R.id.user_talk_item_text2));
		// The reply button passes only the id, while tapping the row passes id, title and persion
		// in the extras.
		r.findViewById(R.id.user_talk_item_button).performClick();
		assertEquals("23", started(topics, ReplayActivity.class).getStringExtra("id"));
		r.findViewById(R.id.user_talk_item_layout).performClick();
		Bundle b = started(topics, TalkdetailActivity.class).getExtras();
		assertEquals("23", b.getString("id"));
		assertEquals("地铁广告哪家强（23）", b.getString("title"));
		assertEquals("5", b.getString("persion"));
	}

	@Test
	public void myActivitiesTwoARowOpenTheActivityWithoutCamera() {
		login("2", "second@example.com");
		Activity acts = open(R.id.user_action_layout);
		// Each row holds two activities, so row 0 carries the first two; layout2 is the second of
		// them, the activity with id 3.
		View r = row(list(acts, R.id.user_activat_ls, 2), 0);
		assertEquals("城市街景摄影活动", text(r, R.id.action_item_text1));
		assertEquals("户外大牌创意秀", text(r, R.id.action_item_text2));
		r.findViewById(R.id.action_item_layout2).performClick();
		Activity detail = AppRunner.next(acts);
		assertEquals("3", detail.getIntent().getStringExtra("id"));
		assertEquals("户外大牌创意秀", text(detail, R.id.action_detail_title_text));
		// When the detail is opened from this list, its top-right view stays INVISIBLE.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.top_action_detail_right).getVisibility());
	}

	@Test
	public void myListsPageOnAfterAFailedPage() throws Exception {
		// Seeds a server with one user and 21 items of each kind, so every list needs a second
		// page holding one item; items carry uid 1 so they belong to the user who logs in, and aid
		// equals id.
		StringBuilder seed = new StringBuilder("{\"users\":[{\"id\":\"1\",\"email\":\"test@example.com\"}]");
		String[] kinds = { "works", "topics", "messages", "activities", "photos" };
		String[] rows = { "\"uid\":\"1\",\"work_name\":\"作品\",\"type\":\"\",\"brand\":\"\",\"topic\":\"\",\"is_active\":\"1\",\"work_pics\":[]",
				"\"uid\":\"1\",\"title\":\"话题\",\"content\":\"\"", "\"uid\":\"1\",\"content\":\"消息\",\"ctime\":\"1\"",
				"\"title\":\"活动\",\"img\":\"pics/act1.png\",\"bigimg\":\"pics/act1.png\"",
				"\"uid\":\"1\",\"name\":\"\",\"img\":\"pics/photo1.png\"" };
		for (int k = 0; k < kinds.length; k++) {
			seed.append(",\"").append(kinds[k]).append("\":[");
			for (int i = 1; i <= 21; i++) {
				seed.append(i > 1 ? "," : "").append("{\"id\":\"" + i + "\",\"aid\":\"" + i + "\"," + rows[k] + "}");
			}
			seed.append("]");
		}
		server.ContestServer other = AppRunner.seeded(seed.append("}").toString());
		try {
			login("1", "test@example.com");
			int[] entries = { R.id.user_works_layout, R.id.user_talk_layout, R.id.user_action_layout, R.id.user_message_layout };
			// Counts include one row beyond the items: a first page of 20 works gives 21, while 20
			// activities fill 10 rows at two a row, giving 11. The second page adds the 21st item,
			// which is one more row in every case.
			int[] counts = { 21, 21, 11, 21 };
			for (int i = 0; i < entries.length; i++) {
				Activity screen = open(entries[i]);
				ListView l = list(screen, R.id.user_activat_ls, counts[i]);
				// The first scroll runs while the server fails, so that page is lost; the second
				// scroll must still fetch it, proving that a failed page doesn't stop paging.
				AppRunner.failing(() -> scrollToEnd(l));
				scrollToEnd(l);
				list(screen, R.id.user_activat_ls, counts[i] + 1);
			}
		} finally {
			// Restored even when an assertion fails, so the following tests start from the same
			// state as the others.
			AppRunner.host();
			other.stop();
		}
	}

	@Test
	public void myMessagesShowTheirTime() {
		login("1", "test@example.com");
		Activity messages = open(R.id.user_message_layout);
		View r = row(list(messages, R.id.user_activat_ls, 5), 0);
		assertEquals("您的话题收到了新的回复。", text(r, R.id.user_message_item_text1));
		// 1700432000000 is 2023-11-19 22:13:20 UTC; the day and hour follow the time zone
		String time = text(r, R.id.user_message_item_text2);
		// Minutes are left open as well as day and hour because some zones are offset by a part of
		// an hour; the seconds stay 20 since offsets are whole minutes.
		assertTrue(time, time.matches("2023年11月(19|20)日 \\d\\d:\\d\\d:20"));
	}

	/**
	 * Polls every 10 ms for up to 10 s of wall time without running the main looper, for work done
	 * on other threads; the final assertTrue re-reads the condition so that a timeout fails the
	 * test.
	 */
	private static void await(BooleanSupplier what) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!what.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(what.getAsBoolean());
	}

	/**
	 * Confirms the update dialog for url and returns the progress dialog it opens, which must
	 * still be showing.
	 */
	private Dialog startDownload(String url) {
		main.SetDialog(url);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// one task at a time: the download may end before the looper runs dry
		while (!(ShadowDialog.getLatestDialog() instanceof MyProgressDialog) && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
		return progress;
	}

	@Test
	public void updateDownloadShowsProgressThenDropsTheUnsignedApk() throws Exception {
		Dialog progress = startDownload("http://www.contest-site.example/download/app.apk");
		// the main looper is paused: the file is whole before the screen hears of the end
		long size = new File("stubs/server/download/app.apk").length();
		await(() -> apk.length() == size);
		// Only then may the dialog close, with its bar at 100; afterwards the apk must be gone and
		// no screen may have been started.
		AppRunner.waitFor(() -> !progress.isShowing());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		CountDownLatch cancelled = new CountDownLatch(1), sent = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back through getAddress; the
		// handler announces 100000 bytes but sends only 2000 at first.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", ex -> {
			try {
				ex.sendResponseHeaders(200, 100000);
				OutputStream out = ex.getResponseBody();
				out.write(new byte[2000]);
				out.flush();
				// Holds back the rest until the test counts down cancelled, or for 10 s at most;
				// write failures once the client has gone are swallowed.
				cancelled.await(10, TimeUnit.SECONDS);
				out.write(new byte[98000]);
				out.close();
			} catch (IOException | InterruptedException e) {
			} finally {
				// Counted down however the handler ends, so the test can wait for the exchange to
				// finish.
				sent.countDown();
			}
		});
		slow.start();
		try {
			Dialog progress = startDownload("http://127.0.0.1:" + slow.getAddress().getPort() + "/big.apk");
			// A non-empty apk proves that the first 2000 bytes arrived, so the cancel lands in the
			// middle of the download.
			await(() -> apk.length() > 0);
			progress.findViewById(R.id.progress_button).performClick();
			// The server is released only after the click, so the bytes it sends next reach a
			// download that should already have stopped.
			cancelled.countDown();
			assertFalse(progress.isShowing());
			// a download that went on would lie whole in aa.apk until the screen hears of its end
			await(() -> sent.getCount() == 0 && !apk.exists());
			// Runs the posted tasks before checking that nothing was started.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			// stop(0) closes at once, without waiting for open exchanges.
			slow.stop(0);
		}
	}
}
