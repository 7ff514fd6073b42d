/*
 * Exercises the works tabs (list, search, rank and detail) under Robolectric. Rows are read back
 * through getView, and shown pictures are compared pixel by pixel with the server's files. Every
 * test starts as a guest on the main screen's "ONE" tab, whose own tabs open the list, search and
 * rank screens. Paging is driven by scrollToEnd, row content is read through texts as five fields
 * joined by '|', and toastAfter catches the toast that an action raises. Tests that seed their own
 * server restore AppRunner.host() before stopping that server.
 */
package com.pelnelio.oohaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnelio.oohaction.Image.ImageLoader;
import com.pelnelio.oohaction.adapter.ActionAdapter;
import com.pelnelio.oohaction.adapter.UserActivatAdapter;
import com.pelnelio.oohaction.adapter.UserWorksAdapter;
import com.pelnelio.oohaction.adapter.worksindexAdapter;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Variable;


import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ContestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorksTest {
	private pageMainActivity main;
	private PageoneActivity works;

	@Before
	public void setUp() {
		AppRunner.host();
		// The static login fields are cleared before the main screen is built, so it starts as a
		// guest.
		Variable.user_id = Variable.user_name = Variable.user_password = "";
		Variable.m_land_ok = false;
		main = Robolectric.buildActivity(pageMainActivity.class).setup().get();
		// The PageoneActivity in the main screen's ONE tab; the tests open its own tabs from it.
		works = AppRunner.tab(main, "ONE");
	}

	@Test
	public void worksListShowsRowsPagesOnAndOpensTheDetail() throws Exception {
		worksindexActivity index = AppRunner.tab(works, "ONE");
		// 20 works make a first page; getView with no view to recycle builds a fresh row to read.
		ListView list = rows(index, R.id.worksindex_ls, 20);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("绿色出行 01|李娜|11|40|上海视觉传达工作室", texts(row));
		ImageView picture = (ImageView) row.findViewById(R.id.works_index_item_image);
		assertTrue(AppRunner.waitFor(() -> shows(picture, "work2.png")));
		// The first scroll happens while the server fails; the second must still load the page,
		// taking the list to 40 rows, with row 20 the first of the new page.
		AppRunner.failing(() -> scrollToEnd(list));
		scrollToEnd(list);
		rows(index, R.id.worksindex_ls, 40);
		assertEquals("春节回家 21", title(list, 20));
		// A detached row from getView still carries its click handler, which starts the detail
		// with the work's id and title.
		row.findViewById(R.id.works_index_item_layout).performClick();
		Intent detail = shadowOf(index).getNextStartedActivity();
		assertEquals(WorksdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		assertEquals("绿色出行 01", detail.getStringExtra("title"));
	}

	@Test
	public void searchByTitleOrAuthorWithHintAndNoResult() {
		workssearchActivity search = AppRunner.tab(works, "TWO");
		// An empty query only toasts search_ok and opens no dialog.
		assertEquals(search.getString(R.string.search_ok), toastAfter(() -> search(search, "")));
		assertNull(ShadowDialog.getLatestDialog());
		search(search, "春节回家");
		ListView list = rows(search, R.id.workssearch_ls, 5);
		for (int i = 0; i < 5; i++) {
			assertTrue(title(list, i).startsWith("春节回家"));
		}
		// After workssearch_layout2 is clicked, the query is matched against the second field of
		// texts, which each of the 4 rows must hold.
		search.findViewById(R.id.workssearch_layout2).performClick();
		search(search, "杨帆");
		rows(search, R.id.workssearch_ls, 4);
		for (int i = 0; i < 4; i++) {
			assertTrue(texts(list.getAdapter().getView(i, null, list)).contains("|杨帆|"));
		}
		// A query with no match toasts search_fail and leaves only the one extra row.
		assertEquals(search.getString(R.string.search_fail), toastAfter(() -> search(search, "没有这个人")));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void searchPagesToTheLastRowAndStartsAgainFromPageOne() throws Exception {
		// 21 seeded works, so the search's first page holds 20 and the second page holds the last
		// one.
		StringBuilder seed = new StringBuilder("{\"works\":[");
		for (int i = 1; i <= 21; i++) {
			seed.append(i > 1 ? "," : "").append("{\"id\":\"" + i + "\",\"work_name\":\"海报 " + i
					+ "\",\"author\":\"甲\",\"organizational\":\"乙\",\"vote_count\":\"1\",\"wvote_count\":\"1\",\"is_active\":\"1\",\"work_pics\":[]}");
		}
		ContestServer other = AppRunner.seeded(seed.append("]}").toString());
		try {
			workssearchActivity search = AppRunner.tab(works, "TWO");
			search(search, "海报");
			ListView list = rows(search, R.id.workssearch_ls, 20);
			AppRunner.failing(() -> scrollToEnd(list));
			scrollToEnd(list);
			rows(search, R.id.workssearch_ls, 21);
			assertEquals("海报 21", title(list, 20));
			// Searching again drops the paged rows and starts from page one.
			search(search, "海报");
			rows(search, R.id.workssearch_ls, 20);
			assertEquals("海报 1", title(list, 0));
		} finally {
			AppRunner.host();
			other.stop();
		}
	}

	@Test
	public void badReplyOrNoServerShowsNetFaile() throws Exception {
		workssearchActivity search = AppRunner.tab(works, "TWO");
		search(search, "春节回家");
		ListView list = rows(search, R.id.workssearch_ls, 5);
		String netFaile = search.getString(R.string.net_faile);
		// withFailingServer makes the new search fail, which must raise net_faile.
		AppRunner.withFailingServer(() -> assertEquals(netFaile, toastAfter(() -> search(search, "海报"))));
		// the new search emptied the list, and the list knows it
		assertEquals(1, list.getCount());
	}

	@Test
	public void rankListsTheMostVotedFirst() {
		worksrankActivity rank = AppRunner.tab(works, "THREE");
		// Compares each row's vote field with the one above it across the first page, so the order
		// must be non-increasing.
		ListView list = rows(rank, R.id.worksindex_ls, 20);
		assertEquals("健康生活 34", title(list, 0));
		for (int i = 1; i < 20; i++) {
			assertTrue(votes(list, i - 1) >= votes(list, i));
		}
	}

	@Test
	public void detailShowsTheWorkAndMovesThroughItsPictures() throws Exception {
		worksindexActivity index = AppRunner.tab(works, "ONE");
		ListView list = rows(index, R.id.worksindex_ls, 20);
		// Deleting the cached copy of the first picture makes the detail fetch it again, which the
		// exists check below confirms.
		File first = cached("http://www.media-portal.example/pics/work2.png");
		first.delete();
		list.getAdapter().getView(0, null, list).findViewById(R.id.works_index_item_layout).performClick();
		WorksdetailActivity detail = (WorksdetailActivity) AppRunner.next(index);
		ImageView image = (ImageView) detail.findViewById(R.id.action_detail_image);
		assertTrue(AppRunner.waitFor(() -> shows(image, "work2.png")));
		assertTrue(first.exists());
		assertEquals("李娜", text(detail, R.id.action_detail_author_text1));
		assertEquals("上海视觉传达工作室", text(detail, R.id.action_detail_author_text2));
		assertEquals("第1号参赛作品：以绿色出行为主题的户外广告设计。", text(detail, R.id.action_detail_author_text3));
		// The work has two pictures: going back from the first and going on from the second both
		// toast, and going back to the first shows it at once, without waiting.
		assertEquals(detail.getString(R.string.workdetail_lasts_faile),
				toastAfter(() -> detail.findViewById(R.id.action_detail_last).performClick()));
		detail.findViewById(R.id.action_detail_next).performClick();
		assertTrue(AppRunner.waitFor(() -> shows(image, "work3.png")));
		assertEquals(detail.getString(R.string.workdetail_nexts_faile),
				toastAfter(() -> detail.findViewById(R.id.action_detail_next).performClick()));
		detail.findViewById(R.id.action_detail_last).performClick();
		assertTrue(shows(image, "work2.png"));
	}

	@Test
	public void voteFromListAndDetail() throws Exception {
		worksindexActivity index = AppRunner.tab(works, "ONE");
		ListView list = rows(index, R.id.worksindex_ls, 20);
		// Two scrolls load a third page, whose arrival is shown by more than 41 rows; row 44 lies
		// on it.
		scrollToEnd(list);
		rows(index, R.id.worksindex_ls, 40);
		scrollToEnd(list);
		AppRunner.waitFor(() -> list.getAdapter().getCount() > 41);
		assertEquals("城市之光 45", title(list, 44));
		// Setting the static fields logs user 2 in without the login screen.
		Variable.user_id = "2";
		Variable.user_name = "第二用户";
		assertEquals(index.getString(R.string.vote_ok), toastAfter(() -> voteButton(list, 44).performClick()));
		// After the vote the row is read again from a new view, which shows the changed counts.
		assertEquals("城市之光 45|杨帆|2|20|北京广告设计学院", texts(list.getAdapter().getView(44, null, list)));
		// A second vote by the same user is refused with this message.
		assertEquals("您已经投过票了", toastAfter(() -> voteButton(list, 44).performClick()));

		// The detail is built straight from an intent carrying id and title, and the test waits
		// until its author field has loaded.
		Intent intent = new Intent(main, WorksdetailActivity.class).putExtra("id", "44").putExtra("title", "科技未来 44");
		WorksdetailActivity detail = Robolectric.buildActivity(WorksdetailActivity.class, intent).setup().get();
		AppRunner.waitFor(() -> "陈静".equals(text(detail, R.id.action_detail_author_text1)));
		View vote = detail.findViewById(R.id.works_detail_tuopiao_button);
		assertEquals(detail.getString(R.string.vote_ok), toastAfter(() -> vote.performClick()));
		assertEquals("您已经投过票了", toastAfter(() -> vote.performClick()));

		// Clearing the fields logs out; main's queue of started activities is emptied first, so
		// each check below sees only the LandActivity that its own click started.
		Variable.user_id = Variable.user_name = "";
		shadowOf(main).clearNextStartedActivities();
		vote.performClick();
		assertEquals(LandActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		voteButton(list, 44).performClick();
		assertEquals(LandActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recycledRowsShowTheirOwnPictureAfterALateLoad() {
		worksindexActivity index = AppRunner.tab(works, "ONE");
		ImageLoader loader = ImageLoader.GetObject(index);
		int[] pictures = { R.id.works_index_item_image, R.id.user_acitvat_item_image, R.id.action_item_layout1, R.id.user_work_item_image1 };
		for (int k = 0; k < pictures.length; k++) {
			// The nanoTime query strings make fresh URLs on every pass, so no picture is already
			// in the loader's cache.
			String a = "http://www.works-host.example/pics/work1.png?" + System.nanoTime();
			String b = "http://www.works-host.example/pics/work3.png?" + System.nanoTime();
			List<worksListBean> beans = new ArrayList<worksListBean>();
			// The first two adapters show one bean per row and the others two, so a and b are
			// padded with empty beans to put a in row 0 and b in row 1.
			for (String url : k < 2 ? new String[] { a, b } : new String[] { a, "", b, "" }) {
				worksListBean bean = new worksListBean();
				bean.Setimageurl(url);
				beans.add(bean);
			}
			BaseAdapter adapter = k == 0 ? new worksindexAdapter(index, index, beans) : k == 1 ? new UserWorksAdapter(index, index, beans)
					: k == 2 ? new ActionAdapter(index, index, beans, false, false) : new UserActivatAdapter(index, index, beans);
			ListView parent = new ListView(index);
			// Row 1 is bound first and b loads fully; a new row for position 0 then starts loading
			// a and is recycled for position 1 before a arrives, so the late load of a must not
			// replace b.
			adapter.getView(1, null, parent);
			loaded(loader, b);
			View row = adapter.getView(0, null, parent);
			adapter.getView(1, row, parent);
			loaded(loader, a);
			View picture = row.findViewById(pictures[k]);
			// ActionAdapter shows its picture as the view's background rather than as an ImageView
			// drawable; assertSame demands the loader's own cached drawable for b.
			assertSame(loader.loadNetDrawable(b, null), k == 2 ? picture.getBackground() : ((ImageView) picture).getDrawable());
		}
	}

	/** Waits until the loader holds url's picture and has handed it on. */
	private static void loaded(ImageLoader loader, String url) {
		// Reads the loader's private cache map and thread pool by name, so renaming those fields
		// breaks this helper; once the picture is cached and no task is running, idling the main
		// looper delivers what the tasks posted.
		Map<String, ?> cache = ReflectionHelpers.getField(loader, "m_cache");
		ThreadPoolExecutor pool = ReflectionHelpers.getField(loader, "m_pool");
		AppRunner.waitFor(() -> cache.containsKey(url) && pool.getActiveCount() == 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void contestPictureOpensTheContestPage() {
		works.findViewById(R.id.goingimage).performClick();
		WebViewActivity web = (WebViewActivity) AppRunner.next(works);
		assertEquals(web.getString(R.string.main_title6), text(web, R.id.top_webview_title));
	}

	private static ListView rows(android.app.Activity activity, int listId, int n) {
		ListView list = (ListView) activity.findViewById(listId);
		// Waits for n items plus one extra row, then asserts the count again so that a timeout
		// fails with the real number.
		AppRunner.waitFor(() -> list.getAdapter().getCount() == n + 1);
		assertEquals(n + 1, list.getAdapter().getCount());
		return list;
	}

	/** Scrolls the footer into view and stops, as a finger would. */
	private static void scrollToEnd(ListView list) {
		// Selecting the last position brings the footer into view; the test waits for layout to
		// show it, then calls the list's scroll listener with the idle state itself, since
		// setSelection reports no scroll state.
		list.setSelection(list.getCount() - 1);
		AppRunner.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void search(workssearchActivity search, String what) {
		((EditText) search.findViewById(R.id.etSearch)).setText(what);
		search.findViewById(R.id.btSearch).performClick();
	}

	private static String toastAfter(Runnable action) {
		// Counting toasts, rather than comparing text, still catches a toast whose text equals
		// that of the previous one.
		int n = ShadowToast.shownToastCount();
		action.run();
		AppRunner.waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String texts(View row) {
		// In this order, a row of the list splits into title, the name the author search matches,
		// two counts and the organizational text.
		int[] ids = { R.id.works_index_item_text1, R.id.works_index_item_text2, R.id.works_index_item_texts4,
				R.id.works_index_item_texts5, R.id.works_index_item_text3 };
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
		}
		return s.toString();
	}

	private static String title(ListView list, int i) {
		// Field 0 of texts is the title.
		return texts(list.getAdapter().getView(i, null, list)).split("\\|")[0];
	}

	private static int votes(ListView list, int i) {
		// Field 3, from the texts5 view, is parsed as the vote count; anything but digits there
		// throws NumberFormatException.
		return Integer.parseInt(texts(list.getAdapter().getView(i, null, list)).split("\\|")[3]);
	}

	private static View voteButton(ListView list, int i) {
		// Builds a fresh row on every call; its button still acts on item i.
		return list.getAdapter().getView(i, null, list).findViewById(R.id.works_index_item_button);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static File cached(String url) {
		// Pictures are cached in external storage under bailingooh, named by Common.getmymd5 of
		// their url plus .jpg.
		return new File(Environment.getExternalStorageDirectory(), "bailingooh/" + Common.getmymd5(url) + ".jpg");
	}

	private static boolean shows(ImageView image, String name) {
		// True only for a BitmapDrawable whose pixels match a fresh decode of the server's
		// picture; a drawable of any other class gives false.
		return image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/server/pics/" + name));
	}
}
