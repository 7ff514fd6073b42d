/*
 * Shows one discussion topic whose id, title, content and author text arrive as intent extras, and
 * pages through its replies in a list below them. onCreate fills the header views, wires the back
 * and reply buttons, attaches a footer row to the list and requests page 1 through upData(true),
 * which shows the progress dialog. Each later page is requested from the scroll listener once the
 * footer row is reached. mEnablePullLoad is held true between addLoadMore and removeLoadMore, so
 * only one page request runs at a time. NetTask appends each page to m_workslistbean, which the
 * adapter shares, and records the server's total in m_list_num, the count that stops further
 * paging.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.adapter.TalkdetailAdapter;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkdetailActivity extends Activity{

	private Context mContext;
	
	private Button m_back;
	
	private TextView m_top_title;
	
	private TalkdetailAdapter m_adapater;
	
	private RelativeLayout m_top_image;
	
	private TextView m_all_title,m_all_content,m_all_persion;
	
	private String m_all_title_Str,m_all_content_Str,m_all_persoin_Str;
	
	private Button m_all_taolun_button;
	
	private String m_tid;
	
	//控件
	private TextView mFootTextView;
	private ProgressBar mfootProgressBar;
	private View moreView;
	private ListView m_list;
	/**
	 * Backing list shared with m_adapater; its size is compared with m_list_num to decide whether
	 * another page exists.
	 */
	private List<worksListBean> m_workslistbean;
	private ProgressDialog pd;
	/**
	 * True while a next-page request is running; the scroll listener starts no new page while it
	 * is set.
	 */
	private boolean mEnablePullLoad = false;  
	private String m_image_url;
	/**
	 * Total reply count reported by the server; it stays 0 until the first page arrives, so
	 * scrolling cannot request page 2 before then.
	 */
	private int m_list_num = 0;
	/**
	 * 1-based page number sent as "page"; the scroll listener raises it before a request and
	 * NetTask lowers it again when that page fails.
	 */
	private int m_page = 1;
	/**
	 * Page size, sent to the server as "pTotal".
	 */
	private int m_pagenum = 20;
	private NetTask mNetTask;
	private NetTask1 mNetTask1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置竖屏 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.talketail);
		mContext = this;
		// Precondition: the starting intent must carry extras, since a null Bundle here makes the
		// next lines throw; the four keys read below fill the header.
		Bundle bunde = this.getIntent().getExtras();
		m_tid = bunde.getString("id");
		m_all_title_Str = bunde.getString("title");
		m_all_content_Str = bunde.getString("content");
		m_all_persoin_Str = bunde.getString("persion");
		pd = new ProgressDialog(this);  
        pd.setMessage(getText(R.string.pd_loading));  
        // Cancelable, so Back can dismiss the dialog while the request keeps running.
        pd.setCancelable(true);  
		m_back = (Button)this.findViewById(R.id.top_talk_detail_left);
		m_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_all_title = (TextView)this.findViewById(R.id.talk_detail_text1);
		m_all_title.setText(m_all_title_Str);
		m_all_content = (TextView)this.findViewById(R.id.talk_detail_text2);
		m_all_content.setText(m_all_content_Str);
		m_all_persion = (TextView)this.findViewById(R.id.talk_detail_text3);
		m_all_persion.setText(m_all_persoin_Str);
		m_all_taolun_button = (Button)this.findViewById(R.id.talk_detail_button);
		m_all_taolun_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user name longer than one character counts as signed in: such a user opens
				// ReplayActivity with this topic's id, anyone else is handed to
				// Variable.m_activity.StartActivitys().
				if(Variable.user_name.length()>1){
					Intent seta = new Intent(TalkdetailActivity.this,ReplayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id",m_tid);
					seta.putExtras(bundle);
					startActivity(seta);
				}else{
					Variable.m_activity.StartActivitys();
				}
				
			}
		});
		
		//增加一个更多的控件
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		mfootProgressBar = (ProgressBar)moreView.findViewById(R.id.xlistview_footer_progressbar);
		mFootTextView = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
		mfootProgressBar.setVisibility(View.INVISIBLE);
		//初始化控件
		m_workslistbean = new ArrayList<worksListBean>();
		m_list = (ListView)this.findViewById(R.id.talk_detail_ls);
		// The footer is added before setAdapter, which older Android releases require, and is
		// passed as not selectable so it is not treated as a list item.
		m_list.addFooterView(moreView,null,false);
		m_adapater = new TalkdetailAdapter(this,this,m_workslistbean);
		m_list.setAdapter(m_adapater);
		m_list.setOnScrollListener(new OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v("==================",scrollState+"");
				// getCount() includes the footer, so this matches only when the footer row is
				// visible; with 20 replies loaded the count is 21 and the last visible position
				// must be 20.
				if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE
					    || scrollState == OnScrollListener.SCROLL_STATE_FLING) &&m_list.getLastVisiblePosition() == m_list.getCount() - 1) {                    //如果滚动到最后一行
					// Example with a total of 45: pages 1, 2 and 3 bring the list to 20, 40 and 45
					// replies; after that 45 < 45 fails and no further request is made.
					if (!mEnablePullLoad && m_workslistbean.size() < m_list_num) {
						m_page = m_page + 1;
						addLoadMore();
						Log.v("++++++++++222222","+================");
						upData(false);
					}
                }
			}
		});
		// First page, with the blocking dialog; later pages pass false and show only the footer
		// spinner.
		upData(true);
	}
	/**
	 * Starts a NetTask for the current m_page. An older task still running is cancelled first;
	 * AsyncTask then calls its onCancelled instead of onPostExecute, so only the newest reply
	 * updates the list and m_page.
	 */
	private void upData(boolean ashow){
		//这里要放到异步调用
		if(ashow)pd.show();
		if (mNetTask != null) {
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask();
		mNetTask.execute((Object[]) null);
	}
	
	private void upData1(String aurl){
		//这里要放到异步调用
		if (mNetTask1 != null) {
			mNetTask1.cancel(true);
		}
		mNetTask1 = new NetTask1(aurl);
		mNetTask1.execute((Object[]) null);
	}
	//刷新增加加载更多
	public void addLoadMore() {
		if (!mEnablePullLoad) {
			mEnablePullLoad = true;
			mfootProgressBar.setVisibility(View.VISIBLE);
			mFootTextView.setVisibility(View.INVISIBLE);
		}
	}
    //去掉刷新加载更多
	public void removeLoadMore() {
		if (mEnablePullLoad) {
			mEnablePullLoad = false;
			mFootTextView.setVisibility(View.VISIBLE);
			mfootProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	//取得图片了
	public Bitmap Getphontnames1(String aname){
		Bitmap m_bitmap = null;
		String filename = Common.getmymd5(aname);
		filename += ".jpg";
		String sdcard = Environment.getExternalStorageDirectory().toString();
		String sdcarddir = sdcard+"/bailingooh/";
		String realpath = sdcarddir+filename;
		File file = new File(realpath);
   		if(file.exists()){ 
   			FileInputStream fis;
			try {
				fis = new FileInputStream(realpath);
				m_bitmap  = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
   			
   			return m_bitmap;
   		}
		return null;
	}
	/**
	 * Requests one page of replies for topic m_tid. Results are appended to m_workslistbean, which
	 * is never cleared, so pages accumulate.
	 */
	class NetTask extends AsyncTask<Object, Integer,String >{
		private String m_url;
		private int m_num = 0;
		private boolean m_showlog = false;
		
		private NetTask() {
		}
		
		@Override
		protected String doInBackground(Object... params) {
			// Request type for a topic's replies; Constant.getKey derives the key sent along with
			// it.
			String typestring = "get_topic_reply";
			String key = Constant.getKey(typestring);
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tid", m_tid);
				jsonObject.put("page", m_page);
				jsonObject.put("pTotal", m_pagenum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = jsonObject.toString();
			// A null return is treated in onPostExecute as a network failure.
			return HttpUtil.RequestGetData(typestring,key,param);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			// A failed next page gives its number back, so the next scroll asks for it again.
			if (m_page > 1 && (result == null || result.indexOf("\"nErrCode\":0") < 0)) m_page--;
			if(result==null){
				pd.dismiss();
				String dialogstring  = getString(R.string.net_faile);
				Toast.makeText(mContext,dialogstring, Toast.LENGTH_LONG).show();
				removeLoadMore();
			}else{
				pd.dismiss();
				// Success is detected by a substring search for "nErrCode":0 on the raw text,
				// before any parsing.
				if(result.indexOf("\"nErrCode\":0")>=0){
					try {
						JSONObject jsonObj = new JSONObject(result);
						// Expected shape: nResult.reply holds total and a data array of replies,
						// each with id, email and content.
						jsonObj = jsonObj.getJSONObject("nResult");
						jsonObj = jsonObj.getJSONObject("reply");
						String total = jsonObj.getString("total");
						m_list_num = Integer.parseInt(total);
						JSONArray jsonObj1 = jsonObj.getJSONArray("data");
						for(int i=0;i<jsonObj1.length();i++){
							JSONObject tempJson = jsonObj1.optJSONObject(i);
							String id = tempJson.getString("id");
							String email = tempJson.getString("email");
							String content = tempJson.getString("content");
							worksListBean temp = new worksListBean();
							temp.Setid(id);
							temp.Setemail(email);
							temp.Setcontent(content);
							m_workslistbean.add(temp);
						}
					} catch (JSONException e) {
						
					}
					// Runs even after a parse error, so replies added before a malformed item are
					// still shown; the adapter also receives the server total.
					m_adapater.SetAllNum(m_list_num);
					m_adapater.notifyDataSetChanged();
					pd.dismiss();	
				}else if(result.indexOf("\"nErrCode\"")>=0){
					String temp="";
					try {
						JSONObject jsontemp = new JSONObject(result);
						temp = jsontemp.getString("nDescription");
					} catch (JSONException e) {
						
					}
					pd.dismiss();
					Toast.makeText(mContext,temp, Toast.LENGTH_LONG).show();
				}else{
					// A reply with no error code at all is reported as a network failure.
					pd.dismiss();
					String dialogstring  = getString(R.string.net_faile);
					Toast.makeText(mContext,dialogstring, Toast.LENGTH_LONG).show();
				}
				// Paging is re-enabled for every non-null reply, success or not.
				removeLoadMore();
			}		
		}	
	}
	class NetTask1 extends AsyncTask<Object, Integer,String >{
		private String m_url;
		private int m_num = 0;
		private NetTask1(String aurl) {
			m_url = aurl;
		}
		
		@Override
		protected String doInBackground(Object... params) {
			String filename = Common.getmymd5(m_url);
			filename += ".jpg";
			return HttpUtil.GetPhoto5(m_url,filename);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				String dialogstring  = getString(R.string.net_faile);
				Toast.makeText(mContext,dialogstring, Toast.LENGTH_LONG).show();
			}else{
				Bitmap tempbitmap=Getphontnames1(m_image_url);
				if(tempbitmap!=null)m_top_image.setBackgroundDrawable(new BitmapDrawable(tempbitmap));
			}		
		}	
	}
}
