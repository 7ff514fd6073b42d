/*
 * Loads the topic list page by page from the server and shows it in a list whose footer doubles as
 * a loading indicator. The first request runs from onCreate with a progress dialog. Later requests
 * start when scrolling stops with the footer in view, no load is running and fewer rows are held
 * than the server's total. Each request runs in an AsyncTask that reads m_page and m_pagenum. Its
 * result is appended to the shared list, after which the adapter is refreshed and the footer
 * reset. mEnablePullLoad serves as the busy flag between addLoadMore and removeLoadMore.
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

import com.pelnelio.oohaction.adapter.TalkAdapter;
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
 * Talk tab: the topics, 20 a page, the next page appended when the list is scrolled to its end.
 */
public class pagethreeActivity extends Activity {

	private Context m_Context;
	private View moreView;
	private ProgressDialog pd;
	private ListView m_list;
	
	private TalkAdapter m_adapater;
	/**
	 * One-based page number, raised before each follow-up request.
	 */
	private int m_page = 1;
	private int m_pagenum = 20;
	
	/**
	 * True while a follow-up page is loading; it blocks another scroll-triggered load until
	 * removeLoadMore runs.
	 */
	private boolean mEnablePullLoad = false; // 上拉刷新
	private TextView mFootTextView;
	private ProgressBar mfootProgressBar;
	/**
	 * The server's total from the last good reply. While it is 0, no follow-up page is requested.
	 */
	private int m_list_num = 0;
	
	private NetTask mNetTask;
	
	private List<worksListBean> m_workslistbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.talkindex);
		
		m_Context = this;
		
		// The dialog is built on the parent activity, so this screen must run hosted by one.
		pd = new ProgressDialog(this.getParent());
		pd.setMessage(getText(R.string.pd_loading));
		// Cancelable, so the user can dismiss the dialog; dismissing it does not stop the request.
		pd.setCancelable(true);
		
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		mfootProgressBar = (ProgressBar) moreView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFootTextView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		mfootProgressBar.setVisibility(View.INVISIBLE);
		
		m_workslistbean = new ArrayList<worksListBean>();
		
		m_list = (ListView) findViewById(R.id.talkindex_ls);
		// Added before setAdapter and not selectable. It stays the list's last position, which the
		// scroll check looks for.
		m_list.addFooterView(moreView, null, false);
		
		m_adapater = new TalkAdapter(this,this,m_workslistbean);
		m_list.setAdapter(m_adapater);
		m_list.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// getCount includes the footer, so the last visible position equals
						// getCount-1 only when the footer is on screen. With 20 rows held and a
						// total of 45, the check passes and page 2 is requested.
						if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
								&& m_list.getLastVisiblePosition() == (m_list.getCount() - 1) 
								&& !mEnablePullLoad
								&& m_workslistbean.size() < m_list_num) {
							// 加载更多操作
							m_page = m_page + 1;
							addLoadMore();
							// Follow-up pages show no dialog; the footer's progress bar shows the
							// load instead.
							upData(false);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
		
		// The first page runs with the progress dialog shown.
		upData(true);
	}
	
	class NetTask extends AsyncTask<Object, Integer, String>{
		
		@Override
		protected String doInBackground(Object... params) {
			String type = "get_topic_list";// 此处为接口名称
			
			// The key is derived from the request type, so it must be computed from the same type
			// string that is sent.
			String key = Constant.getKey(type);
			
			JSONObject jsonObject = new JSONObject();
			try {
				// page and pTotal tell the server which slice to return, for example page 2 with
				// 20 rows per page.
				jsonObject.put("page", m_page);
				jsonObject.put("pTotal", m_pagenum);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String param = jsonObject.toString();
			
			// Runs off the UI thread and returns null on any network failure.
			return HttpUtil.RequestGetData(type, key, param);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A failed next page gives its number back, so the next scroll asks for it again.
			if (m_page > 1 && (result == null || result.indexOf("\"nErrCode\":0") < 0)) m_page--;
	
			if(result == null){
				pd.dismiss();
				String dialogstring = getString(R.string.net_faile);
				Toast.makeText(m_Context,
						dialogstring, Toast.LENGTH_LONG).show();
				removeLoadMore();
			}else{
				pd.dismiss();
				// Success is detected by a substring match on the raw text before any parsing.
				if (result.indexOf("\"nErrCode\":0") >= 0) {
					try {
						JSONObject jsonObj = new JSONObject(result).getJSONObject("nResult");
						
						String total = jsonObj.getString("total");
						
						// Stored so the scroll handler knows whether more rows remain.
						m_list_num = Integer.parseInt(total);
						
						JSONArray jsonObj1 = jsonObj.getJSONArray("data");
						String id = "";
						String title ="";
						String content = "";
						String reply_count = "";
						
						// Rows are appended, never replaced, so pages build up in arrival order.
						for(int i=0;i<jsonObj1.length();i++){
							
							// A missing key in one row throws, which skips that row and every row
							// after it. Rows already added stay, and the adapter is still
							// refreshed.
							JSONObject tempJson = jsonObj1.optJSONObject(i);
							id  = tempJson.getString("id");
							title = tempJson.getString("title");
							content = tempJson.getString("content");
							reply_count = tempJson.getString("reply_count");
							
							worksListBean temp = new worksListBean();
							
							temp.Setid(id);
							temp.Settitle(title);
							temp.Setcontent(content);
							temp.Setpersion(reply_count);
							m_workslistbean.add(temp);
							
						}
						
					} catch (JSONException e) {
					}
					m_adapater.notifyDataSetChanged();
				} else if (result.indexOf("\"nErrCode\"") >= 0) {
					String temp = "";
					try {
						JSONObject jsonObj = new JSONObject(result);
						temp = jsonObj.getString("nDescription");
					} catch (JSONException e) {

					}
					Toast.makeText(m_Context,
							temp, Toast.LENGTH_LONG).show();
				} else {
					String dialogstring = getString(R.string.net_faile);
					Toast.makeText(m_Context,
							dialogstring, Toast.LENGTH_LONG).show();
				}
				// Runs for every non-null reply, so the footer is reset and the next scroll can
				// load again.
				removeLoadMore();
			}
		}

	}
	
	private void upData(boolean ashow) {
		if (ashow == true) {
			pd.show();
		}

		// Cancelling the previous task means only the latest request's result is applied, though
		// the cancelled request may already have reached the server.
		if (mNetTask != null) {
			mNetTask.cancel(true);
		}
		
		mNetTask = new NetTask();
		// Executes with a null array, since doInBackground ignores its parameters.
		mNetTask.execute((Object[]) null);
	}
	
	public void addLoadMore() {
		// The guard keeps repeated calls from switching the footer twice.
		if (!mEnablePullLoad) {
			mEnablePullLoad = true;
			mfootProgressBar.setVisibility(View.VISIBLE);
			mFootTextView.setVisibility(View.INVISIBLE);
		}
	}
	public void removeLoadMore() {
		if (mEnablePullLoad) {
			mEnablePullLoad = false;
			mFootTextView.setVisibility(View.VISIBLE);
			mfootProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Shows the same exit confirmation as the user centre tab, built on the parent activity.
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
		// Back is always consumed, so only the dialog decides whether the screen closes.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
	}
}
