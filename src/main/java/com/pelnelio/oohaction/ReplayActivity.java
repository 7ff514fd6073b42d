/*
 * Posts a reply to the topic whose id arrives in the "id" extra. The send button starts NetTask
 * only when the text field is non-empty. NetTask sends an "add_topic" request with
 * Variable.user_id, the topic id and the text. On success it shows a toast and finishes; otherwise
 * it shows the server's nDescription or a network-failure message.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayActivity extends Activity
{
	
	private Button m_send;
	private Button m_back;
	private Button m_registe;
	private Context m_context;
	private EditText m_content;
	private EditText m_password;
	private ProgressDialog pd;
	private String m_tid;
	private NetTask mNetTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.replayview);			
		m_context=this;
		// The launching Intent must carry extras, because bunde is used without a check; a missing
		// "id" leaves m_tid null.
		Bundle bunde = getIntent().getExtras();
		m_tid =bunde.getString("id");	
		pd = new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);	
                
		m_content=(EditText)findViewById(R.id.replay_text);

		m_send=(Button)findViewById(R.id.top_replay_right);
		m_send.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

				
				// length() counts every character, so text made only of spaces still passes and is
				// sent.
				if(m_content.length()>0)
				{
					upData();
				}
				else
				{
					String dialogstring=getString(R.string.replay_content);
					Toast.makeText(m_context, dialogstring, Toast.LENGTH_LONG).show();
				}

			}
		});	
		
		m_back=(Button)findViewById(R.id.top_replay_left);  
		m_back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();

			}
		});
		
	}	

	
	private void upData()
	{
		
		pd.show();
		// Cancelling the earlier task keeps its onPostExecute from running, so only the newest
		// request reports a result and dismisses pd.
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
			String type="add_topic";
			String key = Constant.getKey(type);
			JSONObject jsonObject = new JSONObject();  
           	try
	        {  
	         	// The uid comes from the shared login state, for example as set by
	         	// RegisteActivity's NetTask. With a null value, Android's JSONObject.put removes
	         	// the key, so uid is then left out of the request.
	         	jsonObject.put("uid", Variable.user_id); 
	         	jsonObject.put("tid", m_tid);
	         	jsonObject.put("content", m_content.getText().toString());
	        } catch (JSONException e) 
	        {  
	        	e.printStackTrace();  
	        }  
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
				
				// The outcome uses the same substring rule as registration: the exact text
				// "nErrCode":0 is success, another nErrCode is a server error, and no nErrCode at
				// all is a network failure.
				if(result.indexOf("\"nErrCode\":0")>=0)
				{
					String dialogstring=getString(R.string.replay_ok);
					Toast.makeText(m_context, dialogstring, Toast.LENGTH_LONG).show();
					finish();
				}
				else if (result.indexOf("\"nErrCode\"")>=0)
				{
					String temp ="";
					try
					{
						jsonObject = new JSONObject(result);
						// If nDescription is absent, temp stays "" and the toast is empty.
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
}
