/*
 * Tencent Weibo sharing takes two steps. requestToken starts the authorisation web view carrying a
 * fresh OAuthV1 under the extra "oauth"; once the caller gets the result, send hands the text and
 * image path to the framework's TencentWeibo platform.
 */
package com.pelnelio.oohaction.weibo;

import android.app.Activity;
import android.content.Intent;

import cn.sharesdk.framework.AbstractWeibo;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

public class TencentUtil {

	/** Opens the authorisation screen; it answers the activity's onActivityResult with request 1. */
	public static void requestToken(Activity activity) {
		Intent intent = new Intent(activity, OAuthV1AuthorizeWebView.class);
		intent.putExtra("oauth", new OAuthV1());
		activity.startActivityForResult(intent, 1);
	}

	/** Posts the text and picture on Tencent Weibo for the authorised account. */
	public static void send(OAuthV1 oauth, String text, String imagePath) {
		AbstractWeibo.getWeibo(null, "TencentWeibo").share(text, imagePath);
	}
}
