/*
 * Loads the works list a page at a time through the get_work_list request and shows it through
 * worksindexAdapter, which is given m_workslistbean, so appended rows appear after
 * notifyDataSetChanged. onCreate adds a footer and a scroll listener, then loads page 1 behind the
 * progress dialog; reaching the footer later loads the next page with the footer spinner instead.
 * NetTask builds the request on a worker thread, and onPostExecute parses the rows, updates the
 * total and restores the footer. putOrder is the hook a subclass overrides to add request fields.
 * Back asks for confirmation before leaving.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

/**
 * Works list: 20 rows per page, the next page is appended when the list is scrolled to its end.
 */
public class worksindexActivity extends Activity {
	
	private Context m_Context;
	private ProgressDialog pd; 
	
	private int m_page = 1;   //当前页数
	private int m_pagenum = 20;  //每页条目
	
	private ListView m_list;
	
	private worksindexAdapter m_adapater;
	private List<worksListBean> m_workslistbean;
	
	private NetTask mNetTask;
	
	private View moreView;
	private ProgressBar mfootProgressBar; //进度
	private TextView mFootTextView;      //文字
	private boolean mEnablePullLoad = false; //是否有进度条显示

	/**
	 * Stays 0 until a page arrives, which keeps the scroll listener from paging before the first
	 * load succeeds.
	 */
	private int m_list_num= 0;  //总数
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.worksindex);
		
		m_Context = this;
		
		// Both this dialog and the exit dialog are built on the parent activity that hosts this
		// screen.
		pd = new ProgressDialog(this.getParent());
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
		
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		
		mfootProgressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
		mFootTextView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		mfootProgressBar.setVisibility(View.INVISIBLE);
		
		m_workslistbean = new ArrayList<worksListBean>();
		
		m_list = (ListView)this.findViewById(R.id.worksindex_ls);
		// Not selectable; it is the list's last item, which the end-of-list check relies on.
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
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  
		                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {  
		            // getCount includes the footer, so this holds once the footer is visible, and
		            // mEnablePullLoad blocks a second load while one runs. With a total of 45,
		            // pages of 20 give 20 and then 40 rows, so pages 2 and 3 load; at 45 paging
		            // stops.
		            if (m_list.getLastVisiblePosition() == m_list.getCount() - 1 && !mEnablePullLoad  
		                    && m_workslistbean.size() < m_list_num) {
		            	// The page is raised before the request is sent; onPostExecute lowers it
		            	// again if that page fails.
		            	m_page++;
		            	addLoadMore();
		            	upData(false);
		            }  
		        }  
			}
		});
		
		upData(true);
	}
	
	/**
	 * Extra fields of the get_work_list request; the plain list sends none.
	 */
	protected void putOrder(JSONObject jsonObject) throws JSONException {
	}
	
	/**
	 * show is true only for the first load, which uses the dialog; later pages rely on the footer
	 * spinner.
	 */
	private void upData(boolean show) {
		if(show)
		{
			pd.show();
		}
		
    	// A newer load replaces an older one; a cancelled AsyncTask gets onCancelled instead of
    	// onPostExecute, so its result is never applied.
    	if (mNetTask != null) {  
    		mNetTask.cancel(true);  
    	}
    	
    	mNetTask = new NetTask();  
    	mNetTask.execute((Object[]) null); 
    }
	
	//显示进度条
	public void addLoadMore() {
	   // The flag makes repeated calls harmless and tells the scroll listener a load is under way.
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
    
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			 new AlertDialog.Builder(this.getParent())
		      .setTitle("提示")
		      .setMessage("是否要退出软件？")
		      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which){

		    		  // SetDatas runs on the shared main activity before this one finishes.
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
		// Back is always reported as handled, for both down and up, so this screen closes only
		// through the dialog's positive button.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
	}
   
   private class NetTask extends AsyncTask<Object, Integer, String>{

		@Override
		protected String doInBackground(Object... params) {
			
			String type = "get_work_list";
			
			String key = Constant.getKey(type);
			JSONObject jsonObject = new JSONObject();
			try {
				// m_page is read on the worker thread; the scroll listener sets it before execute,
				// so each task sends the page it was started for.
				jsonObject.put("page", m_page);  
				jsonObject.put("pTotal", m_pagenum);
				// A JSONException from putOrder is only printed, and the request still goes out
				// with whatever fields were added.
				putOrder(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			String param = jsonObject.toString();
			
			// A null result is handled in onPostExecute as a network failure.
			return HttpUtil.RequestGetData(type, key, param);
		}
		
		/**
		 * Runs on the UI thread. A server error code lowers the page just as a null result does,
		 * but page 1 is never lowered.
		 */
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
				
				// Success is judged by a substring of the raw reply, before any parsing.
				if(result.indexOf("\"nErrCode\":0")>=0)   //判断返回数据头
				{
					try {
						  JSONObject jsonObj = new JSONObject(result).getJSONObject("nResult");
						  
						  String total = jsonObj.getString("total");
						  
						  // Replaced on every page, so the paging limit follows the latest total.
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
							  
							  // Only the first entry of work_pics is used; an empty array leaves
							  // the image url empty.
							  String  pic = ""; 
							  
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
						  
					} catch (JSONException e) {}
					
					// Also runs after a parse error, keeping the rows added before it and dropping
					// the rest of that page.
					m_adapater.notifyDataSetChanged();
				}
				else
				{ 
					// A reply with an error code shows the server's nDescription, or an empty
					// toast if that field is missing; anything else counts as a network failure.
					if(result.indexOf("\"nErrCode\"") >= 0) 
					{
						String temp ="";
						try {
							  JSONObject jsonObj = new JSONObject(result);
							  temp = jsonObj.getString("nDescription");
							  
						} catch (JSONException e) {}
						
						Toast.makeText(m_Context, temp, Toast.LENGTH_LONG).show();
					}
					else
					{
						String dialogstring = getString(R.string.net_faile);
						Toast.makeText(m_Context, dialogstring, Toast.LENGTH_LONG).show();
					}
				}
				
				// Runs for every non-null reply, so the spinner always stops and a later scroll
				// can try again.
				removeLoadMore();  
			}
		}
	}
}
