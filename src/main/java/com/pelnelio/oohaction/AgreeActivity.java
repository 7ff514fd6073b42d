/*
 * Confirms a registration: the name and password arrive as extras from the registration screen,
 * and the register button sends them as a "user_register" request. A reply with "nErrCode":0
 * stores the returned uid and credentials in the shared Variable state, notifies
 * Variable.m_activity and closes the screen. Any other reply shows a toast and keeps the screen
 * open. Both the back button and the Back key reopen RegisteActivity with the same name and
 * password, so they are not lost.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeActivity extends Activity {

	private Context m_context;
	private Button m_back;
	private Button m_registe;
	private String m_name;
	private String m_password;
	private ProgressDialog pd;
	private NetTask mNetTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.agreeview);
		Bundle bunde = this.getIntent().getExtras();
		// The intent must carry extras; name and password are kept so they can be sent to the
		// server or handed back to RegisteActivity.
		m_name = bunde.getString("name");
		m_password = bunde.getString("password");
		m_context = this;
		pd = new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
		m_registe = (Button) this.findViewById(R.id.agree_regist_button);
		m_registe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upData();
			}
		});
		m_back = (Button) this.findViewById(R.id.agree_back_button);
		m_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StarRegistactivity();
			}
		});
	}
	/**
	 * Passes name and password forward, then finishes, so the activity is replaced instead of
	 * stacked.
	 */
	private void StarRegistactivity(){
		Intent seta = new Intent(AgreeActivity.this, RegisteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", m_name);
		bundle.putString("password", m_password);
		seta.putExtras(bundle);
		startActivity(seta);
		finish();
	}
	
	/**注册
	 * **/
	private void upData(){
		pd.show();
		// Cancels a pending request before starting another, so repeated taps leave only the
		// latest one able to report a result.
		if (mNetTask != null) {
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask();
		mNetTask.execute((Object[]) null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key down by returning to the registration screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				StarRegistactivity();
				break;
			}
		}
		// Returning true for Back stops the default handling, so the activity only closes through
		// StarRegistactivity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	class NetTask extends AsyncTask<Object, Integer, String> {

		private String m_url;
		private int m_num = 0;
		private boolean m_showlog = false;

		private NetTask() {
		}

		@Override
		protected String doInBackground(Object... params) {

			String type = "user_register";
			String key = Constant.getKey(type);
			//MD5
			String psw = Common.getmymd5(m_password);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("email",m_name);
				jsonObject.put("password", psw);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = jsonObject.toString();
			return HttpUtil.RequestGetData(type, key, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {

				pd.dismiss();
				
				String dialogstring = getString(R.string.net_faile);
				Toast.makeText(m_context, dialogstring,
						Toast.LENGTH_LONG).show();
			} else {

				pd.dismiss();

				// Success is found by the literal "nErrCode":0 text in the raw reply.
				if (result.indexOf("\"nErrCode\":0") >= 0) {//成功执行
					String temp;
					try {
						JSONObject jsonObj1 = new JSONObject(result);
						temp = jsonObj1.getJSONObject("nResult").getString("uid");
						// Shared login state for other screens: uid, name, plain password and the
						// logged-in flag are set before Variable.m_activity is told.
						Variable.user_id = temp;
						Variable.user_name = m_name;
						Variable.user_password = m_password;
						Variable.m_land_ok = true;
						Variable.m_activity.SetUsernewmessage();
					} catch (JSONException e) {
					}
					String dialogstring = getString(R.string.registe_ok);
					Toast.makeText(m_context, dialogstring,
							Toast.LENGTH_LONG).show();
					AgreeActivity.this.finish();
					
				} else if(result.indexOf("\"nErrCode\"") >= 0){//回传错误原因
					String temp = "";
					try {
						JSONObject jsonObj1 = new JSONObject(result);
						temp = jsonObj1.getString("nDescription");
						
					} catch (JSONException e) {
					}
					pd.dismiss();
					
					Toast.makeText(m_context, temp, Toast.LENGTH_LONG).show();
				}else//其它错误
				{
					pd.dismiss();
					
					String dialogstring = getString(R.string.net_faile);
					Toast.makeText(m_context, dialogstring,
							Toast.LENGTH_LONG).show();
				}

			}

		}

	}
}
