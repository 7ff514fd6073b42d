// Stand-in for the ShareSDK framework's AbstractWeibo: signs in with the account named by the setting oohaction.sina.account / oohaction.tencent.account ("nickname:id") and records shares in SHARED.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AbstractWeibo {
	/** Every share made: {platform, text, imagePath}. */
	public static final List<String[]> SHARED = Collections.synchronizedList(new ArrayList<String[]>());

	private final String name;
	private boolean valid = false;
	private WeiboActionListener listener;

	private AbstractWeibo(String name) {
		this.name = name;
	}

	/**
	 * Does nothing here, unlike ShareSDK's initSDK, which sets up the SDK before any platform is
	 * used.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static AbstractWeibo getWeibo(Context context, String name) {
		if ("SinaWeibo".equals(name) || "TencentWeibo".equals(name)) {
			return new AbstractWeibo(name);
		}
		return null;
	}

	public boolean isValid() {
		return valid;
	}

	public void removeAccount() {
		valid = false;
	}

	public void setWeiboActionListener(WeiboActionListener l) {
		listener = l;
	}

	/** {nickname, id} from the setting, or null when none is set. */
	private String[] account() {
		String s = System.getProperty("SinaWeibo".equals(name) ? "oohaction.sina.account"
				: "oohaction.tencent.account");
		if (s == null || s.length() == 0) {
			return null;
		}
		int i = s.lastIndexOf(':');
		return i < 0 ? new String[] { s, s } : new String[] { s.substring(0, i), s.substring(i + 1) };
	}

	public void showUser(String user) {
		String[] account = account();
		if (account == null) {
			report(null, new Throwable("no " + name + " account"));
			return;
		}
		valid = true;
		HashMap<String, Object> res = new HashMap<String, Object>();
		if ("SinaWeibo".equals(name)) {
			res.put("name", account[0]);
			res.put("id", account[1]);
		} else {
			res.put("nick", account[0]);
			res.put("openid", account[1]);
		}
		report(res, null);
	}

	/**
	 * Publishes nothing, unlike ShareSDK, which posts to the platform; here the share is only
	 * appended to SHARED and reported as complete.
	 */
	public void share(String text, String imagePath) {
		if (account() == null) {
			report(null, new Throwable("no " + name + " account"));
			return;
		}
		SHARED.add(new String[] { name, text, imagePath });
		report(new HashMap<String, Object>(), null);
	}

	private void report(final HashMap<String, Object> res, final Throwable t) {
		final WeiboActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (t != null) {
					l.onError(AbstractWeibo.this, 0, t);
				} else {
					l.onComplete(AbstractWeibo.this, 0, res);
				}
			}
		});
	}
}
