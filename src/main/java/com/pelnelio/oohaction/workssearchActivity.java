/*
 * Runs a paged search over works, matching the title or the author depending on which toggle was
 * last tapped, and lists the hits above a loading footer. The search button clears the list,
 * resets the page to 1 and calls upData, which starts a NetTask. Its background step sends the
 * page, page size and query text, and onPostExecute appends the parsed rows and records the
 * server's total. Scrolling to the end while fewer rows than that total are loaded bumps m_page
 * and fetches the next page.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.adapter.worksindexAdapter;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class workssearchActivity extends Activity {
	
	private Context m_Context;
	private ProgressDialog pd; 
	
	private EditText m_edit_search;  //搜索内容
	private ImageView m_works_image;
	private ImageView m_user_image;
	private RelativeLayout m_works_layout;  //单选按钮1
	private RelativeLayout m_user_layout;
	
	/**
	 * Query text captured when the search button is pressed; later pages reuse it even if the edit
	 * box has changed since.
	 */
	private String m_content;
	
	private ImageButton m_search_buton;
	
	private int m_page = 1;   //当前页数
	private int m_pagenum = 20;  //每页条目
	
	/**
	 * True searches by title, false by author; onCreate starts it at true to match the initial
	 * icons.
	 */
	private boolean m_now_works;
	
	private ListView m_list;
	
	private worksindexAdapter m_adapater;
	private List<worksListBean> m_workslistbean;
	
	private NetTask mNetTask;
	
	private View moreView;
	private ProgressBar mfootProgressBar; //进度
	private TextView mFootTextView;      //文字
	/**
	 * Also acts as a guard: while it is true a page load is running, and scroll events do not
	 * start another.
	 */
	private boolean mEnablePullLoad = false; //是否有进度条显示

	/**
	 * Total hit count the server reports for the current query; loading more stops once the list
	 * holds this many rows.
	 */
	private int m_list_num= 0;  //总数
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //不会随着手机横竖横竖，一直在竖屏状态
		setContentView(R.layout.workssearch);
		
		m_Context = this;
		
		// This dialog and the back-key dialog both use the parent activity, so this activity is
		// expected to run hosted inside another activity.
		pd = new ProgressDialog(this.getParent());
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
		
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		
		mfootProgressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
		mFootTextView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		mfootProgressBar.setVisibility(View.INVISIBLE);
		
		m_workslistbean = new ArrayList<worksListBean>();
		
		m_list = (ListView)this.findViewById(R.id.workssearch_ls);
		// The footer is added before setAdapter, which older ListView versions require; passing
		// false keeps the footer from being selectable.
		m_list.addFooterView(moreView,null,false);
		
		m_adapater = new worksindexAdapter(this, this, m_workslistbean);
		m_list.setAdapter(m_adapater);
		
		m_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v("==================", scrollState+"");
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  
		                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {  
		            // The footer counts in getCount, so this holds only when the footer row is
		            // visible. With a total of 45 and 20 rows per page, loads start at 20 and 40
		            // rows and stop at 45.
		            if (m_list.getLastVisiblePosition() == m_list.getCount() - 1 && !mEnablePullLoad  
		                    && m_workslistbean.size() < m_list_num) {
		            	m_page++;
		            	addLoadMore();
		            	Log.v("++++++++++222222", "+================");
		            	upData(false);

		            }  
		        }  
			}
		});
		

		m_works_image = (ImageView)this.findViewById(R.id.workssearch_image1);
		
		m_user_image = (ImageView)this.findViewById(R.id.workssearch_image2);
		
		
		m_works_layout = (RelativeLayout)this.findViewById(R.id.workssearch_layout1);
		m_works_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_works_image.setBackgroundResource(R.drawable.search_sele_bt1);
				m_user_image.setBackgroundResource(R.drawable.search_sele_bt2);
				m_now_works = true;
			}
		});
		
		m_user_layout = (RelativeLayout)this.findViewById(R.id.workssearch_layout2);
		m_user_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_works_image.setBackgroundResource(R.drawable.search_sele_bt2);
				m_user_image.setBackgroundResource(R.drawable.search_sele_bt1);
				m_now_works = false;
			}
		});
		
		m_now_works = true;
		
		m_edit_search = (EditText) this.findViewById(R.id.etSearch);
		
		m_search_buton = (ImageButton)this.findViewById(R.id.btSearch);
		m_search_buton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box shows a hint toast instead of starting a search.
				if(m_edit_search.length()<1)
				{
					String dialogstring = getString(R.string.search_ok);
					Toast.makeText(m_Context, dialogstring, Toast.LENGTH_LONG).show();
				}
				else
				{
					m_content = m_edit_search.getText().toString();
					// Clearing the list and notifying first keeps old hits from mixing with the
					// new query's pages.
					m_workslistbean.clear();
					m_adapater.notifyDataSetChanged();
					// a new search starts again from the first page
					m_page = 1;
					
					upData(true);
				}
			}
		});
		
		
		
	}
	
	
	/**
	 * show is true only for a fresh search, which gets a blocking dialog; next-page loads rely on
	 * the footer spinner instead.
	 */
	private void upData(boolean show) {
		if(show)
		{
			pd.show();
		}
		
    	// A cancelled AsyncTask does not reach onPostExecute, so only the latest request's rows
    	// are added to the list.
    	if (mNetTask != null) {  
    		mNetTask.cancel(true);  
    	}
    	
    	mNetTask = new NetTask();  
    	mNetTask.execute((Object[]) null); 
    }
	
	//显示进度条
	public void addLoadMore() {
	   // Does nothing while a load is already showing, so the flag flips once per load.
	   if (!mEnablePullLoad) {
	       mEnablePullLoad = true;  
	       mfootProgressBar.setVisibility(View.VISIBLE);  
	       mFootTextView.setVisibility(View.INVISIBLE);  
	   }
	}
	 
	//隐藏进度条
	public void removeLoadMore() {  
	    if (mEnablePullLoad) {  
	    	mEnablePullLoad = false;  
	    	mFootTextView.setVisibility(View.VISIBLE);  
	    	mfootProgressBar.setVisibility(View.INVISIBLE);  
	    }  
	}
    
    
    /**
     * Back is consumed here, other keys go on to the default handling. Back asks before leaving; on confirm,
     * Variable.m_activity.SetDatas() runs before finish().
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			 new AlertDialog.Builder(this.getParent())
		      .setTitle("提示")
		      .setMessage("是否要退出软件？")
		      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which){

		    		  Variable.m_activity.SetDatas();
		    		  finish();
		    	  }
		    	  })
		      .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which) {
		    	  }
		      })
		      .show();    
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
	}
	
	
   @Override
	protected void onPause() {
		
		
		   // Hides the soft keyboard when the screen is left so it does not stay open over the
		   // next one.
		   if (m_edit_search != null&&m_edit_search.isFocusable()) {  
				 InputMethodManager imm=(InputMethodManager)this.m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);  
				 imm.hideSoftInputFromWindow(m_edit_search.getWindowToken(), 0);  
			}
		   
			super.onPause();
		}
	
   
   
   private class NetTask extends AsyncTask<Object, Integer, String>{

		private String m_url;
		private int m_num = 0;
		private boolean m_showlog = false;
		
		
		@Override
		protected String doInBackground(Object... params) {
			
			// The same request type serves both modes; only the filter key, title or author,
			// differs.
			String type = "get_work_list";
			
			String key = Constant.getKey(type);
			JSONObject jsonObject = new JSONObject();
			if(m_now_works)
			{
				try {
					jsonObject.put("page", m_page);  
					jsonObject.put("pTotal", m_pagenum);
					jsonObject.put("title", m_content);    
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			else
			{
				try {
					jsonObject.put("page", m_page);  
					jsonObject.put("pTotal", m_pagenum);
					jsonObject.put("author", m_content);  
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String param = jsonObject.toString();
			
			// The raw response string goes to onPostExecute, which runs on the UI thread.
			return HttpUtil.RequestGetData(type, key, param);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A failed next page gives its number back, so the next scroll asks for it again.
			if (m_page > 1 && (result == null || result.indexOf("\"nErrCode\":0") < 0)) m_page--;

			if(result == null)
			{
				pd.dismiss();
				String dialogstring = getString(R.string.net_faile);
				Toast.makeText(m_Context, dialogstring, Toast.LENGTH_LONG).show();
				removeLoadMore();
			}
			else
			{	
				pd.dismiss();
				
				// Success is found by searching the raw text for a zero error code before any JSON
				// parsing.
				if(result.indexOf("\"nErrCode\":0")>=0)   //判断返回数据头
				{
					try {
						  JSONObject jsonObj = new JSONObject(result).getJSONObject("nResult");
						  
						  String total = jsonObj.getString("total");
						  
						  
						  // Overwritten on every successful page, so the scroll check always
						  // compares against the latest total.
						  m_list_num = Integer.parseInt(total);
						
						  JSONArray jsonObj1 = jsonObj.getJSONArray("data");
						  
						  for (int i = 0; i < jsonObj1.length(); i++) { 
							  JSONObject tempJson = jsonObj1.optJSONObject(i);
							  
							  String id = tempJson.getString("id");
							  String email = tempJson.getString("email");
							  
							  String work_name = tempJson.getString("work_name");
							  
							  String vote_count = tempJson.getString("vote_count");
							  String wvote_count = tempJson.getString("wvote_count");
							  String author = tempJson.getString("author");
							  String organizational = tempJson.getString("organizational");
							  
							  JSONArray jsonObj2 = tempJson.getJSONArray("work_pics");
							  
							  String  pic = ""; 
							  
							  // Only the first picture is used, since the loop breaks after one;
							  // pic stays empty when the array has none.
							  for (int j = 0; j < jsonObj2.length(); j++) {
								  JSONObject tempJson1 = jsonObj2.optJSONObject(j);
								  pic = "http://www.works-host.example/" + tempJson1.getString("pic");
								  break;
							  }
							  
							  worksListBean temp = new worksListBean(); 
							  temp.Setid(id);
							  temp.Setemail(email);
							  temp.Setauthor(author);
							  temp.Setorganizational(organizational);
							  temp.Setname(work_name);
							  temp.Setimageurl(pic);
							  temp.Setweeknum(wvote_count);
							  temp.Setallnum(vote_count);
				
							  m_workslistbean.add(temp);
						  }
						  
						  // An empty data array shows the no-results toast, whether on the first
						  // page or a later one.
						  if(jsonObj1.length() == 0)
						  {
							  String dialogstring = getString(R.string.search_fail);
							  Toast.makeText(m_Context, dialogstring, Toast.LENGTH_LONG).show();
						  }
						  
					} catch (JSONException e) {}
					
					// A zero total empties the list, so a query with no hits shows nothing.
					if(m_list_num == 0)
					{
						m_workslistbean.clear();
					}
					
					m_adapater.notifyDataSetChanged();
					
					pd.dismiss();
				}
				else
				{ 
					// An error reply shows the server's nDescription; if that cannot be read, the
					// toast is empty.
					if(result.indexOf("\"nErrCode\"") >= 0) 
					{
						String temp ="";
						try {
							  JSONObject jsonObj = new JSONObject(result);
							  temp = jsonObj.getString("nDescription");
							  
						} catch (JSONException e) {}
						
						pd.dismiss();
						Toast.makeText(m_Context, temp, Toast.LENGTH_LONG).show();
					}
					else
					{
						pd.dismiss();
						String dialogstring = getString(R.string.net_faile);
						Toast.makeText(m_Context, dialogstring, Toast.LENGTH_LONG).show();
					}
				}
				
				// Clearing the loading flag here lets the next scroll to the end trigger another
				// page.
				removeLoadMore();  
			}
		}
	}
}
