/*
 * Detail screen for one message, whose id arrives in the launching Intent's "id" extra and is kept
 * in m_id. The back button closes it. upData shows the progress dialog and starts NetTask. NetTask
 * sends a "user_login" request through HttpUtil and reads the reply with the same nErrCode scheme
 * as the login screen.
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
import android.widget.Toast;

import com.pelnelio.oohaction.net.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends Activity {
	private NetTask  mNetTask; 
	private Button m_back;
	private Context m_context;
	private String  m_id;

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.messagedetail);
		Bundle bun = getIntent().getExtras();
		// Needs extras on the Intent; getString returns null when "id" is absent.
		m_id = bun.getString("id");
		m_context=this;
		pd=new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
		
		m_back =(Button) findViewById(R.id.top_messagedetail_left);
		m_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}
	private void upData(){
		pd.show();
		// Cancelling the earlier task means onCancelled runs in place of its onPostExecute, so
		// only the latest reply is handled.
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
        	String key="";
          
            String param="";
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
				// Success is detected by the exact text "nErrCode":0 in the reply. It shows the
				// land_ok toast and closes the screen, even when nResult cannot be parsed.
				if(result.indexOf("\"nErrCode\":0")>=0)
				{
					try {
						JSONObject jsonObject1 = new JSONObject(result);
						JSONObject jsonobject=jsonObject1.getJSONObject("nResult");
						String temp=jsonobject.getString("uid");
						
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
