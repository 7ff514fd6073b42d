/*
 * Exercises the talk tab of the main screen against the local server: the topic list and its
 * paging, a topic's replies, sending a reply and the reply's failure toasts. The static helpers
 * wait for adapter counts, lay lists out so that their footers show, and fire the idle scroll
 * event that loads the next page. login() sets the static Variable fields directly, so tests
 * switch users without the login screen. setUp clears those fields after building main.
 */
package com.pelnelio.oohaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnelio.oohaction.tools.Variable;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The talk tab, a topic and a reply, from the talk tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
	private pageMainActivity main;

	@Before
	public void setUp() {
		AppRunner.host();
		main = Robolectric.buildActivity(pageMainActivity.class).setup().get();
		Variable.user_id = Variable.user_name = Variable.user_password = "";
		Variable.m_land_ok = false;
	}

	/** The list once its adapter (rows and footer) holds count entries. */
	static ListView list(Activity a, int id, int count) {
		ListView l = (ListView) a.findViewById(id);
		// The wait is for the exact count. waitFor returns on timeout without failing, so the
		// assert below is what fails a wrong count. Counts include the footer, so 21 means 20 rows
		// plus the footer.
		AppRunner.waitFor(() -> l.getAdapter().getCount() == count);
		assertEquals(count, l.getAdapter().getCount());
		return l;
	}

	/** Lays the whole list out, so its footer shows, and stops scrolling there. */
	static void scrollToEnd(ListView l) {
		// An exact layout 100000 pixels tall lays out every row and the footer at once, so the
		// list's last visible position is its end.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 100000);
		// The test calls the screen's own listener directly, as when scrolling stops. The counts
		// below show that this event loads the next page.
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static View row(ListView l, int i) {
		// A null convertView makes the adapter build a fresh row on each call, with its click
		// listeners attached, so clicks on it reach the screen.
		return l.getAdapter().getView(i, null, l);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static Intent started(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so each start is checked only
		// once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static void login(String id, String email) {
		Variable.user_id = id;
		Variable.user_name = email;
		Variable.m_land_ok = true;
	}

	@Test
	public void talkTabListsTopicsPagesAndOpensTopicOrReply() throws Exception {
		pagethreeActivity talk = AppRunner.tab(main, "THREE");
		ListView l = list(talk, R.id.talkindex_ls, 21);
		View r = row(l, 2);
		assertEquals("地铁广告哪家强（23）", text(r, R.id.talk_item_text1));
		assertEquals("大家来聊聊地铁广告哪家强，欢迎留言。", text(r, R.id.talk_item_text2));
		assertEquals("5", text(r, R.id.talk_item_text3));
		// Each failing run, the HTML answer and then the closed port, must show a toast. Neither
		// may add rows, because the real scroll afterwards still takes the list from 21 to 26
		// entries.
		AppRunner.failing(() -> scrollToEnd(l));
		scrollToEnd(l);
		list(talk, R.id.talkindex_ls, 26);
		// Index 24 is the last row of the second page, just above the footer at index 25.
		assertEquals("如何拍好灯箱广告（1）", text(row(l, 24), R.id.talk_item_text1));

		r.findViewById(R.id.talk_item_layout).performClick();
		Bundle b = started(talk, TalkdetailActivity.class).getExtras();
		assertEquals("23", b.getString("id"));
		assertEquals("地铁广告哪家强（23）", b.getString("title"));
		assertEquals("大家来聊聊地铁广告哪家强，欢迎留言。", b.getString("content"));
		assertEquals("5", b.getString("persion"));
		r.findViewById(R.id.talk_item_button).performClick();
		// Logged out, the reply button starts the login screen. The start is recorded on main, the
		// tab's parent, not on talk.
		started(main, LandActivity.class);
		login("2", "second@example.com");
		r.findViewById(R.id.talk_item_button).performClick();
		assertEquals("23", started(talk, ReplayActivity.class).getStringExtra("id"));
	}

	@Test
	public void topicShowsItsExtrasAndPagesRepliesWithFloorsCountingDown() throws Exception {
		pagethreeActivity talk = AppRunner.tab(main, "THREE");
		ListView l = list(talk, R.id.talkindex_ls, 21);
		scrollToEnd(l);
		list(talk, R.id.talkindex_ls, 26);
		row(l, 24).findViewById(R.id.talk_item_layout).performClick();
		Activity detail = AppRunner.next(talk);
		assertEquals("如何拍好灯箱广告（1）", text(detail, R.id.talk_detail_text1));
		assertEquals("大家来聊聊如何拍好灯箱广告，欢迎留言。", text(detail, R.id.talk_detail_text2));
		assertEquals("23", text(detail, R.id.talk_detail_text3));

		ListView replies = list(detail, R.id.talk_detail_ls, 21);
		View r = row(replies, 0);
		assertEquals("test@example.com", text(r, R.id.talk_detail_item_text1));
		assertEquals("第23楼：说得很好，学习了。", text(r, R.id.talk_detail_item_text2));
		// Replies come newest first. The first row is floor 23, and the second page ends with
		// floor 1 at index 22, before the footer, for 24 entries.
		assertEquals("23楼", text(r, R.id.talk_detail_item_text3));
		AppRunner.failing(() -> scrollToEnd(replies));
		scrollToEnd(replies);
		list(detail, R.id.talk_detail_ls, 24);
		r = row(replies, 22);
		assertEquals("designer@example.com", text(r, R.id.talk_detail_item_text1));
		assertEquals("第1楼：说得很好，学习了。", text(r, R.id.talk_detail_item_text2));
		assertEquals("1楼", text(r, R.id.talk_detail_item_text3));

		detail.findViewById(R.id.talk_detail_button).performClick();
		started(main, LandActivity.class);
		login("2", "second@example.com");
		detail.findViewById(R.id.talk_detail_button).performClick();
		assertEquals("1", started(detail, ReplayActivity.class).getStringExtra("id"));
	}

	@Test
	public void replyIsSentThenShowsInTheTopicAndInMyTopics() {
		login("2", "second@example.com");
		pagethreeActivity talk = AppRunner.tab(main, "THREE");
		View r = row(list(talk, R.id.talkindex_ls, 21), 0);
		assertEquals("车身广告设计心得（25）", text(r, R.id.talk_item_text1));
		r.findViewById(R.id.talk_item_button).performClick();
		Activity replay = AppRunner.next(talk);
		replay.findViewById(R.id.top_replay_right).performClick();
		// An empty reply is refused with the replay_content toast, and the screen stays open for
		// the text set next.
		assertEquals(replay.getString(R.string.replay_content), ShadowToast.getTextOfLatestToast());
		((EditText) replay.findViewById(R.id.replay_text)).setText("第二用户路过，支持一下");
		replay.findViewById(R.id.top_replay_right).performClick();
		// The screen finishes only after the send completes, so the test waits for isFinishing to
		// turn true.
		assertTrue(AppRunner.waitFor(replay::isFinishing));
		assertEquals(replay.getString(R.string.replay_ok), ShadowToast.getTextOfLatestToast());

		r.findViewById(R.id.talk_item_layout).performClick();
		Activity detail = AppRunner.next(talk);
		// Three entries: the new reply on top at floor 2, one earlier reply, and the footer.
		View re = row(list(detail, R.id.talk_detail_ls, 3), 0);
		assertEquals("second@example.com", text(re, R.id.talk_detail_item_text1));
		assertEquals("第二用户路过，支持一下", text(re, R.id.talk_detail_item_text2));
		assertEquals("2楼", text(re, R.id.talk_detail_item_text3));

		pagefiveActivity user = AppRunner.tab(main, "FIVE");
		user.findViewById(R.id.user_talk_layout).performClick();
		Activity mine = AppRunner.next(user);
		ListView ml = (ListView) mine.findViewById(R.id.user_activat_ls);
		AppRunner.waitFor(() -> ml.getAdapter().getCount() > 1);
		assertEquals("车身广告设计心得（25）", text(row(ml, 0), R.id.user_talk_item_text1));
	}

	@Test
	public void refusedOrFailedReplyShowsWhyAndStaysOpen() throws Exception {
		login("999", "nobody@example.com");
		pagethreeActivity talk = AppRunner.tab(main, "THREE");
		row(list(talk, R.id.talkindex_ls, 21), 1).findViewById(R.id.talk_item_button).performClick();
		Activity replay = AppRunner.next(talk);
		((EditText) replay.findViewById(R.id.replay_text)).setText("hello");
		replay.findViewById(R.id.top_replay_right).performClick();
		// User 999 counts as logged in locally, so this toast comes from the reply request itself.
		assertEquals("请先登录", AppRunner.waitFor(ShadowToast::getTextOfLatestToast));

		// Both failing runs must show net_faile. withFailingServer clears toasts before each run,
		// so each wait sees a new toast.
		AppRunner.withFailingServer(() -> {
			replay.findViewById(R.id.top_replay_right).performClick();
			assertEquals(replay.getString(R.string.net_faile), AppRunner.waitFor(ShadowToast::getTextOfLatestToast));
		});
		assertFalse(replay.isFinishing());
	}
}
