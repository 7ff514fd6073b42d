// Stand-in for the Tencent Weibo SDK's authorisation screen: authorises the account named by the setting oohaction.tencent.account ("nickname:openid") and returns result 1 with the filled "oauth"; with none set it returns RESULT_CANCELED.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv1.OAuthV1;

public class OAuthV1AuthorizeWebView extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String account = System.getProperty("oohaction.tencent.account");
		if (account == null || account.length() == 0) {
			setResult(RESULT_CANCELED);
		} else {
			OAuthV1 oauth = (OAuthV1) getIntent().getSerializableExtra("oauth");
			if (oauth == null) {
				oauth = new OAuthV1();
			}
			int i = account.lastIndexOf(':');
			oauth.setNick(i < 0 ? account : account.substring(0, i));
			oauth.setOpenid(i < 0 ? account : account.substring(i + 1));
			Intent data = new Intent();
			data.putExtra("oauth", oauth);
			setResult(1, data);
		}
		finish();
	}
}
