// Stand-in for the Tencent Weibo SDK's OAuthV1: carries the authorised account (nickname and openid).
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

public class OAuthV1 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nick;
	private String openid;

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
