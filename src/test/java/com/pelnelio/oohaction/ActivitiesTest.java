/*
 * Robolectric tests for the activities tab, activity detail, camera, publish and share screens,
 * run against the server AppRunner provides and reading results from views, toasts, started
 * intents and files. setUp resets the login statics, points temp at the photo file these screens
 * share under external storage and empties the recorded shares; tearDown clears the account
 * properties the share test sets. Native graphics mode lets decoded pictures keep real sizes,
 * which width reads back. Helpers wait for background loads, open the detail screen with fixed
 * extras, start a camera preview and fire a list's scroll listener at its end.
 */
package com.pelnelio.oohaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;

import com.pelnelio.oohaction.camera.DensityUtil;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;
import com.pelnelio.oohaction.view.ViewFlow;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ContestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesTest {
	/**
	 * The user id that owns the published photos and whose saved login the first test checks.
	 */
	private static final String DESIGNER = "3";
	/**
	 * The photo the camera writes and the publish and share screens read.
	 */
	private File temp;

	/** The device camera, giving a real picture. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		@RealObject
		Camera real;

		/**
		 * Answers only the jpeg callback, with the bytes of photo(); the shutter and raw callbacks
		 * are never called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(photo(), real);
		}
	}

	@Before
	public void setUp() {
		AppRunner.host();
		// The chained assignment empties all three fields.
		Variable.user_id = Variable.user_name = Variable.user_password = "";
		Variable.m_land_ok = false;
		temp = new File(Environment.getExternalStorageDirectory(), "bailingooh/temp.jpg");
		// SHARED holds one entry per share, as platform, text and image path.
		AbstractWeibo.SHARED.clear();
	}

	@After
	public void tearDown() {
		System.clearProperty("oohaction.sina.account");
		System.clearProperty("oohaction.tencent.account");
	}

	@Test
	public void activitiesTabShowsBannersAndActivitiesAndSavesLoginOnExit() throws Exception {
		pageMainActivity main = Robolectric.buildActivity(pageMainActivity.class).setup().get();
		Variable.user_id = DESIGNER;
		pagetwoActivity two = AppRunner.tab(main, "TWO");
		ListView list = (ListView) two.findViewById(R.id.action_ls);
		// List counts include the footer: three activities make two rows of two cells plus the
		// footer.
		await(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("城市街景摄影活动", text(row, R.id.action_item_text1));
		assertEquals("地铁广告随手拍", text(row, R.id.action_item_text2));
		// The second row holds only the third activity, so its right cell is hidden.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.action_item_layout2).getVisibility());
		// A cell click opens the detail with id, picture url, title and a true log flag.
		row.findViewById(R.id.action_item_layout2).performClick();
		assertDetail(shadowOf(two).getNextStartedActivity(), "2", "地铁广告随手拍");
		// With every activity loaded, reaching the end starts no load, so the spinner stays
		// hidden.
		scrollToEnd(list);
		assertEquals(View.INVISIBLE, two.findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		ViewFlow flow = (ViewFlow) two.findViewById(R.id.viewflow);
		// Waits until the banner adapter is the tab's own inner class holding three pages.
		await(() -> flow.getAdapter().getClass().getEnclosingClass() == pagetwoActivity.class
				&& flow.getAdapter().getCount() == 3);
		for (int i = 1; i <= 3; i++) {
			String url = "http://www.images.example/pics/act" + i + ".png";
			// Each banner picture is cached beside temp under the md5 of its url.
			assertTrue(new File(temp.getParentFile(), Common.getmymd5(url) + ".jpg").exists());
		}
		// The banner starts at position 1 and auto flow moves it one page within 4.5 s of
		// main-looper time.
		assertEquals(1, flow.getSelectedItemPosition());
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		assertEquals(2, flow.getSelectedItemPosition());
		flow.getSelectedView().findViewById(R.id.imgView).performClick();
		assertDetail(shadowOf(two).getNextStartedActivity(), "3", "户外大牌创意秀");

		// Confirming the exit saves the user id into the oohbailing preferences.
		two.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(two.isFinishing());
		assertEquals(DESIGNER, main.getSharedPreferences("oohbailing", Context.MODE_PRIVATE).getString("userid", null));
	}

	@Test
	public void activitiesTabLeavesOutABannerThatIsNoPictureAndPagesOnAfterAFailure() throws Exception {
		StringBuilder acts = new StringBuilder("{\"activities\":[");
		for (int i = 1; i <= 21; i++) {
			// Activity 1 points at a file that is no picture: the banner holds 20 of the 21, while
			// the list's first page shows 20 activities as 10 rows plus the footer.
			String pic = i == 1 ? "download/app.apk" : "pics/act" + (i % 3 + 1) + ".png";
			acts.append(i > 1 ? "," : "").append("{\"id\":\"" + i + "\",\"title\":\"活动 " + i
					+ "\",\"img\":\"" + pic + "\",\"bigimg\":\"" + pic + "\"}");
		}
		ContestServer other = AppRunner.seeded(acts.append("]}").toString());
		try {
			pageMainActivity main = Robolectric.buildActivity(pageMainActivity.class).setup().get();
			pagetwoActivity two = AppRunner.tab(main, "TWO");
			ViewFlow flow = (ViewFlow) two.findViewById(R.id.viewflow);
			await(() -> flow.getAdapter().getClass().getEnclosingClass() == pagetwoActivity.class
					&& flow.getAdapter().getCount() == 20);
			ListView list = (ListView) two.findViewById(R.id.action_ls);
			await(() -> list.getAdapter().getCount() == 11);
			// The first end-of-list load fails; the next scroll must ask for the same page and add
			// row 11 holding activity 21.
			AppRunner.failing(() -> scrollToEnd(list));
			scrollToEnd(list);
			await(() -> list.getAdapter().getCount() == 12);
			assertEquals("活动 21", text(list.getAdapter().getView(10, null, list), R.id.action_item_text1));
		} finally {
			// The default host is restored before the seeded server stops.
			AppRunner.host();
			other.stop();
		}
	}

	@Test
	public void activityDetailPagesThePhotosPublishedForIt() throws Exception {
		// Publishes 21 photos through HttpUtil.UpDataimage, each reply carrying error code 0.
		putPhoto();
		for (int i = 1; i <= 21; i++) {
			String reply = HttpUtil.UpDataimage("add_act_img", Constant.getKey("add_act_img"),
					"{\"name\":\"p" + i + "\",\"aid\":\"4\",\"uid\":\"" + DESIGNER + "\"}");
			assertTrue(reply, reply.contains("\"nErrCode\":0"));
		}
		ActiondetailActivity detail = detail("2", true);
		assertEquals("地铁广告随手拍", ((TextView) detail.findViewById(R.id.action_detail_title_text)).getText().toString());
		View top = detail.findViewById(R.id.action_detail_image);
		ImageView picture = (ImageView) detail.findViewById(R.id.action_detail_imgView3);
		// Either the header background or the picture view must get the decoded 64-pixel picture.
		await(() -> width(top.getBackground()) == 64 || width(picture.getDrawable()) == 64);

		ListView list = (ListView) detail.findViewById(R.id.action_detail_ls);
		// Photos come newest first, two per row, so p21 and p20 lead.
		await(() -> list.getAdapter().getCount() == 11);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("p21", text(row, R.id.action_item_text1));
		assertEquals("p20", text(row, R.id.action_item_text2));
		View cell = row.findViewById(R.id.action_item_layout1);
		await(() -> width(cell.getBackground()) == 64);

		// After a failed load the next scroll shows the spinner and brings in more rows; the last
		// item, in whichever cell it lands, must carry the expected title.
		AppRunner.failing(() -> scrollToEnd(list));
		scrollToEnd(list);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		await(() -> list.getAdapter().getCount() > 11);
		// Minus one for the footer.
		int rows = list.getAdapter().getCount() - 1;
		View last = list.getAdapter().getView(rows - 1, null, list);
		boolean pair = last.findViewById(R.id.action_item_layout2).getVisibility() == View.VISIBLE;
		assertEquals("站台灯箱", text(last, pair ? R.id.action_item_text2 : R.id.action_item_text1));
		// Once everything is loaded, scrolling to the end leaves the spinner hidden.
		scrollToEnd(list);
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		// The top right button opens the camera tool; with log false it is hidden.
		detail.findViewById(R.id.top_action_detail_right).performClick();
		assertEquals(CannertoolActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.INVISIBLE, detail("2", false).findViewById(R.id.top_action_detail_right).getVisibility());
	}

	@Test
	@Config(shadows = PictureCamera.class)
	public void takingPartPhotographsIntoThePublishScreen() throws Exception {
		pageMainActivity main = Robolectric.buildActivity(pageMainActivity.class).setup().get();
		pagetwoActivity two = AppRunner.tab(main, "TWO");
		two.findViewById(R.id.main_action_button).performClick();
		Activity tool = AppRunner.next(two);
		tool.findViewById(R.id.tools1_layout).performClick();
		CannerviewActivity screen = (CannerviewActivity) AppRunner.next(tool);
		// preview fires the surface callbacks by hand and returns the camera the screen opened.
		Camera camera = preview(screen);
		FocusRectangle focus = (FocusRectangle) screen.findViewById(R.id.focus_rectangle);
		// The shutter starts autofocus with a 200 dp focusing frame; success shrinks it to 100 dp,
		// writes the picture to temp byte for byte and opens the publish screen.
		screen.findViewById(R.id.scanner_btnOk).performClick();
		assertEquals(DensityUtil.dip2px(screen, 200), focus.getLayoutParams().width);
		assertEquals(R.drawable.ic_focus_focusing, shadowOf(focus.getBackground()).getCreatedFromResId());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(DensityUtil.dip2px(screen, 100), focus.getLayoutParams().width);
		assertEquals(R.drawable.ic_focus_focused, shadowOf(focus.getBackground()).getCreatedFromResId());
		assertArrayEquals(photo(), Files.readAllBytes(temp.toPath()));
		FabuActivity fabu = (FabuActivity) AppRunner.next(screen);
		assertTrue(screen.isFinishing());
		assertEquals(64, width(fabu.findViewById(R.id.fabu_image).getBackground()));

		CannerviewActivity again = Robolectric.buildActivity(CannerviewActivity.class).setup().get();
		camera = preview(again);
		focus = (FocusRectangle) again.findViewById(R.id.focus_rectangle);
		again.findViewById(R.id.scanner_btnOk).performClick();
		// A failed autofocus shows the failed drawable.
		shadowOf(camera).invokeAutoFocusCallback(false, camera);
		assertEquals(R.drawable.ic_focus_failed, shadowOf(focus.getBackground()).getCreatedFromResId());
	}

	@Test
	public void publishingSendsThePhotoToTheActivityAndTheUsersActivities() throws Exception {
		putPhoto();
		Variable.user_id = DESIGNER;
		FabuActivity fabu = Robolectric.buildActivity(FabuActivity.class).setup().get();
		assertEquals(64, width(fabu.findViewById(R.id.fabu_image).getBackground()));
		ListView tags = (ListView) fabu.findViewById(R.id.fabu_ls);
		await(() -> tags.getAdapter().getCount() == 2);
		View row = tags.getAdapter().getView(0, null, tags);
		assertEquals("街景", text(row, R.id.biaoqian_text1));
		assertEquals("地铁", text(row, R.id.biaoqian_text3));
		row = tags.getAdapter().getView(1, null, tags);
		assertEquals("大牌", text(row, R.id.biaoqian_text2));
		// Reusing row 0's view for row 1 must hide the third cell, which row 1 does not fill.
		View reused = tags.getAdapter().getView(1, tags.getAdapter().getView(0, null, tags), tags);
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.biaoqian_text3).getVisibility());

		View send = fabu.findViewById(R.id.top_fabu_right);
		// Sending checks the title first and then a tag; clicking a tag copies it into fabu_text2.
		send.performClick();
		assertEquals(fabu.getString(R.string.send_edit_faile), ShadowToast.getTextOfLatestToast());
		// nanoTime keeps the title unique, so it can be found at the top of the detail list.
		String title = "楼顶新画面" + System.nanoTime();
		((EditText) fabu.findViewById(R.id.fabu_deit_text)).setText(title);
		send.performClick();
		assertEquals(fabu.getString(R.string.send_biaoqian_faile), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.biaoqian_text2).performClick();
		assertEquals("大牌", text(fabu.getWindow().getDecorView(), R.id.fabu_text2));
		send.performClick();
		await(() -> fabu.isFinishing());
		assertEquals(fabu.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());

		// The new photo heads activity 3's detail, and that activity heads the user's own list.
		ListView photos = (ListView) detail("3", true).findViewById(R.id.action_detail_ls);
		await(() -> photos.getAdapter().getCount() > 1);
		assertEquals(title, text(photos.getAdapter().getView(0, null, photos), R.id.action_item_text1));
		Activity mine = Robolectric.buildActivity(UserActivatActivity.class).setup().get();
		ListView my = (ListView) mine.findViewById(R.id.user_activat_ls);
		await(() -> my.getAdapter().getCount() > 1);
		assertEquals("户外大牌创意秀", text(my.getAdapter().getView(0, null, my), R.id.action_item_text2));
	}

	@Test
	public void sharingHandsTextAndPhotoToSinaAndTencent() throws Exception {
		putPhoto();
		FabuActivity fabu = Robolectric.buildActivity(FabuActivity.class).setup().get();
		// Without a Sina account the share fails and records nothing; with one it records
		// SinaWeibo, non-empty text and the temp path.
		fabu.findViewById(R.id.fabuview_fenxiang_sina).performClick();
		await(() -> fabu.getString(R.string.send_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AbstractWeibo.SHARED.isEmpty());

		System.setProperty("oohaction.sina.account", "tester:42");
		fabu.findViewById(R.id.fabuview_fenxiang_sina).performClick();
		await(() -> fabu.getString(R.string.send_sucess).equals(ShadowToast.getTextOfLatestToast()));
		String[] shared = AbstractWeibo.SHARED.get(0);
		assertEquals("SinaWeibo", shared[0]);
		assertTrue(shared[1].length() > 0);
		assertEquals(temp.getPath(), shared[2]);

		System.setProperty("oohaction.tencent.account", "qq:7");
		// Tencent first asks for authorisation with request code 1; handing the web view's result
		// back makes the screen share with empty text.
		fabu.findViewById(R.id.fabuview_fenxiang_tend).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(fabu).getNextStartedActivityForResult();
		assertEquals(1, ask.requestCode);
		Activity auth = Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, ask.intent).setup().get();
		shadowOf(fabu).receiveResult(ask.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertArrayEquals(new String[] { "TencentWeibo", "", temp.getPath() }, AbstractWeibo.SHARED.get(1));
	}

	@Test
	public void failuresShowTheServersReasonOrNetFaile() throws Exception {
		putPhoto();
		FabuActivity fabu = Robolectric.buildActivity(FabuActivity.class).setup().get();
		ListView tags = (ListView) fabu.findViewById(R.id.fabu_ls);
		await(() -> tags.getAdapter().getCount() == 2);
		tags.getAdapter().getView(0, null, tags).findViewById(R.id.biaoqian_text1).performClick();
		((EditText) fabu.findViewById(R.id.fabu_deit_text)).setText("无人登录");
		// Publishing while logged out shows the server's own reason and stays open; an unknown
		// activity id shows its reason the same way.
		fabu.findViewById(R.id.top_fabu_right).performClick();
		await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fabu.isFinishing());
		detail("99", true);
		await(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));

		// Under a failing server both the tab and the detail fall back to the network failure
		// string.
		String netFaile = fabu.getString(R.string.net_faile);
		pageMainActivity main = Robolectric.buildActivity(pageMainActivity.class).setup().get();
		AppRunner.withFailingServer(() -> {
			AppRunner.tab(main, "TWO");
			assertEquals(netFaile, AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast()));
		});
		AppRunner.withFailingServer(() -> {
			detail("1", true);
			assertEquals(netFaile, AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast()));
		});
	}

	/**
	 * Fails the test unless AppRunner.waitFor reports the condition as met.
	 */
	private static void await(java.util.function.Supplier<Boolean> what) {
		assertTrue(AppRunner.waitFor(what));
	}

	private static int width(Drawable d) {
		// Anything but a bitmap counts as width 0, so an unset drawable fails the 64-pixel checks.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	private static byte[] photo() {
		try {
			// Read relative to the directory the tests run in.
			return Files.readAllBytes(Paths.get("stubs/server/pics/photo1.png"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void putPhoto() throws Exception {
		// The folder is created first so the screens find a photo at temp.
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), photo());
	}

	private static ActiondetailActivity detail(String id, boolean log) {
		// The explicit class name ties the intent to the app's package.
		Intent intent = new Intent().setClassName("com.pelnelio.oohaction", ActiondetailActivity.class.getName())
				.putExtra("id", id).putExtra("url", "http://www.images.example/pics/act2.png")
				.putExtra("title", "地铁广告随手拍").putExtra("log", log);
		return Robolectric.buildActivity(ActiondetailActivity.class, intent).setup().get();
	}

	private static void assertDetail(Intent intent, String id, String title) {
		assertEquals(ActiondetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
		assertEquals("http://www.images.example/pics/act" + id + ".png", intent.getStringExtra("url"));
		assertEquals(title, intent.getStringExtra("title"));
		assertTrue(intent.getBooleanExtra("log", false));
	}

	private static Camera preview(CannerviewActivity screen) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
				.extract(screen.findViewById(R.id.ls_camerview))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
		// mCamera is read by reflection; its preview must run on the fake holder.
		Camera camera = ReflectionHelpers.getField(screen, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		return camera;
	}

	private static void scrollToEnd(ListView list) {
		// A 20000-pixel height lays out every row and the footer, so the listener's end check
		// holds; calling the listener directly stands for the scroll coming to rest.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
