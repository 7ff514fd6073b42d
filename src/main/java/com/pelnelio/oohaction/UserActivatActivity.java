/*
 * Lists the current user's activities page by page, sending Variable.user_id as the "uid" of each
 * get_my_act request. onCreate attaches a footer row to the list, wires the back button and title,
 * then asks for page 1 through upData(true) with the progress dialog shown. Reaching the footer
 * while fewer items are loaded than the server's total raises m_page and starts another NetTask;
 * mEnablePullLoad blocks a second request until removeLoadMore runs. NetTask appends each page to
 * m_workslistbean, the list the ActionAdapter displays, and stores the total in m_list_num.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.adapter.ActionAdapter;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivatActivity extends Activity{
	
	private Context m_Context;
	private Button m_back;
	private TextView m_title;
	private ActionAdapter m_adapater;
	//控件
	private TextView mFootTextView;
	private ProgressBar mfootProgressBar;
	private View moreView;
	private ListView m_list;
	private ProgressDialog pd;
	private boolean mEnablePullLoad = false;  
	/**
	 * Shared with m_adapater and only appended to; its size against m_list_num decides whether
	 * another page exists.
	 */
	private List<worksListBean> m_workslistbean;
	/**
	 * 1-based page sent as "page", raised by the scroll listener and lowered again when that page
	 * fails.
	 */
	private int m_page = 1;
	private int m_pagenum = 20;
	private NetTask mNetTask;
	/**
	 * Server total; 0 until the first reply arrives, which keeps scrolling from loading more
	 * before then.
	 */
	private int m_list_num = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置竖屏 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.userworksview);
		
        m_Context = this;
        pd = new ProgressDialog(this);  
        pd.setMessage(getText(R.string.pd_loading));  
        pd.setCancelable(true);  
		//增加一个更多的控件
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		mfootProgressBar = (ProgressBar)moreView.findViewById(R.id.xlistview_footer_progressbar);
		mFootTextView = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
		mfootProgressBar.setVisibility(View.INVISIBLE);
		//初始化控件
		m_workslistbean = new ArrayList<worksListBean>();
		m_list = (ListView)this.findViewById(R.id.user_activat_ls);
		// Added before setAdapter, as older Android releases require, and not selectable.
		m_list.addFooterView(moreView,null,false);
		m_adapater = new ActionAdapter(this,this,m_workslistbean,false,true);
		m_list.setAdapter(m_adapater);
		m_list.setOnScrollListener(new OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v("==================",scrollState+"");
				if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE
					    || scrollState == OnScrollListener.SCROLL_STATE_FLING) &&m_list.getLastVisiblePosition() == m_list.getCount() - 1) {                    //如果滚动到最后一行
					// Example with a total of 30 and 20 per page: page 2 brings the size to 30,
					// after which 30 < 30 fails and paging stops.
					if (!mEnablePullLoad && m_workslistbean.size() < m_list_num) {
						m_page = m_page + 1;
						addLoadMore();
						Log.v("++++++++++222222","+================");
						upData(false);
					}
                }
			}
		});
		m_back = (Button)findViewById(R.id.top_user_activat_left);
		m_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_title = (TextView)findViewById(R.id.user_activat_title);
		m_title.setText(getString(R.string.user_action_title));
		upData(true);
	}
	
	/**
	 * Cancels any running NetTask before starting one for the current m_page; a cancelled
	 * AsyncTask gets onCancelled rather than onPostExecute, so its result never reaches the list.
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

	class NetTask extends AsyncTask<Object, Integer,String >{
		private String m_url;
		private int m_num = 0;
		private boolean m_showlog = false;
		
		private NetTask() {
		}
		
		@Override
		protected String doInBackground(Object... params) {
			String typestring = "get_my_act";
			String key = Constant.getKey(typestring);
			
			JSONObject jsonObject = new JSONObject();
			try {
				// The user id is read from shared Variable state when the task runs, not from the
				// intent.
				jsonObject.put("uid", Variable.user_id);
				jsonObject.put("page", m_page);
				jsonObject.put("pTotal", m_pagenum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String ADInfo = jsonObject.toString();
			String data = HttpUtil.RequestGetData(typestring,key,ADInfo);
			return data;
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
				Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
				removeLoadMore();
			}else{
				pd.dismiss();
				// Success is detected by a substring search for "nErrCode":0 on the raw text,
				// before any parsing.
				if(result.indexOf("\"nErrCode\":0")>=0){
					try {
						JSONObject jsonObj = new JSONObject(result);
						// Here total and data sit directly under nResult, with no inner reply
						// object.
						jsonObj = jsonObj.getJSONObject("nResult");
						String total = jsonObj.getString("total");
						m_list_num = Integer.parseInt(total);
						JSONArray jsonObj1 = jsonObj.getJSONArray("data");
						for(int i=0;i<jsonObj1.length();i++){
							JSONObject tempJson = jsonObj1.optJSONObject(i);
							String id = tempJson.getString("id");
							String title = tempJson.getString("title");
							// Relative img and bigimg paths are made absolute with the same host
							// prefix before the adapter sees them.
							String img = "http://www.photos.example/"+tempJson.getString("img");
							String imagebig = "http://www.photos.example/"+tempJson.getString("bigimg");
							worksListBean temp = new worksListBean();
							temp.Setid(id);
							temp.Settitle(title);
							temp.Setimageurl(img);
							temp.Setimagebigurl(imagebig);
							m_workslistbean.add(temp);
						}
					} catch (JSONException e) {
						
					}
					// Runs even after a parse error, so items added before a malformed one are
					// still shown.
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
					Toast.makeText(m_Context,temp, Toast.LENGTH_LONG).show();
				}else{
					// A reply with no error code at all is reported as a network failure.
					pd.dismiss();
					String dialogstring  = getString(R.string.net_faile);
					Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
				}
				// Re-enables paging after any reply; a null one does the same above.
				removeLoadMore();
			}		
		}	
	}
}
