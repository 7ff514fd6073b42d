/*
 * Signs a user in, either with an email and password or with a Sina or Tencent Weibo account
 * through ShareSDK. The login button checks the form and runs NetTask, which sends a "user_login"
 * request. Each Weibo button goes through onClick and getWeibo to a ShareSDK profile request. Its
 * onComplete stores the nickname and uid and posts to the handler, so handleMessage starts
 * NetTask1 with a "user_other_register" request. Both tasks share the progress dialog pd. On
 * success each writes the signed-in user into the static Variable fields, calls
 * Variable.m_activity.SetUsernewmessage() and closes this screen.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LandActivity extends Activity implements Callback, OnClickListener, WeiboActionListener{
	private NetTask  mNetTask; 
	private EditText m_user ;
	private EditText m_password;
	private Button   m_land ;
	private Button   m_registe;
	private Button   m_back;
	private Button   m_sina_button;
	private Button   m_tencent_button;
	private Context m_context;
	/**
	 * Platform of the current third-party login: 1 for Sina, 2 for Tencent and 0 before any Weibo
	 * button is pressed. getWeibo sets it, and onComplete and NetTask1 read it.
	 */
	private int    mTyepe = 0;
	
	private NetTask1 mNetTask1;
	/**
	 * Filled by onComplete from the platform profile and sent by NetTask1; after a successful
	 * sign-in they become Variable.user_name and Variable.user_password.
	 */
	private String   m_nickname ="";
	private String   m_uid="";

	/**
	 * One dialog shared by both tasks; each onPostExecute dismisses it on every branch.
	 */
	private ProgressDialog pd;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.landedview);
		m_context=this;
		pd=new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
		
		m_user=(EditText) findViewById(R.id.land_user_text);
		m_password=(EditText) findViewById(R.id.land_password_text);
		
		m_land =(Button) findViewById(R.id.land_land_button);
		m_land.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				// A non-email address stops here with a toast, before any network work starts.
				if(!Common.isEmail(m_user.getText().toString())){
					String dialogstring = getString( R.string.email_error);
					Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
					return;
				}
				// Length is counted in characters and must lie in 6..20 inclusive, so 5 characters
				// are rejected and 20 are accepted.
				if(m_password.length()<6||m_password.length()>20){
					String dialogstring = getString( R.string.password_error1);
					Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
					return;
				}
				SetHidesoftkey();
				upData();

			}
			
		});
		
		m_registe =(Button) findViewById(R.id.land_rigist_button);
		m_registe.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Opens registration with empty name and password extras and finishes this screen,
				// so it is no longer on the back stack.
				Intent seta=new Intent( LandActivity.this, RegisteActivity.class);
				Bundle bundle=new Bundle();	      
				bundle.putString("name", "");
				bundle.putString("password", "");
				seta.putExtras(bundle);
				startActivity( seta );
				finish();
			}
		});
		
		m_back =(Button) findViewById(R.id.top_land_left);
		m_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_sina_button =(Button) findViewById(R.id.land_sina_button);
		m_tencent_button =(Button) findViewById(R.id.land_tencent_button);
		m_sina_button.setOnClickListener(this);
		m_tencent_button.setOnClickListener(this);
		
		// Paired with stopSDK in onDestroy; getWeibo needs the SDK started.
		AbstractWeibo.initSDK(this);
        // Built on the main thread, so messages posted from onComplete are handled by
        // handleMessage on the UI thread.
        handler=new Handler(this);
	}
	/**
	 * Shows the dialog, then cancels any task still running so that its onPostExecute is skipped
	 * and only the newest reply is handled.
	 */
	private void upData(){
		pd.show();
		if(mNetTask != null) mNetTask.cancel(true); 
		mNetTask = new NetTask();
		mNetTask.execute((Object[]) null);
	}

	class NetTask extends AsyncTask<Object, Integer, String> {
		private String m_url ;
		private int m_num = 0;
		private boolean m_showlog = false; 
		@Override
		protected String doInBackground(Object... params) {
        	String type="user_login";
        	String key=Constant.getKey(type);
        	// The typed password goes through Common.getmymd5 and only that output is put in the
        	// JSON body, e.g. {"email":...,"password":...}.
        	String psw=Common.getmymd5(m_password.getText().toString());
            String param="";
            JSONObject jsonObject=new JSONObject();
            try {
				jsonObject.put("email", m_user.getText().toString());
				jsonObject.put("password",psw );
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
            param=jsonObject.toString(); 
           return HttpUtil.RequestGetData(type, key, param);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			 // A null result from HttpUtil is reported as a network failure.
			 if(result==null ){	  
				 pd.dismiss();
				 String dialogstring = getString( R.string.net_faile);
				 Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
				 return;
			 }else{
				pd.dismiss(); 
				// Success is a plain text match on "nErrCode":0, so the reply must contain that
				// exact text with no space after the colon.
				if(result.indexOf("\"nErrCode\":0")>=0)
				{
					// If nResult or uid is missing, the JSONException is swallowed, but the
					// success toast and finish below still run.
					try {
						JSONObject jsonObject1 = new JSONObject(result);
						JSONObject jsonobject=jsonObject1.getJSONObject("nResult");
						String temp=jsonobject.getString("uid");
						Variable.user_id=temp;
						Variable.user_name=m_user.getText().toString();
						Variable.user_password=m_password.getText().toString();
						Variable.m_land_ok = true;
						Variable.m_activity.SetUsernewmessage();
					} catch (JSONException e) {
					
					}
					
					String dialogstring = getString( R.string.land_ok);
					Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
					finish();
				}else if(result.indexOf("\"nErrCode\"")>=0){		
					String temp="";
					try {
						JSONObject jsonObject1 = new JSONObject(result);
						temp=jsonObject1.getString("nDescription");
					} catch (JSONException e) {
						
					}
					
					pd.dismiss();
					Toast.makeText( m_context, temp,Toast.LENGTH_LONG).show();
				}else{
					pd.dismiss();
					String dialogstring = getString( R.string.net_faile);
					Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
				}
			}// end else

		}// end onPostExecute
		
	}
	/**
	 * Asks the input method to close the keyboard for each field's window before the request
	 * starts.
	 */
	public void SetHidesoftkey(){ 
		InputMethodManager imm = (InputMethodManager) m_context.getSystemService(INPUT_METHOD_SERVICE);

		if(m_user.isFocusable()){
			imm.hideSoftInputFromWindow(m_user.getWindowToken(), 0);
		}
		if(m_password.isFocusable()){
			imm.hideSoftInputFromWindow(m_password.getWindowToken(), 0);
		}
		//隐藏输入法 
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		String dialogstring = getString( R.string.user_share_cancle);
		Toast.makeText( m_context, dialogstring,Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
	
		// Each platform names its profile fields differently: Sina gives "name" and "id", Tencent
		// gives "nick" and "openid". The Sina id is converted with toString rather than cast.
		switch (mTyepe) {
		case 1:{
			m_nickname = (String) res.get("name");
			m_uid = res.get("id").toString();
		}
			break;
			
		case 2:{

			m_nickname = (String)res.get("nick");
			m_uid = (String)res.get("openid");
		}
			break;

		default:
			break;
		}
		
		// An empty message is enough: handleMessage ignores its contents and only shows a toast
		// and starts NetTask1 on the main thread.
		Message msg = new Message();				
		handler.sendMessage( msg );				
		
		
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		String dialogstring = getString( R.string.user_share_error);
		Toast.makeText( m_context, dialogstring,Toast.LENGTH_SHORT).show();
		
	}
	/**
	 * Maps the clicked button to a ShareSDK platform name and records mTyepe as a side effect; an
	 * unknown id returns null and leaves mTyepe unchanged.
	 */
	private AbstractWeibo getWeibo(int vId) {
		String name = null;
		switch (vId) {
			case R.id.land_sina_button: {
					mTyepe = 1;
					name = "SinaWeibo";
			}
			break;
			
			case R.id.land_tencent_button: {
				mTyepe = 2;
				name = "TencentWeibo";
			}
			break;
			default:
			break;
		}
		return name != null ? AbstractWeibo.getWeibo(m_context, name) : null;
	}
	@Override
	public void onClick(View v) {
		AbstractWeibo weibo = getWeibo(v.getId());
        if (weibo == null) {
    			String dialogstring = getString( R.string.user_share_error);
				Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
               return ;
        }
        // Any existing authorization is removed first, so every click asks the user to authorize
        // again.
        if (weibo.isValid()) {
            weibo.removeAccount();
        }
        weibo.setWeiboActionListener(this);
        // Requests the user's profile; the outcome comes back through this listener's onComplete,
        // onError or onCancel.
        weibo.showUser(null);
	}
	@Override
	public boolean handleMessage(Message msg) {
		String dialogstring = getString( R.string.user_share_ok);
		Toast.makeText( m_context, dialogstring,Toast.LENGTH_SHORT).show();
		upData1();
		return true;
	}
	@Override
	protected void onDestroy() {
		 AbstractWeibo.stopSDK(this);
		super.onDestroy();
	}
	/**
	 * Same pattern as upData, but for NetTask1: a third-party request still running is cancelled
	 * and its result is dropped.
	 */
	private void upData1(){
		pd.show();
		if(mNetTask1 != null) mNetTask1.cancel(true); 
		mNetTask1 = new NetTask1();
		mNetTask1.execute((Object[]) null);
	}

	class NetTask1 extends AsyncTask<Object, Integer, String> {
		private String m_url ;
		private int m_num = 0;
		private boolean m_showlog = false; 
		@Override
		protected String doInBackground(Object... params) {
        	String type="user_other_register";
        	String key=Constant.getKey(type);
        	String sources ="";
        	// Source is "sina" for mTyepe 1 and "tencent" for 2.
        	if(mTyepe == 1){
        		sources="sina";
        	}else if(mTyepe == 2){
        		sources="tencent";
        	}
            String param="";
            JSONObject jsonObject=new JSONObject();   
            try {
				jsonObject.put("source",sources );
				jsonObject.put("third_uid",m_uid );
				jsonObject.put("nickname",m_nickname );
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
            param=jsonObject.toString(); 
           return HttpUtil.RequestGetData(type, key, param);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			 if(result==null ){	  
				 pd.dismiss();
				 String dialogstring = getString( R.string.net_faile);
				 Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
				 return;
			 }else{
				pd.dismiss(); 
				if(result.indexOf("\"nErrCode\":0")>=0)
				{
					try {
						JSONObject jsonObject1 = new JSONObject(result);
						JSONObject jsonobject=jsonObject1.getJSONObject("nResult");
						String temp=jsonobject.getString("uid");
						Variable.user_id=temp;
						// After a third-party sign-in, the nickname is stored as the user name and
						// the platform uid as the password.
						Variable.user_name=m_nickname;
						Variable.user_password=m_uid;
						Variable.m_land_ok = true;
						Variable.m_activity.SetUsernewmessage();
					} catch (JSONException e) {
					
					}
					
					String dialogstring = getString( R.string.land_ok);
					Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
					finish();
				}else if(result.indexOf("\"nErrCode\"")>=0){		
					String temp="";
					try {
						JSONObject jsonObject1 = new JSONObject(result);
						temp=jsonObject1.getString("nDescription");
					} catch (JSONException e) {
						
					}
					
					pd.dismiss();
					Toast.makeText( m_context, temp,Toast.LENGTH_LONG).show();
				}else{
					pd.dismiss();
					String dialogstring = getString( R.string.net_faile);
					Toast.makeText( m_context, dialogstring,Toast.LENGTH_LONG).show();
				}
			}// end else

		}// end onPostExecute
		
	}
}
