/*
 * Calls HttpUtil directly against the local server: GetPhoto5 saves a picture into the cache
 * folder, and RequestGetData1 sends an action along with a key.
 */
package com.pelnelio.oohaction.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelnelio.oohaction.AppRunner;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private File cache;

	@Before
	public void setUp() {
		AppRunner.host();
		cache = new File(Environment.getExternalStorageDirectory(), "bailingooh");
	}

	@Test
	public void picturesArriveInTheDownloadCache() throws Exception {
		String url = "http://www.images.example/pics/act1.png";
		// The bytes are stored unchanged under the given .jpg name, even though the url names a
		// png.
		String name = Common.getmymd5(url) + ".jpg";
		assertEquals("ok", HttpUtil.GetPhoto5(url, name));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/pics/act1.png").toPath()),
				Files.readAllBytes(new File(cache, name).toPath()));
	}

	@Test
	public void emptyUrlOrFailingServerGivesNullAndNoFile() {
		// An empty or unknown url returns null and must leave no file behind.
		assertNull(HttpUtil.GetPhoto5("", "empty.jpg"));
		assertNull(HttpUtil.GetPhoto5("http://www.images.example/pics/none.png", "none.jpg"));
		assertFalse(new File(cache, "empty.jpg").exists());
		assertFalse(new File(cache, "none.jpg").exists());
	}

	@Test
	public void requestsCarryTheKeyTheServerChecks() {
		// The server answers nErrCode 0 only for a key made for the same action; another action's
		// key gets 1.
		String reply = HttpUtil.RequestGetData1("get_activity", Constant.getKey("get_activity"));
		assertTrue(reply, reply.startsWith("{\"nErrCode\":0"));
		reply = HttpUtil.RequestGetData1("get_activity", Constant.getKey("get_act_list"));
		assertTrue(reply, reply.startsWith("{\"nErrCode\":1"));
	}
}
