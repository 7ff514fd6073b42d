/*
 * Collects an email and a password typed twice, checks them on the device, and then passes them to
 * AgreeActivity as the extras "name" and "password". The fields are prefilled from the same keys
 * in the launching Intent. NetTask sends a "user_register" request with the email and
 * Common.getmymd5 of the password. On success it stores uid, name, password and a logged-in flag
 * in the static Variable fields and refreshes Variable.m_activity. The back button and the back
 * key both reopen LandActivity and finish this one.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteActivity extends Activity
{
	private Button m_registe;
	private Button m_back;
	private EditText m_user;
	private EditText m_password1;
	private EditText m_password2;
	private ProgressDialog pd;
	private Context m_context;
	private NetTask mNetTask;
	private String m_name="";
	private String m_password="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.registeview);	
		// The launching Intent must carry extras, because bunde is used without a check. A missing
		// key yields null, and setText(null) shows an empty field.
		Bundle bunde = getIntent().getExtras();
		m_name =bunde.getString("name");	
		m_password =bunde.getString("password");	
		
		m_context=this;
		// One dialog is reused for every request. Being cancelable only lets the user dismiss it;
		// no cancel listener is set, so a running NetTask keeps going.
		pd = new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);			
                
		m_user=(EditText)findViewById(R.id.registe_user_text);
		m_user.setText(m_name);
		
		m_password1=(EditText)findViewById(R.id.registe_password_text1);
		m_password1.setText(m_password);
		
		m_password2=(EditText)findViewById(R.id.registe_password_text2);
		m_password2.setText(m_password);
		
		m_registe=(Button)findViewById(R.id.registe_rigist_button); 
		m_registe.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The checks run in a fixed order (email format, then length, then match) and stop
				// at the first failure. For example, a 5-character password shows password_error1
				// even if the second field differs.
				if(!Common.isEmail(m_user.getText().toString()))
				{
					String dialogstring=getString(R.string.email_error);
					Toast.makeText(m_context, dialogstring, Toast.LENGTH_LONG).show();
					return;
				}
				// length() counts the characters now in the field, and both bounds are inclusive,
				// so 6 and 20 characters pass.
				if(m_password1.length()<6||m_password1.length()>20)
				{
					String dialogstring=getString(R.string.password_error1);
					Toast.makeText(m_context, dialogstring, Toast.LENGTH_LONG).show();
					return;
				}
				if(!m_password1.getText().toString().equals(m_password2.getText().toString()))
				{	
					String dialogstring=getString(R.string.password_error2);
					Toast.makeText(m_context, dialogstring, Toast.LENGTH_LONG).show();
					return;
				}
				
				// finish() after startActivity removes this screen from the back stack, so going
				// back from AgreeActivity does not return here.
				Intent seta =new Intent(RegisteActivity.this,AgreeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name",m_user.getText().toString());
				bundle.putString("password",m_password1.getText().toString());
				seta.putExtras(bundle);
				startActivity(seta);
				finish();

			}
		});	
		
		m_back=(Button)findViewById(R.id.top_registe_left);  
		m_back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent seta =new Intent(RegisteActivity.this,LandActivity.class);
				startActivity(seta);
				finish();

			}
		});
		
	}
	
	/**
	 * Cancelling the previous task first means its onPostExecute will not run, so only the newest
	 * task dismisses pd and reports the result.
	 */
	private void upData()
	{
		
		pd.show();
		if (mNetTask != null)
		{
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask();
		mNetTask.execute();
		
	}
	
	class NetTask extends AsyncTask<Object, Integer, String>
	{
		private String m_url;
		private int m_num=0;
		private boolean m_showlog = false;
		
		@Override
		protected String doInBackground(Object... params)
		{
			String type="user_register";
			String key = Constant.getKey(type);
			String psw=Common.getmymd5(m_password1.getText().toString());
			JSONObject jsonObject = new JSONObject();  
           	try
	        {  
	         	jsonObject.put("email", m_user.getText().toString()); 
	         	jsonObject.put("password",psw);
	        } catch (JSONException e) 
	        {  
	        	e.printStackTrace();  
	        }  
			// This produces JSON of the form {"email":...,"password":...}. If put throws, the
			// object is sent with only the keys added before the failure.
			String param = jsonObject.toString();		
			return HttpUtil.RequestGetData(type,key,param);
		}
	
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result)
		{			
			JSONObject jsonObject;
			if(result==null)
			{
				pd.dismiss();
				String dialogstring=getString(R.string.net_faile);
				Toast.makeText(m_context, dialogstring, Toast.LENGTH_LONG).show();
			}
			else
			{
				pd.dismiss();
				
				// The outcome is decided by a text search, not by parsing. The exact substring
				// "nErrCode":0 with no space means success; any other nErrCode means a server
				// error whose nDescription is shown; no nErrCode at all is treated as a network
				// failure.
				if(result.indexOf("\"nErrCode\":0")>=0)
				{
					try
					{
						// If parsing fails partway, the Variable fields set before the failure
						// keep their new values, and the success toast and finish() still follow.
						jsonObject = new JSONObject(result);
						JSONObject  jObject = jsonObject.getJSONObject("nResult");	 				
						String temp = jObject.getString("uid");
						Variable.user_id=temp;
						Variable.user_name=m_user.getText().toString();
						Variable.user_password=m_password1.getText().toString();
						Variable.m_land_ok=true;
						// Variable.m_activity must be non-null here, or the call throws
						// NullPointerException.
						Variable.m_activity.SetUsernewmessage();
					}	  
					catch (JSONException e)
					{		
					}
					String dialogstring=getString(R.string.registe_ok);
					Toast.makeText(m_context, dialogstring, Toast.LENGTH_LONG).show();
					finish();
				}
				else if (result.indexOf("\"nErrCode\"")>=0)
				{
					String temp ="";
					try
					{
						jsonObject = new JSONObject(result);
						// If nDescription is missing, temp stays "" and an empty toast is shown.
						temp=jsonObject.getString("nDescription");
					}	  
					catch (JSONException e)
					{		
					}
					pd.dismiss();
	                Toast.makeText(m_context, temp, Toast.LENGTH_LONG).show();
				}
				else
				{
					pd.dismiss();
					String dialogstring=getString(R.string.net_faile);
					Toast.makeText(m_context, dialogstring, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public void SetHidesoftkey()
	{

		InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		//判断是否激活
		if(m_user.isFocusable())
		{
			//隐藏软键盘
			imm.hideSoftInputFromWindow(m_user.getWindowToken(), 0);
		}
		if(m_password1.isFocusable())
		{
			//隐藏软键盘
			imm.hideSoftInputFromWindow(m_password1.getWindowToken(), 0);
		}
		if(m_password2.isFocusable())
		{
			//隐藏软键盘
			imm.hideSoftInputFromWindow(m_password2.getWindowToken(), 0);
		}
	}
	
	@Override
	//按下手机按键事件
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true for the back key stops the default back handling, so only the switch to
		// LandActivity happens.
		if(event.getAction()==KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK://返回键按键
				{
					Intent seta =new Intent(this,LandActivity.class);	
					startActivity(seta);
					finish();
					break;	
				}
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
