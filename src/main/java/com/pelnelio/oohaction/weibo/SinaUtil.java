/*
 * Shares through the weibo framework's SinaWeibo platform and reports the outcome as a toast on
 * the given activity. send gets the platform object, sets a listener so success, error and cancel
 * each show their own string, and only then calls share, so the result reaches that listener.
 */
package com.pelnelio.oohaction.weibo;

import android.app.Activity;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.pelnelio.oohaction.R;

import java.util.HashMap;

public class SinaUtil {

	/** Shares the text and picture on Sina Weibo; type is not used. */
	public static void send(final Activity activity, String text, String imagePath, String type) {
		AbstractWeibo weibo = AbstractWeibo.getWeibo(activity, "SinaWeibo");
		weibo.setWeiboActionListener(new WeiboActionListener() {
			public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
				Toast.makeText(activity, R.string.send_sucess, Toast.LENGTH_SHORT).show();
			}

			public void onError(AbstractWeibo weibo, int action, Throwable t) {
				Toast.makeText(activity, R.string.send_failed, Toast.LENGTH_SHORT).show();
			}

			public void onCancel(AbstractWeibo weibo, int action) {
				Toast.makeText(activity, R.string.user_share_cancle, Toast.LENGTH_SHORT).show();
			}
		});
		weibo.share(text, imagePath);
	}
}
