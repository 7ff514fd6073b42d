/*
 * Shows one work's details and lets the user vote for it. onCreate reads the "id" and "title"
 * extras and starts a NetTask in mode 0, which fetches the author, organisation, description and
 * picture list. Each picture is shown from a file on external storage named by an MD5 of its URL;
 * when that file is missing, a NetTask in mode 1 downloads it and then shows it. Previous and next
 * buttons move m_now_Index through the picture list, and the tasks read the same index. upData and
 * upData1 show one shared ProgressDialog, which the tasks' onPostExecute dismisses, and starting a
 * task cancels any earlier task of the same kind.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksdetailActivity extends Activity {

	private String m_wid;
	private String m_title_text="";
	private NetTask mNetTask;
	private Button  m_back;
	private Context mContext;
	private ImageView m_Image;
	private TextView  m_author;
	private TextView  m_organizational;
	private TextView  m_des_view;
	private TextView  m_title;//标题
	private Button    m_toupiao;
	private ProgressDialog pd;
	/**
	 * Index into m_image_url of the picture on screen; the buttons keep it within 0..size-1. A
	 * mode 1 task reads it when it runs in the background, so a press during a download changes
	 * which picture is fetched.
	 */
	private int   m_now_Index=0;//第一张
	private ProgressBar mfootProgressBar;
	/**
	 * m_image_url and m_des grow in step, one entry for each work_pics item.
	 */
	private   ArrayList<String> m_image_url;
	private   ArrayList<String> m_des;
	
	
	private String m_work_id;
	
	private String            m_author_text="";
	private String            m_organizational_text="";
	private String            m_des_view_text="";
	
	private Button m_last_but;
	private Button m_next_but;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.worksdetail);
		mContext = this;
		Bundle bunde = getIntent().getExtras();
		m_wid = bunde.getString("id");
		m_title_text = bunde.getString("title");
		m_image_url = new ArrayList<String>();
		m_des  = new ArrayList<String>();
		pd = new ProgressDialog(this); 
		pd.setMessage(getText(R.string.pd_loading));  
		// The user can dismiss the dialog; NetTask then discards its result, because it checks
		// isShowing first.
		pd.setCancelable(true);
		m_back = (Button) this.findViewById(R.id.top_works_detail_left);
		m_back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		m_des_view=(TextView) this.findViewById(R.id.action_detail_author_text3);
		m_author=(TextView) this.findViewById(R.id.action_detail_author_text1);
		m_organizational=(TextView) this.findViewById(R.id.action_detail_author_text2);
		m_title=(TextView) this.findViewById(R.id.works_detail_title);
		m_toupiao=(Button) this.findViewById(R.id.works_detail_tuopiao_button);
		m_toupiao.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// Voting needs a user name of at least two characters; otherwise StartActivitys is
				// called on Variable.m_activity.
				if(Variable.user_name.length()>1)
				 upData1();
				else
				{
					Variable.m_activity.StartActivitys();
				}
			}
			
		});

		m_Image=(ImageView) this.findViewById(R.id.action_detail_image);
		
		m_last_but=(Button) this.findViewById(R.id.action_detail_last);
		m_last_but.setOnClickListener(new OnClickListener(){

			public void onClick(View v) 
			{
			 // With three pictures at index 2, a tap moves to index 1 and shows it from the cache
			 // or downloads it; at index 0 only the toast appears.
			 if(m_now_Index>0)
			 {
				 m_now_Index--;
				 Bitmap tempbitmap=Getphontnames1(m_image_url.get(m_now_Index));
				 if(tempbitmap!=null)
				 {
					 m_Image.setImageDrawable(new BitmapDrawable(tempbitmap));
				 }
				 else
				 {
					 upData(1);//重新下载一边
				 }
			 }
			 else
			 {
					String dialogstring = getString(R.string.workdetail_lasts_faile);
		    		Toast.makeText(mContext, dialogstring,Toast.LENGTH_SHORT).show();
			 }
			}
			
		});
		
		m_next_but=(Button) this.findViewById(R.id.action_detail_next);
		m_next_but.setOnClickListener(new OnClickListener(){

			public void onClick(View v) 
			{
				// Moving forward needs index+1 < size: with three pictures the index stops at 2,
				// and an empty list always gives the toast.
				if(m_image_url.size()>(m_now_Index+1))
				{
					m_now_Index++;
					 Bitmap tempbitmap=Getphontnames1(m_image_url.get(m_now_Index));
					 if(tempbitmap!=null)
					 {
						 m_Image.setImageDrawable(new BitmapDrawable(tempbitmap));
					 }
					 else
					 {
						 upData(1);//重新下载一遍
					 }
				}
				else
				{
					String dialogstring = getString(R.string.workdetail_nexts_faile);
		    		Toast.makeText(mContext, dialogstring,Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		
		m_title.setText(m_title_text);
		upData(0);

	}

	/**
	 * num 0 fetches the details and any other value downloads the current picture; cancel(true) on
	 * the earlier task means its onPostExecute never runs, since AsyncTask calls onCancelled
	 * instead.
	 */
	private void upData(int num) 
	{
		pd.show();
		if (mNetTask != null)
			mNetTask.cancel(true);
		mNetTask = new NetTask(num);
		mNetTask.execute((Object[]) null);
	}
	private NetTask1 mNetTask1;
	/**
	 * Same pattern as upData, for the vote request.
	 */
	private void upData1() 
	{
		pd.show();
		if (mNetTask1 != null)
			mNetTask1.cancel(true);
		mNetTask1 = new NetTask1();
		mNetTask1.execute((Object[]) null);
	}
	
	/**
	 * Returns null when the cached file does not exist, and each caller then starts a download
	 * with upData(1).
	 */
	public Bitmap Getphontnames1(String url)
	{
     	String imagename=Common.getmymd5(url)+".jpg";
     	String path =Environment.getExternalStorageDirectory().toString()+"/bailingooh/"+imagename;
     	File file1=new File(path);
     	if(file1.exists())
     	{
     	  BitmapFactory.Options opts = new BitmapFactory.Options();//获取缩略图显示到屏幕上
          // This first pass reads only the size and fills outHeight; it does not keep pixels.
          opts.inJustDecodeBounds = true;
          Bitmap bmp = BitmapFactory.decodeFile(path, opts); 

          // Scales toward a height of about 200: a 1000-pixel-high image gives 5, while 150 pixels
          // gives 0, which is raised to 1 for a full-size decode; an unreadable file reports -1
          // and also ends at 1.
          opts.inSampleSize =(int)( opts.outHeight /200.0f);
     		if(opts.inSampleSize <= 0)
     			opts.inSampleSize = 1;

          opts.inJustDecodeBounds = false;
          opts.inPurgeable = true;
          bmp =  BitmapFactory.decodeFile(path, opts);
          return bmp;
     	}
     	return null;
	}

	class NetTask extends AsyncTask<Object, Integer, String> 
	{
		private String m_url;
		private int m_num=0;
		private boolean m_showlog = false;
		private NetTask(int num) 
		{
			m_num=num;
		}
		
		@Override
		protected String doInBackground(Object... params)
		{
			String json = null;
			if (m_num == 0)
			{
				//获取数据
				String type = "work_detail";
				String key = Constant.getKey(type);//获取钥匙
				JSONObject jsonObject = new JSONObject();
				try 
				{
					jsonObject.put("wid",m_wid);
				} 
				catch (JSONException e1) {
					e1.printStackTrace();
				}
				String param = jsonObject.toString();
				json = HttpUtil.RequestGetData(type, key, param);
			} 
			else
			{
				// Uses the same MD5-plus-".jpg" name that Getphontnames1 looks for.
				String filename1 =Common.getmymd5(m_image_url.get(m_now_Index))+".jpg";
				json = HttpUtil.GetPhoto5(m_image_url.get(m_now_Index),filename1);//下载
			}
			return json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// If the dialog was dismissed, the whole result is dropped, including a picture that
			// has just been downloaded.
			if (pd.isShowing())
			{
				if (result == null)
				{
					pd.dismiss();
					String dialogstring = getString(R.string.net_faile);
	    		    Toast.makeText(mContext,dialogstring, Toast.LENGTH_LONG).show();
				}
				else
				{
					pd.dismiss();
					if(m_num==0)
					{
						// Success is found by matching text in the raw reply. Any other nErrCode
						// goes to the nDescription branch, and a reply without nErrCode counts as
						// a network failure.
						if(result.indexOf("\"nErrCode\":0")>=0)
						{	
							   try
							   {
									// A JSONException part way keeps the pictures added so far and
									// any text fields already read; the labels below are set
									// either way.
									JSONObject jsonObj = new JSONObject(result).getJSONObject("nResult");
								    m_work_id=jsonObj.getString("id");
							        m_author_text=jsonObj.getString("author");
							        m_organizational_text=jsonObj.getString("organizational");
							        m_des_view_text=jsonObj.getString("work_description");
									JSONArray workPics = jsonObj.getJSONArray("work_pics");
										for(int i = 0; i < workPics.length(); i ++)
									    {
										  JSONObject tempJson = workPics.optJSONObject(i);
										  // Picture paths in the reply are relative and get a
										  // fixed base address in front.
										  String pic="http://www.media-portal.example/"+tempJson.getString("pic");
										  String intro=tempJson.getString("intro");
										  m_image_url.add(pic);
										  m_des.add(intro);
									    }
								} 
							   catch (JSONException e)
								{
								}
								 m_author.setText(m_author_text);
								 m_organizational.setText(m_organizational_text);
								 m_des_view.setText(m_des_view_text);
								 
							// The first picture is shown only when the list has entries; with an
							// empty list the image view is left as it is.
							if(m_image_url.size()>m_now_Index)
							{
								Bitmap tempbitmap=Getphontnames1(m_image_url.get(m_now_Index));
							    if(tempbitmap!=null)
							    {		  
							    	 m_Image.setImageDrawable(new BitmapDrawable(tempbitmap));
							    	 pd.dismiss();
							    	 pd.dismiss();
							    }
							    else
							    {
							    	 // Shows the dialog again and starts a download of the same
							    	 // index.
							    	 upData(1);
							    } 
							}
								
					}
					 else if(result.indexOf("\"nErrCode\"")>=0)
					 {
					    String temp="";
						try 
						{
							JSONObject jsonObj =new JSONObject(result);
							temp=jsonObj.getString("nDescription");					
						} catch (JSONException e) {}
					
						pd.dismiss();
						Toast.makeText(mContext,temp,Toast.LENGTH_LONG).show();
					 }
					
					 else   
					 {
						pd.dismiss();
						String dialogstring = getString(R.string.net_faile);
		    		    Toast.makeText(mContext,dialogstring, Toast.LENGTH_LONG).show();	
					 }
						
				}
				else
				{
					// Mode 1 result: the newly saved file is loaded; if it is still missing, the
					// previous picture stays and the dialog closes anyway.
					Bitmap tempbitmap=Getphontnames1(m_image_url.get(m_now_Index));
				    if(tempbitmap!=null)
				    {		  
				    	 m_Image.setImageDrawable(new BitmapDrawable(tempbitmap));
				    	 pd.dismiss();
				    }   
				    pd.dismiss();
				}
				}
			 }
		  }
	}
	
	/**
	 * Sends the vote. wid is the "id" extra, the work this screen was opened for, so it is set
	 * even when the details failed to load.
	 */
	class NetTask1 extends AsyncTask<Object, Integer, String>
	{
		private String worksid;
		@Override
		protected String doInBackground(Object... params)
		{
			// The vote request carries the work id and Variable.user_id.
			String type = "work_vote";
			String key = Constant.getKey(type);//获取钥匙
			JSONObject jsonObject = new JSONObject();
			try 
			{
				jsonObject.put("wid",m_wid);
				jsonObject.put("uid",Variable.user_id);
			} 
			catch (JSONException e1) {
				e1.printStackTrace();
			}
			String param = jsonObject.toString();
			return HttpUtil.RequestGetData(type, key, param);
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result)
		{
			// Unlike NetTask, this result is handled even when the user has dismissed the dialog.
			if (result == null)
			{
				pd.dismiss();
			    String dialogstring = mContext.getString(R.string.net_faile);
    		    Toast.makeText(mContext,dialogstring,Toast.LENGTH_LONG).show();
			}
			else
			{
				pd.dismiss();
				// Same three-way classification as the detail reply: code 0, another nErrCode with
				// its nDescription, or no code at all.
				if(result.indexOf("\"nErrCode\":0")>=0)
				{	
					 String dialogstring = mContext.getString(R.string.vote_ok);
		    		 Toast.makeText(mContext,dialogstring,Toast.LENGTH_LONG).show();
				}
				else if(result.indexOf("\"nErrCode\"")>=0)
				 {
				    String temp="";
					try 
					{
						JSONObject jsonObj =new JSONObject(result);
						temp=jsonObj.getString("nDescription");					
					} catch (JSONException e) {}
				
					pd.dismiss();
					Toast.makeText(mContext,temp,Toast.LENGTH_LONG).show();	
				 }
				else
				{
					pd.dismiss();
					String dialogstring = mContext.getString(R.string.net_faile);
		    		Toast.makeText(mContext,dialogstring,Toast.LENGTH_LONG).show();
				}
				
					
			}
		}
	}
 }
